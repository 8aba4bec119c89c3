/*
 * Stand-in for the Google AdMob SDK DfpAdView (DoubleClick ads): an empty view that never gets an ad.
 * loadAd posts onFailedToReceiveAd(this, ErrorCode.NO_FILL) to the listener on the main thread, so the
 * app hides its ad slot.
 */
package com.google.ads.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends FrameLayout implements Ad {

	private AdListener adListener;

	/**
	 * Size and ad unit id are ignored; nothing is requested.
	 */
	public DfpAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (adListener != null) {
				adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		adListener = null;
	}
}
