/*
 * Receives a dialog's result text and an updated count from the dialog.
 */
package au.com.raltalin.cyclingcentral.interfaces;

public interface DialogRespondListener {

	public void setResult(String text);

	public void updateCount(int count);

}
