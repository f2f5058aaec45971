// Stand-in for Settings of the Facebook SDK 3.x: keeps the logging behaviours. The stand-in writes no SDK logs.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class Settings {

	private static final Set<LoggingBehavior> sLoggingBehaviors = new HashSet<LoggingBehavior>();

	private Settings() {
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		sLoggingBehaviors.add(behavior);
	}
}
