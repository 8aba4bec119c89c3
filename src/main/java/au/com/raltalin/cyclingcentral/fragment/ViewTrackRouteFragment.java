/*
 * Shows the detail screen for one route, either a track or a meetup, built from the serialized
 * Route, title and type stored in the fragment arguments. onCreateView fills text, colors and
 * visibility according to the route type, then starts two asynchronous loads: a static map bitmap
 * fetched over HTTP and the comment count from CommentingEngine. Clicks are forwarded to the
 * hosting activity through the UIEventListener captured in onAttach, while setResult and
 * updateCount receive results from the views and dialogs this fragment registers itself with.
 * onStop cancels the map task, writes the shown attendance back into the route, resets the map
 * controller and refreshes the rides list.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.AsyncTaskUtils;
import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.interfaces.DialogRespondListener;
import au.com.raltalin.cyclingcentral.interfaces.LoginListener;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.views.HeroRideView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Display Meetup Track and Route
 */
public class ViewTrackRouteFragment extends Fragment implements DialogRespondListener, MenuSyncListener {		
	private TextView viewtitle;
	private TextView meetattxt;
	private TextView duration_txt;
	private TextView distance_txt;
	private TextView attendingcount;
	private TextView difficulty_txt;
	private HeroRideView meetupviewhero;
	private LinearLayout attendinglayout;
	private LinearLayout extras;
	private LinearLayout ratingstuff;
	private LinearLayout distancelayout;
	private LinearLayout durationlayout;
	private View separator2;
	private TextView addresstxt;	
	private TextView descriptiontxt;
	private ImageView staticMap;
	private TextView commentstxt;
	private TextView ratingcount;
	private RelativeLayout master;
	private RelativeLayout full_description;
	private RelativeLayout openmaplayout;
	private ImageView openmap_icon,desc_icon, view_comm_icon;
	private TextView full_description_txt;
	private TextView openmap_txt;
	private String string;
	@SuppressWarnings("unused")
	private int imgwidth;
	private AsyncTask<Void, Void, Bitmap> mImagetask;
	private Route mRoute = null;
	/**
	 * Static, so it is shared by every instance of this fragment; newInstance and the close button
	 * write it, and syncMenu passes it to resetMapController.
	 */
	private static String mType;
	private UIEventListener eventlistener;
	private View extrasepartor;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UIEventListener, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		eventlistener = (UIEventListener)activity ;
	}
	
	/**
	 * Stores the item's route, title and the selection type in the arguments bundle, which
	 * onCreateView and onStop read back under the keys "Route", "Title" and "TYPE".
	 */
	public static ViewTrackRouteFragment newInstance(MarkerInfoAdapter.MarkerAdapterClass item, String type) {
		Bundle bundle = new Bundle();   
		bundle.putSerializable("Route",item.mRoute);
		bundle.putString("Title", item.propertyTitle);
		bundle.putString("TYPE", type);
		mType = type;
		ViewTrackRouteFragment fragment = new ViewTrackRouteFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_meetup_track, null);
		String seltype = null;
		String title = null;
		Bundle bundle = getArguments();

		if(bundle!=null) {
			mRoute = (Route) bundle.getSerializable("Route");
			seltype = bundle.getString("TYPE");
			title = bundle.getString("Title");
		}
	
		ImageView closemeetup  = (ImageView) view.findViewById(R.id.closemeetup);
		// The tag carries this fragment's own type, so the close click restores mType from its
		// arguments rather than from whatever instance last wrote the static field.
		closemeetup.setTag(seltype);
		closemeetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mType = (String)v.getTag();				
				syncMenu();
			}
		});
		
		int meetupcolor = getActivity().getResources().getColor(R.color.meetupcolor);
		int trackcolor = getActivity().getResources().getColor(R.color.trackcolor);
		
		meetupviewhero = (HeroRideView) view.findViewById(R.id.meetupviewhero);
		meetupviewhero.setResponseListener(this,eventlistener);		
	
		meetattxt = (TextView) view.findViewById(R.id.meetattxt);
		addresstxt = (TextView) view.findViewById(R.id.addresstxt);
		full_description_txt = (TextView) view.findViewById(R.id.full_description_txt);
		openmap_txt = (TextView) view.findViewById(R.id.openmap_txt);
		attendinglayout = (LinearLayout) view.findViewById(R.id.attendinglayout);
		ratingstuff = (LinearLayout) view.findViewById(R.id.ratingstuff);
		extras = (LinearLayout) view.findViewById(R.id.extras);
		distancelayout = (LinearLayout) view.findViewById(R.id.distancelayout);
		durationlayout = (LinearLayout) view.findViewById(R.id.durationlayout);
		separator2 = view.findViewById(R.id.separator2);
		extrasepartor = view.findViewById(R.id.extrasepartor);
		viewtitle = (TextView) view.findViewById(R.id.viewtitle);
		difficulty_txt = (TextView) view.findViewById(R.id.difficulty_txt);
		openmap_icon = (ImageView) view.findViewById(R.id.openmap_icon);
		desc_icon = (ImageView) view.findViewById(R.id.full_desc_icon);
		view_comm_icon = (ImageView) view.findViewById(R.id.view_comm_icon);
		
		Drawable mini_red = getActivity().getResources().getDrawable(R.drawable.mini_next_red);
		Drawable mini_blue = getActivity().getResources().getDrawable(R.drawable.mini_next_blue);
		
		if(mRoute != null) {
			meetupviewhero.setData(mRoute,title);
			staticMap =   (ImageView) view.findViewById(R.id.staticmap);
			// The map load starts only when a route is present, and it uses the route's start
			// coordinates.
			loadStaticMap(mRoute.StartAddress.GeoLatitude,mRoute.StartAddress.GeoLongtitude);
			
			// A Difficulty matching none of the three constants leaves the text as the layout
			// defines it.
			if (mRoute.Difficulty == ServerData.DIFFICULTY_EASY) {
				difficulty_txt.setText(getActivity().getResources().getString(R.string.difficulty_easy));
			} else if (mRoute.Difficulty == ServerData.DIFFICULTY_MEDIUM) {
				difficulty_txt.setText(getActivity().getResources().getString(R.string.difficulty_medium));
			} else if (mRoute.Difficulty == ServerData.DIFFICULTY_HARD) {
				difficulty_txt.setText(getActivity().getResources().getString(R.string.difficulty_hard));
			}

			// A track hides the attendance, distance and duration blocks and their separators,
			// lowers the weight sums of the rating and extras rows to 2 and 1, and uses the track
			// color with blue arrow icons; any other route type is shown as a meetup.
			if (mRoute.RouteType.equals(ServerData.DATA_TYPE_TRACK)) {
				viewtitle.setText(getActivity().getResources().getString(R.string.view_track_title));
				attendinglayout.setVisibility(View.GONE);
				distancelayout.setVisibility(View.GONE);
				durationlayout.setVisibility(View.GONE);
				full_description_txt.setTextColor(trackcolor);
				openmap_txt.setTextColor(trackcolor);
				ratingstuff.setWeightSum(2);
				extras.setWeightSum(1);
				extrasepartor.setVisibility(View.GONE);
				separator2.setVisibility(View.GONE);
				difficulty_txt.setTextSize(50);
				openmap_icon.setImageDrawable(mini_blue);
				desc_icon.setImageDrawable(mini_blue);
				view_comm_icon.setImageDrawable(mini_blue);
			}
			else {
				viewtitle.setText(getActivity().getResources().getString(R.string.view_meetup_title));
				full_description_txt.setTextColor(meetupcolor);
				openmap_txt.setTextColor(meetupcolor);				
				attendingcount = (TextView) view.findViewById(R.id.attending_count);
				String attendance = Integer.toString(mRoute.Attendance);
				attendingcount.setText(attendance);
				duration_txt = (TextView) view.findViewById(R.id.duration_txt);              				
				distance_txt = (TextView) view.findViewById(R.id.distance_txt);
				distance_txt.setText(mRoute.Length+"km");
				Spannable span = new SpannableString(distance_txt.getText());
				// The span covers everything except the last two characters, the "km" suffix,
				// enlarging only the number by 1.8; for example a Length of 42.5 gives "42.5km",
				// length 6, so characters 0 to 4 are enlarged.
				span.setSpan(new RelativeSizeSpan(1.8f), 0, distance_txt.getText().length()-2 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				distance_txt.setText(span);				
				openmap_icon.setImageDrawable(mini_red);
				desc_icon.setImageDrawable(mini_red);
				view_comm_icon.setImageDrawable(mini_red);
			}

			ratingcount = (TextView) view.findViewById(R.id.ratingcount); 
			String updatetext;
			String ratetext = "/5";
			// With no rating the count reads "0/5"; otherwise the cast drops any fractional part,
			// so a rate of 3.7 shows as "3/5".
			if (mRoute.CurrentRate == null) {
				updatetext = "0" + ratetext;
				ratingcount.setText(updatetext);
			}
			else {
				int nrateValue = (int) mRoute.CurrentRate.CurrentRateValue;
				updatetext = nrateValue + ratetext;
				ratingcount.setText(updatetext);
			}
			
			// The comment key is "CCentral" followed by the route id, so route 17 uses
			// "CCentral17".
			String entitykey = "CCentral"+mRoute.RouteId;
			getCommentRequest(entitykey);

			descriptiontxt = (TextView) view.findViewById(R.id.description_txt);
			if (mRoute.Description != null)
				descriptiontxt.setText(mRoute.Description);
				
			// Looked up again here so the duration text is also set for tracks, where the meetup
			// branch did not assign duration_txt.
			duration_txt = (TextView) view.findViewById(R.id.duration_txt);
			if (mRoute.Duration !=  null) {
				duration_txt.setText(mRoute.Duration);
			}

			addresstxt.setText(mRoute.StartAddress.displayText());
		}
		
		// These listeners are set even without a route, in which case viewComments,
		// viewFullDescription and the map click receive a null mRoute; the three comment targets
		// all open the same comment view.
		commentstxt = (TextView) view.findViewById(R.id.commentcount);
		commentstxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventlistener.viewComments(mRoute);
			}
		});
		
		view.findViewById(R.id.commentlayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventlistener.viewComments(mRoute);
			}
		});
		
		view.findViewById(R.id.view_comm_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventlistener.viewComments(mRoute);
			}
		});
		
		full_description = (RelativeLayout) view.findViewById(R.id.full_description);
		full_description.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				eventlistener.viewFullDescription(mRoute);		
			}
		});	
		
		openmaplayout = (RelativeLayout) view.findViewById(R.id.openmaplayout);
		openmaplayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals,
				// so -33.86 and 151.2 become "geo:-33.860000,151.200000".
				String uri = String.format(Locale.ENGLISH, "geo:%f,%f", mRoute.StartAddress.GeoLatitude, mRoute.StartAddress.GeoLongtitude);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				getActivity().startActivity(intent);				
			}
		});		

	    // Returning true consumes every touch on the root view, so touches are not passed on to
	    // views lying behind this fragment.
	    view.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
        
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * The bitmap is downloaded on a background thread, and onPostExecute runs on the UI thread,
	 * where it resizes the ImageView to keep the bitmap's aspect ratio at the view's current
	 * width.
	 */
	public void loadStaticMap(final double lat, final double lon) {
		mImagetask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getGoogleMapThumbnail(lat, lon);
			}
			@Override
			protected void onPostExecute(Bitmap retresult) {
				// The result can arrive after the fragment has been detached, and getResources
				// would then throw, so the update is skipped unless the fragment is still added
				// and both the view and the bitmap exist.
				if(isAdded() && (staticMap != null) && (retresult != null)) {   
					Drawable mapDrawable = new BitmapDrawable(getResources(), retresult);
					int imageWidth = staticMap.getWidth();
					// For example a view 720 pixels wide and a 1080 by 1920 bitmap give a scale of
					// about 0.667 and a height of 1280.
					float scale = (float) imageWidth/retresult.getWidth();
					float imageHeight = scale * retresult.getHeight();
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, (int)imageHeight);
					// The new layout params replace the old ones, so the BELOW rule has to be
					// added again to keep the map under separator8.
					params.addRule(RelativeLayout.BELOW, R.id.separator8);
					staticMap.setLayoutParams(params);
					staticMap.setImageBitmap(retresult);
				}
			}
		};
		AsyncTaskUtils.runTask(mImagetask);
	}
	
	/**
	 * Performs a blocking HTTP request, so it must run off the UI thread; here it is called only
	 * from doInBackground. The requested size equals the screen size in pixels, for example
	 * "1080x1920", centred on the given point with a marker there at zoom 18.
	 */
	public Bitmap getGoogleMapThumbnail(double lati, double longi) {
		int width = getActivity().getResources().getDisplayMetrics().widthPixels;
		int height = getActivity().getResources().getDisplayMetrics().heightPixels; 
		imgwidth = 720;
		String size =  Integer.toString(width)+ "x"+Integer.toString(height);
		String URL = "http://maps.google.com/maps/api/staticmap?center=" + lati + "," + longi + "&zoom=18&size="+size+"&markers="+ lati + "," + longi + "&sensor=false";
		Bitmap bmp = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(URL);
	
		InputStream in;
		try {
			in = httpclient.execute(request).getEntity().getContent();
			// decodeStream returns null when the response is not a decodable image, and any caught
			// exception also leaves bmp null, so callers must handle a null result.
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Log.v(HomeActivity.LOG_TAG, "ViewTrackRouteFragment onPause called");  
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// loadStaticMap is the only place that assigns mImagetask, so without a route there is no
		// task to cancel.
		if (mImagetask != null) {
			mImagetask.cancel(true);
		}
		Log.v(HomeActivity.LOG_TAG, "ViewTrackRouteFragment onStop called");
		// The type comes from the arguments here, not from the static mType, so each instance
		// resets the controller for its own selection.
		String seltype = null;
		Bundle bundle = getArguments();

		if (bundle != null) {
			seltype = bundle.getString("TYPE");
		}
		
		if(eventlistener!=null) {
			eventlistener.resetMapController(seltype);
		}
		
		// The shown count, kept current by updateCount, is stored back into the route; tracks
		// never assign attendingcount, so they store 0.
		String attendance;
		if(attendingcount!=null) {
			attendance = attendingcount.getText().toString();
		}
		else {
			attendance = "0";
		}		
		
		if (mRoute != null) {
			// The count text is only ever set from Integer.toString in this class, which keeps
			// parseInt from failing on it.
			mRoute.Attendance = Integer.parseInt(attendance);
		}
		
		if ( HomeActivity.ridesFragment != null) {
			HomeActivity.ridesFragment.initViewWithRides();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Asks CommentingEngine for the comments stored under the key and shows how many there are in
	 * the comment count text.
	 */
	public void getCommentRequest(String entityKey) {
		CommentingEngine commentEngine = CommentingEngine.getInstance();
		
		commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {
			@Override
			public void onError(String message) {
				
			}
			
			@Override
			public void onCommentList(List<Comment> comments) {
				String str = Integer.toString(comments.size());
				commentstxt.setText(str);
			}
		});
	}
	
	@Override
	public void setResult(String value) {
		// Exact matches are checked first: "rateit" opens the rating dialog attached to this
		// fragment and "comment" opens the comment view. Any other value containing "Rating-"
		// shows the text after its first hyphen, so "Rating-4" displays "4/5".
		if(value.equals("rateit")) {
			RatingFragment newFragment = RatingFragment.newInstance(mRoute.RouteType, mRoute.RouteId);
			newFragment.setAttachFragment(this);
			newFragment.show(getFragmentManager(), "dialog");
		} else if(value.equals("comment")) {
			eventlistener.viewComments(mRoute);
		} else if(value.contains("Rating-")){
			int index = value.indexOf("-");
			String rate = value.substring(index+1);
			String updatetext; 
			String ratetext = "/5";
			updatetext = rate + ratetext;
			ratingcount.setText(updatetext);
		}		
	}
	
	/**
	 * Attendance is sent through the hero view only after a successful Facebook login; a failed
	 * login does nothing.
	 */
	public LoginListener getLoginListener() {
		return new LoginListener() {
			@Override
			public void onFacebookLogin(boolean result) {
				if (result) {
					meetupviewhero.sendAttendance();
				}
			}
		};
	}

	@Override
	public void updateCount(int count) {	
   		 String attendance = Integer.toString(count);
   		 if(attendingcount!=null) {
   			 attendingcount.setText(attendance);
   		 }	
	}

	@Override
	public void syncMenu() {
		// Menu selections MY_MEETUP and GO_FOR_RIDE send the user back to those screens; every other
		// selection returns to Home.
		if (HomeActivity.MENU_SELECTION == HomeActivity.MY_MEETUP) { 
			eventlistener.switchContentView(getResources().getString(R.string.menu_mymeetups));
		} else if (HomeActivity.MENU_SELECTION == HomeActivity.GO_FOR_RIDE) {
			eventlistener.switchContentView(getResources().getString(R.string.menu_goforride));
		} else {
			eventlistener.switchContentView(getResources().getString(R.string.menu_home));
		}
		eventlistener.resetMapController(mType);
	}	
	
}
