package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text, when it does not fit its lines, ends with an ellipsis (unless the
 * layout chose another ellipsize mode).
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// END is applied only when the layout set no ellipsize, so a value given in XML wins.
		if (getEllipsize() == null) {
			setEllipsize(TextUtils.TruncateAt.END);
		}
	}
}
