/*
 * Static helpers that store and read typed values in one private preferences file named
 * "CCentral". The file is opened lazily from the application context on first use and cached in a
 * static field that every method shares, so no call order is required. Each save method writes
 * with commit(), which is synchronous, and returns its success flag. Each load method returns a
 * fixed default when the key is missing.
 */
package au.com.raltalin.cyclingcentral.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceUtil {
	
	private static final String LOG_TAG = SharedPreferenceUtil.class.getSimpleName();

	/**
	 * Null until the first call to any method, then reused by all later calls.
	 */
	private static SharedPreferences applicationPrefs = null;
	
	/**
	 * Returns a fresh editor, and nothing is written until the caller commits or applies it.
	 * Unlike the save methods, this does not write anything by itself.
	 */
	public static SharedPreferences.Editor getEditor(Context context) {
		if (applicationPrefs == null) {
			initializePreference(context);
		}
		return applicationPrefs.edit(); 
	}
	
	/**
	 * Uses the application context, so an activity, a service or any other Context passed in opens
	 * the same file.
	 */
	private static void initializePreference(Context context) {
		applicationPrefs = context.getApplicationContext().getSharedPreferences(
				"CCentral" , Context.MODE_PRIVATE);
		Log.d(LOG_TAG, "initializePreference(): " + applicationPrefs);
	}

	public static boolean saveStringToLocal(Context context, String key, String value) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean success = false;
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			editor.putString(key, value);
			// commit() blocks until the write finishes and returns false if it fails, and that
			// value is handed back to the caller.
			success = editor.commit();
		}
		return success;
	}
	
	public static boolean saveFloatToLocal(Context context, String key, float value) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean success = false;
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			editor.putFloat(key, value);
			success = editor.commit();
		}
		return success;
	}

	public static String loadStringFromLocal(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		// Returns null when the key has never been saved.
		String value = null;
		if (applicationPrefs != null) {
			value = applicationPrefs.getString(key, null);
		}
		return value;
	}
	
	
	
	public static boolean saveIntegerToLocal(Context context, String key, int value) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean success = false;
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			editor.putInt(key, value);
			success = editor.commit();
		}
		return success;
	}

	public static int loadIntegerFromLocal(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		// A missing key yields 0, not -1, because getInt replaces the -1 whenever the preferences
		// are open. A value stored under this key with another type makes getInt throw a
		// ClassCastException.
		int value = -1;
		if (applicationPrefs != null) {
			value = applicationPrefs.getInt(key, 0);
		}
		return value;
	}
	
	public static boolean saveBooleanToLocal(Context context, String key, boolean value) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean success = false;
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			editor.putBoolean(key, value);
			success = editor.commit();
		}
		return success;
	}

	public static boolean loadBooleanFromLocal(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean value = false;
		if (applicationPrefs != null) {
			value = applicationPrefs.getBoolean(key, false);
		}
		return value;
	}
	
	/**
	 * Identical to loadBooleanFromLocal except that a key never saved reads as true instead of
	 * false.
	 */
	public static boolean loadBooleanFromLocalWithDefaultTrue(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean value = true;
		if (applicationPrefs != null) {
			value = applicationPrefs.getBoolean(key, true);
		}
		return value;
	}
	
	public static boolean saveLongToLocal(Context context, String key, long value) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		boolean success = false;
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			editor.putLong(key, value);
			success = editor.commit();
		}
		return success;
	}
	
	public static long loadLongFromLocal(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		// As with integers, an absent key returns 0 from getLong, so the -1 shows only if the
		// preferences could not be opened.
		long value = -1L;
		if (applicationPrefs != null) {
			value = applicationPrefs.getLong(key, 0);
		}
		return value;
	}
	
	public static float loadFloatFromLocal(Context context, String key) {

		if (applicationPrefs == null) {
			initializePreference(context);
		}
		// An absent key gives 0.0f, and the -1.0f initial value is replaced as soon as the
		// preferences exist.
		float value = -1.0f;
		if (applicationPrefs != null) {
			value = applicationPrefs.getFloat(key, 0);
		}
		return value;
	}
	
	public static void removeFromLocal(Context context, String key) {
		Log.d(LOG_TAG, "removeFromLocal by key: " + key);
		if (applicationPrefs == null) {
			initializePreference(context);
		}
		if (applicationPrefs != null) {
			SharedPreferences.Editor editor = applicationPrefs.edit();
			// Deletes the key synchronously. The commit result is discarded, so the caller cannot
			// tell whether the removal was saved.
			editor.remove(key).commit();
		}
	}
}
