/*
 * These tests drive the Facebook login screen and a route's comments panel through a running
 * HomeActivity against the test servers. They assert what each screen shows and what reaches the
 * servers. Each test starts from the one route seeded before it. Login is simulated by setting a
 * Session test profile and clicking the login button. The resulting code is then handed back to
 * the home screen with receiveResult, because Robolectric does not deliver activity results by
 * itself.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.fragment.MyMeetupFragment;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.torrevo.comment.CommentEngine;
import au.com.torrevo.comment.JSONUtils;

import com.facebook.Session;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Facebook login screen (LoginTestActivity) and the comments screen (ViewCommentsFragment). */
public class LoginCommentsTest extends AppTest {
	/**
	 * The Title of this route is what the comments header must show. The id that the server
	 * returns forms the comment thread key.
	 */
	private static final String ROUTE = "{\"Title\":\"Bay Loop\",\"RouteType\":\"Ride\",\"CreatorFacebookId\":\"fb7\","
			+ "\"StartDateTime\":\"2030-01-05T07:30:00\","
			+ "\"StartAddress\":{\"Line1\":\"1 Beach Rd\",\"City\":\"Sydney\",\"GeoLatitude\":-33.9,\"GeoLongtitude\":151.2}}";
	private int routeId;

	@Before
	public void seedRoute() throws Exception {
		// addRoute returns the id of the stored route, which the comment key in the comments test
		// is built from.
		routeId = servers.api.addRoute(ROUTE);
	}

	/** Runs the started login screen and taps its button as the given profile. */
	private LoginTestActivity logIn(Intent intent, String id, String first, String last) {
		// The profile is set before the screen is built and clicked, so the login takes this
		// identity.
		Session.setTestProfile(id, first, last);
		LoginTestActivity login = Robolectric.buildActivity(LoginTestActivity.class, intent).setup().get();
		login.findViewById(R.id.login_button).performClick();
		// The result code is read only after the screen has finished, so callers see its final
		// value.
		assertTrue(Screens.waitFor(login::isFinishing));
		return login;
	}

