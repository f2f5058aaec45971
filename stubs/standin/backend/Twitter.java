/*
 * Stand-in for Twitter's service (part of standin.backend.BackendServer, under /twitter/): the
 * OAuth 1.0a token steps with a plain authorize page, and the REST v1.1 calls the app makes through
 * twitter4j 4.0.2 (users/show, friends/ids, followers/ids, direct_messages/new, statuses/update,
 * statuses/update_with_media). Signatures are not checked. Not the real service.
 */
package standin.backend;

import static standin.backend.Store.m;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Twitter {

	/** What one request answers: status code, content type, body. */
	static final class Answer {
		int code = 200;
		String type = "application/json; charset=utf-8";
		String body = "";
	}

	static final class TUser {
		long id;
		String name, screen;
		List<Long> friends = new ArrayList<Long>(), followers = new ArrayList<Long>();
	}

	private final String mBase;
	private final Map<Long, TUser> mUsers = new LinkedHashMap<Long, TUser>();
	private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>(); // token -> secret, callback, verifier
	private final Map<String, Long> mAccessTokens = new HashMap<String, Long>();
	private final List<String> mStatuses = new ArrayList<String>();
	private long mSeq = 5000;

	Twitter(String base) {
		mBase = base;
		String[][] seed = {{"1001", "Campus Demo", "campus_demo"}, {"1002", "Alex Rivera", "alex_r"}, {"1003", "Bea Lin", "bea_lin"},
				{"1004", "Cal Moss", "calmoss"}, {"1005", "Dana Fox", "dana_fox"}, {"1006", "Eli Park", "eli_park"}};
		for (String[] row : seed) {
			TUser u = new TUser();
			u.id = Long.parseLong(row[0]);
			u.name = row[1];
			u.screen = row[2];
			mUsers.put(u.id, u);
		}
		// the demo account follows 1002-1005 and is followed by 1003-1006: friends both ways are 1003-1005
		mUsers.get(1001L).friends.addAll(Arrays.asList(1002L, 1003L, 1004L, 1005L));
		mUsers.get(1001L).followers.addAll(Arrays.asList(1003L, 1004L, 1005L, 1006L));
	}

	synchronized Answer handle(String path, Map<String, String> f, String authorization) {
		String auth = authorization == null ? "" : authorization;
		Answer a = new Answer();
		// A missing or unknown access token is treated as user 1001 in this stub, whereas Twitter
		// answers such requests with 401.
		TUser me = mUsers.get(mAccessTokens.containsKey(oauth(auth, "oauth_token")) ? mAccessTokens.get(oauth(auth, "oauth_token")) : 1001L);
		switch (path) {
		case "oauth/request_token": {
			String token = "rt" + (++mSeq), callback = oauth(auth, "oauth_callback");
			mRequestTokens.put(token, new String[] {"rs" + mSeq, callback.isEmpty() ? Store.str(f.get("oauth_callback")) : callback, null});
			return text(a, "oauth_token=" + token + "&oauth_token_secret=rs" + mSeq + "&oauth_callback_confirmed=true");
		}
		case "oauth/authorize":
		case "oauth/authenticate": {
			String token = Store.str(f.get("oauth_token"));
			String[] rt = mRequestTokens.get(token);
			if (rt == null) {
				a.code = 401;
				return html(a, "<h3>Unknown or expired request token.</h3>");
			}
			rt[2] = "v" + (++mSeq);
			String back = rt[1] + (rt[1].contains("?") ? "&amp;" : "?");
			return html(a, "<h3>Authorize the app to use your account @campus_demo?</h3><p><a id=\"allow\" href=\"" + back + "oauth_token="
					+ token + "&amp;oauth_verifier=" + rt[2] + "\">Authorize app</a></p><p><a id=\"deny\" href=\"" + back + "denied=" + token
					+ "\">Cancel</a></p>");
		}
		case "oauth/access_token": {
			String token = first(oauth(auth, "oauth_token"), f.get("oauth_token"));
			String verifier = first(oauth(auth, "oauth_verifier"), f.get("oauth_verifier"));
			String[] rt = mRequestTokens.get(token);
			// An empty or absent verifier is accepted here, whereas Twitter's OAuth 1.0a
			// access-token step requires the verifier issued by the authorize page.
			if (rt == null || (rt[2] != null && !verifier.isEmpty() && !rt[2].equals(verifier))) {
				a.code = 401;
				return text(a, "Invalid request token");
			}
			mRequestTokens.remove(token);
			String access = "1001-at" + (++mSeq);
			mAccessTokens.put(access, 1001L);
			return text(a, "oauth_token=" + access + "&oauth_token_secret=as" + mSeq + "&user_id=1001&screen_name=campus_demo");
		}
		case "1.1/users/show.json": {
			TUser u = find(f);
			return u == null ? error(a, 404, 50, "User not found.") : json(a, user(u));
		}
		case "1.1/friends/ids.json":
		case "1.1/followers/ids.json": {
			TUser u = f.containsKey("user_id") || f.containsKey("screen_name") ? find(f) : me;
			if (u == null) {
				return error(a, 404, 34, "Sorry, that page does not exist.");
			}
			List<Long> all = path.startsWith("1.1/friends") ? u.friends : u.followers;
			// The cursor here is a plain list index, and -1 or a missing value starts at 0;
			// Twitter's cursors are opaque values.
			long cursor = Math.max(0, parseLong(f.get("cursor"), -1));
			// Any positive count is accepted in this stub, whereas Twitter caps these ID pages at
			// 5000.
			int count = (int) Math.max(1, parseLong(f.get("count"), 5000));
			int from = (int) Math.min(cursor, all.size()), to = Math.min(all.size(), from + count);
			return json(a, m("ids", new ArrayList<Long>(all.subList(from, to)), "next_cursor", to < all.size() ? to : 0,
					"next_cursor_str", "" + (to < all.size() ? to : 0), "previous_cursor", 0, "previous_cursor_str", "0"));
		}
		case "1.1/direct_messages/new.json": {
			TUser to = find(f);
			if (to == null) {
				return error(a, 404, 108, "Cannot find specified user.");
			}
			return json(a, m("id", ++mSeq, "id_str", "" + mSeq, "text", Store.str(f.get("text")), "created_at", twitterDate(),
					"sender_id", me.id, "sender_screen_name", me.screen, "sender", user(me),
					"recipient_id", to.id, "recipient_screen_name", to.screen, "recipient", user(to)));
		}
		case "1.1/statuses/update.json":
		case "1.1/statuses/update_with_media.json": {
			// The status length is not checked here, unlike Twitter, which rejects over-length
			// text. For update_with_media, any uploaded media is ignored and the reply has no
			// media entity.
			String text = Store.str(f.get("status"));
			if (mStatuses.contains(me.id + ":" + text)) {
				return error(a, 403, 187, "Status is a duplicate.");
			}
			mStatuses.add(me.id + ":" + text);
			Map<String, Object> st = m("created_at", twitterDate(), "id", ++mSeq, "id_str", "" + mSeq, "text", text, "source", "web",
					"truncated", false, "favorited", false, "retweeted", false, "retweet_count", 0, "favorite_count", 0, "lang", "en",
					"entities", m("hashtags", new ArrayList<Object>(), "symbols", new ArrayList<Object>(),
							"user_mentions", new ArrayList<Object>(), "urls", new ArrayList<Object>()), "user", user(me));
			return json(a, st);
		}
		default:
			return error(a, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private Map<String, Object> user(TUser u) {
		String pic = mBase + "/twitter/profile_images/" + u.id + "/avatar_normal.png";
		return m("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.screen, "location", "", "description", "",
				"protected", false, "verified", false, "followers_count", u.followers.size(), "friends_count", u.friends.size(),
				"listed_count", 0, "favourites_count", 0, "statuses_count", 0, "created_at", twitterDate(), "lang", "en",
				"profile_image_url", pic, "profile_image_url_https", pic, "default_profile", true, "default_profile_image", false);
	}

	private TUser find(Map<String, String> f) {
		if (f.containsKey("user_id")) {
			return mUsers.get(parseLong(f.get("user_id"), -1));
		}
		for (TUser u : mUsers.values()) {
			if (u.screen.equalsIgnoreCase(Store.str(f.get("screen_name")))) {
				return u;
			}
		}
		return null;
	}

	private static String twitterDate() {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	/** One parameter of an "Authorization: OAuth k="v", ..." header, percent-decoded. */
	static String oauth(String header, String key) {
		Matcher mt = Pattern.compile("[\\s,]" + key + "=\"([^\"]*)\"").matcher(" " + header);
		try {
			return mt.find() ? URLDecoder.decode(mt.group(1), "UTF-8") : "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String first(String a, String b) {
		return a.isEmpty() ? Store.str(b) : a;
	}

	private static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Answer text(Answer a, String body) {
		a.type = "text/plain; charset=utf-8";
		a.body = body;
		return a;
	}

	private static Answer html(Answer a, String body) {
		a.type = "text/html; charset=utf-8";
		a.body = "<html><body>" + body + "</body></html>";
		return a;
	}

	private static Answer json(Answer a, Object body) {
		a.body = Store.GSON.toJson(body);
		return a;
	}

	private static Answer error(Answer a, int code, int errorCode, String message) {
		a.code = code;
		return json(a, m("errors", Arrays.asList(m("code", errorCode, "message", message))));
	}
}
