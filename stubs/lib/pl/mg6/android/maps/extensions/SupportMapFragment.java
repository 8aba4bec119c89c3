/*
 * Stand-in for android-maps-extensions SupportMapFragment: a support-v4 fragment whose view is a plain
 * grey area, holding a GoogleMap stand-in (see GoogleMap).
 */
package pl.mg6.android.maps.extensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE5E3DF);
		if (map != null) {
			map.host = view;
		}
		return view;
	}

	public GoogleMap getExtendedMap() {
		if (map == null) {
			map = new GoogleMap(getView());
		}
		return map;
	}
}
