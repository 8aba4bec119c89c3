package au.com.torrevo.comment;

import android.os.Build;

public class Utils
{
	/**
	 * True on API level 11 (Honeycomb) or newer.
	 */
	public static boolean hasHoneycomb()
	{
		// SDK_INT is read on the device at run time.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
