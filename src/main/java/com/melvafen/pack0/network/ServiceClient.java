package com.melvafen.pack0.network;

import android.content.Context;

import retrofit.RestAdapter;

/**
 * Builds the Retrofit clients for the WebserviceBuilder interfaces. It also holds the one server
 * setting: system property "melvafen.server" (host:httpPort), from which every address the app
 * builds is taken. On Android Retrofit delivers callbacks on the main thread.
 */
public class ServiceClient {

	public static final String SERVER = System.getProperty("melvafen.server", "127.0.0.1:8089");
	public static final String SERVER_HOST = SERVER.replaceFirst(":\\d+$", "");
	// the interface paths start with "/", so requests go to .../api//...
	public static final String BASE_URL = "http://" + SERVER + "/v_5_0/api/";

	private static ServiceClient mInstance;
	private RestAdapter mRestAdapter;

	public static synchronized ServiceClient getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceClient();
		}
		return mInstance;
	}

	public synchronized <T> T getClient(Context mContext, Class<T> mClass) {
		if (mRestAdapter == null) {
			mRestAdapter = new RestAdapter.Builder().setEndpoint(BASE_URL).build();
		}
		return mRestAdapter.create(mClass);
	}
}
