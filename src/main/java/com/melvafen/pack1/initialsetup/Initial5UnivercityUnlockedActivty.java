/*
 * Shows the screen for a university that has reached the sign-up threshold, using the name and
 * count passed in by the status screen. initialise binds the views, fills the labels and draws all
 * three rings full. The leaderboard button opens the leaderboard. The enter button records a
 * preference and starts the chat room list as the root of a fresh task.
 */
package com.melvafen.pack1.initialsetup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.widgets.PercentView;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class Initial5UnivercityUnlockedActivty extends Activity implements View.OnClickListener {

	private PercentView percentViewBlue;
	private PercentView percentViewBlack, percentViewTranceperent;
	private ImageButton imageButtonLeaderboard;
	private String strUnivercityName;
	private String strUnivercityStudentCount;
	private TextView textViewUnivName;
	private TextView tvUnivCount;
	private ImageView imageViewEnterHere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.univ_unlocked_screen_layout);
		initialise();
	}

	private void initialise() {
		// Both strings are read only when the name extra is present. Without it they stay null,
		// and string concatenation makes the labels show the literal text "null".
		if (getIntent().hasExtra(KeyConstants.KEY_UNIVERCITY_NAME)) {
			strUnivercityName = getIntent().getStringExtra(KeyConstants.KEY_UNIVERCITY_NAME);
			strUnivercityStudentCount = getIntent().getStringExtra(KeyConstants.KEY_UNIVERCITY_COUNT);
		}
		imageViewEnterHere = (ImageView) findViewById(R.id.img_enter_here);
		imageButtonLeaderboard = (ImageButton) findViewById(R.id.img_btn_leaderboard);
		percentViewBlack = (PercentView) findViewById(R.id.percentview_black);
		percentViewBlue = (PercentView) findViewById(R.id.percentview_green);
		percentViewTranceperent = (PercentView) findViewById(R.id.percentview_tranceperent);
		textViewUnivName = (TextView) findViewById(R.id.tv_univ_name);
		tvUnivCount = (TextView) findViewById(R.id.tv_univ_count);
		// 125 is the same value as MIN_USERS_COUNT in the status screen.
		tvUnivCount.setText(strUnivercityStudentCount + "/" + 125);
		textViewUnivName.setText(strUnivercityName + " IS UNLOCKED");

		// The blue ring is drawn full here, unlike the status screen, where it is sized from the
		// count.
		percentViewBlue.setPercentage(100);
		percentViewBlack.setPercentage(100);
		percentViewTranceperent.setPercentage(100);
		percentViewBlack.setColort(getResources().getColor(R.color.black_color));
		percentViewTranceperent.setColort(getResources().getColor(R.color.gray_circle));

		percentViewBlue.setColort(getResources().getColor(R.color.user_info_text_color));
		percentViewBlue.setBgColort(getResources().getColor(R.color.black_color));
		imageButtonLeaderboard.setOnClickListener(this);
		imageViewEnterHere.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.img_btn_leaderboard:
			eventInfo.put("Screen Name", "Not Enough Students");
			Utilities.logMPEventWithInfo("Not Enough Students", "Side Navigation Clicked", eventInfo, MParticle.EventType.UserPreference);
			Utilities.startNewActivity(this, new Intent(this, Initial6LiderboardActivity.class));
			break;
		case R.id.img_enter_here:
			eventInfo.put("Screen Name", "Not Enough Students");
			Utilities.logMPEventWithInfo("Not Enough Students", "Enter Melvafen", eventInfo, MParticle.EventType.UserPreference);
			
			// Stores 1 under preference key 9 before leaving this screen.
			MyPrefManager.saveData(Initial5UnivercityUnlockedActivty.this, 9, 1);
			Intent chatRoomListIntent = new Intent(this, Screen1ChatRoomListActivityMain.class);
			finish();
			// CLEAR_TASK with NEW_TASK makes the chat room list the only activity in its task, so
			// Back does not return to the setup screens.
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
			break;
		}
	}
}
