/*
 * Immutable value holder: both degrees are set once in the constructor and only read through
 * getters.
 */
package au.com.raltalin.cyclingcentral.util;

/**
 * A latitude / longitude pair in degrees.
 */
public class Coordinates {

	private final double lat;
	private final double lon;

	public Coordinates(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
