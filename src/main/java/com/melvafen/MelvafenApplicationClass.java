/*
 * Process-wide setup and shared state for the app. onCreate starts crash reporting, three database
 * managers, an Otto event bus and shake detection, then opens the notification client when a user
 * id is stored. Static chat-room lists and the bus are shared through static accessors. A shake
 * while one of the app's screens is on top opens the map screen for a logged-in user. On each
 * connection, the notification client sends a join command with the user id, then any message the
 * caller queued.
 */
package com.melvafen;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack6.map.Screen1ShowMapActivity;
import com.littlefluffytoys.littlefluffylocationlibrary.LocationLibrary;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash reports carry only the listed fields and are announced to the user with a toast.
 */
@ReportsCrashes(
		   formKey = "",
		   mailTo = "crash-reports@mail.example",
		   customReportContent = {
		         ReportField.APP_VERSION_CODE,
		         ReportField.APP_VERSION_NAME,
		         ReportField.ANDROID_VERSION,
		         ReportField.PHONE_MODEL,
		         ReportField.PACKAGE_NAME,
		         ReportField.USER_CRASH_DATE,
		         ReportField.STACK_TRACE,
		         ReportField.LOGCAT
		   }, mode = ReportingInteractionMode.TOAST,
		   resToastText = R.string.crash_toast_text
		   )
public class MelvafenApplicationClass extends Application implements ShakeEventManager.ShakeListener{
	
	private ShakeEventManager mShakeEventManager;
	
	// Static lists shared by every screen in the process; they stay null until a setter is called.
	private static ArrayList<Chatroom> myChatRoomListResponce;
	private static ArrayList<Chatroom> allChatRoomListResponce;
	
	// Created in onCreate, so getEventBus returns null before that runs.
	private static Bus mEventBus;
	
	private NotificationClient mNotificationClient;
	public static ArrayList<Chatroom> getMyChatRoomListResponce() {
		return myChatRoomListResponce;
	}

	public static void setMyChatRoomListResponce(
			ArrayList<Chatroom> myChatRoomListResponce) {
		MelvafenApplicationClass.myChatRoomListResponce = myChatRoomListResponce;
	}
	
	public NotificationClient getNotificationClient() {
		return mNotificationClient;
	}

	public static ArrayList<Chatroom> getAllChatRoomListResponce() {
		return allChatRoomListResponce;
	}

	public static void setAllChatRoomListResponce(
			ArrayList<Chatroom> allChatRoomListResponce) {
		MelvafenApplicationClass.allChatRoomListResponce = allChatRoomListResponce;
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
	   super.onCreate();
	   // ACRA is set up first, so failures in the setup that follows can be reported.
	   ACRA.init(this);
	   DatabaseManager.init(getApplicationContext());	   
	   BlockedUserDatabaseManager.init(getApplicationContext());	   
	   ReplyHistoryDatabaseManager.init(getApplicationContext());
	   
	   mEventBus = new Bus();
	   
	   mShakeEventManager = new ShakeEventManager();
	   mShakeEventManager.setListener(this);
       mShakeEventManager.init(MelvafenApplicationClass.this);
       
       LocationLibrary.showDebugOutput(true); 
       
       // preference 1 holds the user id, -1 when nobody is logged in
       if((Integer)MyPrefManager.getData(getApplicationContext(), 1) != -1){
    	   startNotificationClient(null);
       }
	}
	public static Bus getEventBus() {
		return mEventBus;
	}

	
	
