package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

public class EventsResponseData implements Serializable{

	/**
	 * <pre>
	 * Top level is EventsResponse
	 * intermediate is EventsResponseData
	 * list is List of EventsInfo 
	 * </pre>
	 */
	public boolean status;
	/**
	 * The fixtures, to be read together with status.
	 */
	public List<EventsInfo> response;
}
