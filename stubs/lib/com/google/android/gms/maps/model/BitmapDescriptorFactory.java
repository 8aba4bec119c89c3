/*
 * Stand-in for Google Play services maps BitmapDescriptorFactory: the marker icons the app makes.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static final float HUE_BLUE = 240.0f;

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image, Float.NaN);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(null, hue);
	}
}
