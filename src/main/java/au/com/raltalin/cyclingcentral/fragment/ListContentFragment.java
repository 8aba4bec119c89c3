/*
 * Shows routes of one content type in a list, grouped in a TreeMap keyed by start month for rides
 * or by the title's first character code for other routes. newInstance sets the type, listener and
 * ownership flag. setupListview fills the map and, if the view already exists, the adapter.
 * onCreateView builds a new adapter and refills it from the map, adding month separators for
 * meetups. Either may run first, since setupListview keeps the grouped routes in fields. A row tap
 * reads the Route tagged on the row view and passes it to the listener with "map" or "nonmap".
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.CustomListAdapter;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.adapter.RoutetrackAdapter;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fragment of the content lists eg: events list, organise list, trails list
 * 
 */
public class ListContentFragment extends Fragment {
	/**
	 * Group key to the routes in that group; a TreeMap keeps keys ascending, so groups are walked
	 * in order, e.g. month 0 before 11.
	 */
	private TreeMap<Integer, List<Route>> monthMaps;
	/**
	 * Set by newInstance; receives row taps.
	 */
	public UIEventListener mMarkerEventListener;
	private ListView meetupList;
	private View contentView;
	/**
	 * Matched against RoutetrackAdapter's MEETUPS, TRAILS, ATTENDING and ORGANISING to pick the
	 * empty text, separators and the map mode.
	 */
	private String content_type;
	private CustomListAdapter mAdapter;
	/**
	 * Last non-empty list given to setupListview; onCreateView only fills the adapter when this
	 * holds routes.
	 */
	private List<Route> mMarkers;
	private boolean createdByMe;
	private LayoutInflater minflater;
	/**
	 * The listener and flags are kept in fields, not in arguments, so they are set only on
	 * instances made here.
	 */
	public static ListContentFragment newInstance(final String content, final UIEventListener listener,boolean createdByMe) {
		final ListContentFragment frag = new ListContentFragment();
		frag.mMarkerEventListener = listener;
		frag.content_type = content;
		frag.createdByMe = createdByMe;
		return frag;
	}

	/**
	 * Groups the list as setupListview does, so the view shows it once created.
	 */
	public void updateData(List<Route> markers) {
		setupListview(markers);
	}
	public ListContentFragment() {
		monthMaps = new TreeMap<Integer, List<Route>>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.meetuplist, null);

		meetupList = (ListView) contentView.findViewById(R.id.meetuplist);
		minflater = inflater;
		
			// A new adapter is made for each view, which is why the rows are re-added from
			// monthMaps below.
			mAdapter = new CustomListAdapter(content_type,getActivity(),
					minflater,createdByMe);
			meetupList.setEmptyView(contentView.findViewById(R.id.emptyView));
			TextView emptyText = (TextView) contentView.findViewById(R.id.empty_text);
			emptyText.setTypeface(TypefaceUtil.getRobotoCondensedBold(getActivity()));
			// Picks the empty-list message by content type; any other type keeps the layout's
			// text.
			if(RoutetrackAdapter.MEETUPS.contains(content_type) ){
				emptyText.setText(getActivity().getString(R.string.there_are_no_meetups));
			}else if(RoutetrackAdapter.TRAILS.contains(content_type) ){
				emptyText.setText(getActivity().getString(R.string.there_are_no_tracks_trails));
			}else if(RoutetrackAdapter.ATTENDING.contains(content_type) ){
				emptyText.setText(getActivity().getString(R.string.your_re_not_attendinging_any_rides));
			}else if (RoutetrackAdapter.ORGANISING.contains(content_type) ){
				emptyText.setText(getActivity().getString(R.string.you_haven_t_organised_any_rides));
			}

		meetupList.setAdapter(mAdapter);

