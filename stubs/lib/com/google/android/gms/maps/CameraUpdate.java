/*
 * Stand-in for Google Play services maps CameraUpdate: a new target and/or zoom for the map stand-in's camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	/** A null target or a NaN zoom keeps the camera's own. */
	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera position after this update (used by the map stand-in). */
	public CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
