/*
 * Wraps the comment endpoints of the web service. Each request object carries the current
 * CommentEngine auth token, is serialized with the shared mapper and is posted asynchronously to
 * WS_URL_BASE plus an endpoint path. getComments and postComment parse the reply and hand its
 * status to the listener's onResponse, which may re-authenticate and rerun the task; they deliver
 * the payload only on status 0. Like, unlike, remove and report pass no response listener, so
 * their outcome never reaches the caller.
 */
package au.com.torrevo.comment;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class CommentUtils
{		
	/**
	 * Used when no limit is given, or when the given limit is not positive.
	 */
	private static int DEFAULT_LIMIT = 100;
	
	public static void getComments(String entityKey, CommentListListener listener)
	{
		// Starts from comment id 0 with the default limit of 100.
		getComments(entityKey, listener, 0, DEFAULT_LIMIT);
	}
	
	public static void getComments(String entityKey, CommentListListener listener, int limit)
	{
		// A zero or negative limit falls back to the default, so -5 requests 100.
		getComments(entityKey, listener, 0, (limit > 0 ? limit : DEFAULT_LIMIT));
	}
	
	public static void getComments(String entityKey, final CommentListListener listener, int startingCommentId, int limit)
	{
		CommentEngine.assertInitialized();
		
		// A missing listener or key returns silently: no request is sent and no callback runs.
		if (listener == null || entityKey == null)
		{
			return;
		}

		WebServiceUtils.GetCommentsRequest request = new WebServiceUtils.GetCommentsRequest();
		request.EntityKey = entityKey;
		request.Count = limit;
		request.StartingCommentId = startingCommentId;
		// Null when not authenticated; the request is still sent.
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		final ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			// If serialization fails, jsonStr stays null, and that null is what gets posted.
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.GET_COMMENTS, jsonStr, new JSONUtils.JSONRespondListener()
		{
			@Override
			public void processJSON(String json, AsyncTask<Void, Void, String> task)
			{
				WebServiceUtils.GetCommentsResponse response = null;
				try
				{
					response = mapper.readValue(json, WebServiceUtils.GetCommentsResponse.class);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Unparseable replies go raw to onError and skip onResponse, so no
				// re-authentication is tried for them.
				if (response == null)
				{
					listener.onError(json);
				}
				else if (listener.onResponse(response.ApiStatus, response.ApiMessage, task))
				{
					listener.onCommentList(response.Comments);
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
	
	public static void postComment(String entityKey, String comment, String username, final CommentListener listener)
	{
		CommentEngine.assertInitialized();
		
		if (listener == null || comment == null || entityKey == null)
		{
			return;
		}
		
		// Null or empty names are sent as Anonymous.
		if (username == null || username.length() == 0)
		{
			username = "Anonymous";
		}

		WebServiceUtils.PostCommentRequest request = new WebServiceUtils.PostCommentRequest();
		request.AppKey = CommentEngine.mAppKey;
		request.CommentableEntityKey = entityKey;
		request.CommentBody = comment;
		request.UserName = username;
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

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.POST_COMMENT, jsonStr, new JSONUtils.JSONRespondListener()
		{
			@Override
			public void processJSON(String json, AsyncTask<Void, Void, String> task)
			{
				WebServiceUtils.PostCommentResponse response = null;
				try
				{
					response = mapper.readValue(json, WebServiceUtils.PostCommentResponse.class);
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
					listener.onComment(response.Comment);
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
	 * Sends without a response listener, so the reply is never inspected and an expired token is
	 * not recovered here; the same holds for unlike, remove and report.
	 */
	public static void likeComment(int commentId)
	{
		WebServiceUtils.SimpleCommentRequest request = new WebServiceUtils.SimpleCommentRequest();
		request.CommentId = commentId;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.LIKE_COMMENT, jsonStr, null);
	}
	
	public static void unlikeComment(int commentId)
	{
		WebServiceUtils.SimpleCommentRequest request = new WebServiceUtils.SimpleCommentRequest();
		request.CommentId = commentId;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.UNLIKE_COMMENT, jsonStr, null);
	}
	
	public static void removeComment(int commentId)
	{
		WebServiceUtils.SimpleCommentRequest request = new WebServiceUtils.SimpleCommentRequest();
		request.CommentId = commentId;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.REMOVE_COMMENT, jsonStr, null);
	}
	
	public static void reportComment(int commentId)
	{
		WebServiceUtils.SimpleCommentRequest request = new WebServiceUtils.SimpleCommentRequest();
		request.CommentId = commentId;
		request.AuthToken = CommentEngine.mAuthToken;
	
		String jsonStr = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try
		{
			jsonStr = mapper.writeValueAsString(request);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		JSONUtils.postJSON(WebServiceUtils.WS_URL_BASE + WebServiceUtils.REPORT_COMMENT, jsonStr, null);
	}
	
	/**
	 * Callback for postComment; error handling and recovery come from CommentEngineListener.
	 */
	public static abstract class CommentListener extends CommentEngine.CommentEngineListener
	{
		public abstract void onComment(Comment comment);
	}
	
	/**
	 * Callback for getComments, given the Comments list from a status-0 reply.
	 */
	public static abstract class CommentListListener extends CommentEngine.CommentEngineListener
	{
		public abstract void onCommentList(List<Comment> comments);
	}
}
