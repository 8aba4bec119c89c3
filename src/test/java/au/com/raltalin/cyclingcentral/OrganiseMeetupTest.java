/*
 * These tests exercise the Organise A Meetup and Recommend A Track forms, the map screen that
 * picks a start location, and the route the forms send to the test API server. Geocoder answers
 * come from HostGeocoder's shared list. open clears it at the start of each test, and tests add
 * sydney() or their own addresses before a map opens. Helpers drive form fields by focusing their
 * inner edit view and fill pickers through the latest dialog. They also pass activity results back
 * to home by hand. idle waits on both the main looper and the AsyncTask pool, so server requests
 * have answered before anything is asserted.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.fragment.MeetupCreatedFragment;
import au.com.raltalin.cyclingcentral.fragment.MyMeetupFragment;
import au.com.raltalin.cyclingcentral.fragment.RidesAttendingFragment;
import au.com.raltalin.cyclingcentral.fragment.ViewTrackRouteFragment;
import au.com.raltalin.cyclingcentral.views.InputFieldView;
import au.com.raltalin.cyclingcentral.services.ServerData;

import com.facebook.Session;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import pl.mg6.android.maps.extensions.SupportMapFragment;

/**
 * Installs HostGeocoder, so every Geocoder in these tests reads the shared list.
 */
@Config(shadows = HostGeocoder.class)
public class OrganiseMeetupTest extends AppTest {

