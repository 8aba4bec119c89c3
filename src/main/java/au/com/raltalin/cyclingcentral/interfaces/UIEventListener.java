/*
 * Callbacks the view layer fires so one host can react to navigation, route submission, address
 * search, login follow-up and detail screens for routes, comments, videos and map locations.
 * Implementers receive data already assembled by the caller, such as Route lists, ServerData
 * request types, or video items together with their icon bitmaps and a selected position.
 */
package au.com.raltalin.cyclingcentral.interfaces;

import android.graphics.Bitmap;

import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.VideoMediaItem;

import java.util.List;

/**
 * @description Interface to identify on UI events of the view part of the
 *              application.
 * 
 * 
 */
public interface UIEventListener {

	public void toggleMenu();

	public void switchListView(List<Route> routes);

	public void resetMapController(String menuClicked);

	public void submitClick(ServerData.SaveRoute submitRoute);

	public void searchLocation(ServerData.Address address);

	public void postLogin();

	public void switchContentView(String contentViewId);

	public void viewVideoDetail(List<VideoMediaItem> videoContents, Bitmap[] bitmapIcons, int position,boolean autoPlay);
	
	public void viewTrackRoute(MarkerInfoAdapter.MarkerAdapterClass sender, String tabRideTrack);
	
	public void viewFullDescription(Route route);
	
	public void viewComments(Route route);
	
	public void closeComments(String comment);
	
	public void viewOpenMaps(double latitude,double longitude);

}
