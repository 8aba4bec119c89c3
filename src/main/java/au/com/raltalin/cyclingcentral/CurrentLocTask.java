package au.com.raltalin.cyclingcentral;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import au.com.raltalin.cyclingcentral.interfaces.HomeListener;
import au.com.raltalin.cyclingcentral.util.Coordinates;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

/**
 * Reads the last known location (GPS, else network), stores it as the floats CURRENT_LOC_LAT /
 * CURRENT_LOC_LON in shared preferences and hands it to the listener, if any. When no location
 * is known nothing is stored and the listener is not called.
 */
public class CurrentLocTask extends AsyncTask<Void, Void, Location> {

	private final Context mContext;
	private final HomeListener mListener;

	public CurrentLocTask(Context context, HomeListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Location doInBackground(Void... params) {
		// getSystemService can return null. The task then ends with no location, the same as when
		// none is known.
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			// A GPS fix takes precedence. The network provider is asked only when GPS has no last
			// known location.
			Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return loc;
		} catch (SecurityException e) {
			// Location permission not granted.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Location loc) {
		if (loc == null) {
			return;
		}
		// Floats keep about 7 significant digits. The listener's Coordinates still get the full
		// doubles.
		SharedPreferenceUtil.saveFloatToLocal(mContext, "CURRENT_LOC_LAT", (float) loc.getLatitude());
		SharedPreferenceUtil.saveFloatToLocal(mContext, "CURRENT_LOC_LON", (float) loc.getLongitude());
		// A null listener is allowed: the location is then only stored.
		if (mListener != null) {
			mListener.resetCurrentLocation(new Coordinates(loc.getLatitude(), loc.getLongitude()));
		}
	}
}
