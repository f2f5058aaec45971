/*
 * Stand-in for the app's server (part of standin.backend.BackendServer): the line-based socket
 * services on loopback, chat rooms (239), reply threads (238), in-app notifications (240) and DMs
 * (241). The client sends "verb:{json}" lines, the server answers one JSON object per line and
 * delivers every broadcast to all members of the room, thread or DM, the sender included.
 * Not the real service.
 */
package standin.backend;

import static standin.backend.Store.m;
import static standin.backend.Store.toInt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.Store.Chat;
import standin.backend.Store.Dm;
import standin.backend.Store.Msg;
import standin.backend.Store.News;
import standin.backend.Store.Room;
import standin.backend.Store.User;

final class Sockets {

	static final int REPLY = 238, CHAT = 239, NOTIFY = 240, DM = 241;

	private final Store s;
	private Api mApi;
	private final List<Conn> mConns = new CopyOnWriteArrayList<Conn>();

	Sockets(Store store) {
		s = store;
	}

	void setApi(Api api) {
		mApi = api;
	}

	/** Binds the four ports on loopback; each accepts in a daemon thread. */
	void listen(InetAddress host) throws IOException {
		for (final int port : new int[] {REPLY, CHAT, NOTIFY, DM}) {
			final ServerSocket server = new ServerSocket(port, 50, host);
			daemon("standin-socket-" + port, new Runnable() {
				public void run() {
					while (true) {
						try {
							Conn c = new Conn(server.accept(), port);
							mConns.add(c);
							daemon("standin-conn-" + port, c);
						} catch (IOException e) {
							return;
						}
					}
				}
			});
		}
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	final class Conn implements Runnable {
		final Socket mSocket;
		final int mPort;
		final Writer mOut;
		User user;
		Room room;
		Chat parent;
		Dm dm;

		Conn(Socket socket, int port) throws IOException {
			mSocket = socket;
			mPort = port;
			mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					int i = line.indexOf(':');
					if (i < 0) {
						continue;
					}
					JsonObject o;
					try {
						o = Store.GSON.fromJson(line.substring(i + 1), JsonObject.class);
					} catch (RuntimeException e) {
						continue;
					}
					if (o != null) {
						synchronized (s) {
							command(this, line.substring(0, i).trim(), o);
						}
					}
				}
			} catch (IOException e) {
				// connection gone
			} finally {
				close();
			}
		}

