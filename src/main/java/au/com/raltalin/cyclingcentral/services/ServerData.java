/*
 * Holds the service paths, tokens and numeric codes used by the request builders, plus the plain
 * data classes that requests and the server's JSON replies map to. Paths are relative to
 * WS_URL_BASE and callers join them to query strings, while the events and video URLs are
 * absolute. Request classes extend Request to share a token and radius, and reply wrappers pair an
 * error code and messages with a typed Data payload. Every top-level field is public, static and
 * non-final, so a reassignment is seen by every later call.
 */
package au.com.raltalin.cyclingcentral.services;

import java.io.Serializable;
import java.util.List;

/**
 * Utility class to hold static data from the server end. For Eg: Web service
 * URLS, Service names, Various data types.
 * 
 */
public class ServerData {

	// Main Cycling Central web service url
	public static String WS_URL_BASE = "http://api.cycling.example/cyclingcentral/api/";

	// Service names

	public static String GET_ROUTE_BYADDRESS = "route/SearchByAddress?";
	public static String GET_ROUTE_BYLOCATION = "route/SearchByGeolocation?";
	/**
	 * SaveRoute, AttendRoute, RateRoute and GetRoute carry no '?', so CyclingService adds one; the
	 * two search paths and MyRoutes end in '?', and the query is appended straight after.
	 */
	public static String POST_SAVE_ROUTE = "route/SaveRoute";
	public static String POST_ATTEND_ROUTE = "route/AttendRoute";
	public static String POST_RATE_ROUTE = "route/RateRoute";
	public static String GET_ROUTE = "route/GetRoute";
	public static String GET_MY_ROUTES = "route/MyRoutes?";

	public static String DATA_TYPE_RIDE = "Ride";
	public static String DATA_TYPE_TRACK = "Track";

	// Recurrence Values
	public static int RECURRENCE_DAILY = 1;
	/**
	 * Recurrence codes run from 1 to 5 with no zero, while the difficulty codes below start at 0,
	 * so a default int 0 is a valid difficulty but matches no recurrence.
	 */
	public static int RECURRENCE_WEEKLY = 2;
	public static int RECURRENCE_MONTHLY = 3;
	public static int RECURRENCE_MONTHLY_2 = 4;
	public static int RECURRENCE_YEARLY = 5;

	// Difficutly values

	public static int DIFFICULTY_EASY = 0;
	public static int DIFFICULTY_MEDIUM = 1;
	public static int DIFFICULTY_HARD = 2;

	// Application Token

	public static String APP_TOKEN = "YOUR_APP_TOKEN";
	/**
	 * Events Url
	 */
	public static String GET_EVENTS_URL = "http://www.broadcaster.example/api/cycling_events/getEvents?range=upcoming&limit=100";
	
	public static String GET_VIDEOURL_URL = "http://www.broadcaster.example/api/video_config/?context=cycling&form=json";

	/**
	 * Built once when the class initialises, from APP_TOKEN as it is at that moment. It must stay
	 * declared after APP_TOKEN or the concatenation would see null, and later changes to APP_TOKEN
	 * do not reach this string.
	 */
	public static String GET_RIDES_ATTENDING = "route/RidesAttending?token="
			+ ServerData.APP_TOKEN + "&limit=1000";

	/**
	 * Postal address with coordinates, used as the start address of Route and SaveRoute and passed
	 * to UIEventListener.searchLocation.
	 */
	public static class Address implements Serializable {
		public String Line1;
		public String Line2;
		public String City;
		public String State;
		public String PostCode;
		public String Country;
		public String CountryCode;
		public double GeoLatitude;
		public double GeoLongtitude;

		/** "Line1,Line2 City State PostCode", leaving out the parts that are missing. */
		public String displayText() {
			// Line2, City, State and PostCode are joined with single spaces, skipping nulls, and
			// trim drops the leading space. For example, Line1 "L", City "C" and PostCode "P" give
			// "L,C P"; Line1 null with City "C" gives ",C"; all null gives "". An empty but
			// non-null part still adds a space.
			String rest = "";
			for (String part : new String[] {Line2, City, State, PostCode})
				if (part != null)
					rest += " " + part;
			return (Line1 == null ? "" : Line1) + (rest.isEmpty() ? "" : "," + rest.trim());
		}
	}

	public static class UserRatingClass implements Serializable {
		public String DateCreated;
		public float RatingValue;
	}

	/**
	 * Reply wrapper whose Data is a list of Routes; SubmitResponse and RateResponse below share
	 * the same error fields but carry one Route or one RouteRate.
	 */
	public static class Response {
		public int ErrorCode;
		public String ErrorMessage;
		public String ErrorDetails;
		public List<Route> Data;
	}

	public static class SubmitResponse {
		public int ErrorCode;
		public String ErrorMessage;
		public String ErrorDetails;
		public Route Data;
	}

	public static class RateResponse {
		public int ErrorCode;
		public String ErrorMessage;
		public String ErrorDetails;
		public RouteRate Data;
	}

	/**
	 * Rating summary of one route: the current value as a float and the number of votes behind it.
	 */
	public static class RouteRate implements Serializable {
		public int RouteId;
		public int UserId;
		public float CurrentRateValue;
		public int TotalVotes;
	}

	/**
	 * Base of the query-style requests, whose subclasses inherit token and radiusKm.
	 * CyclingService also uses a bare Request carrying only the token to build POST query strings.
	 */
	public static class Request {
		public String token;
		public int radiusKm;
	}

	/**
	 * JSON body posted by createUpdateRoute; it has a subset of Route's fields, without RouteId,
	 * EndDateTime, ratings or attendance.
	 */
	public static class SaveRoute implements Serializable {
		public String Title;
		public String Description;
		public ServerData.Address StartAddress;
		public String StartDateTime;
		public String RouteType;
		public int Recurrence;
		public String Duration;
		public int Length;
		public int Difficulty;
		public String CreatorFacebookId;
	}

	/**
	 * This and the other Request subclasses below carry token and radiusKm next to their own
	 * fields.
	 */
	public static class SearchByAddress extends Request {
		public RequestAddress address;
		public int routeId;
	}

	public static class SearchByGeolocation extends Request {
		public String userFacebookId;
		public RequestAddress address;
	}

	/**
	 * IsAttending is a String rather than a boolean, so it is sent as whatever text the caller
	 * sets.
	 */
	public static class AttendRoute extends Request {
		public int RouteId;
		public String IsAttending;
		public String UserFacebookId;
	}

	/**
	 * Free-text address plus coordinates, nested in both search requests; unlike Address it has no
	 * postal parts.
	 */
	public static class RequestAddress {
		public String address;
		public double latitude;
		public double longtitude;
	}

	public static class RateRoute extends Request {
		public String UserFacebookId;
		public int RouteId;
		public int RateValue;
	}

	public static class GetARoute extends Request {
		public String UserFacebookId;
		public int RouteId;
	}

	public static class MyRoutes extends Request {
		public String UserFacebookId;
	}

}
