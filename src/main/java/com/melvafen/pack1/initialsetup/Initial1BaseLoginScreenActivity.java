/*
 * Holds login logic shared by subclasses, built on the location-finder activity. Watchers on the
 * username and password boxes enable the submit button only while both hold text, and
 * validateFields marks empty fields before a submit. After a login reply, saveDataAndResdirectUser
 * may show a welcome dialog first, then redirectUser stores the user's details in preferences,
 * opens the next screen, and empties the cached chat room lists and local tables. A subclass must
 * assign the view fields before it calls setListenerToEditTexts.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.location.Screen1MelvafenLocationFinderActivity;
import com.melvafen.pack0.modelclasses.LoginResponce;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.mparticle.MParticle;

import java.sql.SQLException;

public class Initial1BaseLoginScreenActivity extends Screen1MelvafenLocationFinderActivity {
	
	public Button btnSubmit;
	public ImageButton imgBtnPasswordValidInvalid;
	public ImageButton imgBtnUserNameValidInvalid;
	public TextView textViewForgotPassword;
	public EditText edtPassword;
	public EditText edtUserName;
	public ProgressBar progressBarActivityIndicater;
	public LoginResponce loginResponce;
	public Button btnUserNameValidInvalid;
	private String TAG="BaseLoginScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only length is checked, so a single space counts as valid. The button's text color follows
	 * its enabled state.
	 */
	public void checkValidationAndEnableLogin() {
		boolean isUsernameValid=false;
		boolean isPasswordValid=false;
		
		if(edtUserName.getText().toString().length()> 0   ){
			isUsernameValid=true;
		}
		
		if(edtPassword.getText().toString().length()> 0   ){
			isPasswordValid=true;
		}
	
		if(isUsernameValid && isPasswordValid){
			btnSubmit.setEnabled(true);
			btnSubmit.setTextColor(getResources().getColor(R.color.user_info_text_color));
		}else
		{
			btnSubmit.setEnabled(false);
			btnSubmit.setTextColor(getResources().getColor(R.color.hint_color));
		}
		
	}

	public void setListenerToEditTexts() {
		edtUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An analytics event is logged on every username change, so typing five characters
				// logs five events.
				Utilities.logMPEvent("Log In", "Username Input", MParticle.EventType.UserContent); 

				// Both branches re-check the button. The username watcher only hides the mark when
				// the box is emptied and never shows a valid mark, while the password watcher
				// always shows a mark: invalid when empty, valid otherwise.
				if (s.toString().length() == 0) {
					imgBtnUserNameValidInvalid.setVisibility(View.INVISIBLE);
					checkValidationAndEnableLogin();
				} else {
					checkValidationAndEnableLogin();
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

		edtPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() == 0) {
					checkValidationAndEnableLogin();
					imgBtnPasswordValidInvalid.setVisibility(View.VISIBLE);
					imgBtnPasswordValidInvalid.setImageResource(R.drawable.btn_field_invalid);
				} else {
					checkValidationAndEnableLogin();
					imgBtnPasswordValidInvalid.setVisibility(View.VISIBLE);
					imgBtnPasswordValidInvalid.setImageResource(R.drawable.btn_field_valid);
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

	}

	/**
	 * Both fields are checked without stopping early, so one call updates both marks. A filled
	 * field has its mark hidden, which differs from the password watcher that shows a valid mark.
	 */
	public boolean validateFields() {
		boolean iSFieldsValid=true;
		
		if (edtUserName.getText().toString().length() == 0) {
			imgBtnUserNameValidInvalid.setVisibility(View.VISIBLE);
			imgBtnUserNameValidInvalid.setImageResource(R.drawable.btn_field_invalid);
			iSFieldsValid= false;
		}else
		{
			imgBtnUserNameValidInvalid.setVisibility(View.INVISIBLE);
		}
		
		
		if (edtPassword.getText().toString().length() == 0) {
			imgBtnPasswordValidInvalid.setVisibility(View.VISIBLE);
			imgBtnPasswordValidInvalid.setImageResource(R.drawable.btn_field_invalid);
			iSFieldsValid= false;
		}else
		{
			imgBtnPasswordValidInvalid.setVisibility(View.INVISIBLE);
		}

		return iSFieldsValid;
	}

	
	void redirectUser(LoginResponce mLoginResponce) {
		Logger.logger(TAG,"=========mLoginResponce.UserDetails.userId===========" + mLoginResponce);
		// The user id, university status and university id are parsed with Integer.parseInt before
		// any save, so a non-numeric value throws NumberFormatException and nothing is stored.
		int userId = Integer.parseInt(mLoginResponce.UserDetails.userId);
		String userNAme = mLoginResponce.UserDetails.userName;
		String userEmail = mLoginResponce.UserDetails.userEmail;
		String profilePic = mLoginResponce.UserDetails.profilePic;
		String confirmationStatus = mLoginResponce.UserDetails.confirmationStatus;
		String facebookLink=mLoginResponce.UserDetails.facebook_link;
		String twitterLink=mLoginResponce.UserDetails.twitter_link;
		String instagramLink=mLoginResponce.UserDetails.instagram_link;
		int univercityStatus=Integer.parseInt(mLoginResponce.UserDetails.universityStatus);
		int univercityId=Integer.parseInt(mLoginResponce.UserDetails.universityId);
		
		// Each value goes under its own numeric key of MyPrefManager, and readers elsewhere must
		// use the same keys.
		MyPrefManager.saveData(this, 1, userId);
		MyPrefManager.saveData(this, 2, userNAme);
		MyPrefManager.saveData(this, 3, userEmail);
		MyPrefManager.saveData(this, 4, profilePic);

		MyPrefManager.saveData(this, 5, confirmationStatus);
		MyPrefManager.saveData(this, 7, twitterLink);
		MyPrefManager.saveData(this, 8, instagramLink);
		MyPrefManager.saveData(this, 6, facebookLink);
		
		MyPrefManager.saveData(this, 10, univercityId);
		MyPrefManager.saveData(this, 9, univercityStatus);

        // Each stored flag records whether its link is non-empty, so an empty twitter link stores
        // false under key 20.
        if(mLoginResponce.UserDetails.twitter_link.length()==0)
        	MyPrefManager.saveData(this, 20, false);
        else
        	MyPrefManager.saveData(this, 20, true);
		
        if(mLoginResponce.UserDetails.facebook_link.length()==0)
           MyPrefManager.saveData(this, 21, false);
        else
	       MyPrefManager.saveData(this, 21, true);
        
        if(mLoginResponce.UserDetails.instagram_link.length()==0)
	       MyPrefManager.saveData(this, 28, false);
        else
	       MyPrefManager.saveData(this, 28, true);
	    
		// University status 0 leads to Initial3SendMeNotificationActivity, and any other status
		// starts the notification client and opens the chat room list. The clear-task flags leave
		// the new screen alone in its task, so Back does not return to login.
		if(univercityStatus==0)
		{
			Intent showUnivStatus = new Intent(Initial1BaseLoginScreenActivity.this,Initial3SendMeNotificationActivity.class);
			showUnivStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			Utilities.startNewActivity(this, showUnivStatus);
			finish();
		}else
		{
			((MelvafenApplicationClass) getApplication()).startNotificationClient(null);
			Intent chatRoomListIntent = new Intent(Initial1BaseLoginScreenActivity.this,Screen1ChatRoomListActivityMain.class);
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
		    finish();
		}
		
		// finish() does not end this method, so the cached lists are still cleared and the tables
		// wiped after the next screen has been requested.
		MelvafenApplicationClass.setAllChatRoomListResponce(null);
	    MelvafenApplicationClass.setMyChatRoomListResponce(null);
		
		//==========IMP : cleare All Database Table=========
		try{
			DatabaseManager.getInstance().cleareTable();
			BlockedUserDatabaseManager.getInstance().cleareBlockedUserTableTable();
		}catch(SQLException ex){
			ex.printStackTrace();
		}
		}
	
	public void saveDataAndResdirectUser(final LoginResponce mLoginResponce) {
		
		// A loginStatus of "0" shows the welcome dialog and waits for its button before
		// redirecting. Any other value redirects at once.
		if(mLoginResponce.UserDetails.loginStatus.equals("0"))
		{
			   final Dialog dialog = new Dialog(Initial1BaseLoginScreenActivity.this);
		       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		       // A transparent window background lets only the layout's own background show.
		       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	           dialog.setContentView(R.layout.on_board_layout);
	           // The dialog cannot be cancelled, so its button is the only way past it to
	           // redirectUser.
	           dialog.setCancelable(false);
	           dialog.show();
	           // The view is looked up on the dialog after setContentView, since the button
	           // belongs to the dialog's layout and not to the activity's.
	           TextView tvOk=(TextView) dialog.findViewById(R.id.tv_i_am_ready);
			 
			   tvOk.setOnClickListener(new View.OnClickListener() {		 
				 @Override
				 public void onClick(View view) {
					 dialog.dismiss();
					 redirectUser(mLoginResponce);
					 Utilities.logMPEvent("Welcome Pop Up", "Get Started Clicked", MParticle.EventType.UserPreference); 
				 }
			  });
		}else
		{
			redirectUser(mLoginResponce);
		}
		
	}

}
