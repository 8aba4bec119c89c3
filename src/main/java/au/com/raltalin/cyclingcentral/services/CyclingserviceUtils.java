/*
 * Wraps each HTTP call in a one-shot AsyncTask. doInBackground opens the connection, writes the
 * optional JSON body and reads the reply, and onPostExecute hands either the body text or an error
 * string to the listener on the UI thread. getRequest and postRequest each build a new task
 * because an AsyncTask runs only once. Non-2xx statuses and IO failures both end in processError.
 */
package au.com.raltalin.cyclingcentral.services;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the Cycling Central HTTP calls off the UI thread and reports the result on it.
 */
public class CyclingserviceUtils {

	public interface ServiceRespondListener {
		public void processResponse(String response);

		public void processError(String errorStr);
	}

	/**
	 * method goes to setRequestMethod as given, and no body is written, so any bodiless method
	 * works here.
	 */
	public static void getRequest(String urlStr, String method, ServiceRespondListener listener) {
		new RequestTask(urlStr, method, null, listener).execute();
	}

	public static void postRequest(String urlStr, String jsonBody, ServiceRespondListener listener) {
		new RequestTask(urlStr, "POST", jsonBody, listener).execute();
	}

	/**
	 * doInBackground returns the body; on failure it returns null and leaves the message in error.
	 */
	private static class RequestTask extends AsyncTask<Void, Void, String> {
		private final String urlStr;
		private final String method;
		private final String body;
		private final ServiceRespondListener listener;
		private String error;

		RequestTask(String urlStr, String method, String body, ServiceRespondListener listener) {
			this.urlStr = urlStr;
			this.method = method;
			this.body = body;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(urlStr).openConnection();
				conn.setRequestMethod(method);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				int code = conn.getResponseCode();
				// Only 200 to 299 counts as success; a 404 sets error to "HTTP 404" plus the
				// server's reason phrase, and no body is read.
				if (code < 200 || code > 299) {
					error = "HTTP " + code + " " + conn.getResponseMessage();
					return null;
				}
				return read(conn.getInputStream());
			} catch (IOException e) {
				error = e.toString();
				return null;
			} finally {
				// conn stays null when the URL is malformed or openConnection throws, hence the
				// check.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Success always yields a string from read, possibly empty, so an empty body still
			// goes to processResponse; null means failure.
			if (result != null) {
				listener.processResponse(result);
			} else {
				listener.processError(error);
			}
		}

		private static String read(InputStream in) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		}
	}
}
