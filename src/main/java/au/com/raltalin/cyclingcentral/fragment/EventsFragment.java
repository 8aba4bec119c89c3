/*
 * Shows a list of events fetched from the cycling service, grouped under month separators, and
 * drives the slide menu from a hamburger icon. onCreateView attaches the adapter and sends the
 * request. When the response arrives it is parsed into EventsInfo records, turned into display
 * rows, sorted and fed to the adapter with a separator at each change of month. The host activity
 * must implement UIEventListener, since onAttach casts it. syncMenu either toggles the menu or
 * pops the back stack.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.EventListAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.EventsInfo;
import au.com.raltalin.cyclingcentral.services.EventsResponse;
import au.com.raltalin.cyclingcentral.services.WebService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Fragment of the list of events
 * 
 */
public class EventsFragment extends Fragment implements MenuSyncListener {

	/**
	 * Host activity, cast in onAttach; used to toggle the slide menu.
	 */
	private UIEventListener eventlistener;
	private EventListAdapter listAdapter;
	private ImageView mMenu;
	/**
	 * True while the icon shows the hamburger; flipped on each toggle so the icon alternates
	 * between hamburger and close.
	 */
	private boolean isHam = true;
	/**
	 * Set by an icon tap so syncMenu toggles the menu even when it is not showing; cleared after
	 * each toggle.
	 */
	private boolean isHamTouched = false;

	public EventsFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.events_layout, null);

		ListView eventsList = (ListView) contentView
				.findViewById(R.id.eventslist);
		listAdapter = new EventListAdapter(getActivity(), inflater);
		eventsList.setAdapter(listAdapter);
		// The adapter is already attached, so rows added in the callback appear in the list; a
		// failed request adds no rows.
		CyclingService.getEvents(new WebService.CyclingServiceRequest(),
				new CyclingService.SearchResponseListener() {

					@Override
					public void onSearchComplete(String response) {
						List<EventsInfo> events = getEventsInfoStructure(response);
						List<EventListAdapter.EventToDisplay> toDisplay = new LinkedList<EventListAdapter.EventToDisplay>();
						if(events != null) {
							for(EventsInfo e : events) {
								toDisplay.add(getEventToDisplay(e));
							}
						}
						// Sorting uses EventToDisplay's own ordering; the grouping below only
						// gives one separator per month if rows of a month end up next to each
						// other.
						Collections.sort(toDisplay);
						if (toDisplay.isEmpty()) {
							return;
						}

						// A separator goes before the first row and again whenever a row's month
						// differs from the previous one, e.g. months 2, 2, 3 give separator 2,
						// row, row, separator 3, row.
						int cMonth = toDisplay.get(0).month;
						listAdapter.addSeparator(cMonth);

						for(EventListAdapter.EventToDisplay e: toDisplay) {
							if(e.month != cMonth) {
								cMonth = e.month;
								listAdapter.addSeparator(cMonth);
							}
							listAdapter.addItem(e);
						}

					}

					@Override
					public void onSearchFailed(String error) {
					}
				});
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		eventlistener = (UIEventListener) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMenu = (ImageView) view.findViewById(R.id.sbs_icon_events);

		mMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHamTouched = true;
				syncMenu();
			}
		});
	}

	/**
	 * Builds one display row from an event: title and subtitle copied, plus a sortable id, a
	 * zero-based month and a date-range text taken from FixtureStart and FixtureEnd.
	 */
	private EventListAdapter.EventToDisplay getEventToDisplay(EventsInfo event) {
		EventListAdapter.EventToDisplay eventToDisplay = listAdapter.new EventToDisplay();
		eventToDisplay.title = event.CompetitionName;
		eventToDisplay.subtitle = event.FixtureTitle;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = fmt.parse(event.FixtureStart);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The id is the start date's digits read as a number, so ids grow with the date; a
			// start on the 7th of March gives an id ending in 0307 and month 2, since
			// Calendar.MONTH counts from 0.
			eventToDisplay.id = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(date));
			eventToDisplay.month = cal.get(Calendar.MONTH);
			SimpleDateFormat sdf = new SimpleDateFormat("d MMM");
			String submitDate = sdf.format(date);
			date = fmt.parse(event.FixtureEnd);
			sdf = new SimpleDateFormat("d MMM, yyyy");
			// The text reads like "7 Mar . 9 Mar, " followed by the end year.
			eventToDisplay.date = submitDate + " . " + sdf.format(date);
		} catch (Exception e) {
			// A parse failure on either start or end blanks the date text; fields set before the
			// failure keep their values.
			eventToDisplay.date = "";
		}
		return eventToDisplay;
	}
	
	/**
	 * Returns null on any parse or mapping failure, which the caller treats the same as an empty
	 * list.
	 */
	private List<EventsInfo> getEventsInfoStructure(String response) {
		List<EventsInfo> parsedEvents;
		ObjectMapper mapper = JSONUtils.getMapper();
		try {
			EventsResponse eventsResponse = mapper.readValue(response,
					EventsResponse.class);
			parsedEvents = eventsResponse.getEvents.response;
		} catch (Exception e) {
			e.printStackTrace();
			parsedEvents = null;
		}
		return parsedEvents;
	}
	
	private void getMonthNumber() {
	}

	@Override
	public void syncMenu() {
		// An icon tap or an open menu toggles the menu; otherwise the top back stack entry is
		// popped if there is one. The cast requires the host to be HomeActivity.
		if (isHamTouched || ((HomeActivity) getActivity()).slidingMenu.isMenuShowing()) {
			eventlistener.toggleMenu();
			if (isHam) {
				mMenu.setImageResource(R.drawable.close);
				isHam = !isHam;
			} else {
				mMenu.setImageResource(R.drawable.hamburger);
				isHam = !isHam;
			}
			isHamTouched = false;
		} else {
			if (getFragmentManager().getBackStackEntryCount() != 0) {
				getFragmentManager().popBackStack();
			}
		}

	}
}
