/*
 * Node of the video menu tree: VideoData.menu is the root, and each node's children list holds
 * nodes of this same type, so walking the menu is recursive and a node with null children has
 * none.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * contain menus and leaf nodes for tabs
 * 
 * 
 */
public class VideoItem implements Serializable {

	public String name;
	public String id;
	public String formFilter;
	public String sl;
	public String thumbnail;
	public String df;
	public String sd;
	public String clickable;
	public String pid;
	public String purl;
	public String url;
	public String sf;
	public String furl;
	public String sp;

	// leaf nodes.

	public List<VideoItem> children;

	public VideoItem() {
	}
}
