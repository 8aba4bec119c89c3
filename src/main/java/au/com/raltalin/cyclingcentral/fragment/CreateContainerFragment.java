/*
 * A form fragment for creating either a meetup ride or a recommended track, chosen by the "Title"
 * argument. MEETUP inflates the full layout with date, time, distance and duration fields, and any
 * other non-null title inflates the shorter track layout. Picker dialogs fill the date, time,
 * duration and difficulty fields, and the date and time fields also keep a raw tag that is read at
 * submit. The Done button needs an open Facebook session and passing validation. It then copies
 * the fields, plus the address last given to resetRoute, into a ServerData.SaveRoute and passes it
 * to the host activity's submitClick.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.LoginTestActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.DialogRespondListener;
import au.com.raltalin.cyclingcentral.interfaces.MenuSyncListener;
import au.com.raltalin.cyclingcentral.interfaces.UIEventListener;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.util.KeyboardUtil;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.views.InputFieldView;
import au.com.raltalin.cyclingcentral.views.RobotoCondensedTextView;
import au.com.raltalin.cyclingcentral.views.SimpleMessageHelper;

import com.facebook.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A form fragment that builds a ride or track from user input; it also listens for the difficulty
 * dialog's answer and for menu sync requests.
 */
public class CreateContainerFragment extends Fragment implements DialogRespondListener,MenuSyncListener{
	private String LOG_TAG="CyclingCentral";
	/**
	 * The date, time, distance and duration fields are looked up only for the MEETUP layout and
	 * stay null otherwise, which is why onViewCreated null-checks them before adding listeners.
	 */
	InputFieldView ridename,ridelocation,startdatetext,starttimetext,distancekm,durationtxt,difficultytxt;
	EditText descriptiontext;
	SeekBar mSeekBar;
	/**
	 * Request code passed with the login activity started by showLoginWithText.
	 */
	public static int FACEBOOK_LOGIN=100;
	/**
	 * The address chosen through resetRoute; the Done handler copies each of its fields into the
	 * route it sends.
	 */
	private ServerData.Address mAddress;
	private SimpleMessageHelper mHelper;
	private UIEventListener eventlistener;
	private ImageView mMenu;
	/**
	 * Points back at this fragment and is handed to DifficultyFragment, so the chosen level
	 * arrives through setResult.
	 */
	private DialogRespondListener mRespondListener;

	public static final String MEETUP_TXT="MEETUP";
    public static final String TRACK_TXT="TRACK";
    
    @Override
    public void onAttach(Activity activity){
    	super.onAttach(activity);
    	// The host activity must implement UIEventListener, or this cast throws ClassCastException
    	// at attach time.
    	eventlistener =(UIEventListener)activity;
    }
    
