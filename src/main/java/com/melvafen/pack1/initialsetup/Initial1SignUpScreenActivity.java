/*
 * Runs the sign-up screen: it binds the form views, checks the email and the username with the
 * server when each field loses focus, and posts the whole form on submit. Each of the three
 * requests uses a client from ServiceClient. Its callback hides the shared progress bar, resets or
 * counts that request's own failure counter, and then either retries or passes the response to a
 * status handler. Each handler switches on the response status code, sets the availability flags
 * inherited from the base class, updates the inline error views and usually reruns
 * checkValidationAndEnableLogin. onCreate must bind the views in intitialise before attaching the
 * listeners, because the listeners use those fields.
 */
package com.melvafen.pack1.initialsetup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.LoginSignupActivity;
import com.melvafen.R;
import com.melvafen.TermsAndConditionActivity;
import com.melvafen.pack0.modelclasses.EmailValidResponce;
import com.melvafen.pack0.modelclasses.SignUpResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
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
 * Implements the click listener itself so intitialise can register this activity on both buttons
 * and onClick can dispatch on the view id.
 */
public class Initial1SignUpScreenActivity extends Initial1BaseSignUpScreenActivity implements View.OnClickListener {
	
	private String TAG="SignUpScreenActivity";
	
	/**
	 * Read from the launching intent's KEY_UNIVERCITY_ID extra and 0 when it is absent; it is sent
	 * as a string, for example "0", with both the email check and the sign-up request.
	 */
	private int univercityId=0;
	// failures in a row of each request, for Utilities.shouldRetry
	private int mSignUpFailures, mUserNameFailures, mEmailFailures;
	
	/**
	 * The layout must be set before intitialise calls findViewById, and intitialise must run
	 * before the three listener setters, which use the EditText fields it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_screen);
		intitialise();
		setListenerToEdittext();
		setFocusListenerToEmailEdittext();
		setFocusListenerToUserNameEdittext();
	
	}
	
	@Override
	public void onClick(View view) {
		// Only the submit and terms buttons are registered with this listener, so no other id
		// reaches this switch.
		switch(view.getId()){
		
		case R.id.btn_submit:
			
			// Hides the soft keyboard using the window token of whichever view currently has
			// focus.
			InputMethodManager inputManager = (InputMethodManager)
			getSystemService(Context.INPUT_METHOD_SERVICE); 

			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
			      InputMethodManager.HIDE_NOT_ALWAYS);
			
			// The analytics event and the request happen only when the inherited validation
			// passes, so a click with failed validation is neither logged nor sent.
			if(checkValidationAndEnableLogin()){
				
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Screen Name", "Sign Up");
				Utilities.logMPEventWithInfo("Sign Up", "Sign Up Clicked", eventInfo, MParticle.EventType.UserPreference);
				
				callSignUpAsynkTaskNew();
			}
			break;
		case R.id.btn_terms_conditions:

			Intent intentShowTerms=new Intent(this, TermsAndConditionActivity.class);
			// The terms page address is built from ServiceClient.BASE_URL, so it follows whichever
			// server the client is set to.
			intentShowTerms.putExtra(KeyConstants.KEY_NAVIGATION_URL, ServiceClient.BASE_URL + "/setting/terms_of_service.php");
			intentShowTerms.putExtra(KeyConstants.KEY_ACTIVTY_HEADER, "Terms And Condition");
			startActivity(intentShowTerms);
			break;
		}
		
	}
	
	
	
	/**
	 * Shows the progress bar, reads the four form fields and the device details, and posts them in
	 * one sign-up request whose reply goes to checkSignUpStatusAndShowAlert.
	 */
	private void callSignUpAsynkTaskNew(){
		
		Logger.logger(TAG,"--------------------------callSignUpAsynkTaskNew-----------------------------");
		
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		
		String strEmail=edtEmailaddress.getText().toString();
		Logger.logger(TAG, strEmail);
		// Only the email is trimmed, after the untrimmed text has been logged; the first name,
		// username and password are sent exactly as typed.
		strEmail = strEmail.trim();
		String strUserFirstName=edtUserFirstName.getText().toString();
		String strUserName=edtUserName.getText().toString();
		String strUserPassword=edtPassword.getText().toString();
		
		String deviceType="2";
		String deviceTAppVersion=Utilities.getAppVersion(this);
		
		WebserviceBuilder.SignUpUser signUpUser = 
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.SignUpUser.class);
		
