/*
 * Stand-in for the Facebook Android SDK 3 Session (no real sign-in, no network).
 * No session is open at start. A run or a test names the Facebook profile that signing in yields with
 * Session.setTestProfile(id, firstName, lastName) (all null clears it); the LoginButton, or a run or test
 * directly through Session.openTestSession(), then opens the active session for that profile, and with no
 * profile set the sign-in fails (state CLOSED_LOGIN_FAILED). Session.setActiveSession(null) signs out.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Session {

	/** Told of each change of a session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static GraphUser testProfile;

	private final SessionState state;
	private final GraphUser user;

	private Session(SessionState state, GraphUser user) {
		this.state = state;
		this.user = user;
	}

	/** Sets the profile that signing in yields; an id of null means no profile, so sign-in fails. */
	public static void setTestProfile(String id, String firstName, String lastName) {
		testProfile = id == null ? null : new GraphUser(id, firstName, lastName);
	}

	/**
	 * Signs in as the set profile and makes the result the active session: OPENED for a set profile,
	 * CLOSED_LOGIN_FAILED without one.
	 */
	public static Session openTestSession() {
		activeSession = testProfile != null ? new Session(SessionState.OPENED, testProfile)
				: new Session(SessionState.CLOSED_LOGIN_FAILED, null);
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public final boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public final SessionState getState() {
		return state;
	}

	/** "fbtoken-" followed by the profile id while open, else null. */
	public final String getAccessToken() {
		// A made-up token from the profile id, unlike the SDK, which holds the token the sign-in
		// returned.
		return isOpened() ? "fbtoken-" + user.getId() : null;
	}

	GraphUser getUser() {
		return user;
	}
}
