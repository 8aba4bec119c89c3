/*
 * Shows the user's meetups as tabbed pages and owns the hamburger/close icon that drives the
 * sliding side menu. onCreateView builds a RoutetrackAdapter from the stored Facebook id and a
 * loading overlay, then binds a ViewPager and its tab indicator to it. syncMenu toggles the menu
 * and flips the icon. When the icon was not tapped and the menu is closed, it instead pops one
 * back-stack entry if there is one.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.RoutetrackAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.views.CustomTabPageIndicator;

public class MyMeetupFragment extends Fragment implements MenuSyncListener{
	private ImageView mMenu;
	private boolean isHam=true;
	private boolean isHamTouched=false;
	private UIEventListener eventlistener;
	RoutetrackAdapter mAdapter;
	ViewPager mPager;
	CustomTabPageIndicator mIndicator;
	private RelativeLayout loading;

	@Override  
	public void onAttach(Activity ac)
	{
		super.onAttach(ac);
		// onAttach runs before onCreateView, so eventlistener is already set when it is passed to
		// the adapter.
		eventlistener = (UIEventListener)ac;
	}

	public MyMeetupFragment(){
	}
	public static MyMeetupFragment newInstance(String title,ServerData.SaveRoute mRoute)
	{
		return new MyMeetupFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView =inflater.inflate(R.layout.my_meetup_track, null);

		String facebookid=SharedPreferenceUtil.loadStringFromLocal(getActivity(),"PREF_KEY_FACEBOOK_ID");
		mPager = (ViewPager)contentView.findViewById(R.id.meetuppager);
		loading=(RelativeLayout)contentView.findViewById(R.id.progress_bar_list);
		mAdapter =new RoutetrackAdapter(getChildFragmentManager(),eventlistener,facebookid,loading);

		// Keeps two pages on each side of the current one alive, so neighbouring tabs are not
		// rebuilt on every swipe.
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(mAdapter);
		mIndicator =(CustomTabPageIndicator)contentView.findViewById(R.id.meetupindicator);
		mIndicator.setViewPager(mPager);

		return contentView;
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View root,Bundle savedInstanceState)
	{
		super.onViewCreated(root, savedInstanceState);
		ImageView sbsicon = (ImageView)root.findViewById(R.id.sbs_icon_meetup);
		// syncMenu changes this image, so it works only after onViewCreated has run.
		mMenu=sbsicon;
		sbsicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isHamTouched=true;
				syncMenu();	
			}
		});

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
		// The cast requires the host to be HomeActivity. isHam tracks which icon is showing: it
		// starts true, a first tap shows the close icon and sets it false, and a second tap
		// restores the hamburger and sets it true.
		if(isHamTouched || ((HomeActivity)getActivity()).slidingMenu.isMenuShowing())
		{	 
			eventlistener.toggleMenu();
			if(isHam)
			{
				mMenu.setImageResource(R.drawable.close);
				isHam=!isHam;
			}
			else
			{
				mMenu.setImageResource(R.drawable.hamburger);
				isHam=!isHam;
			}
			// Cleared so that a later call that is not a tap reaches the back-stack branch unless
			// the menu is showing.
			isHamTouched=false;
		}
		else if(getFragmentManager().getBackStackEntryCount()!=0)
		{
			getFragmentManager().popBackStack();
		}
	}
}
