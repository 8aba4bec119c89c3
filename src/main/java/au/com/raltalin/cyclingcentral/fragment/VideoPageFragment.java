/*
 * Shows one video category as a grid. onCreateView starts a thread that waits on the shared
 * semaphore, requests category data for the item's URL, parses the reply into a VideoMediaInfo and
 * sets a VideoPageGridAdapter on the grid. Both success and failure release the permit and hide
 * the progress bar owned by VideosFragment.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.VideoPageGridAdapter;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.VideoItem;
import au.com.raltalin.cyclingcentral.services.VideoMediaInfo;
import au.com.raltalin.cyclingcentral.services.WebService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Semaphore;

public class VideoPageFragment extends Fragment {

	private static final int MAX_AVAILABLE = 100;
	/**
	 * This fair semaphore is static, so all pages share it and at most 100 category requests can
	 * be in flight across pages. A permit is released when the request answers or fails.
	 */
	private final static Semaphore available = new Semaphore(MAX_AVAILABLE, true);
	private boolean isFirst;
	private VideoPageGridAdapter gridAdapter;
    private GridView gridView = null;
    private UIEventListener listener;
	private Context context;
	private VideoItem item;
	
	public VideoPageFragment() {
	}

	public VideoPageFragment(Context context, String category, VideoItem item, UIEventListener listener, boolean isFirst) {
		this.listener = listener;
		this.context = context;
		this.isFirst = isFirst;
		this.item = item;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	View view = inflater.inflate(R.layout.video_page_layout, null);
    	
    	gridView = (GridView) view.findViewById(R.id.video_gridview);

    	new Thread() {

			@Override
			public void run() {
				// Blocks this worker thread, not the UI thread, until a permit is free, and
				// ignores interrupts while waiting.
				available.acquireUninterruptibly();
				CyclingService.getVideoCategoryData(item.url, new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {

					@Override
					public void onSearchComplete(String response) {
						available.release();
						// A null mediaInfo, when parsing fails, builds no adapter.
						VideoMediaInfo mediaInfo = getVideoCategoryMediaInfo(response);
				    	if(mediaInfo != null) gridAdapter = new VideoPageGridAdapter(context, mediaInfo, listener);
				    	// If parsing failed, gridAdapter keeps its earlier value, so a grid from
				    	// an earlier response stays shown.
				    	if(gridView!=null) gridView.setAdapter(gridAdapter);

						VideosFragment.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onSearchFailed(String error) {
						available.release();
						VideosFragment.progressBar.setVisibility(View.GONE);
					}
					
				});
			}

    	}.start();
		
		// When the view is recreated, an adapter from an earlier response is shown at once while
		// the new request runs.
		if(gridAdapter!=null) gridView.setAdapter(gridAdapter);

		return view;
	}
	
	/**
	 * Any parse error, including a malformed response, is printed and yields null.
	 */
	private static VideoMediaInfo getVideoCategoryMediaInfo(String response) {
		ObjectMapper mapper = JSONUtils.getMapper();
		VideoMediaInfo toRet = null;
		try {
			toRet = mapper.readValue(response, VideoMediaInfo.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return toRet;
	}	
}
