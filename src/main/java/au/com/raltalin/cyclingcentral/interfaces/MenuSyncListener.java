/*
 * Single callback asking the implementer to bring its menu in step.
 */
package au.com.raltalin.cyclingcentral.interfaces;

public interface MenuSyncListener {
	void syncMenu();
}