	// When offline, this only logs. Otherwise it keeps mMessageToSend as the pending message and,
	// for a logged-in user, creates a new client. Once that client connects, its callbacks send
	// the join command and then the pending message.
	public void startNotificationClient(String mMessageToSend){
		if(Utilities.isOnline(getApplicationContext())){
			mPendingMessage = mMessageToSend;
			if((Integer)MyPrefManager.getData(getApplicationContext(), 1) != -1){
				// The stored user id as text, e.g. 42 becomes "42".
				final String mStrUserId = ""+String.valueOf(MyPrefManager.getData(getApplicationContext(), 1));				
				mNotificationClient = new NotificationClient(getApplicationContext(), new NotificationClient.OnMessageReceived(){
					@Override
					public void onconnectionIstablished(boolean isConnected) {
						// A successful connection resets the failure count, so retries start
						// afresh.
						mNotificationClientFailures = 0;
						if(mNotificationClient != null){
							// The join command is always sent before the pending message.
							mNotificationClient.sendMessage(getJoinCommand(mStrUserId));
							if(mPendingMessage != null){
								Logger.logger(APP_TAG, ".....Sending pending message....."+mPendingMessage);
								mNotificationClient.sendMessage(mPendingMessage);
								// Cleared so that a later reconnect does not send the message
								// again.
								mPendingMessage = null;
							}
						}
					}
					@Override
					public void onConnectionLost() {
						// While Utilities.shouldRetry allows it, a lost connection reconnects at once,
						// with no pending message. Otherwise the client stays down until
						// startNotificationClient is called again.
						if(Utilities.shouldRetry(getApplicationContext(), ++mNotificationClientFailures)){
							startNotificationClient(null);
						}else{
							Logger.logger("onConnectionLost", "Internet connection lost");
						}
					}
				});
			}
		}else{
			Logger.logger(APP_TAG, "No Internet connection");
		}
	}
	// Message to send after the next connection; every call to startNotificationClient replaces
	// it, including with null.
	private String mPendingMessage = null;
	// failed connections in a row of the notification client, for Utilities.shouldRetry
	private int mNotificationClientFailures;

	private final String APP_TAG = "MelvafenApplicationClass";

	@Override
	public void onShake() {
		// A null package fails the equals check, so no map opens. The map is also skipped when it
		// is already on top or when no user is logged in (id -1).
		String strTopActivity = getTopActivity();
		String strPackage = getPackageOnTop();
		
		int userID = (Integer)MyPrefManager.getData(this, 1);
		if("com.melvafen".equals(strPackage) && 
				!strTopActivity.equalsIgnoreCase("com.melvafen.pack6.map.Screen1ShowMapActivity") && userID != -1){
			Intent mapIntent = new Intent(this, Screen1ShowMapActivity.class);
			// This flag is needed because the activity is started from the application context,
			// not from an activity.
			mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(mapIntent);
		}
        
	}

	private String getRunningPackageOnTop(){
		// Above API 20 this reads the first running process name; otherwise it returns the top
		// activity's class name.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			return getTopRunningPackageForLollyPop();
		}else{
			return getTopActivity();
		}
	}
	
	
	private String getTopActivity(){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// From API 21 the list holds only this app's own tasks, and none while it has no task
		if(taskInfo.isEmpty()){
			return "";
		}
		String strTopActivity = taskInfo.get(0).topActivity.getClassName();
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		componentInfo.getPackageName();
		return strTopActivity;
	}
	private String getPackageOnTop(){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Up to five tasks are requested, but only the first is used.
        List<ActivityManager.RunningTaskInfo> procInfos = am.getRunningTasks(5);
        if (procInfos != null && procInfos.size() > 0)
            return procInfos.get(0).topActivity.getPackageName();

        return null;
	}
	private String getTopRunningPackageForLollyPop(){
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Takes the first process in the list the system returns.
		ActivityManager.RunningAppProcessInfo foregroundTaskInfo = am.getRunningAppProcesses().get(0);

		return foregroundTaskInfo.processName;
	}

	// Builds the join line: user id "42" gives inappjoin:{"userid":"42"}.
	private String getJoinCommand(String mStrUserId){
		JSONObject jObjectData = new JSONObject();
		try {
			 jObjectData = new JSONObject();
			jObjectData.put("userid", mStrUserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "inappjoin"+":"+jObjectData.toString();
	}
	
}
