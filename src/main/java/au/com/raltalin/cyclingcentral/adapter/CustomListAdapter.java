/*
 * Feeds a ListView with cycling routes, section separators and an optional hero header, choosing
 * one of three row layouts for each position. Separators are Route objects carrying only a Title,
 * and their indexes in mData are recorded in mSeparatorsSet so getItemViewType can tell them
 * apart. The hero case depends on the content type string and the createdByMe flag, and it applies
 * only to position 0. getView inflates a layout per type and caches its child views in a holder
 * stored as the view tag. It then binds ride, track and distance details and starts an
 * asynchronous comment count through getCommentRequest. Items and separators must be added in
 * display order, because separator indexes are taken at insertion time.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.Coordinates;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.views.HeroView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import ru.j2ee.moskvin.util.LocationUtils;

public class CustomListAdapter extends BaseAdapter {

    /**
     * Backing list for every row, including separators and the hero row at index 0; getItems hands
     * out this same list.
     */
    private ArrayList<Route> mData = new ArrayList<Route>();

    /**
     * Indexes into mData that are separator rows. Each is recorded as mData.size() - 1 right after
     * the add, so removing or reordering entries in mData would leave these indexes pointing at
     * the wrong rows.
     */
    private TreeSet mSeparatorsSet = new TreeSet();
    private LayoutInflater mInflater;
    /**
     * Matched by substring against the constants below and against RoutetrackAdapter's MEETUPS and
     * TRAILS to decide the hero row, the bar colours and which details each row shows.
     */
    private String mcontent_type ;
    private Context mContext;
    public static final String ATTENDING_CONTENT = "ATTENDING";
    public static final String ORGANISING_CONTENT = "ORGANISING";
    public static final String TRACKS_AND_TRAILS_CONTENT = "TRACKS & TRAILS";
    /**
     * Only matters for TRACKS & TRAILS content: when true, position 0 is shown as the hero row.
     */
    private boolean createdByMe;
    /**
     * The number of types of Views that will be returned by this adapter.
     */
    private static final int TYPE_MAX_COUNT = 3;

    /**
     * The flag becomes createdByMe; the context is used for resources and for reading the stored
     * current location.
     */
    public CustomListAdapter(String contenttype, Context context,LayoutInflater inflater,boolean flag){
        mcontent_type = contenttype;
        mContext=context;
        mInflater = inflater;
        createdByMe = flag;
    }


    /**
     * Holder for hero rows, kept apart from ViewHolder so that a recycled hero view's tag is cast
     * to its own type.
     */
    private class HeroHolder{
        HeroView heroView;
    }

    /**
     * Child views of an item or separator row, looked up once at inflation; separator rows fill
     * only textView.
     */
    private class ViewHolder{
        View colorbar;
        View colorbar_1;
        TextView textView;
        TextView ridedate;
        TextView attendcount;
        TextView commentscount;
        TextView distance_txt;
        ImageView attendingicon;
        ImageView commenticon;
    }

    public void addItem(final Route item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Appends a header row as a Route holding only the title, since binding reads nothing else for
     * separators.
     */
    public void addSeparatorItem(final String item) {
        Route r = new Route();
        r.Title = item;
        mData.add(r);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }


    /**
     * These values must stay within 0 to TYPE_MAX_COUNT - 1, because ListView uses them to index
     * its per-type recycle pools.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_HERO = 2;



    /**
     * The hero check comes first, so in the matching content types position 0 is a hero row even
     * if it was added as a separator.
     */
    @Override
    public int getItemViewType(int position) {
        if((mcontent_type.contains(ATTENDING_CONTENT) || mcontent_type.contains(ORGANISING_CONTENT)
                || (mcontent_type.contains(TRACKS_AND_TRAILS_CONTENT) && createdByMe))&& position == 0)
            return TYPE_HERO;
        else
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Route getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted before others.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        HeroHolder heroholder = null;
        int type = getItemViewType(position);
        int topcolor,trackcolor;

        System.out.println("getView " + position + " " + convertView +" type = " + type);
        // A new view is inflated only when ListView has none to recycle. The holder goes into the
        // tag so that rebinding skips findViewById.
        if (convertView == null) {
            switch(type){
                case TYPE_ITEM:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item1, null);
                    holder.colorbar = convertView.findViewById(R.id.topbar);
                    holder.colorbar_1 = convertView.findViewById(R.id.topbar_1);

                    // Sets the initial bar colour by content type; binding below repaints both
                    // bars for ride and track routes.
                    if(RoutetrackAdapter.TRAILS.contains(mcontent_type)){
                        holder.colorbar.setBackground(mContext.getResources().getDrawable(R.color.sbs_track_color));
                        holder.colorbar_1.setBackground(mContext.getResources().getDrawable(R.color.sbs_track_color));
                    }
                    else if(RoutetrackAdapter.MEETUPS.equals(mcontent_type)){
                        holder.colorbar.setBackground(mContext.getResources().getDrawable(R.color.sbs_red));
                        holder.colorbar_1.setBackground(mContext.getResources().getDrawable(R.color.sbs_red));
                    }
                    holder.textView = (TextView)convertView.findViewById(R.id.text);
                    holder.ridedate = (TextView)convertView.findViewById(R.id.ridedate);
                    holder.attendcount = (TextView)convertView.findViewById(R.id.attendants_count);
                    holder.commentscount = (TextView)convertView.findViewById(R.id.comments_count);
                    holder.distance_txt = (TextView)convertView.findViewById(R.id.distance_txt);
                    holder.attendingicon = (ImageView)convertView.findViewById(R.id.attendants_image);
                    holder.commenticon = (ImageView)convertView.findViewById(R.id.comments_image);
                    convertView.setTag(holder);
                    break;
                case TYPE_SEPARATOR:
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.item2, null);
                    holder.textView = (TextView)convertView.findViewById(R.id.textSeparator);
                    convertView.setTag(holder);
                    break;
                case TYPE_HERO:
                    heroholder = new HeroHolder();
                    convertView = mInflater.inflate(R.layout.item3, null);
                    heroholder.heroView = (HeroView) convertView.findViewById(R.id.attendinghero);
                    convertView.setTag(heroholder);
                    break;

            }
        }
        else{
            // Because getViewTypeCount reports three types, ListView hands back only a view of the
            // same type, so the tag cast matches the holder class.
            if(type==TYPE_HERO)
                heroholder = (HeroHolder) convertView.getTag();
            else
                holder = (ViewHolder) convertView.getTag();
        }

        final Route route = mData.get(position);
        // The route is kept on the row under the route_id key, separate from the holder tag.
        if ( route!=null)
            convertView.setTag(R.id.route_id, route);

        if (type == TYPE_HERO) {
            heroholder.heroView.setRoute(route);
        } else if (type == TYPE_ITEM) {
            holder.textView.setText(route.Title);

            // colorbar_1 is sized to the title's natural one-line width plus 10dp. For example, at
            // density 2.0 with a 150px title, the width is 150 + 20 = 170px.
            final float scale = mContext.getResources().getDisplayMetrics().density;
            int pixels = (int) (10 * scale); // 10dip of extra space
            holder.textView.measure(0, 0);
            int textwidth = holder.textView.getMeasuredWidth() + pixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.colorbar_1.getLayoutParams();
            layoutParams.width = textwidth;
            holder.colorbar_1.setLayoutParams(layoutParams);

            topcolor = mContext.getResources().getColor(R.color.meetupcolor);
            trackcolor = mContext.getResources().getColor(R.color.trackcolor);

            // Ride dates arrive as yyyy-MM-dd'T'HH:mm:ss and are shown as weekday, day, month and
            // 12-hour time. The first three characters, the abbreviated weekday such as "Sat", get
            // a red bold span.
            if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)) {
                holder.colorbar.setBackgroundColor(topcolor);
                holder.colorbar_1.setBackgroundColor(topcolor);
                SimpleDateFormat firstFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    Date date = firstFormatter.parse(route.StartDateTime);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM \u00b7 hh:mm a");
                    String submitDate = sdf.format(date);
                    SpannableStringBuilder sb = new SpannableStringBuilder(submitDate);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(205, 55, 48));
                    StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
                    sb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    sb.setSpan(bss, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.ridedate.setText(sb);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            } else if (route.RouteType.equals(ServerData.DATA_TYPE_TRACK)) {
                holder.colorbar.setBackgroundColor(trackcolor);
                holder.colorbar_1.setBackgroundColor(trackcolor);
                // Tracks hide distance and attendance here, but later blocks can show them again.
                // For content other than TRAILS, attendance is shown again with the route's count,
                // and MEETUPS or TRAILS content shows distance again.
                holder.distance_txt.setVisibility(View.GONE);
                holder.attendingicon.setVisibility(View.GONE);
                holder.attendcount.setVisibility(View.GONE);

                String address = route.StartAddress.Line1 + "," + route.StartAddress.Line2;
                holder.ridedate.setText(address);
            }

            // Visibility is set explicitly on each bind because a recycled view keeps the
            // visibility of the row it last showed.
            if(mcontent_type.contains(ATTENDING_CONTENT) || mcontent_type.contains(ORGANISING_CONTENT)){
                holder.distance_txt.setVisibility(View.GONE);
                holder.commenticon.setVisibility(View.VISIBLE);
                holder.attendingicon.setVisibility(View.VISIBLE);
            }
            if(mcontent_type.contains(RoutetrackAdapter.MEETUPS) || mcontent_type.contains(RoutetrackAdapter.TRAILS)){
                holder.distance_txt.setVisibility(View.VISIBLE);
                holder.commenticon.setVisibility(View.VISIBLE);
                ServerData.Address addr = route.StartAddress;
                // The current position is read from shared preferences under CURRENT_LOC_LAT and
                // CURRENT_LOC_LON. The distance to the start address goes through
                // LocationUtils.roundTwoDecimals, and the number with "km" is rendered bold,
                // followed by "Away".
                final float lat = SharedPreferenceUtil.loadFloatFromLocal(mContext, "CURRENT_LOC_LAT");
                final float lon = SharedPreferenceUtil.loadFloatFromLocal(mContext, "CURRENT_LOC_LON");
                Coordinates curCoordinates = new Coordinates(lat, lon);
                double distance = LocationUtils.CalculateDistance(addr.GeoLatitude,addr.GeoLongtitude,curCoordinates.getLat(), curCoordinates.getLon());
                String sDist = "<html><b>"+Double.toString(LocationUtils.roundTwoDecimals(distance)) + " km </b> Away";
                holder.distance_txt.setText(Html.fromHtml(sDist));
                // Trails rows show a fuller address line and no attendance; meetup rows show
                // attendance.
                if(mcontent_type.contains(RoutetrackAdapter.TRAILS)){
                    String address = route.StartAddress.Line1 + " , " + route.StartAddress.City + " " + route.StartAddress.State + " " + route.StartAddress.PostCode;
                    holder.ridedate.setText(address);
                    holder.attendingicon.setVisibility(View.GONE);
                    holder.attendcount.setVisibility(View.GONE);
                }
                else{
                    holder.attendingicon.setVisibility(View.VISIBLE);
                    holder.attendcount.setVisibility(View.VISIBLE);
                }
            }else{
                holder.distance_txt.setVisibility(View.GONE);
            }
            // Each bind starts an asynchronous count request; its result is written only while
            // the TextView still shows this route after recycling.
            final String entitykey = "CCentral"+route.RouteId;
            getCommentRequest(entitykey, holder.commentscount);
            holder.commenticon.setVisibility(View.VISIBLE);
            // This block runs last, so for any content except TRAILS the attendance icon and count
            // end up visible, whatever the branches above set.
            if(!mcontent_type.contains(RoutetrackAdapter.TRAILS)){
                String attendance = Integer.toString(route.Attendance);
                holder.attendingicon.setVisibility(View.VISIBLE);
                holder.attendcount.setVisibility(View.VISIBLE);
                holder.attendcount.setText(attendance);
            }
        } else {
            // Separator rows show only their title.
            holder.textView.setText(route.Title);
        }

        return convertView;
    }


    /**
     * Clears the count only when the TextView last showed a different key, then tags it with this
     * key. The callback writes the list size only if the tag still matches, so a response for a
     * row that has since been recycled is dropped. Errors are ignored, which leaves the field
     * blank or holding its earlier count.
     */
    public void getCommentRequest(final String entityKey, final TextView commentsTxt) {
        if (!entityKey.equals(commentsTxt.getTag())) commentsTxt.setText("");
        commentsTxt.setTag(entityKey);
        CommentingEngine commentEngine = CommentingEngine.getInstance();
        commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {
            @Override
            public void onError(String message) {
            }

            @Override
            public void onCommentList(List<Comment> comments) {
                String str = Integer.toString(comments.size());
                if (entityKey.equals(commentsTxt.getTag())) commentsTxt.setText(str);
            }

        });

    }

    /**
     * Letter header for alphabetical lists: 'b' becomes the title "B", and its index is recorded
     * like any other separator.
     */
    public void addSeparatorItem(char key) {
        Route r = new Route();
        r.Title =""+key;
        r.Title = r.Title.toUpperCase();
        mData.add(r);
        // save separator position
        mSeparatorsSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }


    /**
     * Returns the live list, not a copy; changes made through it do not call notifyDataSetChanged.
     */
    public List<Route> getItems() {
        return mData;
    }

}
