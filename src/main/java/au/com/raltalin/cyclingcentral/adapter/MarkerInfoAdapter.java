/*
 * Binds each route in a list to a row showing its title, a coloured bar sized to that title, the
 * start time or distance, attendance and a comment count fetched in the background. getView
 * inflates a row or recycles one through its ViewHolder, fills it from the MarkerAdapterClass
 * entry at that position, then calls getCommentRequest, which writes the count only while the row
 * still shows the same route. After the first inflated row is laid out, its height goes into
 * itemHeight and the MapListener is told to update its layout. A row click sends the entry to the
 * UIEventListener, then notifies the MapListener.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.fragment.MapListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.Coordinates;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.j2ee.moskvin.util.LocationUtils;

@SuppressWarnings("deprecation")
public class MarkerInfoAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied; getCount, getItem, getView and the click handler
	 * read it at call time, so a click delivers whatever entry sits at that position when the row
	 * is tapped.
	 */
	public ArrayList<MarkerAdapterClass> propertyNames;
    private MapListener mMapListener;
	private UIEventListener markerlistener;
	/**
	 * Read once from shared preferences in the constructor, so every distance uses the location
	 * stored when the adapter was built.
	 */
	private Coordinates curCoordinates;
	private RelativeLayout mapLayout;
	public int itemHeight;
	int selectedPosition = AdapterView.INVALID_POSITION;
	
	public MarkerInfoAdapter(Context appContext, LayoutInflater inflater, ArrayList<MarkerAdapterClass> results, MapListener listener,UIEventListener ilistener) {
		mContext = appContext;
		propertyNames = results;
		mInflater = inflater;
		markerlistener = ilistener;
		mMapListener = listener;
		
		float lat = SharedPreferenceUtil
				.loadFloatFromLocal(mContext, "CURRENT_LOC_LAT");
		float lon = SharedPreferenceUtil
				.loadFloatFromLocal(mContext, "CURRENT_LOC_LON");
		curCoordinates = new Coordinates(lat, lon);
	}

	/**
	 * Set as soon as the listener is registered, before any layout happens, so a second row
	 * inflated in the same pass does not add another listener; until that layout runs, itemHeight
	 * stays 0.
	 */
	private boolean updateLayoutView = false;
	
	@Override
	public int getCount() {
		return propertyNames.size();
	}

	@Override
	public Object getItem(int position) {
		return propertyNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.marker_row_view, null);			
				
				final View tempView = convertView;
				
				// Measure the first inflated row once so the map can size its layout
				if(updateLayoutView == false)
				{
					// The listener removes itself on its first call, so itemHeight and
					// updateLayout are set once even though global layout passes repeat.
					convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							
							itemHeight =  tempView.getHeight();
							mMapListener.updateLayout();		
							
							tempView.getViewTreeObserver().removeGlobalOnLayoutListener(this);	
							
						}
					});
					
					updateLayoutView = true;
				}
				
				
				
				holder = new ViewHolder();

				holder.colorbar = convertView.findViewById(R.id.topbar);
				holder.colorbar_1 = convertView.findViewById(R.id.topbar_1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.PropertyName);
				holder.mView = convertView;
				holder.ridedate = (TextView) convertView
						.findViewById(R.id.ridedate);
				holder.attendantsimage = (ImageView) convertView
						.findViewById(R.id.attendants_image);
				holder.attendcount = (TextView) convertView
						.findViewById(R.id.attendants_count);
				holder.commentscount = (TextView) convertView
						.findViewById(R.id.comments_count);
				holder.distance_txt = (TextView) convertView
						.findViewById(R.id.distance_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


				holder.textView
						.setText(propertyNames.get(position).propertyTitle);
				
				Route route = propertyNames.get(position).mRoute;
				float scale = mContext.getResources().getDisplayMetrics().density;
				int fixedlen = (int) (10 * scale);
				// measure(0, 0) passes an UNSPECIFIED spec, so the width is the title's
				// unconstrained width, not the width the row allows.
				holder.textView.measure(0, 0);
				
				// The bar is the title width plus 10 dp; at density 2.0 fixedlen is 20 px, so a
				// title measuring 180 px gives a 200 px bar.
				int width = holder.textView.getMeasuredWidth() + fixedlen;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.colorbar_1.getLayoutParams();
				params.width = width;
				holder.colorbar_1.setLayoutParams(params);
				
				
				int topcolor = mContext.getResources().getColor(
						R.color.meetupcolor);
				int trackcolor = mContext.getResources().getColor(
						R.color.trackcolor);
				ServerData.Address StartAddress = route.StartAddress;
				
				if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)) {
					// Ride rows turn these views back on, because a recycled view may have hidden
					// them while it showed a track.
					holder.distance_txt.setVisibility(View.VISIBLE);
					holder.attendantsimage.setVisibility(View.VISIBLE);
					holder.attendcount.setVisibility(View.VISIBLE);
					// Set top bar color
					holder.colorbar.setBackgroundColor(topcolor);
					holder.colorbar_1.setBackgroundColor(topcolor);
					// Set event time
					SimpleDateFormat sdf;
					// The server time has no zone, so it is read in the default time zone and
					// reformatted as weekday, day, month, then 12-hour time with AM/PM; on a
					// ParseException, ridedate keeps whatever text the view last held.
					SimpleDateFormat firstFormatter = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					try {

						Date date = firstFormatter
								.parse(route.StartDateTime);

						sdf = new SimpleDateFormat("EEE d MMM \u00b7 hh:mm a");
						
						String submitDate = sdf.format(date);
						SpannableStringBuilder sb = new SpannableStringBuilder(
								submitDate);
						ForegroundColorSpan fcs = new ForegroundColorSpan(
								Color.rgb(255, 255, 255));

						StyleSpan bss = new StyleSpan(Typeface.BOLD);
						// div spanable string
						int split = 3;

						// Only the first three characters, the weekday abbreviation under an
						// English locale, become white and bold; the rest keeps the TextView's own
						// style.
						sb.setSpan(fcs, 0, split, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						sb.setSpan(bss, 0, split, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

						holder.ridedate.setText(sb);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					// Distance
					double distance = LocationUtils.CalculateDistance(
							StartAddress.GeoLatitude, StartAddress.GeoLongtitude,
							curCoordinates.getLat(), curCoordinates.getLon());
					// Html.fromHtml bolds only the number and "km"; if roundTwoDecimals returns
					// 3.46, the text reads "3.46 km Away".
					String sDist = "<html><b>" + Double
							.toString(LocationUtils.roundTwoDecimals(distance))
							+ " km </b> Away";
					holder.distance_txt.setText(Html.fromHtml(sDist));
				} else if (route.RouteType.equals(ServerData.DATA_TYPE_TRACK)) {
					// Set top bar color
					holder.colorbar.setBackgroundColor(trackcolor);
					holder.colorbar_1.setBackgroundColor(trackcolor);
					// Track rows hide the distance and attendance views and put the distance in
					// ridedate, the slot that ride rows use for the start time.
					holder.distance_txt.setVisibility(View.GONE);
					holder.attendantsimage.setVisibility(View.GONE);
					holder.attendcount.setVisibility(View.GONE);
					
					// Distance
					double distance = LocationUtils.CalculateDistance(
							StartAddress.GeoLatitude, StartAddress.GeoLongtitude,
							curCoordinates.getLat(), curCoordinates.getLon());
					String sDist = "<html><b>" + Double
							.toString(LocationUtils.roundTwoDecimals(distance))
							+ " km </b> Away";
					
					holder.ridedate.setText(Html.fromHtml(sDist));
				}
				String attendance = Integer.toString(route.Attendance);
				holder.attendcount.setText(attendance);

				// Comment entity key for this route
				String entitykey = "CCentral" + route.RouteId;

				// The count arrives later from the comment engine; a recycled row shows it only
				// while it still shows this route.
				getCommentRequest(entitykey, holder.commentscount);
			
			
			// The listener is replaced on every bind because it captures the position, so a
			// recycled row reports the position it now shows.
			holder.mView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					markerlistener.viewTrackRoute(propertyNames.get(position), "map");					
					mMapListener.viewRouteSelected();
				}
			});
			
		} catch (Exception e) {
			// Any failure during binding is only logged, and the row is returned filled as far as
			// binding got.
			e.printStackTrace();
		}
		return convertView;
	}

	// Add a ViewHolder class.
	public static class ViewHolder {
		public TextView textView;
		public TextView ridedate;
		public ImageView attendantsimage;
		public TextView attendcount;
		public TextView commentscount;
		public TextView distance_txt;
		public View mView;
		/**
		 * colorbar takes the type colour at its layout width, while colorbar_1 is also resized to
		 * the title width on each bind.
		 */
		public View colorbar;
		public View colorbar_1;
	}

	/**
	 * Pairs the text shown as the row title with the route that supplies type, date, distance,
	 * attendance, comment key and the click payload.
	 */
	public static class MarkerAdapterClass {
		public String propertyTitle;
		public Route mRoute;
	}
	
	public void setSelected(int position) {
	}
	
	/**
	 * Writes the comment count for entityKey into commentsTxt when the list arrives, unless the
	 * row has been bound to another route since; errors leave the text unchanged.
	 */
	public void getCommentRequest(final String entityKey, final TextView commentsTxt) {

		// The text is blanked only when the row moves to another route, so rebinding the same
		// route keeps its last count visible while the new request runs; the tag then records
		// which route the row shows.
		if (!entityKey.equals(commentsTxt.getTag())) commentsTxt.setText("");
		commentsTxt.setTag(entityKey);
		
		CommentingEngine commentEngine = CommentingEngine.getInstance();
		commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {
			
			@Override
			public void onError(String message) {
				
			}
			
			@Override
			public void onCommentList(List<Comment> commentsList) {
				// The count is the size of the returned list, so three comments show as "3".
				String com = Integer.toString(commentsList.size());
				if (entityKey.equals(commentsTxt.getTag())) commentsTxt.setText(com);
			}
		});



	}


}
