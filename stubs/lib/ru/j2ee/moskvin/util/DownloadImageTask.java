/*
 * Stand-in for the ru.j2ee.moskvin library's DownloadImageTask: downloads the image at the given URL and
 * shows it in the ImageView; a failed download leaves the ImageView as it was.
 */
package ru.j2ee.moskvin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageView imageView;
	private final int position;

	/** position is the slot of the image in the caller's list, kept with the task. */
	public DownloadImageTask(ImageView imageView, int position) {
		this.imageView = imageView;
		this.position = position;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Log.w("DownloadImageTask", "image " + position + " not loaded: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
