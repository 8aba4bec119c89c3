/*
 * Signs the user in with Facebook from a dialog-styled screen and reports the outcome to the
 * calling activity through setResult. The login button asks for email read permission and shares
 * one status callback with the UiLifecycleHelper. The helper must receive every lifecycle call and
 * activity result so the session can finish opening. Once the session is open, a profile request
 * stores the name and id in shared preferences. The access token then goes to
 * AuthUtils.authenticateFacebook, whose answer picks LOGIN_SUCCESS or LOGIN_FAILED before the
 * activity finishes.
 */
package au.com.raltalin.cyclingcentral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import au.com.torrevo.comment.AuthUtils;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class LoginTestActivity extends Activity {
	
	LoginButton dialogButton;
	/**
	 * Result codes passed to setResult; callers see these values in onActivityResult instead of
	 * RESULT_OK or RESULT_CANCELED.
	 */
	public static int LOGIN_SUCCESS=1;
	public static int LOGIN_FAILED=2;
	public static int LOGIN_UNKNOWN=3;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		mContext=this;
		// mSessionStatusCallback is set by a field initializer, so it already exists here although
		// it is declared further down.
		mUiLifecycleHelper = new UiLifecycleHelper(this, mSessionStatusCallback);
		mUiLifecycleHelper.onCreate(savedInstanceState);
		dialogButton = (LoginButton) findViewById(R.id.login_button);
		dialogButton.setReadPermissions(Arrays.asList("email"));
		dialogButton.setSessionStatusCallback(mSessionStatusCallback);
		// The label falls back to R.string.logintext when the intent has no extras and when
		// "login_label" is absent or null.
		Bundle extra=getIntent().getExtras();
		String labelText=getResources().getString(R.string.logintext);
		if(extra!=null){
			labelText=extra.getString("login_label");
			if(labelText==null)
				labelText=getResources().getString(R.string.logintext);
		}
		setLabelText(labelText);
		
	}
	
	public void setLabelText(String labelText){
		// Does nothing when the current layout has no view with this id.
		TextView tv=(TextView) findViewById(R.id.facebooklabeltext);
		if(tv!=null)
			tv.setText(labelText);
	}
	
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiLifecycleHelper.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mUiLifecycleHelper.onResume();
		Session.getActiveSession();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		mUiLifecycleHelper.onPause();
		Session.getActiveSession();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUiLifecycleHelper.onSaveInstanceState(outState);
	}
	
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	 		final Rect dialogBounds = new Rect();
	 		getWindow().getDecorView().getHitRect(dialogBounds);
	 		// A touch outside the dialog window closes it
	 		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
	 			finish(); 
	 		}
	 		// The event is still dispatched after finish(), so the touch that closed the dialog is
	 		// handled as usual.
	 		return super.dispatchTouchEvent(ev);
}
	    
	private UiLifecycleHelper mUiLifecycleHelper;
	private final Session.StatusCallback mSessionStatusCallback = new SessionStatusCallback();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the Facebook login screen's result to the active session, which then reports its
		// new state to mSessionStatusCallback.
		mUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {
			// Only an opened session is acted on; other states and the exception are ignored and
			// the dialog stays open.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session,
						new Request.GraphUserCallback() {
							@Override
                            public void onCompleted(GraphUser user, Response response) {
								// A failed profile request gives no user; that is a failed login.
								if (user == null) {
									showToast(mContext, "Login failed !!!!");
									setResult(LOGIN_FAILED, null);
									finish();
									return;
								}
                				String firstName = user.getFirstName();
								String lastName = user.getLastName();
								String fbId = user.getId();
								// Trimmed names and id are committed before authentication, so
								// they stay stored even when the token exchange later fails.
								SharedPreferences.Editor editor = SharedPreferenceUtil.getEditor(mContext);
	    						editor.putString("PREF_KEY_FIRST_NAME", firstName.trim())
				    					.putString("PREF_KEY_LAST_NAME", lastName.trim())
				    					.putString("PREF_KEY_FACEBOOK_ID", fbId.trim()).commit();
	    						String FB_TOKEN=session.getAccessToken();
	    						Log.v(HomeActivity.LOG_TAG,"Facebook token received");
	    						// An error here returns LOGIN_FAILED and success returns
	    						// LOGIN_SUCCESS, each finishing the activity.
	    						AuthUtils.authenticateFacebook(FB_TOKEN, new AuthUtils.AuthTokenListener() {
									
									@Override
									public void onError(String message) {
										showToast(mContext, "Login failed !!!!");
										setResult(LOGIN_FAILED, null);
										finish();
									}
									
									@Override
									public void onAuthSuccess(String clientId) {
										setResult(LOGIN_SUCCESS, null);
										finish();
									}
								});
							}
						});
			}
		}
	}
	public static void showToast(Context mContext, String msg){
		Toast mToast = null;
		if (mToast != null) {
			mToast.cancel();
		}
		// Each call makes and shows a new long toast.
		mToast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		mToast.show();
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity, and a result set after that never reaches
		// the caller, so it is set first. onDestroy releases the helper.
		LoginTestActivity.this.setResult(LOGIN_FAILED, null);
		super.onBackPressed();
	}

}
