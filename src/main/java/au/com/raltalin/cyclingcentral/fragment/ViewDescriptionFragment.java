/*
 * Shows one route's title and description, read from the "Route" argument, as a panel over other
 * views. onCreateView fills the text, sizes and colours the top bar from the title and route type,
 * hides the back-detail row and swallows touches. onViewCreated wires the icon to syncMenu, which
 * asks the host activity's UIEventListener to close the panel.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;

public class ViewDescriptionFragment extends Fragment implements MenuSyncListener{
	private Route mRoute;
	private UIEventListener eventlistener;
	@Override
	public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        // Throws ClassCastException if the host does not implement UIEventListener, which
	        // syncMenu needs.
	        eventlistener = (UIEventListener) activity;
	  
	}
	/**
	 * Stores the route under "Route", the key onCreateView reads.
	 */
	public static ViewDescriptionFragment newInstance(Route route){
		ViewDescriptionFragment fragment = new ViewDescriptionFragment();
		 Bundle args = new Bundle();
		 args.putSerializable("Route", route);
		 fragment.setArguments(args);
		
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.view_description, null);
		
		Bundle args = getArguments();
		mRoute = (Route) args.getSerializable("Route");
		
		
		
		TextView title = (TextView) contentView.findViewById(R.id.ride_title);
		title.setText(mRoute.Title);
		
		// size the top bar to the title width plus 10dp
		View topbar = contentView.findViewById(R.id.topbar);
		 // measure(0, 0) passes unspecified specs, giving the title's natural width. At density
		 // 2.0 the padding is 20 px, so a 300 px title gives a 320 px bar.
		 float scale = getActivity().getResources().getDisplayMetrics().density;
		int fixedlen = (int) (10 * scale);
		title.measure(0, 0);
		int width = title.getMeasuredWidth() + fixedlen;
		// The cast assumes topbar sits in a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topbar.getLayoutParams();
		params.width = width;
		topbar.setLayoutParams(params);
		
		// Ride routes get the meetup colour; every other type gets the track colour.
		if(mRoute.RouteType.equals(ServerData.DATA_TYPE_RIDE)){
			int color = getActivity().getResources().getColor(R.color.meetupcolor);
			topbar.setBackgroundColor(color);
		}else{
			int color = getActivity().getResources().getColor(R.color.trackcolor);
			topbar.setBackgroundColor(color);		
		}
		
		TextView ride_desc = (TextView) contentView.findViewById(R.id.ride_desc);
		ride_desc.setText(mRoute.Description);
		RelativeLayout top = (RelativeLayout) contentView.findViewById(R.id.backdetail);
		// The back-detail row is hidden on this panel.
		top.setVisibility(View.GONE);
		
		// consume touches so they don't reach views underneath
		contentView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The view exists by now, so the icon lookup finds it.
		ImageView sbsicon = (ImageView) view.findViewById(R.id.sbs_icon);
		sbsicon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncMenu();
			}
		});
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(HomeActivity.LOG_TAG,"into onSaveInstanceState");
	}
	 @Override
	    public void syncMenu() {
		 
			// Sends the full-description string so the host can tell this panel from the comments
			// one.
			eventlistener.closeComments(getActivity().getResources().getString(R.string.view_fulldesc));
				
		
	    }
}
