/*
 * Receives GCM callbacks and turns pushed messages into status-bar notifications. The base service
 * is built with the sender id and calls onRegistered, onMessage and the other hooks. The
 * registration id is saved to preferences, while unregistration, deleted-message and error events
 * are broadcast to the UI through CommonUtilities.displayMessage. generateNotification reads the
 * push's "type" extra and picks one of the getIntentFor helpers to build the screen to open and a
 * notification id. It then posts the notification unless this app's own screen is on top.
 */
package com.melvafen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack1.initialsetup.Initial5UnivercityUnlockedActivty;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    /**
     * The base class registers and receives messages for the sender id passed here.
     */
    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	// preference 16 holds the GCM registration id
    	MyPrefManager.saveData(GCMIntentService.this, 16, registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // This is only a UI broadcast; no notification is posted for unregistration.
        CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
    }

    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Logger.logger(TAG, "Received message");

    	 // Stays empty when the push has no "body" extra, so a notification is still built, with
    	 // empty text.
    	 String message = "";
         if (intent != null && intent.hasExtra("body")) {
           //If the intent contains data
        	 Bundle mBundle = intent.getExtras();
        	 message = mBundle.getString("body");
         }
        
         // The whole push intent is passed on, so its "type" and id extras can pick the target
         // screen.
         generateNotification(context, message , intent);
    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Logger.logger(TAG, "Received deleted messages notification");
        // The count of messages dropped by the server is formatted into the string resource.
        String message = getString(R.string.gcm_deleted, total);
        CommonUtilities.displayMessage(context, message);
        // notifies user
        generateNotification(context, message, null);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Logger.logger(TAG, "Received error: " + errorId);
        CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Logger.logger(TAG, "Received recoverable error: " + errorId);
        // Returns the base class's answer, which tells the GCM library whether to retry.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, String message, Intent mPushIntent) {
        int icon = R.drawable.app_icon;
        String mStrNoitficationType = null;
        
        CharSequence contentTitle = "Melvafen";
        
        Resources res = context.getResources();

        // Decodes the app icon and scales it to the platform's large-icon size; the false flag
        // turns off filtering while scaling.
        Bitmap largeIconBit = BitmapFactory.decodeResource(res, icon);
        int iconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
		int iconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
		largeIconBit = Bitmap.createScaledBitmap(largeIconBit, iconWidth, iconHeight, false);
		
        long time = System.currentTimeMillis();

        // Stays null unless one of the known types below sets it.
        Intent notificationIntent = null;
        if(mPushIntent != null && mPushIntent.hasExtra("type")){
        	mStrNoitficationType = mPushIntent.getExtras().getString("type");
        }
        
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.drawable.app_icon);
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setWhen(time);
        notificationBuilder.setLargeIcon(largeIconBit);
        notificationBuilder.setContentText(message.trim());
        
        int notificationID = 0;
        // A missing "type" maps to 0 and falls to default, which leaves no target intent and id 0.
        // Example: type "3" with chatroom_id "57" opens the chat room history screen with
        // notification id 57.
        switch (mStrNoitficationType == null ? 0 : Integer.parseInt(mStrNoitficationType)) {
		case 1:
			notificationIntent = getIntentForDmNotification(mPushIntent, context);
			// DM types take their id from the dm_id value copied into the built intent; the
			// chat-room types below read chatroom_id straight from the push.
			notificationID = Integer.parseInt(notificationIntent.getStringExtra(KeyConstants.KEY_DM_ID));
			break;

		case 2:
			notificationIntent = getIntentForDmNotification(mPushIntent, context);
			notificationID = Integer.parseInt(notificationIntent.getStringExtra(KeyConstants.KEY_DM_ID));
			break;

		case 3:
			notificationIntent = getIntentForTag(mPushIntent, context);
			notificationID = Integer.parseInt(mPushIntent.getStringExtra("chatroom_id"));
			break;

		case 4:
			notificationIntent = getIntentForNewsScreen(mPushIntent, context);
			notificationID = Integer.parseInt(mPushIntent.getStringExtra("chatroom_id"));
			break;

		case 5:
			notificationIntent = getIntentForTag(mPushIntent, context);
			notificationID = Integer.parseInt(mPushIntent.getStringExtra("chatroom_id"));
			break;

		// Types 6 and 8 both open the reply screen.
		case 6:
		case 8:
			notificationIntent = getIntentForReplyDetails(mPushIntent, context);
			notificationID = Integer.parseInt(mPushIntent.getStringExtra("chatroom_id"));
			break;
			
		case 7:
			notificationIntent = getIntentForNewsScreen(mPushIntent, context);
			notificationID = Integer.parseInt(mPushIntent.getStringExtra("chatroom_id"));
			break;

		case 9:
			notificationIntent = getIntentForUnlockUnivercity(mPushIntent, context);
			// preference 10 holds the university id
			int univercityId = (Integer)MyPrefManager.getData(context, 10);
			// Falls back to the fixed id 2589 when the stored university id is zero or negative.
			notificationID = univercityId <= 0 ? 2589 : univercityId;
			break;
			
		default:
			break;
		}
        
        try {
        	
        		// The notification id is also the request code, so a later push with the same id
        		// reuses this PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the
        		// newer ones.
        		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        		notificationBuilder.setContentIntent(contentIntent);
        		Notification not = notificationBuilder.build();
                // Tapping removes the notification; sound and vibration use the device defaults.
                not.flags |= Notification.FLAG_AUTO_CANCEL;
                not.defaults |= Notification.DEFAULT_SOUND;
                not.defaults |= Notification.DEFAULT_VIBRATE;
                
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted only while the top task's package is not this app's, so a push that arrives
            // while the app is in front is dropped. A second push with the same id replaces the
            // earlier notification instead of adding another.
            if(!getRunningAppPackage(context).equals("com.melvafen") ){
            	nm.notify(notificationID, not);
            }
		} catch (Exception e) {
			// An exception from building the PendingIntent, the notification or posting it is
			// logged here, and nothing is shown.
			Logger.logger(TAG, "Error Parsing received notification details...!!!!");
			e.printStackTrace();
		}
        
        
    }
  
    // Intent for DM Notification
 	private Intent getIntentForDmNotification(Intent mPushIntent,Context context) {
 		// Builds the DM list screen intent, copying the push's dm_id, chatroom_name, user_name and
 		// user_type under the app's keys. The called-from-notifications key is stored with itself
 		// as its value, as in the other helpers.
 		Intent returnintent= new Intent(context, Screen1DmListActivity.class);
 		returnintent.putExtra(KeyConstants.KEY_DM_ID, mPushIntent.getStringExtra("dm_id"));
		returnintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, mPushIntent.getStringExtra("chatroom_name"));
		returnintent.putExtra(KeyConstants.KEY_DM_USER_NAME, mPushIntent.getStringExtra("user_name"));
		returnintent.putExtra(KeyConstants.DM_USER_TYPE, mPushIntent.getStringExtra("user_type"));
		returnintent.putExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS);
 		return returnintent;
 	}

 	
 	// Intent for Unlock universtiy
 	private static Intent getIntentForUnlockUnivercity(Intent mPushIntent,Context context) {
 		// Carries the university name and registration count from the push to the unlock screen.
 		Intent intentForUnlockUnivercity= new Intent(context, Initial5UnivercityUnlockedActivty.class);
 		intentForUnlockUnivercity.putExtra(KeyConstants.KEY_UNIVERCITY_NAME,  mPushIntent.getStringExtra("university_name"));
 		intentForUnlockUnivercity.putExtra(KeyConstants.KEY_UNIVERCITY_COUNT,  mPushIntent.getStringExtra("registration_count"));
 		return intentForUnlockUnivercity;
 	}

 	private static Intent getIntentForReplyDetails(Intent mPushIntent,Context context) {
 		// Opens the reply screen for the parent chat within the chat room.
 		Intent intentForReply= new Intent(context, Screen3ChatRoomReplyActivity.class);
 		intentForReply.putExtra(KeyConstants.KEY_PARENT_CHAT_ID,  mPushIntent.getStringExtra("parent_chat_id"));
 		intentForReply.putExtra(KeyConstants.KEY_CHAT_ROOM_ID,  mPushIntent.getStringExtra("chatroom_id"));
 		intentForReply.putExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS);
 		return intentForReply;
 	}
 	
 	private static Intent getIntentForTag(Intent mPushIntent,Context context) {
 		// Opens the chat room history with the room's id and name.
 		Intent chatRoomDetailintent = new Intent(context, Screen3ChatRoomHistoryActivity.class);
 		chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID, mPushIntent.getStringExtra("chatroom_id"));
 		chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, mPushIntent.getStringExtra("chatroom_name"));
 		chatRoomDetailintent.putExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS);
		return chatRoomDetailintent;
 	}

 	private static Intent getIntentForNewsScreen(Intent mPushIntent,Context context) {
 		Intent returnintent= new Intent(context, NewsScreenActivity.class);
 		// Stores the id under KEY_CHATROOM_ID, a different constant from the KEY_CHAT_ROOM_ID used
 		// by the chat-room helpers.
 		returnintent.putExtra(KeyConstants.KEY_CHATROOM_ID , mPushIntent.getStringExtra("chatroom_id"));
 		returnintent.putExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS);
 		return returnintent;
 	}
 	
    /**
     * Returns the package of the top activity of the first running task; generateNotification
     * compares it with the app's own package.
     */
    private static String getRunningAppPackage(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		// From API 21 the list holds only this app's own tasks, and none while it has no task:
		// then no screen of this app is on top.
		if (taskInfo.isEmpty()) {
			return "";
		}
		return taskInfo.get(0).topActivity.getPackageName();
    }
}
