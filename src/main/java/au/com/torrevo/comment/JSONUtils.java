package au.com.torrevo.comment;

import android.os.AsyncTask;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONUtils
{
	/**
	 * Created lazily under the class lock, so read it only through getMapper.
	 */
	private static ObjectMapper mMapper = null;
	
	public interface JSONRespondListener
	{
		/**
		 * task is a fresh, not yet run copy of the request (an AsyncTask runs only once), so
		 * CommentEngineListener.onRecover can post the same request again after re-authenticating;
		 * the copy sends the AuthToken held when it runs.
		 */
		public void processJSON(String json, AsyncTask<Void, Void, String> task);
		public void processError(String msg);
	}
	
	/**
	 * One shared mapper: fields of any visibility map by their exact names (getters and setters
	 * are not used), and unknown JSON properties are ignored.
	 */
	public static synchronized ObjectMapper getMapper()
	{
		if (mMapper == null)
		{
			mMapper = new ObjectMapper();
			mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			mMapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
			mMapper.setVisibility(PropertyAccessor.GETTER, Visibility.NONE);
			mMapper.setVisibility(PropertyAccessor.IS_GETTER, Visibility.NONE);
			mMapper.setVisibility(PropertyAccessor.SETTER, Visibility.NONE);
		}
		return mMapper;
	}
	
	/**
	 * Posts body (null posts an empty body) as application/json in the background; the reply
	 * goes to the listener on the main thread. A null listener discards the result.
	 */
	public static void postJSON(String url, String body, JSONRespondListener listener)
	{
		AsyncTaskUtils.runTask(new PostJSONTask(url, body, listener, false));
	}
	
	private static class PostJSONTask extends AsyncTask<Void, Void, String>
	{
		private final String mUrl;
		private final String mBody;
		private final JSONRespondListener mListener;
		/**
		 * This is false for a first send. It is true only for copies handed to processJSON, which
		 * put the current AuthToken into the body before sending.
		 */
		private final boolean mRerun;
		private String mError = null;
		
		PostJSONTask(String url, String body, JSONRespondListener listener, boolean rerun)
		{
			mUrl = url;
			mBody = body;
			mListener = listener;
			mRerun = rerun;
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				String body = mBody;
				// Reading the token at send time means a token obtained by re-authenticating after
				// the first reply is the one sent.
				if (mRerun && body != null)
				{
					// The stored body must be a JSON object here, since only ObjectNode can take a
					// new key.
					ObjectNode request = (ObjectNode) getMapper().readTree(body);
					// put replaces an existing AuthToken key, or adds one if none is there.
					body = getMapper().writeValueAsString(request.put("AuthToken", CommentEngine.getAuthToken()));
				}
				// A null body still goes out as a POST, with zero bytes.
				byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				
				int code = connection.getResponseCode();
				// Any non-2xx status reaches processError, and the error body is never read.
				if (code < 200 || code >= 300)
				{
					mError = "HTTP " + code + " " + connection.getResponseMessage();
					return null;
				}
				
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1)
				{
					buffer.write(chunk, 0, n);
				}
				in.close();
				return buffer.toString("UTF-8");
			}
			catch (IOException e)
			{
				// Some IOExceptions carry no message. toString then gives at least the exception
				// class.
				mError = e.getMessage() != null ? e.getMessage() : e.toString();
				return null;
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			if (mListener == null)
			{
				return;
			}
			
			if (result == null)
			{
				mListener.processError(mError);
			}
			else
			{
				// The copy is built from the original mBody, and each copy in turn offers a
				// further copy when it answers.
				mListener.processJSON(result, new PostJSONTask(mUrl, mBody, mListener, true));
			}
		}
	}
}
