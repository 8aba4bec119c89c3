/*
 * Namespace prefix strings held in the $xmlns field of VideoMediaInfo.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

public class VideoMediaXmlns implements Serializable{

	public String media;
	public String pl;
	public String plfile;
	public String plmedia;
	public String pla;
	public String dcterms;
	public String plrelease;
	
}
