// Stand-in for the Cycling Central web API (ServerData.WS_URL_BASE), which cannot be reached here: a small
// in-memory server that keeps the routes, attendees and ratings it is sent and answers every route/* call
// CyclingService makes in the ServerData.Response / SubmitResponse / RateResponse shapes.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CyclingApiServer {

	static final ObjectMapper MAPPER = new ObjectMapper();
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	/** Route fields a SaveRoute body may carry; everything else about a route is computed here. */
	private static final String[] SAVED_FIELDS = { "Title", "Description", "StartAddress", "StartDateTime",
			"RouteType", "EndDateTime", "Recurrence", "Duration", "Length", "Difficulty", "CreatorFacebookId" };

	private static class Rating {
		int value;
		String date;
	}

	private final Map<Integer, ObjectNode> routes = new LinkedHashMap<>();
	private final Map<Integer, Set<String>> attendees = new HashMap<>();
	private final Map<Integer, Map<String, Rating>> ratings = new HashMap<>();
	private final Map<String, Integer> userIds = new HashMap<>();
	private int nextRouteId = 1;

	public void register(HttpServer server, String path) {
		server.createContext(path, exchange -> {
			String call = exchange.getRequestURI().getPath().substring(path.length());
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			ObjectNode answer;
			try {
				answer = handle(call, q, body.length == 0 ? null : MAPPER.readTree(body));
			} catch (IOException e) {
				answer = error(1, "Request body is not JSON");
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			send(exchange, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
		});
	}

	/** Seeds a route as route/SaveRoute would (same JSON body); returns its RouteId. */
	public int addRoute(String saveRouteJson) throws IOException {
		ObjectNode answer = save(MAPPER.readTree(saveRouteJson));
		if (!answer.has("Data"))
			throw new IllegalArgumentException(answer.get("ErrorMessage").asText());
		return answer.get("Data").get("RouteId").asInt();
	}

	/** Marks a user as attending a route, as route/AttendRoute with IsAttending "true" does. */
	public synchronized void attend(int routeId, String facebookId) {
		attendees.computeIfAbsent(routeId, k -> new LinkedHashSet<>()).add(facebookId);
	}

	/** Every stored route as a user with no Facebook id sees it, in RouteId order. */
	public synchronized List<ObjectNode> routes() {
		List<ObjectNode> list = new ArrayList<>();
		for (Integer id : routes.keySet())
			list.add(render(id, null));
		return list;
	}

	private synchronized ObjectNode handle(String call, Map<String, String> q, JsonNode body) {
		switch (call) {
		case "route/SaveRoute":
			return save(body);
		case "route/SearchByGeolocation":
			return search(q, q.get("userFacebookId"));
		case "route/SearchByAddress":
			return search(q, null);
		case "route/GetRoute": {
			int id = intOf(q.get("RouteId"));
			return routes.containsKey(id) ? single(render(id, q.get("UserFacebookId"))) : error(3, "Route not found");
		}
		case "route/AttendRoute":
			return attendRoute(body);
		case "route/RateRoute":
			return rateRoute(body);
		case "route/MyRoutes":
		case "route/RidesAttending": {
			String user = q.get("UserFacebookId");
			boolean mine = call.equals("route/MyRoutes");
			List<ObjectNode> found = new ArrayList<>();
			for (Integer id : routes.keySet()) {
				ObjectNode r = render(id, user);
				boolean attending = r.get("IsUserAttending").asBoolean();
				boolean created = user != null && user.equals(r.path("CreatorFacebookId").asText(null));
				if (mine ? (created || attending) : (attending && "Ride".equals(r.path("RouteType").asText())))
					found.add(r);
			}
			int limit = q.containsKey("limit") ? intOf(q.get("limit")) : found.size();
			return list(found.subList(0, Math.min(limit, found.size())));
		}
		default:
			return null;
		}
	}

	private ObjectNode save(JsonNode body) {
		if (body == null || !body.isObject() || !body.path("StartAddress").isObject())
			return error(1, "A route needs a JSON body with a StartAddress");
		try {
			LocalDateTime.parse(body.path("StartDateTime").asText(""), DATE);
		} catch (DateTimeParseException e) {
			return error(1, "StartDateTime must be yyyy-MM-dd'T'HH:mm:ss");
		}
		synchronized (this) {
			ObjectNode route = MAPPER.createObjectNode();
			for (String f : SAVED_FIELDS)
				if (body.has(f))
					route.set(f, body.get(f));
			int id = nextRouteId++;
			routes.put(id, route);
			return single(render(id, body.path("CreatorFacebookId").asText(null)));
		}
	}

	private ObjectNode search(Map<String, String> q, String user) {
		double lat = dbl(q.get("latitude")), lng = dbl(q.get("longtitude"));
		double radius = intOf(q.get("radiusKm"));
		List<ObjectNode> found = new ArrayList<>();
		for (Integer id : routes.keySet()) {
			JsonNode a = routes.get(id).get("StartAddress");
			if (km(lat, lng, a.path("GeoLatitude").asDouble(), a.path("GeoLongtitude").asDouble()) <= radius)
				found.add(render(id, user));
		}
		found.sort(Comparator.comparingDouble(r -> km(lat, lng, r.get("StartAddress").path("GeoLatitude").asDouble(),
				r.get("StartAddress").path("GeoLongtitude").asDouble())));
		return list(found);
	}

	private ObjectNode attendRoute(JsonNode body) {
		int id = body == null ? 0 : body.path("RouteId").asInt();
		String user = body == null ? null : body.path("UserFacebookId").asText(null);
		String flag = body == null ? null : body.path("IsAttending").asText(null);
		if (!routes.containsKey(id))
			return error(3, "Route not found");
		if (user == null)
			return error(2, "UserFacebookId is required");
		if ("true".equals(flag))
			attend(id, user);
		else if ("false".equals(flag))
			attendees.getOrDefault(id, new LinkedHashSet<>()).remove(user);
		else
			return error(2, "IsAttending must be \"true\" or \"false\"");
		return single(render(id, user));
	}

	private ObjectNode rateRoute(JsonNode body) {
		int id = body == null ? 0 : body.path("RouteId").asInt();
		String user = body == null ? null : body.path("UserFacebookId").asText(null);
		int value = body == null ? 0 : body.path("RateValue").asInt();
		if (!routes.containsKey(id))
			return error(3, "Route not found");
		if (user == null)
			return error(2, "UserFacebookId is required");
		if (value < 1 || value > 5)
			return error(2, "RateValue must be 1 to 5");
		Rating r = new Rating();
		r.value = value;
		r.date = LocalDateTime.now().withNano(0).format(DATE);
		ratings.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(user, r);
		ObjectNode answer = ok();
		answer.set("Data", rate(id, user));
		return answer;
	}

	/** The RouteRate node: average of the route's ratings, with the asking user's numeric id. */
	private ObjectNode rate(int id, String user) {
		Map<String, Rating> rs = ratings.getOrDefault(id, Map.of());
		ObjectNode n = MAPPER.createObjectNode();
		n.put("RouteId", id);
		n.put("UserId", user == null ? 0 : userIds.computeIfAbsent(user, u -> userIds.size() + 1));
		n.put("CurrentRateValue", (float) rs.values().stream().mapToInt(x -> x.value).average().orElse(0));
		n.put("TotalVotes", rs.size());
		return n;
	}

	/** The route as the given user (may be null) sees it, with attendance and rating computed. */
	private ObjectNode render(int id, String user) {
		ObjectNode r = routes.get(id).deepCopy();
		Set<String> who = attendees.getOrDefault(id, Set.of());
		Map<String, Rating> rs = ratings.getOrDefault(id, Map.of());
		r.put("RouteId", id);
		r.put("Attendance", who.size());
		r.put("IsUserAttending", user != null && who.contains(user));
		if (!rs.isEmpty())
			r.set("CurrentRate", rate(id, null));
		Rating mine = user == null ? null : rs.get(user);
		if (mine != null)
			r.putObject("UserRating").put("DateCreated", mine.date).put("RatingValue", (float) mine.value);
		return r;
	}

	private static ObjectNode ok() {
		ObjectNode n = MAPPER.createObjectNode();
		n.put("ErrorCode", 0);
		n.put("ErrorMessage", "OK");
		return n;
	}

	private static ObjectNode single(ObjectNode route) {
		ObjectNode n = ok();
		n.set("Data", route);
		return n;
	}

	private static ObjectNode list(List<ObjectNode> found) {
		ObjectNode n = ok();
		ArrayNode data = n.putArray("Data");
		found.forEach(data::add);
		return n;
	}

	private static ObjectNode error(int code, String message) {
		ObjectNode n = MAPPER.createObjectNode();
		n.put("ErrorCode", code);
		n.put("ErrorMessage", message);
		return n;
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Parses name=value pairs; empty parts (e.g. after a trailing '&') are skipped. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String part : raw.split("&")) {
				if (part.isEmpty())
					continue;
				int eq = part.indexOf('=');
				String name = eq < 0 ? part : part.substring(0, eq);
				String value = eq < 0 ? "" : part.substring(eq + 1);
				q.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		return q;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static int intOf(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double dbl(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
