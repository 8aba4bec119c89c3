/*
 * Stand-in for android-maps-extensions MapView: a plain grey area holding a GoogleMap stand-in
 * (see GoogleMap), with no tiles, no drawing and no Play services.
 */
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private GoogleMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE5E3DF);
	}

	/**
	 * These lifecycle calls do nothing in this stub, and the map works without them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public GoogleMap getExtendedMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
