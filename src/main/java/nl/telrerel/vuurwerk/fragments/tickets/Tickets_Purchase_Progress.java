package nl.telrerel.vuurwerk.fragments.tickets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.app.TelreRelActivity;

/**
 * 
 * In this order:
 * S0 - Ask for amount
 * S1 - Overview before payment
 * S2 - Login (OPTIONAL)
 * S3 - Payments methods (It depends on what the user chooses now whether S4 applies)
 * S4 - (Payment screens)
 * S5 - Finish Screens (Also possible finish screen with error)
 */
public class Tickets_Purchase_Progress extends RelativeLayout {
	
	/**
	 * Step numbers passed to setStep, in the order they are shown on screen.
	 */
	public static final int STEP_A_AMOUNT 		= 0; 
	public static final int STEP_B_OVERVIEW 	= 1;
	public static final int STEP_C_LOGIN 		= 2;
	public static final int STEP_D_METHOD 		= 3;
	public static final int STEP_E_PAYMENT 	= 4;
	public static final int STEP_F_FINISH 		= 5; 
	
	/** final Finish Screen (also possible error screen) */
	public static final int	 STEP_F_FINISH_ERROR= 5; 
	
	private TextView progress_a_amount;
	private TextView progress_b_overview;
	private TextView progress_c_login;
	private TextView progress_d_method;
	private TextView progress_e_payment;
	private TextView progress_f_finish;
	
	
	
	public Tickets_Purchase_Progress(Context context) {
		super(context);
		
		initProgress(context);
		
	}
	
	/**
	 * Used when the view is inflated from XML.
	 */
	public Tickets_Purchase_Progress(Context context, AttributeSet attr) {
		super(context,attr);
		
		initProgress(context);
		
	}

	private void initProgress(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the root, the inflated children are attached to it, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.tickets_purchase_progress, this);
		
		progress_a_amount 	= (TextView) findViewById(R.id.ticketsProgress01);
		progress_b_overview = (TextView) findViewById(R.id.ticketsProgress02);
		progress_c_login 	= (TextView) findViewById(R.id.ticketsProgress03);
		progress_d_method 	= (TextView) findViewById(R.id.ticketsProgress04);
		progress_e_payment 	= (TextView) findViewById(R.id.ticketsProgress05);
		progress_f_finish 	= (TextView) findViewById(R.id.ticketsProgress06);
		
		// In the layout editor the context is not an TelreRelActivity, so the cast and the session
		// lookup are skipped there.
		if (!isInEditMode()) {
			// fill in the UI settings with the user data only during the real start of the application (VS layout creator)
			TelreRelActivity e = ((TelreRelActivity) context);
			// The login step and its spacer are removed when the user is already logged in. The
			// login state is read only once, when the view is built.
			if (e.user.session.isLoggedInByPaylogic) {
				progress_c_login.setVisibility(View.GONE);
				findViewById(R.id.spacer03).setVisibility(View.GONE);
			}
			else {
				findViewById(R.id.spacer03).setVisibility(View.VISIBLE);
				progress_c_login.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Highlights the given step, all other steps are shown as not selected.
	 */
	public void setStep(int step) {
			
		// Make common colors
		int textDefault = getResources().getColor(R.color.textSub);
		// Unselected steps use textSub and the selected step uses textDefault.
		int textSelected = getResources().getColor(R.color.textDefault);
		
		// Everything is reset first so that exactly one step, or none, stays highlighted.
		resetSteps(textDefault);	
		
		
		
		switch (step) {
		case STEP_A_AMOUNT:
			progress_a_amount.setTextColor(textSelected);
			// The circle is set as the top drawable (left, top, right, bottom), so it sits above
			// the label.
			progress_a_amount.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			
			break;
			
		case STEP_B_OVERVIEW:
			progress_b_overview.setTextColor(textSelected);
			progress_b_overview.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			break;

		case STEP_C_LOGIN: 

			progress_c_login.setTextColor(textSelected);
			progress_c_login.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			
			break;

		case STEP_D_METHOD: 
			progress_d_method.setTextColor(textSelected);
			progress_d_method.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			
			break;
			
		case STEP_E_PAYMENT: 
			progress_e_payment.setTextColor(textSelected);
			progress_e_payment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			
			break;

		case STEP_F_FINISH: 	// also STEP_F_FINISH_ERROR
			progress_f_finish.setTextColor(textSelected);
			progress_f_finish.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle_selected, 0, 0);
			
			break; 

		// An unknown step leaves all steps unselected.
		default:
			break;
		}	// eo switch
		
		refreshDrawableState();
		
	}

	
	private void resetSteps(int textSub) {
		
		progress_a_amount.setTextColor(textSub);
		progress_b_overview.setTextColor(textSub);
		progress_c_login.setTextColor(textSub);
		progress_d_method.setTextColor(textSub);
		progress_e_payment.setTextColor(textSub);
		progress_f_finish.setTextColor(textSub);
		
		/* Set drawables
		 * NOTE: Don't use the drawable inflater just like:
		 * 	.setBackgroundResource(R.drawable.ticket_progress_circle)
		 * this will result in a shapeless circle because of the stroke
		 */
		progress_a_amount.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		progress_b_overview.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		progress_c_login.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		progress_d_method.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		progress_e_payment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		progress_f_finish.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ticket_progress_circle, 0, 0);
		
		
	}

	
	
	
}
