/*
 * One entry of a VideoMediaItem's media$categories list, held as three strings.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class VideoMediaCategoryItem implements Serializable{

	public String media$name;
	public String media$label;
	public String media$scheme;
	
}
