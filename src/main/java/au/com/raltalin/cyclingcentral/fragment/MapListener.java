package au.com.raltalin.cyclingcentral.fragment;

/**
 * Handles the interaction UI from the activity
 *
 */

public interface MapListener {
 
	/**
	 * Called when a route has been picked.
	 */
	public void viewRouteSelected();


	public void refreshMapView();

	public void updateLayout();

}
