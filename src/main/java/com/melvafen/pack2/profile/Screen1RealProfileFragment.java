/*
 * Shows the signed-in user's real profile and lets them replace the profile picture. Name, handle,
 * bio, picture and social-link icons come from stored preferences, while the post and upvote
 * counts come from the UserDetails handed to newInstance. newInstance keeps those details and the
 * progress bar in static fields, so it must run before the view is built. A new picture goes
 * through this path: the media dialog, then the camera or gallery, then mFileTemp, then the crop
 * activity, then a decoded bitmap, then a multipart upload. The parsed upload response stores the
 * new values and redraws the fields.
 */
package com.melvafen.pack2.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.InternalStorageContentProvider;
import com.melvafen.R;
import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack0.modelclasses.UpdateProfilePicEvent;
import com.melvafen.pack0.network.AsyncTaskCompleteListener;
import com.melvafen.pack0.network.ImageUploadAsyncTask;
import com.melvafen.pack0.network.TwitterLoginListener;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.CircleTransform;
import com.mparticle.MParticle;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.entity.mime.content.StringBody;

public class Screen1RealProfileFragment extends Fragment implements View.OnClickListener, TwitterLoginListener{

	private ImageView imgChangeProfilePic,imageProfilePic;
	private TextView tvUserName,tvAnonymousName;
	private ImageView imgEditRealProfile;
	/**
	 * Static, so every instance reads what the latest newInstance call stored; setDataToFields
	 * dereferences it, so a null value fails there.
	 */
	private static ProfileInfoResponce.UserDetails mUserdetails;
	/**
	 * Shown when an upload starts and hidden only in the upload result callback.
	 */
	private static ProgressBar mProgressBar;
	private TextView tvUserBio;
	private TextView tvPostCount,tvVoteCount;
	private  ImageView imgFacebook,imgTwitter,imgInstagram;

	/** PIC related variables **/
	public File mFileTemp;
	/**
	 * Request codes that onActivityResult switches on to tell which started activity returned.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 2;
	private static final int REQUEST_CODE_GALLERY = 1;
	private static final int REQUEST_CODE_CROP_IMAGE = 3;
	/**
	 * One file receives the camera output, the gallery copy and the crop result, so each new pick
	 * overwrites the last.
	 */
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private Dialog mideaSelectDialog;
	/**
	 * Decoded from mFileTemp after cropping and read by the upload; null means nothing is ready to
	 * upload.
	 */
	private Bitmap imageToUploadBitmp;
	private final String TAG = "RealProfileFragment";

