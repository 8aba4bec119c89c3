/*
 * Checks the state HomeActivity starts in: MenuFragment in the menu frame, RidesAttendingFragment
 * as content, the sliding menu closed and the not-attending panel visible.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import au.com.raltalin.cyclingcentral.fragment.MenuFragment;
import au.com.raltalin.cyclingcentral.fragment.RidesAttendingFragment;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

	@Test
	public void startsWithMenuBehindAndHomeInContent() {
		HomeActivity home = startHome();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		assertTrue(home.getCurrentFragment() instanceof RidesAttendingFragment);
		assertFalse(home.slidingMenu.isMenuShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homenotattending).getVisibility());
	}
}
