package nl.telrerel.vuurwerk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.tickets.Tickets;

/**
 * The hub: one entry per section of the app.
 */
public final class Home extends MyFragment implements View.OnClickListener {

	private static final int[] ENTRIES = { R.id.homeEvents, R.id.homeTickets };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		for (int entry : ENTRIES) {
			view.findViewById(entry).setOnClickListener(this);
		}
		setTitle(R.string.app_name);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeEvents:
			telrerelActivity.startMainFragment(new EventsList(), Constants.FR_EVENTSLIST);
			break;
		case R.id.homeTickets:
			telrerelActivity.startMainFragment(new Tickets(), Constants.FR_TICKETS);
			break;
		}
	}
}