	@Test
	public void formsShowTheirFields() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		// Texts come in layout order; each * follows the prompt of a required field.
		assertEquals("[Organise A Meetup, Done, Name, *, Select location, *, Date, *, Time, *, Duration, Distance (km), "
				+ "Difficulty, Add a description (optional)]", Screens.texts(home.getCurrentFragment().getView()) + "");
		home.switchContentView(home.getString(R.string.menu_addtrack));
		idle();
		assertEquals("[Recommend A Track, Done, Name, *, Select location, *, Difficulty, Add a description (optional)]",
				Screens.texts(home.getCurrentFragment().getView()) + "");
	}

	@Test
	public void fieldWithoutImageShowsNoIcon() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		// The field is built from attributes alone, with no image, so its error icon starts empty.
		InputFieldView notes = new InputFieldView(home, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.prompt, "Notes").addAttribute(R.attr.required, "true").build());
		ImageView icon = (ImageView) notes.findViewById(R.id.error);
		assertEquals("[Notes, *] null", Screens.texts(notes) + " " + icon.getDrawable());
		assertTrue(!notes.validate() && icon.getDrawable() != null); // the red cross
		notes.setText("Bring lights");
		// A filled required field validates and clears the cross.
		assertTrue(notes.validate() && icon.getDrawable() == null);
	}

	@Test
	public void pickersFillTheirFields() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		// DatePickerDialog months are zero-based, so 2 is March: the field shows 7 March and its
		// tag keeps 2014-3-7.
		pick(home, R.id.meetupdate_txt, 2014, 2, 7);
		pick(home, R.id.meetuptime_txt, 9, 5);
		// Duration is set through a time picker, so hours 2 and minutes 5 read 2h 05m.
		pick(home, R.id.duration_txt, 2, 5);
		String shown = text(home, R.id.meetupdate_txt) + " " + home.findViewById(R.id.meetupdate_txt).getTag() + " "
				+ text(home, R.id.meetuptime_txt) + " " + text(home, R.id.duration_txt);
		// Each difficulty row is chosen in turn, through a fresh dialog each time.
		for (int row : new int[] { R.id.difficulty_easy, R.id.difficulty_medium, R.id.difficulty_hard }) {
			tap(home, R.id.difficulty_txt);
			ShadowDialog.getLatestDialog().findViewById(row).performClick();
			shown += " " + text(home, R.id.difficulty_txt);
		}
		assertEquals("7 March 2014-3-7 09:05 AM 2h 05m Easy Medium Hard", shown);
	}

	@Test
	public void locationIsPickedOnTheMap() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		SearchMapActivity map = openMap(home);
		CameraPosition start = camera(map);
		// With nothing from the geocoder, the camera starts at a fixed default position at zoom
		// 10.
		assertEquals("-33.8386344 151.2071142 10.0", start.target.latitude + " " + start.target.longitude + " " + start.zoom);
		assertEquals("No location selected.", text(map, R.id.address_text));
		// A search with no geocoder results shows a toast and leaves the camera where it was.
		map.onSearchRequested("Nowhere St");
		assertEquals("No locations found that matches the given search term.", ShadowToast.getTextOfLatestToast());
		assertEquals(start, camera(map));

		// With an address in the list, a new map shows it before any search. The first two address
		// lines are joined with a comma and the country line is left out.
		HostGeocoder.found.add(sydney());
		map = openMap(home);
		assertEquals("1 Macquarie St,Sydney NSW 2000", text(map, R.id.address_text));
		map.onSearchRequested("Macquarie St");
		// A search result centres the camera on the found latitude at zoom 16.
		assertEquals("-33.86 16.0", camera(map).target.latitude + " " + camera(map).zoom);
		useLocation(home, map);
		assertEquals("1 Macquarie St,Sydney NSW 2000", text(home, R.id.selectlocation_txt));
	}

	@Test
	public void doneSendsTheMeetupAndShowsIt() throws Exception {
		HomeActivity home = open(R.string.menu_organisemeetup);
		// This is the label the form passed to the login screen, line break included.
		assertEquals("Log in with Facebook to\norganise a meetup", logIn(home));
		pick(home, R.id.meetupdate_txt, 2014, 2, 7);
		pick(home, R.id.meetuptime_txt, 9, 5);
		pick(home, R.id.duration_txt, 2, 5);
		type(home, R.id.distance_txt, "12.5");
		tap(home, R.id.difficulty_txt);
		ShadowDialog.getLatestDialog().findViewById(R.id.difficulty_hard).performClick();
		// Done with no name must show a message and send nothing to the server.
		home.findViewById(R.id.DoneClick).performClick();
		idle();
		assertEquals("Fill in all the blanks please.", text(home, R.id.simple_message_text));
		assertTrue(servers.api.routes().isEmpty());
		type(home, R.id.ridename, "Harbour loop");
		// done returns the stored JSON with ' for ". Distance 12.5 is stored as Length 12, hard as
		// Difficulty 2, and picker month 2 as -03-.
		assertTrue(done(home).matches("\\{'Title':'Harbour loop',.*'Line1':'1 Macquarie St','Line2':'Sydney NSW 2000'.*"
				+ "'StartDateTime':'2014-03-07T09:05:00','RouteType':'Ride','Recurrence':0,'Duration':'2h 05m',"
				+ "'Length':12,'Difficulty':2,'CreatorFacebookId':'fb-77',.*"));
		assertTrue(Screens.texts(home.getCurrentFragment().getView())
				.containsAll(List.of("Meetup Created", "Harbour loop", "See meetup details")));
		home.findViewById(R.id.meetupdetail).performClick();
		idle(() -> home.getCurrentFragment() instanceof ViewTrackRouteFragment);
		assertTrue(Screens.texts(home.getCurrentFragment().getView()).contains("You organised this ride"));
		// Going back from the details lands on My Meetups, which lists the new route under
		// organising.
		Screens.back(home);
		idle(() -> home.getCurrentFragment() instanceof MyMeetupFragment);
		assertTrue(Screens.texts(home.getCurrentFragment().getView()).containsAll(List.of("ORGANISING", "Harbour loop")));
		String api = servers.base + "/api/route/";
		// The stored route must also come back from the server's search by location and its search
		// by creator.
		assertTrue(read(api + "SearchByGeolocation?latitude=-33.87&longtitude=151.2&radiusKm=10").contains("Harbour"));
		assertTrue(read(api + "MyRoutes?UserFacebookId=fb-77").contains("Harbour"));
	}

	@Test
	public void trackIsSentAsTrackAndShownWithTrackTexts() {
		HomeActivity home = open(R.string.menu_addtrack);
		logIn(home);
		type(home, R.id.ridename, "Centennial Park");
		EditText description = (EditText) home.findViewById(R.id.descrption_txt);
		description.requestFocus();
		description.setText("Shady loop");
		// Focusing another field takes the focus off the description.
		tap(home, R.id.ridename);
		description.requestFocus(); // back to the description: what was typed stays
		// A track sends RouteType Track with Duration '0', Length 0 and Difficulty 0, and still
		// carries a full start timestamp.
		assertTrue(done(home).matches(".*'Description':'Shady loop',.*'StartDateTime':'\\d{4}-..-..T..:..:..','RouteType':'Track','Recurrence':0,"
				+ "'Duration':'0','Length':0,'Difficulty':0,'CreatorFacebookId':'fb-77',.*"));
		assertTrue(Screens.texts(home.getCurrentFragment().getView())
				.containsAll(List.of("Recommend A Track", "Track Created", "Centennial Park", "See track details")));
	}

	@Test
	public void mapShowsShortAddressesAndPlacesWithoutAState() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		Address street = new Address(Locale.ENGLISH);
		street.setAddressLine(0, "1 Macquarie St");
		street.setAddressLine(1, "Sydney NSW 2000");
		street.setAdminArea("New South Wales");
		street.setLatitude(-33.86);
		street.setLongitude(151.21);
		HostGeocoder.found.add(street);
		// Two lines with an admin area are joined with a comma, as when a country line follows.
		assertEquals("1 Macquarie St,Sydney NSW 2000", text(openMap(home), R.id.address_text));

		Address sea = new Address(Locale.ENGLISH);
		sea.setAddressLine(0, "Tasman Sea");
		sea.setLatitude(-36.5);
		sea.setLongitude(160.0);
		// Replacing the entry, rather than adding one, keeps the sea as the only result. With one
		// line and no admin area, the map shows just that line.
		HostGeocoder.found.set(0, sea);
		SearchMapActivity map = openMap(home);
		assertEquals("Tasman Sea", text(map, R.id.address_text));
		useLocation(home, map);
		assertEquals("Tasman Sea", text(home, R.id.selectlocation_txt));
	}

	@Test
	public void mapOpensOnTheAddressItIsGiven() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		HostGeocoder.found.add(sydney());
		// The address passed in the intent is shown even though the geocoder list holds sydney(),
		// and the camera starts on the given coordinates.
		ServerData.Address given = new ServerData.Address();
		given.Line1 = "Bondi Beach";
		given.Line2 = "Bondi NSW 2026";
		given.GeoLatitude = -33.89;
		given.GeoLongtitude = 151.27;
		Intent intent = new Intent(home, SearchMapActivity.class).putExtra("Address", given);
		SearchMapActivity map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
		idle();
		assertEquals("Bondi Beach,Bondi NSW 2026", text(map, R.id.address_text));
		assertEquals("-33.89 151.27", camera(map).target.latitude + " " + camera(map).target.longitude);
	}

	@Test
	public void closingTheMapStopsItsTimers() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		// Live threads named Timer- are counted before the map opens; java.util.Timer names its
		// threads this way.
		long before = timerThreads();
		tap(home, R.id.selectlocation_txt);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		ActivityController<SearchMapActivity> map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup();
		idle();
		assertTrue(timerThreads() > before);
		map.get().mTitleBar.mMenu.performClick();
		// After the menu tap and a full teardown, the timer thread count must drop back to its
		// earlier value.
		map.pause().stop().destroy();
		assertTrue(Screens.waitFor(() -> timerThreads() == before));
	}

	@Test
	public void locationPickedAfterHomeWasRecreatedLeavesHomeRunning() {
		HomeActivity home = open(R.string.menu_organisemeetup);
		tap(home, R.id.selectlocation_txt);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		// Home is recreated after the map was started, so the map's result goes to the new
		// instance. That instance must keep running on RidesAttendingFragment.
		HomeActivity again = homeController.recreate().get();
		idle();
		HostGeocoder.found.add(sydney());
		SearchMapActivity map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
		map.findViewById(R.id.uselocation).performClick();
		shadowOf(again).receiveResult(intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		idle();
		assertFalse(again.isFinishing());
		assertTrue(again.getCurrentFragment() instanceof RidesAttendingFragment);
	}

	@Test
	public void trackSentWhileTheAppIsInTheBackgroundIsShownOnReturn() {
		HomeActivity home = open(R.string.menu_addtrack);
		logIn(home);
		type(home, R.id.ridename, "Centennial Park");
		home.findViewById(R.id.DoneClick).performClick();
		// Home is paused, stopped and saves its state while the send is still under way. The
		// created screen must appear once it restarts and resumes.
		homeController.pause().stop().saveInstanceState(new Bundle());
		idle(() -> !servers.api.routes().isEmpty());
		homeController.restart().resume();
		idle(() -> home.getCurrentFragment() instanceof MeetupCreatedFragment);
		assertTrue(Screens.texts(home.getCurrentFragment().getView()).containsAll(List.of("Track Created", "Centennial Park")));
	}

	private static long timerThreads() {
		// Only live threads are counted, so a stopped Timer no longer adds to the total.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}

	private HomeActivity open(int menuLabel) {
		// The shared list is static and would otherwise carry addresses over from an earlier test.
		HostGeocoder.found.clear();
		HomeActivity home = startHome();
		home.switchContentView(home.getString(menuLabel));
		idle();
		return home;
	}

	/** Done while signed out opens the login screen; sign in there, then pick the location on the map. */
	private String logIn(HomeActivity home) {
		// Done while signed out starts the login screen instead of sending.
		home.findViewById(R.id.DoneClick).performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		Session.setTestProfile("fb-77", "Ada", "Rider");
		Activity screen = Robolectric.buildActivity(LoginTestActivity.class, login).setup().get();
		screen.findViewById(R.id.login_button).performClick();
		idle(screen::isFinishing);
		shadowOf(home).receiveResult(login, shadowOf(screen).getResultCode(), null);
		// After login, the location is picked from sydney(), so each form handed back by this
		// helper has its location set.
		HostGeocoder.found.add(sydney());
		useLocation(home, openMap(home));
		// This returns the label the form put in the login intent.
		return login.getStringExtra("login_label");
	}

	/** Done with the form filled: waits for the created screen; the route SaveRoute stored, ' for ". */
	private String done(HomeActivity home) {
		home.findViewById(R.id.DoneClick).performClick();
		// The first stored route is the one just sent. Double quotes become single quotes so
		// patterns can be written without escapes.
		idle(() -> home.getCurrentFragment() instanceof MeetupCreatedFragment);
		return servers.api.routes().get(0).toString().replace('"', '\'');
	}

	private static String read(String url) throws Exception {
		// The body is read as UTF-8 text from the test server.
		return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
	}

	/** Runs the main looper until the condition holds and the requests (AsyncTasks) under way have answered. */
	private static void idle(BooleanSupplier until) {
		// AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so its active count and queue
		// show whether requests are still running. All four conditions must hold in the same
		// check.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		assertTrue(Screens.waitFor(() -> until.getAsBoolean() && pool.getActiveCount() == 0
				&& pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()));
	}

	private static void idle() {
		idle(() -> true);
	}

	/** A tap on a form field: its edit takes the focus, which calls the field's click listener. */
	private static void tap(Activity activity, int field) {
		activity.findViewById(field).findViewById(R.id.edit).requestFocus();
		idle();
	}

	private static void type(Activity activity, int field, String text) {
		((TextView) activity.findViewById(field).findViewById(R.id.edit)).setText(text);
	}

	/** The text of a view, or of a form field's edit. */
	private static String text(Activity activity, int id) {
		// A form field wraps an inner edit, which is read when present; any other view is read
		// directly.
		View view = activity.findViewById(id), edit = view.findViewById(R.id.edit);
		return ((TextView) (edit != null ? edit : view)).getText() + "";
	}

	/** Taps a picker field and sets the date (y, m, d) or time (h, m) dialog it shows. */
	private static void pick(Activity activity, int field, int... v) {
		tap(activity, field);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Whichever dialog the field opened decides how v is read: (y, m, d) for a date, (h, m)
		// for a time.
		if (dialog instanceof DatePickerDialog)
			((DatePickerDialog) dialog).updateDate(v[0], v[1], v[2]);
		else
			((TimePickerDialog) dialog).updateTime(v[0], v[1]);
		((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	private static SearchMapActivity openMap(HomeActivity home) {
		tap(home, R.id.selectlocation_txt);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		SearchMapActivity map = Robolectric.buildActivity(SearchMapActivity.class, intent).setup().get();
		idle();
		return map;
	}

	private static CameraPosition camera(SearchMapActivity map) {
		// The map extensions' fragment exposes the camera through its extended map.
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap()
				.getCameraPosition();
	}

	private static void useLocation(HomeActivity home, SearchMapActivity map) {
		map.findViewById(R.id.uselocation).performClick();
		// The map's result goes to home as if it answered the map's own intent.
		shadowOf(home).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		idle();
	}

	/** A geocoder address as the host gives it: street, suburb line, country. */
	private static Address sydney() {
		// The third line is the country, which the map's address text leaves out.
		Address a = new Address(Locale.ENGLISH);
		a.setAddressLine(0, "1 Macquarie St");
		a.setAddressLine(1, "Sydney NSW 2000");
		a.setAddressLine(2, "Australia");
		a.setAdminArea("New South Wales");
		a.setLatitude(-33.86);
		a.setLongitude(151.21);
		return a;
	}
}
