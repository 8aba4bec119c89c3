/*
 * The 'get' node of GetVideoUrlResponse: a status string plus its data.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class GetVideoUrl implements Serializable {

	public GetVideoUrlResponseData response;
	public String status;
	
}
