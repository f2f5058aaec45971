/*
 * Shows the user's anonymous profile: the handle, a coloured circle picked from the handle, and
 * the upvote and post counts. Every value is read from stored preferences whenever the view is
 * created and on each resume. The edit button logs an analytics event and opens the
 * anonymous-profile editor with the current handle.
 */
package com.melvafen.pack2.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

public class Screen2AnonymousProfileFragment extends Fragment implements View.OnClickListener{

	private TextView tvAnonymousName,tvPostCount,tvVoteCount;
	private ImageView imgEditRealProfile,imgUserAnonymousPic;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

	public static final Screen2AnonymousProfileFragment newInstance(ProfileInfoResponce.UserDetails userDetails,ProgressBar progressBar) {
		// Both arguments are ignored; everything shown comes from preferences.
		return new Screen2AnonymousProfileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View profileView = inflater.inflate(R.layout.profile_fragment_screen_anonymous, container, false);
		tvAnonymousName = (TextView) profileView.findViewById(R.id.tv_user_anynymous_name);
		tvPostCount = (TextView) profileView.findViewById(R.id.tv_post_counts);
		tvVoteCount =  (TextView) profileView.findViewById(R.id.tv_like_counts);
		imgEditRealProfile = (ImageView) profileView.findViewById(R.id.img_edit_profile);
		imgUserAnonymousPic = (ImageView) profileView.findViewById(R.id.img_profile_image);
		imgEditRealProfile.setOnClickListener(this);
		setDataToFields();
		return profileView;
	}
	@Override
	public void onResume() {
		super.onResume();
		setDataToFields();
	}

	private void setDataToFields() {

		// The casts require an Integer and a String stored under these keys.
		int votes = (Integer)MyPrefManager.getData(getActivity(), 34);
		String strPost = (String)MyPrefManager.getData(getActivity(), 24);
		tvAnonymousName.setText("@"+MyPrefManager.getData(getActivity(), 17));
		String userAnonymousName = ""+MyPrefManager.getData(getActivity(), 17);
		// The handle must have at least three characters, because getImageFromName cuts the last
		// three off.
		getImageFromName(userAnonymousName, imgUserAnonymousPic);
		// Plural only above one: 1 gives "1 UPVOTE", 5 gives "5 UPVOTES".
		if(votes>1){
			tvVoteCount.setText(votes +" UPVOTES");
		}else{
			tvVoteCount.setText(votes +" UPVOTE");
		}
		// A non-numeric stored post count throws NumberFormatException; "0" gives "0 POST".
		if(Integer.parseInt(strPost)>1){
			tvPostCount.setText(Integer.parseInt(strPost)+" POSTS");
		}else{
			tvPostCount.setText(Integer.parseInt(strPost)+" POST");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_edit_profile:
			Map<String,String> eventInfo = new HashMap<String,String>();
			eventInfo.put("Screen Name", "Anonymous Screen");
			Utilities.logMPEventWithInfo("Anonymous Screen", "Edit Profile Clicked",eventInfo,MParticle.EventType.UserPreference);
			Intent editanonymusIntent= new Intent(getActivity(), Screen2EditAnonymousProfileActivity.class);
			// Passes the handle as currently stored, not the one shown on screen.
			String strAnonymousName = (String)MyPrefManager.getData(getActivity(), 17);
			editanonymusIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, strAnonymousName);
			startActivity(editanonymusIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Drops the last three characters and compares the rest, ignoring case, with colour names:
	 * "Blue123" becomes "Blue" and shows the blue circle. With no match the image is left
	 * unchanged, and a name shorter than three characters throws StringIndexOutOfBoundsException.
	 */
	private void getImageFromName(String strName,ImageView imageView){
		Logger.logger("getImageFromName",strName.substring(0, strName.length()-3));
		if(strName.substring(0, strName.length()-3).equalsIgnoreCase("blue")){
			imageView.setImageResource(R.drawable.img_blue_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("green")){
			imageView.setImageResource(R.drawable.img_green_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("red")){
			imageView.setImageResource(R.drawable.img_red_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("gray")){
			imageView.setImageResource(R.drawable.img_gray_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("yellow")){
			imageView.setImageResource(R.drawable.img_yellow_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("purple")){
			imageView.setImageResource(R.drawable.img_purple_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("orange")){
			imageView.setImageResource(R.drawable.img_orange_circle);
		}else if(strName.substring(0, strName.length()-3).equalsIgnoreCase("brown")){
			imageView.setImageResource(R.drawable.img_brown_circle);
		}
	}


}
