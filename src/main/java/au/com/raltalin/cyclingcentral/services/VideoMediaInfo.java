/*
 * One page of a media feed: the paging counters, a title, the namespace prefixes and the list of
 * VideoMediaItem entries.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

public class VideoMediaInfo implements Serializable{

	public VideoMediaXmlns $xmlns;
	public long startIndex;
	public long entryCount;
	public long totalResults;
	public long itemsPerPage;
	public String title;
	public List<VideoMediaItem> entries;
	
	
	
	
	
	
}