	/**
	 * Details go into static fields rather than fragment arguments, so they are not carried by the
	 * fragment instance itself.
	 */
	public static final Screen1RealProfileFragment newInstance(ProfileInfoResponce.UserDetails userDetails,ProgressBar progressBar) {
		Screen1RealProfileFragment f = new Screen1RealProfileFragment();
		mUserdetails = userDetails;
		mProgressBar = progressBar;
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads preferences on every resume, so values stored while the fragment was in the
		// background appear.
		setDataToFields();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View profileView = inflater.inflate(R.layout.profile_fragment_screen_real, container, false);
		imgChangeProfilePic = (ImageView) profileView.findViewById(R.id.img_change_profile_image);
		imageProfilePic = (ImageView) profileView.findViewById(R.id.img_profile_image);
		tvUserName = (TextView) profileView.findViewById(R.id.tv_user_profile_name);
		tvAnonymousName = (TextView) profileView.findViewById(R.id.tv_user_anynymous_name);
		imgEditRealProfile = (ImageView) profileView.findViewById(R.id.img_edit_profile);
		tvUserBio = (TextView) profileView.findViewById(R.id.edt_bio_info);
		tvPostCount = (TextView) profileView.findViewById(R.id.tv_post_counts);
		tvVoteCount = (TextView) profileView.findViewById(R.id.tv_like_counts);
		imgFacebook = (ImageView) profileView.findViewById(R.id.img_share_via_facebook);
		imgTwitter = (ImageView) profileView.findViewById(R.id.img_share_via_twitter);
		imgInstagram = (ImageView) profileView.findViewById(R.id.img_share_via_instagram);
		imgInstagram.setOnClickListener(this);
		imgFacebook.setOnClickListener(this);
		imgTwitter.setOnClickListener(this);
		imageProfilePic.setOnClickListener(this);
		imgEditRealProfile.setOnClickListener(this);
		setDataToFields();
		// Attach listener
		imgChangeProfilePic.setOnClickListener(this);

		// The temp file goes to the external storage root when it is mounted, otherwise to the
		// app's files directory; takePicture checks the same state to pick a matching camera
		// output Uri.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		}
		else {
			mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		return profileView;
	}

	private void setDataToFields() {
		tvAnonymousName.setText("@"+MyPrefManager.getData(getActivity(), 2));
		tvUserName.setText(""+MyPrefManager.getData(getActivity(), 18));
		String userBio = (String)MyPrefManager.getData(getActivity(), 19);
		// The cast and length call need a non-null String stored under this key; an empty bio
		// hides the view entirely.
		if(userBio.length()<=0){
			tvUserBio.setVisibility(View.GONE);
		}else{
			tvUserBio.setVisibility(View.VISIBLE);
			tvUserBio.setText(userBio);
		}
		// A non-empty picture URL is loaded with Picasso, cut to a circle, with the placeholder
		// shown until it arrives; an empty value shows the placeholder directly.
		if(MyPrefManager.getData(getActivity(), 22).toString().length()>0){
			Picasso.with(getActivity())
					.load(""+MyPrefManager.getData(getActivity(), 22))
					.transform(new CircleTransform())
					.placeholder(R.drawable.user_image_placeholder)
					.into(imageProfilePic);
		}else{
			imageProfilePic.setImageResource(R.drawable.user_image_placeholder);
		}

		// Plural only above one: 0 gives "0 UPVOTE", 1 gives "1 UPVOTE", 2 gives "2 UPVOTES".
		if(mUserdetails.numberOfRealUpvotes > 1){
			tvVoteCount.setText(mUserdetails.numberOfRealUpvotes +" UPVOTES");
		}else{
			tvVoteCount.setText(mUserdetails.numberOfRealUpvotes +" UPVOTE");
		}
		// The post count is a string parsed each time, so "3" gives "3 POSTS"; a non-numeric value
		// throws NumberFormatException.
		if(Integer.parseInt(mUserdetails.numberOfPosts)>1){
			tvPostCount.setText(Integer.parseInt(mUserdetails.numberOfPosts)+" POSTS");
		}else{
			tvPostCount.setText(Integer.parseInt(mUserdetails.numberOfPosts)+" POST");
		}
		//Setting Up Facebook Icons

		boolean isConnected = (Boolean)MyPrefManager.getData(getActivity(), 21);
		// Each icon's background follows a stored Boolean flag; the casts require those keys to
		// hold Boolean values.
		if(isConnected){
			imgFacebook.setBackgroundResource(R.drawable.img_share_facebook_active);
		}else{
			imgFacebook.setBackgroundResource(R.drawable.fb_inactive);
		}
		//Setting up Twitter Icons
		if((Boolean)MyPrefManager.getData(getActivity(), 20)) {
			imgTwitter.setBackgroundResource(R.drawable.img_share_twitter_active);
		}else{
			imgTwitter.setBackgroundResource(R.drawable.twitter_inactive);
		}
		//Setting up Instagram Icons
		if((Boolean)MyPrefManager.getData(getActivity(), 28)){
			imgInstagram.setBackgroundResource(R.drawable.img_share_instagram_active);
		}else{
			imgInstagram.setBackgroundResource(R.drawable.instagram_inactive);
		}
	}
	/***
	 * Get content from Gallery
	 */
	private void openGallery() {
		// The picked content Uri comes back in data.getData() under REQUEST_CODE_GALLERY.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}
	/***
	 * Start Crop Activity for the temp photo file
	 */
	private void startCropImage() {
		// The crop activity is given mFileTemp's path, and the cropped image is later decoded from
		// mFileTemp itself; aspect 2:2 makes the crop square.
		Intent intent = new Intent(getActivity(), CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return here, before the switch and before the super call.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY: {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				
				// The picked content is copied into mFileTemp so the crop activity gets a plain
				// file path.
				inputStream = getActivity().getContentResolver().openInputStream(data.getData());
				fileOutputStream = new FileOutputStream(mFileTemp);

				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();


			} catch (Exception e) {

				Log.e(TAG, "Error while creating temp file", e);
				// the streams stay open when the copy failed
				try {
					if (fileOutputStream != null)
						fileOutputStream.close();
					if (inputStream != null)
						inputStream.close();
				} catch (Exception e1) {
				}

			}

			break;

		}
		case REQUEST_CODE_TAKE_PICTURE: {
			// The camera already wrote to the EXTRA_OUTPUT location set in takePicture, so
			// cropping can start at once.
			startCropImage();
			break;

		}
		case REQUEST_CODE_CROP_IMAGE: {
			String path = data.getStringExtra("image-path");
			// The returned path serves only as a presence check; the bitmap is read from
			// mFileTemp.
			if (path == null) {
				return;
			}
			// decodeFile returns null when the file cannot be decoded, which makes the next call
			// show the "select image" alert instead of uploading.
			imageToUploadBitmp=BitmapFactory.decodeFile(mFileTemp.getPath());
			
			callUpdateUserImageAsynkTask();



			break;

		}

		}

		// Reached only by cases that break; a null crop path returns before this.
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	/***
	 * 
	 * Upload the selected profile image to the server
	 */
	private void callUpdateUserImageAsynkTask() {

		// The cast requires an Integer stored under this key.
		int userId = (Integer) MyPrefManager.getData(getActivity(), 1);

		if (imageToUploadBitmp!=null) {
			ArrayList<StringBody> imageUploadValues = new ArrayList<StringBody>();
			ArrayList<String> imageUploadkeys = new ArrayList<String>();

			try {

				// Keys and values are parallel lists: the key at each index names the value at the
				// same index in the upload.
				imageUploadkeys.add("user_id");
				imageUploadValues.add(new StringBody(userId + ""));



			} catch (Exception e) {
				e.printStackTrace();


			}

			uploadImgTask(imageUploadValues,imageUploadkeys);

		} else {
			// With no bitmap, no upload starts and the progress bar stays unchanged.
			Utilities.showAlertDialogWithTitle(
					getActivity(),
					"Error",
					"First Select the Image for Upload ");
		}
	}
/***
 * Upload profile image on server 
 * @param imageUploadValues
 * @param imageUploadkeys
 */
private void uploadImgTask(ArrayList<StringBody> imageUploadValues, ArrayList<String> imageUploadkeys) {
	// Made visible before the task starts; only onResultsSucceeded hides it again.
	mProgressBar.setVisibility(View.VISIBLE);
	// A new executor is built for each upload, with its queue bounded at the maximum pool size of
	// 80.
	int core = 60;
	int max = 80;
	int keepAlive = 10;
	BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(max);
	ThreadPoolExecutor executor = new ThreadPoolExecutor(core, max, keepAlive, TimeUnit.SECONDS, workQueue);
	

	// The millisecond timestamp gives each upload a distinct name, such as "melvafen" +
	// 1700000000000 + ".jpg".
	String imageName = "melvafen" + System.currentTimeMillis() + ".jpg";
	ImageUploadAsyncTask uploadImage = new ImageUploadAsyncTask(getActivity(), imageToUploadBitmp, imageUploadValues, imageUploadkeys,com.melvafen.pack0.network.ServiceClient.BASE_URL + "/initialsetup/user_profile_edit.php", imageName);
	// executeOnExecutor is available from Honeycomb on; older platforms fall back to the default
	// execute.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		uploadImage.executeOnExecutor(executor);
	else
		uploadImage.execute();
	// the pool ends its thread once the upload is done
	executor.shutdown();

	uploadImage.setOnResultsListener(new AsyncTaskCompleteListener() {

		@Override
		public void onResultsSucceeded(String result,int asynkTAskNo) {
			Logger.logger("Image upload asynkTask result "+result);
			mProgressBar.setVisibility(View.GONE);
		
			// The raw result is parsed into a ProfileInfoResponce, whose status picks what happens
			// next.
			ProfileInfoResponce profileinfoResponce = (ProfileInfoResponce) Utilities.getParsedResponse(result, ProfileInfoResponce.class);
			checkProfileresponceAndShowAlert(profileinfoResponce);
		}
	});

}

	/**
	 * Copies in 1024-byte chunks until read returns -1; the caller owns and closes both streams.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	/***
	 * Selet Picture From Camera
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri imageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// The camera writes straight to mFileTemp, which is where startCropImage later
				// points the crop activity.
				imageCaptureUri = Uri.fromFile(mFileTemp);
			}
			else {
				// No external storage: let the camera write through the internal storage provider
				imageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
         Log.d(TAG,"cannot take picture", e);
		}
	}

	/***
	 *  Show Dialog to select image from camera/Gallery
	 */
	public void showMediaSelectDialog(){
		Logger.logger(TAG,"showMediaSelectDialog");
		// A new dialog is built on each call; its camera and gallery rows send their clicks back
		// to onClick.
		mideaSelectDialog = new Dialog(getActivity());
		mideaSelectDialog.setContentView(R.layout.media_select_popup_layout);
		mideaSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		RelativeLayout relLayCamera = (RelativeLayout)mideaSelectDialog.findViewById(R.id.rel_lay_camera);
		RelativeLayout relLayGallary = (RelativeLayout)mideaSelectDialog.findViewById(R.id.rel_lay_gallary);
		relLayCamera.setOnClickListener(this);
		relLayGallary.setOnClickListener(this);
		relLayCamera.setTag(-1);
		relLayGallary.setTag(-1);
		mideaSelectDialog.show();
	}
	@Override
	public void onClick(View v) {
		// Filled only for the cases that log an analytics event.
		Map<String,String> eventInfo = new HashMap<String,String>();
		switch (v.getId()) {
		case R.id.rel_lay_camera:
			eventInfo.put("Medium", "camera");
			Utilities.logMPEventWithInfo("Change Profile Photo", "Upload Photo",eventInfo,MParticle.EventType.UserPreference);
			takePicture();
			// The dialog is dismissed after the intent is started, leaving the result to
			// onActivityResult.
			mideaSelectDialog.dismiss();
			break;
		case R.id.rel_lay_gallary:
			eventInfo.put("Medium", "gallary");
			Utilities.logMPEventWithInfo("Change Profile Photo", "Upload Photo",eventInfo,MParticle.EventType.UserPreference);
			openGallery();
			mideaSelectDialog.dismiss();
			break;
		case R.id.img_profile_image:
		case R.id.img_change_profile_image:
			showMediaSelectDialog();
			break;

		case R.id.img_edit_profile:
			eventInfo.put("Screen Name", "User Profile");
			Utilities.logMPEventWithInfo("User Profile", "Edit Profile Clicked",eventInfo,MParticle.EventType.UserPreference);
			Intent editanonymusIntent= new Intent(getActivity(), Screen1EditRealProfileActivity.class);
			editanonymusIntent.putExtra(KeyConstants.KEY_REAL_USER_NAME, mUserdetails.userName);
			editanonymusIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, mUserdetails.userAnonymousName);
			editanonymusIntent.putExtra(KeyConstants.KEY_USER_BIO, mUserdetails.userBio);
			startActivity(editanonymusIntent);
			break;
		case R.id.img_share_via_facebook:
		case R.id.img_share_via_twitter:
		case R.id.img_share_via_instagram:
			((Screen1OwnProfileActivity) getActivity()).connectSocialNetwork(v.getId(), this);
			break;
		default:
			break;
		}
	}
	
	/** Called when linking Facebook, Twitter or Instagram ends: the icons show the stored state */
	@Override
	public void onOkClickedListsner(boolean isLoggedIn) {
		// setDataToFields needs getActivity(), so the refresh is skipped when the fragment is no
		// longer attached.
		if (isAdded()) {
			setDataToFields();
		}
	}

	/***
	 * Store the updated profile data or show an alert for the upload response status
	 * @param profileInfoResponce
	 */
	protected void checkProfileresponceAndShowAlert(ProfileInfoResponce profileInfoResponce) {
		Logger.logger(TAG,"-----checkProfileresponceAndShowAlert---");
		// Status 1 stores the returned profile, 2 and 3 show alerts, and any other value is
		// ignored.
		switch (profileInfoResponce.Status.status) {
		case 1:
			// Keys 18 and 22 are the ones setDataToFields reads for the name and picture, so the
			// refresh below shows the returned values.
			MyPrefManager.saveData(getActivity(), 17, profileInfoResponce.UserDetails.userAnonymousName);
			MyPrefManager.saveData(getActivity(), 18, profileInfoResponce.UserDetails.userFirstName);
			MyPrefManager.saveData(getActivity(), 22, profileInfoResponce.UserDetails.profilePic);
			// Announces the user id and new picture on the app event bus so other subscribers can
			// update.
			MelvafenApplicationClass.getEventBus().post(new UpdateProfilePicEvent(profileInfoResponce.UserDetails.userId,profileInfoResponce.UserDetails.profilePic));
			setDataToFields();
			break;
			
		case 2:
			Utilities.showAlertDialogWithTitle(
					getActivity(),
					"Error",
					"Something went wrong");
			break;
			
		case 3:
			Utilities.showAlertDialogWithTitle(
					getActivity(),
					"Error",
					"No Data Found");
			break;
		default:
			break;
		}
	}


}
