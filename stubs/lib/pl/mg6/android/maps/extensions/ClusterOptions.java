/*
 * Stand-in for android-maps-extensions ClusterOptions: the icon of a cluster marker.
 */
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class ClusterOptions {

	private BitmapDescriptor icon;

	public ClusterOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
