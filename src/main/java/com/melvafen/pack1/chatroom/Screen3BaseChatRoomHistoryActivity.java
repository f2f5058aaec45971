/*
 * Base Activity for a chat room screen. It builds the text commands a caller sends for a room:
 * join, like/unlike, vote, deletechat, blockuser, chat and imagechat, each as a verb, a colon and
 * a JSON object. It also shows option, share and media dialogs, and passes item clicks to a
 * listener the caller supplies. Picking a user from the tag list edits the input text and appends
 * to the shared strTaggedUserIds and strTaagedUserTypes strings, which createJsonString then
 * sends. Helpers cover the height slide animations used inside the option popup, sharing and
 * saving images, and a five-mile haversine check.
 */
package com.melvafen.pack1.chatroom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.adapter.ChatHistoryListAdapter;
import com.melvafen.pack0.modelclasses.ChatRoomHistoryResponce;
import com.melvafen.pack0.modelclasses.DmStatusResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.pack0.utilities.Base64;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.HorizontalListViewWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses are expected to inflate the layout and assign the public view fields (editText,
 * horizontalListTagUsers and others) before the helpers that read them run.
 */
public class Screen3BaseChatRoomHistoryActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener {
	public String strUserId = "";
	public String strChatRoomName = "";
	public RelativeLayout relActivityLayHeader;
	public HorizontalListViewWidget horizontalListTagUsers;
	public TextView textViewActivityHeader;
	public TextView tvPostCharRemaims;
	public ListView listViewChathistory;
	public EditText editText;
	public ProgressBar progressBarConnecting;
	public TextView imgSend, tvRealUser, tvAnonymousUser;
	public ImageView imgHomeIcon, imgPlusIcon, imgCameraIcom;

	public String strChatRoomId = "";
	public ClientChatroomMessaging mClient;
	public ArrayList<TaggedUserListResponce.TaggedUserList> originalTagUserList;
	public ChatRoomHistoryResponce mChatRoomHistoryResponce;
	public ChatHistoryListAdapter chatHistoryListAdapter;
	private String TAG = "BaseChatRoomHistoryActivity";

