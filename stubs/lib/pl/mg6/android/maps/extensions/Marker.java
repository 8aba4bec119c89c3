/*
 * Stand-in for android-maps-extensions Marker: a marker kept by the map stand-in, or a cluster marker
 * (isCluster) standing for the markers that share a cell of the clustering grid (getMarkers).
 * getIcon is the stand-in's own, so a run or a test can see the icon (null: default marker).
 */
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Marker {

	private final GoogleMap map;
	private final String title;
	private final Object data;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final List<Marker> markers;

	Marker(GoogleMap map, String title, Object data, LatLng position, BitmapDescriptor icon, List<Marker> markers) {
		this.map = map;
		this.title = title;
		this.data = data;
		this.position = position;
		this.icon = icon;
		this.markers = markers;
	}

	public String getTitle() {
		return title;
	}

	public Object getData() {
		return data;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isCluster() {
		return markers != null;
	}

	/** The markers of a cluster, or null for a single marker. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Takes the marker off the map (a cluster marker is never on it by itself). */
	public void remove() {
		map.removeMarker(this);
	}
}
