package au.com.torrevo.comment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class CommentEngine
{
	public static final String PREF_NAME = CommentEngine.class.getName();
	private static final String LOG_TAG = CommentEngine.class.getSimpleName();
	
	protected static boolean mIsInitialized = false;
	protected static String mAuthToken = null;
	protected static String mFacebookToken = null;
	protected static Context mContext = null;
	
	protected static String PREF_KEY_AUTHTOKEN = "PREF_KEY_AUTHTOKEN";

	/**
	 * Placeholder until initialize() replaces it.
	 */
	public static String mAppKey = "YOUR_APP_KEY";
	
	/**
	 * Must run before any other call, since assertInitialized() ends the process otherwise. Loads
	 * the persisted auth token so sessions survive restarts.
	 */
	public static void initialize(Context context, String appKey)
	{
		// The application context is kept so a static field does not hold an Activity.
		mContext = context.getApplicationContext();
		mAppKey = appKey;
		mAuthToken = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY_AUTHTOKEN, null);
		
		mIsInitialized = true;
	}
	
	// public: to change url base for other enviroment or versions
	public static void initialize(Context context, String appKey, String webServiceUrl)
	{
		// On an empty URL nothing is initialized, so later calls will exit the process.
		if (webServiceUrl == null || webServiceUrl.length() == 0)
		{
			Log.e(LOG_TAG, "Web service URL is invalid.");
			return;
		}
		
		WebServiceUtils.WS_URL_BASE = webServiceUrl;
		
		// Endpoint names are appended directly, so the base must end in "/".
		if (!WebServiceUtils.WS_URL_BASE.endsWith("/"))
		{
			WebServiceUtils.WS_URL_BASE += "/";
		}

		CommentEngine.initialize(context, appKey);
	}
	
	protected static void assertInitialized()
	{
		if (!mIsInitialized)
		{
			Log.v(LOG_TAG, "Call initialize() on your Activity.onCreate().");
			// Terminates the whole app rather than throwing.
			System.exit(-1);
		}
	}
	
	public static boolean isAuthenticated()
	{
		assertInitialized();
		return mAuthToken != null;
	}
	
	public static void setAuthenticated(String authToken)
	{
		assertInitialized();
		
		if (authToken == null) // reset
		{
			mAuthToken = null;
			// commit() writes synchronously, so the token is on disk on return.
			mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(PREF_KEY_AUTHTOKEN).commit();
		}
		else // auth success
		{
			mAuthToken = authToken;
			mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY_AUTHTOKEN, mAuthToken).commit();
		}
	}
	
	public static void reset()
	{
		setAuthenticated(null);
		mFacebookToken = null;
	}
	
	public static String getAuthToken()
	{
		return mAuthToken;
	}
	
	public static abstract class CommentEngineListener
	{
		boolean isFirstTime = true;
		
		/**
		 * Re-authenticates with the cached Facebook token and runs task, a fresh copy of the
		 * request, on success; failure goes to onError.
		 */
		public final void onRecover(final AsyncTask<Void, Void, String> task)
		{
			AuthUtils.authenticateFacebook(null, new AuthUtils.AuthTokenListener()
			{
				@Override
				public void onError(String msg)
				{
					CommentEngineListener.this.onError(msg);
				}
				
				@Override
				public void onAuthSuccess(String authToken)
				{
					AsyncTaskUtils.runTask(task); // retry
				}
			});
		}
		
		/**
		 * Returns true only for status 0. Statuses 1, 2 and 500 report onError; 3 and 4 trigger
		 * one recovery per listener, then report onError; others are ignored without a callback.
		 */
		public final boolean onResponse(int responseStatus, String responseMsg, AsyncTask<Void, Void, String> task)
		{	
			boolean success = false;
			
			switch (responseStatus)
			{
				case 0:
					success = true;
					break;

				case 1:
				case 2:
					onError(responseMsg);
					break;
					
				// authentication problems: re-authenticate once and retry
				case 3:
				case 4:
					// The flag is never reset, so a listener recovers at most once in its
					// lifetime; after that, or with no Facebook token cached, onError reports it.
					if (isFirstTime && mFacebookToken != null)
					{
						isFirstTime = false;
						onRecover(task);
					}
					else
					{
						onError(responseMsg);
					}
					break;
					
				case 500:
					onError(responseMsg);
					break;
				
				default:
					break;
			}

			return success;
		}
		
		public abstract void onError(String msg);
	}
}
