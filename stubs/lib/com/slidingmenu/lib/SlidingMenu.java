/*
 * Stand-in for the SlidingMenu library's SlidingMenu: a frame holding the menu ("behind") under the
 * content ("above"). Showing the menu shifts the content right by the view's width less the behind
 * offset, so the menu shows beside it; the menu is invisible while the content covers it. No swipe
 * gestures, animation or shadow.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		update();
	}

	/** Inflates the layout as the content, above the menu. */
	public void setContent(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, above, true);
	}

	/** Inflates the layout as the menu, behind the content. */
	public void setMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** Only LEFT is drawn. */
	public void setMode(int mode) {
	}

	/** No gestures, so no touch mode. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** No shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** No gestures, so the menu only moves through toggle, showMenu and showContent. */
	public void setSlidingEnabled(boolean enabled) {
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		update();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	/**
	 * animate is ignored here and the content jumps at once, unlike the library, which slides it
	 * when animate is true.
	 */
	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		update();
	}

	public void showContent() {
		menuShowing = false;
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		above.setTranslationX(menuShowing ? width - behindOffset : 0);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}
}
