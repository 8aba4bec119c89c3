/*
 * Serializable route record from the server, holding its start address, string timestamps, rating
 * and attendance. compareTo parses StartDateTime in both routes and orders later starts first.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Route implements Serializable {
	public String Title;
	public String Description;
	public ServerData.Address StartAddress;
	public String StartDateTime;
	public String RouteType;
	public String EndDateTime;
	public int Recurrence;
	public String Duration;
	public int Length;
	public int Difficulty;
	public double Popularity;
	public String CreatorFacebookId;
	public ServerData.UserRatingClass UserRating;
	public int RouteId;
	public ServerData.RouteRate CurrentRate;
	public int Attendance;
	public boolean IsUserAttending;
	
	public int compareTo(Route aRoute){
		// Returns the other route's start compared with this one, so the order is descending: if
		// aRoute starts a day later, the result is positive and this route sorts after it. Parsing
		// uses the default time zone and reads only the pattern's prefix, so trailing text such as
		// fractional seconds is ignored.
		SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// A date that does not parse counts as the earliest, so sorting still has an order.
		Date date_this = new Date(0);
		Date date_toCompare = new Date(0);
		try {
			date_this = serverFormat.parse(this.StartDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			date_toCompare = serverFormat.parse(aRoute.StartDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date_toCompare.compareTo(date_this);

	}
}// class
