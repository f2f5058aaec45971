// Stand-in for SessionState of the Facebook SDK 3.x.
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
