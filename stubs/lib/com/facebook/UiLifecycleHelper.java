/*
 * Stand-in for the Facebook Android SDK 3 UiLifecycleHelper: takes the activity's lifecycle calls and,
 * while the activity is resumed, forwards sign-ins made by a LoginButton of that activity to its
 * status callback. Nothing is saved or restored.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UiLifecycleHelper {

	private static final List<UiLifecycleHelper> resumed = new ArrayList<UiLifecycleHelper>();

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		if (!resumed.contains(this)) {
			resumed.add(this);
		}
	}

	public void onPause() {
		resumed.remove(this);
	}

	public void onDestroy() {
		resumed.remove(this);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Ignored here; the SDK passes the result on to the active session's sign-in.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Adds the callbacks of the resumed helpers of the given activity (used by the LoginButton stand-in). */
	public static void addCallbacksOf(Context activity, Collection<Session.StatusCallback> into) {
		for (UiLifecycleHelper helper : resumed) {
			if (helper.activity == activity && helper.callback != null) {
				into.add(helper.callback);
			}
		}
	}
}
