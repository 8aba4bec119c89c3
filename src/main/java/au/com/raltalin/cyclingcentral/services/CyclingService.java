/*
 * Builds the URL, and for posts the body, of each remote call, sends it through the
 * WebserviceRequester passed in, and relays the raw response or error string to the caller's
 * listener. GET calls turn a ServerData request object into a query string with URLMapper and
 * append it to WS_URL_BASE plus a service path. POST calls put only the token in the query and
 * send the object as a Jackson JSON body. Feed calls use absolute or caller-supplied URLs. Every
 * method returns void, so results arrive only through the listener.
 */
package au.com.raltalin.cyclingcentral.services;

import android.content.Context;
import android.util.Log;

import au.com.torrevo.comment.JSONUtils;
import au.com.raltalin.cyclingcentral.HomeActivity;
import au.com.raltalin.cyclingcentral.util.SharedPreferenceUtil;
import au.com.raltalin.cyclingcentral.util.URLMapper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * @Description represents Cycling Central Web service invocations.
 *              
 * 
 */
public class CyclingService {

	private static WebService.WebserviceRequester mRequester;

	/**
	 * Result callbacks for route saving, attending, rating and fetching; the response or error
	 * string is passed through unparsed.
	 */
	public interface WebserviceResponseListener {

		public void onCompleteSuccess(String responseStr);

		public void onCompleteFailed(String errorStr);
	};

	/**
	 * Result callbacks for searches and the events and video feeds; like the other listener it
	 * gets raw strings and leaves parsing to the caller.
	 */
	public interface SearchResponseListener {

		public void onSearchComplete(String responseStr);

		public void onSearchFailed(String errorStr);

	};

	/**
	 * Token placed in the query string of the save, attend and rate POSTs; it is public and
	 * non-final, so a value assigned at runtime is read at the next call.
	 */
	public static String API_TOKEN = "YOUR_API_TOKEN";

