package au.com.raltalin.cyclingcentral;

import android.view.View;

import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import replacement.Servers;

/** Base of the job tests: fresh server replacements, signed out, and HomeActivity started as the app starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Servers servers;
	/** The controller of the HomeActivity that startHome started last. */
	protected ActivityController<HomeActivity> homeController;

	@Before
	public void startServers() {
		// Fresh server replacements for every test, stopped again in @After.
		servers = Servers.start();
		// Clearing the session and profile makes every test start signed out, whatever an earlier
		// test did.
		Session.setActiveSession(null);
		Session.setTestProfile(null, null, null);
		// SharedPreferenceUtil keeps its preferences in a static field, which outlives a test.
		SharedPreferenceUtil.getEditor(RuntimeEnvironment.getApplication()).clear().commit();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** Starts HomeActivity and waits until the home screen's rides request has answered. */
	protected HomeActivity startHome() {
		// setup() drives the activity through create, start and resume, as a normal launch does.
		homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		// The progress layout is hidden only after the rides reply, so a view that does not exist
		// yet keeps the wait going.
		Screens.waitFor(() -> home.findViewById(R.id.progress_bar_layout) != null
				&& home.findViewById(R.id.progress_bar_layout).getVisibility() == View.GONE);
		return home;
	}

	/** Signs in as the stand-in Facebook profile and stores its id, as the login screen does. */
	protected void signIn(String facebookId, String firstName, String lastName) {
		Session.setTestProfile(facebookId, firstName, lastName);
		Session.openTestSession();
		// commit rather than apply, so the id is stored before the test goes on.
		SharedPreferenceUtil.getEditor(RuntimeEnvironment.getApplication())
				.putString("PREF_KEY_FACEBOOK_ID", facebookId).commit();
	}
}
