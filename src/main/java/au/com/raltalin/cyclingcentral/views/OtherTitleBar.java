/*
 * A title bar inflated from other_title_bar that exposes its title, menu icon and list icon, takes
 * click listeners for both icons, and can show or hide itself. When hosted in HomeActivity it
 * watches every touch passing through it. A touch-up inside the menu icon flips the icon and
 * isHam, and any move disables the activity's sliding menu. Each event is then dispatched to the
 * children as usual, so the listeners set here still fire.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;

/**
 * Title bar whose menu icon toggles between hamburger and close on each touch-up on it.
 */
public class OtherTitleBar extends RelativeLayout
{
	private Context mContext;
	private final View mTitleBar;
	public final TextView mTitle;
	public final ImageView mMenu, mListItems;
	/**
	 * True while the hamburger icon is shown. dispatchTouchEvent and resetTitleBarFlag keep it in
	 * step with the icon.
	 */
	private boolean isHam = true;
	private static final String LOG_TAG = "CyclingCentral";


	public OtherTitleBar(final Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the returned view is this bar itself, so hide and show change
		// this view's own visibility.
		mTitleBar = inflater.inflate(R.layout.other_title_bar, this, true);

		mMenu = (ImageView) mTitleBar.findViewById(R.id.sbs_icon);
		mTitle = (TextView) mTitleBar.findViewById(R.id.title);
		mListItems = (ImageView) mTitleBar.findViewById(R.id.listitems);
		mListItems.setTag("start");

	}


    public void setOnMenuClickListener(View.OnClickListener listener)
    {
        mMenu.setOnClickListener(listener);
    }

    public void setOnListClickListener(View.OnClickListener listener)
    {
        mListItems.setOnClickListener(listener);
    }

	public void hide()
	{
		mTitleBar.setVisibility(View.GONE);
	}

	public void show()
	{
		mTitleBar.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) 
	{
		mTitle.setText(title);
	}

    /**
     * Forces the hamburger icon and its flag.
     */
    public void resetTitleBarFlag()
    {
        mMenu.setImageResource(R.drawable.hamburger);
        isHam = true;
    }


    /**
     * Runs before the children get the event, so the toggle happens even when the icon's own click
     * listener handles the same tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatchTouchEvent;

        // The toggle reacts to a touch-up on the menu icon only, as that tap opens or closes the menu.
        if (mContext instanceof HomeActivity) {
            HomeActivity activity = (HomeActivity) mContext;
            int action = ev.getAction();

            switch (action) {

                case MotionEvent.ACTION_UP:
                    Rect rect = new Rect();
                    // getHitRect gives the icon's bounds in its parent's coordinates, and these
                    // are compared with the event's coordinates in this bar.
                    mMenu.getHitRect(rect);
                    if (!rect.contains((int) ev.getX(), (int) ev.getY()))
                        break;
                    if (isHam) {
                        mMenu.setImageResource(R.drawable.close);
                        isHam = !isHam;
                    } else {
                        mMenu.setImageResource(R.drawable.hamburger);
                        isHam = !isHam;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Any drag over the bar turns off sliding on the activity's menu.
                    activity.slidingMenu.setSlidingEnabled(false);


                    break;


            }


            // The result of normal dispatch is returned, so the tracking above never consumes an
            // event.
            dispatchTouchEvent = super.dispatchTouchEvent(ev);

        } else {
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        }

        return dispatchTouchEvent;


    }
}
