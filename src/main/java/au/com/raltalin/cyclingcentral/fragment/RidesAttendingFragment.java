/*
 * Shows the user's upcoming rides on the home screen, with a banner ad below them. The view is
 * inflated, an asynchronous rides request is started and the ad is attached, all before any data
 * arrives. When the response comes, it is parsed. Rides that started more than an hour ago are
 * removed, and the rest are sorted in reverse Route order. The first ride fills the hero view and
 * the second fills one row, whose comment count is fetched separately. Menu taps on the title bar
 * go through syncMenu, which either toggles the sliding menu and swaps its icon or finishes the
 * activity.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.comment.JSONUtils;
import au.com.torrevo.commentengine.CommentingEngine;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.WebService;
import au.com.raltalin.cyclingcentral.views.HeroView;
import au.com.raltalin.cyclingcentral.views.OtherTitleBar;

import com.facebook.Session;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Fragment for rides that user is attending
 */
public class RidesAttendingFragment extends Fragment implements AdListener, MenuSyncListener{
	/**
	 * Root of the inflated layout; the request callbacks use it to hide the progress bar.
	 */
	private View view;
	private OtherTitleBar mTitleBar;
	private UIEventListener eventlistener;
	private String string;
	/**
	 * True while the menu button shows the hamburger icon; flipped each time syncMenu toggles the
	 * sliding menu.
	 */
	private boolean isHam = true;
	/**
	 * Set by a title bar tap so that syncMenu toggles the menu even when it is closed; cleared
	 * after each toggle.
	 */
	private boolean isHamTouched = false;
	/**
	 * Last parsed non-empty response; formRideAvailableView falls back to it when passed null.
	 */
	ServerData.Response responseGlobal;

