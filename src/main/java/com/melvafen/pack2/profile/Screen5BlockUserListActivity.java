/*
 * Lists the users the current user has blocked and reacts to block or unblock results that arrive
 * over the app's event bus. onCreate registers with the bus, binds the views and requests the list
 * for the id read from MyPrefManager. After a failure the request repeats while
 * Utilities.shouldRetry permits, with the count kept in mBlockedUserFailures. A reply's status
 * leads to a new BlockedUserListAdapter, an alert or the empty-list text. unblockUser sends a
 * command through the NotificationClient. A status-1 BlockUnblcokUserResponse event removes the
 * local record, updates the chat history and requests the list again.
 */
package com.melvafen.pack2.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.NotificationClient;
import com.melvafen.R;
import com.melvafen.pack0.adapter.BlockedUserListAdapter;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.BlockUnblcokUserResponse;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.BlockedUserResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen5BlockUserListActivity extends Activity {
	
	final String TAG = "NewsActivity";
	private ListView listViewBlockedUsers;
	private BlockedUserListAdapter mBlockedUserAdapter;
	/**
	 * Replaced by each status-1 reply; it stays null until the first such reply.
	 */
	private ArrayList<BlockedUserResponce.BlockedUsers> arrayList;
	private TextView tvNoblockedUser;
	private ProgressBar progressBarActivityIndicater;
	// failures in a row of the blocked-user request, for Utilities.shouldRetry
	private int mBlockedUserFailures;
	
	/**
	 * Otto calls this for each BlockUnblcokUserResponse posted on the bus while the activity is
	 * registered, from onCreate until onDestroy.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(BlockUnblcokUserResponse responce) {
		checkBlockStatusAndShowAlert(responce);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocked_user_screen_activity);
		// Registration must come before any post this screen should receive. onDestroy unregisters
		// so the bus keeps no reference to a finished activity.
		MelvafenApplicationClass.getEventBus().register(this);
		initialise();
		callGetBlockedUserAsynkTask();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MelvafenApplicationClass.getEventBus().unregister(this);
	}

	private void initialise() {
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		listViewBlockedUsers = (ListView) findViewById(R.id.list_blocked_users);
		tvNoblockedUser = (TextView) findViewById(R.id.tv_no_blocked_users);
	}
	
	private void callGetBlockedUserAsynkTask() {
		progressBarActivityIndicater.setVisibility(View.VISIBLE);

		// The stored value is cast to Integer and unboxed, so a null or non-Integer value throws
		// here before any request is made.
		int userId = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.BlockedUserInterface repo = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.BlockedUserInterface.class);
		repo.getBlockedUser(""+userId, new Callback<BlockedUserResponce>() {

			@Override
			public void success(BlockedUserResponce blockedUserResponce,
					Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				mBlockedUserFailures = 0;
				checkGetBlockedUserListResponceAndShoeAlert(blockedUserResponce);

			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Failures retry while Utilities.shouldRetry allows it; the others show the alert.
				if(Utilities.shouldRetry(Screen5BlockUserListActivity.this, ++mBlockedUserFailures)) {
					callGetBlockedUserAsynkTask();
			    }else {
			    	Utilities.showAlertDialogWithTitle(Screen5BlockUserListActivity.this,"Oops!","MelvaFen had a hiccup. Try again in a couple seconds.");
			    }

				Logger.logger(TAG, "---------------failure---------------");

			}
		});

	}
	
	private void checkGetBlockedUserListResponceAndShoeAlert(BlockedUserResponce blockedUserResponce) {

		// Status 1 replaces the list and adapter, 2 shows an alert, and 3 shows the empty text and
		// hides the list. Other codes change nothing. Case 1 neither hides the text nor shows the
		// list again.
		switch (blockedUserResponce.Status.status) {
		case 1:
			arrayList = blockedUserResponce.BlockedUsers;
			mBlockedUserAdapter=new BlockedUserListAdapter(this, arrayList, progressBarActivityIndicater);
			listViewBlockedUsers.setAdapter(mBlockedUserAdapter);
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Oops!","MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		case 3:
			tvNoblockedUser.setVisibility(View.VISIBLE);
			tvNoblockedUser.setText("YOU HAVE NO BLOCKED USERS.");
			listViewBlockedUsers.setVisibility(View.GONE);
			break;
		}

	}
	
	private void checkBlockStatusAndShowAlert(BlockUnblcokUserResponse blockUserResponce) {

		switch (blockUserResponce.status) {
		case 1:
			checkBlockAndNotifyAdapter(blockUserResponce);
			// The local record is removed first, then a fresh list is requested. That request
			// answers later, so the size check below reads the list from the previous reply.
			callGetBlockedUserAsynkTask();
			checkListSizeAndToggleVisibility(arrayList.size());
			// Hides the spinner at once, including the one the new request has just shown.
			progressBarActivityIndicater.setVisibility(View.GONE);
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Oops!", "Something went wrong");
			break;
		}
	}
	
	
	
	
	
	private void checkBlockAndNotifyAdapter(BlockUnblcokUserResponse blockUserResponce) {
		
			// Local id of a blocked user is its blocked type followed by its user id
			String strTempId = new StringBuilder().append(blockUserResponce.blockedtotype).append(blockUserResponce.blockeduserid).toString();
			BlockedUser blockedUser = BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(strTempId); 
			DatabaseManager.getInstance().updateChathistory(strTempId, false);
			BlockedUserDatabaseManager.getInstance().deleteBlockedUser(blockedUser);
	}
	
	
	
	/**
	 * Only shows the text when the list is empty; it never hides the text or the list view.
	 */
	public void checkListSizeAndToggleVisibility(int listSize) {

		if(listSize == 0) {
			tvNoblockedUser.setVisibility(View.VISIBLE);
			tvNoblockedUser.setText("NO BLOCKED USERS");
		}
	}
	
	/**
	 * Shows the spinner, then sends the command unchanged over the app's notification client. If
	 * there is no client, nothing is sent and the spinner stays visible.
	 */
	public void unblockUser(String strUnblockCommand) {

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		NotificationClient notificationClient = ((MelvafenApplicationClass) getApplication()).getNotificationClient();

		if(notificationClient != null) {
			notificationClient.sendMessage(strUnblockCommand);
		}
	}
	
	
	
	

}
