/*
 * Stand-in for the Facebook Android SDK 3 LoginButton: a plain "Log in with Facebook" button. A click
 * opens the active session for the profile set with Session.setTestProfile (see Session.openTestSession)
 * and tells the button's status callback and the resumed UiLifecycleHelpers of its activity (each
 * callback once): OPENED with no exception, or CLOSED_LOGIN_FAILED with an exception when no profile is set.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginButton extends Button {

	private Session.StatusCallback statusCallback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setOnClickListener(this::logIn);
	}

	/** Kept for the shape of the API; the stand-in asks for no permissions. */
	public void setReadPermissions(List<String> permissions) {
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		statusCallback = callback;
	}

	private void logIn(View v) {
		Set<Session.StatusCallback> callbacks = new LinkedHashSet<Session.StatusCallback>();
		if (statusCallback != null) {
			callbacks.add(statusCallback);
		}
		UiLifecycleHelper.addCallbacksOf(getContext(), callbacks);
		// Opens the session at once on the click, unlike the SDK, which shows a Facebook login
		// screen first.
		Session session = Session.openTestSession();
		Exception exception = session.isOpened() ? null : new RuntimeException("Facebook login failed: no profile set");
		for (Session.StatusCallback callback : callbacks) {
			callback.call(session, session.getState(), exception);
		}
	}
}
