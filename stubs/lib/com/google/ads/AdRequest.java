/*
 * Stand-in for the Google AdMob SDK AdRequest: an empty request; the stand-in never fills it.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