	public Bitmap imageToUploadBitmp;
	public final static int REQUEST_CODE_GALLERY = 1;
	public final static int REQUEST_CODE_TAKE_PICTURE = 2;
	public final static int REQUEST_CODE_CROP_IMAGE = 3;
	public final static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public final static ArrayList<String> letters = new ArrayList<String>(
			Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
					"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
					"W", "X", "Y", "Z"));
	public File mFileTemp;
	public final int REQUEST_CAMERA = 100;
	public final int LOAD_EARLIER_HISTORY = 1;
	public final int LOAD_INITIAL_HISTORY = 2;
	public boolean isloading = false;
	public RelativeLayout relLayActivityContainer;
	public int chatRoomItemCount = 0;
	public Dialog shareDialog;

	public final static int DM_AS_REAL = 321;
	public final static int DM_AS_ANONYMOUS = 123;
	/**
	 * Comma-joined ids of the users tagged so far, built by the tag-list click handler with a
	 * trailing comma, so picking ids 7 then 9 gives "7,9,".
	 */
	public String strTaggedUserIds = "";
	/**
	 * User types of the tagged users, appended in step with strTaggedUserIds so the nth entry of
	 * each refers to the same pick.
	 */
	public String strTaagedUserTypes = "";
	public String strLogedInUserType = "R";
	/**
	 * Holds the option popup from the latest initialisePopupOption call; each call replaces it
	 * with a new Dialog.
	 */
	public Dialog dialog;
	public Dialog mideaSelectDialog;
	/**
	 * These point into the latest option popup, and its click handlers swap the option and DM
	 * containers through them.
	 */
	public RelativeLayout relLayCancleDm, relativeLayoutDmConatiner,
			relativeLayoutOptionConatiner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns "join:" followed by the JSON object. If a put fails, the error is printed and the
	 * object built so far is still serialised, so the prefix is always there; the other builders
	 * below behave the same way.
	 */
	public String getJoinCommandString(String userId, String chatroomId) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("chatroomid", chatroomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "join" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * A likeStatus of "0" yields a "like" command and any other value yields "unlike", so the
	 * argument is the current state rather than the wanted one. A null likeStatus throws
	 * NullPointerException at equals.
	 */
	public String getLikeCommandString(String userId, String ownerId,
			String chatroomid, String chatid, String usertype, String likeStatus) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("touserid", ownerId);
			jObjectData.put("chatroomid", chatroomid);
			jObjectData.put("chatid", chatid);
			jObjectData.put("usertype", usertype);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "";

		if (likeStatus.equals("0")) {
			Logger.logger(TAG, "like" + ":"
					+ jObjectData.toString());
			strJsonString = "like" + ":" + jObjectData.toString();
		} else {
			Logger.logger(TAG, "unlike" + ":"
					+ jObjectData.toString());
			strJsonString = "unlike" + ":" + jObjectData.toString();
		}

		return strJsonString;
	}

	/**
	 * votetype is passed through unchanged; the six keys match the like command plus votetype.
	 */
	public String getVoteCommand(String chatroomId, String userId,
			String touserId, String userType, String chatId, String votetype) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("touserid", touserId);
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("chatid", chatId);
			jObjectData.put("usertype", userType);
			jObjectData.put("votetype", votetype);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "vote" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * Carries only the room and chat ids, with no user id.
	 */
	public String getDeletePostCommand(String chatroomId, String chatid) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("chatid", chatid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "deletechat" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * The parameter strChatRoomId hides the field of the same name, so the value written is the
	 * one the caller passes.
	 */
	public String getBlockUserCommand(String userId, String blockeduserid,
			String blockedtotype, String strChatRoomId) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("blockeduserid", blockeduserid);
			jObjectData.put("blockedtotype", blockedtotype);
			jObjectData.put("chatroomid", strChatRoomId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "blockuser" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * The tagged ids and types go out as the raw comma-joined strings, trailing comma included.
	 */
	public String createJsonString(String userId, String chatroomId,
			String strComment, String mStrTaagedUserTypes,
			String mStrTaggedUserIds, String mStrLogedInUserType) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("userid", userId);
			jObjectData.put("taggeduserids", mStrTaggedUserIds);
			jObjectData.put("taggedusertypes", mStrTaagedUserTypes);
			jObjectData.put("usertype", mStrLogedInUserType);

			// The comment is trimmed and Base64-encoded from its UTF-8 bytes, so "  hi " is sent
			// as the encoding of "hi". If the encoding is unsupported, the comment key is left out
			// but "chat:" is still returned.
			String mcommentbase64 = Base64.encodeBytes(strComment.trim()
					.getBytes("UTF-8"), 1);

			jObjectData.put("comment", mcommentbase64);
			System.out.println("======================================chat:"
					+ jObjectData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String strJsonString = "chat" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * Sends the image as a URL, with no comment or tag keys.
	 */
	public String createImageChatJsonObject(String userId, String chatroomId,
			String mStrLogedInUserType, String imageurl) {

		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("userid", userId);
			jObjectData.put("usertype", mStrLogedInUserType);
			jObjectData.put("imageurl", imageurl);

			System.out.println("======================================imagechat:"
					+ jObjectData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strJsonString = "imagechat" + ":" + jObjectData.toString();

		return strJsonString;
	}

	/**
	 * Each item carries rowNum as its tag, so the one shared listener can tell which row was acted
	 * on. Both DM items start unclickable and are enabled only when dmStatusResponce is non-null,
	 * messagestatus is 1 and the matching status is 1.
	 */
	public void initialisePopupOption(View.OnClickListener onClickListener,
			boolean isFlagBlockActive, int rowNum, Activity activity,
			DmStatusResponce dmStatusResponce) {
		// A new Dialog is made on every call, and the dialog field is overwritten with it.
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.option_popup_layout);

		RelativeLayout relLayShare = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_share_container);
		RelativeLayout relLayflag = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_flag_container);
		RelativeLayout relLayBlock = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_block_container);
		RelativeLayout relLayMessage = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_popup_message_container);

		RelativeLayout relLayRealChat = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_dm_via_real);
		RelativeLayout relLayAnonymousChat = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_dm_via_anonymous);

		relativeLayoutOptionConatiner = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_option_container);
		relativeLayoutDmConatiner = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_dm_option_container);

		relLayCancleDm = (RelativeLayout) dialog
				.findViewById(R.id.rel_lay_cancle_dm);

		// Cancel reverses the message item: the option list slides open again and the DM list
		// slides shut.
		relLayCancleDm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expand(relativeLayoutOptionConatiner);
				collapse(relativeLayoutDmConatiner);
			}
		});

		// These items report to the caller's listener, which can tell them apart by view id and
		// find the row from the tag set below.
		relLayRealChat.setOnClickListener(onClickListener);
		relLayAnonymousChat.setOnClickListener(onClickListener);
		relLayShare.setOnClickListener(onClickListener);
		relLayflag.setOnClickListener(onClickListener);
		relLayBlock.setOnClickListener(onClickListener);

		// The message item swaps the containers locally and never reaches the caller's listener.
		relLayMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collapse(relativeLayoutOptionConatiner);
				expand(relativeLayoutDmConatiner);

			}
		});

		// set tag to different item
		relLayShare.setTag(rowNum);
		relLayflag.setTag(rowNum);
		relLayBlock.setTag(rowNum);
		relLayMessage.setTag(rowNum);
		relLayRealChat.setTag(rowNum);
		relLayAnonymousChat.setTag(rowNum);

		// setOnClickListener makes a view clickable, so these calls must come after it to take
		// effect.
		relLayRealChat.setClickable(false);
		relLayAnonymousChat.setClickable(false);

		TextView tvflag = (TextView) dialog.findViewById(R.id.tv_popup_flag);
		TextView tvBlock = (TextView) dialog.findViewById(R.id.tv_popup_block);
		TextView tvMessage = (TextView) dialog
				.findViewById(R.id.tv_popup_message);

		TextView tvAsProfile = (TextView) dialog.findViewById(R.id.tv_dm_via_real);
		TextView tvAsAnonymous = (TextView) dialog.findViewById(R.id.tv_dm_via_anonymous);

		// A null dmStatusResponce leaves the message item unclickable, so the DM container cannot be opened.
		if (dmStatusResponce == null) {
			relLayMessage.setClickable(false);
		} else {

			// Both DM items depend on messagestatus being 1 first, even if their own status is 1.
			if (dmStatusResponce.DmDetails.messagestatus == 1) {
				relLayMessage.setClickable(true);
				tvMessage.setTextColor(getResources().getColor(R.color.green_text));

				if (dmStatusResponce.DmDetails.dmannonymousstatus == 1) {
					relLayAnonymousChat.setClickable(true);
					tvAsAnonymous.setTextColor(getResources().getColor(R.color.message_active));
				}

				if (dmStatusResponce.DmDetails.dmrealstatus == 1) {
					relLayRealChat.setClickable(true);
					tvAsProfile.setTextColor(getResources().getColor(R.color.message_active));
				}

			} else {
				relLayMessage.setClickable(false);
			}
		}
		// When flag and block are not active, block is disabled but flag stays clickable (from
		// setOnClickListener) and is relabelled DELETE, so the same listener gets a delete request
		// through the flag view.
		if (isFlagBlockActive == true) {
			tvBlock.setTextColor(getResources().getColor(R.color.black_color));
			tvflag.setTextColor(getResources().getColor(R.color.black_color));
			relLayflag.setClickable(true);
			relLayBlock.setClickable(true);
		} else {
			relLayBlock.setClickable(false);
			tvflag.setText("DELETE");
			tvflag.setTextColor(getResources().getColor(R.color.red_color));
		}

		// A transparent window background lets only the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Showing a dialog over a finishing Activity can fail with a bad window token, so the
		// popup is skipped then.
		if (!isFinishing())
			dialog.show();

	}

	/**
	 * Each item carries tag -1 instead of a row number, and all four report to the caller's
	 * listener.
	 */
	public void showShareDialog(View.OnClickListener onClickListener,
			Activity activity) {
		Logger.logger(TAG, "showForgotPasswordDialog");
		shareDialog = new Dialog(activity);
		shareDialog.setContentView(R.layout.share_option_popup_layout);

		shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout relLayShareFacebook = (RelativeLayout) shareDialog
				.findViewById(R.id.rel_lay_popup_facebook_share_container);
		RelativeLayout relLayShareTwitter = (RelativeLayout) shareDialog
				.findViewById(R.id.rel_lay_popup_twitter_share_container);
		RelativeLayout relLayShareInstagram = (RelativeLayout) shareDialog
				.findViewById(R.id.rel_lay_popup_instagram_share_container);
		RelativeLayout relLaySave = (RelativeLayout) shareDialog
				.findViewById(R.id.rel_lay_popup_save_conatiner);

		relLayShareFacebook.setOnClickListener(onClickListener);
		relLayShareTwitter.setOnClickListener(onClickListener);
		relLayShareInstagram.setOnClickListener(onClickListener);
		relLaySave.setOnClickListener(onClickListener);

		relLaySave.setTag(-1);
		relLayShareFacebook.setTag(-1);
		relLayShareTwitter.setTag(-1);
		relLayShareInstagram.setTag(-1);

		shareDialog.show();
	}

	/**
	 * Camera and gallery items both go to the caller's listener with tag -1, and the dialog is
	 * kept in mideaSelectDialog.
	 */
	public void showMediaSelectDialog(View.OnClickListener onClickListener,
			Activity activity) {
		Logger.logger(TAG, "showMediaSelectDialog");
		mideaSelectDialog = new Dialog(activity);
		mideaSelectDialog.setContentView(R.layout.media_select_popup_layout);

		mideaSelectDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		RelativeLayout relLayCamera = (RelativeLayout) mideaSelectDialog
				.findViewById(R.id.rel_lay_camera);
		RelativeLayout relLayGallery = (RelativeLayout) mideaSelectDialog
				.findViewById(R.id.rel_lay_gallary);

		relLayCamera.setOnClickListener(onClickListener);
		relLayGallery.setOnClickListener(onClickListener);

		relLayCamera.setTag(-1);
		relLayGallery.setTag(-1);

		mideaSelectDialog.show();
	}

	public void setListenerToTagList() {
		horizontalListTagUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RelativeLayout layout = (RelativeLayout) view;
				TextView textUserNAme = (TextView) layout
						.findViewById(R.id.tv_tag_user_name);
				TextView textId = (TextView) layout
						.findViewById(R.id.tv_user_id);
				TextView textUserType = (TextView) layout
						.findViewById(R.id.tv_user_type);

				String str = editText.getText().toString();
				if (originalTagUserList != null) {

					strTaggedUserIds = strTaggedUserIds
							+ textId.getText().toString() + ",";
					strTaagedUserTypes = strTaagedUserTypes
							+ textUserType.getText().toString() + ",";
					String strrToSet = str.substring(0, str.lastIndexOf('@'));
					strrToSet = strrToSet + "@"
							+ textUserNAme.getText().toString();

					editText.setText("");
					editText.append(strrToSet + " ");
					horizontalListTagUsers.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * The package is pinned to Instagram; if no such app handles the intent, startActivity throws,
	 * and any exception here is shown as a toast.
	 */
	public void shareInstagram(Uri data) {
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, data);
			shareIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"MelvaFen. \nCheck out MelvaFen for smart phones! Download it today from http://www.sample-download.example");

			shareIntent.setPackage("com.instagram.android");

			startActivity(shareIntent);
		} catch (Exception e) {
			Utilities.showToast(this, "Application not found");
		}
		return;
	}

	/**
	 * The file is named by the current time in milliseconds under Pictures/ on external storage,
	 * and the delete only runs if a file with that exact name already exists. PNG is lossless, so
	 * the quality value 100 has no effect on the output.
	 */
	public void saveBitmap(Bitmap bitmap) {
		String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures/" + System.currentTimeMillis()
				+ ".png";
		File imagePath = new File(filePath);
		if (imagePath.exists()) {
			imagePath.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			// Also reached when the Pictures directory is missing; nothing is saved then.
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
			// the stream stays open when the write failed
			try {
				// FileNotFoundException, the one the constructor throws, is caught first, so by
				// here fos was opened and is non-null.
				fos.close();
			} catch (IOException e1) {
			}
		}
	}

	public static Uri imageUri = null;

	/**
	 * Only starts the Facebook share screen with an intent that carries no data.
	 */
	public void getFacebookSession() {
		Intent intentShareFacebook = new Intent(this,
				Screen5ShareImageOnFacebookActivity.class);
		startActivity(intentShareFacebook);
	}

	/**
	 * Uses editText's window token, so editText must already be assigned.
	 */
	public void closeKeyBoard() {
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Makes the view visible and measures it unconstrained to get its natural height, because a
	 * view that was GONE reports getHeight() of 0. It then animates height from 0 to that value; a
	 * measured height of 240 px gives 0 to 240.
	 */
	@TargetApi(11)
	public void expand(final RelativeLayout mExpandedLayout) {
		// set Visible
		mExpandedLayout.setVisibility(View.VISIBLE);

		final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		mExpandedLayout.measure(widthSpec, heightSpec);

		ValueAnimator mAnimator = slideAnimator(0,
				mExpandedLayout.getMeasuredHeight(), mExpandedLayout, true);

		mAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mExpandedLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		mAnimator.start();
	}

	/**
	 * Interpolates an int from start to end and writes each value into the view's layout height
	 * every frame. The view must already have layout params, which it gets once it is attached to
	 * a parent.
	 */
	@SuppressLint("NewApi")
	private ValueAnimator slideAnimator(int start, final int end,
			final RelativeLayout mExpandedLayout,
			final boolean isExpanding) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@SuppressLint("NewApi")
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				// Update Height
				int value = (Integer) valueAnimator.getAnimatedValue();
				ViewGroup.LayoutParams layoutParams = mExpandedLayout
						.getLayoutParams();
				layoutParams.height = value;
				mExpandedLayout.setLayoutParams(layoutParams);

				if (isExpanding == true && value == end) {
					layoutParams = mExpandedLayout
							.getLayoutParams();
					layoutParams.height = value;
					mExpandedLayout.setLayoutParams(layoutParams);
				}
			}
		});
		return animator;
	}

	/**
	 * Animates from the current laid-out height down to 0, then sets the view GONE at the end. The
	 * height stays 0 afterwards, which is why expand re-measures instead of reading getHeight(). A
	 * view not yet laid out animates 0 to 0 and simply becomes GONE.
	 */
	@SuppressLint("NewApi")
	public void collapse(final RelativeLayout mExpandedLayout) {
		int finalHeight = mExpandedLayout.getHeight();

		ValueAnimator mAnimator = slideAnimator(finalHeight, 0,
				mExpandedLayout, false);

		mAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				mExpandedLayout.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		mAnimator.start();
	}

	/**
	 * Pull-to-refresh does nothing at this level unless a subclass overrides it.
	 */
	@Override
	public void onRefresh() {

	}

	// Check if user is within five miles
	public boolean isWithinFiveMiles(double lattitide1, double longitude1,
			double lattitide2, double longitude2) {
		boolean isWithinMiles;
		// Only a distance above 5 counts as outside, so exactly 5.0 miles is within.
		if (distance(lattitide1, longitude1, lattitide2, longitude2) > 5) {
			isWithinMiles = false;
		} else {
			isWithinMiles = true;
		}
		return isWithinMiles;
	}

	// Haversine distance in miles
	private double distance(double lat1, double lng1, double lat2, double lng2) {
		// Mean Earth radius in miles, so the result is in miles.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		// Half-angle sines feed the haversine term a, the squared half-chord between the two
		// points.
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);
		double a = Math.pow(sindLat, 2)
				+ Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2));
		// c is the central angle in radians. Two points 0.1° of latitude apart on one meridian
		// give c ≈ 0.0017453 and dist ≈ 6.91 miles, which isWithinFiveMiles rejects.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;
		return dist;
	}

}
