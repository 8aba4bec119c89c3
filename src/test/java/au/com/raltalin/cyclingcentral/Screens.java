package au.com.raltalin.cyclingcentral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test-side helpers: wait for AsyncTasks to post back, list the texts on screen, save a screenshot. */
public final class Screens {
	private Screens() {
	}

	/** Idles the main looper until the condition holds (about 10 s at most); returns whether it did. */
	public static boolean waitFor(BooleanSupplier done) {
		// 500 rounds with a 20 ms sleep each give the roughly 10 s limit.
		for (int i = 0; i < 500; i++) {
			// Idling comes before the check, so a condition met by posted work returns without
			// sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not met.
				return false;
			}
		}
		return false;
	}

	/** The back key, pressed and released as the user does. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The comment counts of the list's rows on screen that have one. */
	public static List<String> commentCounts(ViewGroup list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a comments_count view are skipped. A comments_count view that is not a
			// TextView would throw.
			TextView count = (TextView) list.getChildAt(i).findViewById(R.id.comments_count);
			if (count != null)
				out.add(count.getText().toString());
		}
		return out;
	}

	/** Texts of the shown TextViews (buttons included) below the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// INVISIBLE and GONE views are skipped along with everything below them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Blank texts are dropped after trimming, so spacer views never appear in the list.
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the view into target/screens/NAME.png. */
	public static File screenshot(View root, String name) throws Exception {
		// Width and height are at least 1 because createBitmap throws on zero, as for a view not
		// yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The folder is relative to the working directory.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
