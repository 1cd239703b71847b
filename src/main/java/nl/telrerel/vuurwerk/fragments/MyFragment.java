/*
 * Base of all screens. On attach it takes the hosting TelreRelActivity and its API object, which
 * subclasses use through the public fields. The activity forwards result broadcasts to the shown
 * screen's onReceive, which is empty here; subclasses override it and, on failure, pass the result
 * code to handleErrorMessage. That method maps the code to a string and shows it through
 * showMessage. The class also keeps at most one progress dialog open and formats API dates.
 */
package nl.telrerel.vuurwerk.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.api.TelreRelApi;
import nl.telrerel.vuurwerk.app.MyLog;
import nl.telrerel.vuurwerk.app.TelreRelActivity;
import nl.telrerel.vuurwerk.data.Constants;

/**
 * The base of every screen: it reaches the activity and the API, and takes the API's result
 * broadcasts when it is the shown screen.
 */
public class MyFragment extends SherlockFragment {

	private static final String LOG_TAG = "MyFragment";

	public TelreRelActivity telrerelActivity;
	public TelreRelApi telrerelApi;

	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TelreRelActivity; any other activity makes this cast throw
		// ClassCastException.
		telrerelActivity = (TelreRelActivity) activity;
		telrerelApi = telrerelActivity.telrerelApi;
	}

	/**
	 * A result broadcast of the API (extras "wsn" and "r"); screens that ask the API override it.
	 */
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Tells the user what a result code of the API means.
	 */
	public void handleErrorMessage(int result) {
		int message;
		switch (result) {
		case Constants.WS_RESULT_FAIL:
			message = R.string.error_400;
			break;
		case Constants.WS_RESULT_UNAUTHORIZED:
			message = R.string.error_401;
			break;
		case Constants.WS_RESULT_AUTHINVALID:
			message = R.string.error_403;
			break;
		case Constants.WS_RESULT_NOTIMPLEMENTED:
			message = R.string.error_405;
			break;
		case Constants.WS_RESULT_INTERNALSERVERERROR:
			message = R.string.error_500;
			break;
		case Constants.WS_RESULT_ERRORMSG:
			message = R.string.error_message;
			break;
		case Constants.WS_RESULT_NO_CONNECTION:
			message = R.string.no_internet_connection_error;
			break;
		// 0 is what Bundle.getInt returns for a missing "r" extra, so a broadcast without a result
		// code lands here.
		case 0:
			message = R.string.error_no_answer;
			break;
		default:
			message = R.string.error_unknown;
			break;
		}
		MyLog.w(LOG_TAG, "handleErrorMessage " + result);
		showMessage(R.string.general_error, getString(message));
	}

	public void activateProgressDialog(String title, String message) {
		// Dismissing first keeps at most one dialog open; otherwise a second call would overwrite
		// the only reference to the first dialog.
		deleteProgressDialog();
		progressDialog = ProgressDialog.show(getActivity(), title, message, true);
	}

	public void deleteProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showDialog(AlertDialog dialog) {
		dialog.show();
	}

	public void showMessage(int title, String message) {
		showDialog(new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create());
	}

	/**
	 * For callers that pass their own context instead of the fragment's activity; this dialog has
	 * no title.
	 */
	public void showMessage(String message, Context context) {
		showDialog(new AlertDialog.Builder(context).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create());
	}

	/**
	 * "2011-09-19T00:00:00" gives "19-09-2011"; null gives "", other text comes back as it is.
	 */
	public String splitUniversalFormaDate(String date) {
		if (date == null) {
			return "";
		}
		try {
			// A new format is made per call, since a shared SimpleDateFormat would not be
			// thread-safe. parse(String) stops after the seconds, so "2011-09-19T10:30:00Z" still
			// gives "19-09-2011".
			return new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public void setTitle(int title) {
		// Needs the fragment to be attached to its activity.
		getSherlockActivity().getSupportActionBar().setTitle(title);
	}

	public void setTitle(String title) {
		getSherlockActivity().getSupportActionBar().setTitle(title);
	}
}
