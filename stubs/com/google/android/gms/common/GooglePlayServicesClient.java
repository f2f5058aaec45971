// Stand-in for GooglePlayServicesClient of Google Play services (old API): the client interface and its callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	boolean isConnected();

	interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}
