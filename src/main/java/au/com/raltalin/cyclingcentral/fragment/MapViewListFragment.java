/*
 * Shows routes in a ViewPager with a tab indicator, with pages supplied by MapListAdapter, and
 * toggles the slide menu from the title bar's icon. newInstance stores the routes as a
 * serializable argument and the listener in a field. onCreateView inflates the layout and wires
 * the title bar icon. onActivityCreated builds the adapter on the child fragment manager, binds
 * the pager and indicator, then hands the routes to the adapter.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.MapListAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.views.CustomTabPageIndicator;
import au.com.raltalin.cyclingcentral.views.CustomTitleBar;

import java.io.Serializable;
import java.util.List;

/**
 * Shows the route list in a view pager with a tab page indicator.
 */
public class MapViewListFragment extends Fragment implements MenuSyncListener {

	private LayoutInflater minflater;
	private View mCardback;
	/**
	 * Routes read back from the arguments in onActivityCreated.
	 */
	List<Route> markers;
	private UIEventListener mMarkerEventListener;
	private MapListAdapter mAdapter;
	ViewPager mPager;
	CustomTabPageIndicator mIndicator;
	private CustomTitleBar mTitleBar;
	/**
	 * True while the icon shows the hamburger; flipped on each toggle.
	 */
	private boolean isHam=true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle arg2) {
		Log.v(HomeActivity.LOG_TAG, "MapviewFragment onCreateView called");
		minflater = inflater;
		mCardback = inflater.inflate(R.layout.map_list_layout, viewGroup,false);
		// The title bar is looked up in the container, not in the inflated layout, so the
		// container must hold a CustomTitleBar with id title_bar.
		mTitleBar=(CustomTitleBar) viewGroup.findViewById(R.id.title_bar);
		
		mTitleBar.mMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncMenu();
			}
		});
		return mCardback;
	}

	public static MapViewListFragment newInstance(Serializable markers,
			UIEventListener listener) {

		final MapViewListFragment frag = new MapViewListFragment();
		final Bundle d = new Bundle();
		d.putSerializable("markers", markers);
		frag.mMarkerEventListener = listener;
		frag.setArguments(d);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Log.v(HomeActivity.LOG_TAG, "MapviewFragment onActivityCreated");

		// fill up the viewpager with the data in the route list
		mAdapter = new MapListAdapter(getChildFragmentManager(),mMarkerEventListener);

		mPager = (ViewPager) mCardback.findViewById(R.id.mappager);
		mPager.setAdapter(mAdapter);
		if (mPager != null) {
			mIndicator = (CustomTabPageIndicator) mCardback
					.findViewById(R.id.mapindicator);
			mIndicator.setViewPager(mPager);
		}

		// The cast assumes the "markers" argument holds a List<Route>.
		markers = (List<Route>) getArguments().getSerializable("markers");
		// The routes reach the adapter only after it is set on the pager and the indicator is
		// bound.
		mAdapter.updateData(markers);

	}

	public void setOnViewMarkerListener(UIEventListener listener) {
		mMarkerEventListener = listener;
	}

	@Override
	public void syncMenu() {

		// Toggles through the listener, which must have been set by newInstance or
		// setOnViewMarkerListener, then swaps the icon.
		mMarkerEventListener.toggleMenu();
		if(isHam){
			mTitleBar.mMenu.setImageResource(R.drawable.close);
			isHam=isHam?false:true;
		}else {
			mTitleBar.mMenu.setImageResource(R.drawable.hamburger);
			isHam=isHam?false:true;
		}
	}

}
