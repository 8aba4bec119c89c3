/*
 * Loads font files from the app's assets into Typeface objects on the first request for each
 * style. Each result is cached in its own static field, so later calls for that style return the
 * same instance without reading the asset again. Each getter stands alone, so no call order is
 * needed. The Context is used only for its AssetManager, and only on that first load.
 */
package au.com.raltalin.cyclingcentral.util;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceUtil {

	/**
	 * Each field stays null until its getter first runs, and it then holds the font for the
	 * lifetime of the process.
	 */
	private static Typeface mSansProRegular;
	private static Typeface mSansProItalic;
	private static Typeface mSansProBold;
	private static Typeface mSansProSemiBold;
	private static Typeface mMiso;
	private static Typeface mRobotoCondensedRegular;
	private static Typeface mRobotoCondensedBold;
	private static Typeface mRobotoCondensedItalic;
	private static Typeface mRobotoCondensedBoldItalic;

	public static Typeface getSansProRegular(Context context) {
		if (mSansProRegular == null) {
			// Paths are relative to the assets directory, so this reads
			// assets/fonts/SourceSansPro-Regular.ttf.
			mSansProRegular = Typeface.createFromAsset(context.getAssets(), 
					"fonts/SourceSansPro-Regular.ttf");
		}
		return mSansProRegular;
	}
	
	public static Typeface getSansProItalic(Context context) {
		if (mSansProItalic == null) {
			mSansProItalic = Typeface.createFromAsset(context.getAssets(), 
					"fonts/SourceSansPro-It.ttf");
		}
		return mSansProItalic;
	}
	
	public static Typeface getSansProSemiBold(Context context) {
		if (mSansProSemiBold == null) {
			mSansProSemiBold = Typeface.createFromAsset(context.getAssets(), 
					"fonts/SourceSansPro-Semibold.ttf");
		}
		return mSansProSemiBold;
	}
	
	public static Typeface getSansProBold(Context context) {
		if (mSansProBold == null) {
			mSansProBold = Typeface.createFromAsset(context.getAssets(), 
					"fonts/SourceSansPro-Bold.ttf");
		}
		return mSansProBold;
	}
	
	public static Typeface getMiso(Context context) {
		if (mMiso == null) {
			mMiso = Typeface.createFromAsset(context.getAssets(), 
					"fonts/Miso.ttf");
		}
		return mMiso;
	}
	
	public static Typeface getRobotoCondensedBold(Context context) {
		if (mRobotoCondensedBold == null) {
			mRobotoCondensedBold = Typeface.createFromAsset(context.getAssets(), 
					"fonts/RobotoCondensed-Bold.ttf");
		}
		return mRobotoCondensedBold;
	}

	public static Typeface getRobotoCondensedBoldItalic(Context context) {
		if (mRobotoCondensedBoldItalic == null) {
			mRobotoCondensedBoldItalic = Typeface.createFromAsset(context.getAssets(), 
					"fonts/RobotoCondensed-BoldItalic.ttf");
		}
		return mRobotoCondensedBoldItalic;
	}
	
	public static Typeface getRobotoCondensedItalic(Context context) {
		if (mRobotoCondensedItalic == null) {
			mRobotoCondensedItalic = Typeface.createFromAsset(context.getAssets(), 
					"fonts/RobotoCondensed-Italic.ttf");
		}
		return mRobotoCondensedItalic;
	}

	/**
	 * Follows the same lazy pattern as the other getters. A new style needs its own static field
	 * and a getter that names its asset path.
	 */
	public static Typeface getRobotoCondensedRegular(Context context) {
		if (mRobotoCondensedRegular == null) {
			mRobotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), 
					"fonts/RobotoCondensed-Regular.ttf");
		}
		return mRobotoCondensedRegular;
	}
}
