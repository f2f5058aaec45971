/*
 * Stand-in for the app's server (part of standin.backend.BackendServer): the HTTP API under
 * /v_5_0/api/ that WebserviceBuilder and the upload tasks call, answering the JSON shapes and
 * status codes the app's callers handle. Not the real service.
 */
package standin.backend;

import static standin.backend.Store.m;
import static standin.backend.Store.resp;
import static standin.backend.Store.str;
import static standin.backend.Store.toInt;
import static standin.backend.Store.dbl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import standin.backend.Store.Block;
import standin.backend.Store.Chat;
import standin.backend.Store.Dm;
import standin.backend.Store.Msg;
import standin.backend.Store.News;
import standin.backend.Store.Room;
import standin.backend.Store.Univ;
import standin.backend.Store.User;

final class Api {

	static final int PAGE = 20;
	static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]{1,150}$");
	static final Pattern ANON_NAME = Pattern.compile("(" + String.join("|", Store.COLOURS) + ")[1-9][0-9]{2}");
	static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	private final Store s;
	private final Sockets mHub;

	Api(Store store, Sockets hub) {
		s = store;
		mHub = hub;
	}

	/** Answers one API route (the path after ".../api/"); null when there is no such route. */
	Object handle(String route, Map<String, String> f, Map<String, byte[]> files, Map<String, String> names) {
		// the two settings of the README, read as each request that sends app_version is answered
		if (f.containsKey("app_version") && Boolean.getBoolean("melvafen.backend.maintenance")) {
			return resp(502, "Melvafen is under maintenance");
		}
		if (f.containsKey("app_version") && older(str(f.get("app_version")), System.getProperty("melvafen.backend.lowestAppVersion", ""))) {
			return resp(500, "Please update Melvafen");
		}
		switch (route) {
		case "initialsetup/login.php": return login(f);
		case "initialsetup/user_signup.php": return signUp(f);
		case "initialsetup/email_username_verification.php": return availability(f);
		case "initialsetup/forgot_pwd.php": return forgotPassword(f);
		case "initialsetup/logout.php": return logout(f);
		case "initialsetup/delete_user.php": return deleteUser(f);
		case "university/universities_list.php": return universities(null);
		case "university/universities_search_api.php": return universities(str(f.get("university_name")));
		case "university/registration_count.php": return registrationCount(f);
		case "initialsetup/user_unlock_notifcation.php": return unlockNotification(f);
		case "university/univesity_with_most_reg.php": return leaderboard();
		case "mychats/mychats.php": return chatList(f, true);
		case "allchats/allchats.php": return chatList(f, false);
		case "chatroom/nearby_friends.php": return nearbyFriends(f);
		case "chatroom/chatroom_history.php": return history(f, f.containsKey("chat_id") ? -1 : 0);
		case "chatroom/latest_chatroom_history.php": return history(f, 1);
		case "chatroom/tagged_user_list.php": return taggedUsers(f);
		case "chatroom/get_vote_count.php": return voteCounts(f);
		case "chatroom/flag_chat.php": return flag(f);
		case "chatroom/left_chatroom.php": return leftRoom(f);
		case "chatroom/upload_chat_image.php": return chatImage(files, names);
		case "initialsetup/blocked_users_list.php": return blockedUsers(f);
		case "reply/parent_chat_details.php": return parentChat(f);
		case "reply/chatreply_history.php": return replyHistory(f, toInt(str(f.get("chat_id")), 0) > 0 ? -1 : 0);
		case "reply/latest_chatreply_history.php": return replyHistory(f, 1);
		case "reply/left_chatreply.php": return ok(mHub.leaveThread(s.user(f.get("user_id")), s.chat(f.get("parent_chat_id"))));
		case "initialsetup/user_profile.php": return profile(f);
		case "initialsetup/user_profile_edit.php": return files.isEmpty() ? editProfile(f) : profilePhoto(f, files, names);
		case "initialsetup/anonymous_name_edit.php": return newAnonymousName(f);
		case "initialsetup/user_fb_tw_links.php": return socialLink(f);
		case "dm/dm_list.php": return dmList(f);
		case "dm/dm_history.php": return dmHistory(f);
		case "dm/left_dm.php": return ok(s.user(f.get("user_id")) != null);
		case "dm/create_dm.php": return createDm(f);
		case "dm/dm_popup.php": return dmPopup(f);
		case "setting/news_comments_log.php": return recent(f);
		case "setting/popular_posts_onvotes.php": return popular(f);
		case "setting/user_news.php": return userNews(f);
		case "setting/news_notifications_details.php": return notificationSettings(f);
		case "setting/update_news_notifications.php": return saveNotificationSettings(f);
		case "setting/faqs.php": return faqs();
		default: return null;
		}
	}

	/** True when the version (dotted numbers) is lower than the lowest supported one; an empty lowest is off. */
	static boolean older(String version, String lowest) {
		String[] a = version.split("\\."), b = lowest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i], 0) : 0, y = i < b.length ? toInt(b[i], 0) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	private static Map<String, Object> ok(boolean ok) {
		return ok ? resp(1, "Success") : resp(2, "Something went wrong");
	}

	private static List<Object> list() {
		return new ArrayList<Object>();
	}

	private void where(User u, Map<String, String> f) {
		Double lat = dbl(f.get("lat")), lng = dbl(f.get("lng"));
		if (u != null && lat != null && lng != null) {
			Store.setLoc(u, lat, lng);
		}
	}

	// ---- account

	private Object login(Map<String, String> f) {
		String name = str(f.get("user_name")).trim();
		User u = name.contains("@") ? s.byEmail(name) : s.byUserName(name);
		if (u == null || !u.password.equals(f.get("password"))) {
			return resp(3, "Username or password is wrong");
		}
		if (f.containsKey("device_token")) {
			u.deviceToken = str(f.get("device_token"));
		}
		Univ uv = s.univs.get(u.univId);
		Map<String, Object> details = m("userId", "" + u.id, "userName", u.userName, "userEmail", u.email, "userFirstName", u.firstName,
				"profilePic", u.pic, "confirmationStatus", u.verified ? "1" : "0", "loginStatus", u.loggedInOnce ? "1" : "0",
				"universityId", "" + u.univId, "universityStatus", s.unlocked(uv) ? "1" : "0",
				"facebook_link", u.fb, "twitter_link", u.tw, "instagram_link", u.insta);
		if (u.verified) {
			u.loggedInOnce = true;
		}
		return m("Status", m("status", 1, "statusMsg", "Login successful", "c", m("status", 1)), "UserDetails", details);
	}

	private int emailCheck(String email, String univId) {
		if (!EMAIL.matcher(email).matches()) {
			return 202;
		}
		int id = toInt(str(univId), 0);
		Univ uv = s.univs.get(id);
		if (id > 0 ? uv == null || !Store.emailMatches(uv, email) : s.univForEmail(email) == null) {
			return 202;
		}
		return s.byEmail(email) != null ? 203 : 201;
	}

	private int userNameCheck(String name) {
		return !USER_NAME.matcher(name).matches() ? 304 : (s.byUserName(name) != null ? 302 : 100);
	}

	private Object availability(Map<String, String> f) {
		if ("2".equals(f.get("flag"))) {
			int code = userNameCheck(str(f.get("user_name")).trim());
			return resp(code, code == 100 ? "Username available" : (code == 302 ? "Username Already Exist" : "Invalid username"));
		}
		if (!f.containsKey("email_id")) {
			return resp(104, "Missing email id");
		}
		int code = emailCheck(str(f.get("email_id")).trim(), f.get("university_id"));
		return resp(code, code == 201 ? "Email available" : (code == 203 ? "Email Id Already Exists" : "Invalid email id"));
	}

	private Object signUp(Map<String, String> f) {
		String email = str(f.get("email_id")).trim(), name = str(f.get("user_name")).trim();
		String first = str(f.get("first_name")).trim(), pw = str(f.get("password"));
		if (email.isEmpty() || name.isEmpty() || first.isEmpty() || pw.isEmpty()) {
			return resp(400, "Missing parameters");
		}
		int code = emailCheck(email, f.get("university_id"));
		if (code != 201) {
			return resp(code, code == 203 ? "Email Id Already Exists" : "Invalid email id");
		}
		code = userNameCheck(name);
		if (code != 100) {
			return resp(code, code == 302 ? "Username Already Exist" : "Invalid username");
		}
		int univId = toInt(str(f.get("university_id")), 0);
		User u = s.newUser(email, name, first, pw, univId > 0 ? univId : s.univForEmail(email).id);
		u.deviceToken = str(f.get("device_token"));
		System.out.println("[backend stand-in] mail to " + email + ": verify your account at " + BackendServer.verifyLink(s.mBase, email));
		return resp(100, "Please verify your email address", "UserDetails", m("userId", "" + u.id, "userFirstName", u.firstName,
				"userName", u.userName, "userAnonymousName", u.anonName, "userEmail", u.email, "universityId", "" + u.univId,
				"confirmationStatus", "0", "profilePic", "", "universityStatus", s.unlocked(s.univs.get(u.univId)) ? "1" : "0"));
	}

	/** The plain verification step: GET .../initialsetup/verify_email.php?email=... */
	boolean verify(String email) {
		User u = s.byEmail(email);
		if (u != null) {
			u.verified = true;
		}
		return u != null;
	}

	private Object forgotPassword(Map<String, String> f) {
		if (!f.containsKey("email_id")) {
			return resp(2, "Missing email id");
		}
		User u = s.byEmail(f.get("email_id"));
		if (u == null) {
			return resp(4, "No account with this email id");
		}
		// No mail is sent here either, although the reply says it was; the stored password is
		// printed to standard output.
		System.out.println("[backend stand-in] mail to " + u.email + ": your password is " + u.password);
		return resp(1, "Password sent to your email id");
	}

	private Object logout(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u != null) {
			u.deviceToken = "";
		}
		return ok(u != null);
	}

	private Object deleteUser(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(3, "No such user");
		}
		u.deleted = true;
		for (Room r : s.rooms.values()) {
			r.members.remove(u.id);
		}
		return resp(1, "Account deleted");
	}

	// ---- universities

	private Object universities(String search) {
		List<Object> out = list();
		for (Univ u : s.univs.values()) {
			if (search == null || u.name.toLowerCase(Locale.US).contains(search.trim().toLowerCase(Locale.US))) {
				out.add(s.univJson(u));
			}
		}
		return resp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No university found" : "Success", "UniversityList", out);
	}

	private Object registrationCount(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		int id = toInt(str(f.get("university_id")), 0);
		Univ uv = s.univs.get(id > 0 ? id : (u == null ? -1 : u.univId));
		if (uv == null) {
			return resp(3, "No data for this university", "UniversityPushNotificationStatus", "0");
		}
		return resp(1, "Success", "UniversityDetail", m("universityId", "" + uv.id, "universityName", uv.name,
				"universityUsersCount", "" + s.registrations(uv), "universityStatus", s.unlocked(uv) ? "1" : "0",
				"universityAddress", uv.address, "universityEmailId", "@" + uv.domain),
				"UniversityPushNotificationStatus", u != null && u.unlockNotify ? "1" : "0");
	}

	private Object unlockNotification(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(3, "No such user");
		}
		u.unlockNotify = "1".equals(f.get("unlock_push_notification"));
		return resp(1, "Success");
	}

	private Object leaderboard() {
		List<Univ> all = new ArrayList<Univ>(s.univs.values());
		Collections.sort(all, new Comparator<Univ>() {
			public int compare(Univ a, Univ b) {
				return s.registrations(b) - s.registrations(a);
			}
		});
		List<Object> out = list();
		for (Univ u : all) {
			int n = s.registrations(u);
			String k = n >= 1000 ? String.format(Locale.US, "%.1fK", n / 1000.0).replace(".0K", "K") : "" + n;
			out.add(m("universityStatus", s.unlocked(u) ? "1" : "0", "UniversityRegistrationCountWithK", k,
					"universityRegistrationCount", "" + n, "universityAddress", u.address, "universityId", "" + u.id, "universityName", u.name));
		}
		return resp(1, "Success", "UniversityList", out);
	}

	// ---- chat rooms

	private Object chatList(Map<String, String> f, boolean mine) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(4, "No Such User", "ChatroomList", list());
		}
		where(u, f);
		final Double lat = dbl(f.get("lat")), lng = dbl(f.get("lng"));
		List<Room> found = new ArrayList<Room>();
		for (Room r : s.rooms.values()) {
			if (s.expired(r) || r.members.contains(u.id) != mine) {
				continue;
			}
			if (mine || (lat != null && lng != null && Store.miles(lat, lng, r.lat, r.lng) <= 5)) {
				found.add(r);
			}
		}
		if (!mine) {
			Collections.sort(found, new Comparator<Room>() {
				public int compare(Room a, Room b) {
					return Double.compare(Store.miles(lat, lng, a.lat, a.lng), Store.miles(lat, lng, b.lat, b.lng));
				}
			});
		}
		List<Object> out = list();
		for (Room r : found) {
			boolean fresh = System.currentTimeMillis() - r.created < Store.HOUR && !r.lastSeen.containsKey(u.id);
			out.add(s.roomJson(r, u, lat, lng, mine ? "joined" : (fresh ? "new" : "unjoined")));
		}
		return resp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No chat rooms" : "Success", "ChatroomList", out);
	}

	private Object nearbyFriends(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Double lat = dbl(f.get("lat")), lng = dbl(f.get("lng"));
		if (u == null || lat == null || lng == null) {
			return resp(2, "Something went wrong", "NearByFriends", m("nearByCount", 0));
		}
		where(u, f);
		int n = 0;
		for (User x : s.users.values()) {
			if (x != u && !x.deleted && x.hasLoc && Store.miles(lat, lng, x.lat, x.lng) <= 5) {
				n++;
			}
		}
		return resp(1, "Success", "NearByFriends", m("nearByCount", n));
	}

	/** Posts of a room: mode 0 newest page, -1 the page before chat_id, 1 everything after chat_id. */
	private Object history(Map<String, String> f, int mode) {
		User u = s.user(f.get("user_id"));
		Room r = s.room(f.get("chatroom_id"));
		if (u == null || r == null) {
			return historyResp(2, "Something went wrong", list(), "", "", r, u);
		}
		List<Chat> all = s.posts(r, u, 0);
		List<Chat> page = page(all, mode, toInt(str(f.get("chat_id")), 0));
		Integer seen = r.lastSeen.get(u.id);
		Chat seenChat = seen == null ? null : s.chats.get(seen);
		if (mode >= 0 && !all.isEmpty() && r.members.contains(u.id)) {
			r.lastSeen.put(u.id, all.get(all.size() - 1).id);
		}
		List<Object> out = list();
		for (Chat c : page) {
			out.add(s.chatJson(c, u, false));
		}
		return historyResp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No posts" : "Success", out,
				seenChat == null ? "" : Store.date(seenChat.time), seen == null ? "" : "" + seen, r, u);
	}

	private static List<Chat> page(List<Chat> all, int mode, int chatId) {
		List<Chat> out = new ArrayList<Chat>();
		for (Chat c : all) {
			if (mode == 0 || (mode < 0 && c.id < chatId) || (mode > 0 && c.id > chatId)) {
				out.add(c);
			}
		}
		return mode > 0 || out.size() <= PAGE ? out : out.subList(out.size() - PAGE, out.size());
	}

	private Object historyResp(int status, String msg, List<Object> rows, String lastSeen, String lastChatId, Room r, User u) {
		List<Object> flagged = list(), replyFlagged = list(), deleted = list(), anon = list(), pics = list();
		Set<Integer> seenUsers = new LinkedHashSet<Integer>();
		for (Chat c : r == null ? new ArrayList<Chat>() : s.chats.values()) {
			if (c.roomId != r.id) {
				continue;
			}
			if (!c.deleted && s.flaggedAway(c, u)) {
				(c.parentId == 0 ? flagged : replyFlagged).add(m("flaggedchatid", c.id));
			}
			User a = s.users.get(c.userId);
			if (seenUsers.add(a.id)) {
				if (a.deleted) {
					deleted.add(m("deleteduserid", a.id));
				} else {
					anon.add(m("anonymous_user_id", a.id, "anonymous_name", a.anonName));
					if (!a.pic.isEmpty()) {
						pics.add(m("user_id", a.id, "profile_pic", a.pic));
					}
				}
			}
		}
		return m("Status", m("status", status, "statusMsg", msg, "lastSeen", lastSeen, "lastChatId", lastChatId),
				"ChatroomHistory", rows, "FlaggedLog", flagged, "ReplyFlaggedLog", replyFlagged, "DeleteLog", deleted,
				"AnonymousLog", anon, "ProfileLog", pics);
	}

	private Object taggedUsers(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Room r = s.room(f.get("chatroom_id"));
		if (u == null || r == null) {
			return resp(2, "Something went wrong", "TaggedUserList", list());
		}
		Set<String> keys = new LinkedHashSet<String>();
		List<Object> out = list();
		for (Chat c : s.chats.values()) {
			if (c.roomId == r.id && c.userId != u.id && s.visible(c, u) && keys.add(c.type + c.userId)) {
				User a = s.users.get(c.userId);
				boolean anon = "A".equals(c.type);
				out.add(m("userId", "" + a.id, "userType", c.type, "userName", anon ? "" : a.userName, "userFirstName", anon ? "" : a.firstName,
						"userAnonymousname", anon ? a.anonName : "", "profile_pic", anon ? "" : a.pic));
			}
		}
		return resp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No users" : "Success", "TaggedUserList", out);
	}

	private Object voteCounts(Map<String, String> f) {
		List<Object> out = list();
		for (String id : str(f.get("chat_ids")).split(",")) {
			Chat c = s.chat(id);
			if (c != null) {
				out.add(m("chat_id", c.id, "vote_count", s.voteCount(c), "reply_count", s.replyCount(c)));
			}
		}
		return resp(out.isEmpty() ? 3 : 1, "Success", "VoteHistory", out);
	}

	private Object flag(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Chat c = s.chat(f.get("chat_id"));
		if (u == null || c == null) {
			return resp(3, "No such post");
		}
		c.flags.add(u.id);
		return resp(1, "Post flagged");
	}

	private Object leftRoom(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Room r = s.room(f.get("chatroom_id"));
		if (u == null || r == null) {
			return resp(2, "Something went wrong");
		}
		List<Chat> all = s.posts(r, u, 0);
		if (!all.isEmpty() && r.members.contains(u.id)) {
			r.lastSeen.put(u.id, all.get(all.size() - 1).id);
		}
		mHub.leaveRoom(u, r);
		return resp(1, "Success");
	}

	private Object chatImage(Map<String, byte[]> files, Map<String, String> names) {
		if (files.isEmpty()) {
			return resp(2, "No image", "ChatPic", "");
		}
		String key = files.keySet().iterator().next();
		String url = store("chat_images", names.get(key), files.get(key));
		return resp(1, "Image uploaded", "ChatPic", url);
	}

	private String store(String folder, String name, byte[] data) {
		String clean = str(name).replaceAll("[^A-Za-z0-9._-]", "");
		String path = "/uploads/" + folder + "/" + (s.mSeq++) + "_" + (clean.isEmpty() ? "image.jpg" : clean);
		s.uploads.put(path, data);
		return s.mBase + path;
	}

	// ---- blocking

	int addBlock(User u, User other, String type) {
		if (!s.blocked(u.id, other.id, type)) {
			Block b = new Block();
			b.blocker = u.id;
			b.blocked = other.id;
			b.type = type;
			b.anonName = other.anonName;
			s.blocks.add(b);
		}
		return 1;
	}

	boolean removeBlock(User u, int otherId, String type) {
		for (Block b : s.blocks) {
			if (b.blocker == u.id && b.blocked == otherId && b.type.equals(type)) {
				return s.blocks.remove(b);
			}
		}
		return false;
	}

	private Object blockedUsers(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(2, "Something went wrong", "BlockedUsers", list());
		}
		List<Object> out = list();
		for (Block b : s.blocks) {
			User o = s.users.get(b.blocked);
			if (b.blocker == u.id) {
				Map<String, Object> p = s.profileJson(o);
				boolean anon = "A".equals(b.type);
				out.add(m("userId", "" + o.id, "userType", b.type, "userName", anon ? "" : o.userName, "userAnonymousName", anon ? b.anonName : "",
						"userEmail", anon ? "" : o.email, "userFirstName", anon ? "" : o.firstName, "profilePic", anon ? "" : o.pic,
						"numberOfLikes", p.get(anon ? "numberOfAnonymousLikes" : "numberOfLikes"),
						"numberOfPosts", p.get(anon ? "numberOfAnonymousPosts" : "numberOfPosts"), "blockedStatus", 0));
			}
		}
		return resp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No blocked users" : "Success", "BlockedUsers", out);
	}

	// ---- replies

	private Object parentChat(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Chat c = s.chat(f.get("chat_id"));
		if (u == null || c == null || !s.visible(c, u)) {
			return resp(3, "No such post", "ChatroomHistory", list());
		}
		List<Object> rows = list();
		rows.add(s.chatJson(c, u, false));
		return resp(1, "Success", "ChatroomHistory", rows);
	}

	private Object replyHistory(Map<String, String> f, int mode) {
		User u = s.user(f.get("user_id"));
		Chat parent = s.chat(f.get("parent_chat_id"));
		Room r = s.room(f.get("chatroom_id"));
		Map<String, Object> st = m("status", 2, "statusMsg", "Something went wrong", "lastSeen", "", "lastChatId", "");
		if (u == null || parent == null || r == null) {
			return m("Status", st, "ChatroomHistory", list());
		}
		List<Object> out = list();
		for (Chat c : page(s.posts(r, u, parent.id), mode, toInt(str(f.get("chat_id")), 0))) {
			out.add(s.chatJson(c, u, true));
		}
		st.put("status", out.isEmpty() ? 3 : 1);
		st.put("statusMsg", out.isEmpty() ? "No replies" : "Success");
		return m("Status", st, "ChatroomHistory", out);
	}

	// ---- profiles

	private Object profile(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		return u == null ? resp(3, "No Data Found") : resp(1, "Success", "UserDetails", s.profileJson(u));
	}

	private Object editProfile(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(3, "No Data Found");
		}
		String anon = str(f.get("anonymous_name")).trim();
		if (!anon.isEmpty() && !anon.equals(u.anonName)) {
			// the profiles read a handle as the form the server issues (J55): a colour and three digits
			if (!ANON_NAME.matcher(anon).matches()) {
				return resp(2, "An anonymous name is a colour and three digits, such as Blue123");
			}
			for (User x : s.users.values()) {
				if (anon.equals(x.anonName)) {
					return resp(2, "The anonymous name " + anon + " is taken");
				}
			}
			u.anonName = anon;
		}
		if (!str(f.get("first_name")).trim().isEmpty()) {
			u.firstName = f.get("first_name").trim();
		}
		if (f.containsKey("bio")) {
			u.bio = str(f.get("bio"));
		}
		return resp(1, "Profile updated", "UserDetails", s.profileJson(u));
	}

	private Object profilePhoto(Map<String, String> f, Map<String, byte[]> files, Map<String, String> names) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(3, "No Data Found");
		}
		String key = files.containsKey("image_name") ? "image_name" : files.keySet().iterator().next();
		u.pic = store("profile", names.get(key), files.get(key));
		return resp(1, "Profile picture updated", "UserDetails", s.profileJson(u));
	}

	private Object newAnonymousName(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(102, "Something went wrong");
		}
		u.anonName = s.newAnonName();
		return resp(101, "Anonymous name changed", "UserDetails", m("anonymousname", u.anonName, "userid", "" + u.id));
	}

	private Object socialLink(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(2, "Something went wrong");
		}
		if (f.containsKey("fb_url")) {
			u.fb = str(f.get("fb_url"));
		} else if (f.containsKey("twitter_url")) {
			u.tw = str(f.get("twitter_url"));
		} else if (f.containsKey("instagram_url")) {
			u.insta = str(f.get("instagram_url"));
		}
		return resp(1, "Success");
	}

	// ---- DMs

	private Object dmList(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(2, "Something went wrong", "DMList", list());
		}
		List<Dm> mine = new ArrayList<Dm>();
		for (Dm d : s.dms.values()) {
			if (d.a == u.id || d.b == u.id) {
				mine.add(d);
			}
		}
		Collections.sort(mine, new Comparator<Dm>() {
			public int compare(Dm a, Dm b) {
				return Long.compare(last(b), last(a));
			}
		});
		List<Object> out = list();
		for (Dm d : mine) {
			out.add(s.dmJson(d, u));
		}
		return resp(out.isEmpty() ? 3 : 1, out.isEmpty() ? "No DMs" : "Success", "DMList", out);
	}

	private static long last(Dm d) {
		return d.msgs.isEmpty() ? d.id : d.msgs.get(d.msgs.size() - 1).time;
	}

	private Object dmHistory(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		Dm d = s.dms.get(toInt(str(f.get("dm_id")), -1));
		Map<String, Object> st = m("status", 2, "statusMsg", "Something went wrong", "unread_flag", 0, "lastChatId", "", "lastSeen", "");
		if (u == null || d == null || (d.a != u.id && d.b != u.id)) {
			return m("Status", st, "DMHistory", list());
		}
		int before = toInt(str(f.get("chat_id")), 0);
		List<Msg> page = new ArrayList<Msg>();
		for (Msg msg : d.msgs) {
			if (before <= 0 || msg.id < before) {
				page.add(msg);
			}
		}
		page = page.size() <= PAGE ? page : page.subList(page.size() - PAGE, page.size());
		List<Object> out = list();
		for (Msg msg : page) {
			out.add(s.msgJson(d, msg));
		}
		boolean unread = before <= 0 && u.unreadDms.remove(d.id);
		Msg lastMsg = d.msgs.isEmpty() ? null : d.msgs.get(d.msgs.size() - 1);
		// an empty older page is status 1: the app's status 3 would replace the loaded history
		st.put("status", out.isEmpty() && before <= 0 ? 3 : 1);
		st.put("statusMsg", out.isEmpty() ? "No messages" : "Success");
		st.put("unread_flag", unread ? 1 : 0);
		st.put("lastChatId", lastMsg == null ? "" : "" + lastMsg.id);
		st.put("lastSeen", lastMsg == null ? "" : Store.date(lastMsg.time));
		return m("Status", st, "DMHistory", out);
	}

	private Object createDm(Map<String, String> f) {
		User me = s.user(f.get("user_id")), owner = s.user(f.get("owner_id"));
		Room r = s.room(f.get("chatroom_id"));
		String myType = "A".equals(f.get("user_type")) ? "A" : "R", ownerType = "A".equals(f.get("owner_type")) ? "A" : "R";
		if (me == null || owner == null || r == null || !s.dmAllowed(me, owner, ownerType)) {
			return resp(2, "Something went wrong");
		}
		Dm found = null;
		for (Dm d : s.dms.values()) {
			if ((d.a == me.id && d.aType.equals(myType) && d.b == owner.id && d.bType.equals(ownerType))
					|| (d.b == me.id && d.bType.equals(myType) && d.a == owner.id && d.aType.equals(ownerType))) {
				found = d;
			}
		}
		if (found == null) {
			found = new Dm();
			found.id = s.mDmSeq++;
			found.roomId = r.id;
			found.a = me.id;
			found.aType = myType;
			found.b = owner.id;
			found.bType = ownerType;
			s.dms.put(found.id, found);
		}
		return resp(1, "Success", "DmDetails", s.dmJson(found, me));
	}

	private Object dmPopup(Map<String, String> f) {
		User me = s.user(f.get("user_id")), other = s.user(f.get("chat_user_id"));
		String type = "A".equals(f.get("chat_user_type")) ? "A" : "R";
		if (me == null || other == null) {
			return resp(2, "Something went wrong");
		}
		int ok = s.dmAllowed(me, other, type) ? 1 : 0;
		return resp(1, "Success", "DmDetails", m("messagestatus", ok, "dmrealstatus", ok, "dmannonymousstatus", ok,
				"userid", "" + other.id, "chatroomid", str(f.get("chatroom_id"))));
	}

	// ---- news

	private List<Chat> nearby(User u, Map<String, String> f) {
		where(u, f);
		Double lat = dbl(f.get("lat")), lng = dbl(f.get("lng"));
		List<Chat> out = new ArrayList<Chat>();
		if (lat == null || lng == null) {
			return out;
		}
		for (Chat c : s.chats.values()) {
			Room r = s.rooms.get(c.roomId);
			Chat parent = c.parentId == 0 ? c : s.chats.get(c.parentId);
			if (!s.expired(r) && Store.miles(lat, lng, r.lat, r.lng) <= 5 && s.visible(c, u) && s.visible(parent, u)
					&& !s.blocked(u.id, c.userId, c.type)) {
				out.add(c);
			}
		}
		Collections.reverse(out);
		return out;
	}

	private Object recent(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		List<Chat> all = u == null ? new ArrayList<Chat>() : nearby(u, f);
		int start = Math.max(0, toInt(str(f.get("start")), 0)), end = Math.min(all.size(), start + PAGE);
		List<Object> out = list();
		for (int i = start; i < end; i++) {
			out.add(s.latestJson(all.get(i), u));
		}
		return m("Status", m("status", u == null ? 2 : (out.isEmpty() ? 3 : 1), "statusMsg", out.isEmpty() ? "No posts nearby" : "Success",
				"TotalRecords", all.size(), "Start", end), "LatestComments", out);
	}

	private Object popular(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		List<Chat> all = new ArrayList<Chat>();
		for (Chat c : u == null ? new ArrayList<Chat>() : nearby(u, f)) {
			if (s.voteCount(c) > 0) {
				all.add(c);
			}
		}
		Collections.sort(all, new Comparator<Chat>() {
			public int compare(Chat a, Chat b) {
				return s.voteCount(b) - s.voteCount(a);
			}
		});
		List<Object> out = list();
		for (Chat c : all.subList(0, Math.min(PAGE, all.size()))) {
			out.add(s.latestJson(c, u));
		}
		return resp(u == null ? 2 : (out.isEmpty() ? 3 : 1), out.isEmpty() ? "No popular posts" : "Success", "LatestComments", out);
	}

	private Object userNews(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return m("Status", m("status", 4, "statusMsg", "No such user", "totalRecords", 0, "start", 0), "News", list());
		}
		where(u, f);
		List<News> mine = new ArrayList<News>();
		for (News n : s.news) {
			if (n.toUser == u.id) {
				mine.add(0, n);
			}
		}
		int start = Math.max(0, toInt(str(f.get("start")), 0)), end = Math.min(mine.size(), start + PAGE);
		if (start == 0 && !mine.isEmpty()) {
			u.newsSeen = Math.max(u.newsSeen, mine.get(0).id);
		}
		List<Object> out = list();
		for (News n : mine.subList(Math.min(start, end), end)) {
			Chat c = s.chats.get(n.chatId);
			Room r = s.rooms.get(c.roomId);
			User from = s.users.get(n.fromUser);
			boolean anon = "A".equals(n.fromType);
			out.add(m("type", n.type, "chatType", c.chatType, "chatComment", "I".equals(c.chatType) ? "" : Store.unb64(c.comment),
					"chatroomId", "" + r.id, "chatroomName", r.name, "chatId", "" + c.id, "parentchatid", "" + c.parentId,
					"fromUserId", "" + from.id, "fromUserName", Store.nameAs(from, n.fromType), "fromUserType", n.fromType,
					"fromUserStatus", from.deleted ? "0" : "1", "fromProfilePic", anon ? "" : from.pic,
					"activeStatus", c.deleted || s.expired(r) ? 0 : 1, "chatdatetime", Store.date(n.time), "timezone", "UTC"));
		}
		return m("Status", m("status", out.isEmpty() ? 3 : 1, "statusMsg", out.isEmpty() ? "No news" : "Success",
				"totalRecords", mine.size(), "start", end), "News", out);
	}

	private Object notificationSettings(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(2, "Something went wrong");
		}
		return resp(1, "Success", "NotificationStatus", m("voteNotificationStatus", u.voteNotif, "tagNotificationStatus", u.tagNotif,
				"userId", "" + u.id));
	}

	private Object saveNotificationSettings(Map<String, String> f) {
		User u = s.user(f.get("user_id"));
		if (u == null) {
			return resp(2, "Something went wrong");
		}
		u.voteNotif = "1".equals(f.get("vote_notification_status")) ? "1" : "0";
		u.tagNotif = "1".equals(f.get("tag_notification_status")) ? "1" : "0";
		mHub.pushCounts(u);
		return resp(1, "Settings saved");
	}

	private Object faqs() {
		String[][] qa = {
				{"How do I join a chat room?", "Open <b>Local</b> in the chat list and tap a room near you. Rooms within 5 miles are local."},
				{"Why did a chat room disappear?", "Chat rooms last <b>24 hours</b> from the moment they are created."},
				{"What is an anonymous name?", "You can post as yourself or under a colour name such as <i>Blue123</i>. You can change it from your profile."},
				{"When does my university unlock?", "A university unlocks once 125 students have registered with their university e-mail."},
				{"How do I block someone?", "Tap their post and choose <b>Block</b>. Unblock them again under Settings, Blocked users."}};
		List<Object> out = list();
		for (int i = 0; i < qa.length; i++) {
			out.add(m("faqId", "" + (i + 1), "question", qa[i][0], "answer", qa[i][1]));
		}
		return resp(1, "Success", "FaqList", out);
	}

	// ---- used by the sockets

	News newsFor(User to, User from, String fromType, String type, Chat c) {
		return to.id == from.id || to.deleted ? null : s.addNews(to, from, fromType, type, c);
	}
}
