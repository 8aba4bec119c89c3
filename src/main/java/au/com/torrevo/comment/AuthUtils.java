/*
 * Exchanges a Facebook OAuth token for the comment service's own auth token. authenticateFacebook
 * caches any given Facebook token in CommentEngine and posts an authenticate request with the app
 * key and that token. On reply it stores or clears the engine's auth token, then tells the
 * optional listener. Passing null reuses the cached Facebook token, which lets recovery
 * re-authenticate; with no token cached, nothing is sent and no callback runs.
 */
package au.com.torrevo.comment;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class AuthUtils
{	
	public enum AuthType
	{
		FACEBOOK, 
		IDP,
		NONE
	}
	
	public interface AuthTokenListener
	{
		public void onError(String msg);
		public void onAuthSuccess(String authToken);
	}
	
	public static void authenticateFacebook(String facebookOAuthToken, final AuthTokenListener listener)
	{
		CommentEngine.assertInitialized();
		
		// A null argument keeps the previously cached token rather than clearing it.
		if (facebookOAuthToken != null)
		{
			CommentEngine.mFacebookToken = facebookOAuthToken;
		}
	
		if (CommentEngine.mFacebookToken != null) // cached facebook token
		{	
			WebServiceUtils.AuthenticateRequest request = new WebServiceUtils.AuthenticateRequest();
			request.AppKey = CommentEngine.mAppKey;
			request.OAuthProviderParams.ProviderName = "Facebook";
			request.OAuthProviderParams.OAuthParams.oauth_token = CommentEngine.mFacebookToken;
			
			String body = null;
			final ObjectMapper mapper = JSONUtils.getMapper();
			try
			{
				body = mapper.writeValueAsString(request);
			}
			catch (IOException e)
			{
				// On failure body stays null and is still posted.
				e.printStackTrace();
			}
	
			JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.AUTHENTICATE, body, new JSONUtils.JSONRespondListener()
			{
				@Override
				public void processJSON(String json, AsyncTask<Void, Void, String> task)
				{
					WebServiceUtils.AuthenticateResponse response = null;
					try
					{
						response = mapper.readValue(json, WebServiceUtils.AuthenticateResponse.class);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// Without a listener a valid token is still stored.
					if (listener == null && response != null && response.ApiStatus == 0)
						CommentEngine.setAuthenticated(response.Token);
					if (listener != null)
					{
						// An unparseable reply goes raw to onError, and the stored auth token is
						// cleared.
						if (response == null)
						{
							listener.onError(json);
							CommentEngine.setAuthenticated(null);
							return;
						}

						if (response.ApiStatus != 0)
						{
							listener.onError(response.ApiMessage);
							CommentEngine.setAuthenticated(null);
						}
						else
						{
							// Stored first, so a retry the listener starts (onRecover) sends the new token.
							CommentEngine.setAuthenticated(response.Token);
							listener.onAuthSuccess(response.Token);
						}
					}
				}
				
				@Override
				public void processError(String msg)
				{
					// Transport errors leave the stored auth token as it was.
					if (listener != null)
					{
						listener.onError(msg);
					}
				}
			});

		}
	}
}