	private void openRoute(HomeActivity home) {
		MarkerInfoAdapter.MarkerAdapterClass item = new MarkerInfoAdapter.MarkerAdapterClass();
		// The stored route JSON is converted back into a Route with the app's own mapper, so the
		// details screen gets exactly the fields the server holds. Only the first stored route is
		// used.
		item.mRoute = JSONUtils.getMapper().convertValue(servers.api.routes().get(0), Route.class);
		item.propertyTitle = item.mRoute.Title;
		home.viewTrackRoute(item, "nonmap");
		// The comment count view appears only once the route details are laid out, so its presence
		// means the route is open.
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.commentcount) != null));
	}

	@Test
	public void loginFromMyMeetupsStoresProfileAuthenticatesAndRebuildsTheScreen() {
		HomeActivity home = startHome();
		home.switchContentView(home.getString(R.string.menu_mymeetups));
		// Switching to My Meetups while signed out starts the login screen for a result. The test
		// takes that intent and builds the screen itself.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		LoginTestActivity login = Robolectric.buildActivity(LoginTestActivity.class, intent).setup().get();
		// The first text on the screen is the label the intent carried for this entry point.
		assertEquals("Log in with Facebook to see your meetups and tracks",
				Screens.texts(login.getWindow().getDecorView()).get(0));

		login = logIn(intent, "fb1", "Ann", "Lee");
		assertEquals(LoginTestActivity.LOGIN_SUCCESS, shadowOf(login).getResultCode());
		// Each pair is a preference key suffix and the value the login must store. For example,
		// PREF_KEY_FIRST_NAME must hold Ann.
		for (String[] kv : new String[][] { { "FIRST_NAME", "Ann" }, { "LAST_NAME", "Lee" }, { "FACEBOOK_ID", "fb1" } })
			assertEquals(kv[1], SharedPreferenceUtil.loadStringFromLocal(home, "PREF_KEY_" + kv[0]));
		assertTrue(CommentEngine.isAuthenticated());

		// The success code goes back to home, which must then rebuild My Meetups now that a
		// profile is stored.
		shadowOf(home).receiveResult(intent, shadowOf(login).getResultCode(), null);
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof MyMeetupFragment));
	}

	@Test
	public void refusedLoginBackAndOutsideTouchFinishTheScreen() {
		HomeActivity home = startHome();
		// The comments server refuses this sign-in. The screen must report failure even though the
		// Facebook step succeeded.
		servers.comments.refuseAuthentication = true;
		LoginTestActivity login = logIn(new Intent(home, LoginTestActivity.class), "fb1", "Ann", "Lee");
		assertEquals(LoginTestActivity.LOGIN_FAILED, shadowOf(login).getResultCode());
		assertEquals("Login failed !!!!", ShadowToast.getTextOfLatestToast());
		assertFalse(CommentEngine.isAuthenticated());

		// A screen built without an intent shows the default label. Pressing back finishes it with
		// LOGIN_FAILED.
		login = Robolectric.buildActivity(LoginTestActivity.class).setup().get();
		assertEquals("Log in with Facebook to continue", Screens.texts(login.getWindow().getDecorView()).get(0));
		login.onBackPressed();
		assertTrue(login.isFinishing());
		assertEquals(LoginTestActivity.LOGIN_FAILED, shadowOf(login).getResultCode());

		login = Robolectric.buildActivity(LoginTestActivity.class).setup().get();
		Rect r = new Rect();
		login.getWindow().getDecorView().getHitRect(r);
		// A touch at the window's centre is inside, so it must not finish the screen. A touch 10
		// px beyond the bottom-right corner is outside, and it must finish the screen.
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		assertFalse(login.isFinishing());
		login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.right + 10, r.bottom + 10, 0));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginAskedByRouteDetailsGoesToItsListenerAndJoins() {
		HomeActivity home = startHome();
		openRoute(home);
		home.findViewById(R.id.joinmeetup).performClick();
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(intent, shadowOf(logIn(intent, "fb1", "Ann", "Lee")).getResultCode(), null);
		// The join is sent only after the login result arrives. Attendance reaching 1 on the
		// stored route shows that the join reached the server.
		assertTrue(Screens.waitFor(() -> servers.api.routes().get(0).get("Attendance").asInt() == 1));
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.attendingride).isShown()));
	}

	@Test
	public void commentsListNewestFirstAndPostAfterLogin() {
		// Comments are keyed by CCentral plus the route id, the same key the app must use to fetch
		// this route's thread.
		String key = "CCentral" + routeId;
		servers.comments.addComment(key, "Ann B", "Old one", "2024-05-01T12:00:00Z");
		// This timestamp is five minutes ago, truncated to whole seconds so it has the same ISO
		// form as the first comment. It should then display as a count of minutes.
		servers.comments.addComment(key, "Bob C", "Recent", Instant.now().minusSeconds(300).truncatedTo(ChronoUnit.SECONDS).toString());
		HomeActivity home = startHome();
		openRoute(home);
		// The count shown on the details screen must equal the two seeded comments.
		assertTrue(Screens.waitFor(() -> "2".equals(((TextView) home.findViewById(R.id.commentcount)).getText().toString())));
		home.findViewById(R.id.commentcount).performClick();
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.list_view) != null));
		ListView list = (ListView) home.findViewById(R.id.list_view);
		// Each row yields three texts (author, comment, age), so two comments give six.
		assertTrue(Screens.waitFor(() -> Screens.texts(list).size() == 6));
		List<String> texts = Screens.texts(list);
		assertEquals(List.of("Bob C", "Recent", "Ann B", "Old one"), List.of(texts.get(0), texts.get(1), texts.get(3), texts.get(4)));
		// The recent comment shows a relative age. The old one shows a date ending in its month
		// and two-digit year, 05 and 24 for 2024-05-01.
		assertTrue(texts.get(2).matches("\\d+ minutes ago") && texts.get(5).endsWith("/05/24"));
		assertTrue(Screens.texts(home.findViewById(R.id.commentsheroview)).containsAll(List.of("Bay Loop", "2 Comments")));

		home.findViewById(R.id.postcomment).performClick(); // blank: nothing happens
		assertNull(shadowOf(home).getNextStartedActivity());
		EditText field = (EditText) home.findViewById(R.id.commenttext);
		// A down followed by an up touch on the field while signed out must start exactly one
		// login screen.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("Log in with Facebook to continue",
				shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("login_label"));
		assertNull(shadowOf(home).getNextStartedActivityForResult()); // one tap, one login screen
		field.setText("Great ride"); // typing while not authenticated asks for login too
		logIn(shadowOf(home).getNextStartedActivityForResult().intent, "fb1", "First", "Last");

		// Now that the user is signed in, posting sends the typed text to the comment server.
		home.findViewById(R.id.postcomment).performClick();
		assertTrue(Screens.waitFor(() -> servers.comments.commentTexts(key).contains("Great ride")));
		// The field is emptied after a successful post.
		assertEquals("", field.getText().toString());
		assertTrue(Screens.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the refresh is delayed
			// Three rows means the two seeded comments plus the new one.
			return list.getCount() == 3;
		}));
		// The new comment is listed first, its author shown as first name and last initial.
		assertEquals(List.of("First L", "Great ride", "moments ago"), Screens.texts(list).subList(0, 3));

		home.findViewById(R.id.closecomments).performClick();
		// Closing removes the comments panel, and the route details with their count are shown
		// again.
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.commenttext) == null));
		assertTrue(home.findViewById(R.id.commentcount).isShown());
	}
}
