/*
 * Base sign-up activity that holds the form's widgets as public fields but binds none of them in
 * onCreate, so a subclass must assign every widget before calling setListenerToEdittext. After
 * that, each edit to the first name or password field updates that field's status icon and re-runs
 * checkValidationAndEnableLogin. That check combines the two field rules with the isEmailIsValid
 * and isUserNameAvailable flags to enable or disable the submit button.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class Initial1BaseSignUpScreenActivity extends Activity {
	
	/**
	 * These widgets are never assigned in this class, so a subclass must bind them first;
	 * otherwise the listener and validation code throws a NullPointerException on first use.
	 */
	public EditText edtUserFirstName,edtUserName;
	public EditText edtEmailaddress;
	public EditText edtPassword;
	
	
	public Button btnSubmit;
	public Button btnTearmsAndConditions;
	
	public ImageButton ImgBtnFirstNameInvalid;
	
	public ImageButton imgBtnEmailInvalid;
	public ImageButton imgBtnUserNameInvalid;
	public ImageButton imgBtnPasswordInvalid;
	
	
	public TextView tvInvalidEmail,tvInvalidPassword,tvInvalidUserName,tvInvalidStudentName;
	
	public ProgressBar progressBarActivityIndicater;
	private String TAG = "BaseSignUpScreenActivity";
	
	/**
	 * Both flags start false and nothing in this class sets them, so the submit button stays
	 * disabled until other code sets both to true.
	 */
	public boolean isEmailIsValid=false;
	public boolean isUserNameAvailable=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	}
	
	
	
	/**
	 * The submit button's enabled state and text colour are set on every call, not only when the
	 * result changes. For example, with first name "Ann" valid, password "x", isEmailIsValid true
	 * and isUserNameAvailable false, the button is disabled, gets the hint colour, and the method
	 * returns false.
	 */
	public boolean checkValidationAndEnableLogin(){
		boolean result = true;
		boolean isUsernameValid;
		// Because of the short-circuit, Utilities.isFirstNameNameValid is only called for
		// non-empty text.
		if(edtUserFirstName.getText().toString().length()>0 && Utilities.isFirstNameNameValid(edtUserFirstName.getText().toString())){
			isUsernameValid = true;
		}else{
			isUsernameValid = false;
		}
		
		
		boolean isPasswordValid;
		// Any password of one or more characters counts as valid here; no other rule is applied.
		if(edtPassword.length() > 0){
			isPasswordValid = true;
		}else{
			isPasswordValid= false;
		}
		
		Logger.logger(TAG, "=====checkValidationAndEnableLogin()====");
		Logger.logger(TAG, "isEmailIsValid=="+isEmailIsValid);
		Logger.logger(TAG, "isUserNameAvailable=="+isUserNameAvailable);
		Logger.logger(TAG, "isUsernameValid=="+isUsernameValid);
		Logger.logger(TAG, "isPasswordValid==="+isPasswordValid);
		
		if(isUsernameValid && isPasswordValid && isEmailIsValid && isUserNameAvailable){
			btnSubmit.setEnabled(true);
			btnSubmit.setTextColor(getResources().getColor(R.color.user_info_text_color));
		}else{
			btnSubmit.setEnabled(false);
			btnSubmit.setTextColor(getResources().getColor(R.color.hint_color));
			result = false;
		}
		return result;
	}
		
	/**
	 * setting TextChange listener on particular edittexts 
	 */

	public void setListenerToEdittext(){
		
		edtUserFirstName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
				// An empty first name is treated as "not entered yet": the icon and message are
				// hidden rather than marked invalid, but the button check still runs and disables
				// submit.
				if (s.toString().length() ==0) {
					ImgBtnFirstNameInvalid.setVisibility(View.INVISIBLE);
					tvInvalidStudentName.setVisibility(View.GONE);
					checkValidationAndEnableLogin();
				} else {
					checkValidationAndEnableLogin();
					// The icon switches between the invalid and valid drawables on every
					// keystroke; only the valid branch hides tvInvalidStudentName.
					if (!Utilities.isFirstNameNameValid(edtUserFirstName.getText().toString())) {
						ImgBtnFirstNameInvalid.setVisibility(View.VISIBLE);
						ImgBtnFirstNameInvalid.setImageResource(R.drawable.btn_field_invalid);

					} else {
						ImgBtnFirstNameInvalid.setVisibility(View.VISIBLE);
						ImgBtnFirstNameInvalid.setImageResource(R.drawable.btn_field_valid);
						tvInvalidStudentName.setVisibility(View.GONE);
					}
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	// Each change to the password text logs an analytics event before the icon is updated.
	edtPassword.addTextChangedListener(new TextWatcher() {
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
		Map<String, String> eventInfo = new HashMap<String, String>();
		eventInfo.put("Screen Name","Sign Up");
		
		Utilities.logMPEventWithInfo("Sign Up", "Input Password", eventInfo, MParticle.EventType.UserPreference);
		
		
		// Unlike the first-name field, an empty password shows the invalid icon instead of hiding
		// it.
		if (s.toString().length() == 0) {
			imgBtnPasswordInvalid.setVisibility(View.VISIBLE);
			imgBtnPasswordInvalid.setImageResource(R.drawable.btn_field_invalid);
			checkValidationAndEnableLogin();
				
			} else {
				imgBtnPasswordInvalid.setVisibility(View.VISIBLE);
				imgBtnPasswordInvalid.setImageResource(R.drawable.btn_field_valid);
				checkValidationAndEnableLogin();
			}
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}
	
}
