/*
 * Stand-in for the ru.j2ee.moskvin library's LocationUtils: great-circle distance and rounding for display.
 */
package ru.j2ee.moskvin.util;

public class LocationUtils {

	private static final double EARTH_RADIUS_KM = 6371.0;

	/** Haversine distance in km between two points given in degrees. */
	public static double CalculateDistance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The value rounded to two decimals (half up), e.g. 3.14159 to 3.14. */
	public static double roundTwoDecimals(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
