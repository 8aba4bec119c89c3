/*
 * The 'get' node of VideoGetResponse: a status flag plus VideoData.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class VideoResponse implements Serializable{

	public VideoData response;
	public boolean status;
	
	
}
