/*
 * Shows a screen for a ride or track route passed in its arguments under "Route", with texts
 * chosen by route type and a hero view of the route. Tapping the detail panel sends the route to
 * the host's UIEventListener, which is also used to toggle the slide menu from the icon. The host
 * activity must implement UIEventListener, since onAttach casts it.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.views.HeroView;
import au.com.raltalin.cyclingcentral.views.RobotoCondensedTextView;

public class MeetupCreatedFragment extends Fragment implements
		MenuSyncListener {
	private UIEventListener eventlistener;
	private ImageView mMenu;
	private boolean isHam = true;
	/**
	 * Passed as propertyTitle when the detail panel is tapped.
	 */
	public static String MEETUP_DONE = "MeetupDone";
	/**
	 * Passed as the mode to viewTrackRoute when the detail panel is tapped.
	 */
	public static String MEETUP = "meetup";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		eventlistener = (UIEventListener) activity;
	}

	/**
	 * A null route leaves the arguments empty, so later lookups of "Route" return null.
	 */
	public static MeetupCreatedFragment newInstance(Route route) {

		final Bundle d = new Bundle();

		if (route != null) {
			d.putSerializable("Route", route);
		}
		final MeetupCreatedFragment f = new MeetupCreatedFragment();
		f.setArguments(d);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.meetup_created, null);

		final RelativeLayout meetupDetail = (RelativeLayout) contentView
				.findViewById(R.id.meetupdetail);

		meetupDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without arguments the marker object is sent with no route or title.
				final MarkerInfoAdapter.MarkerAdapterClass markerObj = new MarkerInfoAdapter.MarkerAdapterClass();
				final Bundle bundle = getArguments();
				Route route = null;
				if (bundle != null) {
					route = (Route) bundle.getSerializable("Route");
					markerObj.mRoute = route;
					markerObj.propertyTitle = MEETUP_DONE;
				}

				eventlistener.viewTrackRoute(markerObj, MEETUP);

			}
		});

		Bundle bundle=getArguments();
		Route route=null;
		if(bundle!=null){
			route=(Route)bundle.getSerializable("Route");
		}
		RobotoCondensedTextView titletext=(RobotoCondensedTextView)contentView.findViewById(R.id.titletext);
		TextView viewtitle=(TextView)contentView.findViewById(R.id.viewtitle);
		final TextView detailtxt = (TextView) contentView.findViewById(R.id.detailtxt);
		// With no route in the arguments the layout's texts stay.
		if(route!=null && route.RouteType.equals(ServerData.DATA_TYPE_RIDE)){
			detailtxt.setText(getActivity().getResources().getString(R.string.see_meetup));
			viewtitle.setText(getActivity().getResources().getString(R.string.meetattxt));
			titletext.setText(getActivity().getResources().getString(R.string.organise_meetup));
		}else if(route!=null && route.RouteType.equals(ServerData.DATA_TYPE_TRACK)){
			detailtxt.setText(getActivity().getResources().getString(R.string.see_track_details));
			titletext.setText(getActivity().getResources().getString(R.string.recommend_track));
			viewtitle.setText(getActivity().getResources().getString(R.string.track_created));
		}
		
		// Returning true marks each touch on the root view as handled, so it goes no further.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMenu = (ImageView) view.findViewById(R.id.sbs_icon);
		mMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				syncMenu();
			}
		});

		Bundle bundle = getArguments();
		if (bundle != null) {
			Route route = (Route) bundle.getSerializable("Route");
			// The hero view gets the route from the arguments, which is null when newInstance was
			// given none.
			HeroView heroview = (HeroView) view.findViewById(R.id.meetuphero);
			heroview.setRoute(route);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(HomeActivity.LOG_TAG, "into onSaveInstanceState");

	}

	@Override
	public void syncMenu() {
		// Toggles the menu, then swaps the icon between close and hamburger according to isHam.
		eventlistener.toggleMenu();
		if (isHam) {
			mMenu.setImageResource(R.drawable.close);
			isHam = isHam ? false : true;
		} else {
			mMenu.setImageResource(R.drawable.hamburger);
			isHam = isHam ? false : true;
		}
	}

}
