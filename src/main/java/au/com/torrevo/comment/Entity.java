/*
 * Holds one commentable item's comment, like and share counts and the current user's like and
 * share flags as received from the service, read through getters only.
 */
package au.com.torrevo.comment;

public class Entity
{
	int CommentsCount;
	@SuppressWarnings("unused")
	String EntityKey;
	int LikeCount;
	@SuppressWarnings("unused")
	String Status;
	int ShareCount;
	boolean CurrentUserLikesThis;
	boolean CurrentUserSharesThis;
	
	public String getKey()
	{
		return EntityKey;
	}
	
	public int getLikeCount()
	{
		return LikeCount;
	}
	
	public int getCommentsCount()
	{
		return CommentsCount;
	}
	
	public int getShareCount()
	{
		return ShareCount;
	}
	
	public boolean getLikeThis()
	{
		return CurrentUserLikesThis;
	}
	
	public boolean getSharedThis()
	{
		return CurrentUserSharesThis;
	}
}
