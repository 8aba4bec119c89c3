/*
 * Robolectric tests of the route details screen, the ViewTrackRouteFragment that HomeActivity
 * shows for one route. Each test starts the home screen, then open() seeds a route on the server
 * replacement, turns the stored JSON into a Route and hands it to HomeActivity.viewTrackRoute. The
 * tests then check the texts shown, the description panel, the maps intent, joining and rating,
 * and where closing leads. Joining and rating without a session go through logIn, which runs the
 * login screen and returns its result. Screens.waitFor idles the main looper so answers from
 * background requests are posted before each assertion, and servers.api shows what the app sent.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.fragment.MapviewFragment;
import au.com.raltalin.cyclingcentral.fragment.RidesAttendingFragment;
import au.com.raltalin.cyclingcentral.fragment.ViewDescriptionFragment;
import au.com.raltalin.cyclingcentral.fragment.ViewTrackRouteFragment;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.torrevo.comment.JSONUtils;

import com.facebook.Session;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RouteDetailsTest extends AppTest {
	private static final String ADDRESS = "1 Beach Rd,Unit 2 St Kilda VIC 3182";

	/** Seeds a route in the SaveRoute shape and opens its details as the home hero tap / map info list do. */
	private View open(HomeActivity home, String type, String from) throws Exception {
		// addRoute returns an id that counts from 1, so the stored route sits at index id - 1.
		// Line1 and Line2 show joined by a comma, then city, state and post code by spaces, which
		// is the form kept in ADDRESS.
		int id = servers.api.addRoute("{\"Title\":\"Bay Loop\",\"Description\":\"Along the bay.\","
				+ "\"StartDateTime\":\"2031-03-08T07:30:00\",\"RouteType\":\"" + type + "\",\"Duration\":\"2h\","
				+ "\"Length\":12,\"Difficulty\":2,\"CreatorFacebookId\":\"99\",\"StartAddress\":{\"Line1\":\"1 Beach Rd\","
				+ "\"Line2\":\"Unit 2\",\"City\":\"St Kilda\",\"State\":\"VIC\",\"PostCode\":\"3182\","
				+ "\"GeoLatitude\":-37.86,\"GeoLongtitude\":144.97}}");
		MarkerInfoAdapter.MarkerAdapterClass item = new MarkerInfoAdapter.MarkerAdapterClass();
		// Converting with the app's own mapper gives the Route the fields it would get from
		// parsing a server answer.
		item.mRoute = JSONUtils.getMapper().convertValue(servers.api.routes().get(id - 1), Route.class);
		item.propertyTitle = item.mRoute.Title;
		// "nonmap" sends close back to the home rides, while "map" sends it back to the map (see
		// the last two tests).
		home.viewTrackRoute(item, from);
		// The result is ignored, so if the details never show, the view of whatever fragment is
		// current is returned and later assertions fail.
		Screens.waitFor(() -> home.getCurrentFragment() instanceof ViewTrackRouteFragment);
		return home.getCurrentFragment().getView();
	}

	/** Runs the login screen the app started and hands its result back to the home screen. */
	private void logIn(HomeActivity home, Intent login) {
		assertEquals(LoginTestActivity.class.getName(), login.getComponent().getClassName());
		// Robolectric does not launch started activities, so the login screen is built here from
		// the intent the app asked for.
		Activity screen = Robolectric.buildActivity(LoginTestActivity.class, login).setup().get();
		// Must come before the click: with no profile set, the Session stub fails the sign-in.
		Session.setTestProfile("7", "Ann", "Lee");
		screen.findViewById(R.id.login_button).performClick();
		// The login screen finishes once it has set its result, so waiting here makes the result
		// code below final.
		assertTrue(Screens.waitFor(screen::isFinishing));
		// Delivers the result to the home screen as the system would, with no data intent.
		shadowOf(home).receiveResult(login, shadowOf(screen).getResultCode(), null);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsStayWhileTheAppIsInTheBackground() throws Exception {
		HomeActivity home = startHome();
		open(home, "Ride", "nonmap");
		// Takes the activity to the background, saving its state, and back again; the next line
		// idles the looper once so posted work runs.
		homeController.pause().stop().saveInstanceState(new Bundle()).restart().resume();
		Screens.waitFor(() -> true);
		assertTrue(home.getCurrentFragment() instanceof ViewTrackRouteFragment);
	}

	@Test
	public void showsRideThenTrackDetails() throws Exception {
		HomeActivity home = startHome();
		View ride = open(home, "Ride", "nonmap");
		// Screens.texts lists only visible, non-empty texts in layout order, so hidden views and
		// their positions matter here. Difficulty 2 shows as "Hard" and Length 12 as "12km".
		String rideTexts = "[Meetup Details, Bay Loop, Sat, 8 Mar · 07:30 AM, " + ADDRESS + ", Join this ride, Rate it, Comment, 0, "
				+ "Attending, 0/5, Rating, Hard, Difficulty, 12km, Distance, 2h, Duration, 0, Comments, Meet at, " + ADDRESS
				+ ", Open in maps, View full description, Along the bay.]";
		// The wait's result is ignored so that a mismatch is reported by the assertEquals below,
		// with both lists.
		Screens.waitFor(() -> Screens.texts(ride).toString().equals(rideTexts)); // the comment counts come later
		assertEquals(rideTexts, Screens.texts(ride).toString());
		Spanned distance = (Spanned) ((TextView) ride.findViewById(R.id.distance_txt)).getText();
		RelativeSizeSpan big = distance.getSpans(0, 4, RelativeSizeSpan.class)[0];
		// "12km" has 4 characters and the span ends at 2, so only the digits "12" are enlarged.
		assertEquals(2, distance.getSpanEnd(big));

		// Back pops the ride details first. The track is then seeded as a second route.
		home.onBackPressed();
		View track = open(home, "Track", "nonmap");
		// Track details have no meetup time, join button, attending count, distance or duration.
		String trackTexts = "[Track Details, Bay Loop, " + ADDRESS + ", Rate it, Comment, 0/5, Rating, Hard, Difficulty, 0, Comments, "
				+ "Meet at, " + ADDRESS + ", Open in maps, View full description, Along the bay.]";
		Screens.waitFor(() -> Screens.texts(track).toString().equals(trackTexts));
		assertEquals(trackTexts, Screens.texts(track).toString());
		assertEquals(home.getResources().getColor(R.color.trackcolor),
				((TextView) track.findViewById(R.id.openmap_txt)).getCurrentTextColor());
	}

	@Test
	public void fullDescriptionOpensAndItsIconClosesIt() throws Exception {
		HomeActivity home = startHome();
		open(home, "Ride", "nonmap").findViewById(R.id.full_description).performClick();
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof ViewDescriptionFragment));
		View panel = home.getCurrentFragment().getView();
		assertEquals("[Description, Bay Loop, Along the bay.]", Screens.texts(panel).toString());
		panel.findViewById(R.id.sbs_icon).performClick();
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof ViewTrackRouteFragment));
	}

	@Test
	public void openMapStartsGeoIntent() throws Exception {
		HomeActivity home = startHome();
		open(home, "Ride", "nonmap").findViewById(R.id.openmaplayout).performClick();
		// The intent is only recorded, not started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The seeded coordinates appear with six decimals each.
		assertEquals("geo:-37.860000,144.970000", intent.getData().toString());
	}

	@Test
	public void joinAsksLoginThenSendsAttendanceAndCancelSwapsBack() throws Exception {
		HomeActivity home = startHome();
		View v = open(home, "Ride", "nonmap");
		v.findViewById(R.id.joinmeetup).performClick();
		// No session is open, so the join starts the login screen. After it, the attendance is
		// sent with no second tap.
		logIn(home, shadowOf(home).getNextStartedActivity());
		assertTrue(Screens.waitFor(() -> text(v, R.id.attending_count).equals("1")));
		assertTrue(Screens.texts(v).contains("You're attending") && !Screens.texts(v).contains("Join this ride"));
		// Attendance on the stored route counts the join.
		assertEquals(1, servers.api.routes().get(0).get("Attendance").asInt());

		v.findViewById(R.id.cancelattend).performClick();
		assertTrue(Screens.waitFor(() -> text(v, R.id.attending_count).equals("0")));
		assertTrue(Screens.texts(v).contains("Join this ride") && !Screens.texts(v).contains("You're attending"));
	}

	@Test
	public void rateOpensOnThreeAsksLoginThenSendsChosenValue() throws Exception {
		HomeActivity home = startHome();
		View v = open(home, "Ride", "nonmap");
		v.findViewById(R.id.rateit).performClick();
		// The rating is chosen in a dialog, which opens at 3/5.
		assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("3/5", text(d, R.id.ratingtext));
		d.findViewById(R.id.fivestar).performClick();
		assertEquals("5/5", text(d, R.id.ratingtext));

		// Without a session, this first tap only starts the login screen. The tap after logIn
		// sends the chosen value.
		d.findViewById(R.id.rateit).performClick();
		logIn(home, shadowOf(home).getNextStartedActivity());
		d.findViewById(R.id.rateit).performClick();
		assertTrue(Screens.waitFor(() -> text(v, R.id.ratingcount).equals("5/5")));
		// A delta of 0 asks for exactly 5.0.
		assertEquals(5.0, servers.api.routes().get(0).get("CurrentRate").get("CurrentRateValue").asDouble(), 0);
	}

	@Test
	public void closeReturnsHomeAndRefreshesItsRides() throws Exception {
		HomeActivity home = startHome();
		// Signing in first lets the join go straight out without the login screen.
		signIn("7", "Ann", "Lee");
		View v = open(home, "Ride", "nonmap");
		v.findViewById(R.id.joinmeetup).performClick();
		assertTrue(Screens.waitFor(() -> text(v, R.id.attending_count).equals("1")));
		v.findViewById(R.id.closemeetup).performClick();
		// The attending section shows only once the home rides have reloaded, so both conditions
		// are awaited together.
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof RidesAttendingFragment
				&& home.findViewById(R.id.homeifattending).getVisibility() == View.VISIBLE));
		assertTrue(Screens.texts(home.findViewById(R.id.homeifattending)).contains("Bay Loop"));
	}

	@Test
	public void closeFromGoForARideReturnsToTheMap() throws Exception {
		HomeActivity home = startHome();
		home.switchContentView("Go For A Ride");
		Screens.waitFor(() -> home.getCurrentFragment() instanceof MapviewFragment);
		// Moves the looper clock on by 500 ms so delayed posts run, which the plain idling in
		// waitFor does not do.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		open(home, "Track", "map").findViewById(R.id.closemeetup).performClick();
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof MapviewFragment));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// MENU_SELECTION is static and must still name the map menu after the close.
		assertEquals(HomeActivity.GO_FOR_RIDE, HomeActivity.MENU_SELECTION);
	}
}
