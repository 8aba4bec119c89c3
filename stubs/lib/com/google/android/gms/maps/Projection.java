/*
 * Stand-in for Google Play services maps Projection: a Web Mercator mapping of a 256 * 2^zoom pixel world,
 * with the camera target at the centre of a map view of the given size.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final double worldSize;
	private final double centreX;
	private final double centreY;
	private final int width;
	private final int height;

	/**
	 * Built straight from a camera and view size, with no bearing or tilt. The Maps SDK gives its
	 * Projection through GoogleMap.getProjection(), and that one follows bearing and tilt.
	 */
	public Projection(CameraPosition camera, int width, int height) {
		this.worldSize = 256 * Math.pow(2, camera.zoom);
		this.centreX = worldX(camera.target.longitude);
		this.centreY = worldY(camera.target.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(worldX(location.longitude) - centreX + width / 2.0),
				(int) Math.round(worldY(location.latitude) - centreY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centreX + point.x - width / 2.0;
		double y = centreY + point.y - height / 2.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, x / worldSize * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, height)),
				fromScreenLocation(new Point(0, 0)), fromScreenLocation(new Point(width, 0)));
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
