/*
 * Data payload of GetVideoUrl; the timestamp is numeric, while the menu and other values stay raw
 * strings.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class GetVideoUrlResponseData  implements Serializable{

	public long timestamp;
	public String serverTime;
	public String omnitureServer;
	public String omnitureAccount;
	public String omnitureRSID;
	public String menu;
	
	
}
