/*
 * Checks the home screen signed out and signed in, the side menu, key handling, Social Hub and the
 * no-network screen, all through HomeActivity under Robolectric. Rides are seeded with ride and
 * users signed in with signIn before startHome, so the home screen reads them when it starts. The
 * tap helpers each let the main looper run once afterwards through Screens.waitFor(() -> true),
 * and homeShown waits until the home fragment has finished loading. The no-network test broadcasts
 * connectivity changes with net, takes the NoNetworkActivity started for a result with lose, and
 * passes its result back to home by hand.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import au.com.raltalin.cyclingcentral.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

/** Home screen, side menu, social hub, no-network screen. */
public class HomeMenuTest extends AppTest {
	private void ride(String title, Object start, String... attendees) throws Exception {
		// Each ride lasts 01:00 over length 20 and is created by fb9; start is joined in through
		// toString, so a String works, and each listed attendee is then added.
		int id = servers.api.addRoute("{\"Title\":\"" + title + "\",\"RouteType\":\"Ride\",\"StartDateTime\":\""
				+ start + "\",\"Duration\":\"01:00\",\"Length\":20,\"CreatorFacebookId\":\"fb9\",\"StartAddress\":{}}");
		for (String who : attendees)
			servers.api.attend(id, who);
	}

	/** A start time that many minutes ago, with its seconds even when they are zero. */
	private static String minutesAgo(int minutes) {
		// For example, 120 minutes before 14:05:37.123 gives "…T12:05:37"; withNano(0) removes the
		// fraction the formatter would otherwise print.
		return LocalDateTime.now().minusMinutes(minutes).withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}


