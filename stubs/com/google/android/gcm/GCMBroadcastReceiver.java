// Stand-in for GCMBroadcastReceiver of the GCM client library (gcm.jar): passes each received GCM intent on to the
// app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setComponent(GCMRegistrar.getServiceComponent(context));
		context.startService(intent);
	}
}
