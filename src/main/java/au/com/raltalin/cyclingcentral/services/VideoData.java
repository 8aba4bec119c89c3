package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class VideoData implements Serializable {

	/**
	 * Root of the menu tree of VideoItem nodes.
	 */
	public VideoItem menu;

	// container node for tab ids

}
