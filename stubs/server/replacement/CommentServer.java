// Stand-in for the comment service (au.com.torrevo.comment.WebServiceUtils.WS_URL_BASE), which cannot be
// reached here: a small in-memory server that keeps the tokens, comments, likes, reports and shares it is
// sent and answers every WebServiceUtils endpoint in the JSON shapes CommentUtils / EntityUtils / AuthUtils
// read (ApiStatus 0 = success, 1 = bad request, 2 = not allowed, 3 = bad or missing AuthToken).
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommentServer {

	static final ObjectMapper MAPPER = new ObjectMapper();
	/** The format Comment.getTime() parses (a trailing Z is read as +0000). */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
			.withZone(ZoneOffset.UTC);

	private static class StoredComment {
		int id;
		String entityKey, userName, content, createdBy, date, status = "Active";
		final Set<String> likers = new HashSet<>();
	}

	/** Set by a test to make Authenticate refuse every token (status 1). */
	public volatile boolean refuseAuthentication;

	private final Map<String, String> userByToken = new HashMap<>();
	private final Map<String, String> userByFacebookToken = new HashMap<>();
	private final Map<Integer, StoredComment> comments = new LinkedHashMap<>();
	private final Map<String, Set<String>> entityLikers = new HashMap<>();
	private final Map<String, Set<String>> entitySharers = new HashMap<>();
	private int nextId = 1;

	public CommentServer() {
	}

	/** Serves path + endpoint name (e.g. "/comment/GetComments"), POST with a JSON body. */
	public void register(HttpServer server, String path) {
		server.createContext(path, exchange -> {
			String call = exchange.getRequestURI().getPath().substring(path.length());
			byte[] body = exchange.getRequestBody().readAllBytes();
			ObjectNode answer;
			try {
				JsonNode request = body.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(body);
				answer = handle(call, request == null || !request.isObject() ? MAPPER.createObjectNode() : request);
			} catch (IOException e) {
				answer = status(1, "Request body is not JSON");
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] bytes = MAPPER.writeValueAsBytes(answer);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/** Issues a service token for a Facebook token, as Authenticate does (same Facebook token = same user). */
	public synchronized String issueToken(String facebookToken) {
		String user = userByFacebookToken.computeIfAbsent(facebookToken, k -> "user" + (userByFacebookToken.size() + 1));
		String token = "token-" + user + "-" + (userByToken.size() + 1);
		userByToken.put(token, user);
		return token;
	}

	/** Seeds a comment as PostComment would store it; date like "2024-05-01T10:00:00Z", null = now. Returns its Id. */
	public synchronized int addComment(String entityKey, String userName, String content, String date) {
		return store(entityKey, userName, content, "seed", date == null ? now() : date).id;
	}

	/** The stored (not removed) comment texts of an entity, oldest first. */
	public synchronized List<String> commentTexts(String entityKey) {
		List<String> texts = new ArrayList<>();
		for (StoredComment c : comments.values())
			if (c.entityKey.equals(entityKey) && !"Removed".equals(c.status))
				texts.add(c.content);
		return texts;
	}

	private synchronized ObjectNode handle(String call, JsonNode req) {
		String token = text(req, "AuthToken");
		String user = token == null ? null : userByToken.get(token);
		boolean badToken = token != null && user == null;
		switch (call) {
		case "Authenticate": {
			String fb = text(req.path("OAuthProviderParams").path("OAuthParams"), "oauth_token");
			if (refuseAuthentication || fb == null || fb.isEmpty())
				return status(1, "Authentication refused");
			return status(0, "OK").put("Token", issueToken(fb));
		}
		case "GetComments": {
			if (badToken)
				return status(3, "Invalid AuthToken");
			String key = text(req, "EntityKey");
			if (key == null)
				return status(1, "EntityKey missing");
			int start = req.path("StartingCommentId").asInt(0), count = req.path("Count").asInt(0);
			List<StoredComment> found = new ArrayList<>();
			for (StoredComment c : comments.values())
				if (c.entityKey.equals(key) && c.id >= start && !"Removed".equals(c.status))
					found.add(0, c); // newest first
			ArrayNode list = MAPPER.createArrayNode();
			for (StoredComment c : found.subList(0, count > 0 ? Math.min(count, found.size()) : found.size()))
				list.add(json(c, user));
			ObjectNode answer = status(0, "OK");
			answer.set("Comments", list);
			return answer;
		}
		case "GetEntities": {
			if (badToken)
				return status(3, "Invalid AuthToken");
			ArrayNode list = MAPPER.createArrayNode();
			for (JsonNode k : req.path("EntityKeyList")) {
				String key = k.asText();
				int count = 0;
				for (StoredComment c : comments.values())
					if (c.entityKey.equals(key) && !"Removed".equals(c.status))
						count++;
				Set<String> likers = entityLikers.getOrDefault(key, Set.of());
				Set<String> sharers = entitySharers.getOrDefault(key, Set.of());
				list.addObject().put("EntityKey", key).put("CommentsCount", count).put("LikeCount", likers.size())
						.put("ShareCount", sharers.size()).put("Status", "Active")
						.put("CurrentUserLikesThis", user != null && likers.contains(user))
						.put("CurrentUserSharesThis", user != null && sharers.contains(user));
			}
			ObjectNode answer = status(0, "OK");
			answer.set("Commentables", list);
			return answer;
		}
		case "PostComment": case "LikeComment": case "UnlikeComment": case "RemoveComment": case "ReportComment":
		case "ShareEntity": case "LikeEntity":
			if (user == null)
				return status(3, token == null ? "AuthToken missing" : "Invalid AuthToken");
			return changeAs(user, call, req);
		default:
			return null;
		}
	}

	/** The calls that need a valid token; user is the caller. */
	private ObjectNode changeAs(String user, String call, JsonNode req) {
		if (call.equals("PostComment")) {
			String key = text(req, "CommentableEntityKey"), body = text(req, "CommentBody");
			if (key == null || body == null || body.isEmpty())
				return status(1, "CommentableEntityKey and CommentBody are needed");
			String name = text(req, "UserName");
			StoredComment c = store(key, name == null ? "Anonymous" : name, body, user, now());
			ObjectNode answer = status(0, "OK");
			answer.set("Comment", json(c, user));
			return answer;
		}
		if (call.endsWith("Entity")) {
			String key = text(req, "EntityKey");
			if (key == null)
				return status(1, "EntityKey missing");
			boolean like = call.equals("LikeEntity");
			Set<String> users = (like ? entityLikers : entitySharers).computeIfAbsent(key, k -> new HashSet<>());
			users.add(user);
			return status(0, "OK").put(like ? "LikeCount" : "ShareCount", users.size());
		}
		StoredComment c = comments.get(req.path("CommentId").asInt(-1));
		if (c == null || "Removed".equals(c.status))
			return status(1, "No such comment");
		switch (call) {
		case "LikeComment": c.likers.add(user); break;
		case "UnlikeComment": c.likers.remove(user); break;
		case "ReportComment": c.status = "Reported"; break;
		default: // RemoveComment: only its author may remove it
			if (!user.equals(c.createdBy))
				return status(2, "Only the author can remove a comment");
			c.status = "Removed";
		}
		return status(0, "OK").put("LikeCount", c.likers.size());
	}

	private StoredComment store(String entityKey, String userName, String content, String createdBy, String date) {
		StoredComment c = new StoredComment();
		c.id = nextId++;
		c.entityKey = entityKey;
		c.userName = userName;
		c.content = content;
		c.createdBy = createdBy;
		c.date = date;
		comments.put(c.id, c);
		return c;
	}

	private static ObjectNode json(StoredComment c, String user) {
		ObjectNode node = MAPPER.createObjectNode();
		node.put("Id", c.id).putNull("Email");
		return node.put("UserName", c.userName).put("CommentContent", c.content).put("LikeCount", c.likers.size())
				.put("CreatedBy", c.createdBy).put("ProxyCreationDateTime", c.date).put("Status", c.status)
				.put("CurrentUserLikesThis", user != null && c.likers.contains(user));
	}

	private static String now() {
		return DATE.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
	}

	private static String text(JsonNode node, String field) {
		JsonNode v = node.get(field);
		return v == null || v.isNull() ? null : v.asText();
	}

	private static ObjectNode status(int status, String message) {
		return MAPPER.createObjectNode().put("ApiStatus", status).put("ApiMessage", message);
	}
}