		// The stored value is cast to String, so a stored value of another type would throw
		// ClassCastException here.
		String strDeviceToken=(String) MyPrefManager.getData(this, 16);
		String strDeviceId=Utilities.getDeviceId(this);
		
		
		// The failure callback sends the same request again immediately while
		// Utilities.shouldRetry allows it; otherwise the user gets the alert. Values are re-read
		// from the fields on each retry.
		signUpUser.signUpUser(strEmail,""+univercityId,strUserName,strUserFirstName,strUserPassword, deviceType,deviceTAppVersion,strDeviceToken,strDeviceId,new Callback<SignUpResponce>() {
			
			@Override
			public void success(final SignUpResponce signUpResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// The counter resets only on a successful reply, so failures keep adding up across
				// several submits until one succeeds.
				mSignUpFailures = 0;
				checkSignUpStatusAndShowAlert(signUpResponce);
			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// retry while Utilities.shouldRetry allows it, otherwise tell the user
				if(Utilities.shouldRetry(Initial1SignUpScreenActivity.this, ++mSignUpFailures)){
					callSignUpAsynkTaskNew();
				}else{
					Utilities.showAlertDialogWithTitle(Initial1SignUpScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
		
		
	}
	
	/**
	 * On focus loss, a non-empty name that passes Utilities.isUserNameValid is shown as valid and
	 * sent to the server. Any other name is marked invalid at once and isUserNameAvailable is
	 * cleared.
	 */
	private void setFocusListenerToUserNameEdittext() {
		edtUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus only logs an analytics event; the check itself waits until focus
				// is lost.
				if(hasFocus == true){
					Map<String, String> eventInfo = new HashMap<String, String>();
					eventInfo.put("Screen Name", "Sign Up");
					Utilities.logMPEventWithInfo("Sign Up", "Input Name", eventInfo, MParticle.EventType.UserPreference);
					
					Logger.logger(TAG, "========== edtUserName onFocusChange  ========"+hasFocus);
				}else{
					if(Utilities.isUserNameValid(edtUserName.getText().toString()) && edtUserName.getText().toString().length()!=0){
					    // The valid icon is shown before the server replies;
					    // checkUserNameAvailableStatusAndShowalert switches it to the invalid
					    // image if the reply is 302.
					    imgBtnUserNameInvalid.setVisibility(View.VISIBLE);
						imgBtnUserNameInvalid.setImageResource(R.drawable.btn_field_valid);
						tvInvalidUserName.setVisibility(View.GONE);
						callUserNameAvailableAsynkTaskNew();
						
					}else{
						// Only the icon and the flag change here; tvInvalidUserName keeps whatever
						// visibility and text it already had.
						imgBtnUserNameInvalid.setVisibility(View.VISIBLE);
						imgBtnUserNameInvalid.setImageResource(R.drawable.btn_field_invalid);
						isUserNameAvailable=false;
					}
				}
			}
		});
	}
	
	/**
	 * Mirrors the username listener for the email field: a non-empty address that passes
	 * Utilities.isEmailValid is shown as valid and sent to the server, otherwise isEmailIsValid is
	 * cleared.
	 */
	public void setFocusListenerToEmailEdittext(){
		edtEmailaddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {		
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == true){
					Map<String, String> eventInfo = new HashMap<String, String>();
					// The event records the field text as it stands when focus arrives, before the
					// user edits it in this visit.
					eventInfo.put("Email", ""+edtEmailaddress.getText().toString());
					Utilities.logMPEventWithInfo("Sign Up", "Input Student Email", eventInfo, MParticle.EventType.UserPreference);
				
					
					Logger.logger(TAG, "========== onFocusChange  ========"+hasFocus);
				}else{
					
					if(Utilities.isEmailValid(edtEmailaddress.getText().toString()) && edtEmailaddress.getText().toString().length()!=0){
						imgBtnEmailInvalid.setVisibility(View.VISIBLE);
						imgBtnEmailInvalid.setImageResource(R.drawable.btn_field_valid);
						tvInvalidEmail.setVisibility(View.GONE);
						callEmailValidAsynkTaskNew(edtEmailaddress.getText().toString());
						// The value logged here is still the old flag, because the server check
						// started above finishes asynchronously and sets isEmailIsValid later in
						// its status handler.
						Logger.logger(TAG, "isEmailIsValid"+isEmailIsValid);
					}else{
						imgBtnEmailInvalid.setVisibility(View.VISIBLE);
						imgBtnEmailInvalid.setImageResource(R.drawable.btn_field_invalid);
						isEmailIsValid=false;
						Logger.logger(TAG, "isEmailIsValid"+isEmailIsValid);
					}
				}
			}
		});
	}
	
	/**
	 * Sends the current username with a fixed "2" argument. Each retry reads the field again,
	 * unlike the email check, which reuses the captured address.
	 */
	private void callUserNameAvailableAsynkTaskNew() {
	
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.SignUpUser signUpUser = 
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.SignUpUser.class);
		
		signUpUser.userNameAvailable(edtUserName.getText().toString(),"2",new Callback<EmailValidResponce>() {
			
			@Override
			public void success(EmailValidResponce emailValidResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				mUserNameFailures = 0;
				Logger.logger(TAG, "=======callUserNameAvailableAsynkTask======= onResutSuccess ");
				
				checkUserNameAvailableStatusAndShowalert(emailValidResponce);
				
				}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				if(Utilities.shouldRetry(Initial1SignUpScreenActivity.this, ++mUserNameFailures)){
					callUserNameAvailableAsynkTaskNew();
				}else{
					Utilities.showAlertDialogWithTitle(Initial1SignUpScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
	}	
	
	/**
	 * Status 100 marks the name available; 302 marks it taken and shows the inline error; 304
	 * clears the flag and shows the generic alert. Any other code leaves isUserNameAvailable
	 * unchanged.
	 */
	protected void checkUserNameAvailableStatusAndShowalert(
			EmailValidResponce emailValidResponce) {
		
		switch (emailValidResponce.Status.status) {
		case 100:
			isUserNameAvailable = true;
			Logger.logger(TAG, "status=100  user name available");
			checkValidationAndEnableLogin();
			break;
		
		case 302:
			isUserNameAvailable = false;
			Logger.logger(TAG, "status=302  Username Already Exist.");
			imgBtnUserNameInvalid.setImageResource(R.drawable.btn_field_invalid);
			imgBtnUserNameInvalid.setVisibility(View.VISIBLE);
			tvInvalidUserName.setVisibility(View.VISIBLE);
			tvInvalidUserName.setText("Username Already Exist");
			checkValidationAndEnableLogin();
			break;
		
		// Unlike the other branches here, 304 does not call checkValidationAndEnableLogin, so the
		// inherited validation is not rerun after the flag is cleared.
		case 304:
			isUserNameAvailable=false;
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		
		default:
			Logger.logger(TAG,"=======================default========================");
			checkValidationAndEnableLogin();
			break;
		}
	}	
	
	
	/**
	 * Checks the address with the server, passing "1" and the university id; the address is also
	 * copied into a final local so the anonymous callback can send it again.
	 */
	private void callEmailValidAsynkTaskNew(String strEmailId){
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		final String strCallEmailId = strEmailId;
		WebserviceBuilder.SignUpUser signpUser = 
				ServiceClient.getInstance().getClient(this, WebserviceBuilder.SignUpUser.class);
		signpUser.emailAvailable(strEmailId,"1",""+univercityId,new Callback<EmailValidResponce>() {

			@Override
			public void success(EmailValidResponce emailValidResponce,
					Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				mEmailFailures = 0;
				checkEmailValidStatusAndShowalert(emailValidResponce);
			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				if(Utilities.shouldRetry(Initial1SignUpScreenActivity.this, ++mEmailFailures)){
					// Retries reuse the address captured when the check started, not the field's
					// current text, so an edit made during the retries is not checked here.
					callEmailValidAsynkTaskNew(strCallEmailId);
				}else{
					Utilities.showAlertDialogWithTitle(Initial1SignUpScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
	}
	
	/**
	 * Only status 201 sets isEmailIsValid to true. Codes 104, 105, 106, 202 and 203 clear it, and
	 * any other code leaves it unchanged. Every branch reruns checkValidationAndEnableLogin.
	 */
	protected void checkEmailValidStatusAndShowalert(
			EmailValidResponce emailValidResponce) {
		
		switch (emailValidResponce.Status.status) {
		case 104:
			isEmailIsValid = false;
			Logger.logger(TAG, "status=104  university id not provided.");
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			checkValidationAndEnableLogin();
			break;
		case 105:
			isEmailIsValid = false;
			Logger.logger(TAG, "status=105  upgrade your version.");
			// 105 is the only email status that shows its own "Upgrade your version" alert instead
			// of the generic hiccup message.
			Utilities.showAlertDialogWithTitle(this, "Error", "Upgrade your version");
			checkValidationAndEnableLogin();
			break;
		
		case 106:
			isEmailIsValid = false;
			Logger.logger(TAG, "status=106  app in process.");
			checkValidationAndEnableLogin();
			break;
		case 201:
			isEmailIsValid= true;
			Logger.logger(TAG, "status=100  email valid==========.");
			checkValidationAndEnableLogin();
			break;
		case 202:
			isEmailIsValid= false;
			Logger.logger(TAG, "status=202  invalid email id.");
			checkValidationAndEnableLogin();
			// 202 replaces the valid icon that the focus listener set with the invalid image and
			// shows a message about the selected university's email domain.
			imgBtnEmailInvalid.setImageResource(R.drawable.btn_field_invalid);
			imgBtnEmailInvalid.setVisibility(View.VISIBLE);
			tvInvalidEmail.setVisibility(View.VISIBLE);
			tvInvalidEmail.setText(" Email ID doesn\u2019t match with selected University. Tweet @exampleapp to add an additional @domain.edu for your school.");
			
			
			break;
			
		case 203:
			isEmailIsValid = false;
			Logger.logger(TAG, "status=203  invalid email id.");
			imgBtnEmailInvalid.setVisibility(View.VISIBLE);
			tvInvalidEmail.setVisibility(View.VISIBLE);
			tvInvalidEmail.setText("Email Id Already Exists");
			checkValidationAndEnableLogin();
			break;
			
		
		default:
			Logger.logger(TAG,"=======================default========================");
			checkValidationAndEnableLogin();
			break;
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * Reads the university id first, then binds every view field that the listeners, callbacks and
	 * status handlers in this class later use.
	 */
	private void intitialise(){
		
		Intent dataIntent=getIntent();
		
		// getIntExtra already returns 0 when the key is missing, so with or without the hasExtra
		// test an absent extra leaves univercityId at 0.
		if(dataIntent.hasExtra("KEY_UNIVERCITY_ID")){
			univercityId=dataIntent.getIntExtra("KEY_UNIVERCITY_ID",0);
		}
		Logger.logger(TAG, "=======univercityId======="+"  "+univercityId);
		
		
		btnSubmit=(Button) findViewById(R.id.btn_submit);
		btnTearmsAndConditions=(Button) findViewById(R.id.btn_terms_conditions);
		progressBarActivityIndicater=(ProgressBar) findViewById(R.id.progress_bar);
		edtUserFirstName=(EditText) findViewById(R.id.edt_student_name);
		
		edtEmailaddress=(EditText) findViewById(R.id.edt_student_email);
		tvInvalidStudentName=(TextView) findViewById(R.id.tv_student_name_invalid);
		tvInvalidEmail=(TextView) findViewById(R.id.tv_student_email_invalid);
		tvInvalidUserName=(TextView) findViewById(R.id.tv_user_name_invalid);
		tvInvalidPassword = (TextView) findViewById(R.id.tv_password_invalid);
		
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
		
		ImgBtnFirstNameInvalid=(ImageButton) findViewById(R.id.btn_first_name_valid_invalid);
		imgBtnEmailInvalid=(ImageButton) findViewById(R.id.btn_email_valid_invalid);
		imgBtnUserNameInvalid = (ImageButton)findViewById(R.id.btn_user_name_valid_invalid);
		imgBtnPasswordInvalid=(ImageButton) findViewById(R.id.btn_password_valid_invalid);
		
		edtPassword=(EditText) findViewById(R.id.edt_password);
		
		// Both buttons route to onClick, which tells them apart by id.
		btnSubmit.setOnClickListener(this);
		btnTearmsAndConditions.setOnClickListener(this);
		
	}
	
	
	/**
	 * Status 100 shows a verify-email alert whose OK opens LoginSignupActivity. Codes 202, 203 and
	 * 302 show an alert and mark the matching field; 500 and 502 replace this screen with
	 * Initial7ForceUpdateActivity. Only an unmatched code reruns checkValidationAndEnableLogin.
	 */
	protected void checkSignUpStatusAndShowAlert(final SignUpResponce signUpResponce) {
		
		Logger.logger(TAG, "====checkSignUpStatusAndShowAlert()=====");
	
		switch (signUpResponce.Status.status) {
		case 100:
			
			Logger.logger(TAG, "status=100  Registered Successfully.");
			AlertDialogClickedListener alertDialogClickedListener=new AlertDialogClickedListener()
			{
				
				@Override
				public void onOkClickedListsner() {
					Intent loginSignupIntent=new Intent(Initial1SignUpScreenActivity.this,LoginSignupActivity.class);
						Utilities.finishThisActivityWithFadeOut(Initial1SignUpScreenActivity.this);
					// With FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TASK clears the existing
					// task, so LoginSignupActivity starts as the only activity in it and back does
					// not return to sign-up.
					loginSignupIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
				            Intent.FLAG_ACTIVITY_NEW_TASK|
				            Intent.FLAG_ACTIVITY_CLEAR_TASK);
					Utilities.startNewActivity(Initial1SignUpScreenActivity.this, loginSignupIntent);
					
				}
			};
				Utilities.showAlertDialogWithTitleListener(this, "Almost there!", "Just one quick thing. We need you to verify your email address by clicking the link we sent.", alertDialogClickedListener);
			
			break;
		
		case 104:
			Logger.logger(TAG, "status=104  university id not provided.");
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		
		// 105 and 106 are only logged here, with no alert and no change to any field.
		case 105:
			Logger.logger(TAG, "status=105  upgrade your version.");
			break;
		case 106:
			Logger.logger(TAG, "status=106  app in process.");
			break;
			
		
		case 202:
			Logger.logger(TAG, "status=202  invalid email id.");
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			imgBtnEmailInvalid.setImageResource(R.drawable.btn_field_invalid);
			
			imgBtnEmailInvalid.setVisibility(View.VISIBLE);
			tvInvalidEmail.setVisibility(View.VISIBLE);
			tvInvalidEmail.setText("Invalid email id");
			break;
			
		case 203:
			Logger.logger(TAG, "status=203  invalid email id.");
			Utilities.showAlertDialogWithTitle(this, "Error", "Email Id Already Exists");
			
			
			imgBtnEmailInvalid.setVisibility(View.VISIBLE);
			tvInvalidEmail.setVisibility(View.VISIBLE);
			tvInvalidEmail.setText("Email Id Already Exists");
			break;
			
		case 302:
			Logger.logger(TAG, "status=302  Username Already Exist.");
			Utilities.showAlertDialogWithTitle(this, "Error", "Username Already Exist");
			imgBtnUserNameInvalid.setImageResource(R.drawable.btn_field_invalid);
			
			imgBtnUserNameInvalid.setVisibility(View.VISIBLE);
			tvInvalidUserName.setVisibility(View.VISIBLE);
			tvInvalidUserName.setText("Username Already Exist");
			// The taken username is also erased from the field, whereas the email branches keep
			// the typed address.
			edtUserName.setText("");
			break;
			
		case 304:
			Logger.logger(TAG, "status=304  username not provided..");
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
			
			
		
		case 400:
			Logger.logger(TAG, "status=400  Problem in Registration.");
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		
		case 500:
			
			// 500 and 502 open the same activity and differ only in the extra they set, each using
			// its key as its own value; in both, this activity is finished after the new one
			// starts.
			Intent intentForceupdate=new Intent(this,Initial7ForceUpdateActivity.class);
			intentForceupdate.putExtra(KeyConstants.KEY_UPDATE_APP,KeyConstants.KEY_UPDATE_APP);
			Utilities.startNewActivity(this, intentForceupdate);
			Utilities.finishThisActivityWithFadeOut(this);
			
			
			break;
			
		case 502:
			
			Logger.logger("502", "app updated");
			Intent intentUnderMaintenance=new Intent(this,Initial7ForceUpdateActivity.class);
			intentUnderMaintenance.putExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE,KeyConstants.KEY_APP_UNDER_MAINTANANCE);
			Utilities.startNewActivity(this, intentUnderMaintenance);
			Utilities.finishThisActivityWithFadeOut(this);
			break;
	
		// Any status not listed above reruns the inherited validation and shows nothing to the
		// user.
		default:
			checkValidationAndEnableLogin();
			break;
		}		
	}
}
