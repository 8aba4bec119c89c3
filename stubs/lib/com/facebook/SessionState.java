/*
 * Stand-in for the Facebook Android SDK 3 SessionState: the two states the Session stand-in reaches.
 */
package com.facebook;

public enum SessionState {
	OPENED,
	CLOSED_LOGIN_FAILED
}
