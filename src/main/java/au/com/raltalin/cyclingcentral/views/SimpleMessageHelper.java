/*
 * Drives a message window that callers supply. showMessageWindow fills its icon and text, makes it
 * visible and plays the in-animation. hideMessageWindow plays the out-animation and then makes the
 * window invisible. mIsMessageOn links the two: show does nothing while it is true, and hide does
 * nothing while it is false. In the auto-hide path the flag is set when the in-animation ends, and
 * a handler calls hideMessageWindow after MESSAGE_STAY_TIME.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.R;

public class SimpleMessageHelper {

    private final Context mContext;
    private boolean mIsMessageOn = false;
    private final View mSimpleMessageWindow;
    /**
     * Created on the constructing thread, so that thread needs a Looper, and the delayed hide runs
     * on it.
     */
    private final Handler mMessageWindowHandler;
    private final ImageView mSimpleMessageIcon;
    private final TextView mSimpleMessageText;
    /**
     * Milliseconds the message stays after the in-animation ends and before hiding starts.
     */
    private final long MESSAGE_STAY_TIME = 2000;

    public SimpleMessageHelper(Context ctx, View messageWindow) {
        mContext = ctx;
        mSimpleMessageWindow = messageWindow;
        mMessageWindowHandler = new Handler();
        mSimpleMessageIcon = (ImageView) mSimpleMessageWindow.findViewById(R.id.simple_message_icon);
        mSimpleMessageText = (TextView) mSimpleMessageWindow.findViewById(R.id.simple_message_text);
    }

    public void showMessageWindow(int resIcon, String message) {
        showMessageWindow(resIcon, message, false);
    }

    /**
     * With messageStays true no listener is attached, so no delayed hide is scheduled.
     */
    public void showMessageWindow(int resIcon, String message, boolean messageStays) {
        if (!mIsMessageOn) {
            mSimpleMessageIcon.setImageResource(resIcon);
            mSimpleMessageText.setText(message);

            Animation splashInAnimation = AnimationUtils.loadAnimation(mContext, R.animator.simple_message_on);

            if (!messageStays) {

                splashInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mIsMessageOn = true;
                        // If the in-animation ends at time t, hideMessageWindow runs at about t +
                        // 2000 ms.
                        mMessageWindowHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideMessageWindow();
                            }
                        }, MESSAGE_STAY_TIME);
                    }
                });
            }

            // Fill-after holds the window at the animation's last frame instead of snapping back
            // to its start.
            splashInAnimation.setFillAfter(true);
            mSimpleMessageWindow.setVisibility(View.VISIBLE);

            try {
                mSimpleMessageWindow.startAnimation(splashInAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared only when the out-animation ends, so a show call made during that
     * animation is ignored.
     */
    public void hideMessageWindow() {
        if (mIsMessageOn) {
            Animation splashOutAnimation = AnimationUtils.loadAnimation(mContext, R.animator.simple_message_off);
            splashOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsMessageOn = false;
                    // INVISIBLE keeps the window's layout space, so surrounding views do not
                    // shift.
                    mSimpleMessageWindow.setVisibility(View.INVISIBLE);
                }
            });

            splashOutAnimation.setFillAfter(true);
            try {
                mSimpleMessageWindow.startAnimation(splashOutAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
