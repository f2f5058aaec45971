/*
 * Settings screen that shows unread badge counts taken from stored preferences, opens and closes a
 * side navigation panel, and logs the user out. Badges are refreshed on create, on every resume
 * and whenever the event bus delivers a NotificationCountResponce, which can only arrive between
 * the register call in onCreate and the unregister call in onDestroy. Logout runs from a
 * confirmation dialog to callLogoutAsynkTask, which sends the stored user id and device token; a
 * failure may resend the request, and a success passes the response to
 * checkLogoutStatusAndShowAlert. There, status 1 resets stored preferences, clears three local
 * tables and all notifications, then restarts at the splash screen in a new task, while status 2
 * shows an error alert.
 */
package com.melvafen.pack5.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.SpashScreenActivity;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen5BlockUserListActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.mparticle.MParticle;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Show list of settings
 */
public class Screen1SettingsActivity extends Activity implements
		View.OnClickListener {

	/**
	 * One badge per counter; each is shown only while its stored count is above zero.
	 */
	private TextView tvHomeCount, tvDmCount, tvunreadPostCount;
	private ProgressBar progressBarActivityIndicater;
	/**
	 * Side navigation panel; its isShown() result chooses between the up and down animations in
	 * onClick and onResume.
	 */
	private RelativeLayout relLayExpandable;
	private ImageView imgBlockuser, imgHelp, imgLogout, imgInvite;
	private View relLayEmptyArea;
	// failures in a row of the logout request, for Utilities.shouldRetry
	private int mLogoutFailures;

	/**
	 * Called through the Otto event bus; the payload is not read, so the event only signals that
	 * the badges should be read again from preferences.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(NotificationCountResponce inappResponce) {
		checkInAppNotificationCount();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_screen_activity_new);
		// Registered here and unregistered in onDestroy, so bus events keep reaching this screen
		// while it is in the background as well.
		MelvafenApplicationClass.getEventBus().register(this);
		initialise();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Counts may have changed while another screen was in front, so they are read again each
		// time this one returns.
		checkInAppNotificationCount();
			
		// check element visibility and do the manupulation accordingly
		if(relLayExpandable.isShown()){
			// An open panel gets the delayed up animation when the screen comes back.
			Utilities.applyUpAnimationAfterFewSecs(this, relLayExpandable);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MelvafenApplicationClass.getEventBus().unregister(this);
	}


	/**
	 * initialise all resources
	 */
	private void initialise() {
		
		// layout
		relLayExpandable = (RelativeLayout) findViewById(R.id.rel_lay_expandable);
		relLayEmptyArea = findViewById(R.id.rel_lay_empty_area);
		
		// progress indicator
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		
		// text views
		tvHomeCount = (TextView) findViewById(R.id.tv_notification_circle_home);
		tvDmCount = (TextView) findViewById(R.id.tv_dm_notifications_count);
		tvunreadPostCount = (TextView) findViewById(R.id.tv_news_notifications_count);
		
		// button manipulation
		imgBlockuser = (ImageView) findViewById(R.id.img_block_user);
		imgHelp = (ImageView) findViewById(R.id.img_help);
		imgLogout = (ImageView) findViewById(R.id.img_logout);
		imgInvite = (ImageView) findViewById(R.id.img_invite);
		
		// set on click listeners
		findViewById(R.id.rel_lay_home_container).setOnClickListener(this);
		// Every view wired here needs a matching case in onClick, or its tap falls through to
		// default and does nothing.
		findViewById(R.id.rel_lay_home).setOnClickListener(this);
		findViewById(R.id.rel_lay_profile).setOnClickListener(this);
		findViewById(R.id.rel_lay_news).setOnClickListener(this);
		findViewById(R.id.rel_lay_message).setOnClickListener(this);
		findViewById(R.id.rel_lay_settings).setOnClickListener(this);
		relLayEmptyArea.setOnClickListener(this);
		imgBlockuser.setOnClickListener(this);
		imgHelp.setOnClickListener(this);
		imgLogout.setOnClickListener(this);
		imgInvite.setOnClickListener(this);
		
		// check in app notification count and show in UI
		checkInAppNotificationCount();
		
	}


	/**
	 * checks in app notification count, and modify UI accordingly
	 */
	private void checkInAppNotificationCount() {

		// init (33 = home count, 31 = dm count, 32 = news count)
		int homeCount = (int) MyPrefManager.getData(Screen1SettingsActivity.this, 33);
		int dmCount = (int) MyPrefManager.getData(Screen1SettingsActivity.this, 31);
		int unreadNewsCount = (int) MyPrefManager.getData(Screen1SettingsActivity.this, 32);
		
		// modify UI according to the notification
		if(homeCount > 0){
			tvHomeCount.setVisibility(View.VISIBLE);
			tvHomeCount.setText(""+homeCount);
		}else{
			tvHomeCount.setVisibility(View.GONE);
		}
		
		if(dmCount > 0){
			tvDmCount.setVisibility(View.VISIBLE);
			tvDmCount.setText(""+dmCount);
		}else{
			tvDmCount.setVisibility(View.GONE);
		}
		
		if(unreadNewsCount > 0){
			tvunreadPostCount.setVisibility(View.VISIBLE);
			tvunreadPostCount.setText(""+unreadNewsCount);
		}else{
			tvunreadPostCount.setVisibility(View.GONE);
		}
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header tap is logged with the screen name, then toggles the panel: up if it is
		// shown, down otherwise.
		case R.id.rel_lay_home_container:		
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name","Settings");
			Utilities.logMPEventWithInfo("Settings", "Side Navigation Clicked", eventInfo, MParticle.EventType.UserPreference);
			if(relLayExpandable.isShown()){
				Utilities.applyUpAnimation(this, relLayExpandable);
			}else{
				Utilities.applyDownAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_home:
			// Home only finishes this screen and starts nothing.
			Utilities.finishThisActivityWithFadeOut(this);
			break;

		case R.id.rel_lay_profile:

			// Each navigation target finishes this screen before starting the next one, so
			// settings is not kept beneath it.
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, Screen1OwnProfileActivity.class));
			
			break;

		case R.id.rel_lay_news:
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, NewsScreenActivity.class));
			break;

		case R.id.rel_lay_message:
			Utilities.finishThisActivityWithFadeOut(this);
			startActivity(new Intent(this, Screen1DmListActivity.class));
			break;

		case R.id.rel_lay_settings:
			// Settings is the current screen, so this only closes an open panel.
			if(relLayExpandable.isShown()){
				Utilities.applyUpAnimation(this, relLayExpandable);
			}
			
			break;

		case R.id.rel_lay_empty_area:
			// The empty area closes the panel without checking isShown, unlike the settings case.
			Utilities.applyUpAnimation(this, relLayExpandable);
			break;
			
			
		case R.id.img_invite:
			Utilities.logMPEvent("Settings",
					"Invite Friends Clicked",MParticle.EventType.UserPreference);
			startActivity(new Intent(this, Screen2InviteFriendsActivity.class));
			break;
			
		case R.id.img_help:
			Utilities.logMPEvent("Settings",
					"Help Clicked",MParticle.EventType.UserPreference);
			startActivity(new Intent(this, Screen3HelpActivity.class));
			break;
			
		case R.id.img_block_user:
			Utilities.logMPEvent("Settings",
					"Blocked Users Clicked",MParticle.EventType.UserPreference);
			startActivity(new Intent(this, Screen5BlockUserListActivity.class));
			break;
			
		case R.id.img_logout:
			Utilities.logMPEvent("Settings",
					"Logout Clicked",MParticle.EventType.UserPreference);
			// Logout starts only from the dialog's OK callback; cancelling the dialog does
			// nothing.
			Utilities.showAlertDialogWithOkNoCancle(this,
					"Whoa, wait...",
					"Are you sure you want to log out?",
					new AlertDialogClickedListener() {

						@Override
						public void onOkClickedListsner() {
							callLogoutAsynkTask();
						}
					});
			break;

		default:
			break;
		}
	}

	/**
	 * call logout async task
	 * to logout the user from the app
	 */
	private void callLogoutAsynkTask() {
		// init (1 = user id, 16 = device token)
		int userId = (int) MyPrefManager.getData(Screen1SettingsActivity.this, 1);
		// The bar stays visible until success or failure hides it; a retry shows it again.
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		String deviceToken = (String) MyPrefManager.getData(Screen1SettingsActivity.this, 16);
		
				// send network request
				WebserviceBuilder.LogOutInterface logOutInterface = 
						ServiceClient.getInstance().getClient(Screen1SettingsActivity.this, 
								WebserviceBuilder.LogOutInterface.class);
				
				// Retrofit 1 delivers these callbacks on the Android main thread, so views are
				// changed directly inside them.
				logOutInterface.logoutUser(""+userId, deviceToken, new Callback<LinkUserProfileResponce>() {
					@Override
					public void success(LinkUserProfileResponce logoutResponce,
							Response response) {
						// hide ActivityIndicater
						progressBarActivityIndicater.setVisibility(View.GONE);
						// Starting again from zero means a later logout begins with the full
						// number of retries.
						mLogoutFailures = 0;
						// check logout status
						checkLogoutStatusAndShowAlert(logoutResponce);
					}
					
					@Override
					public void failure(RetrofitError error) {
						// hide ActivityIndicater
						progressBarActivityIndicater.setVisibility(View.GONE);
						// While Utilities.shouldRetry allows it, a failed logout is sent again at
						// once, and the progress bar shows again. Otherwise the alert appears.
						if(Utilities.shouldRetry(Screen1SettingsActivity.this, ++mLogoutFailures)){
							// The retry reads the user id and token from preferences again and
							// shows the progress bar again.
							callLogoutAsynkTask();
						}else{
							Utilities.showAlertDialogWithTitle(Screen1SettingsActivity.this,
									"Oops!",
									"MelvaFen had a hiccup. Try again in a couple seconds.");
						}
					}
				});



	}

	/**
	 * Check logout status after user logout
	 * and show a popup according to that.
	 * move the user to the splash screen if
	 * log out successful
	 * @param logoutResponce
	 */
	private void checkLogoutStatusAndShowAlert(
			LinkUserProfileResponce logoutResponce) {
		
		// init
		int status = logoutResponce.Status.status;
		
		// Status 1 logs out locally and status 2 shows the same alert as a network failure; any
		// other status does nothing, leaving the user logged in with the progress bar hidden.
		switch (status) {
		case 1:
			// reset the stored preferences
			MyPrefManager.saveData(getApplicationContext(), 31, 0);
			MyPrefManager.saveData(getApplicationContext(), 32, 0);
			MyPrefManager.saveData(getApplicationContext(), 33, 0);
			MyPrefManager.saveData(this, 1, -1);
			MyPrefManager.saveData(this, 2, null);
			MyPrefManager.saveData(this, 3, null);
			MyPrefManager.saveData(this, 4, null);
			MyPrefManager.saveData(this, 5, "0");
			MyPrefManager.saveData(this, 6, null);
			MyPrefManager.saveData(this, 7, null);
			MyPrefManager.saveData(this, 8, null);
			MyPrefManager.saveData(this, 9, 0);
			MyPrefManager.saveData(this, 12, null);
			MyPrefManager.saveData(this, 13, null);
			MyPrefManager.saveData(this, 14, null);
			MyPrefManager.saveData(this, 15, false);
			MyPrefManager.saveData(this, 28, false);
			MyPrefManager.saveData(this, 16, null);
			MyPrefManager.saveData(this, 17, null);
			MyPrefManager.saveData(this, 18, null);
			MyPrefManager.saveData(this, 19, null);
			MyPrefManager.saveData(this, 20, false);
			MyPrefManager.saveData(this, 21, false);
			MyPrefManager.saveData(this, 34, 0);
			MyPrefManager.saveData(this, 24, null);
			MyPrefManager.saveData(this, 25, null);
			MyPrefManager.saveData(this, 26, null);
			MyPrefManager.saveData(this, 27, null);
			
			// clear database
			try {
				// A SQLException in any of these clears skips the ones after it in this block, but
				// the rest of logout still runs.
				DatabaseManager.getInstance().cleareTable();
				ReplyHistoryDatabaseManager.getInstance().cleareTable();
				BlockedUserDatabaseManager.getInstance().cleareBlockedUserTableTable();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// clear the notifications
			try {
				// Any exception here is only printed, so logout still reaches the splash screen.
				NotificationManager nMgr = (NotificationManager) getApplicationContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nMgr.cancelAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// NEW_TASK together with CLEAR_TASK removes the existing activities of the task, so
			// back cannot return to a screen of the logged-out session.
			Intent splashIntent = new Intent(this, SpashScreenActivity.class);
			// start the splash screen in a fresh task
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utilities.startNewActivity(this, splashIntent);
			// This screen is finished as well, right after the splash screen is started.
			finish();
			break;
			
		case 2:
			// shows the alert message
			Utilities.showAlertDialogWithTitle(this, "Oops!", 
					"MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
			

		default:
			break;
		}
		
	}

}
