/*
 * Formats and writes log messages under a fixed tag with a per-instance prefix, but only when the
 * platform reports that tag loggable at the priority.
 */
package com.welmelio.sdk;

import android.util.Log;

class WelmelioLogger {

  private final String mTag = "WelmelioSDK";
  private final String mLogPrefix;

  WelmelioLogger(String logPrefix) {
    mLogPrefix = logPrefix;
  }

  protected void log(int logPriority, String format, Object ... args) {
    // Checking first means String.format never runs for suppressed priorities.
    if (Log.isLoggable(mTag, logPriority)) {
      String logMessage = String.format(format, args);
      Log.println(logPriority, mTag, mLogPrefix + logMessage);
    }
  }

}
