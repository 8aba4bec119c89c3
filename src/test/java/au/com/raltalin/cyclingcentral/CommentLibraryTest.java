/*
 * Exercises the comment library end to end against the comment service replacement that AppTest
 * starts. Each listener appends a line to log, and next waits on the main looper until a new line
 * appears and returns it, so replies are checked in the order they arrive. Before each test
 * CommentEngine is initialised with WebServiceUtils.WS_URL_BASE and reset, so neither a token nor
 * a cached Facebook token carries over from an earlier test.
 */
package au.com.raltalin.cyclingcentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.torrevo.comment.AuthUtils;
import au.com.torrevo.comment.Comment;
import au.com.torrevo.comment.CommentEngine;
import au.com.torrevo.comment.CommentUtils;
import au.com.torrevo.comment.Entity;
import au.com.torrevo.comment.EntityUtils;
import au.com.torrevo.comment.WebServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The comment library's public calls against the comment service replacement. */
public class CommentLibraryTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> log = new ArrayList<>();

	@Before
	public void initialise() {
		CommentEngine.initialize(context, "app-key", WebServiceUtils.WS_URL_BASE);
		// reset clears both the stored AuthToken and the cached Facebook token, as the
		// authentication test confirms at its end.
		CommentEngine.reset();
	}

	private AuthUtils.AuthTokenListener auth() {
		return new AuthUtils.AuthTokenListener() {
			public void onError(String msg) { log.add("auth error " + msg); }
			public void onAuthSuccess(String token) { log.add("auth " + token); }
		};
	}

	private CommentUtils.CommentListListener lister() {
		return new CommentUtils.CommentListListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onCommentList(List<Comment> comments) {
				StringBuilder s = new StringBuilder("list");
				for (Comment c : comments)
					s.append(' ').append(c.getUsername()).append(':').append(c.getContent()).append(':')
							.append(c.getLikeCount()).append(c.isLiked() ? "L" : "");
				log.add(s.toString());
			}
		};
	}

	/** Waits until the call logs a line and returns it. */
	private String next() {
		int before = log.size();
		// The test fails if waitFor gives up; log.get(before) returns the first line added after
		// the call, not the last.
		assertTrue(Screens.waitFor(() -> log.size() > before));
		return log.get(before);
	}

	private String fetch(String key, int limit) {
		CommentUtils.getComments(key, lister(), limit);
		return next();
	}

	/** Idles the main looper a little so that a reply that should not come would have come. */
	private void settle() {
		// The counter is an array so the lambda can change it; the condition first turns true on
		// its 51st check, which lets the looper idle for that long.
		int[] n = { 0 };
		Screens.waitFor(() -> ++n[0] > 50);
	}

	@Test
	public void commentCallsListPostLikeUnlikeRemoveReport() {
		AuthUtils.authenticateFacebook("fbtoken-1", auth());
		next();
		// The seeded comment is stored first and takes id 1, and the posted one takes id 2;
		// likeComment(1) and removeComment(2) below rely on this.
		servers.comments.addComment("k", "Bo", "seeded", "2024-05-01T10:00:00Z");
		CommentUtils.postComment("k", "mine", null, new CommentUtils.CommentListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onComment(Comment c) { log.add(c.getUsername() + ":" + c.getContent()); }
		});
		// A null name is posted as Anonymous.
		assertEquals("Anonymous:mine", next());
		// Comments are listed newest first, so a limit of 1 returns only the posted one.
		assertEquals("list Anonymous:mine:0", fetch("k", 1));
		assertEquals("list Anonymous:mine:0 Bo:seeded:0", fetch("k", 0)); // 0 falls back to 100
		CommentUtils.getComments("k", lister(), 2, 10);
		assertEquals("list Anonymous:mine:0", next());

		CommentUtils.likeComment(1);
		// like, unlike, remove and report take no listener, so the test polls fetch until the list
		// shows the change; "1L" means one like, liked by this user.
		assertTrue(Screens.waitFor(() -> fetch("k", 0).endsWith("Bo:seeded:1L")));
		CommentUtils.unlikeComment(1);
		assertTrue(Screens.waitFor(() -> fetch("k", 0).endsWith("Bo:seeded:0")));
		CommentUtils.removeComment(1); // not the author's: refused
		CommentUtils.reportComment(1); // reported, still listed
		CommentUtils.removeComment(2);
		// Only the seeded comment remains: removing comment 1 was refused and reporting it does
		// not hide it.
		assertTrue(Screens.waitFor(() -> fetch("k", 0).equals("list Bo:seeded:0")));
	}

	@Test
	public void entityCallsCountLikesSharesAndComments() {
		AuthUtils.authenticateFacebook("fbtoken-1", auth());
		next();
		// A null date is accepted for a seeded comment.
		servers.comments.addComment("k", "Bo", "seeded", null);
		EntityUtils.likeEntity("k", new EntityUtils.LikeEntityListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onLikeCount(int n) { log.add("likes " + n); }
		});
		assertEquals("likes 1", next());
		EntityUtils.shareEntity("k", new EntityUtils.ShareEntityListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onShareCount(int n) { log.add("shares " + n); }
		});
		assertEquals("shares 1", next());
		EntityUtils.getEntities(List.of("k", "other"), new EntityUtils.EntityListListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onEntityList(List<Entity> list) {
				for (Entity e : list)
					log.add(e.getKey() + " " + e.getCommentsCount() + " " + e.getLikeCount() + " " + e.getShareCount()
							+ " " + e.getLikeThis() + " " + e.getSharedThis());
			}
		});
		// getEntities logs one line per entity; "k" shows the comment, like and share made above
		// and that this user liked and shared it, while the unknown key "other" still returns with
		// zeros and false.
		assertEquals("k 1 1 1 true true", next());
		assertEquals("other 0 0 0 false false", log.get(log.size() - 1));
	}

	@Test
	public void authenticationCachesTheFacebookTokenPersistsAndResets() {
		AuthUtils.authenticateFacebook(null, auth()); // nothing cached: nothing sent
		settle();
		assertTrue(log.isEmpty());

		AuthUtils.authenticateFacebook("fbtoken-1", auth());
		// substring(5) strips the "auth " prefix that the listener adds.
		String token = next().substring(5);
		assertEquals(token, CommentEngine.getAuthToken());
		CommentEngine.initialize(context, "app-key"); // as on a restart: read back from preferences
		assertEquals(token, CommentEngine.getAuthToken());

		AuthUtils.authenticateFacebook(null, auth()); // the cached Facebook token
		// Authenticating from the cached Facebook token yields a fresh token, so the stored token
		// changes.
		assertTrue(next().startsWith("auth token-user1-"));
		assertFalse(token.equals(CommentEngine.getAuthToken()));

		// When the service refuses, onError gets its message and the engine is left
		// unauthenticated.
		servers.comments.refuseAuthentication = true;
		AuthUtils.authenticateFacebook(null, auth());
		assertEquals("auth error Authentication refused", next());
		assertFalse(CommentEngine.isAuthenticated());

		CommentEngine.setAuthenticated("t");
		CommentEngine.reset();
		CommentEngine.initialize(context, "app-key");
		assertNull(CommentEngine.getAuthToken());
		AuthUtils.authenticateFacebook(null, auth()); // reset forgot the Facebook token too
		settle();
		// Only the three earlier lines remain, because the final call sent nothing.
		assertEquals(3, log.size());
	}

	@Test
	public void statusesReportErrorsOrReauthenticateOnceAndRetry() {
		AuthUtils.authenticateFacebook("fbtoken-1", auth());
		next();
		servers.comments.addComment("k", "Bo", "seeded", null);
		// A stale token triggers recovery: the library re-authenticates from the cached Facebook
		// token and re-posts the request with the new AuthToken, so the listener still receives
		// the list.
		CommentEngine.setAuthenticated("stale");
		CommentUtils.CommentListListener listener = lister();
		CommentUtils.getComments("k", listener);
		assertTrue(Screens.waitFor(() -> log.contains("list Bo:seeded:0")));
		assertTrue(CommentEngine.getAuthToken().startsWith("token-user1-"));

		CommentEngine.setAuthenticated("stale"); // the same listener recovers only once, then reports
		CommentUtils.getComments("k", listener);
		assertEquals("error Invalid AuthToken", next());
		// The failed second attempt leaves the stale token in place.
		assertEquals("stale", CommentEngine.getAuthToken());

		// Clearing the token and authenticating again from the cached Facebook token gives the
		// post below a valid token.
		CommentEngine.setAuthenticated(null);
		AuthUtils.authenticateFacebook(null, auth());
		next();
		CommentUtils.postComment("k", "", "Bo", new CommentUtils.CommentListener() {
			public void onError(String msg) { log.add("error " + msg); }
			public void onComment(Comment c) { log.add("posted"); }
		});
		assertEquals("error CommentableEntityKey and CommentBody are needed", next()); // status 1

		// onResponse is called directly here: status 500 reports its message through onError and
		// returns false, 7 returns false without logging, and 0 returns true without logging.
		assertFalse(listener.onResponse(500, "Server error", null));
		assertEquals("error Server error", log.get(log.size() - 1));
		int before = log.size();
		assertFalse(listener.onResponse(7, "unknown", null));
		assertTrue(listener.onResponse(0, "OK", null));
		assertEquals(before, log.size());
	}

	@Test
	public void failedReauthenticationReachesTheListener() {
		// With no Facebook token cached, recovery cannot re-authenticate, so the original Invalid
		// AuthToken error reaches the listener.
		CommentEngine.setAuthenticated("stale"); // kept from an earlier run: no Facebook token cached
		CommentUtils.getComments("k", lister());
		assertEquals("error Invalid AuthToken", next());

		AuthUtils.authenticateFacebook("fbtoken-1", auth());
		next();
		CommentEngine.setAuthenticated("stale");
		// With a Facebook token cached but authentication refused, the listener receives the
		// authentication error instead.
		servers.comments.refuseAuthentication = true;
		CommentUtils.getComments("k", lister());
		assertEquals("error Authentication refused", next());
	}
}
