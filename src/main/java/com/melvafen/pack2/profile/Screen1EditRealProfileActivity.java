/*
 * Lets the user change their first name, anonymous name and bio. The fields are prefilled from
 * intent extras and from the stored first name. Save checks the input and sends it, together with
 * the stored user id, to the edit-profile service. A status-1 reply stores the values the server
 * returned and closes the screen. A network failure or any other status leaves the screen open
 * with an alert, so the user can save again, and both callbacks hide the progress bar that the
 * request showed.
 */
package com.melvafen.pack2.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.EditRealProfileResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Edits the first name, anonymous name and bio of the real profile. The user name is shown as
 * "@name". Saved values are stored (keys 18, 17, 19) before the screen closes, so the profile
 * shows them.
 */
public class Screen1EditRealProfileActivity extends FragmentActivity implements View.OnClickListener {

	private TextView tvUserName, tvSaveInfo;
	private EditText edtFirstName, edtAnonymousName, edtBio;
	private ProgressBar progressBarActivityIndicater;
	private String TAG = "EditRealProfileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen1_edit_real_profile);
		inititialise();
	}

	private void inititialise() {
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		tvUserName = (TextView) findViewById(R.id.tv_user_profile_name);
		edtFirstName = (EditText) findViewById(R.id.edt_first_name);
		edtAnonymousName = (EditText) findViewById(R.id.edt_anonymous_name);
		edtBio = (EditText) findViewById(R.id.edt_bio_info);
		tvSaveInfo = (TextView) findViewById(R.id.tv_save);
		tvSaveInfo.setOnClickListener(this);

		// A missing extra is null, and string concatenation turns that into the text "@null".
		tvUserName.setText("@" + getIntent().getStringExtra(KeyConstants.KEY_REAL_USER_NAME));
		edtAnonymousName.setText(getIntent().getStringExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME));
		// The first name comes from stored data (key 18) rather than the intent; a successful save
		// writes the same key.
		edtFirstName.setText((String) MyPrefManager.getData(this, 18));
		edtBio.setText(getIntent().getStringExtra(KeyConstants.KEY_USER_BIO));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name", "Edit Profile");
			// The event is sent on every tap, before any checking, so it is logged even when the
			// input is then rejected.
			Utilities.logMPEventWithInfo("Edit Profile", "Save Clicked", eventInfo, MParticle.EventType.UserPreference);
			String strFirstName = edtFirstName.getText().toString().trim();
			// The same rule as the sign-up screen's first name
			String strAnonymousName = edtAnonymousName.getText().toString().trim();
			// Both names must be non-empty after trimming, and the first name must also pass
			// isFirstNameNameValid; the bio may be empty. For example, " Ann " trims to "Ann" and
			// passes the length check, while an anonymous name of only spaces trims to "" and
			// brings up the alert.
			if (strFirstName.length() > 0 && Utilities.isFirstNameNameValid(strFirstName) && strAnonymousName.length() > 0) {
				callEditRealProfileAsynkTask(strFirstName, strAnonymousName, edtBio.getText().toString().trim());
			} else {
				Utilities.showAlertDialogWithTitle(this, "Error", "Please enter a valid first name and anonymous name");
			}
			break;
		}
	}

	protected void callEditRealProfileAsynkTask(final String strFirstName, final String strAnonymousUserName, final String strBio) {
		// The stored user id (key 1) is unboxed and later sent as a decimal string, so 42 becomes
		// "42".
		int userId = (Integer) MyPrefManager.getData(this, 1);

		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		Callback<EditRealProfileResponce> callBack = new Callback<EditRealProfileResponce>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				Utilities.showAlertDialogWithTitle(Screen1EditRealProfileActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			}

			@Override
			public void success(EditRealProfileResponce editProfileResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				checkEditProfileResponceAndShowAlert(editProfileResponce);
			}
		};

		WebserviceBuilder.EditRealUserProfile editRealProfileWebInterface =
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.EditRealUserProfile.class);
		// The call is asynchronous: this method returns at once, and one of the callbacks above
		// runs later.
		editRealProfileWebInterface.editRealUserProfile(userId + "", strFirstName, strAnonymousUserName, strBio, callBack);
	}

	protected void checkEditProfileResponceAndShowAlert(EditRealProfileResponce editProfileResponce) {
		Logger.logger(TAG, "-----checkEditProfileResponceAndShowAlert---");
		switch (editProfileResponce.Status.status) {
		case 1:
			// Stores what the server returned rather than what was typed, under the same keys
			// Screen1OwnProfileActivity.onResume reads back into its cached details.
			MyPrefManager.saveData(this, 18, editProfileResponce.UserDetails.userFirstName);
			MyPrefManager.saveData(this, 17, editProfileResponce.UserDetails.userAnonymousName);
			MyPrefManager.saveData(this, 19, editProfileResponce.UserDetails.userBio);
			Utilities.finishThisActivityWithFadeOut(this);
			break;

		// Any other status shows the server's own message and keeps the edits on screen.
		default:
			Utilities.showAlertDialogWithTitle(this, "Error", editProfileResponce.Status.statusMsg);
			break;
		}
	}
}
