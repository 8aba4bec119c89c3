/*
 * A lazily created singleton whose methods only forward to the static CommentEngine and
 * CommentUtils calls, so all state lives in those classes. init passes the context, app key and
 * base URL to CommentEngine.initialize.
 */
package au.com.torrevo.commentengine;

import au.com.torrevo.comment.CommentEngine;
import au.com.torrevo.comment.CommentUtils;

/**
 * Singleton facade over the au.com.torrevo.comment library (CommentEngine / CommentUtils).
 */
public class CommentingEngine
{
	private static CommentingEngine sInstance = null;
	
	private CommentingEngine()
	{
	}
	
	public static synchronized CommentingEngine getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CommentingEngine();
		}
		return sInstance;
	}
	
	public void init(CommentConfig config)
	{
		CommentEngine.initialize(config.mContext, config.mAppKey, config.mUrlBase);
	}
	
	public void getComments(String entityKey, CommentUtils.CommentListListener listener)
	{
		CommentUtils.getComments(entityKey, listener);
	}
	
	public boolean isAuthenticated()
	{
		return CommentEngine.isAuthenticated();
	}
	
	/**
	 * Static, unlike the other methods, so it can be called without getInstance.
	 */
	public static void postComment(String entityKey, String text, String name, CommentUtils.CommentListener listener)
	{
		CommentUtils.postComment(entityKey, text, name, listener);
	}
}
