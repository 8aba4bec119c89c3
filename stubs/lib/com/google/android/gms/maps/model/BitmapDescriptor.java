/*
 * Stand-in for Google Play services maps BitmapDescriptor: a marker icon, holding what it was made of
 * (a bitmap, or the hue of a default marker) so a run or a test can look at it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** The bitmap it was made from, or null for a default marker. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The hue of a default marker, or NaN for one made from a bitmap. */
	public float getHue() {
		return hue;
	}
}
