/*
 * Builds the icon for each marker cluster on the map. getClusterOptions draws onto a new square
 * bitmap sized from the display density and wraps it as the cluster's icon, so each call allocates
 * a fresh bitmap. The only state kept between calls is the Resources object, which supplies the
 * density and the circle colour.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import au.com.raltalin.cyclingcentral.R;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

import pl.mg6.android.maps.extensions.ClusterOptions;
import pl.mg6.android.maps.extensions.ClusterOptionsProvider;
import pl.mg6.android.maps.extensions.Marker;

/**
 * The map's cluster look: a filled circle in the meetup colour with the number of markers the
 * cluster holds written in white in its middle.
 */
public class DemoClusterOptionsProvider implements ClusterOptionsProvider {

	private final Resources resources;

	public DemoClusterOptionsProvider(Resources resources) {
		this.resources = resources;
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		float density = resources.getDisplayMetrics().density;
		// The square is 40 dp; at density 2.0 it is 80 pixels, so the circle has radius 40 and is
		// centred at (40, 40).
		int size = (int) (40 * density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
		circle.setColor(resources.getColor(R.color.meetupcolor));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);

		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(16 * density);
		text.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative and descent positive, so subtracting their mean lowers the baseline
		// by half the text height and centres the digits vertically; for ascent -30 and descent 8
		// the baseline lies 11 below the centre.
		float baseline = size / 2f - (text.descent() + text.ascent()) / 2f;
		canvas.drawText(String.valueOf(markers.size()), size / 2f, baseline, text);

		return new ClusterOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap));
	}
}
