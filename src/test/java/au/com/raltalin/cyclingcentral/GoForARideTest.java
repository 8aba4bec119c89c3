/*
 * Drives the Go For A Ride screen of HomeActivity under Robolectric. Each test seeds routes on
 * servers.api with seed, sets the device's last known GPS position with lastKnown, and then calls
 * open, which sets the home and map fields that every later helper reads, so open must run first.
 * The tests then read marker titles, tap filters and markers, move the camera and check the info
 * list, the stored latitude and the screens that open. titleBarSearch replaces the geocoder with
 * HostGeocoder and points https at a closed proxy; clearProxy removes those properties after every
 * test.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import au.com.raltalin.cyclingcentral.fragment.*;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import pl.mg6.android.maps.extensions.*;

/** Go For A Ride: markers, filter, camera moves, info list, current location, title-bar search, list view. */
public class GoForARideTest extends AppTest {
	private HomeActivity home;
	private GoogleMap map;
	/**
	 * The application's LocationManager; shadowOf(gps) switches providers on and off and sets last
	 * known positions.
	 */
	private final LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE);

	@After
	public void clearProxy() {
		// Cleared after every test so that later https requests are not sent to the port-1 proxy
		// that titleBarSearch sets.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Returns the id that addRoute gives; callers use it for attendance and for the "CCentral" +
	 * id comment threads. All routes start at 2030-05-04 07:30, and values are pasted in without
	 * escaping.
	 */
	private int seed(String title, String type, double lat, double lng) throws Exception {
		return servers.api.addRoute("{\"Title\":\"" + title + "\",\"RouteType\":\"" + type + "\",\"StartDateTime\":"
				+ "\"2030-05-04T07:30:00\",\"CreatorFacebookId\":\"9\",\"StartAddress\":{\"Line1\":\"1 St\","
				+ "\"GeoLatitude\":" + lat + ",\"GeoLongtitude\":" + lng + "}}");
	}

	private void lastKnown(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * The user stands exactly at the Sydney ride, whose id is returned; Melbourne is seeded first,
	 * yet it is listed second among the markers.
	 */
	private int sydneyAndMelbourne() throws Exception {
		lastKnown(-33.87, 151.21);
		seed("Melbourne track", "Track", -37.81, 144.96);
		return seed("Sydney ride", "Ride", -33.87, 151.21);
	}

	/** Opens Go For A Ride as the menu does; waits for its first search to give n markers. */
	private void open(int n) {
		home = startHome();
		home.switchContentView(home.getString(R.string.menu_goforride));
		// 500 ms clears that delay, so getExtendedMap below reads a map that has been set up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the map starts 400 ms later
		map = ((MapView) home.findViewById(R.id.mapview)).getExtendedMap();
		assertTrue(Screens.waitFor(() -> map.getMarkers().size() == n));
	}

	private List<String> titles() {
		return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
	}

	/**
	 * Opens the filters panel, then taps the option with the given id.
	 */
	private void filter(int id) {
		home.findViewById(R.id.filters).performClick();
		home.findViewById(id).performClick();
	}

	/**
	 * Reads back only the latitude the screen saved, as a float, so the asserts compare it with
	 * float literals such as -33.87f.
	 */
	private float stored() {
		return SharedPreferenceUtil.loadFloatFromLocal(home, "CURRENT_LOC_LAT");
	}

	private void shows(Class<?> screen, String text) {
		// Waits for both the screen class and the text, because the content arrives after the
		// fragment is shown.
		assertTrue(Screens.waitFor(() -> screen.isInstance(home.getCurrentFragment())
				&& Screens.texts(home.getCurrentFragment().getView()).contains(text)));
	}

	@Test
	public void markersFilterAndCameraMoves() throws Exception {
		sydneyAndMelbourne();
		open(2);
		assertEquals(List.of("Sydney ride", "Melbourne track"), titles());
		assertEquals(home.getResources().getColor(R.color.sbs_title_dark_color),
				((ColorDrawable) home.findViewById(R.id.title_bar).getBackground()).getColor());
		assertEquals("Ride", ((Route) map.getMarkers().get(0).getData()).RouteType);
		// Seeded after the first search, so the filter taps below, which work on markers already
		// loaded, never show it.
		seed("Brisbane ride", "Ride", -27.47, 153.03); // found only by a new search
		// The meetups filter keeps only RouteType Ride and the tracks filter keeps only Track;
		// allON brings both back.
		filter(R.id.meetupON);
		assertEquals(List.of("Sydney ride"), titles());
		filter(R.id.tracksON);
		assertEquals(List.of("Melbourne track"), titles());
		filter(R.id.allON);
		assertEquals(List.of("Sydney ride", "Melbourne track"), titles());

		// The location task zooms in to 16, where the view is under 1 km wide: radius 0.
		assertTrue(Screens.waitFor(() -> map.getCameraPosition().zoom == 16));
		// A move of about 0.2 km at radius 0: the saved latitude stays at -33.87, so this move
		// does not count as a new position.
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(-33.872, 151.212)));
		// Lets the camera-change callbacks run.
		Screens.waitFor(() -> true);
		assertEquals(-33.87f, stored(), 0);
		// A move of about 100 km saves the new latitude and starts a new search, which now also
		// finds the Brisbane ride.
		map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(-32.93, 151.78)));
		assertTrue(Screens.waitFor(() -> map.getMarkers().size() == 3)); // radius 0 searched as 6000 km
		assertEquals(-32.93f, stored(), 0);
	}

	@Test
	public void infoListClusterAndDetails() throws Exception {
		int ride = sydneyAndMelbourne();
		// One attendee and two comments on the Sydney ride give the "1" and "2" in the row, and
		// 0.0 km because the user stands on its start.
		servers.api.attend(ride, "fb1");
		servers.comments.addComment("CCentral" + ride, "Ann", "Nice", "2030-01-01T10:00:00");
		servers.comments.addComment("CCentral" + ride, "Bob", "Yes", "2030-01-01T11:00:00");
		open(2);
		assertTrue(Screens.waitFor(() -> map.getCameraPosition().zoom == 16));
		map.performMarkerClick(map.getDisplayedMarkers().get(0));
		ListView info = (ListView) home.findViewById(R.id.listView1);
		// Comment counts arrive after the row, so the wait is for "2".
		assertTrue(Screens.waitFor(() -> Screens.texts(info).contains("2")));
		assertEquals(List.of("Sydney ride", "Sat 4 May · 07:30 AM", "1", "2", "0.0 km Away"), Screens.texts(info));

		// At zoom 3 the Sydney and Melbourne markers merge into a single cluster, and clicking it
		// lists both routes.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 3));
		Screens.waitFor(() -> true);
		assertTrue(map.getDisplayedMarkers().get(0).isCluster());
		map.performMarkerClick(map.getDisplayedMarkers().get(0));
		assertTrue(Screens.waitFor(() -> info.getChildCount() == 2));
		List<String> track = Screens.texts(info.getChildAt(1));
		assertEquals("Melbourne track", track.get(0));
		assertTrue(track.get(1).endsWith(" km Away")); // a track shows its distance instead of a date
		info.getChildAt(1).performClick();
		shows(ViewTrackRouteFragment.class, "Melbourne track");
	}

	@Test
	public void scrolledInfoRowsShowOnlyTheirOwnCommentCount() throws Exception {
		lastKnown(-33.87, 151.21);
		// Six rides on one spot; only Ride 0 has a comment, so exactly one row should ever show
		// "1".
		for (int i = 0; i < 6; i++) {
			int ride = seed("Ride " + i, "Ride", -33.87, 151.21);
			if (i == 0)
				servers.comments.addComment("CCentral" + ride, "Ann", "Nice", null);
		}
		// Zooming out to 3 merges all six into one cluster, whose info list holds all six rows.
		open(6);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.87, 151.21), 3));
		Screens.waitFor(() -> true);
		map.performMarkerClick(map.getDisplayedMarkers().get(0));
		ListView info = (ListView) home.findViewById(R.id.listView1);
		assertTrue(Screens.waitFor(() -> Screens.commentCounts(info).contains("1")));
		info.scrollListBy(info.getHeight()); // the row of "Ride 0" is reused below
		// Right after the scroll, each row shows either nothing yet or 0; the failure message
		// prints the counts seen.
		assertTrue(Screens.commentCounts(info).toString(), Screens.commentCounts(info).stream().allMatch(c -> c.isEmpty() || c.equals("0")));
		// Then every row gets its own count of 0.
		assertTrue(Screens.waitFor(() -> Screens.commentCounts(info).stream().allMatch(c -> c.equals("0"))));
	}


	@Test
	public void currentLocationAndGpsOff() {
		// GPS is off before opening: the screen shows the location-settings dialog and leaves the
		// camera on HomeActivity.AUSTRALIA; no routes are seeded, so 0 markers.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		open(0);
		assertEquals(home.getString(R.string.location_settings), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(HomeActivity.AUSTRALIA, map.getCameraPosition().target);

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS back on and the position set to -31.95, 115.86, tapping current location moves
		// the camera there and saves that latitude.
		lastKnown(-31.95, 115.86);
		home.findViewById(R.id.currentlocation).performClick();
		assertTrue(Screens.waitFor(() -> map.getCameraPosition().target.longitude == 115.86));
		assertEquals(-31.95f, stored(), 0);

		// With GPS off again, the same tap gives a different dialog, titled
		// location_services_disabled.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.findViewById(R.id.currentlocation).performClick();
		assertEquals(home.getString(R.string.location_services_disabled),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	@Config(shadows = HostGeocoder.class)
	public void titleBarSearch() throws Exception {
		// Google Places is not replaced: its https requests go to a closed local port and fail at once.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "1");
		sydneyAndMelbourne();
		seed("Parramatta ride", "Ride", -33.815, 151.003); // about 20 km from Sydney
		open(3);
		EditText field = (EditText) home.findViewById(R.id.title_bar).findViewWithTag("tag_search");
		// An empty result list must give the "no locations found" toast.
		HostGeocoder.found.clear();
		field.setText("Nowhere");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No locations found that matches the given search term.", ShadowToast.getTextOfLatestToast());

		Address sydney = new Address(Locale.ENGLISH);
		sydney.setAddressLine(0, "Sydney NSW");
		sydney.setLatitude(-33.8688);
		sydney.setLongitude(151.2093);
		HostGeocoder.found.add(sydney);
		field.setText("Sydney");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The camera moves at once, before any wait.
		assertEquals(151.2093, map.getCameraPosition().target.longitude, 0);
		assertTrue(Screens.waitFor(() -> titles().equals(List.of("Sydney ride")))); // 10 km around it
		// The suggestion look-ups (same task queue, so done by now) failed: no suggestions.
		assertEquals(0, find(home.findViewById(R.id.search_panel)).getCount());
	}

	@Test
	public void listViewTabsAndToggle() throws Exception {
		sydneyAndMelbourne();
		open(2);
		// The same icon switches between map and list each time it is tapped.
		View icon = home.findViewById(R.id.listitems);
		icon.performClick();
		shows(MapViewListFragment.class, "Melbourne track");
		// The list opens on the meetups tab: the two tab labels, the MAY separator, then the ride.
		assertEquals(List.of("MEETUPS", "TRACKS & TRAILS", "MAY", "Sydney ride"),
				Screens.texts(home.getCurrentFragment().getView()).subList(0, 4));

		icon.performClick();
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof MapviewFragment));
		icon.performClick();
		shows(MapViewListFragment.class, "Sydney ride");
		ListView rides = (ListView) home.findViewById(R.id.meetuplist);
		assertTrue(Screens.waitFor(() -> rides.getChildCount() == 2));
		// Position 1 is the Sydney ride row, just after the MAY separator at 0.
		rides.performItemClick(rides.getChildAt(1), 1, 1);
		shows(ViewTrackRouteFragment.class, "Sydney ride");
	}

	@Test
	public void listViewTakesATrackWithNoTitle() throws Exception {
		sydneyAndMelbourne();
		// A track with an empty title must not stop the list from opening.
		seed("", "Track", -33.88, 151.22);
		open(3);
		home.findViewById(R.id.listitems).performClick();
		shows(MapViewListFragment.class, "Melbourne track");
	}

	@Test
	public void loginAfterClosingDetailsOpensMyMeetups() throws Exception {
		// fb3 attends the Sydney ride, the one My Meetups is expected to show after sign-in.
		servers.api.attend(sydneyAndMelbourne(), "fb3");
		open(2);
		assertTrue(Screens.waitFor(() -> map.getCameraPosition().zoom == 16));
		map.performMarkerClick(map.getDisplayedMarkers().get(0));
		ListView info = (ListView) home.findViewById(R.id.listView1);
		assertTrue(Screens.waitFor(() -> info.getChildCount() == 1));
		info.getChildAt(0).performClick();
		shows(ViewTrackRouteFragment.class, "Sydney ride");
		home.findViewById(R.id.closemeetup).performClick();
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof MapviewFragment));
		home.switchContentView(home.getString(R.string.menu_mymeetups));
		// Signed out, My Meetups starts the login screen for a result; the test signs fb3 in and
		// hands back LOGIN_SUCCESS by hand.
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		signIn("fb3", "Ann", "Rider");
		shadowOf(home).receiveResult(login, LoginTestActivity.LOGIN_SUCCESS, null);
		shows(MyMeetupFragment.class, "Sydney ride");
	}

	/**
	 * Depth-first search that checks the root first and returns the first ListView found, or null
	 * if there is none.
	 */
	private static ListView find(View root) {
		if (root instanceof ListView)
			return (ListView) root;
		// The instanceof test in the loop condition lets leaf views fall through to null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = find(((ViewGroup) root).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
