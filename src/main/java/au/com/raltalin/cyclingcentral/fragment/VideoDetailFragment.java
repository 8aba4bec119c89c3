/*
 * Shows one video in a web view player with its title, date, time and description, and a
 * two-by-two grid of the next four items in the list, wrapping to the start. The constructor picks
 * the current item and the following ones from the shared list. onCreateView wires a chrome client
 * whose fullscreen callback switches the activity between landscape fullscreen and portrait, loads
 * the player URL built by getVideoUrl, and fills each grid cell through loadGridItem. Tapping a
 * cell asks the UI listener to open that item with the same list and thumbnail array. While
 * attached, the fragment is registered with the host activity as its video listener.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.VideoPageGridAdapter;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.VideoMediaItem;
import au.com.raltalin.cyclingcentral.util.TypefaceUtil;
import au.com.raltalin.cyclingcentral.views.VideoWebView;

import java.util.List;
import java.util.StringTokenizer;

import ru.j2ee.moskvin.util.DownloadImageTask;
import ru.j2ee.moskvin.util.VideoOnBackPressedListener;
import ru.j2ee.moskvin.util.VideoWebChromeClient;

public class VideoDetailFragment extends Fragment implements VideoOnBackPressedListener, MenuSyncListener {

		VideoWebView videoView;
		/**
		 * item is the entry at position; next1 to next4 are the following four, with indices taken
		 * modulo the list size.
		 */
		private VideoMediaItem next1, next2, next3, next4, item;
		private VideoWebChromeClient chromeClient;
		private Context context;
		private int position;
		private boolean isVideoFullScreen = false;
		private UIEventListener listener;
		/**
		 * Thumbnails for the list, read modulo their own length; a null slot means the image still
		 * has to be downloaded.
		 */
		private Bitmap[] images;
		private List<VideoMediaItem> items;

	    public VideoDetailFragment() {
	    }

	    /**
	     * Requires a non-empty list and a position inside it. With ten items and position 8, the
	     * next items are indices 9, 0, 1 and 2. With three items and position 0 they are 1, 2, 0
	     * and 1, so short lists repeat entries or show the current one.
	     */
	    public VideoDetailFragment(Context context, List<VideoMediaItem> items, Bitmap[] images, int position, UIEventListener listener) {
			this.listener = listener;
			this.items = items;
			this.context = context;
			this.item = items.get(position);
			
			this.next1 = items.get((position+1)%items.size());
			this.next2 = items.get((position+2)%items.size());
			this.next3 = items.get((position+3)%items.size());
			this.next4 = items.get((position+4)%items.size());

			this.images = images;
			this.position = position;
		}

		@Override
		public void onAttach(Activity activity) {
			((HomeActivity) getActivity()).setVideoListener(this);
			super.onAttach(activity);
		}

		@Override
		public void onDetach() {
			((HomeActivity) getActivity()).setVideoListener(null);
			// This exits any custom fullscreen view before the web view is destroyed. Both are only
			// assigned in onCreateView, which a fragment restored and dropped at once never ran.
			if(chromeClient != null) chromeClient.onHideCustomView();
	        if(videoView != null) videoView.destroy();
			super.onDetach();
		}

	    public void onPause()
	    {
  	    	super.onPause();
	        // The request is for transient focus, and the listener ignores every change, so the
	        // current focus holder receives a transient loss whenever this fragment pauses; focus
	        // is not abandoned anywhere in this class.
	        AudioManager audioManager =
	           (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        audioManager.requestAudioFocus(focusChange -> {
	        	
	        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);    
	    }
		
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
	        final ScrollView scrollView;
	        final VideoWebView nonVideoView;
	         
	    	View view = inflater.inflate(R.layout.video_detail_layout, null);
	    	videoView = (VideoWebView) view.findViewById(R.id.video_detail_videoView);
	    	scrollView = (ScrollView) view.findViewById(R.id.video_detail_scroll_view);
	    	nonVideoView = (VideoWebView) view.findViewById(R.id.video_detail_fullscreen_video_view);
	    	
	        // The scroll view and both web views go to the chrome client, which reports fullscreen
	        // switches; the empty override drops progress updates.
	        chromeClient = new VideoWebChromeClient( scrollView, nonVideoView, null, videoView ) {
	            @Override
	            public void onProgressChanged( WebView view, int progress )
	            {
	            }
	        };
	        
	        chromeClient.setOnToggledFullscreen(new VideoWebChromeClient.ToggledFullscreenCallback() {

				@Override
				public void toggledFullscreen(boolean fullscreen) {
					
	                // Entering fullscreen forces landscape, hides the status bar, keeps the screen
	                // on and, from API 14, dims the system bars. Leaving undoes each step and
	                // forces portrait rather than restoring the earlier orientation.
	                if (fullscreen) {
	                	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	                	isVideoFullScreen = true;

	                	WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
	                    // The OR keeps all other window flags as they were; the AND with the
	                    // complement in the other branch clears only these two.
	                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	                    getActivity().getWindow().setAttributes(attrs);
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	                    	getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	                    }
	                } else {
	                	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                	isVideoFullScreen = false;

                        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
	                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
	                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	                    getActivity().getWindow().setAttributes(attrs);
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	                    	getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	                    }

	                }
				}
	        });
	                
	    	videoView.setWebChromeClient(chromeClient);
		    // Cache and history are cleared before loading, so canGoBack in onBackPressed starts
		    // out false for this video.
		    videoView.clearCache(true);
		    videoView.clearHistory();
		    videoView.reload();
		    videoView.loadUrl(getVideoUrl(item));
		    
		    TextView title = (TextView) view.findViewById(R.id.video_detail_title);
		    title.setText(item.title);
		    title.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));
		    
		    View colorbar_1 = view.findViewById(R.id.video_detail_topbar_1);
		    // The colour bar spans the title's natural width plus 10 dp; measure(0,0) passes
		    // unspecified specs, so the text is not wrapped. At density 2.0, a 180 px title gives
		    // 180 + 20 = 200 px.
		    final float scale = context.getResources().getDisplayMetrics().density;
			int fixedlen = (int) (10 * scale);
			title.measure(0,0);
		    int width = title.getMeasuredWidth() + fixedlen;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorbar_1.getLayoutParams();
		    params.width = width; //dynmc set dimension here
		    colorbar_1.setLayoutParams(params);
		    
		    TextView date = (TextView) view.findViewById(R.id.video_detail_date);
		    date.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));
		    
		    TextView time = (TextView) view.findViewById(R.id.video_detail_time);
		    time.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));
		    // getDateAndTime splits the publish date into the date at index 0 and the time at
		    // index 1.
		    String[] dateAndTime = VideoPageGridAdapter.getDateAndTime(item.pubDate);
		    date.setText(dateAndTime[0]);
		    time.setText(dateAndTime[1]);
		    
		    TextView desc = (TextView) view.findViewById(R.id.video_detail_desc);
		    desc.setText(item.description);
		    desc.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));
		    
		    TextView watchNext = (TextView) view.findViewById(R.id.watch_next_text);
		    watchNext.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));

		    // Cells index images modulo the array length, while next1 to next4 were chosen modulo
		    // the list size. Thumbnails therefore match their items only when both lengths are
		    // equal.
		    View layout = view.findViewById(R.id.video_detail_grid00);
		    loadGridItem(layout, (position+1)%images.length, next1);
		    layout = view.findViewById(R.id.video_detail_grid01);
		    loadGridItem(layout, (position+2)%images.length, next2);
			layout = view.findViewById(R.id.video_detail_grid10);
			loadGridItem(layout, (position+3)%images.length, next3);
			layout = view.findViewById(R.id.video_detail_grid11);
			loadGridItem(layout, (position+4)%images.length, next4);
		    
		    return view;
	    }

	    /**
	     * Keeps the last slash-separated token of the media id. StringTokenizer skips empty
	     * tokens, so "a/b/123/" gives "123". An id without slashes is used whole, and an id made
	     * only of slashes leaves id empty.
	     */
	    private String getVideoUrl(VideoMediaItem mediaData) {
		    String id = "";
		    // the video id is the last path segment of the media id
		    StringTokenizer tokens = new StringTokenizer(mediaData.id, "/");
		    while (tokens.hasMoreTokens()) {
		    	id = tokens.nextToken();
		    }
		    return "http://www.video-provider.example/api/video_player/?context=cycling&id="+id;
		}	    
	    
	    /**
	     * position is both the index into images and the item opened on tap, and it shadows the
	     * field. The title bar width follows the same 10 dp rule as the main title.
	     */
	    private void loadGridItem(View v, int position, VideoMediaItem media) {
	    	ImageView imageView = (ImageView) v.findViewById(R.id.video_grid_image);
		    TextView title = (TextView) v.findViewById(R.id.video_grid_title);
		    title.setText(media.title);
	    	title.setTypeface(TypefaceUtil.getRobotoCondensedBold(context));

		    View colorbar_1 = v.findViewById(R.id.video_grid_topbar_1);
		    final float scale = context.getResources().getDisplayMetrics().density;
			int fixedlen = (int) (10 * scale);
			title.measure(0,0);
		    int width = title.getMeasuredWidth() + fixedlen;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorbar_1.getLayoutParams();
		    params.width = width; //dynmc set dimension here
		    colorbar_1.setLayoutParams(params);
		    
		    // A cached bitmap is shown at once; otherwise a DownloadImageTask fetches the default
		    // thumbnail asynchronously for this view and index.
		    if(images[position]!=null) {
		    	imageView.setImageBitmap(images[position]);
		    } else {
		    	new DownloadImageTask(imageView, position).execute(media.plmedia$defaultThumbnailUrl);
		    }

		    TextView date = (TextView) v.findViewById(R.id.video_grid_date);
		    date.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));
		    
		    TextView time = (TextView) v.findViewById(R.id.video_grid_time);
		    time.setTypeface(TypefaceUtil.getRobotoCondensedRegular(context));
		    String[] dateAndTime = VideoPageGridAdapter.getDateAndTime(media.pubDate);
		    date.setText(dateAndTime[0]);
		    time.setText(dateAndTime[1]);
		    
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position here is the parameter, so the new detail screen shows the tapped
					// item with the same list and thumbnails, and its own next four.
					listener.viewVideoDetail(VideoDetailFragment.this.items, images, position, false);
				}
			});
	    }	    

		@Override
		public boolean onBackPressed() {
            // Returns true, consuming the press, only while the chrome client reports fullscreen.
            // The client then handles the press first; if it declines, the web view steps back in
            // its history when it can. Outside fullscreen, false leaves the press unconsumed.
            final boolean toRet = chromeClient.isVideoFullscreen();

            if ( toRet ) {
                if (!chromeClient.onBackPressed()) {
                    if ( videoView.canGoBack() ) {
                    	videoView.goBack();
                    } 
                }
            }
            return toRet;
		}

	    @Override
		public void syncMenu() {
	    	// Pops the back stack down to and including the entry named VideoDetail, along with
	    	// every entry above it.
	    	getActivity().getSupportFragmentManager().popBackStack("VideoDetail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}	    
	}
