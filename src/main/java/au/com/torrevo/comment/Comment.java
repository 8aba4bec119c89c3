/*
 * Holds one comment received in service replies and derives times and display text from it. The
 * creation timestamp string is parsed again on each getTime call. like and unlike change only the
 * local count and flag, without contacting the service. Two comparators order comments
 * newest-first or most-liked-first.
 */
package au.com.torrevo.comment;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Comment
{
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat displayDateFormat = new SimpleDateFormat("HH:mm:ss' - 'dd/MM/yy", Locale.ENGLISH);
	/**
	 * Device time zone taken once when the class loads; later zone changes are not seen.
	 */
	private static TimeZone timeZone = Calendar.getInstance().getTimeZone();

	int Id;
	@SuppressWarnings("unused")
	String Email;
	String UserName;
	String CommentContent;
	int LikeCount;
	@SuppressWarnings("unused")
	String CreatedBy;
	String ProxyCreationDateTime;
	@SuppressWarnings("unused")
	String Status;
	boolean CurrentUserLikesThis;
	
	public int getId()
	{
		return Id;
	}
	
	public String getContent()
	{
		return CommentContent;
	}
	
	public String getUsername()
	{
		return UserName;
	}
	
	private String getTimeString()
	{
		return ProxyCreationDateTime;
	}
	
	/**
	 * Returns epoch milliseconds, or 0 when the string is null or unparseable; a trailing Z is
	 * rewritten as +0000 so the offset matches the pattern's numeric form.
	 */
	public long getTime()
	{
		long time = 0;
		try
		{
			time = dateFormat.parse(getTimeString().replaceAll("Z$", "+0000")).getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (Exception ge)
		{
			ge.printStackTrace();
		}
		return time;
	}
	
	public boolean isLiked()
	{
		return CurrentUserLikesThis;
	}
	
	public int getLikeCount()
	{
		return LikeCount;
	}
	
	public void like()
	{
		if (!CurrentUserLikesThis)
		{
			LikeCount++;
			CurrentUserLikesThis = true;
		}
	}
	
	public void unlike()
	{
		if (CurrentUserLikesThis)
		{
			// Clamps at zero, so a count of 0 or 1 ends at 0.
			LikeCount = LikeCount > 1 ? LikeCount - 1 : 0;
			CurrentUserLikesThis = false;
		}
	}
	
	public String getDisplayTime()
	{
		String timeString = "moments ago";
		long time = System.currentTimeMillis() - getTime();
        
		int days = (int) (time / (1000 * 60 * 60 * 24));
        int hours = (int) (time / (1000 * 60 * 60));
        int minutes = (int) (time / (1000 * 60));
        
        // Example: 150000 ms old gives 2 minutes and so "2 minutes ago"; under a minute, or a time
        // in the future, keeps "moments ago"; an hour or more shows the local time and date.
        if (days < 1 && hours < 1)
        {
        	if (minutes > 1)
        	{
				timeString = minutes + " minutes ago";
        	}
        	else if (minutes == 1)
        	{
				timeString = "1 minute ago";
        	}
		}
		else
		{
        	displayDateFormat.setTimeZone(timeZone);
			timeString = displayDateFormat.format(new Date(getTime()));
		}
		return timeString;
	}
	
	/**
	 * Newest first, then higher Id first on equal times; a null is ordered before any other
	 * comment.
	 */
	public static Comparator<Comment> COMPARATOR_DATE_DES = new Comparator<Comment>()
	{
		public int compare(Comment lhs, Comment rhs)
		{
			if (lhs == null)
			{
				return -1;
			}
			
			if (rhs == null)
			{
				return 1;
			}
			
			long tl = lhs.getTime();
			long tr = rhs.getTime();
			
			if (tl < tr)
			{
				return 1;
			}
			
			if (tl > tr)
			{
				return -1;
			}
			
			int idl = lhs.getId();
			int idr = rhs.getId();
			
			if (idl < idr)
			{
				return 1;
			}
			
			if (idl > idr)
			{
				return -1;
			}
			
			return 0;
		}
	};
	
	/**
	 * Most likes first; equal counts compare as 0 with no tie-break, and nulls come first.
	 */
	public static Comparator<Comment> COMPARATOR_HOT_DES = new Comparator<Comment>()
	{
		public int compare(Comment lhs, Comment rhs)
		{
			if (rhs == null)
			{
				return 1;
			}
			
			if (lhs == null)
			{
				return -1;
			}
			
			long llc = lhs.getLikeCount();
			long rlc = rhs.getLikeCount();
			
			if (llc < rlc)
			{
				return 1;
			}
			
			if (llc > rlc)
			{
				return -1;
			}

			return 0;
		}
	};
}
