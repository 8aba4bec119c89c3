/*
 * A Robolectric shadow makes every Geocoder answer both listener-based lookups with the same
 * shared list of addresses, whatever coordinates, name or bounds are asked for.
 */
package au.com.raltalin.cyclingcentral;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The host's Geocoder results, for every Geocoder (ShadowGeocoder keeps them per instance). */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * This list is static, so it outlives a single test and callers must clear it. Each callback
	 * gets its own copy, so later edits to this list leave earlier results alone.
	 */
	static final List<Address> found = new ArrayList<>();

	@Implementation
	protected void getFromLocation(double y, double x, int n, Geocoder.GeocodeListener l) {
		l.onGeocode(new ArrayList<>(found));
	}

	@Implementation
	protected void getFromLocationName(String s, int n, double a, double b, double c, double d,
			Geocoder.GeocodeListener l) {
		l.onGeocode(new ArrayList<>(found));
	}
}
