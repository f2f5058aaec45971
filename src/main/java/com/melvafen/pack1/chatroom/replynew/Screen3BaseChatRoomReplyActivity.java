/*
 * Base activity for the chat reply screen that holds shared public state and helper methods. Most
 * helpers build one text command for the socket server in the form "prefix:" followed by a JSON
 * object (replyjoin, like or unlike, chatreply, imagechat, replyvote, replyblockuser,
 * replydeletechat). Others show the share and media pop-ups, fill in a tag picked from the user
 * list, share or save an image, and test whether two coordinates lie within five miles. The view
 * fields such as editText and horizontalListTagUsers start unset and must be assigned before the
 * helpers that touch them run. Tag picks build strTaggedUserIds and strTaagedUserTypes, whose
 * values getCommandForReplsy takes as arguments.
 */
package com.melvafen.pack1.chatroom.replynew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.adapter.ReplyChatListAdapter;
import com.melvafen.pack0.modelclasses.ChatReplyHistoryResponse;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.pack0.utilities.Base64;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen5ShareImageOnFacebookActivity;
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

public class Screen3BaseChatRoomReplyActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * The 26 uppercase letters in order, so index 0 is "A" and index 25 is "Z"; the list is static
	 * and mutable, so any change is seen by every instance.
	 */
	public static final ArrayList<String> letters = new ArrayList<String>(Arrays.asList(
	        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
	        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
	public static final int DM_AS_ANONYMOUS = 123;
	public static final int DM_AS_REAL = 321;
	public final int REQUEST_CAMERA = 100;
	public final int LOAD_EARLIER_HISTORY = 1;
	public final int LOAD_INITIAL_HISTORY = 2;
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;

	public String strChatRoomId                       = "";
	public String strChatRoomName                     = "";
	public String strUserId                           = "";

	public ReplyClient replySocketClient                     = null;
	public ChatReplyHistoryResponse mChatRoomHistoryResponce = null;
	public ReplyChatListAdapter chatHistoryListAdapter                = null;

	public int clickedPosition                        = 0;
	public boolean isloading                          = false;

	public int chatRoomItemCount                      = 0;
	/**
	 * Comma-terminated ids of tagged users in pick order, for example "12,7," after two picks;
	 * strTaagedUserTypes grows in step, so entry n of each list belongs to the same user.
	 */
	public String strTaggedUserIds                    = "";
	public String strTaagedUserTypes                  = "";
	/**
	 * Static, so one value is shared by every instance of this activity and outlives any single
	 * one.
	 */
	public static  Uri imageUri                              = null;
	/**
	 * Sent as the usertype field of reply and image commands unless changed.
	 */
	public String strLogedInUserType                  = "R";

	/**
	 * showShareDialog and showMediaSelectDialog each put a new Dialog into their field on every
	 * call, replacing the reference to any earlier one.
	 */
	public Dialog shareDialog,mideaSelectDialog,dialog			      = null;
	 
	public EditText editText;
	public ListView listViewChathistory;
	public TextView textViewActivityHeader;
	public HorizontalListViewWidget horizontalListTagUsers;
	public ChatroomHistory parentChatHistoryObj       = null;
	
	public TextView tvPostCharRemaims;
	public boolean isliststatechange = false;
	public ProgressBar  progressBarConnecting               = null;
	
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public File mFileTemp;
	 
	public ImageButton btnDelete;
	public static final int LONG_CLICKED = 1;
	
	public TextView imgSend;
	public ImageView imgHomeIcon;
	public Bitmap imageToUploadBitmp;
	public RelativeLayout relLayHeaderForEmphemeral, relLayLoadMoreContainer,relLayCancleDm;
	public RelativeLayout relativeLayoutOptionConatiner,relLayActivityContainer;
	public TextView tvAnonymousUser;
	public TextView tvRealUser;
	public ArrayList<TaggedUserListResponce.TaggedUserList> originalTagUserList;
	
	/**
	 * Builds the join command. For example, user "5", room "9" and parent "3" give "replyjoin:"
	 * plus an object whose userid is "5", chatroomid "9" and parentchatid "3". If a put throws,
	 * the error is only logged and the prefix is still returned with whatever keys were already
	 * added.
	 */
	public String getJoinCommandString(String userId, String chatroomId, String parentchatid) {
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("parentchatid", parentchatid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "replyjoin:" + jObjectData.toString();
	}

	public String getLikeCommandString(String userId, String ownerId, String chatroomid, String chatid, String usertype, String likeStatus) {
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
		// likeStatus "0" yields "like:"; any other value, such as "1", yields "unlike:". A null
		// likeStatus throws NullPointerException here.
		return  (likeStatus.equals("0") ? "like:" : "unlike:") + jObjectData.toString();
	}

	public String getCommandForReplsy(String userId, String chatroomId, String strComment, String mStrTaagedUserTypes, String mStrTaggedUserIds, String mStrLogedInUserType, String parentchatid) {
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("userid",userId);
			jObjectData.put("taggeduserids", mStrTaggedUserIds);
			jObjectData.put("taggedusertypes", mStrTaagedUserTypes);
			jObjectData.put("parentchatid", parentchatid);
			jObjectData.put("usertype", mStrLogedInUserType);

			// The comment is trimmed, turned into UTF-8 bytes and Base64-encoded with option flag
			// 1, so the server gets it only as Base64 text. If this step throws, no comment key is
			// added and the command is still returned without it. A null strComment throws
			// NullPointerException, which is not caught.
			String mcommentbase64 = Base64.encodeBytes(strComment.trim().getBytes("UTF-8"), 1);
			jObjectData.put("comment", mcommentbase64);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "chatreply:"+ jObjectData.toString();
	}

	/**
	 * Returns the finished "imagechat:" command string, not a JSONObject; the image URL goes in
	 * unchanged.
	 */
	public String createImageChatJsonObject(String userId, String chatroomId, String mStrLogedInUserType, String imageurl) {
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("userid",userId);
			jObjectData.put("usertype", mStrLogedInUserType);
			jObjectData.put("imageurl", imageurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "imagechat:"+ jObjectData.toString();
	}

	/**
	 * votetype and the other values go into the replyvote command exactly as given; nothing here
	 * checks them.
	 */
	public String getVoteCommand(String chatroomId, String userId, String touserId, String userType, String chatId, String votetype) {
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("touserid", touserId);
			jObjectData.put("chatroomid", chatroomId);
			jObjectData.put("chatid",chatId);
			jObjectData.put("usertype", userType);
			jObjectData.put("votetype", votetype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "replyvote:"+ jObjectData.toString();
	}
	
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Opens the share pop-up. All four rows report to the same listener, so the listener must tell
	 * them apart by view id.
	 */
	public void showShareDialog(View.OnClickListener clickListener, Activity activity) {
		shareDialog = new Dialog(activity);
	    shareDialog.setContentView(R.layout.share_option_popup_layout);
	    
	    // A transparent window background lets only the layout's own drawing show around the
	    // content.
	    shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    RelativeLayout relLayShareFacebook     = (RelativeLayout) shareDialog.findViewById(R.id.rel_lay_popup_facebook_share_container);
	    RelativeLayout relLayShareTwitter      = (RelativeLayout) shareDialog.findViewById(R.id.rel_lay_popup_twitter_share_container);
	    RelativeLayout relLayShareInstagram    = (RelativeLayout) shareDialog.findViewById(R.id.rel_lay_popup_instagram_share_container);
	    RelativeLayout relLaySave              = (RelativeLayout) shareDialog.findViewById(R.id.rel_lay_popup_save_conatiner);
	    
	    relLayShareFacebook.setOnClickListener(clickListener);
	    relLayShareTwitter.setOnClickListener(clickListener);
	    relLayShareInstagram.setOnClickListener(clickListener);
	    relLaySave.setOnClickListener(clickListener);
	    
	    // Every row gets the same tag, -1, so the tag cannot tell the rows apart either.
	    relLaySave.setTag(-1);
	    relLayShareFacebook.setTag(-1);
	    relLayShareTwitter.setTag(-1);
	    relLayShareInstagram.setTag(-1);
	    
	    shareDialog.show();
	}
	
	/**
	 * Same pattern as showShareDialog, with two rows (camera and gallery) both wired to
	 * clickListener and both tagged -1.
	 */
	public void showMediaSelectDialog(View.OnClickListener clickListener, Activity activity) {
		mideaSelectDialog = new Dialog(activity);
		mideaSelectDialog.setContentView(R.layout.media_select_popup_layout);
		
		mideaSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    RelativeLayout relLayCamera            = (RelativeLayout) mideaSelectDialog.findViewById(R.id.rel_lay_camera);
	    RelativeLayout relLayGallery           = (RelativeLayout) mideaSelectDialog.findViewById(R.id.rel_lay_gallary);
	    
	    relLayCamera.setOnClickListener(clickListener);
	    relLayGallery.setOnClickListener(clickListener);
	    
	    relLayCamera.setTag(-1);
	    relLayGallery.setTag(-1);
	    
	    mideaSelectDialog.show();
	}
	
	/**
	 * setting on item click listener to taglist
	 */
	public void  setListenerToTagList(){
		horizontalListTagUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {     
             @Override
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

				// Each row view is assumed to be a RelativeLayout holding the name, id and type
				// TextViews; another row layout would break this cast.
				RelativeLayout layout = (RelativeLayout) view;
				TextView textUserNAme = (TextView) layout.findViewById(R.id.tv_tag_user_name);
				TextView textId = (TextView) layout.findViewById(R.id.tv_user_id);
				TextView textUserType = (TextView) layout.findViewById(R.id.tv_user_type);
				String str = editText.getText().toString();
				// A pick is ignored while originalTagUserList is null.
				if(originalTagUserList!=null){
					// Picking the same user twice adds that id and type twice.
					strTaggedUserIds = strTaggedUserIds + textId.getText().toString() + ",";
        			strTaagedUserTypes = strTaagedUserTypes + textUserType.getText().toString() + ",";
        			
        			// Everything from the last '@' onward is replaced with '@' and the picked
        			// name; for example "hi @jo" with "John" becomes "hi @John ". The text must
        			// contain '@', because lastIndexOf returns -1 otherwise and substring throws.
        			String strrToSet = str.substring(0,str.lastIndexOf('@'));
        			strrToSet = strrToSet + '@'+ textUserNAme.getText().toString();
        			editText.setText("");
        			// The trailing space separates the finished tag from whatever is typed next.
        			editText.append(strrToSet+" ");
        			horizontalListTagUsers.setVisibility(View.GONE);
				}
             }
		});
	}
	
	/**
	 * Sends the image URI and a promo text through ACTION_SEND, limited to the single app package
	 * given to setPackage. If that app is missing, startActivity throws, and the catch shows a
	 * toast instead.
	 */
	public void shareInstagram(Uri uri) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.putExtra(Intent.EXTRA_TEXT,"MelvaFen. \nCheck out MelvaFen for smart phones! Download it today from http://www.campus-talk.example");
			share.setPackage("com.instagram.android");
			startActivity(share);
		} catch (Exception e) {
			Utilities.showToast(this,"Application not found");
		}
	}

	public void saveBitmap(Bitmap bitmap) {
		// Names the file with the current millisecond time under Pictures in external storage, so
		// two saves in the same millisecond use the same path and the earlier file is deleted
		// first.
		String filePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures/" + System.currentTimeMillis() + ".png";
		File imagePath = new File(filePath);
		if (imagePath.exists()) {
			imagePath.delete();
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			// Quality 100 has no effect here because PNG is lossless. Any FileNotFoundException or
			// IOException is swallowed, so the caller gets no sign that the save failed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Only starts the sharing activity; nothing is passed to it and no result comes back here.
	 */
	public   void getFacebookSession() {
		Intent intentShareFacebook = new Intent(this, Screen5ShareImageOnFacebookActivity.class);
		startActivity(intentShareFacebook);
	}
	
	/**
	 * This method is to close the soft keyboard after entering the text in the EditText
	 */
	public void closeKeyBoard() {
		// Uses editText's window token, so editText must already be assigned and attached to a
		// window.
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	
	/**
	 * Builds "replyblockuser:" plus a JSON object with userid, blockeduserid, blockedtotype and
	 * chatroomid.
	 */
	public   String getBlockUserCommand(String userId, String blockeduserid, String blockedtotype, String strChatRoomId) {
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
		return "replyblockuser" + ":" + jObjectData.toString();
	}
	
	/**
	 * Only the room id and chat id are sent; no user id is part of this command.
	 */
	public   String getDeleteChatCommand(String strChatroomId, String strChatid) {
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("chatroomid", strChatroomId);
			jObjectData.put("chatid", strChatid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "replydeletechat" + ":" + jObjectData.toString();
	}
	
	public   boolean isWithinFiveMiles(double lattitide1, double longitude1, double lattitide2, double longitude2) {
		// Returns true when the distance is at most 5 miles, so exactly 5 still counts as within.
		return distance(lattitide1, longitude1, lattitide2, longitude2) > 5 ? false : true;
	}
	
	/**
	 * method to get distance between two location
	 */
	private double distance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere with the radius given in miles, so the result is in miles.
		// Example: two points one degree of latitude apart on the same longitude give dLat ≈
		// 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453, and dist ≈ 69.09 miles, so isWithinFiveMiles
		// returns false.
		double earthRadius = 3958.75;// in miles, change to 6371 for kilometer output

		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);

		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLng / 2);

		// a is the squared half-chord between the points, between 0 and 1 for real coordinates.
		double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
		// c is the central angle in radians; atan2 of the square roots stays stable when a is
		// close to 0 or 1.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		return dist; // output distance, in miles
	}
}
