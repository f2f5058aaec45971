/*
 * Invite screen offering two ways to send the same invitation text, by SMS or by email. Before
 * sending, each way logs an mParticle event whose Medium value tells the two apart; the back
 * button only finishes the activity.
 */
package com.melvafen.pack5.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvafen.R;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class Screen2InviteFriendsActivity extends Activity implements
		View.OnClickListener {


	private RelativeLayout relLayInviteViasms, relLayInviteViaEmail;
	private ImageView imgBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		initialise();
	}

	/**
	 * initialise all resources
	 */
	private void initialise() {
		
		// init
		relLayInviteViasms = (RelativeLayout) findViewById(R.id.rel_lay_invite_via_sms);
		relLayInviteViaEmail = (RelativeLayout) findViewById(R.id.rel_lay_invite_via_email);
		imgBackBtn = (ImageView) findViewById(R.id.img_btn_back);
		
		// set onClick listeners
		relLayInviteViasms.setOnClickListener(this);
		relLayInviteViaEmail.setOnClickListener(this);
		imgBackBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// A new map is made for each click and filled only by the two invite cases.
		Map<String, String> eventInfo = new HashMap<String, String>();
		
		switch (v.getId()) {
		
		case R.id.img_btn_back:
			finish();
			break;
			
		case R.id.rel_lay_invite_via_sms:
			
			eventInfo.put("Medium","Via Sms");
			eventInfo.put("Screen Name","Invite Friends");
			Utilities.logMPEventWithInfo("Invite Friends", "Invite Friends", eventInfo, MParticle.EventType.UserPreference);
			
			// The SMS app is picked by its MIME type, and the message body travels in the sms_body
			// extra.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body",
					"Check out MelvaFen for smart phones. Download it today from http://www.campus-messenger.example");
			startActivity(smsIntent);
			
			break;

		case R.id.rel_lay_invite_via_email:
			
			eventInfo.put("Medium","via_email");
			eventInfo.put("Screen Name","Invite Friends");
			Utilities.logMPEventWithInfo("Invite Friends", "Invite Friends", eventInfo, MParticle.EventType.UserPreference);
			
			// Only the subject is passed in; the body text is fixed inside sendEmail.
			sendEmail("MelvaFen invitation");

			break;

		default:
			break;
		}
	}


	private void sendEmail(String strSubjedct) {

		// compose the invitation directly in the Gmail app
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setType("plain/text");
		sendIntent.setData(Uri.parse(""));
		sendIntent
				.setClassName("com.google.android.gm",
						"com.google.android.gm.ComposeActivityGmail");
		// An empty recipient array leaves the To field for the user to fill.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, strSubjedct);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"Check out MelvaFen for smart phones. Download it today from http://www.campus-messenger.example");
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			// that app is not installed: nothing opens
		}

	}

}
