// Stand-in for LoggingBehavior of the Facebook SDK 3.x.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
