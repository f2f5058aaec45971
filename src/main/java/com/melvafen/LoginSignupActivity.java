/*
 * Welcome screen with log-in and sign-up links, built on the location-finder activity it extends.
 * A tap logs an mParticle event tagged with the screen name, then starts either the login screen
 * or the university list that begins sign-up. On creation it also asks the user to turn on
 * location when the network location provider is off.
 */
package com.melvafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvafen.pack0.location.Screen1MelvafenLocationFinderActivity;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.initialsetup.Initial0UnivercityListActivityNew;
import com.melvafen.pack1.initialsetup.Initial1LoginScreenActivity;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class LoginSignupActivity extends Screen1MelvafenLocationFinderActivity implements View.OnClickListener{

	private TextView tvLogin;
	private TextView tvSignUp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout and listeners are set only after the parent's onCreate has run.
		initialise();
		
		// The dialog only prompts: OK opens the system location settings, and the screen stays
		// usable either way.
		if (!Utilities.isNetworkProviderOn(this)) {
			Utilities.showAlertDialogWithTitleListener(this,"Almost there!","Plsease enable location service",new AlertDialogClickedListener() {
				@Override
				public void onOkClickedListsner() {
					Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					Utilities.startNewActivity(LoginSignupActivity.this, myIntent);
				}
			});
		}
	}
	
	private void initialise() {
		setContentView(R.layout.login_sign_up_screen_activity_layout);
		
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvSignUp = (TextView) findViewById(R.id.tv_sign_up_text);
		
		tvLogin.setOnClickListener(this);
		tvSignUp.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each tap gets a new map, which carries the screen name for the analytics event.
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.tv_login:
			eventInfo.put("Screen Name", "Welcome Screen");
			Utilities.logMPEventWithInfo("Welcome Screen", "Log In Clicked", eventInfo, MParticle.EventType.UserPreference);
			Utilities.startNewActivity(LoginSignupActivity.this, new Intent(LoginSignupActivity.this, Initial1LoginScreenActivity.class));
			break;
		case R.id.tv_sign_up_text:
			eventInfo.put("Screen Name", "Welcome Screen");
			Utilities.logMPEventWithInfo("Welcome Screen", "Sign Up Clicked", eventInfo, MParticle.EventType.UserPreference);
			Utilities.startNewActivity(LoginSignupActivity.this, new Intent(LoginSignupActivity.this, Initial0UnivercityListActivityNew.class));
			break;
		default:
			break;
		}
	}
}
