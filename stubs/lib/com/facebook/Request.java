/*
 * Stand-in for the Facebook Android SDK 3 Request: the me-request answers the signed-in profile of the
 * session (see Session.setTestProfile), on the main thread, without any network.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** Posts callback.onCompleted(profile of the session, response) to the main looper. */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		// No network call, unlike the SDK's Graph request.
		new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(session.getUser(), new Response()));
	}
}
