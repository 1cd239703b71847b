/*
 * Hub screen: each entry view in the home layout opens its section on top of the hub through
 * startMainFragment, so back returns here.
 */
package nl.telrerel.vuurwerk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.telrerel.vuurwerk.R;
import nl.telrerel.vuurwerk.data.Constants;
import nl.telrerel.vuurwerk.fragments.info.Infobackup;
import nl.telrerel.vuurwerk.fragments.parking.Parking;
import nl.telrerel.vuurwerk.fragments.pnr.PnrList;
import nl.telrerel.vuurwerk.fragments.more.More;
import nl.telrerel.vuurwerk.fragments.program.Program_Schedule;
import nl.telrerel.vuurwerk.fragments.tickets.Tickets;
import nl.telrerel.vuurwerk.fragments.news.News;

/**
 * The hub: one entry per section of the app.
 */
public final class Home extends MyFragment implements View.OnClickListener {

	/**
	 * Every id here must exist in R.layout.home; onCreateView makes this fragment the click
	 * listener of each one, and onClick tells them apart by id.
	 */
	private static final int[] ENTRIES = { R.id.homeProgram, R.id.homeNews, R.id.homeInfo, R.id.homeParking, R.id.homePnr, R.id.homeTickets, R.id.homeMore, R.id.homeEvents };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home, container, false);
		for (int entry : ENTRIES) {
			view.findViewById(entry).setOnClickListener(this);
		}
		// Set in onCreateView, which runs again when the hub comes back from the back stack, so
		// the app name returns as the title.
		setTitle(R.string.app_name);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each case makes a new screen instance, so a section always opens fresh; Parking brings
		// its own tag constant, while the others take theirs from Constants.
		switch (v.getId()) {
		case R.id.homeEvents:
			telrerelActivity.startMainFragment(new EventsList(), Constants.FR_EVENTSLIST);
			break;
		case R.id.homeInfo:
			telrerelActivity.startMainFragment(new Infobackup(), Constants.FR_INFO);
			break;
		case R.id.homeParking:
			telrerelActivity.startMainFragment(new Parking(), Parking.FR_PARKING);
			break;
		case R.id.homePnr:
			telrerelActivity.startMainFragment(new PnrList(), Constants.FR_PNR);
			break;
		case R.id.homeMore:
			telrerelActivity.startMainFragment(new More(), Constants.FR_MORE);
			break;
		case R.id.homeProgram:
			telrerelActivity.startMainFragment(new Program_Schedule(), Constants.FR_SCHEDULE);
			break;
		case R.id.homeTickets:
			telrerelActivity.startMainFragment(new Tickets(), Constants.FR_TICKETS);
			break;
		case R.id.homeNews:
			telrerelActivity.startMainFragment(new News(), Constants.FR_NEWS);
			break;
		}
	}
}
