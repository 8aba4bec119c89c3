/*
 * Dialog that lets the user pick a 1-to-5 star rating for a route and submits it to the server.
 * onCreateDialog reads the route type and id from the arguments. It wires five star images so that
 * tapping star N fills stars 1..N with a coloured star and the rest with grey, starting at 3/5.
 * The rate button needs an open Facebook session; without one it starts a login activity for
 * result, and with one it sends the rating through rateARide and closes. A parsed server reply is
 * passed as a "Rating-N" string to the listener set with setAttachFragment.
 */
package au.com.raltalin.cyclingcentral.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.LoginTestActivity;
import au.com.raltalin.cyclingcentral.R;
import au.com.raltalin.cyclingcentral.interfaces.DialogRespondListener;
import au.com.raltalin.cyclingcentral.services.CyclingService;
import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.raltalin.cyclingcentral.services.WebService;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class RatingFragment extends DialogFragment
{

	private Dialog mdialog;	
	private ImageView onestar;
	private ImageView twostar;
	private ImageView threestar;
	private ImageView fourstar;
	private ImageView fivestar;

	private UiLifecycleHelper mUiLifecycleHelper;
	private String mratingRetText;
	private       RelativeLayout difficulty_easy;
	private       RelativeLayout difficulty_medium;
	private       RelativeLayout difficulty_hard;
	private DialogRespondListener mRespondListener;
	/**
	 * Request code for the login activity started in showLoginWithText.
	 */
	public static int FACEBOOK_LOGIN=100;

	/**
	 * routeType must be non-null, because onCreateDialog calls equals on it.
	 */
	public static RatingFragment newInstance(String routeType,int routeId)
	{
		RatingFragment frag=new RatingFragment();
		Bundle bundle=new Bundle();
		bundle.putString("RouteType",routeType);
		bundle.putInt("RouteId",routeId);
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mdialog=new Dialog(getActivity());
		// requestFeature has to come before setContentView; after content is set, the window
		// throws AndroidRuntimeException.
		mdialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mdialog.setContentView(R.layout.rating_dialog);
		Bundle bundle=getArguments();
		final String routeType=bundle.getString("RouteType");
		final int routeId=bundle.getInt("RouteId");		
		Drawable selectdrawable= null;
		// Ride routes get the red star and every other type gets the blue one. The rate button
		// colour below follows the same split.
		if(routeType.equals(ServerData.DATA_TYPE_RIDE)){
			selectdrawable=getActivity().getResources().getDrawable(R.drawable.star_red);
		}else{
			selectdrawable=getActivity().getResources().getDrawable(R.drawable.star_blue);
		}
		final Drawable starNonRed=getActivity().getResources().getDrawable(R.drawable.star_grey);
		final TextView ratingtext=(TextView) mdialog.findViewById(R.id.ratingtext);
		final Drawable starRed=selectdrawable;
		onestar=(ImageView) mdialog.findViewById(R.id.onestar);
		// These listeners use the twostar..fivestar fields, which are assigned further down. This
		// works because clicks only arrive after onCreateDialog has assigned all five.
		onestar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView onestar=(ImageView)v;
				onestar.setImageDrawable(starRed);
				twostar.setImageDrawable(starNonRed);
				threestar.setImageDrawable(starNonRed);
				fourstar.setImageDrawable(starNonRed);
				fivestar.setImageDrawable(starNonRed);
				ratingtext.setText("1/5");
				mratingRetText="Rating-1";
			}
		});

		twostar=(ImageView) mdialog.findViewById(R.id.twostar);
		twostar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView twostar=(ImageView)v;
				twostar.setImageDrawable(starRed);
				onestar.setImageDrawable(starRed);		        
				threestar.setImageDrawable(starNonRed);
				fourstar.setImageDrawable(starNonRed);
				fivestar.setImageDrawable(starNonRed);
				ratingtext.setText("2/5");
				mratingRetText="Rating-2";
			}
		});

		threestar=(ImageView) mdialog.findViewById(R.id.threestar);
		threestar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView threestar=(ImageView)v;
				threestar.setImageDrawable(starRed);
				onestar.setImageDrawable(starRed);		        
				twostar.setImageDrawable(starRed);
				fourstar.setImageDrawable(starNonRed);
				fivestar.setImageDrawable(starNonRed);
				ratingtext.setText("3/5");
				mratingRetText="Rating-3";
			}
		});

		fourstar=(ImageView) mdialog.findViewById(R.id.fourstar);
		fourstar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView fourstar=(ImageView)v;
				fourstar.setImageDrawable(starRed);
				onestar.setImageDrawable(starRed);		        
				twostar.setImageDrawable(starRed);
				threestar.setImageDrawable(starRed);
				fivestar.setImageDrawable(starNonRed);
				ratingtext.setText("4/5");
				mratingRetText="Rating-4";
			}
		});

		fivestar=(ImageView) mdialog.findViewById(R.id.fivestar);
		fivestar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView fivestar=(ImageView)v;
				fivestar.setImageDrawable(starRed);
				onestar.setImageDrawable(starRed);		        
				twostar.setImageDrawable(starRed);
				threestar.setImageDrawable(starRed);
				fourstar.setImageDrawable(starRed);
				ratingtext.setText("5/5");
				mratingRetText="Rating-5";
			}
		});
		// Must run after all five stars are looked up, since it sets every one of them. Its state
		// matches a tap on the third star: three coloured stars, two grey, and the text 3/5.
		defaultValue(starNonRed, ratingtext, starRed);

		TextView rateit=(TextView)mdialog.findViewById(R.id.rateit);
		if(routeType.equals(ServerData.DATA_TYPE_RIDE)){
			int color =getActivity().getResources().getColor(R.color.meetupcolor);
			rateit.setBackgroundColor(color);	
		}else{
			int color =getActivity().getResources().getColor(R.color.trackcolor);
			rateit.setBackgroundColor(color);	
		}
		rateit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {

				Session session = Session.getActiveSession();
				// A null or not-opened Facebook session counts as logged out. In that branch
				// nothing is sent and the dialog stays open, and onActivityResult only hands the
				// login result to the superclass.
				if (session==null || !session.isOpened()) 
				{
					showLoginWithText("Log in with Facebook to\nrate");
				}
				else
				{
					ServerData.RateRoute rateRoute=new ServerData.RateRoute();
					rateRoute.token=ServerData.APP_TOKEN;
					rateRoute.RouteId=routeId;
					// The value comes from the first character of the label text; for example,
					// "4/5" gives 4.
					rateRoute.RateValue=Integer.parseInt(ratingtext.getText().toString().substring(0, 1));
					rateRoute.UserFacebookId=SharedPreferenceUtil.loadStringFromLocal(RatingFragment.this.getActivity(),"PREF_KEY_FACEBOOK_ID");
					//submit rate a ride
					rateARide(rateRoute);
					// Reached only in the logged-in branch. Any server reply is handled later in
					// rateARide's listener, not here.
					RatingFragment.this.getDialog().dismiss();
				}
			}
		});
		return mdialog;
	}
	
	private void defaultValue(Drawable starNonRed, TextView ratingtext,Drawable starRed) {
		threestar.setImageDrawable(starRed);
		onestar.setImageDrawable(starRed);		        
		twostar.setImageDrawable(starRed);
		fourstar.setImageDrawable(starNonRed);
		fivestar.setImageDrawable(starNonRed);
		ratingtext.setText("3/5");
		mratingRetText="Rating-3";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);	
	}


	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	public void setAttachFragment(DialogRespondListener object)
	{
		// Must be called before a successful rating reply arrives, since the response handler
		// calls setResult on this listener.
		mRespondListener=object;
	}
	
	public void showLoginWithText(String str)
	{
		Intent intent=new Intent(this.getActivity(),LoginTestActivity.class);
		intent.putExtra("login_label", str);
		startActivityForResult(intent, FACEBOOK_LOGIN);    		
	}
	public void rateARide(ServerData.RateRoute rateRoute)
	{
		CyclingService.rateRide(rateRoute,new WebService.CyclingServiceRequest(),
				new CyclingService.WebserviceResponseListener(){
			@Override
			public void onCompleteSuccess(String response) 
			{
				try {
					Log.v(HomeActivity.LOG_TAG,"rate a RIDE = "+response);
					ObjectMapper mapper =JSONUtils.getMapper();
					// Jackson maps the reply onto ServerData.RateResponse. Parse errors are only
					// printed, so the listener is not told of them.
					ServerData.RateResponse parseresp = mapper.readValue(response, ServerData.RateResponse.class);
					if(parseresp.Data!=null)
					{
						// Only the first character of the returned value is kept; for example, a
						// CurrentRateValue of 3.7 becomes "3.7" and then "Rating-3".
						mRespondListener.setResult("Rating-"+String.valueOf(parseresp.Data.CurrentRateValue).substring(0, 1));
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A failed request produces no listener call and no message.
			@Override
			public void onCompleteFailed(String error) {

			}
		});
	}

}
