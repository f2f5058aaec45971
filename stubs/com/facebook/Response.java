// Stand-in for Response of the Facebook SDK 3.x: the answer of a Request, a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;

	private final FacebookRequestError mError;

	Response(GraphObject graphObject, FacebookRequestError error) {
		mGraphObject = graphObject;
		mError = error;
	}

	public final GraphObject getGraphObject() {
		return mGraphObject;
	}

	public final FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: " + (mError != null ? mError : mGraphObject) + "}";
	}
}
