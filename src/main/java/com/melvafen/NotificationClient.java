/*
 * Keeps an in-app notification socket open to SERVER_HOST on port 240 and reads it on a worker
 * thread. Lines are joined until they form valid JSON, then published through publishProgress so
 * that onProgressUpdate handles them on the UI thread. The two status markers travel the same
 * channel, and the listener receives only those. handleMessage stores badge counts in preferences
 * or updates the cached chat room, then posts the parsed object on the event bus. After stopClient
 * clears mRun, the read loop ends and queued updates are dropped.
 */
package com.melvafen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.BlockUnblcokUserResponse;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.modelclasses.UnreadPostCountResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app notification socket (inappjoin, createchatroom, unblockuser), built like
 * ClientChatroomMessaging. It connects on construction. Messages from the server are handled
 * here on the UI thread and posted on the event bus by their commandtype:
 * notificationcount, createchatroom, unreadpostcount and unblockuser.
 */
public class NotificationClient extends AsyncTask<Void, String, Void> {

	public static final String SERVERIP = ServiceClient.SERVER_HOST;
	public static final int SERVERPORT = 240;
	/**
	 * A server message is published only after it passes isvalidJson, so it can never equal one of
	 * these plain words.
	 */
	private static final String CONNECTION_LOST = "CONNECTION_LOST";
	private static final String CONNECTION_ESTABLISHED = "CONNECTION_ESTABLISHED";
	private static final String TAG = "NotificationClient";

	private Context mContext;
	private OnMessageReceived mMessageListener = null;
	// cleared by stopClient
	private volatile boolean mRun = false;
	/**
	 * run writes this field on the worker thread and sendMessage reads it from the caller's
	 * thread, so it is volatile. It stays null until the socket connects.
	 */
	private volatile PrintWriter out;
	private Socket socket;

	public interface OnMessageReceived {
		public void onconnectionIstablished(boolean connected);

		public void onConnectionLost();
	}

