/*
 * Shows video entries in a grid, each cell with the title, a bar sized to the title, the
 * publication date and time, and a thumbnail. DownloadImageTask downloads a thumbnail when its
 * cell first appears and caches it in the images array by position, so a cell shown again uses the
 * cached bitmap. A cell click hands the entry list, the cache and the tapped position to the
 * UIEventListener.
 */
package au.com.raltalin.cyclingcentral.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.VideoMediaInfo;
import au.com.raltalin.cyclingcentral.services.VideoMediaItem;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoPageGridAdapter extends BaseAdapter {
    
	/**
	 * One slot per entry, sized from the entry count when the adapter is built; a null slot means
	 * the thumbnail has not loaded yet or its download failed.
	 */
	private Bitmap[] images = null;
	private UIEventListener listener;
	private Context context;
	private VideoMediaInfo videoMediaInfo;
	private List<VideoMediaItem> videoItems;

	public VideoPageGridAdapter(Context contextArg, VideoMediaInfo mediaInfoArg, UIEventListener listenerArg){
		listener = listenerArg;
		context = contextArg;
		videoMediaInfo = mediaInfoArg;
		videoItems = videoMediaInfo.entries;
		images = new Bitmap[videoItems.size()];
	}
	
    public int getCount() {
        return videoItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // inflate a new grid item view for each position
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates and fills a new cell, so each download
        // task's ImageView belongs to a single cell.
        View item;       
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        item = inflater.inflate(R.layout.video_grid_item, null);
        
        ViewHolder holder = new ViewHolder();
    	holder.item = videoItems.get(position);
    	holder.position = position;

        holder.imageView = (ImageView) item.findViewById(R.id.video_grid_image);
        holder.title = (TextView) item.findViewById(R.id.video_grid_title);
        holder.date = (TextView) item.findViewById(R.id.video_grid_date);
        holder.time = (TextView) item.findViewById(R.id.video_grid_time);
        
        holder.title.setText(holder.item.title);

		View colorbar_1 = item.findViewById(R.id.video_grid_topbar_1);
		float scale = context.getResources().getDisplayMetrics().density;
		int fixedlen = (int) (10 * scale);
		holder.title.measure(0, 0);
		// The bar width is the title's unconstrained measured width plus 10 dp, e.g. 20 px at
		// density 2.0.
		int width = holder.title.getMeasuredWidth() + fixedlen;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorbar_1.getLayoutParams();
		params.width = width;
		colorbar_1.setLayoutParams(params);


        final String[] dateAndTime = getDateAndTime(holder.item.pubDate);
        holder.date.setText(dateAndTime[0]);
        holder.time.setText(dateAndTime[1]);
        
        item.setTag(holder);
        
        
        // A failed download stores null, so the cell tries again the next time it is shown.
        if(images[position] == null){
        	new DownloadImageTask(holder.imageView, position)
			.execute(holder.item.plmedia$defaultThumbnailUrl);
        }else{
        	holder.imageView.setImageBitmap(images[position]);
        }
        
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read back from the clicked view's tag rather than taken from the
				// enclosing parameter.
				int position = ((ViewHolder)v.getTag()).position;
				listener.viewVideoDetail(videoItems, images, position, true);
			}
		});
        return item;
    }

    /**
     * Formats an epoch-millisecond timestamp in the default time zone. Element 0 is weekday,
     * two-digit day and month abbreviation, and element 1 is 24-hour time, so 2:05 pm gives
     * "14:05". Any exception returns two empty strings.
     */
    public static String[] getDateAndTime(long timestamp){
    	String[] toRet = new String[2];
    	try{
	    	Date date = new Date(timestamp);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime(date);
	    	
	    	toRet[0] =  new SimpleDateFormat("EEE, dd MMM").format(date);
	    	toRet[1] = new SimpleDateFormat("HH:mm").format(date);
	}catch(Exception e){
		toRet[0] = "";
		toRet[1] = "";
	}
    	return toRet;
    }
    class ViewHolder{
    	VideoMediaItem item;
    	int position;
    	ImageView imageView;
    	TextView title;
    	TextView date;
    	TextView time;
    }
    
    
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView bmImage;
        private int position;

        public DownloadImageTask(ImageView bmImage, int position) {
        	this.position = position;
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is written on the background thread; onPostExecute then puts the same
            // bitmap, null included, on the cell's ImageView on the main thread.
            images[position] = mIcon11;
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
