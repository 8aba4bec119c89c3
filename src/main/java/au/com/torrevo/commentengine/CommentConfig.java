/*
 * Immutable settings made through Builder. Each setter stores one value and returns the builder
 * for chaining, and build copies the three values into package-private fields that
 * CommentingEngine reads; a value that is never set stays null.
 */
package au.com.torrevo.commentengine;

import android.content.Context;

/**
 * Settings for CommentingEngine.init: the app key and the comment service's base URL.
 */
public class CommentConfig
{
	/**
	 * Package-private so that CommentingEngine.init can read them without getters.
	 */
	final Context mContext;
	final String mAppKey;
	final String mUrlBase;
	
	private CommentConfig(Builder builder)
	{
		mContext = builder.mContext;
		mAppKey = builder.mAppKey;
		mUrlBase = builder.mUrlBase;
	}
	
	public static class Builder
	{
		private final Context mContext;
		private String mAppKey;
		private String mUrlBase;
		
		public Builder(Context context)
		{
			mContext = context;
		}
		
		public Builder appKey(String appKey)
		{
			mAppKey = appKey;
			return this;
		}
		
		public Builder urlBase(String urlBase)
		{
			mUrlBase = urlBase;
			return this;
		}
		
		public CommentConfig build()
		{
			return new CommentConfig(this);
		}
	}
}
