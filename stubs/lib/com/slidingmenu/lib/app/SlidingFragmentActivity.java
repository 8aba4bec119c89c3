/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity: a FragmentActivity whose window holds a
 * SlidingMenu; setContentView puts the content above, setBehindContentView the menu behind.
 */
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
