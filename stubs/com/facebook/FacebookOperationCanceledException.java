// Stand-in for FacebookOperationCanceledException of the Facebook SDK 3.x.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
	}
}