		void send(Map<String, Object> json) {
			synchronized (this) {
				try {
					mOut.write(Store.GSON.toJson(json) + "\n");
					mOut.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			mConns.remove(this);
			try {
				mSocket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String g(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static Map<String, Object> with(String commandType, Map<String, Object> body) {
		Map<String, Object> out = m("commandtype", commandType);
		out.putAll(body);
		return out;
	}

	private void command(Conn c, String verb, JsonObject o) {
		User u = s.user(g(o, "userid"));
		switch (verb) {
		case "join": joinRoom(c, u, s.room(g(o, "chatroomid"))); break;
		case "replyjoin": joinThread(c, u, s.room(g(o, "chatroomid")), s.chat(g(o, "parentchatid"))); break;
		case "chat":
		case "imagechat":
		case "chatreply": post(verb, u, o); break;
		case "vote":
		case "replyvote": vote(c, verb, u, s.chat(g(o, "chatid")), "1".equals(g(o, "votetype")) ? 1 : 2); break;
		case "deletechat":
		case "replydeletechat": delete(c, verb, s.chat(g(o, "chatid")), g(o, "chatid"), g(o, "chatroomid")); break;
		case "blockuser":
		case "replyblockuser":
		case "unblockuser": block(c, verb, u, toInt(g(o, "blockeduserid"), -1), "A".equals(g(o, "blockedtotype")) ? "A" : "R"); break;
		case "inappjoin": inAppJoin(c, u); break;
		case "createchatroom": createRoom(c, u, o); break;
		case "dmjoin": joinDm(c, u, s.dms.get(toInt(g(o, "dmid"), -1))); break;
		case "dmchat": dmChat(u, s.dms.get(toInt(g(o, "dmid"), -1)), g(o, "comment")); break;
		default: break;
		}
	}

	// ---- chat rooms and threads

	private void joinRoom(Conn c, User u, Room r) {
		if (u == null || r == null) {
			return;
		}
		for (Conn k : mConns) {
			if (k != c && k.mPort == CHAT && k.user == u && k.room == r) {
				k.close();
			}
		}
		c.user = u;
		c.room = r;
		r.members.add(u.id);
		List<Chat> posts = s.posts(r, u, 0);
		r.lastSeen.put(u.id, posts.isEmpty() ? 0 : posts.get(posts.size() - 1).id);
		c.send(m("commandtype", "join", "userid", "" + u.id, "username", u.userName, "userfirstname", u.firstName,
				"profilepic", u.pic, "chatroomid", "" + r.id, "chatdate", Store.date(System.currentTimeMillis()), "timezone", "UTC"));
	}

	private void joinThread(Conn c, User u, Room r, Chat parent) {
		if (u == null || r == null || parent == null) {
			return;
		}
		for (Conn k : mConns) {
			if (k != c && k.mPort == REPLY && k.user == u && k.parent == parent) {
				k.close();
			}
		}
		c.user = u;
		c.room = r;
		c.parent = parent;
		r.members.add(u.id);
		c.send(m("commandtype", "join", "userid", "" + u.id, "chatroomid", "" + r.id));
	}

	/** left_chatreply: the user's connections (left open by the app) get no more of the thread's messages. */
	boolean leaveThread(User u, Chat parent) {
		for (Conn k : mConns) {
			if (k.mPort == REPLY && u != null && k.user == u && k.parent == parent) {
				k.parent = null;
			}
		}
		return u != null;
	}

	/** left_chatroom: the user's connections (left open by the app) get no more of the room's messages. */
	void leaveRoom(User u, Room r) {
		for (Conn k : mConns) {
			if (k.mPort == CHAT && k.user == u && k.room == r) {
				k.room = null;
			}
		}
	}

	private void post(String verb, User u, JsonObject o) {
		boolean reply = verb.equals("chatreply"), image = verb.equals("imagechat");
		Chat parent = reply ? s.chat(g(o, "parentchatid")) : null;
		Room r = reply ? (parent == null ? null : s.rooms.get(parent.roomId)) : s.room(g(o, "chatroomid"));
		if (u == null || r == null || (reply && parent.parentId != 0)) {
			return;
		}
		r.members.add(u.id);
		Chat ch = s.newChat(r, reply ? parent.id : 0, u, g(o, "usertype"), image ? "" : g(o, "comment"), image ? "I" : "T",
				image ? g(o, "imageurl") : "");
		String[] ids = g(o, "taggeduserids").split(",");
		for (int i = 0; i < ids.length; i++) {
			User to = s.user(ids[i].trim());
			if (to != null && mApi.newsFor(to, u, ch.type, "2", ch) != null) {
				pushCounts(to);
			}
		}
		if (reply) {
			for (Conn k : mConns) {
				if (k.mPort == REPLY && k.parent == parent) {
					k.send(with("chatreply", s.chatJson(ch, k.user, true)));
				}
			}
			for (Conn k : mConns) {
				if (k.mPort == CHAT && k.room == r) {
					k.send(m("commandtype", "replycount", "chatroomid", "" + r.id, "chatid", parent.id, "replycount", s.replyCount(parent)));
				}
			}
		} else {
			for (Conn k : mConns) {
				if (k.mPort == CHAT && k.room == r) {
					k.send(with(verb, s.chatJson(ch, k.user, false)));
					r.lastSeen.put(k.user.id, ch.id);
				}
			}
			for (int member : r.members) {
				User x = s.users.get(member);
				if (member != u.id && !x.deleted && !inRoom(x, r)) {
					Conn n = notifyConn(x);
					if (n != null) {
						List<Chat> posts = s.posts(r, x, 0);
						n.send(m("commandtype", "unreadpostcount", "status", 1, "statusmsg", "", "chatroomid", "" + r.id,
								"unreadpostcount", s.unread(x, r), "totalpost", posts.size(), "lastpost", ch.chatType.equals("I") ? Store.b64("Image") : ch.comment,
								"chatDateTime", Store.date(r.created), "newscount", s.newsCount(x, r)));
					}
				}
			}
		}
	}

	private boolean inRoom(User x, Room r) {
		for (Conn k : mConns) {
			if (k.mPort == CHAT && k.user == x && k.room == r) {
				return true;
			}
		}
		return false;
	}

	private void vote(Conn c, String verb, User u, Chat ch, int type) {
		if (u == null || ch == null) {
			return;
		}
		boolean fresh = !ch.votes.containsKey(u.id);
		if (fresh) {
			ch.votes.put(u.id, type);
			User owner = s.users.get(ch.userId);
			News n = mApi.newsFor(owner, u, "A", "1", ch);
			if (n != null) {
				pushCounts(owner);
			}
		}
		Map<String, Object> v = m("chatid", "" + ch.id, "chatroomid", "" + ch.roomId, "userid", u.id, "votecount", s.voteCount(ch),
				"votestatus", Store.voteStatus(ch, u), "timezone", "UTC", "chatdate", Store.date(System.currentTimeMillis()));
		if (!fresh) {
			c.send(with(verb, v));
			return;
		}
		int thread = ch.parentId == 0 ? ch.id : ch.parentId;
		for (Conn k : mConns) {
			if (k.mPort == CHAT && ch.parentId == 0 && k.room != null && k.room.id == ch.roomId) {
				k.send(with("vote", v));
			} else if (k.mPort == REPLY && k.parent != null && k.parent.id == thread) {
				k.send(with("replyvote", v));
			}
		}
	}

	/** Only the author (the user joined on this connection) deletes; a deleted post takes its thread along. */
	private void delete(Conn c, String verb, Chat ch, String chatId, String roomId) {
		if (ch == null || c.user == null || ch.userId != c.user.id) {
			c.send(m("commandtype", verb, "status", 2, "statusmsg", "Only the author can delete this post", "chatid", chatId, "chatroomid", roomId));
			return;
		}
		ch.deleted = true;
		Map<String, Object> d = m("status", 1, "statusmsg", "deleted", "chatid", "" + ch.id, "chatroomid", "" + ch.roomId);
		Chat parent = ch.parentId == 0 ? null : s.chats.get(ch.parentId);
		for (Conn k : mConns) {
			if (k.mPort == CHAT && k.room != null && k.room.id == ch.roomId) {
				k.send(parent == null ? with("deletechat", d)
						: m("commandtype", "replycount", "chatroomid", "" + ch.roomId, "chatid", parent.id, "replycount", s.replyCount(parent)));
			} else if (k.mPort == REPLY && k.parent != null && k.parent.id == (parent == null ? ch.id : parent.id)) {
				k.send(with("replydeletechat", d));
			}
		}
	}

	private void block(Conn c, String verb, User u, int otherId, String type) {
		User other = s.users.get(otherId);
		int status = 2;
		if (u != null && other != null && other != u) {
			status = verb.equals("unblockuser") ? (mApi.removeBlock(u, otherId, type) ? 1 : 2) : mApi.addBlock(u, other, type);
		}
		boolean anon = "A".equals(type);
		c.send(m("commandtype", verb, "status", status, "statusmsg", status == 1 ? (verb.startsWith("un") ? "unblocked" : "blocked") : "Error",
				"blockeduserid", otherId, "blockedtotype", type, "blockedusername", other == null || anon ? "" : other.userName,
				"blockedanonymousname", other == null || !anon ? "" : other.anonName));
	}

	// ---- in-app notifications

	private void inAppJoin(Conn c, User u) {
		if (u == null) {
			return;
		}
		c.user = u;
		c.send(s.counts(u));
	}

	private Conn notifyConn(User u) {
		Conn found = null;
		for (Conn k : mConns) {
			if (k.mPort == NOTIFY && k.user == u) {
				found = k;
			}
		}
		return found;
	}

	void pushCounts(User u) {
		Conn n = notifyConn(u);
		if (n != null) {
			n.send(s.counts(u));
		}
	}

	private void createRoom(Conn c, User u, JsonObject o) {
		String name = g(o, "chatroomname").trim();
		Double lat = Store.dbl(g(o, "chatroomlat")), lng = Store.dbl(g(o, "chatroomlng"));
		if (u == null || name.isEmpty() || name.length() > 25 || lat == null || lng == null) {
			c.send(m("commandtype", "createchatroom", "chatroomId", "0", "chatroomName", name, "chatroomDescription", "",
					"chatroomLogo", g(o, "imagename"), "chatroomStatus", "failed", "chatroomDistance", "0", "unreadPost", "",
					"chatDateTime", Store.date(System.currentTimeMillis()), "timeZone", "UTC"));
			return;
		}
		Store.setLoc(u, lat, lng);
		Room r = s.newRoom(u, name, g(o, "imagename"), lat, lng);
		c.send(with("createchatroom", s.roomJson(r, u, lat, lng, "joined")));
	}

	// ---- DMs

	private void joinDm(Conn c, User u, Dm d) {
		if (u == null || d == null || (d.a != u.id && d.b != u.id)) {
			return;
		}
		for (Conn k : mConns) {
			if (k != c && k.mPort == DM && k.user == u && k.dm == d) {
				k.close();
			}
		}
		c.user = u;
		c.dm = d;
	}

	private void dmChat(User u, Dm d, String comment) {
		if (u == null || d == null || (d.a != u.id && d.b != u.id) || Store.unb64(comment).isEmpty()) {
			return;
		}
		User other = s.users.get(d.a == u.id ? d.b : d.a);
		if (!"1".equals(s.dmJson(d, u).get("dmstatus"))) {
			return;
		}
		Msg msg = new Msg();
		msg.id = s.mSeq++;
		msg.userId = u.id;
		msg.type = d.a == u.id ? d.aType : d.bType;
		msg.comment = Store.b64(Store.unb64(comment));
		msg.time = System.currentTimeMillis();
		d.msgs.add(msg);
		boolean otherHere = false;
		for (Conn k : mConns) {
			if (k.mPort == DM && k.dm == d) {
				k.send(s.msgJson(d, msg));
				otherHere |= k.user == other;
			}
		}
		if (!otherHere && other.unreadDms.add(d.id)) {
			pushCounts(other);
		}
	}
}
