/*
 * Stand-in for Google Play services maps UiSettings: the map stand-in draws no controls, so these do nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
