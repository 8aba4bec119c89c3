/*
 * A RelativeLayout made from code only, keeping its context and a touch flag that starts false.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.widget.RelativeLayout;

public class TouchableWrapper extends RelativeLayout {

	boolean mMapIsTouched = false;
	Context mContext;

	public TouchableWrapper(Context context) {
		super(context);
		mContext = context;
	}

}
