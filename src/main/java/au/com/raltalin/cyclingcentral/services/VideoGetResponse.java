package au.com.raltalin.cyclingcentral.services;

public class VideoGetResponse {

	/**
	 * Only the get node is read; status and data sit under it.
	 */
	public VideoResponse get;

	// Just start with the get node

	public VideoGetResponse() {
	}
}
