// Stand-in for Request of the Facebook SDK 3.x. There is no Graph API service here: requests are answered from an
// in-memory graph of the signed-in stand-in user ("me", "me/friends", "me/feed", "me/photos", "me/apprequests" and FQL
// over the user or his friends). A POST to an edge stores the object and answers its new id. Callbacks run on the
// main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {

	private static final String ME_ID = "100000000000001";

	private static final Pattern FQL_QUERY = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(.*)");

	private static JSONObject sGraph;

	private static int sLastObjectId;

	private final Session mSession;

	private final String mGraphPath;

	private final Bundle mParameters;

	private final HttpMethod mHttpMethod;

	private final Callback mCallback;

	public interface Callback {

		void onCompleted(Response response);
	}

	public interface GraphUserCallback {

		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters == null ? new Bundle() : parameters;
		mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					GraphObject user = response.getGraphObject();
					callback.onCompleted(user == null ? null : new GraphUser(user.getInnerJSONObject()), response);
				}
			}
		});
	}

	public final void executeAsync() {
		executeBatchAsync(this);
	}

	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					request.executeAndWait();
				}
			}
		});
	}

	/** Answers the request on the calling thread and calls its callback there. */
	public final Response executeAndWait() {
		Response response;
		try {
			response = new Response(new GraphObject(answer()), null);
		} catch (FacebookException e) {
			response = new Response(null, new FacebookRequestError(e.getMessage()));
		} catch (JSONException e) {
			response = new Response(null, new FacebookRequestError(e.getMessage()));
		}
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
		return response;
	}

	private JSONObject answer() throws JSONException {
		if (mSession == null || !mSession.isOpened()) {
			throw new FacebookException("An open Session is required");
		}
		String path = (mGraphPath == null ? "" : mGraphPath).replaceFirst("^/", "").replaceFirst("^" + ME_ID + "(?=/|$)", "me");
		synchronized (Request.class) {
			JSONObject graph = getGraph();
			if (mHttpMethod == HttpMethod.GET && path.equals("me")) {
				return graph.getJSONObject("me");
			}
			if (mHttpMethod == HttpMethod.GET && path.equals("fql")) {
				return answerFql(graph, mParameters.getString("q"));
			}
			JSONArray edge = graph.optJSONArray(path);
			if (edge == null || path.equals("me/friends") && mHttpMethod == HttpMethod.POST) {
				throw new FacebookException("Unsupported " + mHttpMethod + " request: " + mGraphPath);
			}
			if (mHttpMethod == HttpMethod.GET) {
				return new JSONObject().put("data", edge);
			}
			// A new object keeps the text parameters; pictures (byte[] or Bitmap) are not kept.
			String id = ME_ID + "_" + ++sLastObjectId;
			JSONObject object = new JSONObject().put("id", id);
			for (String key : mParameters.keySet()) {
				if (mParameters.get(key) instanceof String) {
					object.put(key, mParameters.get(key));
				}
			}
			edge.put(object);
			return new JSONObject().put("id", id).put("post_id", id);
		}
	}

	/** Answers "SELECT columns FROM ..." with the selected columns of the user's friends, or of the user himself when the query names no friend table. */
	private static JSONObject answerFql(JSONObject graph, String query) throws JSONException {
		Matcher matcher = FQL_QUERY.matcher(query == null ? "" : query);
		if (!matcher.matches()) {
			throw new FacebookException("Parser error: unexpected query " + query);
		}
		JSONArray source = matcher.group(2).toLowerCase(Locale.US).contains("friend")
				? graph.getJSONArray("me/friends") : new JSONArray().put(graph.getJSONObject("me"));
		JSONArray rows = new JSONArray();
		for (int i = 0; i < source.length(); i++) {
			JSONObject row = new JSONObject();
			for (String column : matcher.group(1).split(",")) {
				row.put(column.trim(), source.getJSONObject(i).opt(column.trim()));
			}
			rows.put(row);
		}
		return new JSONObject().put("data", rows);
	}

	private static JSONObject getGraph() throws JSONException {
		if (sGraph == null) {
			sGraph = new JSONObject()
					.put("me", newUser(ME_ID, "Sam", "Rivers").put("email", "sam.rivers@localhost")
							.put("link", "https://www.facebook.com/" + ME_ID))
					.put("me/friends", new JSONArray().put(newUser("100000000000002", "Alex", "Moreno"))
							.put(newUser("100000000000003", "Jo", "Becker")))
					.put("me/feed", new JSONArray())
					.put("me/photos", new JSONArray())
					.put("me/apprequests", new JSONArray());
		}
		return sGraph;
	}

	/** A user with Graph API and FQL fields; the picture is the app logo the backend stand-in serves. */
	private static JSONObject newUser(String id, String firstName, String lastName) throws JSONException {
		return new JSONObject().put("id", id).put("uid", Long.parseLong(id)).put("name", firstName + " " + lastName)
				.put("first_name", firstName).put("last_name", lastName)
				.put("pic_square", "http://" + System.getProperty("melvafen.server", "127.0.0.1:8089") + "/images/app-logo.png");
	}
}
