/*
 * Shows a blocking screen whose text and button depend on which extra the launching intent
 * carries: the update key gives an update prompt, the maintenance key a retry prompt. A button
 * press checks the same extras in the same order. Update opens the store listing for the app
 * package, while maintenance finishes this screen and starts the login activity in a fresh task.
 * The update key is checked first, so it wins when both extras exist. With neither extra, the
 * layout's default text stays and the button does nothing.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Utilities;

public class Initial7ForceUpdateActivity extends Activity implements android.view.View.OnClickListener
{

	private Button btnUpdateApp;
	private TextView tvUpdateMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.force_update_layout);
		
		btnUpdateApp=(Button)findViewById(R.id.btn_update);
		tvUpdateMessage=(TextView)findViewById(R.id.tv_update_msg);
		btnUpdateApp.setOnClickListener(this);
		
		setDataOnIntent();
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_update:
			handleClickAccordingToIntent();
			break;
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void setDataOnIntent()
	{
		Intent dataIntent=getIntent();
		
		if(dataIntent.hasExtra(KeyConstants.KEY_UPDATE_APP))
		{
			btnUpdateApp.setText("Update");
			tvUpdateMessage.setText("Please update Melvafen to the latest version to continue.");
		}
		
		else if(dataIntent.hasExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE))
		{
			btnUpdateApp.setText("Retry");
			tvUpdateMessage.setText("Melvafen is under maintenance now, please try again later.");

		}
	}
	
	private void handleClickAccordingToIntent()
	{
		Intent dataIntent=getIntent();
		
		if(dataIntent.hasExtra(KeyConstants.KEY_UPDATE_APP))
		{
			// This screen is not finished here, so returning from the store shows the update
			// prompt again.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.melvafen")));

		}
		
		else if(dataIntent.hasExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE))
		{
			Intent loginIntent=new Intent(this,Initial1LoginScreenActivity.class);
			Utilities.finishThisActivityWithFadeOut(this);
			// These flags clear the existing task, so login starts a new back stack and Back from
			// it cannot return here.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK); 
			Utilities.startNewActivity(this, loginIntent);
		}
		
	}
	
}
