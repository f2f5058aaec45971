// Stand-in for FacebookException of the Facebook SDK 3.x.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
