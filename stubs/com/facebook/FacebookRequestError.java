// Stand-in for FacebookRequestError of the Facebook SDK 3.x: why a request failed.
package com.facebook;

public final class FacebookRequestError {

	private final String mErrorMessage;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + mErrorMessage + "}";
	}
}
