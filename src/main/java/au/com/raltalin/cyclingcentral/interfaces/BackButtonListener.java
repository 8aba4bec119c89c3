/*
 * Callback a screen implements to react when the back button is pressed.
 */
package au.com.raltalin.cyclingcentral.interfaces;

public interface BackButtonListener {
	void onBackPressed() ;
}