	/**
	 * The task starts from the constructor itself, so a new instance is needed for every
	 * connection attempt.
	 */
	public NotificationClient(Context context, OnMessageReceived listener) {
		mContext = context;
		mMessageListener = listener;
		mRun = true;

		// The task runs on a dedicated executor rather than AsyncTask's shared default executor,
		// so its long read loop does not hold up other AsyncTasks.
		int corePoolSize = 60;
		int maximumPoolSize = 80;
		int keepAliveTime = 10;

		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
		ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(executor);
		} else {
			execute();
		}
		// the pool runs this one task, then its thread ends
		executor.shutdown();
	}

	@Override
	protected Void doInBackground(Void... params) {
		run();
		return null;
	}

	/**
	 * @return {@code true} in case there's no error.
	 */
	public boolean sendMessage(String message) {
		// The PrintWriter was built with autoflush, so println sends the message at once.
		// checkError then flushes and reports whether any write has failed.
		if (out != null) {
			out.println(message);
			if (!out.checkError()) {
				return true;
			}
		}
		// If the client is not connected yet or a write failed, it stops itself and returns false.
		// The caller must create a new client to reconnect.
		stopClient();
		return false;
	}

	public void stopClient() {
		// The flag is cleared before the socket is closed. When the blocked readLine then throws,
		// run sees mRun false and does not report CONNECTION_LOST.
		mRun = false;
		// closing the socket ends a read that waits for the server
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	private void run() {
		try {
			// Host lookup and connect both run here on the worker thread. Any failure reports
			// CONNECTION_LOST without a CONNECTION_ESTABLISHED first.
			socket = new Socket(InetAddress.getByName(SERVERIP), SERVERPORT);
		} catch (Exception e) {
			publishProgress(CONNECTION_LOST);
			return;
		}
		try {
			// Both directions use UTF-8, and autoflush is set so that each println reaches the
			// server without an explicit flush.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8")), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// The established marker goes out only after both streams exist, so a send that
			// follows it finds out already set.
			publishProgress(CONNECTION_ESTABLISHED);

			String serverMessage;
			String tempMessage = "";
			// one JSON message may come over several lines
			while (mRun && (serverMessage = in.readLine()) != null) {
				// Each line is trimmed and appended with no separator. For example, "{\"a\":" and
				// then "1}" build "{\"a\":1}", which parses, is published, and empties the buffer.
				// Until the text parses, lines keep accumulating.
				tempMessage = tempMessage + serverMessage.trim();
				if (isvalidJson(tempMessage)) {
					publishProgress(tempMessage);
					tempMessage = "";
				}
			}
		} catch (Exception e) {
			// the connection broke
		} finally {
			try {
				// The socket is closed whether the loop ended at end of stream, because of a stop,
				// or because of an exception.
				socket.close();
			} catch (Exception e) {
			}
		}
		// a connection the app did not stop is lost: the app reconnects
		if (mRun) {
			publishProgress(CONNECTION_LOST);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Once stopClient has run, updates still queued for the UI thread are ignored, so the
		// listener and the event bus hear nothing more from this client.
		if (!mRun) {
			return;
		}
		if (values[0].equals(CONNECTION_LOST)) {
			mMessageListener.onConnectionLost();
		} else if (values[0].equals(CONNECTION_ESTABLISHED)) {
			mMessageListener.onconnectionIstablished(true);
		} else {
			handleMessage(values[0]);
		}
	}

	private void handleMessage(String message) {
		Logger.logger(TAG, "received " + message);
		try {
			// A message with no commandtype throws JSONException, which is caught below, and the
			// message is dropped.
			String strCommandType = new JSONObject(message).getString("commandtype");
			Object event = null;
			if (strCommandType.equals("notificationcount")) {
				NotificationCountResponce countResponce = (NotificationCountResponce) Utilities.getParsedResponse(message, NotificationCountResponce.class);
				// The counts arrive as strings and are saved as Integers under keys 31 to 33. A
				// non-numeric value throws NumberFormatException, which skips the remaining saves
				// and the post, but keeps any count already saved.
				MyPrefManager.saveData(mContext, 31, Integer.parseInt(countResponce.dmcount));
				MyPrefManager.saveData(mContext, 32, Integer.parseInt(countResponce.newscount));
				MyPrefManager.saveData(mContext, 33, Integer.parseInt(countResponce.homecount));
				event = countResponce;
			} else if (strCommandType.equals("createchatroom")) {
				event = Utilities.getParsedResponse(message, Chatroom.class);
			} else if (strCommandType.equals("unreadpostcount")) {
				UnreadPostCountResponce unreadResponce = (UnreadPostCountResponce) Utilities.getParsedResponse(message, UnreadPostCountResponce.class);
				updateChatroom(unreadResponce);
				event = unreadResponce;
			} else if (strCommandType.equals("unblockuser")) {
				event = Utilities.getParsedResponse(message, BlockUnblcokUserResponse.class);
			}
			if (event != null) {
				// Posting happens on the UI thread, because handleMessage is called from
				// onProgressUpdate.
				MelvafenApplicationClass.getEventBus().post(event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the room's new unread count, post count and last post, so the rebuilt lists show them.
	 */
	private void updateChatroom(UnreadPostCountResponce unreadResponce) {
		// chatroomid must parse as an int. A NumberFormatException here reaches the catch in
		// handleMessage, so the unreadpostcount event is not posted either.
		Chatroom chatroom = DatabaseManager.getInstance().getChatroomWithId(Integer.parseInt(unreadResponce.chatroomid));
		if (chatroom != null) {
			chatroom.unreadMsgCount = unreadResponce.unreadpostcount;
			chatroom.chatroomCommentCount = unreadResponce.totalpost;
			chatroom.unreadPost = unreadResponce.lastpost;
			chatroom.newscount = unreadResponce.newscount;
			DatabaseManager.getInstance().updateChatroom(Utilities.processSingleRow(chatroom, mContext));
			// Both application-wide room lists are re-read from the database after the save, so
			// screens built from them see the new counts.
			MelvafenApplicationClass.setMyChatRoomListResponce(DatabaseManager.getInstance().getMyChatrooms());
			MelvafenApplicationClass.setAllChatRoomListResponce(DatabaseManager.getInstance().getChatroomWithType(2));
		}
	}

	/**
	 * Accepts text that parses either as a JSON object or as a JSON array.
	 */
	private boolean isvalidJson(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}
}
