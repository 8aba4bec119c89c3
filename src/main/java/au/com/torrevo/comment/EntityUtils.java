/*
 * Calls the entity endpoints of the web service to fetch counts for a batch of keys, share an item
 * or like it. Each method checks that the engine is initialized and returns silently when the
 * listener or key input is null. It then builds a request with the current auth token, adding the
 * app key for share and like, and posts it asynchronously. Replies are parsed and passed to the
 * listener's onResponse for status handling and possible re-authentication; only on status 0 do
 * they reach the typed callback.
 */
package au.com.torrevo.comment;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class EntityUtils
{	
	public static void getEntities(List<String> entityKeyList, final EntityListListener listener)
	{
		CommentEngine.assertInitialized();
		
		// Only null is rejected; an empty key list is still sent.
		if (listener == null || entityKeyList == null)
		{
			return;
		}

		WebServiceUtils.GetEntitiesRequest request = new WebServiceUtils.GetEntitiesRequest();
		request.EntityKeyList = entityKeyList;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		final ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			// A failed serialization leaves jsonStr null, which is posted as is.
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.GET_ENTITIES, jsonStr, new JSONUtils.JSONRespondListener()
		{
			@Override
			public void processJSON(String json, AsyncTask<Void, Void, String> task)
			{
				WebServiceUtils.GetEntitiesResponse response = null;
				try
				{
					response = mapper.readValue(json, WebServiceUtils.GetEntitiesResponse.class);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// The raw reply text goes to onError when it cannot be parsed, bypassing
				// onResponse and any recovery.
				if (response == null)
				{
					listener.onError(json);
				}
				else if (listener.onResponse(response.ApiStatus, response.ApiMessage, task))
				{
					// Passes the reply's Commentables list on unchanged.
					listener.onEntityList(response.Commentables);
				}
			}
			
			@Override
			public void processError(String msg)
			{
				if (listener != null)
				{
					listener.onError(msg);
				}
			}
		});
	}
	
	public static void shareEntity(String entityKey, final ShareEntityListener listener)
	{
		CommentEngine.assertInitialized();
		
		if (listener == null || entityKey == null)
		{
			return;
		}

		WebServiceUtils.ShareEntityRequest request = new WebServiceUtils.ShareEntityRequest();
		request.AppKey = CommentEngine.mAppKey;
		request.EntityKey = entityKey;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		final ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.SHARE_ENTITY, jsonStr, new JSONUtils.JSONRespondListener()
		{
			@Override
			public void processJSON(String json, AsyncTask<Void, Void, String> task)
			{
				WebServiceUtils.ShareEntityResponse response = null;
				try
				{
					response = mapper.readValue(json, WebServiceUtils.ShareEntityResponse.class);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				if (response == null)
				{
					listener.onError(json);
				}
				else if (listener.onResponse(response.ApiStatus, response.ApiMessage, task))
				{
					// Only the share count from the reply is passed on.
					listener.onShareCount(response.ShareCount);
				}
			}
			
			@Override
			public void processError(String msg)
			{
				if (listener != null)
				{
					listener.onError(msg);
				}
			}
		});
	}
	
	public static void likeEntity(String entityKey, final LikeEntityListener listener)
	{
		CommentEngine.assertInitialized();
		
		if (listener == null || entityKey == null)
		{
			return;
		}

		// Like and share requests carry the app key as well; getEntities sends only the keys and
		// the token.
		WebServiceUtils.LikeEntityRequest request = new WebServiceUtils.LikeEntityRequest();
		request.AppKey = CommentEngine.mAppKey;
		request.EntityKey = entityKey;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		final ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.LIKE_ENTITY, jsonStr, new JSONUtils.JSONRespondListener()
		{
			@Override
			public void processJSON(String json, AsyncTask<Void, Void, String> task)
			{
				WebServiceUtils.LikeEntityResponse response = null;
				try
				{
					response = mapper.readValue(json, WebServiceUtils.LikeEntityResponse.class);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				if (response == null)
				{
					listener.onError(json);
				}
				else if (listener.onResponse(response.ApiStatus, response.ApiMessage, task))
				{
					// Only the like count from the reply is passed on; no Entity is updated.
					listener.onLikeCount(response.LikeCount);
				}
			}
			
			@Override
			public void processError(String msg)
			{
				if (listener != null)
				{
					listener.onError(msg);
				}
			}
		});
	}
	
	/**
	 * Callback for getEntities, which receives the reply's entity list on status 0.
	 */
	public static abstract class EntityListListener extends CommentEngine.CommentEngineListener
	{
		public abstract void onEntityList(List<Entity> entities);
	}
	
	/**
	 * Callback for shareEntity with the returned share count.
	 */
	public static abstract class ShareEntityListener extends CommentEngine.CommentEngineListener
	{
		public abstract void onShareCount(int shareCount);
	}
	
	/**
	 * Callback for likeEntity with the returned like count.
	 */
	public static abstract class LikeEntityListener extends CommentEngine.CommentEngineListener
	{
		public abstract void onLikeCount(int likeCount);
	}
}