	private static HomeActivity homeShown(HomeActivity home) {
		// Also waits for the progress bar to hide, so that the home content has loaded.
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof RidesAttendingFragment
				&& home.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE));
		return home;
	}

	private static View hamburger(HomeActivity home) {
		// Screens without sbs_icon carry sbs_icon_events instead.
		View screen = home.getCurrentFragment().getView(), icon = screen.findViewById(R.id.sbs_icon);
		return icon != null ? icon : screen.findViewById(R.id.sbs_icon_events);
	}

	private static void tap(View view) {
		view.performClick();
		Screens.waitFor(() -> true);
	}

	private static void tapMenu(HomeActivity home, String label) {
		tap(hamburger(home));
		ListView menu = (ListView) home.findViewById(android.R.id.list);
		// Menu items are compared with the label string; child i is clicked as position i, which
		// holds only while all eight items are laid out.
		for (int i = 0; i < menu.getCount(); i++)
			if (label.equals(menu.getItemAtPosition(i)))
				menu.performItemClick(menu.getChildAt(i), i, i);
		Screens.waitFor(() -> true);
	}

	private static void back(Activity activity) {
		Screens.back(activity);
		Screens.waitFor(() -> true);
	}

	private static void tapText(View root, String text) {
		// Taps every touchable Button whose text matches, not just the first.
		for (View v : root.getTouchables())
			if (v instanceof Button && text.equals(((Button) v).getText().toString()))
				tap(v);
	}

	@Test
	public void homeSignedOutShowsNotAttendingPanelWhoseButtonsOpenScreens() {
		HomeActivity home = startHome();
		View content = home.findViewById(R.id.content_frame);
		assertEquals(Arrays.asList("Cycling Central", "You're not attending any rides.", "Go For A Ride",
				"Organise A Meetup"), Screens.texts(content));
		assertEquals(View.GONE, home.findViewById(R.id.ad_layout).getVisibility());
		tapText(content, "Go For A Ride");
		assertTrue(home.getCurrentFragment() instanceof MapviewFragment);
		back(home);
		// Waits for home to be shown again before looking for the second button.
		tapText(homeShown(home).findViewById(R.id.content_frame), "Organise A Meetup");
		assertTrue(home.getCurrentFragment() instanceof CreateContainerFragment);
	}

	@Test
	public void homeSignedInShowsSoonerRideAsHeroAndNextInRow() throws Exception {
		signIn("fb42", "Ann", "Rider");
		// Dawn ride starts sooner, so it becomes the hero even though it is seeded second; it
		// shows "2 Attending" for fb42 and fb7. Harbour loop goes in the next row with 1 attendee.
		ride("Harbour loop", "2099-03-09T18:30:00", "fb42");
		ride("Dawn ride", "2099-03-07T07:00:00", "fb42", "fb7");
		ride("Yesterday's spin", minutesAgo(120), "fb42");
		HomeActivity home = startHome();
		View content = home.findViewById(R.id.content_frame);
		List<String> hero = Screens.texts(home.findViewById(R.id.homeheroview));
		assertEquals(Arrays.asList("Dawn ride", "Sat, 7 Mar · 07:00 AM"), hero.subList(0, 2));
		assertTrue(hero.contains("2 Attending"));
		assertEquals(Arrays.asList("Harbour loop", "Mon 9 Mar · 06:30 PM", "1"),
				Screens.texts(home.findViewById(R.id.item1layout)).subList(0, 3));
		// A ride that started two hours ago is left off the home screen.
		assertFalse(Screens.texts(content).contains("Yesterday's spin"));
		tap(home.findViewById(R.id.homeheroview));
		assertTrue(home.getCurrentFragment() instanceof ViewTrackRouteFragment);
	}

	@Test
	public void homeKeepsRidesStartedWithinTheHour() throws Exception {
		signIn("fb42", "Ann", "Rider");
		ride("Half an hour in", minutesAgo(30), "fb42");
		ride("Two hours in", minutesAgo(120), "fb42", "fb43");
		HomeActivity home = startHome();
		assertEquals("Half an hour in", Screens.texts(home.findViewById(R.id.homeheroview)).get(0));
		// The ride two hours in is dropped, so the next-ride row stays empty.
		assertEquals(0, Screens.texts(home.findViewById(R.id.item1layout)).size());

		signIn("fb43", "Ann", "Rider"); // only a ride that started over an hour ago
		assertEquals(View.VISIBLE, startHome().findViewById(R.id.homenotattending).getVisibility());
	}

	@Test
	public void sideMenuListsLabelsTogglesAndSwitchesScreens() {
		HomeActivity home = startHome();
		ImageView icon = (ImageView) hamburger(home);
		tap(icon);
		assertEquals(Arrays.asList("Home", "Go For A Ride", "My Meetups", "Organise A Meetup", "Add A Track",
				"Cycling Videos", "Cycling Events", "Social Hub"), Screens.texts(home.findViewById(R.id.menu_frame)));
		// While the menu is open the icon shows close; back closes the menu first and brings the
		// hamburger back.
		assertEquals(R.drawable.close, shadowOf(icon.getDrawable()).getCreatedFromResId());
		back(home);
		assertFalse(home.slidingMenu.isMenuShowing());
		assertEquals(R.drawable.hamburger, shadowOf(icon.getDrawable()).getCreatedFromResId());

		View content = home.findViewById(R.id.content_frame);
		tapMenu(home, "Go For A Ride");
		assertTrue(home.getCurrentFragment() instanceof MapviewFragment);
		tapMenu(home, "Organise A Meetup");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // left before the map's 400 ms start
		assertEquals("Organise A Meetup", Screens.texts(content).get(0));
		tapMenu(home, "Add A Track");
		assertEquals("Recommend A Track", Screens.texts(content).get(0));
		tapMenu(home, "Cycling Events");
		assertTrue(Screens.waitFor(() -> Screens.texts(content).contains("Coastal Stage Race")));
		tapMenu(home, "Cycling Videos");
		assertTrue(Screens.waitFor(() -> Screens.texts(content).contains("Stage 3 highlights")));
		back(home);
		// Signed out, My Meetups starts the login screen; then back on the home screen finishes
		// the activity.
		tapMenu(homeShown(home), "My Meetups");
		assertEquals(LoginTestActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		back(homeShown(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void keysOtherThanBackGoOnToTheSystem() {
		HomeActivity home = startHome();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			assertFalse(home.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(homeShown(home).isFinishing());
	}

	@Test
	public void socialHubOpensBrowserAndReturnsHome() {
		HomeActivity home = startHome();
		tapMenu(home, "Cycling Events");
		// Opened from the events screen, Social Hub starts a browser view of SOCIAL_HUB_URL, and
		// home is shown again.
		tapMenu(home, "Social Hub");
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(HomeActivity.SOCIAL_HUB_URL), browser.getData());
		homeShown(home);
	}

	@Test
	public void noNetworkScreenOpensOnLossAndClosesOnReturnOrBack() {
		HomeActivity home = startHome();
		// Without the no-connectivity extra the broadcast starts nothing.
		net(home, null);
		assertNull(shadowOf(home).getNextStartedActivityForResult());

		NoNetworkActivity screen = lose(home);
		assertEquals("Sorry, no internet connection.",
				((TextView) screen.findViewById(R.id.loading_text)).getText().toString());
		// Connected again: the screen finishes with RESULT_OK, and after that result home stays
		// open.
		net(home, false);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
		assertFalse(homeShown(home).isFinishing());

		screen = lose(home);
		// Back on the no-network screen cancels it, and that result finishes home.
		back(screen);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		shadowOf(home).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
	}

	private static NoNetworkActivity lose(HomeActivity home) {
		net(home, true);
		IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(HomeActivity.NO_NETWORK_RESULT, started.requestCode);
		assertEquals(NoNetworkActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume, so its views can be
		// read.
		return Robolectric.buildActivity(NoNetworkActivity.class, started.intent).setup().get();
	}

	private static void net(Activity at, Boolean lost) {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// null leaves the extra out; true or false puts it in.
		if (lost != null)
			change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost.booleanValue());
		at.sendBroadcast(change);
		Screens.waitFor(() -> true);
	}
}
