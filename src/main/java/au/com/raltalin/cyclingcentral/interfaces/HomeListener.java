/*
 * Callbacks a home screen invokes so its host can run searches, add routes, autocomplete and
 * recentre on given Coordinates.
 */
package au.com.raltalin.cyclingcentral.interfaces;

import au.com.raltalin.cyclingcentral.util.Coordinates;

public interface HomeListener {
	public void onSearchRequested(String query);
	public void addTrackRoute();
	public void onAutoComplete();
	public void resetCurrentLocation(Coordinates coordinates);
}
