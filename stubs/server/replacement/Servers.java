// Starter for the stand-in servers (Cycling Central API, broadcaster feeds, comment service): one in-process
// HTTP server on 127.0.0.1 with a free port, and the app's public static URL settings pointed at it.
package replacement;

import au.com.raltalin.cyclingcentral.services.ServerData;
import au.com.torrevo.comment.WebServiceUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Servers {

	public final CyclingApiServer api = new CyclingApiServer();
	public final FeedServer feeds = new FeedServer();
	public final CommentServer comments = new CommentServer();
	/** e.g. "http://127.0.0.1:41234" (no trailing slash). */
	public final String base;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private Servers() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(pool);
		api.register(server, "/api/");
		feeds.register(server, "/feeds/");
		comments.register(server, "/comment/");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Starts the servers and points ServerData and WebServiceUtils at them. */
	public static Servers start() {
		Servers s;
		try {
			s = new Servers();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ServerData.WS_URL_BASE = s.base + "/api/";
		ServerData.GET_EVENTS_URL = s.base + "/feeds/getEvents?range=upcoming&limit=100";
		ServerData.GET_VIDEOURL_URL = s.base + "/feeds/video_config/?context=cycling&form=json";
		WebServiceUtils.WS_URL_BASE = s.base + "/comment/";
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}
}
