/*
 * These tests check My Meetups after sign-in: the three tab lists filled from the routes the test
 * server holds, the hero card heading each list, opening a route's details, and comment counts on
 * recycled rows. Each test seeds routes, starts home and goes through openSignedIn. That helper
 * returns the tabs' ListViews in layout order, which is attending, organising, tracks.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.fragment.MyMeetupFragment;
import au.com.raltalin.cyclingcentral.fragment.ViewTrackRouteFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyMeetupsTest extends AppTest {

	/**
	 * The route JSON has a fixed address, duration, length and difficulty; only the title, type,
	 * creator and start date vary. Values are pasted in unescaped, so they must not contain
	 * quotes.
	 */
	private static String route(String title, String type, String creator, String date) {
		return "{\"Title\":\"" + title + "\",\"Description\":\"d\",\"RouteType\":\"" + type + "\",\"StartDateTime\":\""
				+ date + "\",\"Duration\":\"02:00\",\"Length\":30,\"Difficulty\":2,\"CreatorFacebookId\":\"" + creator
				+ "\",\"StartAddress\":{\"Line1\":\"1 Pier St\",\"Line2\":\"\",\"City\":\"Sydney\",\"State\":\"NSW\","
				+ "\"PostCode\":\"2000\",\"GeoLatitude\":-33.86,\"GeoLongtitude\":151.2}}";
	}

	/** Opens My Meetups signed out, signs in as the login screen does; returns the three tab lists once loaded. */
	private List<ListView> openSignedIn(HomeActivity home, String fbId) {
		// Opening My Meetups signed out must start LoginTestActivity for a result, with the
		// meetups label.
		home.switchContentView(home.getString(R.string.menu_mymeetups));
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(LoginTestActivity.class.getName(), login.getComponent().getClassName());
		LoginTestActivity screen = Robolectric.buildActivity(LoginTestActivity.class, login).setup().get();
		assertEquals(home.getString(R.string.facebook_go_to_meetups_and_tracks),
				((TextView) screen.findViewById(R.id.facebooklabeltext)).getText().toString());
		signIn(fbId, "Ann", "Rider");
		// The result is delivered by hand with LOGIN_SUCCESS; the login screen's button is never
		// clicked here.
		shadowOf(home).receiveResult(login, LoginTestActivity.LOGIN_SUCCESS, null);
		// A hidden progress bar on My Meetups marks the lists as loaded.
		assertTrue(Screens.waitFor(() -> home.getCurrentFragment() instanceof MyMeetupFragment
				&& home.findViewById(R.id.progress_bar_list).getVisibility() == View.GONE));
		List<ListView> lists = new ArrayList<>();
		// The fragment must hold exactly three lists, one per tab.
		collectLists(home.getCurrentFragment().getView(), lists);
		assertEquals(3, lists.size());
		return lists;
	}

	/**
	 * The walk is depth-first, so lists are collected in layout order. A ListView's own rows are
	 * not searched for nested lists.
	 */
	private static void collectLists(View v, List<ListView> out) {
		if (v instanceof ListView)
			out.add((ListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectLists(((ViewGroup) v).getChildAt(i), out);
	}

	/** Title of the list's only row; checks whether it is a hero card. */
	private static String onlyRow(ListView list, boolean hero) {
		// The adapter count checks the data, while the first child is the drawn row. That row
		// counts as a hero card when it contains the attendinghero view.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals(hero, row.findViewById(R.id.attendinghero) != null);
		return Screens.texts(row).get(0);
	}

	@Test
	public void signsInThenListsAttendingOrganisingAndTracks() throws Exception {
		// Harbour loop is created by fb9 and attended by fb1, so it belongs under attending. The
		// other two routes are created by fb1 and are split by type into organising and tracks.
		int ride = servers.api.addRoute(route("Harbour loop", "Ride", "fb9", "2030-07-05T08:00:00"));
		servers.api.attend(ride, "fb1");
		servers.api.addRoute(route("Sunday social", "Ride", "fb1", "2030-08-10T09:00:00"));
		servers.api.addRoute(route("Bay trail", "Track", "fb1", "2030-08-10T09:00:00"));
		HomeActivity home = startHome();
		List<ListView> lists = openSignedIn(home, "fb1");
		List<String> texts = Screens.texts(home.getCurrentFragment().getView());
		assertTrue(texts.containsAll(Arrays.asList("ATTENDING", "ORGANISING", "TRACKS & TRAILS")));
		// This waits until the tracks list has drawn its row before reading row views.
		assertTrue(Screens.waitFor(() -> lists.get(2).getChildCount() == 1));
		assertEquals("Harbour loop", onlyRow(lists.get(0), true));
		assertEquals("Sunday social", onlyRow(lists.get(1), true));
		assertEquals("Bay trail", onlyRow(lists.get(2), true));

		ListView organising = lists.get(1);
		// Clicking position 0 of organising must open that route's details in the content frame.
		organising.performItemClick(organising.getChildAt(0), 0, 0);
		assertTrue(Screens.waitFor(() -> home.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame) instanceof ViewTrackRouteFragment));
		Fragment details = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(Screens.texts(details.getView()).contains("Sunday social"));
	}

	@Test
	public void scrolledRowsShowOnlyTheirOwnCommentCount() throws Exception {
		// Ten rides, days 10 to 19, are all created by fb1 and fill the organising list enough to
		// scroll. Only Ride 11 gets a comment.
		for (int day = 10; day < 20; day++) {
			int ride = servers.api.addRoute(route("Ride " + day, "Ride", "fb1", "2030-08-" + day + "T09:00:00"));
			if (day == 11) // the first plain row, below the hero card
				servers.comments.addComment("CCentral" + ride, "Ann", "Nice", null);
		}
		HomeActivity home = startHome();
		ListView organising = openSignedIn(home, "fb1").get(1);
		// This waits until Ride 11's row shows its count of 1.
		assertTrue(Screens.waitFor(() -> Screens.commentCounts(organising).contains("1")));
		organising.scrollListBy(organising.getHeight()); // the row of "Ride 11" is reused below
		// Straight after scrolling, no visible row may still show the 1 left on its reused view:
		// each count is blank or 0.
		assertTrue(Screens.commentCounts(organising).toString(), Screens.commentCounts(organising).stream().allMatch(c -> c.isEmpty() || c.equals("0")));
		// Once loading ends, every visible row shows its own count of 0.
		assertTrue(Screens.waitFor(() -> Screens.commentCounts(organising).stream().allMatch(c -> c.equals("0"))));
	}


	@Test
	public void attendingSomeoneElsesRideIsNotOrganisingAndEmptyTabsSaySo() throws Exception {
		// The ride is created by fb9 and attended by fb2, who signs in, so it must appear under
		// attending only.
		int ride = servers.api.addRoute(route("Harbour loop", "Ride", "fb9", "2030-07-05T08:00:00"));
		servers.api.attend(ride, "fb2");
		HomeActivity home = startHome();
		List<ListView> lists = openSignedIn(home, "fb2");
		assertTrue(Screens.waitFor(() -> lists.get(0).getChildCount() == 1));
		assertEquals("Harbour loop", onlyRow(lists.get(0), true));
		// The empty tabs have no rows but must show their placeholder texts.
		assertEquals(0, lists.get(1).getAdapter().getCount());
		assertEquals(0, lists.get(2).getAdapter().getCount());
		List<String> texts = Screens.texts(home.getCurrentFragment().getView());
		assertTrue(texts.toString(), texts.contains(home.getString(R.string.you_haven_t_organised_any_rides)));
		assertTrue(texts.contains(home.getString(R.string.there_are_no_tracks_trails)));
	}
}
