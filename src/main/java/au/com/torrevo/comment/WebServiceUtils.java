/*
 * Holds the endpoint names and the field-only request and response classes that JSONUtils' mapper
 * writes to and reads from JSON by exact field name. A request is filled in and posted to
 * WS_URL_BASE plus an endpoint name. Its reply is read into the matching Response subclass, which
 * inherits ApiStatus and ApiMessage.
 */
package au.com.torrevo.comment;

import java.util.List;

/**
 * Comment service endpoints and the JSON shapes sent to and read from them; field names are the
 * service's keys.
 */
public class WebServiceUtils
{
	/**
	 * Base URL ending in "/"; endpoint names are appended. CommentEngine.initialize(context,
	 * appKey, url) replaces it.
	 */
	public static String WS_URL_BASE = "http://comments.example/api/";
	
	/**
	 * Appended to WS_URL_BASE exactly as written, so the casing forms part of the request path.
	 */
	public static final String AUTHENTICATE = "Authenticate";
	public static final String GET_COMMENTS = "GetComments";
	public static final String POST_COMMENT = "PostComment";
	public static final String LIKE_COMMENT = "LikeComment";
	public static final String UNLIKE_COMMENT = "UnlikeComment";
	public static final String REMOVE_COMMENT = "RemoveComment";
	public static final String REPORT_COMMENT = "ReportComment";
	public static final String GET_ENTITIES = "GetEntities";
	public static final String SHARE_ENTITY = "ShareEntity";
	public static final String LIKE_ENTITY = "LikeEntity";
	
	public static class AuthenticateRequest
	{
		public String AppKey;
		/**
		 * The nested objects are created up front so that callers can set ProviderName and
		 * oauth_token without null checks; in JSON they nest as
		 * OAuthProviderParams.OAuthParams.oauth_token.
		 */
		public ProviderParams OAuthProviderParams = new ProviderParams();
		
		public static class ProviderParams
		{
			public String ProviderName;
			public TokenParams OAuthParams = new TokenParams();
		}
		
		public static class TokenParams
		{
			public String oauth_token;
		}
	}
	
	public static class GetCommentsRequest
	{
		public String EntityKey;
		/**
		 * These are ints, so a value the caller never sets is sent as 0 rather than left out.
		 */
		public int Count;
		public int StartingCommentId;
		/**
		 * AuthToken is a field of every request class here except AuthenticateRequest; when
		 * JSONUtils re-posts a request after re-authentication, it overwrites this key with the
		 * current token.
		 */
		public String AuthToken;
	}
	
	public static class PostCommentRequest
	{
		public String AppKey;
		public String CommentableEntityKey;
		public String CommentBody;
		public String UserName;
		public String AuthToken;
	}
	
	/**
	 * Body of Like/Unlike/Remove/ReportComment.
	 */
	public static class SimpleCommentRequest
	{
		public int CommentId;
		public String AuthToken;
	}
	
	public static class GetEntitiesRequest
	{
		public List<String> EntityKeyList;
		public String AuthToken;
	}
	
	public static class ShareEntityRequest
	{
		public String AppKey;
		public String EntityKey;
		public String AuthToken;
	}
	
	public static class LikeEntityRequest
	{
		public String AppKey;
		public String EntityKey;
		public String AuthToken;
	}
	
	/**
	 * ApiStatus 0 is success; see CommentEngine.CommentEngineListener.onResponse for the others.
	 */
	public static class Response
	{
		/**
		 * The shared mapper ignores unknown properties, so a reply that carries only these two
		 * fields still maps onto any subclass, and that subclass's own fields stay null or 0.
		 */
		public int ApiStatus;
		public String ApiMessage;
	}
	
	public static class AuthenticateResponse extends Response
	{
		public String Token;
	}
	
	public static class GetCommentsResponse extends Response
	{
		public List<Comment> Comments;
	}
	
	public static class PostCommentResponse extends Response
	{
		public Comment Comment;
	}
	
	public static class GetEntitiesResponse extends Response
	{
		public List<Entity> Commentables;
	}
	
	public static class ShareEntityResponse extends Response
	{
		public int ShareCount;
	}
	
	public static class LikeEntityResponse extends Response
	{
		public int LikeCount;
	}
}
