/*
 * Loads the user's rides and tracks from the cycling service and feeds them to three pager tabs:
 * rides being attended, rides the user organised, and tracks and trails. The constructor fires two
 * requests. One, for rides attended, fills attendingList. The other, for the user's rides and
 * tracks, splits its answer into organisedList and tracksList and hides the loading view when it
 * ends. getItem builds each tab's ListContentFragment, keeps a reference to it and passes it the
 * current list.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.fragment.ListContentFragment;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.WebService;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoutetrackAdapter extends FragmentPagerAdapter  {
	
	/**
	 * Tab titles, padded with spaces, go into CONTENT in tab order; getCount and getPageTitle read
	 * that list.
	 */
	public static  String ATTENDING = "         ATTENDING         ", ORGANISING  = "         ORGANISING         ", TRAILS = "         TRACKS & TRAILS         ";
	public static  String TRACKS = "TRACKS", MEETUPS = "MEETUPS";
	private List<String> CONTENT = new ArrayList<String>();
	private List<Route> attendingList = new ArrayList<Route>();
	private List<Route> organisedList = new ArrayList<Route>();
	private List<Route> tracksList = new ArrayList<Route>();
	private UIEventListener meventlistener;
	private String mfacebookid;
	private RelativeLayout mLoading;
	ListContentFragment attendingfragment = null;
	ListContentFragment organisingFragment = null;
	ListContentFragment tracksFragment = null;
	
	public RoutetrackAdapter(FragmentManager fm,UIEventListener eventlistener,String facebookid, RelativeLayout loading ) {
		super(fm);
		
		CONTENT.add(ATTENDING);
		CONTENT.add(ORGANISING);
		CONTENT.add(TRAILS);
		meventlistener = eventlistener;
		mfacebookid = facebookid;
		mLoading = loading;
		
		// Requests start in the constructor, before getItem has created the fragments; an answer
		// that finds its tab fragment missing is kept in the lists, and getItem hands it over.
		getMyRoutesTracks();
		
	}
	
	public void getMyRoutesTracks(){
		
		ServerData.MyRoutes myRoute = new ServerData.MyRoutes();
		myRoute.radiusKm = 0;
		myRoute.token = ServerData.APP_TOKEN;
		myRoute.UserFacebookId = mfacebookid;
      try {
    	 
    	  // Get meetups attending
         CyclingService.getRidesAttending(mfacebookid, new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {

             @Override
             public void onSearchFailed(String error) {

             }

             @Override
             public void onSearchComplete(String response) {
            	 try {
                 	
                     // parse response
                     Log.v("fling", "processResponse = " + response);

                     ObjectMapper mapper = JSONUtils.getMapper();
                 	
                 	ServerData.Response parseresp = mapper.readValue(response, ServerData.Response.class);
                 	
                 	// The old list is cleared only when the response carries data, so an empty
                 	// Data list leaves the previous attending rides in place and does not refresh
                 	// the fragment.
                 	if (parseresp.Data.size() > 0) {
                 		
                 		// Clear if the data saved
                 		if(attendingList.size()>0){
                 			attendingList.clear();
                 		}
                 		
         			for (int itr = 0; itr < parseresp.Data.size(); itr++) {
    						final Route route = parseresp.Data.get(itr);
    						if (route.RouteType
    								.equals(ServerData.DATA_TYPE_RIDE)) {
    							
    							if(route.IsUserAttending){
    								attendingList.add(route);
    							}
    							
    						} 
    					}
         			
         			// Set values on adapter
                 	if (attendingfragment != null) attendingfragment.setupListview(attendingList);
                 	
                 	
    				}
         				} catch (JsonParseException e) {
                     e.printStackTrace();
                 } catch (JsonMappingException e) {
                     e.printStackTrace();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
         });
    	 
		 // Only this request hides the loading view: in its finally block after success, parse
		 // errors or empty data, and in onCompleteFailed. The attending request may therefore
		 // still be pending when the loading view goes.
		 CyclingService.getMyRidesandTracks(myRoute, new WebService.CyclingServiceRequest(), new CyclingService.WebserviceResponseListener() {
				
				@Override
				public void onCompleteSuccess(String response) {
					 try{

							// parse response
							Log.v("fling", "processResponse = " + response);
					  ObjectMapper mapper = JSONUtils.getMapper();
						

					        ServerData.Response parseresp = mapper.readValue(response, ServerData.Response.class);
							if (parseresp.Data.size() > 0) {
								
		                 		// Clear organised list
		                 		if(organisedList.size()>0){
		                 			organisedList.clear();
		                 		}
		                 		
		                 		// Track and trail
		                 		if(tracksList.size()>0){
		                 			tracksList.clear();
		                 		}
		                 		
								for (int itr = 0; itr < parseresp.Data.size(); itr++) {
									final Route route = parseresp.Data.get(itr);
									if (route.RouteType
											.equals(ServerData.DATA_TYPE_RIDE)) {
										
										// A ride counts as organised only when its creator id
										// matches this user's id, so rides by others are dropped;
										// every non-ride entry goes to tracks.
										if(route.CreatorFacebookId.equals(mfacebookid)){
											organisedList.add(route);	
										}
										
									} else {
										tracksList.add(route);
									}
								}
							
								if (organisingFragment != null) organisingFragment.setupListview(organisedList);
								if (tracksFragment != null) tracksFragment.setupListview(tracksList);
							} 
						
						} catch (JsonParseException e) {
			                e.printStackTrace();
			            } catch (JsonMappingException e) {
			                e.printStackTrace();
			            } catch (IOException e) {
			                e.printStackTrace();
			            } finally {
							mLoading.setVisibility(View.GONE);
			            }
				}
				
				@Override
				public void onCompleteFailed(String response) {
					mLoading.setVisibility(View.GONE);
				}
			});
		 
      } catch (Exception e) {
          // Only exceptions thrown while starting the two requests land here; errors inside the
          // callbacks are handled there.
          e.printStackTrace();
      }

	}


	@Override
	public Fragment getItem(int position) {
		
		// Each call creates a fresh fragment and overwrites the stored reference, so later
		// responses update the most recent fragment for that tab. The flag is false for the
		// attending tab and true for the other two, and positions past 2 return null.
		if(position==0){
			attendingfragment = ListContentFragment.newInstance(CONTENT.get(position), meventlistener,false);
			attendingfragment.setupListview(attendingList);
			return attendingfragment;
		} else if (position == 1){
			organisingFragment = ListContentFragment.newInstance(CONTENT.get(position), meventlistener,true);
			organisingFragment.setupListview(organisedList);
			return organisingFragment;
		} else if (position == 2){
			tracksFragment = ListContentFragment.newInstance(CONTENT.get(position), meventlistener,true);
			tracksFragment.setupListview(tracksList);
			return tracksFragment;
		}
		
		
		return null;
	}

	@Override
	public int getItemPosition(Object object)
	{
	    // POSITION_UNCHANGED makes notifyDataSetChanged keep existing fragments rather than
	    // recreate them, so list refreshes reach them through setupListview instead.
	    return POSITION_UNCHANGED;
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
	 * Empties the titles, which drops the page count to zero; the route lists and fragment
	 * references are kept.
	 */
	public void clearAdapter(){  
	   if(CONTENT!=null&&CONTENT.size()>0){  
	       CONTENT.clear();  
	    }
	} 

}
