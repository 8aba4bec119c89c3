/*
 * Lets the user pick a location on a map and returns it as an "Address" extra, with result code
 * HomeActivity.ACTIVITY_SEARCH_MAP, when "use location" is tapped. The map opens on an address
 * passed in the intent or on a default point. Title-bar searches are forward-geocoded and move the
 * camera. Camera changes and map taps feed calculatePosition, which records an old and a new
 * centre and starts a single Timer. The timer's background task detects when the centre stops
 * moving and posts a reverse-geocode to the UI thread. That lookup overwrites the shared
 * StartAddress and refreshes the label. StartAddress, the two centres and isMoving are the state
 * shared between the UI thread and the timer thread.
 */
package au.com.raltalin.cyclingcentral;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import au.com.raltalin.cyclingcentral.interfaces.HomeListener;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.Coordinates;
import au.com.raltalin.cyclingcentral.views.CustomTitleBar;
import au.com.raltalin.cyclingcentral.views.RobotoCondensedTextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class SearchMapActivity extends FragmentActivity implements HomeListener{
	
	public CustomTitleBar mTitleBar;
	public static String LOG_TAG="CyclingCentral";
	private GoogleMap mapView;
	private Context mContext;
	private HomeListener homeListener;
	RobotoCondensedTextView address_text;
	// Written on the UI thread and read by the timer thread.
	volatile LatLng newMapCenter,oldMapCenter;
	private ServerData.SaveRoute mRoute=new ServerData.SaveRoute();
	/**
	 * Start point used when the intent carries no "Address" extra.
	 */
	public static final double DEFAULT_LAT = -33.8386344;
	public static final double DEFAULT_LON = 151.2071142;
	
	/**
	 * Set only by the timer task: true from the tick that sees the centre change until the tick
	 * that sees it unchanged.
	 */
	boolean isMoving=false; 
	private Timer mTimer=null;
	/**
	 * The one address object that getAddress overwrites field by field and the "use location"
	 * button returns; it is replaced by the intent's extra when one is present.
	 */
	private ServerData.Address StartAddress=new ServerData.Address();
	/**
	 * Created on the UI thread during construction, so Runnables posted from the timer run on the
	 * main thread.
	 */
	final Handler uihandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.search_map);
		homeListener=this;
		
		mTitleBar=(CustomTitleBar)findViewById(R.id.title_bar);
		Drawable d = getResources().getDrawable(R.drawable.back);
		mTitleBar.mMenu.setImageDrawable(d);
		mTitleBar.mListItems.setVisibility(View.GONE);
		mTitleBar.setOnSearchSubmitListener(this);
		address_text=(RobotoCondensedTextView)findViewById(R.id.address_text);
		
		Intent intent=getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				StartAddress=(ServerData.Address)bundle.getSerializable("Address");
			}
		}
		
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapView=mapFragment.getExtendedMap();
		// Opens at zoom 10 on the address passed in, keeping it as the label; without one, on the
		// default coordinates and the address found there.
		boolean given=intent!=null && intent.hasExtra("Address");
		double startlat=given?StartAddress.GeoLatitude:DEFAULT_LAT;
		double startlon=given?StartAddress.GeoLongtitude:DEFAULT_LON;
		// Zoom 10 gives a city-wide view at start; search results use 16.
		mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startlat,startlon), 10));
		mapView.getUiSettings().setZoomControlsEnabled(false);
		if(!given)
			getAddress(startlat, startlon);
		String finaladdress=null;
		// Label is "Line1,Line2", or Line1 alone when Line2 is null. A missing Line1 shows the
		// placeholder.
		if(StartAddress.Line1!=null){
			finaladdress=StartAddress.Line1;
		}
		if(finaladdress!=null && StartAddress.Line2!=null){
			finaladdress=finaladdress+","+StartAddress.Line2;
		}
		if(finaladdress!=null){
			address_text.setText(finaladdress);
		}
		else{
			address_text.setText("No location selected.");
		}
		
		mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				public void onCameraChange(CameraPosition position) {
				calculatePosition(position.target);
			}
		});
		
		
		RobotoCondensedTextView uselocation=(RobotoCondensedTextView)findViewById(R.id.uselocation);
		uselocation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The centre is reverse-geocoded synchronously before returning, so StartAddress
				// matches it. If nothing is found or the lookup throws, the previous values are
				// returned.
				LatLng current=mapView.getCameraPosition().target;
				getAddress(current.latitude, current.longitude);
				Intent data=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("Address", StartAddress);
				data.putExtras(bundle);
				((SearchMapActivity) mContext).setResult(HomeActivity.ACTIVITY_SEARCH_MAP,data);
				finish();
			}
		});
		
		mTitleBar.setOnMenuClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				// Called right after finish() so the slide animation applies to this exit.
				overridePendingTransition(R.animator.slide_out_right, R.animator.slide_out_right);
			}
		});
		
		ImageView currentlocation=(ImageView)findViewById(R.id.currentlocation);
		currentlocation.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mapView.setMyLocationEnabled(true);
				// The task receives this activity as its HomeListener.
				CurrentLocTask loctask= new CurrentLocTask(mContext, homeListener);
				loctask.execute();
			}
		});
		
		Log.v(LOG_TAG,"finish search map activity");
		
		mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			public void onMapClick(LatLng position) {
				// A tap is fed into the same stop detection as camera moves.
				calculatePosition(position);
			}
		});
		
	}
	
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimer!=null)
			mTimer.cancel();
	}

   

	
	public void addTrackRoute() {
		
	}

	/**
	 * A null or empty keyword is only logged; the map does not move.
	 */
	public void onSearchRequested(String keyword) {
		if(keyword!=null && !keyword.equals("")){
			Log.v(LOG_TAG, "Search requested , query = "+keyword);
			List<Address> addresses=null;
			try {
				// Takes the first of all matches and zooms to street level 16; an IOException
				// leaves addresses null and shows the not-found toast.
				addresses = new Geocoder(this, Locale.ENGLISH).getFromLocationName(keyword,Integer.MAX_VALUE);
			} catch (IOException e) {
				Log.v(LOG_TAG, "exception = "+e.getMessage());
			}
			 if (addresses != null && addresses.size()!=0) {
				 mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addresses.get(0).getLatitude(),addresses.get(0).getLongitude()), 16));
			 }
			 else{
				 Toast.makeText(this, "No locations found that matches the given search term.", Toast.LENGTH_LONG).show();
			 }

		}
		else{
			Log.v(LOG_TAG, "keyword is null");
		}
	}
	
	/**
	 * Runs the geocoder on the calling thread. An empty result leaves every StartAddress field
	 * unchanged, and an IOException is only printed.
	 */
	public void getAddress(double latitude,double longitude){
		Geocoder gc = new Geocoder(mContext, Locale.getDefault());
        try {
			List<android.location.Address> address = gc.getFromLocation(
					latitude,longitude, 1);
			if(address.size()>0){
				android.location.Address add = address.get(0);
				// Reads at least lines 0 and 1 (line 1 is null when absent, so Line2 of an earlier
				// lookup does not stay) and, of longer addresses, all but the last line, the
				// country. Index 0 goes to Line1 and every later line overwrites Line2, leaving the
				// last one read.
				for(int i=0;i<Math.max(add.getMaxAddressLineIndex(),2);i++){
					if(i==0 && add.getAddressLine(i)!=null)
						StartAddress.Line1=add.getAddressLine(i);
					else
						StartAddress.Line2=add.getAddressLine(i);
						
				}
				StartAddress.City=add.getLocality();
				// States outside the eight listed names become null.
				StartAddress.State=getStatefromName(add.getAdminArea());
				StartAddress.CountryCode=add.getCountryCode();
				StartAddress.Country=add.getCountryName();
				StartAddress.PostCode=add.getPostalCode();
				// The coordinates become those of the matched address, which may differ from the
				// point that was asked for.
				StartAddress.GeoLatitude=add.getLatitude();
				StartAddress.GeoLongtitude=add.getLongitude();
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	boolean geoPointsAreSame(LatLng a, LatLng b) {    
	    // Exact double comparison: true only when both samples report the same target.
	    return a.latitude==b.latitude && a.longitude==b.longitude;
	}
	

	@Override
	public void onAutoComplete() {
		
	}
	
	/**
	 * Maps full Australian state and territory names to their abbreviations and returns null for
	 * any other name, or none.
	 */
	String getStatefromName(String name){
		String state=null;
		if(name==null)
			return state;
		if(name.equals("New South Wales"))
			state="NSW";
		else if(name.equals("Australian Capital Territory"))
			state="ACT";
		else if(name.equals("Queensland"))
			state="QLD";
		else if(name.equals("Northern Territory"))
			state="NT";
		else if(name.equals("Victoria"))
			state="VIC";
		else if(name.equals("Western Australia"))
			state="WA";
		else if(name.equals("South Australia"))
			state="SA";
		else if(name.equals("Tasmania"))
			state="TAS";
		return state;
	}

	@Override
	public void resetCurrentLocation(Coordinates coordinates) {
		// Moves the camera without changing the zoom.
		mapView.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(coordinates.getLat(),coordinates.getLon())));
		
	}
	
	public void calculatePosition(final LatLng camposition){
		Log.v(LOG_TAG, "ori , Lat = "+camposition.latitude+",lon = "+camposition.longitude);
		// The first sample becomes the old centre; every later one replaces the new centre.
		if(oldMapCenter==null){
			Log.v(LOG_TAG, "old position , Lat = "+camposition.latitude+",lon = "+camposition.longitude);
			oldMapCenter=camposition;
		}else{
			Log.v(LOG_TAG, "new position , Lat = "+camposition.latitude+",lon = "+camposition.longitude);
			newMapCenter=camposition;
			
		}
		
		// The null check guarantees only one polling timer exists; onDestroy cancels it.
		if(mTimer==null){
			
					// The Timer starts at the first sample, whether it comes from a camera change
					// or a tap.
					mTimer=new Timer();
					// Polls the map centre; once it stops moving, the address under it is looked up
					TimerTask task = new TimerTask() {
						public void run() {
							// Nothing happens until at least two samples have arrived.
							if(newMapCenter!=null && oldMapCenter!=null){
								if(!geoPointsAreSame(newMapCenter, oldMapCenter) && !isMoving){
									isMoving=true;
								}
								else{
									if(geoPointsAreSame(newMapCenter, oldMapCenter) && isMoving){
										isMoving=false;
										uihandler.post(new Runnable() {
											public void run() {
												// The lookup reads newMapCenter when the Runnable
												// runs, not when it was posted.
												getAddress(newMapCenter.latitude, newMapCenter.longitude);
												String finaladdress=null;
												if(StartAddress.Line1!=null){
													finaladdress=StartAddress.Line1;
												}
												if(finaladdress!=null && StartAddress.Line2!=null){
													finaladdress=finaladdress+","+StartAddress.Line2;
												}
												if(finaladdress!=null){
													address_text.setText(finaladdress);
												}
												else{
													address_text.setText("No locations selected.");
												}
											}
										});
									}
								}
								// Storing the latest sample makes the next tick compare against
								// it, so only a change between two ticks counts as movement.
								oldMapCenter=newMapCenter;
							}

						}
					};
					// The first run comes after 2000 ms and then every 200 ms, on the Timer's own
					// thread until onDestroy cancels it.
					mTimer.schedule(task, 2000, 200);
		}
	
	}

}
