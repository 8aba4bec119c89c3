/*
 * Fragment that inflates the route-tracking pager layout, receives a ServerData.SaveRoute through
 * its arguments, and logs its lifecycle steps under HomeActivity.LOG_TAG. newInstance puts the
 * route into the arguments Bundle under the key "Route", and onViewCreated reads it back from
 * there.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.RoutetrackAdapter;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.views.CustomTabPageIndicator;

public class PagerFragment extends Fragment{
	RoutetrackAdapter mAdapter;
	ViewPager mPager;
	CustomTabPageIndicator mIndicator;
	private UIEventListener eventlistener;
	private Route mRoute;
	private String string;

	@Override  
	public void onAttach(Activity ac)
	{
		super.onAttach(ac);
		// The host activity must implement UIEventListener, or this cast throws
		// ClassCastException.
		eventlistener = (UIEventListener)ac;

		Log.v(HomeActivity.LOG_TAG, "Onpager attach");
	}  



	@SuppressLint("ValidFragment")
	public static PagerFragment newInstance(ServerData.SaveRoute mRoute) {
		// The fragment manager keeps arguments given to setArguments when it re-creates the
		// fragment, so the route outlives a configuration change.
		Bundle bundle = new Bundle();
		bundle.putSerializable("Route", mRoute);
		PagerFragment fragment = new PagerFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(HomeActivity.LOG_TAG, "Onpager onCreateView");
		return inflater.inflate(R.layout.pager_trackroute, null);
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments() is null when the fragment was built without newInstance, and this line
		// then throws.
		ServerData.SaveRoute mroute =(ServerData.SaveRoute)getArguments().getSerializable("Route");
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.v(HomeActivity.LOG_TAG, "Onpager onActivityCreated");
	}

	@Override
	public void onDetach(){
		super.onDetach();
		Log.v(HomeActivity.LOG_TAG, "Onpager onDetach");

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(HomeActivity.LOG_TAG, "Onpager onResume");
	}

	@Override
	public void onPause() {
		Log.v(HomeActivity.LOG_TAG, "pager onPause called");
		super.onPause();

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(HomeActivity.LOG_TAG, "into pagefragment onSaveInstanceState");
	}
}
