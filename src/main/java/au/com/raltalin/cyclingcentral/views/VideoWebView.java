package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that plays a video in the video detail layout.
 */
public class VideoWebView extends WebView {

	/**
	 * Only the constructor used when inflating from layout XML is declared.
	 */
	public VideoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
