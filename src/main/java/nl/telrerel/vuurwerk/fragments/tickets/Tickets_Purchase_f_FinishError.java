/*
 * Final purchase screen for a failed or cancelled payment: it marks the progress bar at the error
 * step. Its button clears the back stack down to and including the "tickets" entry, then opens a
 * new tickets list under that same name.
 */
package nl.telrerel.vuurwerk.fragments.tickets;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.fragments.MyFragment;

/**
 * The purchase's last step when the payment failed or was cancelled: it says so, and its button
 * returns to the tickets list, as the Finish screen does.
 */
public final class Tickets_Purchase_f_FinishError extends MyFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tickets_purchase_f_finish_error, container, false);
		((Tickets_Purchase_Progress) v.findViewById(R.id.ticketsProgressBar))
				.setStep(Tickets_Purchase_Progress.STEP_F_FINISH_ERROR);
		v.findViewById(R.id.TicketsPurchaseButtonNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This screen stands under the "tickets" name; a new Tickets takes its place.
				telrerelActivity.getSupportFragmentManager().popBackStack("tickets", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				telrerelActivity.startMainFragment(new Tickets(), "tickets");
			}
		});
		return v;
	}
}
