/*
 * Shows and edits two on/off notification preferences, like and tag, for the stored user. On
 * create it fetches the current values from the server, paints the On/Off button pairs from them
 * and disables the buttons. Tapping the EDIT label unlocks them, and tapping it again locks them
 * and posts the values held in isVoteOn and isTagSelected. Switch taps only change those two
 * fields and log an mParticle event, so nothing reaches the server until the label is tapped back.
 * Both requests retry on failure through Utilities.shouldRetry, each with its own counter, and a
 * successful save shows a dialog whose OK closes the screen.
 */
package com.melvafen.pack3.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.modelclasses.NotificationDetailsResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen2UpdateNotificationSettingsActivity extends Activity implements View.OnClickListener {

	final String TAG = "UpdateNotificationStatusActivity";
	private Button btnLikeOn, btnLikeOff, btnTagOn, btnTagOff;
	private TextView textViewEditSettings;
	private ProgressBar progressBarActivityIndicater;
	/**
	 * These hold the like and tag flags. They start false, are set by the fetched values and by
	 * the switch taps, and are read only when building the save request.
	 */
	private boolean isVoteOn = false, isTagSelected = false;
	// failures in a row of each request, for Utilities.shouldRetry
	private int mGetSettingsFailures, mSaveSettingsFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_notification_settings_sreen_activity);
		initialise();
		// The fetch runs after initialise because its callbacks touch the progress bar and buttons
		// found there.
		callGetNotoficationSetiingsAsynkTask();

	}

	private void initialise() {
		btnLikeOn = (Button) findViewById(R.id.btn_like_on);
		btnLikeOff = (Button) findViewById(R.id.btn_like_off);
		btnTagOn = (Button) findViewById(R.id.btn_tag_on);
		btnTagOff = (Button) findViewById(R.id.btn_tag_off);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		textViewEditSettings = (TextView) findViewById(R.id.tv_edit_notif_settings);
		textViewEditSettings.setOnClickListener(this);

		btnLikeOn.setOnClickListener(this);
		btnLikeOff.setOnClickListener(this);
		btnTagOn.setOnClickListener(this);
		btnTagOff.setOnClickListener(this);

	}

	private void callGetNotoficationSetiingsAsynkTask() {
		// The value is read again on every call, so a retry sends whatever is stored at that
		// moment. The int is sent as text, so 42 goes out as "42".
		int userId = ((Integer) MyPrefManager.getData(this, 1)).intValue();

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.NotificationSettings notificationDetails = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.NotificationSettings.class);
		// Retrofit 1 on Android delivers these callbacks on the main thread, which is why they can
		// change views directly.
		notificationDetails.getNotificationSettings("" + userId, new Callback<NotificationDetailsResponce>() {

			@Override
			public void success(NotificationDetailsResponce notificationDetailsResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.INVISIBLE);
				// The counter is reset so that a later run of failures counts again from 1. The
				// pre-increment in failure passes 1 on the first failure.
				mGetSettingsFailures = 0;
				Logger.logger(TAG, "*************** success ***************");

				checkWebserviceStatusAndShowAlert(notificationDetailsResponce);

			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.INVISIBLE);
				// Retry while Utilities.shouldRetry allows it, otherwise tell the user
				if (Utilities.shouldRetry(Screen2UpdateNotificationSettingsActivity.this, ++mGetSettingsFailures)) {

					// Each retry shows the progress bar again.
					callGetNotoficationSetiingsAsynkTask();

				} else {

					Utilities.showAlertDialogWithTitle(Screen2UpdateNotificationSettingsActivity.this, "Oops!",
							"MelvaFen had a hiccup. Try again in a couple seconds.");

				}
				Logger.logger(TAG, "*************** failure ***************");

			}
		});

	}

	@SuppressLint("NewApi")
	private void checkWebserviceStatusAndShowAlert(NotificationDetailsResponce notificationDetailsResponce) {
		// Status 1 applies the values and locks the switches, and 2 shows a generic error. Any
		// other status changes nothing and leaves the buttons in whatever state the layout gave
		// them.
		switch (notificationDetailsResponce.Status.status) {

		case 1:
			// Only "1", in any case, turns a pair to On. Any other value leaves the flag false and
			// the backgrounds as the layout drew them. The status fields must not be null, since
			// equalsIgnoreCase is called on them.
			if (notificationDetailsResponce.NotificationStatus.voteNotificationStatus.equalsIgnoreCase("1")) {
				isVoteOn = true;
				btnLikeOn.setBackgroundResource(R.drawable.switch_active_bg);
				btnLikeOff.setBackgroundResource(R.drawable.switch_inactive_bg);
			} 

		if (notificationDetailsResponce.NotificationStatus.tagNotificationStatus.equalsIgnoreCase("1")) {
				isTagSelected = true;
				btnTagOn.setBackgroundResource(R.drawable.switch_active_bg);
				btnTagOff.setBackgroundResource(R.drawable.switch_inactive_bg);
			} 
		

			// The switches start locked, and disabled buttons receive no clicks, so taps do
			// nothing until the EDIT label unlocks them.
			btnLikeOn.setEnabled(false);
			btnLikeOff.setEnabled(false);
			btnTagOn.setEnabled(false);
			btnTagOff.setEnabled(false);

			break;
		case 2:

			Utilities.showAlertDialogWithTitle(Screen2UpdateNotificationSettingsActivity.this, "Error",
					"Something went wrong");
			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View vClicked) {
		// A new map is made for each click, and only the four switch cases fill it, each with one
		// key.
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (vClicked.getId()) {
		case R.id.tv_edit_notif_settings:

			// The label text is the edit state. "EDIT", compared without case, unlocks the
			// switches and shows DONE. Any other text locks them and saves, so a save goes out on
			// every second tap.
			if (textViewEditSettings.getText().toString().equalsIgnoreCase("EDIT")) {
				textViewEditSettings.setText("DONE");
				btnLikeOn.setEnabled(true);
				btnLikeOff.setEnabled(true);
				btnTagOn.setEnabled(true);
				btnTagOff.setEnabled(true);
			} else {
				textViewEditSettings.setText("EDIT");
				btnLikeOn.setEnabled(false);
				btnLikeOff.setEnabled(false);
				btnTagOn.setEnabled(false);
				btnTagOff.setEnabled(false);
				// The save runs after the buttons are locked, so the flags it reads cannot change
				// while the request and any retries are in flight.
				callSaveNotificationSettingsAsynkTask();
			}
			break;
		case R.id.btn_like_on:
			// The background pair is the only visual sign of the choice, and each case gives On
			// and Off opposite drawables.
			btnLikeOn.setBackgroundResource(R.drawable.switch_active_bg);
			btnLikeOff.setBackgroundResource(R.drawable.switch_inactive_bg);
			isVoteOn = true;
			eventInfo.put("toggle_like", "On");
			Utilities.logMPEventWithInfo("Notification Settings", "Toggle Like Notification", eventInfo, MParticle.EventType.UserPreference);

			break;
		case R.id.btn_like_off:
			// Off mirrors the On case with the drawables swapped and the flag cleared, and it logs
			// the same event name with the value "Off".
			btnLikeOn.setBackgroundResource(R.drawable.switch_inactive_bg);
			btnLikeOff.setBackgroundResource(R.drawable.switch_active_bg);
			isVoteOn = false;
			eventInfo.put("toggle_like", "Off");
			Utilities.logMPEventWithInfo("Notification Settings", "Toggle Like Notification", eventInfo, MParticle.EventType.UserPreference);

			break;
		case R.id.btn_tag_on:
			btnTagOn.setBackgroundResource(R.drawable.switch_active_bg);
			btnTagOff.setBackgroundResource(R.drawable.switch_inactive_bg);
			isTagSelected = true;
			eventInfo.put("toggle_tag", "On");
			Utilities.logMPEventWithInfo("Notification Settings", "Toggle Tag Notification", eventInfo, MParticle.EventType.UserPreference);

			break;
		case R.id.btn_tag_off:
			btnTagOn.setBackgroundResource(R.drawable.switch_inactive_bg);
			btnTagOff.setBackgroundResource(R.drawable.switch_active_bg);
			isTagSelected = false;
			eventInfo.put("toggle_tag", "Off");
			Utilities.logMPEventWithInfo("Notification Settings", "Toggle Tag Notification", eventInfo, MParticle.EventType.UserPreference);

			break;

		default:
			break;
		}

	}

	@SuppressLint("NewApi")
	private void callSaveNotificationSettingsAsynkTask() {
		// The flags become "1" or "0". For example, isVoteOn true and isTagSelected false send "1"
		// and "0".
		String strVoteStatus, strTagStatus;
		if (isVoteOn) {
			strVoteStatus = "1";
		} else {
			strVoteStatus = "0";
		}

		if (isTagSelected) {
			strTagStatus = "1";
		} else {
			strTagStatus = "0";
		}
		int userId = ((Integer) MyPrefManager.getData(this, 1)).intValue();

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.NotificationSettings notificationDetails = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.NotificationSettings.class);
		notificationDetails.saveNotificationStatus("" + userId, strVoteStatus, strTagStatus,
				new Callback<LinkUserProfileResponce>() {

					@Override
					public void success(LinkUserProfileResponce userResponce, Response response) {
						progressBarActivityIndicater.setVisibility(View.GONE);
						mSaveSettingsFailures = 0;
						// The success path resets the counter before handling the reply, as the
						// fetch does.
						checkUpdateStatusAndShowAlert(userResponce);

					}

					@Override
					public void failure(RetrofitError error) {
						progressBarActivityIndicater.setVisibility(View.GONE);
						// A failure that is not retried shows nothing. The label already reads "EDIT", so the
						// user must tap twice to save again.
						if (Utilities.shouldRetry(Screen2UpdateNotificationSettingsActivity.this, ++mSaveSettingsFailures)) {
							// The retry rebuilds both strings from the flags, which stay unchanged
							// meanwhile because the switches are locked.
							callSaveNotificationSettingsAsynkTask();
						}
					}
				});
	}

	@SuppressLint("NewApi")
	protected void checkUpdateStatusAndShowAlert(LinkUserProfileResponce userResponce) {
		// Status 1 confirms and waits for OK, and 2 shows an error while the screen stays open.
		// Any other status shows nothing.
		switch (userResponce.Status.status) {
		case 1:
			AlertDialogClickedListener alertDialogClickedListener = new AlertDialogClickedListener() {

				@Override
				public void onOkClickedListsner() {

					// The screen closes only after the user confirms, so the success message stays
					// visible until then.
					finish();
				}
			};
			Utilities.showAlertDialogWithTitleListener(this, "Woot Woot",
					"Your Notification Settings have been saved successfully.", alertDialogClickedListener);
			break;
		case 2:

			Utilities.showAlertDialogWithTitle(Screen2UpdateNotificationSettingsActivity.this, "Error",
					"Something went wrong");
			break;

		default:
			break;
		}
	}

}
