/*
 * Stand-in for android-maps-extensions GoogleMap: a map that draws nothing and keeps what the app gives it:
 * markers, the camera (animateCamera moves it at once and posts the new position to the camera-change
 * listener on the main thread), a projection that follows camera and map view size, and the listeners.
 * Hooks for a run or a test: getMarkers() lists the added markers; getDisplayedMarkers() lists what the map
 * shows, where with clustering set the markers sharing a cell of a zoom-dependent grid come back as one
 * cluster marker; performMarkerClick(marker) and performMapClick(latLng) deliver taps to the app's listeners.
 */
package pl.mg6.android.maps.extensions;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {

	/** Width of a clustering grid cell in screen pixels, whatever the zoom. */
	private static final double CLUSTER_SIZE_PX = 180;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	/** The view the map sits in, for the projection's size; 480 x 800 while it has none. */
	View host;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private ClusteringSettings clustering;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMapClickListener onMapClickListener;
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap(View host) {
		this.host = host;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options.title, options.data, options.position, options.icon, null);
		markers.add(marker);
		return marker;
	}

	void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	public void clear() {
		markers.clear();
	}

	/** Every marker added and not removed, in the order added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * What the map shows: without clustering the added markers; with it, per grid cell either its single
	 * marker or one cluster marker at the cells' markers' mean position, with the provider's icon.
	 */
	public List<Marker> getDisplayedMarkers() {
		if (clustering == null || clustering.clusterOptionsProvider == null) {
			return getMarkers();
		}
		double cell = CLUSTER_SIZE_PX * 360 / (256 * Math.pow(2, camera.zoom));
		Map<String, List<Marker>> cells = new LinkedHashMap<String, List<Marker>>();
		for (Marker marker : markers) {
			String key = Math.floor(marker.getPosition().latitude / cell) + ":" + Math.floor(marker.getPosition().longitude / cell);
			List<Marker> inCell = cells.get(key);
			if (inCell == null) {
				cells.put(key, inCell = new ArrayList<Marker>());
			}
			inCell.add(marker);
		}
		List<Marker> displayed = new ArrayList<Marker>();
		for (List<Marker> inCell : cells.values()) {
			if (inCell.size() == 1) {
				displayed.add(inCell.get(0));
				continue;
			}
			double latitude = 0, longitude = 0;
			for (Marker marker : inCell) {
				latitude += marker.getPosition().latitude / inCell.size();
				longitude += marker.getPosition().longitude / inCell.size();
			}
			displayed.add(new Marker(this, null, null, new LatLng(latitude, longitude),
					clustering.clusterOptionsProvider.getClusterOptions(inCell).getIcon(), inCell));
		}
		return displayed;
	}

	public void setClustering(ClusteringSettings settings) {
		clustering = settings;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The stand-in draws no location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void animateCamera(CameraUpdate update) {
		final CameraPosition position = camera = update.applyTo(camera);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (onCameraChangeListener != null) {
				onCameraChangeListener.onCameraChange(position);
			}
		});
	}

	public Projection getProjection() {
		boolean sized = host != null && host.getWidth() > 0 && host.getHeight() > 0;
		return new Projection(camera, sized ? host.getWidth() : 480, sized ? host.getHeight() : 800);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/** Delivers a tap on the marker (one of getDisplayedMarkers()) to the app; false without a listener. */
	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	/** Delivers a tap on the map at the point to the app. */
	public void performMapClick(LatLng point) {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(point);
		}
	}
}
