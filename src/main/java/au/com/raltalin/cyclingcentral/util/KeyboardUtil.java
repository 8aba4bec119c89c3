/*
 * Hides the soft keyboard attached to a given view's window, but only while the input method is
 * accepting text.
 */
package au.com.raltalin.cyclingcentral.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

	public static void hideKeyboardIfItIsOpen(View view, Context context) {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// A null view skips the call, because its window token is needed to hide the keyboard.
		if(imm.isAcceptingText() && view != null) {
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
