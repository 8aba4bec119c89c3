/*
 * Tells the implementer whether a Facebook login left the user logged in.
 */
package au.com.raltalin.cyclingcentral.interfaces;

public interface LoginListener {
	public void onFacebookLogin(boolean isLoggedIn);
}
