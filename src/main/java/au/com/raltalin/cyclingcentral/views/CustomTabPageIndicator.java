package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling row of tabs for a ViewPager, one per page, labelled with the adapter's
 * page titles (which carry their own padding spaces). The current page's tab is marked (bold
 * white text on a darker background) and scrolled into view; a tap on a tab selects its page, and
 * swiping the pager moves the mark.
 */
public class CustomTabPageIndicator extends HorizontalScrollView {

	private static final int SELECTED_BG = Color.parseColor("#333333");
	private static final int NORMAL_BG = Color.parseColor("#1A1A1A");
	private static final int SELECTED_TEXT = Color.WHITE;
	private static final int NORMAL_TEXT = Color.parseColor("#A6A6A9");

	private final LinearLayout mTabs;
	private ViewPager mViewPager;

	public CustomTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// With fill viewport and weight 1, tabs narrower than the view are stretched to share its
		// full width.
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		// The row is only as wide as its tabs, so it scrolls once they overflow.
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// setOnPageChangeListener replaces any listener set on the pager before, so other code
		// must not set one afterwards.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentTab(position);
			}
		});
		// Calling this again rebuilds the tabs. Changes to the adapter's pages show only after
		// another call.
		mTabs.removeAllViews();
		// The pager must already have its adapter, and the count is read now.
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setSingleLine(true);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
		// onPageSelected is not called for the page already showing, so that page is marked here.
		setCurrentTab(pager.getCurrentItem());
	}

	private void setCurrentTab(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			// Every child is a TextView, because only setViewPager adds children.
			TextView tab = (TextView) mTabs.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
			tab.setBackgroundColor(selected ? SELECTED_BG : NORMAL_BG);
			if (selected) {
				// This centres the tab. For example, a view 400 wide and a tab at left 600, 100
				// wide, scroll to 450. Before layout, left and widths are 0.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}
}
