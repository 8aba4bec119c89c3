/*
 * Shows one route as a header card. The constructor inflates hero_view into this vertical layout
 * and caches its child views, and setRoute fills them from a Route. setRoute sizes and colours the
 * top bar from the title, shows attendance and a formatted start time for rides, hides both for
 * tracks, and then asks CommentingEngine for the route's comments. The comment count arrives later
 * through a listener and is written into commentsTxt, so that text can change after the rest of
 * the card is drawn.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HeroView extends LinearLayout {

    View mView;
    Context mContext;
    private TextView commentsTxt;
    private TextView attending;
    private TextView ridedate;
    private LinearLayout attendinglayout;
    private TextView rideaddress;
    private ImageView miniUser;
    private ImageView miniComments;


    public HeroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        this.setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as root and attachToRoot true returns this view, so mView and the
        // lookups below search the card's own children.
        mView = inflater.inflate(R.layout.hero_view, this, true);
        commentsTxt = (TextView)mView.findViewById(R.id.comments);
        attending = (TextView)mView.findViewById(R.id.attendants);
        ridedate = (TextView)mView.findViewById(R.id.ridedate);
        attendinglayout = (LinearLayout)mView.findViewById(R.id.attendinglayout);
        rideaddress = (TextView)mView.findViewById(R.id.rideaddress);
        miniUser = (ImageView)mView.findViewById(R.id.mini_user_hero);
        miniComments = (ImageView)mView.findViewById(R.id.mini_comments_hero);

    }

    /**
     * Does nothing when the view or the route is null. RouteType must be non-null, because equals
     * is called on it. A type that is neither ride nor track keeps the bar's default colour and
     * leaves the date and attendance views as they were.
     */
    public void setRoute(Route route) {
        if (mView == null) return;
        if (route == null) return;

        TextView title = (TextView) mView.findViewById(R.id.ridetitle);
        title.setText(route.Title);

        View topbar = mView.findViewById(R.id.topbar);
        final float scale = this.mContext.getResources().getDisplayMetrics().density;
        int fixedlen = (int) (10 * scale);
        // measure(0,0) passes UNSPECIFIED specs, so the measured width is the title text's natural
        // width. With density 2.0 and a 180 px title, the bar gets 20 + 180 = 200 px.
        title.measure(0,0);

        int width = fixedlen + title.getMeasuredWidth();
        // The cast assumes the top bar sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topbar.getLayoutParams();
        params.width = width;
        topbar.setLayoutParams(params);

        if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE))
        {
            int color = this.mContext.getResources().getColor(R.color.meetupcolor);
            topbar.setBackgroundColor(color);

            String attendance = Integer.toString(route.Attendance);
            attending.setText(attendance + " Attending");
            miniUser.setVisibility(View.VISIBLE);

            // StartDateTime must match this pattern. Otherwise parse throws, the stack trace is
            // printed, and the date view keeps its previous text.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                Date d = formatter.parse(route.StartDateTime);
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM \u00b7 hh:mm a");
                String submitDate = sdf.format(d);
                SpannableStringBuilder sb = new SpannableStringBuilder(submitDate);

                final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(205, 55, 48));

                final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold

                // Indices 0 to 3 cover the first three characters, the start of the day name
                // written by EEE, which are shown bold in red (205, 55, 48).
                sb.setSpan(fcs, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE); //Color day string
                sb.setSpan(bss, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // make day string bold

                ridedate.setText(sb);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        else if (route.RouteType.equals(ServerData.DATA_TYPE_TRACK))
        {
            int color = this.mContext.getResources().getColor(R.color.trackcolor);
            topbar.setBackgroundColor(color);
            ridedate.setVisibility(View.GONE);
            attendinglayout.setVisibility(View.GONE);
        }
        //comments

        miniComments.setVisibility(View.VISIBLE);
        // Comments are keyed by the route id with a fixed prefix, so route 42 uses the key
        // CCentral42.
        String entitykey = "CCentral" + route.RouteId;
        getCommentRequest(entitykey);

        //address
        if (route.StartAddress != null)
            rideaddress.setText(route.StartAddress.displayText());

    }

    /**
     * On success the count is shown, for example 3 Comments. On error the listener does nothing,
     * so the earlier text stays.
     */
    public void getCommentRequest(String entityKey) {
        CommentingEngine commentEngine = CommentingEngine.getInstance();
        commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {

            @Override
            public void onError(String message) {

            }

            @Override
            public void onCommentList(List<Comment> comments) {
                String str = comments.size() + " Comments";
                commentsTxt.setText(str);
            }
        });

    }

}
