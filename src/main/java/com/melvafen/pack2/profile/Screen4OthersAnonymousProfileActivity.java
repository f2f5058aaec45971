/*
 * Shows another user's anonymous profile: an avatar circle, the @name, and post and upvote counts.
 * onCreate builds the screen, initialise reads the user id and a first name from the launching
 * intent, and callProfileDetailsWebservice fetches the profile. After a failure the request
 * reissues itself while Utilities.shouldRetry permits, with the count kept in mProfileFailures. A
 * reply is routed by its status code to setDataToFields or to an alert. The progress bar is shown
 * before each request and hidden in both callbacks.
 */
package com.melvafen.pack2.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen4OthersAnonymousProfileActivity extends Activity {
	private ImageView imgProfile;

	private TextView tvAnonymousName, tvPostCount, tvVoteCount;
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	private ProgressBar progressBarActivityIndicater;
	private String TAG = "OthersAnonymousProfileActivity";

	/**
	 * Set only when the intent carries KEY_USER_ID; otherwise it stays null, and the string
	 * concatenation in the request sends the text "null".
	 */
	private String strOtherUserId;
	// failures in a row of the profile request, for Utilities.shouldRetry
	private int mProfileFailures;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otheers_anonymous_profile_screen);
		// initialise must run first, because it binds the views and reads strOtherUserId, and the
		// request uses both.
		initialise();
		callProfileDetailsWebservice();
	}

	
	private void callProfileDetailsWebservice() {
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		WebserviceBuilder.ProfileInfo repo = ServiceClient.getInstance().getClient(this, WebserviceBuilder.ProfileInfo.class);
		repo.getUserProfileInfo(""+strOtherUserId, new Callback<ProfileInfoResponce>() {

			@Override
			public void success(ProfileInfoResponce profileInfoResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Resetting the count on success gives each later run of failures the full number
				// of retries again.
				mProfileFailures = 0;
				Logger.logger(TAG, profileInfoResponce.Status.statusMsg);
				checkProfileresponceAndShowAlert(profileInfoResponce);

			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// A failure reissues the same request while Utilities.shouldRetry allows it;
				// otherwise it shows the alert.
				if(Utilities.shouldRetry(Screen4OthersAnonymousProfileActivity.this, ++mProfileFailures)) {
					callProfileDetailsWebservice();
			    }else {
			    	Utilities.showAlertDialogWithTitle(Screen4OthersAnonymousProfileActivity.this,"Oops!","MelvaFen had a hiccup. Try again in a couple seconds.");
			    	
			    }
			}
		});

	}

	private void initialise() {
		
		if (getIntent().hasExtra(KeyConstants.KEY_USER_ID)) {
			strOtherUserId = getIntent().getStringExtra(KeyConstants.KEY_USER_ID);
		}
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		imgProfile = (ImageView) findViewById(R.id.img_profile_image);
		tvAnonymousName = (TextView) findViewById(R.id.tv_user_anynymous_name);
		tvPostCount = (TextView) findViewById(R.id.tv_post_counts);
		tvVoteCount = (TextView) findViewById(R.id.tv_like_counts);

		// The intent's name is shown at once as a placeholder; a status-1 reply overwrites both
		// the avatar and the @name with the server's value.
		if (getIntent().hasExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME)) {
			Logger.logger(TAG, "----------- anony name---------"+getIntent().getStringExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME));
			getImageFromName(getIntent().getStringExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME), imgProfile);
			tvAnonymousName.setText("@" + getIntent().getStringExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME));
		}
	}
	
	
	protected void checkProfileresponceAndShowAlert(ProfileInfoResponce profileInfoResponce) {
		Logger.logger(TAG, "-----checkProfileresponceAndShowAlert---");

		// Status 1 fills the fields, while 2 and 3 show an error alert. Any other code leaves the
		// screen as it is, still showing the intent's name.
		switch (profileInfoResponce.Status.status) {

		case 1:
			setDataToFields(profileInfoResponce);

			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");

			break;
		case 3:
			Utilities.showAlertDialogWithTitle(this, "Error", "No Data Found");

			break;

		default:
			break;
		}
	}
	

	
	private void setDataToFields(ProfileInfoResponce profileInfoResponce) {
		int upvotes = profileInfoResponce.UserDetails.numberOfAnnonymousUpvotes;
		// The post count arrives as a string and is parsed below; text that is not a whole number
		// makes Integer.parseInt throw NumberFormatException.
		String strPost = profileInfoResponce.UserDetails.numberOfAnonymousPosts;
		getImageFromName(profileInfoResponce.UserDetails.userAnonymousName, imgProfile);
		tvAnonymousName.setText("@" + profileInfoResponce.UserDetails.userAnonymousName);

		// Only counts above 1 take the plural, so 0 and 1 both read singular: 0 UPVOTE, 1 UPVOTE,
		// 2 UPVOTES.
		if (upvotes > 1) {
			tvVoteCount.setText(upvotes + " UPVOTES");
		} else {
			tvVoteCount.setText(upvotes + " UPVOTE");
		}
		
		// The same rule applies to posts. The string is parsed once for the comparison and again
		// for the text, so "3" gives 3 POSTS.
		if(Integer.parseInt(strPost) > 1) {
			tvPostCount.setText(Integer.parseInt(strPost) + " POSTS");
		}else {
			tvPostCount.setText(Integer.parseInt(strPost) + " POST");
		}
		
	}
	
	/**
	 * Picks the avatar colour by dropping the last three characters of the name and matching the
	 * rest case-insensitively against eight colour words. For example, "Purple482" becomes
	 * "Purple", which gives the purple circle. A prefix that matches no colour leaves the image
	 * view unchanged, and the name needs at least three characters for substring to succeed.
	 */
	private void getImageFromName(String strName, ImageView imageViewUserProfilePic) {
		Logger.logger("getImageFromName", strName.substring(0, strName.length() - 3));
		if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("blue")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_blue_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("green")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_green_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("red")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_red_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("gray")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_gray_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("yellow")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_yellow_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("purple")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_purple_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("orange")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_orange_circle);
		} else if (strName.substring(0, strName.length() - 3).equalsIgnoreCase("brown")) {
			imageViewUserProfilePic.setImageResource(R.drawable.img_brown_circle);
		}

	}
}
