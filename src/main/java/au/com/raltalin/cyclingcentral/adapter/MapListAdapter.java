/*
 * Supplies a two-page ViewPager with a meetups list and a trails list, both built from one shared
 * list of routes. updateData stores the routes. Each getItem call creates a fresh
 * ListContentFragment filled with the routes whose type matches the page: rides on page 0 and
 * tracks on page 1.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.raltalin.cyclingcentral.fragment.ListContentFragment;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter extends FragmentPagerAdapter {
    /**
     * Page titles in page order; getCount returns its size.
     */
    private List<String> CONTENT = new ArrayList<String>();

    /**
     * The most recently created fragment for each page.
     */
    ListContentFragment meetupfragment = null, trackFragment = null;

    UIEventListener mMarkerEventListener;
    
    public MapListAdapter(FragmentManager fm, UIEventListener markerEventListener) {
    	super(fm);
        CONTENT.add(RoutetrackAdapter.MEETUPS);
        CONTENT.add(RoutetrackAdapter.TRAILS);
        mMarkerEventListener = markerEventListener;
    }

    private List<Route> mMarkers;
    
    /**
     * updateData must have been called first, because mMarkers is read without a null check.
     * Positions beyond 1 return null.
     */
    @Override
    public Fragment getItem(int position) {
    	Fragment rv = null;
    	
        if (position == 0){
        	meetupfragment = ListContentFragment.newInstance(CONTENT.get(position), mMarkerEventListener,  false);
        	if(mMarkers.size() > 0) {
                List<Route> mlist = new ArrayList<Route>();
                for (Route r : mMarkers) {
                    if(r.RouteType.equals(ServerData.DATA_TYPE_RIDE))
                        mlist.add(r);
                }
        		meetupfragment.setupListview(mlist);
        	}
        	rv = meetupfragment;
        }
        else if (position == 1) {
        	trackFragment = ListContentFragment.newInstance(CONTENT.get(position), mMarkerEventListener,  false);
        	if(mMarkers.size() > 0) {
                List<Route> mlist = new ArrayList<Route>();

                for (Route r : mMarkers) {
                    if(r.RouteType.equals(ServerData.DATA_TYPE_TRACK))
                        mlist.add(r);
                }
        		trackFragment.setupListview(mlist);
        	}
        	rv = trackFragment;
        }
        
        return rv;
    }
    /**
     * Reports every page as changed, so on notifyDataSetChanged the pager drops and re-adds all
     * pages instead of keeping them in place.
     */
    @Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}

    @Override
    public int getCount() {
        return CONTENT.size();
        
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT.get(position);
    }

    /**
     * Emptying the titles drops getCount to 0, which removes both pages.
     */
    public void clearAdapter() {
		if(CONTENT != null && CONTENT.size() > 0) {
			CONTENT.clear();
		}
    }
    
    /**
     * Only stores the reference; the pager has to be refreshed before newly created pages see it.
     */
    public void updateData(List<Route> markers) {
		mMarkers = markers;
	}
}
