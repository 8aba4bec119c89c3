/*
 * Stand-in for the Facebook Android SDK 3 Response: the answer that comes with a me-request's profile.
 */
package com.facebook;

public class Response {

	Response() {
	}
}
