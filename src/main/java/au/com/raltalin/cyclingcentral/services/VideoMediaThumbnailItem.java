/*
 * Same shape as VideoMediaContentItem, except that duration is a String rather than a long.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

public class VideoMediaThumbnailItem implements Serializable{



	public List<String> plfile$assetTypes;
	public String plfile$contentType;
	public String plfile$downloadUrl;
	public long plfile$bitrate;
	public String plfile$duration;
	
}
