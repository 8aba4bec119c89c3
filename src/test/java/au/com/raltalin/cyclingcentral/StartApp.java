package au.com.raltalin.cyclingcentral;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.Servers;

/**
 * The start (not a test): runs the server replacements on 127.0.0.1, points the app at them, launches
 * HomeActivity in Robolectric, waits for the home screen's requests, saves target/screens/home.png and
 * prints the texts on screen. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Runs as a JUnit test so Robolectric can host the activity; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		Servers servers = Servers.start();
		try {
			Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// The layout may not exist yet, hence the null check. The wait's result is ignored, so
			// the screenshot is taken after the limit even if loading never ends.
			Screens.waitFor(() -> home.findViewById(R.id.progress_bar_layout) != null
					&& home.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
			View root = home.getWindow().getDecorView();
			System.out.println("Screenshot: " + Screens.screenshot(root, "home").getAbsolutePath());
			System.out.println("On screen:");
			for (String text : Screens.texts(root)) {
				System.out.println("  " + text);
			}
		} finally {
			// Stops the servers even when launching or saving fails.
			servers.stop();
		}
	}
}