	/**
	 * @Description Query the service for all the tracks and rides for the given
	 *              address.
	 * 
	 * 
	 */
	public static void getRidesandTracks(ServerData.SearchByAddress srchreq,
			WebService.WebserviceRequester mRequester, final SearchResponseListener listener) {

		// The query string from URLMapper goes straight after GET_ROUTE_BYADDRESS, whose trailing
		// '?' separates it from the path. There is no null check on listener here, so it must be
		// non-null by the time the request finishes.
		URLMapper<ServerData.SearchByAddress, ServerData.RequestAddress> urlMapper = new URLMapper<ServerData.SearchByAddress, ServerData.RequestAddress>();
		String strRequest;
		String urlStr = null;
		strRequest = urlMapper.writeValueAsString(srchreq,
				ServerData.RequestAddress.class);
		urlStr = ServerData.WS_URL_BASE + ServerData.GET_ROUTE_BYADDRESS
				+ strRequest;

		// Both outcomes are relayed unchanged to the listener; every method in this class uses the
		// same relay pattern.
		mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
			@Override
			public void processResponse(String response) {
				listener.onSearchComplete(response);
			}

			@Override
			public void processError(String errorStr) {
				listener.onSearchFailed(errorStr);
			}

		});
	}

	/**
	 * Same flow as getRidesandTracks but against GET_ROUTE_BYLOCATION. Nothing is sent and no
	 * callback fires when listener or srchreq.token is null; srchreq itself is dereferenced, so it
	 * must not be null.
	 */
	public static void getRidesandTracksGeo(ServerData.SearchByGeolocation srchreq,
			WebService.WebserviceRequester mRequester, final SearchResponseListener listener) {

		if (listener != null && srchreq.token != null) {

			URLMapper<ServerData.SearchByGeolocation, ServerData.RequestAddress> urlMapper = new URLMapper<ServerData.SearchByGeolocation, ServerData.RequestAddress>();
			String strRequest;
			String urlStr = null;
			strRequest = urlMapper.writeValueAsString(srchreq,
					ServerData.RequestAddress.class);

			// The full URL is logged before sending, and the query again once the request has been
			// handed to the requester.
			Log.v("CyclingCentral", "strRequest: " + strRequest);
			Log.v("CyclingCentral", "strRequest: " + ServerData.WS_URL_BASE
					+ ServerData.GET_ROUTE_BYLOCATION + strRequest);
			urlStr = ServerData.WS_URL_BASE + ServerData.GET_ROUTE_BYLOCATION
					+ strRequest;

			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
			Log.v("CyclingCentral", "strRequest" + strRequest);
		}
	}

	/**
	 * Reads the stored Facebook id from shared preferences, then builds the same RidesAttending
	 * URL as getRidesAttending. The id is concatenated as is, without URL encoding, and a null
	 * would become the text "null". A null listener skips the request entirely.
	 */
	public static void getRidesForHome(
			final WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener,
			Context context) {

		if (listener != null) {

			final String facebookid = SharedPreferenceUtil.loadStringFromLocal(
					context,
					"PREF_KEY_FACEBOOK_ID");
			// Resulting URL is WS_URL_BASE + "route/RidesAttending?token=" + APP_TOKEN +
			// "&limit=1000&UserFacebookId=" + id, so the token here is ServerData.APP_TOKEN, not
			// API_TOKEN.
			final String serverDataWithFacebook = ServerData.GET_RIDES_ATTENDING
					+ "&UserFacebookId=" + facebookid;
			final String urlStr = ServerData.WS_URL_BASE
					+ serverDataWithFacebook;
			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
		}
	}

	/**
	 * Same request as getRidesForHome, except that the caller supplies the Facebook id instead of
	 * it being read from preferences.
	 */
	public static void getRidesAttending(final String facebookid, final WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener) {

		if (listener != null) {
			final String serverDataWithFacebook = ServerData.GET_RIDES_ATTENDING
					+ "&UserFacebookId=" + facebookid;
			final String urlStr = ServerData.WS_URL_BASE
					+ serverDataWithFacebook;
			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(final String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(final String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
		}
	}

	/**
	 * The events URL is absolute and is not prefixed with WS_URL_BASE, so this call goes to a
	 * different host from the route calls.
	 */
	public static void getEvents(WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener) {
		if (listener != null) {
			
				final String urlStr = ServerData.GET_EVENTS_URL;
				mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
					@Override
					public void processResponse(String response) {
						listener.onSearchComplete(response);
					}

					@Override
					public void processError(String errorStr) {
						listener.onSearchFailed(errorStr);
					}

				});
		}
	}
	
	/**
	 * Fetches the fixed video configuration URL, which is also absolute and outside WS_URL_BASE.
	 */
	public static void getVideoUrl(WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener) {
		if (listener != null) {
			final String urlStr = ServerData.GET_VIDEOURL_URL;
			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
		}
	}
	
	/**
	 * Issues a GET on the caller's URL verbatim; the caller must pass a complete, already encoded
	 * address.
	 */
	public static void getVideoData(String videourl,WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener) {
		if (listener != null) {
			final String urlStr = videourl;
			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
		}
	}
	
	/**
	 * Behaves exactly like getVideoData; the category URL is requested as given.
	 */
	public static void getVideoCategoryData(String videoCategoryUrl,WebService.WebserviceRequester mRequester,
			final SearchResponseListener listener) {
		if (listener != null) {
			final String urlStr = videoCategoryUrl;
			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onSearchComplete(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onSearchFailed(errorStr);
				}

			});
		}
	}
	
	

	/**
	 * Sends route as a JSON body to SaveRoute with only the token in the query. A fresh Request
	 * gets API_TOKEN, radiusKm stays 0, and URLMapper turns it into the query string. If Jackson
	 * cannot serialise the route, the stack trace is printed, nothing is sent and the listener is
	 * never called, so the caller gets no callback at all.
	 */
	public static void createUpdateRoute(ServerData.SaveRoute route,
			WebService.WebserviceRequester mRequester,
			final WebserviceResponseListener listener) {

		URLMapper<ServerData.Request, ?> urlMapper = new URLMapper<ServerData.Request, Object>();
		String strRequest;
		String urlStr = null;
		String string_temp;
		ServerData.Request request = new ServerData.Request();
		request.token = API_TOKEN;
		strRequest = urlMapper.writeValueAsString(request);
		String json = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try {
			json = mapper.writeValueAsString(route);

			// drop the trailing character of the query string
			string_temp = strRequest.substring(0, strRequest.length() - 1);

			// SaveRoute has no '?' of its own, so one is added here before the trimmed query.
			urlStr = ServerData.WS_URL_BASE + ServerData.POST_SAVE_ROUTE + "?"
					+ string_temp;
			Log.v(HomeActivity.LOG_TAG, "postRequest: " + urlStr);

			Log.v(HomeActivity.LOG_TAG, "submitted json: " + json);
			mRequester.postRequest(urlStr, json, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onCompleteSuccess(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onCompleteFailed(errorStr);
				}

			});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * GETs the user's routes: URLMapper serialises the whole MyRoutes request into the query after
	 * the trailing '?' of GET_MY_ROUTES. Does nothing when listener or routereq.token is null.
	 */
	public static void getMyRidesandTracks(ServerData.MyRoutes routereq,
			WebService.WebserviceRequester mRequester,
			final WebserviceResponseListener listener) {

		if (listener != null && routereq.token != null) {

			URLMapper<ServerData.MyRoutes, ?> urlMapper = new URLMapper<ServerData.MyRoutes, Object>();
			String strRequest;
			String urlStr = null;
			strRequest = urlMapper.writeValueAsString(routereq);
			urlStr = ServerData.WS_URL_BASE + ServerData.GET_MY_ROUTES
					+ strRequest;

			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onCompleteSuccess(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onCompleteFailed(errorStr);
				}

			});
		}
	}

	/**
	 * Posts the AttendRoute as JSON to AttendRoute, with a token-only query built as in
	 * createUpdateRoute; here the query is appended whole. A serialisation failure is printed and
	 * produces no request and no callback.
	 */
	public static void attendRide(ServerData.AttendRoute route,
			WebService.WebserviceRequester mRequester,
			final WebserviceResponseListener listener) {

		URLMapper<ServerData.Request, ?> urlMapper = new URLMapper<ServerData.Request, Object>();
		String strRequest;
		String urlStr = null;
		ServerData.Request request = new ServerData.Request();
		request.token = API_TOKEN;
		strRequest = urlMapper.writeValueAsString(request);
		String json = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try {
			json = mapper.writeValueAsString(route);

			urlStr = ServerData.WS_URL_BASE + ServerData.POST_ATTEND_ROUTE
					+ "?" + strRequest;

			mRequester.postRequest(urlStr, json, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onCompleteSuccess(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onCompleteFailed(errorStr);
				}

			});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same shape as attendRide, for a RateRoute posted to RateRoute; the reply string goes to
	 * onCompleteSuccess unparsed.
	 */
	public static void rateRide(ServerData.RateRoute route, WebService.WebserviceRequester mRequester,
			final WebserviceResponseListener listener) {

		URLMapper<ServerData.Request, ?> urlMapper = new URLMapper<ServerData.Request, Object>();
		String strRequest;
		String urlStr = null;
		ServerData.Request request = new ServerData.Request();
		request.token = API_TOKEN;
		strRequest = urlMapper.writeValueAsString(request);
		String json = null;
		ObjectMapper mapper = JSONUtils.getMapper();
		try {
			json = mapper.writeValueAsString(route);

			urlStr = ServerData.WS_URL_BASE + ServerData.POST_RATE_ROUTE + "?"
					+ strRequest;

			mRequester.postRequest(urlStr, json, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onCompleteSuccess(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onCompleteFailed(errorStr);
				}

			});
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * GETs a single route; GET_ROUTE has no '?', so one is inserted. Only the listener is checked
	 * for null, not the token.
	 */
	public static void getARoute(ServerData.GetARoute route,
			WebService.WebserviceRequester mRequester,
			final WebserviceResponseListener listener) {

		if (listener != null) {

			URLMapper<ServerData.GetARoute, ?> urlMapper = new URLMapper<ServerData.GetARoute, Object>();
			String strRequest;
			String urlStr = null;
			strRequest = urlMapper.writeValueAsString(route);
			urlStr = ServerData.WS_URL_BASE + ServerData.GET_ROUTE + "?"
					+ strRequest;

			mRequester.getRequest(urlStr, new CyclingserviceUtils.ServiceRespondListener() {
				@Override
				public void processResponse(String response) {
					listener.onCompleteSuccess(response);
				}

				@Override
				public void processError(String errorStr) {
					listener.onCompleteFailed(errorStr);
				}

			});
		}
	}

}
