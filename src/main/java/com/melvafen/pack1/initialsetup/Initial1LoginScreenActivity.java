/*
 * Login screen that inflates its layout, binds the inherited widget fields, and attaches the
 * inherited text listeners. If the network location provider is off, it also offers a shortcut to
 * the location settings. Pressing submit logs an event, runs validateFields, and then sends the
 * username, password, app version, stored device token and device ID to the login web service. The
 * request shows the progress bar until a callback hides it. checkLoginStatusAndShowAlert then
 * routes by the returned status code: it saves and redirects, shows an alert, or replaces this
 * screen with the force-update screen.
 */
package com.melvafen.pack1.initialsetup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.LoginResponce;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login screen activity
 */

public class Initial1LoginScreenActivity extends Initial1BaseLoginScreenActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	
	private String TAG = "Initial1LoginScreenActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must be inflated before intitialise, because findViewById returns null for views
	// not yet in the content view.
	setContentView(R.layout.login_screen_activity);
	
	
		intitialise();
		// Listeners are attached only after intitialise has bound the fields they use.
		setListenerToEditTexts();
		
		
		// The activity keeps running whether or not the dialog is accepted; only OK opens the
		// system location settings.
		if(!Utilities.isNetworkProviderOn(Initial1LoginScreenActivity.this)){
			
			Utilities.showAlertDialogWithTitleListener(this, "Almost there!", "Plsease enable location service", new AlertDialogClickedListener() {
				@Override
				public void onOkClickedListsner() {
					 Intent mIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					 Utilities.startNewActivity(Initial1LoginScreenActivity.this, mIntent);
				}
			});

		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		closeKeyBoard();

	}

	private void closeKeyBoard() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses edtPassword's window token, so onPause relies on intitialise having bound
		// edtPassword.
		keyboard.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
	}
	
	
	private void intitialise(){
		edtUserName = (EditText) findViewById(R.id.edt_user_name);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        textViewForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
       
        imgBtnUserNameValidInvalid = (ImageButton) findViewById(R.id.img_btn_user_name_valid_invalid);
        imgBtnPasswordValidInvalid = (ImageButton) findViewById(R.id.img_btn_password_valid_invalid);
        
        progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
        
       
        btnSubmit.setOnClickListener(this);
        // Submit starts disabled, and nothing in this class enables it again.
        btnSubmit.setEnabled(false);
        textViewForgotPassword.setOnClickListener(this);
        
        }
	
	
	@Override
	public void onClick(View v) {
		// A fresh map is built per click, and both branches tag it with the same screen name
		// before logging.
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.tv_forgot_password:
			eventInfo.put("Screen Name","Log In");		
			Utilities.logMPEventWithInfo("Log In", "Forgot Password", eventInfo, MParticle.EventType.UserPreference);
		
			Utilities.startNewActivity(Initial1LoginScreenActivity.this, new Intent(Initial1LoginScreenActivity.this,Initial2ForgotPasswordActivity.class));
			break;
			
		case R.id.btn_submit:
			eventInfo.put("Screen Name","Log In");
			
			Utilities.logMPEventWithInfo("Log In", "Log In Clicked", eventInfo, MParticle.EventType.UserPreference);
			
			
			// The request is sent only when validateFields returns true; otherwise the click just
			// logs the event.
			if(validateFields()){
				callLoginAsynkTakNew();
			}
			
			break;
		}
	}
	
	
	//########################## Login Code ##########################
	private void callLoginAsynkTakNew() {
		// The progress bar is shown here and hidden in both the success and failure callbacks, so
		// it never stays visible after a response.
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		String strUserName = edtUserName.getText().toString();
		String strUserPassword = edtPassword.getText().toString();
		String strAapVersion = Utilities.getAppVersion(Initial1LoginScreenActivity.this);
		// The device token is read from preferences with key 16 and cast to String before being
		// sent.
		String strDeviceToken=(String) MyPrefManager.getData(Initial1LoginScreenActivity.this, 16);
    	String strDeviceId=Utilities.getDeviceId(Initial1LoginScreenActivity.this);
		
        WebserviceBuilder.LoginUser mLoginUserWebService = ServiceClient.getInstance().getClient(Initial1LoginScreenActivity.this, WebserviceBuilder.LoginUser.class);
        // The third argument is the constant "2" on every request, and the response is parsed into
        // LoginResponce for checkLoginStatusAndShowAlert.
        mLoginUserWebService.loginuser(strUserName, strUserPassword, "2" ,strAapVersion,strDeviceToken,strDeviceId,new retrofit.Callback<LoginResponce>() {
			
							@Override
							public void success(LoginResponce mLoginResponce, Response response) {
								progressBarActivityIndicater.setVisibility(View.GONE);
								checkLoginStatusAndShowAlert(mLoginResponce);
								
							}

							@Override
							public void failure(RetrofitError error) {
								progressBarActivityIndicater.setVisibility(View.GONE);
								// Every failure, whether network or HTTP, maps to this same
								// generic alert; no error details reach the user.
								Utilities.showAlertDialogWithTitle(Initial1LoginScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
							}
						});
	}
	
		
	protected void checkLoginStatusAndShowAlert(LoginResponce mLoginResponce) {
		
			// Only status 1 can save data and redirect, and only when confirmationStatus is not
			// "0". A status-1 response with confirmationStatus "0" shows the verify-email alert
			// and the user stays on this screen.
			switch (mLoginResponce.Status.status) {
			case 1:// login success
				Logger.logger(TAG, "Status -> 1");
				if (mLoginResponce.UserDetails.confirmationStatus.equals("0")) {
					Utilities.showAlertDialogWithTitle(this,"Oops!","Looks like your email hasn't been verified yet. Don't stress, check your email and you should be good to go.");
				}else{
					saveDataAndResdirectUser(mLoginResponce);
				}
				
				break;
				
			// Status 2 is only logged; the user gets no message, and the progress bar is already
			// hidden.
			case 2:
				Logger.logger(TAG, "Status -> 2");
				break;
				
			case 3:// login failed
				Logger.logger(TAG, "Status -> 3");
				Utilities.showAlertDialogWithTitle(this, "Oops!","Looks like your Username/Password don't match up. Try again");
				break;
				
			// Statuses 500 and 502 both open Initial7ForceUpdateActivity and differ only in which
			// extra key is set (each uses its key as the value). Finishing this activity removes
			// the login screen from the back stack.
			case 500:
				Logger.logger(TAG, "Status -> 500");
				Intent updateAppIntent = new Intent(Initial1LoginScreenActivity.this,Initial7ForceUpdateActivity.class);
				updateAppIntent.putExtra(KeyConstants.KEY_UPDATE_APP, KeyConstants.KEY_UPDATE_APP);
				Utilities.startNewActivity(Initial1LoginScreenActivity.this, updateAppIntent);
				Utilities.finishThisActivityWithFadeOut(Initial1LoginScreenActivity.this);
				break;	
				
			case 502:
				Logger.logger(TAG, "Status -> 502");
				Intent cunstructionAppIntent=new Intent(Initial1LoginScreenActivity.this,Initial7ForceUpdateActivity.class);
				cunstructionAppIntent.putExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE, KeyConstants.KEY_APP_UNDER_MAINTANANCE);
				Utilities.startNewActivity(Initial1LoginScreenActivity.this, cunstructionAppIntent);
				Utilities.finishThisActivityWithFadeOut(Initial1LoginScreenActivity.this);
				break;
			// Any other status code is ignored silently.
			default:
				break;
			}
	}
	
	/**
	 * If pull to refresh enabled on particular activity
	 */

	@Override
	public void onRefresh() {
		
	}	
}