	private DfpAdView adView = null;
	private LinearLayout adLayout= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater);
	}

	private View initView(LayoutInflater inflater) {
		// Inflated without a parent; initAd later adds the ad into this same view and returns it.
		this.view = inflater.inflate(R.layout.attending_layout, null);

		// find and view data for rides that user is attending. if nothing to
		// show form normal view.
		initViewWithRides();
		return initAd(inflater);
	}

	public void initViewWithRides() {
		try {
			// The callbacks run later, after onCreateView has already returned the view, so every
			// UI change here happens on views that already exist.
			CyclingService.getRidesForHome(new WebService.CyclingServiceRequest(),
					new CyclingService.SearchResponseListener() {
						@Override
						public void onSearchComplete(String response) {
							// The answer is dropped if the fragment has been replaced or detached
							// by then (e.g. when a route details screen closes).
							if (!isAdded()) return;
							// Null when parsing fails or the list is empty, which selects the
							// not-attending panel.
							responseGlobal = ifRidesAvailable(response);
							if (responseGlobal != null) {
								formRideAvailableView(responseGlobal);
								Session session = Session.getActiveSession();
								// The size is checked again because formRideAvailableView removed
								// old rides from Data in place. For example, if both of two
								// returned rides started over an hour ago, 0 remain and the
								// not-attending panel is shown.
								if (session != null && session.isOpened()&&responseGlobal.Data.size()>0) {
									((ViewGroup) getActivity().findViewById(
											R.id.homeifattending)).setVisibility(View.VISIBLE);
									((ViewGroup) getActivity().findViewById(
										R.id.homenotattending)).setVisibility(View.GONE);
								}else{
									((ViewGroup) getActivity().findViewById(
											R.id.homeifattending)).setVisibility(View.GONE);
									((ViewGroup) getActivity().findViewById(
										R.id.homenotattending)).setVisibility(View.VISIBLE);
								}
							} else {
								((ViewGroup) getActivity().findViewById(
										R.id.homeifattending)).setVisibility(View.GONE);
								((ViewGroup) getActivity().findViewById(
									R.id.homenotattending)).setVisibility(View.VISIBLE);
							}
							// Hidden in every branch of a completed search.
							view.findViewById(R.id.progress_bar_layout)
									.setVisibility(View.GONE);
						}

						@Override
						public void onSearchFailed(String error) {
							// On failure, only the progress bar is hidden; neither panel's
							// visibility is changed.
							view.findViewById(R.id.progress_bar_layout)
									.setVisibility(View.GONE);
						}
					}, this.getActivity());
		} catch (Exception e) {
			// A failure while issuing the request is printed and swallowed, so the progress bar
			// stays visible.
			e.printStackTrace();
		}
	}
	
	private View initAd(LayoutInflater inflater) {
		adLayout = (LinearLayout)view.findViewById(R.id.ad_layout);
		// Fixed 320 by 50 banner size.
		AdSize customAdSize = new AdSize(320, 50);
		AdRequest request = new AdRequest();
		adView = new DfpAdView(getActivity(), customAdSize, getString(R.string.ad_unit_id));
		adView.setAdListener(this);
		adView.loadAd(request);
		adLayout.addView(adView);
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Null if onCreateView never ran.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Asynchronously fetches the comments for the entity key and writes only their count into the
	 * given TextView. On error nothing is written, so the view keeps its layout text.
	 */
	public void getCommentRequest(String entityKey,final TextView commentsTxt) {
		final CommentingEngine commentEngine = CommentingEngine.getInstance();
		commentEngine.getComments(entityKey, new CommentUtils.CommentListListener() {

			@Override
			public void onError(String message) {

			}

			@Override
			public void onCommentList(List<Comment> comments) {
				// For example, 3 comments gives the text "3".
				String countText = Integer.toString(comments.size());
				commentsTxt.setText(countText);
			}
		});
	}

	/**
	 * Mutates the response's list: it filters and then sorts it, so later reads of
	 * responseGlobal.Data see the reduced, sorted list.
	 */
	public void formRideAvailableView(ServerData.Response parseresp) {
		if (parseresp == null) {
			parseresp = responseGlobal;
		}
		if (parseresp != null) {
			// Filtering runs before sorting, so indexes 0 and 1 refer to the first two remaining
			// rides.
			filterOldData(parseresp);
			sortList(parseresp);
			// Set the first data item into hero view
			if (parseresp.Data.size() > 0) {
				Route firstRoute = parseresp.Data.get(0);
				// The hero view and the row are looked up in the activity's layout, not in this
				// fragment's view.
				HeroView heroView = (HeroView)getActivity().findViewById(R.id.homeheroview);
				heroView.setRoute(firstRoute);
				// The route is stored as the tag so that the click listener reads it from the
				// clicked view.
				heroView.setTag(firstRoute);
				heroView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Route route = (Route) v.getTag();
						if (route != null) {
							System.out.println("onclick");

							MarkerInfoAdapter.MarkerAdapterClass markerObj= new MarkerInfoAdapter.MarkerAdapterClass();
							markerObj.mRoute = route;
							markerObj.propertyTitle = route.Title;
							((UIEventListener) getActivity()).viewTrackRoute(markerObj, "nonmap");
						}
					}
				});
				
				
				// Only one row slot exists, so rides after the second are not shown.
				ViewGroup convertView = (ViewGroup) getActivity().findViewById(R.id.item1layout);

				if(parseresp.Data.size()>1){
					// Set the second data item (as first data used for hero view) into normal view.
					final Route route = parseresp.Data.get(1);
					ViewHolder holder = new ViewHolder();
					convertView.setTag(route);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Route route = (Route) v.getTag();
							if (route != null) {
								MarkerInfoAdapter.MarkerAdapterClass markerObj= new MarkerInfoAdapter.MarkerAdapterClass();
								markerObj.mRoute = route;
								markerObj.propertyTitle = route.Title;
								((UIEventListener) getActivity()).viewTrackRoute(markerObj, "nonmap");
							}
						}
					});
					holder.colorbar = convertView.findViewById(R.id.topbar);
					holder.colorbar_1 = convertView.findViewById(R.id.topbar_1);
					holder.textView = (TextView) convertView.findViewById(R.id.text);
					holder.ridedate= (TextView) convertView.findViewById(R.id.ridedate);
					holder.attendcount = (TextView) convertView.findViewById(R.id.attendants_count);
					holder.commentscount = (TextView) convertView.findViewById(R.id.comments_count);
					holder.distance_txt = (TextView) convertView.findViewById(R.id.distance_txt);
					holder.attendingicon = (ImageView)convertView.findViewById(R.id.attendants_image);
					holder.attendingicon.setVisibility(View.VISIBLE);
					holder.commenticon = (ImageView)convertView.findViewById(R.id.comments_image);
					holder.commenticon.setVisibility(View.VISIBLE);
					holder.textView.setText(route.Title);

					// Width of the colour bar = measured title width + 10dp. For example, at
					// density 2.0 fixedlen is 20 px, so a 150 px title gives 170 px.
					float scale = getActivity().getResources().getDisplayMetrics().density;
					int fixedlen =(int)(10*scale);
					// Measuring with 0, 0 (unspecified) gives the title's natural single-line
					// width.
					holder.textView.measure(0, 0);
					int width = holder.textView.getMeasuredWidth()+fixedlen;

					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.colorbar_1.getLayoutParams();
					params.width = width;
					holder.colorbar_1.setLayoutParams(params);

					int topcolor = getActivity().getResources().getColor(R.color.meetupcolor);
					getActivity().getResources().getColor(R.color.trackcolor);
					String attendance = Integer.toString(route.Attendance);
					holder.attendcount.setText(attendance);
					// For example, RouteId 42 gives the key "CCentral42".
					String	entitykey = "CCentral"+route.RouteId;
					getCommentRequest(entitykey, holder.commentscount);
					// Colour bars and the formatted date are set only for rides; other route types
					// keep the layout's defaults.
					if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)) {
						holder.colorbar.setBackgroundColor(topcolor);
						holder.colorbar_1.setBackgroundColor(topcolor);
						// The server time has no zone, so it is parsed in the device's default
						// time zone.
						SimpleDateFormat firstFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						try {
							Date date = firstFormatter.parse(route.StartDateTime);
							SimpleDateFormat sdf = new SimpleDateFormat("EEE d MMM · hh:mm a"); 
							String submitDate = sdf.format(date);
							// e.g. "Sat 27 Sep · 07:00 AM"

							SpannableStringBuilder sb = new SpannableStringBuilder(submitDate);

							final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(205, 55, 48));
							final StyleSpan bss = new StyleSpan(Typeface.BOLD); 

							// Characters 0 to 3 cover the abbreviated day name at the start of the
							// formatted text.
							sb.setSpan(fcs, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
							sb.setSpan(bss, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // make the day name red and bold

							holder.ridedate.setText(sb);
							holder.distance_txt.setVisibility(View.GONE);
						}catch(Exception e){
							e.printStackTrace();
						}
					} 

				}
				else{
					// With only one ride, the row gets a dark background instead of ride details.
					convertView.setBackgroundColor(getResources().getColor(R.color.sbs_title_dark_color));
				}

			}}

	}

	/**
	 * The index advances only when nothing is removed, so the element that shifts into slot i is
	 * checked too.
	 */
	private void filterOldData(ServerData.Response parseresp) {
		for (int i = 0; i < parseresp.Data.size();) {
			Route route = parseresp.Data.get(i);
			if (isRouteTooOld(route)) {
				parseresp.Data.remove(i);
			}else {
				i++;
			}
		}
	}

	/**
	 * Reverses Route's own compareTo ordering by swapping the arguments.
	 */
	private void sortList(ServerData.Response parseresp) {
		Collections.sort(parseresp.Data, new Comparator<Route>() {
	        @Override
	        public int compare(Route route1, Route route2) {
	        	return route2.compareTo(route1);
	        }
	    });
	}

	private void formRideNotAvailableView() {

	}


	/**
	 * Returns null both on any parse exception and on an empty Data list, so callers treat the two
	 * cases alike.
	 */
	private ServerData.Response ifRidesAvailable(String response) {
		ServerData.Response parseresp = null;
		try {
			ObjectMapper mapper = JSONUtils.getMapper();
			parseresp = mapper.readValue(response, ServerData.Response.class);
			if (parseresp.Data.size() <= 0) {
				parseresp = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			parseresp = null;
		}
		return parseresp;

	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement UIEventListener.
		eventlistener = (UIEventListener) activity;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title bar belongs to the activity layout, which exists by the time onActivityCreated
		// runs.
		mTitleBar = (OtherTitleBar) getActivity().findViewById(R.id.title_bar);
		mTitleBar.setOnMenuClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHamTouched = true;
				syncMenu();
			}
		});
	}

	
	/**
	 * Holds the row's child views, looked up once per formRideAvailableView call.
	 */
	private class ViewHolder {
		public TextView textView;
		public View colorbar;
		public View colorbar_1;
		public TextView ridedate;
		public TextView attendcount;
		public TextView commentscount;
		public TextView distance_txt;
		public ImageView attendingicon;
		public ImageView commenticon;

	}

	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		// The ad area is hidden when no ad arrives and shown again in onReceiveAd.
		adLayout.setVisibility(View.GONE);
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		adLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A route counts as too old once it started more than an hour before now.
	 */
	public boolean isRouteTooOld(Route route) {
		return isBeforeToAnHour(route.StartDateTime);
	}

	private boolean isBeforeToAnHour(String startDateTime) {
		Calendar calendar = Calendar.getInstance();
		// For example, at 10:30 the cutoff is 9:30, so a 9:00 ride is removed and a 9:45 ride is
		// kept.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		Date nowLessOneHour = calendar.getTime();
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date start = null;
		try {
			start = serverFormat.parse(startDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return start.before(nowLessOneHour);
	}

	@Override
	public void syncMenu() {
		// Toggles the menu when the button was tapped or the menu is open. Otherwise, with no tap
		// and the menu closed, the activity is finished.
		if (isHamTouched || ((HomeActivity) getActivity()).slidingMenu.isMenuShowing()) {
			((HomeActivity) getActivity()).slidingMenu.toggle(true);
			// Each toggle swaps the icon, showing close while the menu is open and the hamburger
			// while it is closed.
			if (isHam) {
				mTitleBar.mMenu.setImageResource(R.drawable.close);
				isHam = !isHam;
			} else {
				mTitleBar.mMenu.setImageResource(R.drawable.hamburger);
				isHam = !isHam;
			}
			isHamTouched = false;
		} else {
			getActivity().finish();
		}	}

}
