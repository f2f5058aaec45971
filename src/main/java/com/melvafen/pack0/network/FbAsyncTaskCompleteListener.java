/*
 * Callback that receives the Facebook Response for a finished FQL request.
 */
package com.melvafen.pack0.network;

import com.facebook.Response;

public interface FbAsyncTaskCompleteListener {
	public void onFbsResultsSucceeded(Response response);

}
