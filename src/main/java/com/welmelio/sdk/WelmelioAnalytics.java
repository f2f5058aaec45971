package com.welmelio.sdk;

class WelmelioAnalytics {

  // When set, the SDK classes log their parse failures.
  static boolean mDebugEnabled = false;

}
