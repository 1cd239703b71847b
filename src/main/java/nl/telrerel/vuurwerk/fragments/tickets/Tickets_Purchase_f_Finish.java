package nl.telrerel.vuurwerk.fragments.tickets;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.IntentReceiver;
import nl.telrerel.vuurwerk.fragments.MyFragment;
import nl.telrerel.vuurwerk.storage.Queries;

/***
 * Fragment shows success purchase ticket/voucher, close the purchase view and go to Ticket view fragments
 *
 */
public final class Tickets_Purchase_f_Finish extends MyFragment implements IntentReceiver {

    /**
     * Set in onCreate and cleared only in finish(), so it stays true until the flow is closed
     * through finish(). Being static, it is shared by all instances.
     */
    public static boolean handleBackPress = false;

    // Widgets
    protected TextView txtPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Back presses are handled by this fragment while it is shown
        handleBackPress = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Initialize layout
        View v = inflater.inflate(R.layout.tickets_purchase_f_finish,
                container, false);


        Tickets_Purchase_Progress progressBar = (Tickets_Purchase_Progress) v
                .findViewById(R.id.ticketsProgressBar);
        progressBar.setStep(Tickets_Purchase_Progress.STEP_F_FINISH);

        // Set listener
        v.findViewById(R.id.TicketsPurchaseButtonNext).setOnClickListener(
                listener);

        ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessName)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessName), "")));
        ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessDate)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessDate), "")));
        ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessLocation)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessLocation), "")));


        //set the value of actual Ticket subscription
        setPurchaseDetails(v);

        // Return view
        return v;
    }

    /**
     * Fills in the details from the current event's row of the events table. Without that row,
     * the blank texts set in onCreateView stay, and the price is never set.
     */
    private void setPurchaseDetails(View v) {

        // A managed cursor: its lifecycle is the activity's, which is why it is not closed here.
        Cursor cursor = Queries.getEventInfo(telrerelActivity);


        if (!(cursor.getCount() == 0)) {
            cursor.moveToFirst();


            ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessName)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessName), cursor.getString(cursor.getColumnIndex("title")))));
            ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessDate)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessDate), splitUniversalFormaDate(cursor.getString(cursor.getColumnIndex("start"))))));
            ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessLocation)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessLocation), cursor.getString(cursor.getColumnIndex("location")))));


            ((TextView) v.findViewById(R.id.TicketsPurchaseSuccessPrice)).setText(Html.fromHtml(String.format(getResources().getString(R.string.ticketsPurchaseSuccessPrice), telrerelActivity.ticketList.getPrice_with_method_payment())));

        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A back press has the same effect as the Next button.
     */
    public void handleBackPress() {
        finish();
    }

    /**
     * Listener object
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.TicketsPurchaseButtonNext:
                    finish();
                    break;
            }
        }
    };




    /**
     * Closes the purchase flow and returns to the tickets fragment.
     */
    public void finish() {

        // Cleared before leaving, so back presses are no longer routed to this fragment.
        handleBackPress = false;
        telrerelActivity.getSupportFragmentManager().popBackStack("tickets", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // A new Tickets fragment is started under the same "tickets" name that the pop above
        // removed, so a later finish() finds it again.
        telrerelActivity.startMainFragment(new Tickets(), "tickets");

    }

}
