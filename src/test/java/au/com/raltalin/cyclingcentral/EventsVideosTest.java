/*
 * Checks the Cycling Events list and the Cycling Videos screens of HomeActivity under Robolectric,
 * opening them from the menu and comparing what they render against feed content set on
 * servers.feeds. The event tests build a JSON feed, open the list with openEvents and compare the
 * shown texts, grouped by month, with an expected order. The video tests share the home field,
 * open a video through openVideo, then tap related videos, press back, go fullscreen and recreate
 * the activity. The @Before handler collects uncaught exceptions from other threads into crashes,
 * and several tests assert that list stays empty. waitForRequestsSent waits for earlier requests
 * by queueing an empty AsyncTask behind them.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import au.com.raltalin.cyclingcentral.adapter.EventListAdapter;
import au.com.raltalin.cyclingcentral.adapter.VideoPagerAdapter;
import au.com.raltalin.cyclingcentral.fragment.RidesAttendingFragment;
import au.com.raltalin.cyclingcentral.fragment.VideoDetailFragment;
import au.com.raltalin.cyclingcentral.fragment.VideosFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.j2ee.moskvin.util.VideoWebChromeClient;

public class EventsVideosTest extends AppTest {

	/**
	 * Builds one event object with FixtureId fixed at 1; the values are pasted in without
	 * escaping, so they must hold no quotes or backslashes.
	 */
	private static String event(String name, String title, String start, String end) {
		return "{\"FixtureId\":1,\"CompetitionName\":\"" + name + "\",\"FixtureTitle\":\"" + title
				+ "\",\"FixtureStart\":\"" + start + "\",\"FixtureEnd\":\"" + end + "\"}";
	}

	/**
	 * The feed is set before startHome so the events screen reads it; the returned list may still
	 * be empty, which is why callers wait for rows or adapter counts.
	 */
	private ListView openEvents(String feed) throws Exception {
		servers.feeds.setContent(feed);
		HomeActivity home = startHome();
		home.switchContentView(home.getString(R.string.menu_cyclingevents));
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.eventslist) != null));
		return (ListView) home.findViewById(R.id.eventslist);
	}

	@Test
	public void eventsAreGroupedUnderMonthSeparatorsInDateOrder() throws Exception {
		// The feed order is August, 5 July, 12 July; the list is expected to sort by start date,
		// giving 5 children: JUL, Alpine, Harbour, AUG, Track World Cup.
		ListView list = openEvents("{\"events\":["
				+ event("Track World Cup", "Round 3", "2027-08-03 09:00:00", "2027-08-04 18:00:00") + ","
				+ event("Alpine Grand Tour", "Full race", "2027-07-05 09:00:00", "2027-07-27 18:00:00") + ","
				+ event("Harbour Criterium", "Round 2", "2027-07-12 09:00:00", "2027-07-12 18:00:00") + "]}");
		assertTrue(Screens.waitFor(() -> list.getChildCount() == 5));
		// Each separator gives one text and each event gives three (name, title, date range), so 2
		// + 3 × 3 = 11 texts.
		assertEquals(Arrays.asList("JUL", "Alpine Grand Tour", "Full race", "5 Jul . 27 Jul, 2027",
				"Harbour Criterium", "Round 2", "12 Jul . 12 Jul, 2027", "AUG", "Track World Cup", "Round 3",
				"3 Aug . 4 Aug, 2027"), Screens.texts(list));

		// 40 events over three days: events of one day keep the feed's order.
		String[] days = { "2027-08-03", "2027-07-12", "2027-07-05" };
		// With days[i % 3], E0, E3 … E39 (14 events) fall on 3 Aug, E1 … E37 (13) on 12 Jul, and
		// E2 … E38 (13) on 5 Jul.
		List<String> feed = new ArrayList<>(), expected = new ArrayList<>(List.of("JUL"));
		for (int i = 0; i < 40; i++)
			feed.add(event("E" + i, "", days[i % 3] + " 09:00:00", days[i % 3] + " 18:00:00"));
		// d = 2 lists the 5 July events first, then d = 1 lists 12 July, and AUG goes in just
		// before d = 0; that makes 1 + 13 + 13 + 1 + 14 = 42 entries.
		for (int d = 2; d >= 0; d--) {
			if (d == 0)
				expected.add("AUG");
			for (int i = d; i < 40; i += 3)
				expected.add("E" + i);
		}
		// Calls startHome again, so this second feed is read by a new activity.
		EventListAdapter adapter = (EventListAdapter) openEvents("{\"events\":[" + String.join(",", feed) + "]}").getAdapter();
		// 42 = 40 events plus the JUL and AUG separators.
		assertTrue(Screens.waitFor(() -> adapter.getCount() == 42));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(adapter.getItem(i).title == null ? adapter.getRealMonth(adapter.getItem(i).month) : adapter.getItem(i).title);
		assertEquals(expected, shown);
	}

	@Test
	public void unreadableEventsFeedLeavesListEmpty() throws Exception {
		// FixtureId is a non-numeric string and FixtureTitle is absent; the test expects the whole
		// feed to give no rows, not a partial list.
		ListView list = openEvents("{\"events\":[{\"FixtureId\":\"first\",\"CompetitionName\":\"Tour\","
				+ "\"FixtureStart\":\"2027-07-05 09:00:00\",\"FixtureEnd\":\"2027-07-06 18:00:00\"}]}");
		// Without this wait, a count of 0 could only mean that loading had not finished yet.
		waitForRequestsSent();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Waits until the requests sent so far have answered: AsyncTasks run one at a time, in order. */
	private static void waitForRequestsSent() {
		// A one-element array, because captured locals must be effectively final; both the task
		// and the wait lambda share this flag.
		boolean[] answered = { false };
		// This no-op task's onPostExecute can only run after it leaves the serial queue, behind
		// every request already queued.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				answered[0] = true;
			}
		}.execute();
		assertTrue(Screens.waitFor(() -> answered[0]));
	}

	/**
	 * Set by each video test before it calls current, openVideo or openVideos; the event tests use
	 * their own local activity instead.
	 */
	private HomeActivity home;

	private Fragment current() {
		return home.getCurrentFragment();
	}

	/** Opens Cycling Videos, waits for the first page's thumbnails and taps its video at the position. */
	private VideoDetailFragment openVideo(int position) {
		// Switches from the menu only when the grid is not already current, so a call after
		// backing out of a detail reuses the grid on screen.
		if (!(current() instanceof VideosFragment))
			home.switchContentView(home.getString(R.string.menu_cyclingvideos));
		// Waits until the grid has more than position children and every visible thumbnail holds a
		// BitmapDrawable, so the tap happens after the images have loaded.
		assertTrue(Screens.waitFor(() -> {
			GridView grid = (GridView) home.findViewById(R.id.video_gridview);
			if (grid == null || grid.getChildCount() <= position)
				return false;
			for (int i = 0; i < grid.getChildCount(); i++)
				if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.video_grid_image)).getDrawable() instanceof BitmapDrawable))
					return false;
			return true;
		}));
		GridView grid = (GridView) home.findViewById(R.id.video_gridview);
		grid.getChildAt(position).performClick();
		assertTrue(Screens.waitFor(() -> current() instanceof VideoDetailFragment));
		return (VideoDetailFragment) current();
	}

	@Test
	public void videoPagesGridAndDetail() throws Exception {
		home = startHome();
		// Position 3 is the fourth grid entry; its detail shows "Prologue", and the other four
		// videos are listed as related.
		VideoDetailFragment detail = openVideo(3);
		assertEquals(View.GONE, home.findViewById(R.id.videos_progress_bar_layout).getVisibility());
		ViewPager pager = (ViewPager) home.findViewById(R.id.video_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList("Highlights", "Interviews", "Features"), Arrays.asList(pager.getAdapter().getPageTitle(0),
				pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
		GridView grid = (GridView) home.findViewById(R.id.video_gridview);
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals(Arrays.asList("Stage 3 highlights", "Sat, 03 May", "07:30"), Screens.texts(grid.getChildAt(0)));
		assertEquals(Arrays.asList("Stage 2 highlights", "Fri, 02 May", "08:15"), Screens.texts(grid.getChildAt(1)));
		// The tab strip lies inside the pager, so its first two texts are the page titles.
		assertEquals(Arrays.asList("Highlights", "Interviews"), Screens.texts(pager).subList(0, 2)); // tab strip

		View view = detail.getView();
		List<String> texts = Screens.texts(view);
		// Text 0 belongs to the view's top area, so the title, date, time and description of the
		// video start at index 1.
		assertEquals(Arrays.asList("Prologue", "Wed, 30 Apr", "18:00",
				"A short time trial through the city sets the first leader's jersey."), texts.subList(1, 5));
		// Each related entry gives three texts (title, date, time), so their titles sit every
		// third text from index 6: 6, 9, 12, 15.
		assertEquals(Arrays.asList("Team presentation", "Stage 3 highlights", "Stage 2 highlights", "Stage 1 highlights"),
				Arrays.asList(texts.get(6), texts.get(9), texts.get(12), texts.get(15)));
		WebView player = (WebView) view.findViewById(R.id.video_detail_videoView);
		// The player URL carries the id of the opened video.
		assertTrue(shadowOf(player).getLastLoadedUrl().endsWith("/video_player/?context=cycling&id=5004"));

		// video_detail_grid00 is the first related entry, "Team presentation"; tapping it shows a
		// new detail fragment instead of changing the current one.
		view.findViewById(R.id.video_detail_grid00).performClick();
		assertTrue(Screens.waitFor(() -> current() != detail && current() instanceof VideoDetailFragment));
		assertEquals("Team presentation", Screens.texts(current().getView()).get(1));

		// The title bar is found by position (first child of the scroll view's first child); the
		// test expects its first child to lead back to the grid.
		ViewGroup titleBar = (ViewGroup) ((ViewGroup) ((ViewGroup) current().getView()
				.findViewById(R.id.video_detail_scroll_view)).getChildAt(0)).getChildAt(0);
		titleBar.getChildAt(0).performClick();
		assertTrue(Screens.waitFor(() -> current() instanceof VideosFragment));
	}

	@Test
	public void backLeavesFullscreenFirstThenClosesDetail() throws Exception {
		home = startHome();
		// The first round checks that a plain back from a detail returns to the grid.
		openVideo(0);
		Screens.back(home);
		assertTrue(Screens.waitFor(() -> current() instanceof VideosFragment));

		// The grid is already current here, so openVideo taps without going through the menu.
		VideoDetailFragment detail = openVideo(1);
		WebView player = (WebView) detail.getView().findViewById(R.id.video_detail_videoView);
		VideoWebChromeClient chrome = (VideoWebChromeClient) shadowOf(player).getWebChromeClient();
		// Calling onShowCustomView directly stands in for the player asking for fullscreen.
		chrome.onShowCustomView(new View(home), null);
		assertTrue(chrome.isVideoFullscreen());
		Screens.back(home);
		// Runs the work that the back press posted to the main looper before the fullscreen state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(chrome.isVideoFullscreen());
		// The first back press only leaves fullscreen; the same detail fragment must still be
		// shown.
		assertTrue(current() == detail);
		Screens.back(home);
		assertTrue(Screens.waitFor(() -> current() instanceof VideosFragment));
	}

	private final List<Throwable> crashes = new ArrayList<>(); // of threads other than the main one

	@Before
	public void keepCrashes() {
		// Exceptions thrown on the main thread still fail the test directly; this handler only
		// catches those from other threads.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void dropCrashes() {
		// Removed after each test so the handler, which holds this instance's list, does not carry
		// over to later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Waits only for the pager view, not for its pages, so tests can act before the content
	 * arrives.
	 */
	private void openVideos() {
		home.switchContentView(home.getString(R.string.menu_cyclingvideos));
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.video_pager) != null));
	}

	@Test
	public void fullscreenVideoTurnedToLandscapeKeepsAppRunning() throws Exception {
		home = startHome();
		WebView player = (WebView) openVideo(0).getView().findViewById(R.id.video_detail_videoView);
		((VideoWebChromeClient) shadowOf(player).getWebChromeClient()).onShowCustomView(new View(home), null);
		// Going fullscreen asks for landscape; the next line then does the recreation that this
		// turn would cause.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
		home = homeController.recreate().get(); // as the turn to landscape does
		// The recreated activity opens on the home screen, not on the video it left.
		assertTrue(Screens.waitFor(() -> current() instanceof RidesAttendingFragment));
		// Lets the requests started by the old screen finish, so any failure in their callbacks
		// has happened before crashes is checked.
		waitForRequestsSent();
		assertEquals(Arrays.asList(), crashes);
	}

	@Test
	public void leavingVideosBeforeTheirPagesArriveKeepsAppRunning() throws Exception {
		home = startHome();
		openVideos();
		ViewPager pager = (ViewPager) home.findViewById(R.id.video_pager);
		Screens.back(home);
		// The old pager gets its adapter even after the screen has been left.
		assertTrue(Screens.waitFor(() -> current() instanceof RidesAttendingFragment && pager.getAdapter() != null));
		// A fixed wait, because this thread is not followed by waitFor; any exception it throws
		// reaches crashes through the default handler.
		Thread.sleep(300); // the page thread adds its pages
		assertEquals(Arrays.asList(), crashes);
	}

	@Test
	public void unreadableVideoMenuKeepsAppRunning() throws Exception {
		// The feed holds a message instead of categories.
		servers.feeds.setContent("{\"menuAnswer\":\"Service unavailable\"}");
		home = startHome();
		openVideos();
		waitForRequestsSent(); // the menu URL
		waitForRequestsSent(); // the menu
		// Still on the videos screen after both answers: the app neither crashed nor moved away.
		assertTrue(current() instanceof VideosFragment);
	}

	@Test
	public void failedCategoryFeedsLeaveLaterPagesLoading() throws Exception {
		// 102 empty categories plus "kept" give the 103 pages awaited below, with "kept" last at
		// index 102.
		List<String> categories = new ArrayList<>();
		for (int i = 0; i < 102; i++)
			categories.add("{\"id\":\"c" + i + "\",\"name\":\"C" + i + "\"}");
		String kept = "{\"id\":\"kept\",\"name\":\"Kept\",\"entries\":[{\"id\":\"media/1\",\"title\":\"Kept video\","
				+ "\"published\":\"2014-05-03T07:30:00\"}]}";
		servers.feeds.setContent("{\"categories\":[" + String.join(",", categories) + "," + kept + "]}");
		home = startHome();
		openVideos();
		ViewPager pager = (ViewPager) home.findViewById(R.id.video_pager);
		assertTrue(Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 103));
		servers.feeds.setContent("{\"categories\":[" + kept + "]}"); // the other feeds are gone: 100 pages fail
		// Moves to every page so that each page requests its feed; waitFor(() -> true) lets the
		// looper run between moves.
		for (int i = 1; i < 103; i++) {
			pager.setCurrentItem(i, false);
			Screens.waitFor(() -> true);
		}
		// The last page comes after all the failed ones and must still show its single entry.
		GridView grid = (GridView) ((VideoPagerAdapter) pager.getAdapter()).getItem(102).getView().findViewById(R.id.video_gridview);
		assertTrue(Screens.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
	}
}
