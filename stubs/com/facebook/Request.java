// Stand-in for Request of the Facebook SDK 3.x. There is no Graph API service here: the requests the app makes are
// answered from the session's stand-in user and his two friends: "me", the FQL query of the user's friends, and posts to
// "me/photos", "me/feed" and "me/apprequests", which answer a new id. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private static final String ME_ID = "100000000000001";

	private static int sLastObjectId;

	private final Session mSession;

	private final String mGraphPath;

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
		String path = (mGraphPath == null ? "" : mGraphPath).replaceFirst("^/", "");
		if (mHttpMethod == HttpMethod.GET && path.equals("me")) {
			return user(ME_ID, "Sam Rivers").put("id", ME_ID).put("email", "sam.rivers@localhost").put("link", "https://www.facebook.com/" + ME_ID);
		}
		if (mHttpMethod == HttpMethod.GET && path.equals("fql")) {
			return new JSONObject().put("data", new JSONArray().put(user("100000000000002", "Alex Moreno")).put(user("100000000000003", "Jo Becker")));
		}
		if (mHttpMethod == HttpMethod.POST && path.matches("me/(photos|feed|apprequests)")) {
			String id = ME_ID + "_" + ++sLastObjectId;
			return new JSONObject().put("id", id).put("post_id", id);
		}
		throw new FacebookException("Unsupported " + mHttpMethod + " request: " + mGraphPath);
	}

	/** The fields the friends query selects; the picture is the app logo the backend stand-in serves. */
	private static JSONObject user(String id, String name) throws JSONException {
		return new JSONObject().put("uid", Long.parseLong(id)).put("name", name)
				.put("pic_square", "http://" + System.getProperty("melvafen.server", "127.0.0.1:8089") + "/images/app-logo.png");
	}
}
