/*
 * Shows rides and tracks as clustered markers on a Google map and fetches them from a geolocation
 * search service. onCreateView builds a TouchableWrapper root around the inflated layout and
 * inflates the panels that are later added to or removed from that root. onActivityCreated wires
 * the title bar, filter and location buttons, then posts startupFragment 400 ms later;
 * startupFragment creates the map, installs the marker, map and camera listeners and runs the
 * first search. search and onSearchRequested both send a SearchByGeolocation request, and a
 * non-empty reply replaces every marker and routeList, which the filter window and list view
 * reuse. googleMap stays null until startupFragment runs, so the lifecycle callbacks check it
 * before forwarding to the MapView.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.CurrentLocTask;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter;
import au.com.raltalin.cyclingcentral.adapter.MarkerInfoAdapter.MarkerAdapterClass;
import au.com.raltalin.cyclingcentral.interfaces.HomeListener;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.Route;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.WebService;
import au.com.raltalin.cyclingcentral.util.Coordinates;
import au.com.raltalin.cyclingcentral.util.KeyboardUtil;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.views.CustomTitleBar;
import au.com.raltalin.cyclingcentral.views.TouchableWrapper;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.MapView;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;

public class MapviewFragment extends Fragment implements HomeListener,MapListener,MenuSyncListener{
        
	// The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_FOR_UPDATE = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATE = 1000 * 60 * 1;
    
	/**
	 * Multiplier applied to the width in whole kilometres across the top of the visible map to get
	 * the search radius; a view 40 km wide gives a 100 km radius.
	 */
	private static final double RADIUS_INDEX = 2.5;
	
	/**
	 * Public, non-final state values compared against CURRENT_STATE; this class tests only
	 * STATE_START, which triggers the first search, and STATE_CREATERIDE, which makes
	 * onBackPressed return the saved route.
	 */
	public  static int  STATE_START         = 1;
	public  static int  STATE_CREATERIDE    = 2;
	public  static int  STATE_MAPCREATERIDE = 3;
	public  static int  STATE_VIEWRIDE      = 4;
	
	/**
	 * Request code for the location settings screen; it is passed to the activity's
	 * startActivityForResult, so the result goes to the activity rather than to this fragment.
	 */
	public static int REQUEST_CODE = 0;
	
	/**
	 * Receives list/map switch requests and is handed to each MarkerInfoAdapter; set from the host
	 * activity on attach and replaceable through setOnViewMarkerListener.
	 */
	private UIEventListener mMarkerEventListener;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(HomeActivity.LOG_TAG,"MapviewFragment OnCreate called");
    }
        
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(HomeActivity.LOG_TAG,"MapviewFragment onAttach");
	   	// The host activity must implement UIEventListener, or this cast throws ClassCastException
	   	// when the fragment attaches.
	   	mMarkerEventListener = (UIEventListener) activity;
	}
    
    
    public void onResume() {
    	super.onResume();
    	Log.v(HomeActivity.LOG_TAG, "MapviewFragment onresume called");
    	// The map view is resumed here once startupFragment has created and first resumed it.
    	if (googleMap != null) {
    		googlemapView.onResume();
    	}
    	// Each resume resets the list button's tag to "map", so its next tap opens the list view;
    	// mTitleBar already exists because onCreateView runs before onResume.
    	mTitleBar.mListItems.setTag("map");
    	// The GPS provider is checked again on every resume; when it is on, a programmatic click
    	// on the location button runs that button's listener, which fetches and recentres on the
    	// current position.
    	locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    	if(( isGPSEnabled )&&(currentlocation!=null)){
    		currentlocation.performClick();
    	}
    }
    
    public void onPause() {
        super.onPause();
        Log.v(HomeActivity.LOG_TAG,"MapviewFragment onPause called");
        if (googleMap != null) {
        	googlemapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
    	// A map start still waiting is dropped with the view, and a started map view is destroyed.
    	mBeginStartProcessHandler.removeCallbacksAndMessages(null);
    	if (googleMap != null) {
    		googlemapView.onDestroy();
    	}
    	super.onDestroyView();
    }
	
	/**
	 * Null until the delayed startupFragment call obtains the extended map; onResume, onPause,
	 * onDestroyView and resetCurrentLocation check it before use.
	 */
	private GoogleMap googleMap;
	private View mView;
	private ImageView mCenterMarker;
	@SuppressWarnings("unused")
	private View mCardback;	
	
	private Animation animation1;
	private Animation animation2;
	
	private boolean isBackOfCardShowing = true;
	
	/**
	 * Root view returned from onCreateView; the info panel, filter window, add-track banner and
	 * popup are added to it and removed from it on demand.
	 */
	TouchableWrapper mapinnerLayout;
	/**
	 * Marker list panel, inflated once and reused; each caller removes it before adding it again,
	 * because adding a view that already has a parent throws IllegalStateException.
	 */
	View CustomMarker;
	View popupWindow;
	View filterWindow;
	/**
	 * Current filter choice: 1 shows only DATA_TYPE_RIDE routes, 2 only DATA_TYPE_TRACK routes, 3
	 * all routes; defaults to 3.
	 */
	private int filterSelected = 3;
	private LayoutInflater minflater;
	
	private Marker marker = null;
    /**
     * The single blue marker dropped while add-track mode is on; each new map tap removes it
     * before placing another.
     */
    private Marker addedMarker = null;
    
    public int CURRENT_STATE = STATE_START;
    
    /**
     * Toggled by addTrackRoute and cleared by disableAddTrack; while true, map taps
     * reverse-geocode the point and drop a marker.
     */
    boolean addTrackOn = false;
    
    private boolean handleMapClick = false;
   
    private CustomTitleBar mTitleBar;
	
	private HomeListener mHomeListener;
	
	/**
	 * Routes from the last non-empty search reply; the filter options redraw markers from it and
	 * the list button passes it to the activity.
	 */
	List<Route> routeList = new ArrayList<Route>();
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.v(HomeActivity.LOG_TAG,"MapviewFragment onCreateView called");
    	// Kept so CurrentLocTask, started from the location button, can report back through this
    	// fragment's HomeListener methods.
    	mHomeListener = this;
    	minflater = inflater; 
    	
    	// The wrapper is created in code rather than inflated, and the map layout becomes its only
    	// child until panels are added.
    	mapinnerLayout=new TouchableWrapper(getActivity());
        mapinnerLayout.setId(R.id.main_root);
        
        Log.v(HomeActivity.LOG_TAG,"MapviewFragment oncreateview 2");
        try{
        	mView = inflater.inflate(R.layout.map_layout,container,false);
        }catch(InflateException e){
        }
        
        Log.v(HomeActivity.LOG_TAG,"MapviewFragment oncreateview 3");
        mView.setId(R.id.main_card_face);
        mView.setVisibility(View.VISIBLE);

        mapinnerLayout.addView(mView);

        mTitleBar = (CustomTitleBar) mView.findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.sbs_title_dark_color));
        // The list button stays disabled until the delayed startup has run, after which the
        // Runnable enables it.
        mTitleBar.mListItems.setEnabled(false);

        // Panels inflated with no parent so they can be attached later; bannerView is given the
        // root only to resolve its layout params and is not attached until addTrackRoute.
        CustomMarker = minflater.inflate(R.layout.infowindow, null);
        popupWindow = minflater.inflate(R.layout.addwindow, null);
        filterWindow = minflater.inflate(R.layout.filterwindow, null);
        bannerView = minflater.inflate(R.layout.view_additem, mapinnerLayout, false);
        
        // An optional SaveRoute under the "Route" argument is kept for onBackPressed, and its
        // start address is joined into the search box as "Line1,City,Country,PostCode", for
        // example "1 Main St,Sydney,Australia,2000".
        Bundle bundle = getArguments();
		if (bundle != null){
			ServerData.SaveRoute route = (ServerData.SaveRoute)bundle.getSerializable("Route");	
			if (route != null){
				// Populate the start address.
				Log.v(HomeActivity.LOG_TAG,"oncreate SaveRoute is good"+route.StartAddress.GeoLatitude);
				this.mRouteSaved = route;
				 String selsearchlocStr =  route.StartAddress.Line1+","+
						 					route.StartAddress.City+","+
						 					route.StartAddress.Country+","+
						 					route.StartAddress.PostCode;
				 mTitleBar.searchPanel.setSearchText(selsearchlocStr);
			}
		}
		
		Log.v(HomeActivity.LOG_TAG,"Mapviewfragment onCreateView done");
		return mapinnerLayout;
    }
  
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	super.onActivityCreated(savedInstanceState);
    	Log.v(HomeActivity.LOG_TAG,"MapviewFragment onActivityCreated");
    	
    	getActivity().getSupportFragmentManager();
    	googlemapView = (MapView) mView.findViewById(R.id.mapview);
    	// Copied into a final local so the anonymous Runnable below can capture it and pass it to
    	// the MapView's onCreate.
    	final Bundle saveInstance = savedInstanceState;
		// The Runnable runs on the main thread after 400 ms; onDestroyView removes it if it is
		// still waiting, so startupFragment never runs after the view is gone.
		mBeginStartProcessHandler = new Handler();
    	
    	/* Start the map after a short delay */
        mBeginStartProcessHandler.postDelayed(new Runnable(){ 
			public void run() { 
				startupFragment(saveInstance);
				mTitleBar.mListItems.setEnabled(true);
			} 
		}, 400L);
    	
    	// This fragment is registered as the receiver for submitted search text.
    	mTitleBar.setOnSearchSubmitListener(this);
    	/*Setting the on click listener to title for searchbar and drawer item*/
		mTitleBar.setOnListClickListener(new OnClickListener ()
		{
			@Override
			public void onClick(View v)
			{
				// The tag toggles the button between two states: "map" asks the activity to show
				// routeList as a list and sets the pin icon, "list" asks it to restore the map and
				// sets the list icon; the getDrawable results are discarded.
				String tagVal = (String)v.getTag();
				if (tagVal.equals("map")){
					getResources().getDrawable(R.drawable.point);
					v.setTag("list");
					mMarkerEventListener.switchListView(routeList);
					ImageView image = (ImageView) mTitleBar.findViewById(R.id.listitems);
					image.setImageResource(R.drawable.pin);
				} else if(tagVal.equals("list")){
					getResources().getDrawable(R.drawable.ic_drawer);
					v.setTag("map");
					mMarkerEventListener.resetMapController("map");
					ImageView image = (ImageView) mTitleBar.findViewById(R.id.listitems);
					image.setImageResource(R.drawable.list);
				}
				KeyboardUtil.hideKeyboardIfItIsOpen(v, v.getContext());
			}	
		});
	   
		mTitleBar.setOnMenuClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KeyboardUtil.hideKeyboardIfItIsOpen(v, v.getContext());
				// Makes syncMenu toggle the sliding menu even when the menu is currently closed.
				isHamTouched = true;
				syncMenu();
			}	
		});
		
		((HomeActivity)getActivity()).slidingMenu.showContent();
		((HomeActivity)getActivity()).slidingMenu.setSlidingEnabled(false);
		
		ImageView filters = (ImageView) mView.findViewById(R.id.filters);
		filters.setOnClickListener(new OnClickListener () 
		{
			@Override
			public void onClick(View v)
			{
				showFilterWindow();
			}});
		// Each tap checks GPS again; with GPS on it enables the my-location layer once the map
		// exists and runs CurrentLocTask, otherwise it shows the location-disabled alert. onResume
		// and startupFragment also click it programmatically.
		currentlocation = (ImageView) mView.findViewById(R.id.currentlocation);
		currentlocation.setOnClickListener(new OnClickListener () 
		{
			@Override
			public void onClick(View v) {
				
				MapviewFragment.this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		        MapviewFragment.this.isGPSEnabled = MapviewFragment.this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if( MapviewFragment.this.isGPSEnabled){
				
			if(currentlocation != null){
				 if (googleMap != null) {
                         googleMap.setMyLocationEnabled(true);
                   }
                 CurrentLocTask loctask = new CurrentLocTask(getActivity(),mHomeListener);
                 loctask.execute();
				}
			}
			else{
		    	showLocationDisabledAlert();
		    }
				
				
			}});
    }
    
    MapView googlemapView;
    private View bannerView;
    
    private ImageView currentlocation;
    
    private MarkerInfoAdapter mInfoadapter;
    Handler mBeginStartProcessHandler;
    private ServerData.SaveRoute mRouteSaved;
    /**
     * Reused buffer of marker entries; the marker click listener refills it, drawCustomMarker
     * gives it to the adapter and updateLayout reads its size.
     */
    ArrayList<MarkerAdapterClass> markerList = new ArrayList<MarkerAdapterClass>();

    /**
     * Back-press callback contract returning a SaveRoute, the same return type as this class's own
     * onBackPressed.
     */
    public interface OnBackPressedListener
	{
		public ServerData.SaveRoute doBack();
	};

    /**
     * Returns this fragment typed as MapListener so a caller can reach its map callbacks such as
     * addTrackRoute.
     */
    public MapListener setReturnListener(){
    	return this;
    }
    
    /**
     * Removes and re-adds the filter panel at the bottom of the root, paints its three radio icons
     * from filterSelected and installs handlers that each set filterSelected, close the panel,
     * clear the map and redraw markers from routeList.
     */
    public void showFilterWindow(){
    	mapinnerLayout.removeView(filterWindow);
    	RelativeLayout.LayoutParams imageLayoutParams = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mapinnerLayout.addView(filterWindow,imageLayoutParams);
		RelativeLayout onlyMeetupsLayout = (RelativeLayout)filterWindow.findViewById(R.id.meetupON);
		RelativeLayout onlyTracksLayout = (RelativeLayout)filterWindow.findViewById(R.id.tracksON);
		RelativeLayout allLayout = (RelativeLayout)filterWindow.findViewById(R.id.allON);
		
		View linefilter = filterWindow.findViewById(R.id.line_filter_active);
		// Stored in a field so the click handlers below can recolour the strip after this method
		// returns.
		this.lineFilter = linefilter;
		ImageView allOn = (ImageView)allLayout.findViewById(R.id.all_icon);
		ImageView meetupOn = (ImageView)onlyMeetupsLayout.findViewById(R.id.meetup_icon);
		ImageView trackOn = (ImageView)onlyTracksLayout.findViewById(R.id.track_icon);
		
		// For example, filterSelected 2 paints "all" grey-deselected, meetups red-deselected,
		// tracks blue-selected and the strip in the track colour.
		if(this.filterSelected == 1){
			Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_deselected_grey);
			allOn.setImageDrawable(myDrawable);
			Drawable myDrawable1 = getActivity().getResources().getDrawable(R.drawable.radio_selected_red);
			meetupOn.setImageDrawable(myDrawable1);
			Drawable myDrawable2 = getActivity().getResources().getDrawable(R.drawable.radio_deselected_blue);
			trackOn.setImageDrawable(myDrawable2);
			linefilter.setBackgroundResource(R.color.sbs_red);
		}else if(this.filterSelected == 2){
			Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_deselected_grey);
			allOn.setImageDrawable(myDrawable);
			Drawable myDrawable1 = getActivity().getResources().getDrawable(R.drawable.radio_deselected_red);
			meetupOn.setImageDrawable(myDrawable1);
			Drawable myDrawable2 = getActivity().getResources().getDrawable(R.drawable.radio_selected_blue);
			trackOn.setImageDrawable(myDrawable2);
			linefilter.setBackgroundResource(R.color.sbs_track_color);
		}else if(this.filterSelected == 3){
			Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_selected_grey);
			allOn.setImageDrawable(myDrawable);
			Drawable myDrawable1 = getActivity().getResources().getDrawable(R.drawable.radio_deselected_red);
			meetupOn.setImageDrawable(myDrawable1);
			Drawable myDrawable2 = getActivity().getResources().getDrawable(R.drawable.radio_deselected_blue);
			trackOn.setImageDrawable(myDrawable2);
			linefilter.setBackgroundResource(R.color.gray);
		}
		onlyMeetupsLayout.setOnClickListener( new OnClickListener ()
		{
			@Override
			public void onClick(View v)
			{
				// Only the tapped icon is switched to selected; the panel is removed at once, and
				// the next showFilterWindow repaints all three icons from filterSelected.
				filterSelected = 1;
				lineFilter.setBackgroundResource(R.color.sbs_red);
				ImageView meetupImage = (ImageView)v.findViewById(R.id.meetup_icon);
				Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_selected_red);
				meetupImage.setImageDrawable(myDrawable);
				mapinnerLayout.removeView(filterWindow);
				// clear removes every marker, the add-track marker included, while routeList is
				// left intact so filters can be switched repeatedly without a new search.
				googleMap.clear();
				for (int itr=0; itr<routeList.size(); itr++){
					Route route = routeList.get(itr);
					if (route.RouteType.equals(ServerData.DATA_TYPE_RIDE)){
			    		MarkerOptions options = new MarkerOptions();
			    		googleMap.addMarker (options.title(route.Title).data(route).position(new LatLng(route.StartAddress.GeoLatitude, route.StartAddress.GeoLongtitude)));
					}
			    }				
			}});
		onlyTracksLayout.setOnClickListener( new OnClickListener (){
			@Override
			public void onClick(View v)
			{
				filterSelected = 2;
				lineFilter.setBackgroundResource(R.color.sbs_track_color);
				ImageView meetupImage = (ImageView)v.findViewById(R.id.track_icon);
				Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_selected_blue);
				meetupImage.setImageDrawable(myDrawable);
				mapinnerLayout.removeView(filterWindow);
				googleMap.clear();
				for (int itr=0; itr<routeList.size(); itr++){
					Route route = routeList.get(itr);
					if (route.RouteType.equals(ServerData.DATA_TYPE_TRACK)){
			    		MarkerOptions options = new MarkerOptions();
			    		googleMap.addMarker (options.title(route.Title).data(route).position(new LatLng(route.StartAddress.GeoLatitude, route.StartAddress.GeoLongtitude)));
					}
			    }				
			}});
		allLayout.setOnClickListener( new OnClickListener (){
			@Override
			public void onClick(View v)
			{
				filterSelected = 3;
				lineFilter.setBackgroundResource(R.color.gray);
				ImageView meetupImage = (ImageView)v.findViewById(R.id.all_icon);
				Drawable myDrawable = getActivity().getResources().getDrawable(R.drawable.radio_selected_grey);
				meetupImage.setImageDrawable(myDrawable);
				mapinnerLayout.removeView(filterWindow);
				googleMap.clear();
				for (int itr=0; itr<routeList.size(); itr++){
					Route route = routeList.get(itr);
					MarkerOptions options = new MarkerOptions();
			    	// The "all" option adds one marker per route with no type check.
			    	googleMap.addMarker (options.title(route.Title).data(route).position(new LatLng(route.StartAddress.GeoLatitude, route.StartAddress.GeoLongtitude)));
			    }				
			}});
		
    }

    protected LocationManager locationManager;

    boolean isGPSEnabled = false;
    
    /**
     * Centre used by search; starts at HomeActivity.AUSTRALIA and is replaced by the camera target
     * when the camera moves farther than getRadius.
     */
    LatLng latLng = HomeActivity.AUSTRALIA;
    private View lineFilter;
    
    /**
     * Must run after onActivityCreated has found googlemapView; the MapView's onCreate and
     * onResume are called here because onResume forwards to the MapView only once googleMap is
     * set, and onCreate has to come before getExtendedMap.
     */
    public void  startupFragment(Bundle instancestate){
    	googlemapView.onCreate(instancestate);
    	googlemapView.onResume();
    	googleMap = googlemapView.getExtendedMap();
    	googleMap.getUiSettings().setZoomControlsEnabled(false);
    	googleMap.getUiSettings().setMyLocationButtonEnabled(false);

    	locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // With GPS off the user is prompted and the centre stays on Australia; with it on,
        // my-location is enabled, the location button is clicked and the centre comes from the
        // last coordinates saved by the camera listener.
        if (!isGPSEnabled) {
            showSettingsGPSAlert();
            latLng =HomeActivity.AUSTRALIA; 
        }else{
        	googleMap.setMyLocationEnabled(true);
        	currentlocation.performClick();
        	latLng = new LatLng(SharedPreferenceUtil.loadFloatFromLocal(getActivity(), "CURRENT_LOC_LAT"),SharedPreferenceUtil.loadFloatFromLocal(getActivity(), "CURRENT_LOC_LON")); 
        }
        
        // Nearby markers are grouped into clusters using DemoClusterOptionsProvider; the click
        // listener below expands a cluster into its member routes.
        googleMap.setClustering(new ClusteringSettings().clusterOptionsProvider(new DemoClusterOptionsProvider(getResources()))
                .addMarkersDynamically(true));
        
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// Fills markerList with one entry per route, for each marker inside a cluster or
				// for the single tapped marker, using the Route stored as marker data, then opens
				// the list panel at the marker's position; returning true consumes the event so
				// the default info window and camera move do not happen.
				markerList.clear();
				if (marker.isCluster())
				{
					List<Marker> markers = marker.getMarkers();
					Log.v("fling","its a cluster, size = "+markers.size());
					for(Marker iterate:markers){
						 MarkerAdapterClass markerObj = new MarkerAdapterClass();
						 markerObj.propertyTitle =iterate.getTitle();
					     markerObj.mRoute = (Route) iterate.getData();
					     markerList.add(markerObj);
					}
					
					drawCustomMarker(marker.getPosition().latitude, marker.getPosition().longitude, markerList, 0);
					
				}else{
					Log.v("fling","its not a cluster");
				  	MarkerAdapterClass markerObj = new MarkerAdapterClass();
					markerObj.propertyTitle =marker.getTitle();
				    markerObj.mRoute = (Route) marker.getData();
				    markerList.add(markerObj);
				    
					drawCustomMarker(marker.getPosition().latitude, marker.getPosition().longitude, markerList, 0);
				}
				
				
				return true;
			}
		});
		googleMap.setOnMapClickListener( new GoogleMap.OnMapClickListener () {
			@Override
			public void onMapClick(LatLng point){
				
				// Any tap closes the info and filter panels; only in add-track mode does it
				// replace the blue marker, reverse-geocoding the point to at most one address
				// whose first line becomes the title, or showing a toast when nothing resolves.
				mapinnerLayout.removeView(CustomMarker);
				mapinnerLayout.removeView(filterWindow);
				BitmapDescriptor markericon =  BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
				if(addTrackOn){
					handleMapClick = true;
					if (addedMarker != null) {
			    		addedMarker.remove();
			    	}
			    	
					try {
						Geocoder geo = new Geocoder(getActivity(), Locale.ENGLISH);
						List<Address> addresses = geo.getFromLocation(point.latitude, point.longitude, 1);
						if (addresses ==null || addresses.size() == 0) {
						    Toast toastStart = Toast.makeText(getActivity(), "Cant resolve the address, please try zooming the location...", Toast.LENGTH_LONG);   
						    toastStart.show();
						} else{
							Address address = addresses.get(0);
							addedMarker = googleMap.addMarker(new MarkerOptions()
								.position(point)
								.icon(markericon)
								.title(address.getAddressLine(0)));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					}
			}
		});
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{
					// A new search runs only when the camera target differs from latLng by more
					// than the search radius in whole kilometres; with a 40 km wide view (radius
					// 100), a 120 km pan triggers it and saves the target so the next startup
					// centres there.
					if (!geoPointsAreSame(position.target,latLng))
					{
						if (distance(position.target, latLng) > getRadius())
						{
							SharedPreferenceUtil.saveFloatToLocal(getActivity(), "CURRENT_LOC_LAT",(float) position.target.latitude);
				        	SharedPreferenceUtil.saveFloatToLocal(getActivity(), "CURRENT_LOC_LON",(float) position.target.longitude);   
				        	latLng = position.target;
							search();
						}
					}
			}
		});
		
    	// The initial camera is zoomed out to level 3 over latLng.
    	CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(3).build();
    	googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    	
    	// The first search runs on startup only when CURRENT_STATE is STATE_START.
    	if (CURRENT_STATE == STATE_START ){
    		search();
    	}
    }

    /**
     * Width in whole kilometres between the far-left and far-right corners of the visible region,
     * times RADIUS_INDEX; a 39 km width gives 97.5, which search truncates to 97.
     */
    public double getRadius(){
    	LatLng l = googleMap.getProjection().getVisibleRegion().farLeft;
    	LatLng r = googleMap.getProjection().getVisibleRegion().farRight;
    	return RADIUS_INDEX * distance(l, r);
    }
    
    /**
     * Exact double comparison, so any camera change, however small, counts as different and the
     * distance check decides.
     */
    boolean geoPointsAreSame(LatLng geoPoint1, LatLng geoPoint2){
 		
 		
 			if (geoPoint1.latitude == geoPoint2.latitude &&
 				geoPoint1.longitude == geoPoint2.longitude)
 				return true;
 			else
 				return false;
 		
    }
    
    // Distance between the two points in whole kilometres.
    private int distance(LatLng gpoint1, LatLng gpoint2){
    	// The provider strings are labels only; distanceTo returns metres as a float, which is
    	// truncated to int before the integer division, so 1999.7 m becomes 1999 and then 1 km.
    	Location startPoint=new Location("Point A");
    	startPoint.setLatitude(gpoint1.latitude);
    	startPoint.setLongitude(gpoint1.longitude);
    	Location endPoint=new Location("Point B");
    	endPoint.setLatitude(gpoint2.latitude);
    	endPoint.setLongitude(gpoint2.longitude);
    	
    	return ((int) startPoint.distanceTo(endPoint))/1000;
    }
            

   
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState)
	{
	    super.onInflate(activity, attrs, savedInstanceState);
	}

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: 3 dp at density
	 * 1.5 gives 4.5, plus 0.5 is 5.0, so 5 pixels.
	 */
	public static int getPixelsFromDp (Context context, float dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Closes the filter panel and any old list panel, pans the camera to the marker, binds a new
	 * MarkerInfoAdapter over markerList with this fragment and mMarkerEventListener, then adds the
	 * panel to the root.
	 */
	@SuppressLint("NewApi")
	private void drawCustomMarker(Double latitude, Double longitude, ArrayList<MarkerAdapterClass> markerList,int propertyId){
		
		try{
			RelativeLayout.LayoutParams LayoutParams = null;
			mapinnerLayout.removeView(filterWindow);

			mapinnerLayout.removeView(CustomMarker);
		    // The camera is moved to the marker so the camera target read below is the marker's
		    // screen point once the animation completes.
		    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)));
		    
		    CustomMarker.setVisibility(View.VISIBLE);
			mInfoadapter = new MarkerInfoAdapter(getActivity(), minflater, markerList, this, mMarkerEventListener);
			ListView list = (ListView) CustomMarker.findViewById(R.id.listView1);
			list.setAdapter(mInfoadapter);
		    int seloptsize = -1;// No option is preselected
			if(seloptsize >= 0){
				mInfoadapter.setSelected(seloptsize);
		    	list.setSelection(seloptsize);
			}
			
		    LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
		  	Point markerpoint = googleMap.getProjection().toScreenLocation (googleMap.getCameraPosition().target);
		  	
		  	int titleheight = getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		  	float scale = getActivity().getResources().getDisplayMetrics ().density;
		  	int pixels = (int) (8 * scale + 0.5f);
			LayoutParams.setMargins(0, titleheight, 0, markerpoint.y);
			mapinnerLayout.addView (CustomMarker);
		}catch (Exception e){
		}
	}
	
	/**
	 * Picks a panel height bucket by item count and sets list margins as a side effect: in
	 * portrait 1 item gives 90, 2 give 190 with bottom margin 25, 3 or more give 285 with margin
	 * 35; landscape screens up to 700 px tall cap at 190 for more than one item.
	 */
	public int getMarkerInfoHeight(int size, ListView list){
		int height = 0;
		int orientation = getActivity().getResources().getConfiguration().orientation;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceheight = metrics.heightPixels;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 3, 5, 12);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			if(deviceheight <= 700){
				if (size > 1){
					height = 200-10;
					lp.setMargins(5, 3, 5, 25);
				}else
					height = 100-10;
			}else{
				if (size == 2){
					height = 200-10;
					lp.setMargins(5, 3, 5, 25);
				}else if (size > 2){
					height = 300-15;
					lp.setMargins(5, 3, 5, 35);
				}else{
					height = 100-10;
				}
			}
		}else{
			if (size == 2){
				height = 200-10;
				lp.setMargins(5, 3, 5, 25);
			}else if (size > 2){
				height = 300-15;
				lp.setMargins(5, 3, 5, 35);
			}else{
				height = 100-10;
			}
		}
		list.setLayoutParams(lp);
		return height;
		
	}
			
	/**
	 * Toggles add-track mode: a second call turns it off through disableAddTrack, while the first
	 * sets the flag and lays the banner over the whole root.
	 */
	@Override
	public void addTrackRoute(){
		
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			if(addTrackOn){
				disableAddTrack();
			}else{
				addTrackOn = true;
				if (bannerView != null){
					mapinnerLayout.addView(bannerView,imageLayoutParams);
				}
			}			
	}
	
	/**
	 * Removes the banner and popup, which does nothing for a view that is not attached, and clears
	 * the mode; the last added marker stays on the map.
	 */
	public void disableAddTrack(){
		
		if (bannerView != null){
		
			mapinnerLayout.removeView(bannerView);
		}
		
		if (popupWindow != null){
	            
	            mapinnerLayout.removeView(popupWindow);
	    }
		addTrackOn = false;
	}
	
	@Override
	public void onSearchRequested(String selsearchloc) {
		 // Null or empty text is ignored; otherwise add-track mode is left, the text is geocoded
		 // with no result limit, and the camera zooms to level 16 on the first match before a 10
		 // km search is sent around it.
		 if (selsearchloc != null && !selsearchloc.equals("")){
			
			 /*Search through geo coder*/
			 if(addTrackOn){
	        	 disableAddTrack();
			 }
			 
			 Log.v(HomeActivity.LOG_TAG,"into search requested");
		        Geocoder geoCoder = new Geocoder(this.getActivity(), Locale.ENGLISH);
		        List<Address> seladdresses = null;
		           	try
		           	{
		        	   seladdresses = geoCoder.getFromLocationName(selsearchloc, Integer.MAX_VALUE);
		           	}catch (IOException e){
		           		Log.v("fling", "exception = "+e.getMessage());
					}
		           	if (seladdresses ==null || seladdresses.size() == 0) {
		           		Toast toast = Toast.makeText(getActivity(), "No locations found that matches the given search term.", Toast.LENGTH_LONG);   
		           		toast.show();
		           	} else{
		           		//Animate the camera.
		           		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(seladdresses.get(0).getLatitude(),seladdresses.get(0).getLongitude()),16));

		        		String srch_address = null;
		        		double latitude = HomeActivity.AUSTRALIA.latitude;
		        		double longtitude = HomeActivity.AUSTRALIA.longitude;
		        		for (Address seladdress: seladdresses){
		        			int selmaxaddress = seladdress.getMaxAddressLineIndex();
		        			// getMaxAddressLineIndex of -1 means the result has no lines, so it is
		        			// skipped; if every result is skipped the address stays null and the
		        			// coordinates stay at Australia, even though the camera has already
		        			// moved.
		        			if (selmaxaddress == -1){
		        				continue;
		        			}else{
		        				// Lines are joined with a comma after each one, so "12 High St"
		        				// and "Sydney NSW" give "12 High St,Sydney NSW,"; only the first
		        				// usable result is used.
		        				for(int i=0; i<=selmaxaddress; i++){
		        					if(seladdress.getAddressLine(i)!=null){
		        						if(i==0)
		        						srch_address = seladdress.getAddressLine(i);
		        						else
		        							srch_address = srch_address + seladdress.getAddressLine(i);
		        						
		        						srch_address = srch_address + ",";
		        					}
		        				}
		        				latitude = seladdress.getLatitude();
		        				longtitude = seladdress.getLongitude();
		        				break;
		        			}
		        		}
		        		

				        ServerData.SearchByGeolocation searchRequest = new ServerData.SearchByGeolocation();

				        searchRequest.address = new ServerData.RequestAddress();
				        searchRequest.address.address = srch_address;
				        searchRequest.address.latitude = latitude;
				        searchRequest.address.longtitude = longtitude;
				        
				        String FacebookId = SharedPreferenceUtil.loadStringFromLocal(getActivity(), "PREF_KEY_FACEBOOK_ID");
				        
				        if (FacebookId != null)
				        	searchRequest.userFacebookId = FacebookId;
				        
				        // Unlike search, this request uses a fixed 10 km radius and an empty
				        // token.
				        searchRequest.radiusKm = 10;
				        searchRequest.token = ""; 

				        CyclingService.getRidesandTracksGeo(searchRequest,new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {
				            @Override
				            public void onSearchComplete(String response) {
				          
				            	try{
				                	Log.v("fling","processResponse = "+response);
				                	ObjectMapper mapper = JSONUtils.getMapper();
				                	ServerData.Response parseresp = mapper.readValue(response, ServerData.Response.class);
				                	// Only a non-empty reply clears the map and routeList, so an
				                	// empty result keeps the previous markers; parse failures are
				                	// only printed.
				                	if(parseresp.Data.size() > 0){
				                		googleMap.clear();
				                		routeList.clear();
				                	    for (int itr=0; itr<parseresp.Data.size(); itr++){
				                	    	Route route = parseresp.Data.get(itr);
					                	    	MarkerOptions options = new MarkerOptions();
					                	    	googleMap.addMarker (options.title(route.Title).data(route).position(new LatLng(route.StartAddress.GeoLatitude, route.StartAddress.GeoLongtitude)));
					                	    	routeList.add(route);
				                	    }
				                	}
				                	
				                }catch(JsonParseException e) {
				                e.printStackTrace();
				                }catch(JsonMappingException e) {
				                e.printStackTrace();
				                }catch(IOException e) {
				                e.printStackTrace();
				                }
				            }

							@Override
							public void onSearchFailed(String response)
							{

						    	Log.v("fling","processError = "+response);
							}
				        });

		           	}
		        			
		   
			 	}  
    }
    
    
    public void setOnViewMarkerListener(UIEventListener listener){
    	mMarkerEventListener = listener;
  	}
    
   
    /**
     * Returns the route passed in the arguments only in STATE_CREATERIDE, and null otherwise or
     * when no route was passed.
     */
    public ServerData.SaveRoute onBackPressed(){
    	if (this.CURRENT_STATE == STATE_CREATERIDE){
    		Log.v("fling", "Back is pressed where state is create ride");
    		return mRouteSaved;
    	}else
    		return null;
    }
    
    /**
     * Searches around latLng with the visible-width radius; it reads the map projection, so it can
     * only run after startupFragment has set googleMap.
     */
    public void search(){

    	/*Search using geolocator*/
    	ServerData.SearchByGeolocation searchRequest = new ServerData.SearchByGeolocation();

        searchRequest.address = new ServerData.RequestAddress();
       
        searchRequest.address.latitude = latLng.latitude;
        searchRequest.address.longtitude = latLng.longitude;
        
        String FacebookId = SharedPreferenceUtil.loadStringFromLocal(getActivity(), "PREF_KEY_FACEBOOK_ID");
        
        if (FacebookId != null)
        	searchRequest.userFacebookId = FacebookId;
        
        // The radius is 0 when the visible width truncates to 0 km, and that case is widened to
        // 6000 km.
        searchRequest.radiusKm = (int)getRadius();
        
        if (searchRequest.radiusKm == 0)
        	searchRequest.radiusKm = 6000;
        
        searchRequest.token = ServerData.APP_TOKEN; 
        CyclingService.getRidesandTracksGeo(searchRequest,new WebService.CyclingServiceRequest(), new CyclingService.SearchResponseListener() {
            @Override
            public void onSearchComplete(String response) {
          
            	try{
                	Log.v(HomeActivity.LOG_TAG,"COMPLETE search processResponse = "+response);
                	ObjectMapper mapper = JSONUtils.getMapper();
                	ServerData.Response parseresp = mapper.readValue(response, ServerData.Response.class);
                	// Same reply handling as the text search: a non-empty Data list replaces every
                	// marker and routeList, otherwise nothing changes.
                	if(parseresp.Data.size() > 0){
                		googleMap.clear();
                		routeList.clear();
                	    for (int itr=0; itr<parseresp.Data.size(); itr++){
                	    	Route route = parseresp.Data.get(itr);
	                	    MarkerOptions options = new MarkerOptions();
	 							options.title(route.Title).data(route).position(new LatLng(route.StartAddress.GeoLatitude, route.StartAddress.GeoLongtitude));
	                	    	googleMap.addMarker (options);
	                	    	routeList.add(route);
                	    	
                	    }
                	}
                	
                }catch(JsonParseException e) {
                e.printStackTrace();
                }catch(JsonMappingException e) {
                e.printStackTrace();
                }catch(IOException e) {
                e.printStackTrace();
                }
            }

			@Override
			public void onSearchFailed(String response) {
			Log.v("fling","processError = "+response);
			}
        });
    	
    }
	

    /**
     * Resets only the tag, so the next list-button tap opens the list view; the icon is left as it
     * is.
     */
    @Override
    public void refreshMapView(){
    	if (mTitleBar!=null){
    		mTitleBar.mListItems.setTag("map");
    	}
    }
    
    @Override
	public void onStop() {
		super.onStop();	
		Log.v(HomeActivity.LOG_TAG,"Mapview fragment onStop called");
    }
    
    /**
     * Asks the activity to bring the map back after an autocomplete choice.
     */
    @Override
    public void onAutoComplete(){
    	mMarkerEventListener.resetMapController("map");
    }
    
    /**
     * Closes the marker list panel once a route is chosen from it.
     */
    @Override
    public void viewRouteSelected(){
    	mapinnerLayout.removeView(CustomMarker);
    }
    
    /**
     * Re-adds the list panel with padding derived from half the screen height; mInfoadapter must
     * already exist from drawCustomMarker, since its itemHeight is read.
     */
    @Override
    public void updateLayout(){
    	mapinnerLayout.removeView(CustomMarker);

    	RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
    	LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	int parentselectedoptionheight = mInfoadapter.itemHeight;
    	Point markerpoint = googleMap.getProjection().toScreenLocation (googleMap.getCameraPosition().target);
    	int titleheight = getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    	float scale = getActivity().getResources().getDisplayMetrics ().density;
    	int pixels = (int) (8 * scale + 0.5f);
    	int height = markerList.size();
    	
    	int deviceheight =  getActivity().getResources().getDisplayMetrics().heightPixels;
    	LayoutParams.setMargins(0, titleheight + deviceheight, 0, markerpoint.y - pixels);
    	
    	// With a 1920 px screen and itemHeight 200, one item gives top padding 960 - 165 = 795 and
    	// two give 960 - 365 = 595; three or more keep the two-item top and add bottom padding of
    	// half the screen minus the title height.
    	if (height == 1) {
    		CustomMarker.setPadding(0, (deviceheight/2) - (parentselectedoptionheight-35), 0, 0);
		}else if (height == 2){
			CustomMarker.setPadding(0, (deviceheight/2) - (parentselectedoptionheight*2-35), 0, 0);
    	}else{
    		CustomMarker.setPadding(0, (deviceheight /2) - (parentselectedoptionheight*2-35), 0, deviceheight/2 - titleheight);
    	}
		mapinnerLayout.addView (CustomMarker);
		CustomMarker.setVisibility(View.VISIBLE);
    	
    
    }
    
    /**
     * Zooms to level 16 on the given coordinate once the map exists; earlier calls are ignored.
     */
    @Override
    public void resetCurrentLocation(Coordinates currcordinate){
    	if (googleMap!=null){
    		// Animate the camera.
    		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currcordinate.getLat(), currcordinate.getLon()),16));
    	}
    }
    
   
    /**
     * isHam is true while the hamburger icon shows; isHamTouched marks that the menu button caused
     * the current syncMenu call.
     */
    private boolean isHam = true;
    private boolean isHamTouched = false;
	@Override
	public void syncMenu()
	{
		// When the menu is open or the button was tapped, the menu is toggled, the icon swaps
		// between hamburger and close, and both branches invert isHam; otherwise the back stack is
		// popped if it has entries.
		if (((HomeActivity)this.getActivity()).slidingMenu.isMenuShowing() || isHamTouched)
		{
			((HomeActivity)this.getActivity()).slidingMenu.toggle(true);
			
			if (isHam){
				mTitleBar.getmMenu().setImageResource(R.drawable.close);
				isHam = !isHam;
			}else{
				mTitleBar.getmMenu().setImageResource(R.drawable.hamburger);
				isHam = isHam ? false:true;
			}
			isHamTouched = false;
		} else {
			if (getFragmentManager().getBackStackEntryCount() != 0)
				getFragmentManager().popBackStack();
		}
	}
	
	 
	
	/**
	 * Shown by startupFragment when GPS is off; the settings button opens the system location
	 * settings through the activity, and cancel only dismisses the dialog.
	 */
	public void showSettingsGPSAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getActivity().getString(R.string.location_settings));

        alertDialog.setMessage(getActivity().getString(R.string.turn_on_location));

        alertDialog.setPositiveButton(getActivity().getString(R.string.settings), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            getActivity().startActivityForResult(intent,REQUEST_CODE);
	            }
        });

        alertDialog.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
        });
        alertDialog.show();
	}
	
     

/**
 * Shown when the location button is tapped with GPS off; its single button only dismisses the
 * dialog.
 */
public void showLocationDisabledAlert(){
    	
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getActivity().getString(R.string.location_services_disabled));
        alertDialog.setMessage(getActivity().getString(R.string.location_disabled_text));
        alertDialog.setNegativeButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            dialog.cancel();
	            }
        });
        alertDialog.show();
    }
}
