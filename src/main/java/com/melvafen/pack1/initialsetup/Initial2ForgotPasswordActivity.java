package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.ForGotPasswordResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Activity for recover passord when user forget his password
 * which showing a textbox for inout his email and click recover paddword for get his password
 */
public class Initial2ForgotPasswordActivity extends Activity implements View.OnClickListener {

	private EditText editTextEmail;
	private RelativeLayout relativeLayoutRecoverPassword;
	// failures in a row of the reset request, for Utilities.shouldRetry
	private int mResetFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_screen_layout);
		initialize();

	}

	private void initialize() {
		editTextEmail = (EditText) findViewById(R.id.email_address);
		// The listener runs both when the field gains focus and when it loses it, so the "Input
		// Email" event is logged on every focus change.
		editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Screen Name", "Recover Password");
				Utilities.logMPEventWithInfo("Recover Password", "Input Email",
						eventInfo, MParticle.EventType.UserPreference);
			}
		});
		relativeLayoutRecoverPassword = (RelativeLayout) findViewById(R.id.rel_lay_recover);
		relativeLayoutRecoverPassword.setOnClickListener(this);
	}

	/*
	 * on Click event of recover passord button.
	 * it sends the reset request for a valid email, otherwise tells the user what is missing
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_lay_recover:
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name", "Recover Password");
			Utilities.logMPEventWithInfo("Recover Password",
					"Recover Password Clicked", eventInfo,
					MParticle.EventType.UserPreference);
			if (validateFields()) {
				callForgotPasswordAsynkTask();
			} else if (editTextEmail.getText().toString().length() == 0) {
				Utilities.showAlertDialogWithTitle(
						Initial2ForgotPasswordActivity.this, "Oops!",
						"Type in your email so we know where to send your info");
			} else {
				Utilities.showAlertDialogWithTitle(
						Initial2ForgotPasswordActivity.this, "Oops!",
						"We need a registered email to go on!");
			}
			break;

		default:
			break;
		}

	}

	private boolean validateFields() {
		
		// Empty input returns false without calling isEmailValid.
		if (editTextEmail.getText().toString().length() != 0) {
			return Utilities.isEmailValid(editTextEmail.getText().toString());
		}
		return false;
	}

	/**
	 * Requests a password reset for the entered email; retries on failure
	 * while Utilities.shouldRetry allows it.
	 */
	private void callForgotPasswordAsynkTask() {
		WebserviceBuilder.ForgotPassword forgotPasswordService = ServiceClient
				.getInstance().getClient(
						Initial2ForgotPasswordActivity.this,
						WebserviceBuilder.ForgotPassword.class);

		forgotPasswordService.forgotPassword(editTextEmail.getText().toString().trim(),
				new Callback<ForGotPasswordResponce>() {
					@Override
					public void success(
							ForGotPasswordResponce forGotPasswordResponce,
							Response response) {
						mResetFailures = 0;
						checkfprgotPwdStatusAndShowAlert(forGotPasswordResponce);

					}

					@Override
					public void failure(RetrofitError error) {
						// The same request is sent again right away while Utilities.shouldRetry
						// allows it. Any other failure reaches the user as an alert.
						if (Utilities
								.shouldRetry(Initial2ForgotPasswordActivity.this, ++mResetFailures)) {
							callForgotPasswordAsynkTask();
						} else {
							Utilities
									.showAlertDialogWithTitle(
											Initial2ForgotPasswordActivity.this,
											"Oops!",
											"MelvaFen had a hiccup. Try again in a couple seconds.");
						}
					}
				});
	}

	/**
	 * Shows the result of the password reset request.
	 * 
	 * @param mForGotPasswordResponce
	 */
	protected void checkfprgotPwdStatusAndShowAlert(
			ForGotPasswordResponce mForGotPasswordResponce) {
		// Status 1 means the email was sent, 2 means a server error and 4 means an unknown email.
		// Any other status shows nothing and leaves the screen as it is.
		switch (mForGotPasswordResponce.Status.status) {
		case 1:
			Utilities.showAlertDialogWithTitleListener(
					Initial2ForgotPasswordActivity.this, "Success",
					"Password sent to your email id",
					new AlertDialogClickedListener() {
						@Override
						public void onOkClickedListsner() {
							// The screen closes only after the user presses OK on the success
							// dialog.
							Utilities
									.finishThisActivityWithFadeOut(Initial2ForgotPasswordActivity.this);
						}
					});
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(
					Initial2ForgotPasswordActivity.this, "Oops!",
					"MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		case 4:
			Utilities
					.showAlertDialogWithTitle(
							Initial2ForgotPasswordActivity.this,
							"Oops!",
							"Looks like we don't have that email. Give it another try.");
			break;
		}

	}
}
