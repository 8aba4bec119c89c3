/*
 * Pages video category fragments, taking titles from the category list and appending pages one at
 * a time. setMediaInfo clears the pages and stores the categories; each addPages call then appends
 * a fragment and notifies the pager. Page n's title is the name of category n, so the category
 * list needs an entry for every page.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.VideoItem;
import au.com.raltalin.cyclingcentral.services.VideoMediaInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VideoPagerAdapter extends FragmentStatePagerAdapter  {
	
	private Context context;
	private VideoMediaInfo videoMediaCategoryInfo;
	private List<VideoItem> videoCategories;
	private UIEventListener listener;
	private List<Fragment> pages = new ArrayList<Fragment>();
	public VideoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return videoCategories.get(position).name;
	}
	
	public void setMediaInfo(Context contextArg, List<VideoItem> videoItems, UIEventListener listenerArg){
		listener = listenerArg;
		context = contextArg;
		
		pages.clear();
		
		videoCategories = videoItems;
	}
	
	/**
	 * A null fragment is skipped, but notifyDataSetChanged still runs.
	 */
	public void addPages(Fragment fragment){
		if(fragment != null)
			pages.add(fragment);
			
		notifyDataSetChanged();
		               
	}

	
	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

}
