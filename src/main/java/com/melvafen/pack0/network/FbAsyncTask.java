/*
 * Sends an FQL query to Facebook's /fql endpoint over the active session and hands the raw
 * Response to a listener. The work happens in onPostExecute on the UI thread after doInBackground
 * returns null. That step checks the connection, builds the request and runs it as an asynchronous
 * batch. Call setOnResultsListener before execute.
 */
package com.melvafen.pack0.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.melvafen.pack0.utilities.AppStatus;
import com.melvafen.pack0.utilities.Utilities;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class FbAsyncTask extends AsyncTask<String, Void, String> {
	private Context asynContext;

	private String strFQLQuery;

	private FbAsyncTaskCompleteListener listener;

	public FbAsyncTask(Context mContext, String strFQLQuery) {

		this.asynContext = mContext;
		this.strFQLQuery = strFQLQuery;

	}

	public void setOnResultsListener(FbAsyncTaskCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {

		return null;

	}

	/* Runs the FQL query against the active Facebook session */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostExecute(String result) {

		// When offline, no request is built and only a toast is shown, so the listener is never
		// called.
		if (AppStatus.getInstance(asynContext).isOnline(asynContext)) {
			Bundle fqlParams = new Bundle();
			fqlParams.putString("q", strFQLQuery);

			Session session = Session.getActiveSession();
			Request request = new Request(session, "/fql", fqlParams,
					HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							// Any exception from the listener, including one from a missing
							// listener, is caught and printed so it cannot escape the request
							// callback.
							try {
								listener.onFbsResultsSucceeded(response);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			Request.executeBatchAsync(request);
		} else {
			Utilities.showToast(
					asynContext,"Please Check the internet Connection");

		}

	}

}
