/*
 * A ViewPager that claims each drag from its parent and filters swipes by direction. On every move
 * it stops ancestors from intercepting, then compares the move point with the down point. A mostly
 * rightward drag returns false without reaching ViewPager, while other drags and all other events
 * go to ViewPager. setChildId separately records distinct ids in a static array.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class UninterceptableViewPager extends ViewPager {

	private static final String LOG_TAG = "CyclingCentral";

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float xDistance, yDistance, lastX, lastY;
	float x1,x2,y1, y2, dy,dx;
    String direction;

    int nextIndex = 0;
	/**
	 * Static, so it is shared by all instances, while nextIndex is per instance. Capacity is 100
	 * ids; 0 entries match a childId of 0.
	 */
	private static int[] childIds;

	public void setChildId(int childId)
	{
		if (childIds == null)
			childIds = new int[100];

		for (int id : childIds) {
			if (id == childId) return;
		}

		childIds[nextIndex] = childId;
		nextIndex++;
	}

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	// Asking the parent not to intercept stops scrolling ancestors from taking over the gesture
	// once it moves.
	if (ev.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
	  getParent().requestDisallowInterceptTouchEvent(true);
	}

    switch (ev.getAction())
    {
        case MotionEvent.ACTION_DOWN:
            xDistance = yDistance = 0f;
            x1 = ev.getX();
            y1 = ev.getY();
            break;

        case MotionEvent.ACTION_MOVE:

                // A tie between dx and dy counts as vertical. Down at (100, 200) then a move to
                // (160, 220) gives dx 60 and dy 20, so the move is right and returns false. A move
                // to (40, 230) gives dx -60 and is passed on as left.
                x2 = ev.getX();
                y2 = ev.getY();
                dx = x2-x1;
                dy = y2-y1;

            // Use dx and dy to determine the direction...
                if(Math.abs(dx)>Math.abs(dy))
                {
                    if(dx>0) {
                        direction = "right";

                        Log.v(LOG_TAG, "onTouchEvent direction return  = " + direction + ",dx = " + dx + ", dy = "+dy);

                        return false;
                    }
                    else
                        direction = "left";
                }
                else
                {
                    if(dy>0)
                        direction = "down";
                    else
                        direction = "up";
                }

                Log.v(LOG_TAG, "onTouchEvent direction = "+direction + ",dx = " + dx + ", dy = "+dy);


            break;

        default:
            break;
    }

        return super.onTouchEvent(ev);
    }
}
