/*
 * Shows the about screen, whose rows open the terms of service or the privacy policy, or start
 * deleting the account. Both document rows launch TermsAndConditionActivity with a URL built from
 * ServiceClient.BASE_URL and a header title. The delete row first asks for confirmation, and only
 * the OK callback sends the web request with the stored user id. A response with status 1 or 3
 * clears the local tables, the cached chat room lists and the stored preference values, then
 * finishes this screen and restarts at the splash screen in a fresh task. Status 2 shows a generic
 * error instead.
 */
package com.melvafen.pack5.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.SpashScreenActivity;
import com.melvafen.TermsAndConditionActivity;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.LinkUserProfileResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description : Class for show user about us relative information including
 *              term and condition
 */
public class Screen4AboutUsActivity extends Activity implements View.OnClickListener {

	private ImageView imgBackBtn;
	private RelativeLayout relLayTermsOfService;
	private RelativeLayout relLayPrivacyPolicy;
	private RelativeLayout relLayDeleteMelvafenAccount;
	/**
	 * Made visible while the delete request runs, and hidden again in both the success and the
	 * failure callbacks.
	 */
	private ProgressBar progressBarActivityIndicater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		initialise();
	}

	/**
	 * 
	 * @Description init UI components
	 */
	private void initialise() {
		relLayTermsOfService = (RelativeLayout) findViewById(R.id.rel_lay_terms_and_service);
		relLayPrivacyPolicy = (RelativeLayout) findViewById(R.id.rel_lay_privacy_policy);
		relLayDeleteMelvafenAccount = (RelativeLayout) findViewById(R.id.rel_lay_delete_melvafen);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		imgBackBtn = (ImageView) findViewById(R.id.img_btn_back);
		imgBackBtn.setOnClickListener(this);
		relLayTermsOfService.setOnClickListener(this);
		relLayPrivacyPolicy.setOnClickListener(this);
		relLayDeleteMelvafenAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_btn_back:
			finish();
			break;

		case R.id.rel_lay_terms_and_service:
			Utilities.logMPEvent("About Us",
					"TOS Clicked", MParticle.EventType.UserPreference);

			Intent termsAndServiceIntent = new Intent(this,
					TermsAndConditionActivity.class);
			// Both document rows reuse TermsAndConditionActivity. Only the path appended to
			// BASE_URL and the header text differ.
			termsAndServiceIntent.putExtra(KeyConstants.KEY_NAVIGATION_URL,
					ServiceClient.BASE_URL + "/setting/terms_of_service.php");
			termsAndServiceIntent.putExtra(KeyConstants.KEY_ACTIVTY_HEADER,
					"TERMS OF SERVICE");

			startActivity(termsAndServiceIntent);
			break;

		case R.id.rel_lay_privacy_policy:
			Utilities.logMPEvent("About Us",
					"Privacy Policy Clicked", MParticle.EventType.UserPreference);

			Intent privacyIntent = new Intent(this,
					TermsAndConditionActivity.class);
			privacyIntent.putExtra(KeyConstants.KEY_NAVIGATION_URL,
					ServiceClient.BASE_URL + "/setting/privacy_policy.php");
			privacyIntent.putExtra(KeyConstants.KEY_ACTIVTY_HEADER,
					"PRIVACY POLICY");

			startActivity(privacyIntent);
			break;

		case R.id.rel_lay_delete_melvafen:
			Utilities.logMPEvent("About Us",
					"Delete Account Clicked", MParticle.EventType.UserPreference);

			// The request is sent only from this OK callback, so dismissing the confirmation in
			// any other way leaves the account untouched.
			AlertDialogClickedListener alertDialogClickedListener = new AlertDialogClickedListener() {

				@Override
				public void onOkClickedListsner() {
					callDeleteMelvafenAccountAsynkTask();
				}
			};

			Utilities
					.showAlertDialogWithOkNoCancle(
							this,
							"So this is it, huh?",
							"Are you sure you want to delete your MelvaFen account? There's no turning back...",
							alertDialogClickedListener);
			break;
		}
	}

	/**
	 * 
	 * @Description This method call webservice to delete the user's account
	 */
	private void callDeleteMelvafenAccountAsynkTask() {
		// Reads preference key 1 with a cast to Integer. The unboxing into int requires the stored
		// value to be a non-null Integer.
		int userId = (Integer) MyPrefManager
				.getData(this, 1);
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.DeleteMelvafenAccountInterface deleteAccountInterface = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.DeleteMelvafenAccountInterface.class);

		// The id is sent as a decimal string, so 42 is sent as "42".
		deleteAccountInterface.deleteMelvafenAccount("" + userId,
				new Callback<LinkUserProfileResponce>() {

					@Override
					public void success(LinkUserProfileResponce deleteAccountResponce,
							Response response) {
						progressBarActivityIndicater.setVisibility(View.GONE);
						checkDeleteAccountStatusAndShowAlert(deleteAccountResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure only the progress bar is hidden, and no local data is
						// cleared.
						progressBarActivityIndicater.setVisibility(View.GONE);
					}
				});
	}

	private void checkDeleteAccountStatusAndShowAlert(
			LinkUserProfileResponce deleteAccountResponce) {

		Intent intent;
		// Statuses 1 and 3 share the same cleanup path, and status 2 shows an alert. Any other
		// status does nothing.
		switch (deleteAccountResponce.Status.status) {
		case 1:
		case 3:
			// If one table throws SQLException, the tables after it in this block are skipped, but
			// the stack trace is printed and the rest of the cleanup still runs.
			try {
				DatabaseManager.getInstance().cleareTable();
				ReplyHistoryDatabaseManager.getInstance().cleareTable();
				BlockedUserDatabaseManager.getInstance()
						.cleareBlockedUserTableTable();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Drops the chat room lists that MelvafenApplicationClass holds statically.
			MelvafenApplicationClass.setAllChatRoomListResponce(null);
			MelvafenApplicationClass.setMyChatRoomListResponce(null);
			// Reset the stored user preferences
			MyPrefManager.saveData(this, 1, -1);
			// Each key is reset with a value of its own type: null, the string "0", the int 0 or
			// false. Key 1 is read back as an Integer in callDeleteMelvafenAccountAsynkTask, so it
			// gets -1 rather than null.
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

			// The intent is built before this activity finishes and is started afterwards with the
			// task flags set.
			intent = new Intent(this, SpashScreenActivity.class);
			Utilities.finishThisActivityWithFadeOut(this);

			// NEW_TASK with CLEAR_TASK drops every activity in the task, so the user cannot
			// navigate back into the deleted account.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utilities.startNewActivity(this, intent);

			try {
				DatabaseManager.getInstance().cleareTable();
				ReplyHistoryDatabaseManager.getInstance().cleareTable();
				BlockedUserDatabaseManager.getInstance()
						.cleareBlockedUserTableTable();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;

		case 2:

			// With status 2 the alert is the only effect, so the local data and the stored
			// preferences are kept.
			Utilities.showAlertDialogWithTitle(this, "Error",
					"Something went wrong");
			break;
		}

	}

}
