package au.com.raltalin.cyclingcentral;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * No network activity is where no connection page will be displayed. It has a
 * listenrer to network changes so that we can automatically close when
 * connection is back.
 * 
 */

public class NoNetworkActivity extends Activity {

	/** Network changes. */
	protected final IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	/** Broadcast receiver for network connectivity alerts. */
	protected final ConnectionDetectorForNoInternetActivity mConnectionDetector = new ConnectionDetectorForNoInternetActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fades the screen in over the calling activity instead of using the default slide.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		setContentView(R.layout.nointernet_connectivity_fragment);
		TextView message = (TextView) findViewById(R.id.loading_text);
		message.setText(getString(R.string.sorry_no_internet_connection));
	}

	/**
	 * Called when the activity resumes, registers the connectivity receiver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with unregistration in onPause; exceptions are swallowed so a
		// repeated or missing registration does not crash the lifecycle.
		try {
			registerReceiver(mConnectionDetector, mIntentFilter);
		} catch (Exception e) {

		}
	}

	/**
	 * Called when the activity pauses, unregisters the connectivity receiver.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(mConnectionDetector);
		} catch (Exception e) {

		}

	}

	/**
	 * Set the result of the activity that we are returning to. This will be
	 * returned to the activity that calls this activity.
	 * 
	 * @param result
	 *            Result code for the activity to return.
	 */
	public void setReturnResult(final int result) {
		setResult(result);
	}

	/**
	 * Finish the Activity when back pressed
	 */
	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed() so the caller sees RESULT_CANCELED and not a value set
		// earlier.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		finish();
	}

	/** Broadcast receiver for network connectivity alerts. */
	protected class ConnectionDetectorForNoInternetActivity extends BroadcastReceiver {
		/**
		 * Automatically finishes the activity when a network connection is
		 * available. The result is also set to be RESULT_OK.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A missing extra counts as connected, so any connectivity broadcast without the flag
			// closes the screen with RESULT_OK.
			final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (!noConnectivity) {
				setReturnResult(RESULT_OK);
				finish();
			}
		}
	}

}
