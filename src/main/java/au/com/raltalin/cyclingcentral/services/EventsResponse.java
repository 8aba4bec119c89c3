package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;

/**
 * Root of the events reply; getEvents holds the status and the fixture list.
 */
public class EventsResponse implements Serializable{

	/**
	 * <pre>
	 * Top level is EventsResponse
	 * intermediate is EventsResponseData
	 * list is List of EventsInfo 
	 * </pre>
	 */
	public EventsResponseData getEvents;
	
	
}
