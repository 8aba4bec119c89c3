package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class GetVideoUrlResponse implements Serializable {

	// Just start with the get node

	public GetVideoUrlResponse() {
	}

	/**
	 * Only the get node is modelled here.
	 */
	public GetVideoUrl get;

}
