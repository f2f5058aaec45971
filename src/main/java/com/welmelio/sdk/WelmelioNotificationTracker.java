/*
 * Holds one notification's id, timestamp and clicked flag, and converts it to and from a
 * JSONObject through three fixed keys. getJSONRepresentation and buildFromJSON share those keys,
 * so a tracker survives a round trip. The constructor always starts the flag unclicked; only
 * setNotficationClicked changes it. JSON failures are logged only when
 * WelmelioAnalytics.mDebugEnabled is set.
 */
package com.welmelio.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal helper class for tracking push notification clicks.
 */
public class WelmelioNotificationTracker {

  private int       mNotificationId = 0;
  private long      mTimestamp      = 0l;
  private boolean   mClicked        = false;

  /**
   * These keys must match between writing and reading, so renaming one stops buildFromJSON from
   * reading JSON written earlier.
   */
  private static final String NOTIFICATION_ID_KEY = "notif_id_key";
  private static final String TIMESTAMP_KEY = "timestamp_key";
  private static final String CLICKED_KEY = "clicked_key";

  protected WelmelioNotificationTracker(int notificationId, long timestamp) {
    this.mNotificationId = notificationId;
    this.mTimestamp = timestamp;
    this.mClicked = false;
  }

  protected int getNotificationId() {
    return mNotificationId;
  }

  protected long getTimestamp() {
    return mTimestamp;
  }

  protected void setNotficationClicked(boolean clicked) {
    this.mClicked = clicked;
  }

  protected boolean getNotificationClicked() {
    return mClicked;
  }

  protected JSONObject getJSONRepresentation() {
    JSONObject json = new JSONObject();
    try {
      json.put(NOTIFICATION_ID_KEY, this.mNotificationId);
      json.put(TIMESTAMP_KEY, this.mTimestamp);
      json.put(CLICKED_KEY, this.mClicked);
    } catch (JSONException e) {
      // On a put failure the object is still returned, holding only the fields added before the
      // error.
      if (WelmelioAnalytics.mDebugEnabled) {
        Log.d("WelmelioAnalytics",
                "Exception getting JSON representation for NotificationTracker: "
            + e);
      }
    }
    return json;
  }

  protected static WelmelioNotificationTracker buildFromJSON(JSONObject json) {
    // Stays null for null input or when any key is missing or unreadable; for example
    // {"notif_id_key":5} lacks a timestamp, so getLong throws and null is returned.
    WelmelioNotificationTracker tracker = null;
    if (json != null) {
      try {
        int notificationId  = json.getInt(NOTIFICATION_ID_KEY);
        long timestamp      = json.getLong(TIMESTAMP_KEY);
        boolean clicked     = json.getBoolean(CLICKED_KEY);
        tracker = new WelmelioNotificationTracker(notificationId, timestamp);
        tracker.setNotficationClicked(clicked);
      } catch (Exception e) {
        if (WelmelioAnalytics.mDebugEnabled) {
          Log.d("WelmelioAnalytics", "Exception building NotificationTracker from JSONObject: " + json + " andException:" + e);
        }
      }
    }
    return tracker;
  }

}