    public static CreateContainerFragment newInstance(String title){
    	Bundle b=new Bundle();
    	// The title stored under "Title" is read again by onCreateView, validateUserEntries and
    	// the Done handler to pick meetup or track behaviour.
    	b.putSerializable("Title", title);
    	CreateContainerFragment frag=new CreateContainerFragment();
    	frag.setArguments(b);
    	return frag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	View v;
    	mRespondListener = this;
    	Bundle b = getArguments();
    	String title=null;
    	if(b!=null){
    		title = b.getString("Title");
    	}
    	// A null title falls back to the meetup layout; only a non-null title other than MEETUP
    	// gives the track layout.
    	if(title!=null)
    		if(title.equals(MEETUP_TXT)){
    			v = inflater.inflate(R.layout.create_trackroute,null);
    		}else{    			
    			v = inflater.inflate(R.layout.recommend_track,null);
    		}
    	else
    		v = inflater.inflate(R.layout.create_trackroute,null);
    	
    	View mSbsIcon = v.findViewById(R.id.sbs_icon);
        ridename=(InputFieldView)v.findViewById(R.id.ridename);
        ridelocation=(InputFieldView)v.findViewById(R.id.selectlocation_txt);
        descriptiontext=(EditText)v.findViewById(R.id.descrption_txt);
        difficultytxt=(InputFieldView)v.findViewById(R.id.difficulty_txt);
        if(title.equals(MEETUP_TXT)){
	        distancekm=(InputFieldView)v.findViewById(R.id.distance_txt);
	        durationtxt=(InputFieldView)v.findViewById(R.id.duration_txt);
	        startdatetext=(InputFieldView)v.findViewById(R.id.meetupdate_txt);
	        starttimetext=(InputFieldView)v.findViewById(R.id.meetuptime_txt);
        }
        // mHelper shows the error popup used when validation fails on Done.
        mHelper = new SimpleMessageHelper(getActivity(),v.findViewById(R.id.simple_message_window));
        
        // Focus on the description clears the placeholder text, not what the user has typed.
        descriptiontext.setOnFocusChangeListener(new View.OnFocusChangeListener() {           
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==true && descriptiontext.getText().toString().equals(getActivity().getResources().getString(R.string.default_desc))){
                	descriptiontext.setText("");
                	descriptiontext.setTextColor(Color.BLACK);
                }
            }
        });
        
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //Return true to prevent events from passing through

                return true;
            }
        });
        
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }
    
    /**
     * Returns false as soon as the distance or duration check fails, after clearing that field,
     * and skips the later checks. Otherwise every validate() call runs, because &= does not
     * short-circuit, so each failing field can flag itself. Ride name and location are checked for
     * both layouts.
     */
    private boolean validateUserEntries() {
    	boolean result = true;
		
    	Bundle b = getArguments();
    	String title = null;
    	if(b != null)
    	  title = b.getString("Title");
    	if(title.equals(MEETUP_TXT)){
    		//check distance txt
    		String text = distancekm.getText();
    		try{
    			// An empty distance passes; only non-numeric text such as "12km" fails.
    			if(text.trim().length()>0){
	    			double distance=Double.parseDouble(text);
    			}
    		}catch(Exception e){
    			distancekm.setText("");
    			return false;
    		}
	        //check duration txt
	        text = durationtxt.getText().trim();
	        try{
	        	// The duration must match what the duration picker writes. "1h 05m" fits this
	        	// pattern. An hours-only value such as "2h" (trimmed from "2h ") fails here and is
	        	// then accepted by the single-hour pattern below.
	        	SimpleDateFormat sdf = new SimpleDateFormat("k'h' mm'm'");        
	        	Date d = sdf.parse(text);
	        	
	        }catch(Exception e){
	        	try{	
	        		SimpleDateFormat sdf1= new SimpleDateFormat("k'h'");          	
		        	Date d1 = sdf1.parse(text);
	        	}catch(Exception e1){
	        		durationtxt.setText("");	        	
		        	return false;
	        	}
	        }
	        
	        result &= startdatetext.validate();
	        result &= starttimetext.validate();
    	}
		result &= ridename.validate();
		result &= ridelocation.validate();
		   	
		return result; 	
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);
    	RobotoCondensedTextView doneclick=(RobotoCondensedTextView)view.findViewById(R.id.DoneClick);
    	doneclick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				//Logging in using the facebook
				Session session = Session.getActiveSession();
				// Without an open Facebook session nothing is validated; the login screen opens
				// instead.
				if (session!=null && session.isOpened()) {
				 
					if(validateUserEntries()){
						//perform validation of all the data before we send the pass it over.
						//if the values are not validated then we display the message in popup and stop.
						
						//We send the Ride data which will create the Ride
						ServerData.SaveRoute routetoSave = new ServerData.SaveRoute();
						routetoSave.Title = ridename.getText();
						
						if(ridename.getText() !=null){
							Log.v(LOG_TAG,"ridename.getText()"+ridename.getText());
						}else{
							Log.v(LOG_TAG,"ridename.getText()==null");
						}
						Bundle b = getArguments();
						String title = null;
						if(b != null)
						  title = b.getString("Title");
					   	// Server timestamp format; a start of 9:05 on some day is sent as that
					   	// day's date, then "T09:05:00".
					   	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					   	
						Date submitDate = null;
						String submitdate=null;
						// Tracks send duration "0"; meetups overwrite it below with the duration
						// field's text.
						routetoSave.Duration="0";
						if(title.equals(MEETUP_TXT)){
							String date = (String)startdatetext.getTag();
							String time = (String)starttimetext.getTag();
							try {
								// The joined tags come from the pickers, for example a date tag
								// ending "-3-5" and the time "9:5:00.000". Lenient parsing accepts
								// the single-digit parts. On ParseException, submitdate stays
								// null, so StartDateTime is sent as null.
								SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
								Date date1 = sdf1.parse(date+" "+time);
								submitdate = sdf.format(date1);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Log.v(HomeActivity.LOG_TAG, "sent StartDateTime" + routetoSave.StartDateTime);
							routetoSave.Duration = durationtxt.getText();
							Log.v(LOG_TAG,"durationtxt.getText()"+durationtxt.getText());
								
						}else{
							// Tracks have no start date field, so the current time becomes the
							// start.
							submitDate = new Date(System.currentTimeMillis());
							submitdate=sdf.format(submitDate);
						}
						routetoSave.StartDateTime=submitdate;
						
						// Builds a new Address and copies each field from mAddress instead of
						// reusing that object; mAddress is assigned only in resetRoute.
						routetoSave.StartAddress = new ServerData.Address();
						routetoSave.StartAddress.Line1=mAddress.Line1;
						routetoSave.StartAddress.Line2=mAddress.Line2;
						routetoSave.StartAddress.City=mAddress.City;
						routetoSave.StartAddress.State=mAddress.State;
						routetoSave.StartAddress.Country=mAddress.Country;
						routetoSave.StartAddress.CountryCode=mAddress.CountryCode;
						routetoSave.StartAddress.PostCode=mAddress.PostCode;
						routetoSave.StartAddress.GeoLatitude=mAddress.GeoLatitude;
						routetoSave.StartAddress.GeoLongtitude=mAddress.GeoLongtitude;
						
						if(title.equals(MEETUP_TXT)){
							routetoSave.RouteType=ServerData.DATA_TYPE_RIDE;
						}else{
							routetoSave.RouteType=ServerData.DATA_TYPE_TRACK;
						}
						routetoSave.Description = "";
						String desc =  descriptiontext.getText().toString();
						// A description still showing the placeholder is sent as an empty string.
						if(desc.equals(getActivity().getResources().getString(R.string.default_desc))){
							//do nothing
						}else{
							routetoSave.Description =desc; 
						}
						
						routetoSave.CreatorFacebookId=SharedPreferenceUtil.loadStringFromLocal(getActivity(), "PREF_KEY_FACEBOOK_ID");
						
						String difficulty=difficultytxt.getText();
						// The three strings that DifficultyFragment returns map to the server
						// constants; any other text leaves Difficulty unassigned here.
						if(difficulty!=null){
							if(difficulty.equals(getActivity().getResources().getString(R.string.difficulty_hard))){
								routetoSave.Difficulty=ServerData.DIFFICULTY_HARD;
							}
							if(difficulty.equals(getActivity().getResources().getString(R.string.difficulty_medium))){
								routetoSave.Difficulty=ServerData.DIFFICULTY_MEDIUM;
							}
							if(difficulty.equals(getActivity().getResources().getString(R.string.difficulty_easy))){
								routetoSave.Difficulty=ServerData.DIFFICULTY_EASY;
							}
						}
							
						
						if(title.equals(MEETUP_TXT)){
							Log.v(LOG_TAG,"we are in " + "selectedTitle.equals(MEETUP_TXT)");
							String text = distancekm.getText();
							// The cast truncates toward zero: "12.7" is sent as 12. An empty
							// distance leaves Length unassigned.
							if(text!=null && !text.equals(""))
								routetoSave.Length=(int)Double.parseDouble(text);
						}else{
							routetoSave.Length=0;
						}
						
						
						
						Log.v(LOG_TAG,"we are preparing to submit routetoSave");
						eventlistener.submitClick(routetoSave);	
					}else{
						mHelper.showMessageWindow(R.drawable.error_alert_icon, "Fill in all the blanks please.");
					}
				}else {
					// Log in using the facebook
					showLoginWithText("Log in with Facebook to\norganise a meetup");
				}
				
			}
		});
    	if(startdatetext!=null){
			startdatetext.setFieldClickListener(new InputFieldView.FieldClickListener() {
				@Override
				public void onClickCalled() {
					startdatetext.clearFocus();
					
					DialogFragment newFragment = new DatePickerFragment();
					
					((DatePickerFragment) newFragment).setDialogClickedListener(
							new DatePickerFragment.OnDialogClickedListener<DatePickerFragment.DateSelect>() {
                        @Override
                        public void onDialogClicked(DatePickerFragment.DateSelect data) {
                        	// The picker month is zero-based, so it gets 1 added: month 2, day 5
                        	// gives a tag ending "-3-5". The field shows "5 March" via "d MMMM",
                        	// while the tag keeps the raw string for submit.
                        	String sDate  = data.year+"-"+(data.month+1)+"-"+data.day;
                        	SimpleDateFormat firstFormatter = new SimpleDateFormat("yyyy-M-dd");
                        	try {
								Date date = firstFormatter.parse(sDate);
								SimpleDateFormat sdf = new SimpleDateFormat("d MMMM");
								String submitDate = sdf.format(date);
								startdatetext.setText(submitDate);
								startdatetext.setTag(sDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}                   						
                        }
					});
					// The current activity's fragment manager hosts the picker dialog.
					newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
					
				}});
		}
    	if(starttimetext!=null){
			starttimetext.setFieldClickListener(new InputFieldView.FieldClickListener() {
				@Override
				public void onClickCalled() {
					starttimetext.clearFocus();
					
					DialogFragment newFragment = new TimePickerFragment();
					((TimePickerFragment)newFragment).setDialogClickedListener(
							new DatePickerFragment.OnDialogClickedListener<TimePickerFragment.TimeSelect>() {
                        @Override
                        public void onDialogClicked(TimePickerFragment.TimeSelect data) {
                        	SimpleDateFormat sdf = new SimpleDateFormat("k:mm:ss.SSS");
                			// For example, hour 9 and minute 5 give "9:5:00.000", which is shown
                			// as "09:05" plus the locale's AM/PM marker. The tag keeps this
                			// 24-hour string for the submit step.
                			String sDate  = data.hourOfDay+":"+data.minute+":00.000";
                        	try {
								Date date = sdf.parse(sDate);
								SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
								String submitTime = sdf1.format(date);
                        		starttimetext.setText(submitTime);
                        		starttimetext.setTag(sDate);
							} catch (ParseException e) {
								e.printStackTrace();
							}                        	                      						
                        }
                    });
					
					newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
				}});
		}	
    	if(distancekm!=null){
    		// The distance field exists only in the meetup layout, so its input type is set only
    		// there.
    		distancekm.setType(InputFieldView.FieldType.PHONE);
		}
		if(durationtxt!=null){
	    	durationtxt.setFieldClickListener(new InputFieldView.FieldClickListener() {
				@Override
				public void onClickCalled() {
					durationtxt.clearFocus();
					
					DialogFragment newFragment = new TimePickerFragment();
					((TimePickerFragment)newFragment).setDurationFlag();
					((TimePickerFragment)newFragment).setDialogClickedListener(
							new DatePickerFragment.OnDialogClickedListener<TimePickerFragment.TimeSelect>() {
                        @Override
                        public void onDialogClicked(TimePickerFragment.TimeSelect data) {
                        	// Hours, then minutes padded to two digits: 1 and 5 give "1h 05m".
                        	// Zero minutes gives "1h " with no minute part. Both forms pass
                        	// validateUserEntries after trimming.
                        	String sDate = data.hourOfDay+"h ";
                			if(data.minute>0){
                				if(data.minute<10)
                					sDate = sDate + "0";
                				sDate = sDate+data.minute+"m";
                			}	
                        	
                        	durationtxt.setText(sDate);
                        	durationtxt.setTag(sDate);
                        	                      						
                        }
                    });
					
					newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
				}});
		}
		
	  // The optional "Address" argument pre-fills the location field with its Line1, and the same
	  // object is passed to the host on every location search.
	  final  ServerData.Address StartAddress = (ServerData.Address)getArguments().getSerializable("Address");
      if(StartAddress!=null){
    	  ridelocation.setText(StartAddress.Line1);	    	   
      }
		
      ridelocation.setFieldClickListener(new InputFieldView.FieldClickListener() {
			@Override
			public void onClickCalled() {
				// Hides the keyboard and drops focus so the field does not keep editing while the
				// host runs the search.
				KeyboardUtil.hideKeyboardIfItIsOpen(ridelocation, ridelocation.getContext());
				ridelocation.clearFocus();
				
				eventlistener.searchLocation(StartAddress);
			}});
      ImageView sbsicon = (ImageView) view.findViewById(R.id.sbs_icon);
	      setmMenu(sbsicon);
	        sbsicon.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Marks the tap so syncMenu toggles the menu even when it is not already
	                // showing.
	                isHamTouched =  true;
	                syncMenu();
	            }
	        });
		difficultytxt.setFieldClickListener(new InputFieldView.FieldClickListener() {
				@Override
				public void onClickCalled() {
					difficultytxt.clearFocus();
					DifficultyFragment newFragment = DifficultyFragment.newInstance(); 
					// Registers this fragment as the dialog's listener; without this call, taps in
					// the dialog do nothing.
					newFragment.setAttachFragment(mRespondListener);
					newFragment.show(getFragmentManager(), "dialog");				
				}});
    }
	@Override
	public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);	
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		 super.onSaveInstanceState(savedInstanceState); 
		 
		Log.v(HomeActivity.LOG_TAG,"into onSaveInstanceState");
		 
	}
	/**
	 * Stores the address for the next submit and shows "Line1,Line2" in the location field. Line1
	 * "A" and Line2 "B" give "A,B", and only Line2 gives "B". If both are null the field is
	 * unchanged, but mAddress is still replaced. A null argument changes nothing.
	 */
	public void resetRoute(ServerData.Address a){
		if(a!=null){
			mAddress=a;
			String finaladdress = null;
	    		if(a.Line1!=null){
	    			finaladdress = a.Line1;
	    		}	
	    		if(finaladdress!=null && a.Line2!=null){
	    			finaladdress = finaladdress +","+ a.Line2;
	    		}else if(a.Line2!=null){
	    			finaladdress = a.Line2;
	    		}
	    	if(finaladdress!=null){
    			ridelocation.setText(finaladdress);
	    	}
		}
	}
	@Override
	public void setResult(String value) {
		difficultytxt.setText(value);
	}
	@Override
	public void updateCount(int count) {
	}
	
	/**
	 * Opens the login activity with the given label under "login_label", tagged with
	 * FACEBOOK_LOGIN as the request code.
	 */
	public void showLoginWithText(String str) {
		
		Intent loginIntent = new Intent(getActivity(),LoginTestActivity.class);
		loginIntent.putExtra("login_label", str);
		startActivityForResult(loginIntent, FACEBOOK_LOGIN);
			
	}
	
	 public ImageView getmMenu() {
	        return mMenu;
	    }
	    public void setmMenu(ImageView mMenu) {
	        this.mMenu = mMenu;
	    }

	    /**
	     * isHam is true while the icon shows the hamburger; isHamTouched is set only by the icon
	     * tap and cleared after each toggle.
	     */
	    private boolean isHam = true;
	    private boolean isHamTouched = false;

	    @Override
	    public void syncMenu(){
	        if (isHamTouched == true || ((HomeActivity)getActivity()).slidingMenu.isMenuShowing()) {
	            eventlistener.toggleMenu();
	            if (isHam) {
	                mMenu.setImageResource(R.drawable.close);
	                isHam = !isHam;

	            }
	            else {
	                mMenu.setImageResource(R.drawable.hamburger);
	                isHam = isHam? false: true;
	            }
	            isHamTouched = false;
	        }
	        else if (getFragmentManager().getBackStackEntryCount() != 0) {
	            getFragmentManager().popBackStack();
	        }
	    }

}
