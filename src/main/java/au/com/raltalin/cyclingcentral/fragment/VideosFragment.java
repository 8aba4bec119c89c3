/*
 * Shows the video section. onCreateView makes two chained requests: first for the URL of the video
 * menu, then for the menu data at that URL. On a successful reply, the menu's children become the
 * pager's items, and a background thread creates one VideoPageFragment per item and posts each
 * onto the pager to be added; each page then loads its own category. The static progressBar is
 * shared with those pages, which hide it when their request ends, and the failure paths here hide
 * it directly. The menu icon toggles the side menu through the activity and swaps between the
 * hamburger and close images.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.VideoPagerAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.GetVideoUrlResponse;
import au.com.raltalin.cyclingcentral.services.VideoData;
import au.com.raltalin.cyclingcentral.services.VideoGetResponse;
import au.com.raltalin.cyclingcentral.services.VideoItem;
import au.com.raltalin.cyclingcentral.services.WebService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class VideosFragment extends Fragment implements MenuSyncListener {

    private ImageView mMenu;
	private boolean isHam = true, isHamTouched = false;
	/**
	 * eventlistener is the host activity and is used for the side menu; listener comes from the
	 * constructor and is handed to the pages.
	 */
	private UIEventListener eventlistener;
	private VideoData videoData = null;
	private Context context;
	private UIEventListener listener;
	/**
	 * Static so that VideoPageFragment can reach it; each onCreateView replaces it with the bar
	 * from the newly inflated view.
	 */
	public static RelativeLayout progressBar;
	
	public VideosFragment() {
	}

	public VideosFragment(Context context, UIEventListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	final View view = inflater.inflate(R.layout.videos_layout, null);

		videoData = null;
		progressBar = (RelativeLayout) view.findViewById(R.id.videos_progress_bar_layout);

		CyclingService.getVideoUrl(new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {

			@Override
			public void onSearchComplete(String response) {
				final String url = getVideoUrl(response);
				if(url == null) {
					// A reply without a usable URL takes the same path as a failed request, which
					// hides the progress bar.
					onSearchFailed(response);
					return;
				}
				
				CyclingService.getVideoData(url, new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {

					@Override
					public void onSearchComplete(String response) {
						VideoGetResponse videoGetResponse = getVideoData(response);
						// getVideoData returns null when parsing fails, so malformed JSON adds no pages.
						if(videoGetResponse != null && videoGetResponse.get.status) {
							videoData = videoGetResponse.get.response;
							final List<VideoItem> videoItems = videoData.menu.children;
							final VideoPagerAdapter pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
							final ViewPager pager = (ViewPager) view.findViewById(R.id.video_pager);
							pager.setAdapter(pagerAdapter);
							pagerAdapter.setMediaInfo(context, videoItems, listener);
							
					    	new Thread() {

								@Override
								public void run() {
									// Only the first item's page gets isFirst set to true: items
									// A, B and C get true, false and false.
									boolean isFirstFlag = true;
									for(final VideoItem item : videoItems) {
										final VideoPageFragment page = new VideoPageFragment(context, item.name, item, listener, isFirstFlag);
										// Posted through the pager, not getActivity(), which is null
										// once the user has left this screen.
										pager.post(new Runnable() {

											@Override
											public void run() {
										    	// Each post adds one page and refreshes the pager on
										    	// the UI thread, and the posts run in list order.
										    	pagerAdapter.addPages(page);      	
										    	pagerAdapter.notifyDataSetChanged();
											}
											
										});
										if(isFirstFlag) isFirstFlag = false;
									}
								}

					    	}.start();
						}
					}

					@Override
					public void onSearchFailed(String error) {
						System.out.println("I AM HERE: Hitting the URL: onFailed");
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onSearchFailed(String error) {
				progressBar.setVisibility(View.GONE);
			}       	
        });
        	
    	return view;
	}

	private VideoGetResponse getVideoData(String response) {
		ObjectMapper mapper = JSONUtils.getMapper();
		VideoGetResponse toRet = null;
		try {
			toRet = mapper.readValue(response, VideoGetResponse.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toRet;
	}
	
	/**
	 * Returns null when parsing fails, which the caller takes as a failed request.
	 */
	private String getVideoUrl(String response) {
		String toRet = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try {
			GetVideoUrlResponse getVideoUrlData = mapper.readValue(response, GetVideoUrlResponse.class);
			// The URL is read from get.response.menu. A missing get or response object throws
			// inside the try and also yields null.
			toRet = getVideoUrlData.get.response.menu;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toRet;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UIEventListener, or this cast throws
		// ClassCastException.
		this.eventlistener = (UIEventListener) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
        mMenu = (ImageView) view.findViewById(R.id.sbs_icon_events);

        mMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isHamTouched = true;
				syncMenu();
			}
        });
	}

	@Override
	public void syncMenu() {
		// The menu toggles when the button was tapped or the activity's sliding menu is showing.
		// isHam true means the hamburger image is showing, so a toggle swaps it for the close
		// image and flips the flag. isHamTouched is reset after each toggle, so later sync calls
		// depend on the menu state alone.
		if(isHamTouched || ((HomeActivity) getActivity()).slidingMenu.isMenuShowing()) {
	        eventlistener.toggleMenu();
			if(isHam) {
	            mMenu.setImageResource(R.drawable.close);					
				isHam = !isHam;
			} else {
	            mMenu.setImageResource(R.drawable.hamburger);
				isHam = !isHam;
			}
			isHamTouched = false;
		} else {
			// When there was no tap and the menu is closed, a sync pops one back stack entry if
			// there is any.
			if(getFragmentManager().getBackStackEntryCount()!=0) getFragmentManager().popBackStack();
		}
	}
}
