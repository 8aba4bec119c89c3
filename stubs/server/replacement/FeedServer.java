// Stand-in for the broadcaster's cycling events feed (ServerData.GET_EVENTS_URL) and video feeds
// (ServerData.GET_VIDEOURL_URL, its menu, the category media feeds and thumbnails), which cannot be reached
// here. Content comes from the test resource /feeds.json (stubs/data/feeds.json) or from setContent.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class FeedServer {

	private static final DateTimeFormatter FIXTURE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private volatile JsonNode content;

	/** Loads the content from the classpath resource /feeds.json. */
	public FeedServer() {
		try (InputStream in = FeedServer.class.getResourceAsStream("/feeds.json")) {
			content = CyclingApiServer.MAPPER.readTree(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Replaces the whole content; same shape as stubs/data/feeds.json. */
	public void setContent(String json) throws IOException {
		content = CyclingApiServer.MAPPER.readTree(json);
	}

	public void register(HttpServer server, String path) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		server.createContext(path, exchange -> {
			String call = exchange.getRequestURI().getPath().substring(path.length());
			Map<String, String> q = CyclingApiServer.query(exchange.getRequestURI().getRawQuery());
			JsonNode answer = null;
			if (call.equals("getEvents"))
				answer = events(q);
			else if (call.startsWith("video_config"))
				answer = videoConfig(base);
			else if (call.equals("menu"))
				answer = menu(base);
			else if (call.startsWith("category/"))
				answer = category(call.substring("category/".length()), base);
			else if (call.startsWith("thumb/") && call.endsWith(".png")) {
				CyclingApiServer.send(exchange, 200, "image/png", thumbnail(call));
				return;
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			CyclingApiServer.send(exchange, 200, "application/json; charset=utf-8",
					CyclingApiServer.MAPPER.writeValueAsBytes(answer));
		});
	}

	/** EventsResponse: events whose end lies ahead (range=upcoming), by start, at most limit. */
	private JsonNode events(Map<String, String> q) {
		LocalDate today = LocalDate.now();
		String now = LocalDateTime.now().format(FIXTURE);
		List<ObjectNode> list = new ArrayList<>();
		for (JsonNode e : content.path("events")) {
			ObjectNode ev = e.deepCopy();
			if (ev.has("startInDays")) {
				LocalDateTime start = today.plusDays(ev.remove("startInDays").asLong()).atTime(9, 0);
				ev.put("FixtureStart", start.format(FIXTURE));
				ev.put("FixtureYear", String.valueOf(start.getYear()));
			}
			if (ev.has("endInDays"))
				ev.put("FixtureEnd", today.plusDays(ev.remove("endInDays").asLong()).atTime(18, 0).format(FIXTURE));
			String end = ev.path("FixtureEnd").asText(ev.path("FixtureStart").asText(""));
			if (!"upcoming".equals(q.get("range")) || end.compareTo(now) > 0)
				list.add(ev);
		}
		list.sort(Comparator.comparing(ev -> ev.path("FixtureStart").asText("")));
		int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : list.size();
		ObjectNode answer = CyclingApiServer.MAPPER.createObjectNode();
		ObjectNode data = answer.putObject("getEvents");
		data.put("status", true);
		data.putArray("response").addAll(list.subList(0, Math.min(limit, list.size())));
		return answer;
	}

	/** GetVideoUrlResponse: get.response.menu is the menu URL on this server. */
	private JsonNode videoConfig(String base) {
		ObjectNode answer = CyclingApiServer.MAPPER.createObjectNode();
		ObjectNode get = answer.putObject("get");
		get.put("status", "true");
		get.putObject("response").put("menu", base + "menu");
		return answer;
	}

	/** VideoGetResponse: get.response.menu.children are the categories with name, id and feed url; or menuAnswer as given. */
	private JsonNode menu(String base) {
		if (content.has("menuAnswer"))
			return content.get("menuAnswer");
		ObjectNode answer = CyclingApiServer.MAPPER.createObjectNode();
		ObjectNode get = answer.putObject("get");
		get.put("status", true);
		ObjectNode menu = get.putObject("response").putObject("menu");
		menu.put("name", content.path("menuName").asText("Cycling"));
		ArrayNode children = menu.putArray("children");
		for (JsonNode c : content.path("categories"))
			children.addObject().put("name", c.path("name").asText()).put("id", c.path("id").asText())
					.put("url", base + "category/" + c.path("id").asText());
		return answer;
	}

	/** VideoMediaInfo of one category; pubDate is epoch millis, thumbnails point at thumb/<last id part>.png. */
	private JsonNode category(String id, String base) {
		for (JsonNode c : content.path("categories")) {
			if (!c.path("id").asText().equals(id))
				continue;
			ObjectNode answer = CyclingApiServer.MAPPER.createObjectNode();
			int n = c.path("entries").size();
			answer.put("title", c.path("name").asText());
			answer.put("startIndex", 1).put("itemsPerPage", n).put("entryCount", n).put("totalResults", n);
			ArrayNode entries = answer.putArray("entries");
			for (JsonNode e : c.path("entries")) {
				String mediaId = e.path("id").asText();
				ObjectNode item = entries.addObject();
				item.put("id", mediaId).put("title", e.path("title").asText())
						.put("description", e.path("description").asText());
				item.put("pubDate", LocalDateTime.parse(e.path("published").asText())
						.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				item.put("plmedia$defaultThumbnailUrl",
						base + "thumb/" + mediaId.substring(mediaId.lastIndexOf('/') + 1) + ".png");
			}
			return answer;
		}
		return null;
	}

	/** A small solid-colour PNG; the colour follows the name so thumbnails differ. */
	private static byte[] thumbnail(String name) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
