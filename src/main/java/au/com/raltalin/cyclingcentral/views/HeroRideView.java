/*
 * Card for one route that inflates hero_ride_view into itself and fills it from a Route in
 * setData. The rate and comment buttons only pass a string to the DialogRespondListener. Join and
 * cancel build an AttendRoute with IsAttending "true" or "false" and send it through
 * CyclingService only when a Facebook session is open and a Facebook ID is stored; with no open
 * session the UIEventListener is asked to log in. A successful reply updates the attendance count
 * and swaps the attending row and join button. Call setResponseListener and setData before any
 * click, since the handlers use the listeners and mRoute.
 */
package au.com.raltalin.cyclingcentral.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.DialogRespondListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.WebService;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;

import com.facebook.Session;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HeroRideView extends LinearLayout{

    Context mContext;
    View mView;
    private TextView attending;
    private TextView joinmeetup;
    TextView organisedtext;
    private TextView ridedate;
    private TextView rideaddress;
    private TextView attendingText;
    LinearLayout rating;
    private Button rateit;
    private Button comment;
    private DialogRespondListener mRespondListener;
    private UIEventListener mEventlistener;
    private TextView commentsTxt;
    
    
    private TextView                        cancelattend;
    private RelativeLayout                  attendingride;
    private RelativeLayout                  joinride;
    /**
     * Holds "true" or "false" from the last join or cancel click; it is read again when the reply
     * arrives and by sendAttendance, and stays null until a click.
     */
    private String                          mIsAttending;
    private Route                           mRoute;

    
    public HeroRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mContext = context;
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's views under this LinearLayout, so the
        // findViewById calls that follow search those children.
        mView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hero_ride_view, this, true);
        organisedtext = (TextView)mView.findViewById(R.id.organisedtext);
        ridedate = (TextView)mView.findViewById(R.id.ridedate);
        rideaddress = (TextView)mView.findViewById(R.id.rideaddress);
        attendingride = (RelativeLayout)mView.findViewById(R.id.attendingride);
        attendingText = (TextView)mView.findViewById(R.id.attending_text);
        attendingText.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));
        joinride = (RelativeLayout)mView.findViewById(R.id.joinride);
        rating = (LinearLayout)mView.findViewById(R.id.rating);
        cancelattend = (TextView)mView.findViewById(R.id.cancelattend);
        joinmeetup = (TextView)mView.findViewById(R.id.joinmeetup);
        joinmeetup.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));
        rateit = (Button) mView.findViewById(R.id.rateit);
        rateit.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));
        rateit.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only this string reaches the listener; the listener decides what rating means.
                mRespondListener.setResult("rateit");
                
            }
        });
        
        comment = (Button) mView.findViewById(R.id.comment);     
        comment.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));
        comment.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mRespondListener.setResult("comment");
                
            }
        });
        
        
        joinmeetup.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                // Stored before the session check so that sendAttendance can resend the same
                // choice after a login.
                mIsAttending = "true";
                
                // Only the UserFacebookId of this object is used afterwards, copied into the
                // attendance request.
                ServerData.GetARoute getARoute = new ServerData.GetARoute();
                getARoute.token = ServerData.APP_TOKEN;
                getARoute.RouteId = mRoute.RouteId;
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    getARoute.UserFacebookId = SharedPreferenceUtil.loadStringFromLocal(mContext, "PREF_KEY_FACEBOOK_ID");
                    // With an open session but no stored ID, the click sends nothing and asks for
                    // no login.
                    if (getARoute.UserFacebookId != null)
                    {
                        ServerData.AttendRoute attend = new ServerData.AttendRoute();
                        attend.token = ServerData.APP_TOKEN;
                        attend.RouteId = mRoute.RouteId;
                        attend.IsAttending = mIsAttending;
                        attend.UserFacebookId = getARoute.UserFacebookId;
                        attendRide(attend);
                    }
                } 
                else
                {
                    mEventlistener.postLogin();
                }
            }
        });
        
        
        cancelattend = (TextView) mView.findViewById(R.id.cancelattend);
        cancelattend.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                mIsAttending = "false";
                
                ServerData.AttendRoute attend = new ServerData.AttendRoute();
                attend.token = ServerData.APP_TOKEN;
                attend.RouteId = mRoute.RouteId;
                attend.IsAttending = mIsAttending;
                
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    attend.UserFacebookId = SharedPreferenceUtil.loadStringFromLocal(mContext, "PREF_KEY_FACEBOOK_ID");
                    if (attend.UserFacebookId != null)
                        attendRide(attend);
                } 
                else
                {
                    mEventlistener.postLogin();
                }
                
            }
        });
        
        
        
    }
    public void setResponseListener(DialogRespondListener listener, UIEventListener eventlistener){
        mRespondListener = listener;
        mEventlistener = eventlistener;
    }
    
    /**
     * A null route changes nothing. For rides, the organised label shows when the stored Facebook
     * ID equals the creator's or stitle is "MeetupDone"; other types hide it. RouteType, and for
     * rides CreatorFacebookId, must be non-null, because equals is called on them.
     */
    public void setData(Route route, String stitle) 
    {
        if (route != null)
        {
            mRoute = route;
            
            if (mView != null)
            {
                if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE))
                {
                    String FacebookId =  SharedPreferenceUtil.loadStringFromLocal(mContext, "PREF_KEY_FACEBOOK_ID");
                    if (route.CreatorFacebookId.equals(FacebookId) || (stitle != null && stitle.equals("MeetupDone")))
                    {
                        organisedtext.setVisibility(View.VISIBLE);
                    }
                    else
                        organisedtext.setVisibility(View.GONE);
                }
                else
                {
                    organisedtext.setVisibility(View.GONE);
                }    
                
                TextView title = (TextView) mView.findViewById(R.id.ridetitle);
                title.setText(route.Title);
                View topbar = mView.findViewById(R.id.topbar);
                View dividerTopbar = mView.findViewById(R.id.divider_topbar);
                
                // The top bar is the title's natural width plus 10 dp in pixels; measure(0, 0)
                // passes unspecified specs so the full text is measured. With density 2.0,
                // fixedlen is 20 px, so a 180 px title gives a 200 px bar.
                float scale = mContext.getResources().getDisplayMetrics().density;
                int fixedlen = (int) (10 * scale);
                
                title.measure(0, 0);
                int width = title.getMeasuredWidth() + fixedlen;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topbar.getLayoutParams();
                params.width = width;
                topbar.setLayoutParams(params);
                
                // Rides get the meetup colour; every other type gets the track colour and has its
                // join row hidden.
                if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE))
                {
                    int darkBlue = mContext.getResources().getColor(R.color.meetupcolor);
                    topbar.setBackgroundColor(darkBlue);
                    dividerTopbar.setBackgroundColor(darkBlue);
                }
                else
                {
                    int darkGreen = mContext.getResources().getColor(R.color.trackcolor);
                    topbar.setBackgroundColor(darkGreen);
                    dividerTopbar.setBackgroundColor(darkGreen);
                    joinride.setVisibility(View.GONE);
                }
                
                if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)){
                    // The server time has no zone and is read in the default time zone; the
                    // display shows the short day name, day, month name, a middle dot and a
                    // 12-hour time with AM or PM.
                    SimpleDateFormat firstFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        Date date = firstFormatter.parse(route.StartDateTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM · hh:mm a");
                        String submitDate = sdf.format(date);
                        
                        SpannableStringBuilder sb = new SpannableStringBuilder(submitDate); 
                        
                        // Span to set text color to some RGB value
                        final ForegroundColorSpan fcs = new ForegroundColorSpan(android.graphics.Color.rgb(205, 55, 48));

                        // Span to make text bold
                        final StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); 

                        // Set the text color for the first 3 characters (the day name)
                        sb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // The same three characters are also made bold; that span matches the day
                        // name only where the locale's short day name is three characters long.
                        sb.setSpan(bss, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ridedate.setText(sb);
                        
                    } catch (ParseException e) {
                        // If parsing fails, the date text keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }
                else if (route.RouteType.equals(ServerData.DATA_TYPE_TRACK)){
                    ridedate.setVisibility(GONE);
                }
                if (route.StartAddress != null)
                rideaddress.setText(route.StartAddress.displayText());
                
                // The server's flag picks which of the two is shown, and exactly one of them is
                // visible afterwards.
                if (!route.IsUserAttending){
                    attendingride.setVisibility(View.GONE); 
                    joinmeetup.setVisibility(View.VISIBLE);
                }
                else
                {
                    attendingride.setVisibility(View.VISIBLE); 
                    joinmeetup.setVisibility(View.GONE);
                }
                
            }
        }
    }
    
    /**
     * Sends the request asynchronously, and the listener runs when the service answers. A reply
     * with null Data changes nothing, parse errors are only printed, and onCompleteFailed does
     * nothing, so in those cases the views keep their state.
     */
    private void attendRide(ServerData.AttendRoute attendRoute)
    {
        CyclingService.attendRide(attendRoute ,new WebService.CyclingServiceRequest(), new CyclingService.WebserviceResponseListener() {
            

            
            @Override
            public void onCompleteSuccess(String jsonResult) {
                try {
                    
                    Log.v(HomeActivity.LOG_TAG, "attend a RIDE = " + jsonResult);
                    ObjectMapper mapper = JSONUtils.getMapper();
                    ServerData.SubmitResponse parseresp = mapper.readValue(jsonResult, ServerData.SubmitResponse.class);
                    if (parseresp.Data != null)
                    {
                        // The count comes from the reply, but the buttons follow mIsAttending at
                        // the time the reply arrives, so after two quick clicks both replies apply
                        // the later choice.
                        mRespondListener.updateCount(parseresp.Data.Attendance);
                        if (mIsAttending.equals("true"))
                        {
                            attendingride.setVisibility(View.VISIBLE);
                            joinmeetup.setVisibility(View.GONE);
                        }
                        else if (mIsAttending.equals("false"))
                        {
                            attendingride.setVisibility(View.GONE);
                            joinmeetup.setVisibility(View.VISIBLE);
                        }
                    }
                    
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onCompleteFailed(String jsonResult) {
                
            }
        });
    }
    
    /**
     * Resends the last choice for the current route and needs setData first, because mRoute is
     * read. The ID is loaded only while a session is open, and the request is sent only when that
     * field is non-null.
     */
    public void sendAttendance() {
        ServerData.AttendRoute attend = new ServerData.AttendRoute();
        attend.token = ServerData.APP_TOKEN;
        attend.RouteId = mRoute.RouteId;
        attend.IsAttending = mIsAttending;
        
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            attend.UserFacebookId = SharedPreferenceUtil.loadStringFromLocal(mContext, "PREF_KEY_FACEBOOK_ID");
            
        }
        if (attend.UserFacebookId != null)
            attendRide(attend);
    }
}
