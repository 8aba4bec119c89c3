/*
 * One media entry of the feed. It nests lists of thumbnails, categories and content files, keeps
 * dates such as added, pubDate and the availability and expiry times as long numbers, and leaves
 * ratings and credits as untyped Object lists.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

public class VideoMediaItem implements Serializable{


	public List<String> media$countries;
	public long added;
	public boolean media$excludeCountries;
	public String description;
	public String guid;
	public List<VideoMediaThumbnailItem> media$thumbnails;
	public long media$expirationDate;
	public long pubDate;
	public String media$keywords;
	public String media$text;
	public List<VideoMediaCategoryItem> media$categories;
	public List<VideoMediaContentItem> media$content;
	public String plmedia$defaultThumbnailUrl;
	public List<Object> media$ratings;
	public long media$availableDate;
	public String id;
	public String title;
	public List<Object> media$credits;
	public String media$copyrightUrl;
	public String media$copyright;


	
}