		// With no routes the empty view shows and no click listener is set here; setupListview
		// sets one when routes arrive.
		if (mMarkers == null || mMarkers.size() == 0) {
			return contentView;
		}
		if (mAdapter != null) {
			final Iterator<Map.Entry<Integer, List<Route>>> iterator = monthMaps
					.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<Integer, List<Route>> pairs = iterator.next();
				// Only meetups get separators; getRealMonth turns keys 0 to 11 into month labels.
				if (RoutetrackAdapter.MEETUPS.contains(content_type) ) {
					mAdapter.addSeparatorItem(getRealMonth(pairs.getKey()));
				}
				mAdapter.notifyDataSetChanged();

				final List<Route> routelist = pairs.getValue();
				for (int i = 0; i < routelist.size(); i++) {
					final Route route = routelist.get(i);
					if (route != null) {
						mAdapter.addItem(route);
					}
					mAdapter.notifyDataSetChanged();
				}
			}

		}
		if (meetupList != null) {
			meetupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The Route comes from the row view's tag under R.id.route_id; rows without
					// one are ignored.
					final Route route = (Route) view
							.getTag(R.id.route_id);
					if (route != null) {
						final MarkerInfoAdapter.MarkerAdapterClass markerObj = new MarkerInfoAdapter.MarkerAdapterClass();
						markerObj.mRoute = route;
						markerObj.propertyTitle = route.Title;
						// Meetups and trails open in "map" mode; any other type opens in "nonmap"
						// mode.
						if(RoutetrackAdapter.MEETUPS.contains(content_type) || RoutetrackAdapter.TRAILS.contains(content_type)) {
						mMarkerEventListener.viewTrackRoute(markerObj,
								"map");
						}else {
							mMarkerEventListener.viewTrackRoute(markerObj,
									"nonmap");
						}
					}
				}
			});
		}

		return contentView;

	}

	/**
	 * setup the listview. If the listview has already been set with the filter
	 * data on swiping for instance then the existing data will be cleared and
	 * new list set to the listview
	 * 
	 * @param meetuplist
	 */
	public void setupListview(List<Route> meetuplist) {
		// clear the list shown, not the caller's list
		if (monthMaps.size() > 0) {
			// The adapter is emptied only when groups exist, that is, after an earlier non-empty
			// call.
			monthMaps.clear();
			if (mAdapter != null) {
				mAdapter.getItems().clear();
				mAdapter.notifyDataSetChanged();
			}

		}

		// Null and empty lists stop here, after any clearing above.
		if (meetuplist == null) {
			return;
		}
		if (meetuplist.size() == 0) {
			return;
		}
		mMarkers = meetuplist;
		// The caller's list is sorted in place and kept in mMarkers.
		sortList(meetuplist);
		for (final Route route : mMarkers) {
			final String datetime = fixSimpleFormat(route.StartDateTime);
			final SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			int month = 0;

			// Rides are grouped by zero-based start month: a StartDateTime of "…-03-07T09:00:00"
			// becomes "…-03-07 09:00:00" through fixSimpleFormat and lands under key 2. A parse
			// failure leaves the key at 0. Other route types use the title's first character code,
			// e.g. 'A' gives 65, and a null or empty title gives 0.
			if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)) {
				try {
					final Date date = dateFormat.parse(datetime);
					final Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					month = cal.get(Calendar.MONTH);

				} catch (ParseException e) {
					e.printStackTrace();
				}

			} else {
				final String title = route.Title;
				if (title != null && title.length() > 0) {
					month = title.charAt(0);
				}
			}

			if (monthMaps.containsKey(month)) {
				final List<Route> routeList = monthMaps.get(month);
				routeList.add(route);
			} else {
				final List<Route> routeList = new ArrayList<Route>();
				routeList.add(route);
				monthMaps.put(month, routeList);
			}
		}
		// Adds every group in key order without separators, then re-sorts the adapter's items in
		// the same reverse order as sortList, so the final order does not follow the groups.
		if (mAdapter != null) {
			final Iterator<Map.Entry<Integer, List<Route>>> iterator = monthMaps
					.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<Integer, List<Route>> pairs = iterator.next();
				mAdapter.notifyDataSetChanged();

				final List<Route> routelist = pairs.getValue();
				for (int i = 0; i < routelist.size(); i++) {
					final Route route = routelist.get(i);
					if (route != null) {
						mAdapter.addItem(route);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
			sortList(mAdapter.getItems());
		}
		if (meetupList != null) {
			meetupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final Route route = (Route) view
							.getTag(R.id.route_id);
					if (route != null) {
						final MarkerInfoAdapter.MarkerAdapterClass markerObj = new MarkerInfoAdapter.MarkerAdapterClass();
						markerObj.mRoute = route;
						markerObj.propertyTitle = route.Title;
						if(RoutetrackAdapter.MEETUPS.contains(content_type) || RoutetrackAdapter.TRAILS.contains(content_type)) {
						mMarkerEventListener.viewTrackRoute(markerObj,
								"map");
						}else {
							mMarkerEventListener.viewTrackRoute(markerObj,
									"nonmap");
						}
					}
				}
			});

		}
	}

	/**
	 * Turns a "T" between date and time into a space to match the pattern "yyyy-MM-dd HH:mm:ss"; a
	 * null date throws.
	 */
	public String fixSimpleFormat(String date) {
		return date.replace('T', ' ');
	}

	/**
	 * Sorts in place in the reverse of Route's own ordering by swapping the arguments to
	 * compareTo.
	 */
	private void sortList(List<Route> list) {
		Collections.sort(list, new Comparator<Route>() {
			@Override
			public int compare(Route route1, Route route2) {
				return route2.compareTo(route1);
			}
		});
	}

	/**
	 * Maps a zero-based Calendar month to a three-letter label; any other index returns null.
	 */
	public String getRealMonth(int index) {
		String month = null;
		switch (index) {
		case 0:
			month = "JAN";
			break;
		case 1:
			month = "FEB";
			break;
		case 2:
			month = "MAR";
			break;
		case 3:
			month = "APR";
			break;
		case 4:
			month = "MAY";
			break;
		case 5:
			month = "JUN";
			break;
		case 6:
			month = "JUL";
			break;
		case 7:
			month = "AUG";
			break;
		case 8:
			month = "SEP";
			break;
		case 9:
			month = "OCT";
			break;
		case 10:
			month = "NOV";
			break;
		case 11:
			month = "DEC";
			break;

		default:
			break;

		}
		return month;
	}

}
