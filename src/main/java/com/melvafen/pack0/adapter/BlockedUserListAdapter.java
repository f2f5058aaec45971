/*
 * Fills list rows for blocked users and turns a tap on a row's status text into an unblock command
 * that the hosting activity sends. getView binds a name, a picture and a status label for each
 * row. A click on the status view logs an analytics event, builds a JSON payload prefixed with
 * "unblockuser:" and passes it to the activity's unblockUser. The same list is given to the
 * superclass and kept here, and both binding and clicks read it by position.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.BlockedUserResponce;
import com.melvafen.pack0.modelclasses.BlockedUserResponce.BlockedUsers;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack2.profile.Screen5BlockUserListActivity;
import com.melvafen.widgets.CircleTransform;
import com.makeramen.RoundedImageView;
import com.mparticle.MParticle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUserListAdapter extends GenericAdapter{

	private LayoutInflater layoutInflater;
	private Screen5BlockUserListActivity mActivity;
	private ArrayList<BlockedUsers> mBlockedUsers;
	/**
	 * These views are reassigned on every getView call, so they only refer to the row bound most
	 * recently.
	 */
	private TextView tvUserNAme,tvUserStatus;	
	private RoundedImageView imageViewProfilePic;
	private String userId = "";

	public BlockedUserListAdapter(Screen5BlockUserListActivity activity,
			ArrayList<BlockedUsers> blockedUsers,ProgressBar progressBarActivityIndicater) {
		super(blockedUsers);	

		mActivity = activity;
		mBlockedUsers = blockedUsers;
		layoutInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);	
		// Appending to the empty string stores the preference value in string form.
		userId+=MyPrefManager.getData(activity,1);

	}

	@Override
	public BlockedUserResponce.BlockedUsers getItem(int position) {
		// Returns null when the list is null or the position is past its end; getView then returns
		// the row without setting its text or picture.
		return mBlockedUsers != null && mBlockedUsers.size() > position ? mBlockedUsers.get(position) : null;
	}
	
	@Override
	public View getView(int rowNumber, View convertView, ViewGroup parent) {
		BlockedUsers blockedUserObj = getItem(rowNumber);
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.row_blocked_users_news, parent, false);
		}

		imageViewProfilePic = (RoundedImageView) getThisView(convertView, R.id.img_user_profile_pic);
		// A recycled row drops the picture its previous row was still loading.
		Picasso.with(mActivity).cancelRequest(imageViewProfilePic);
	
		tvUserNAme = (TextView) getThisView(convertView, R.id.tv_user_name);
		tvUserStatus = (TextView) getClickableView(convertView, R.id.tv_user_status, rowNumber);

		if(blockedUserObj != null){

			if(blockedUserObj.userType != null)	{
				// Type "A", in any case, shows the anonymous name and a bundled image picked from
				// that name; every other type shows the real name and picture.
				if(blockedUserObj.userType.equalsIgnoreCase("A"))	{
					tvUserNAme.setText(blockedUserObj.userAnonymousName);
					imageViewProfilePic.setImageResource(Utilities.getProfileImageFromColor(blockedUserObj.userAnonymousName));
				}else {
					// Writes the capitalised name back into the list item, so "sam" becomes "Sam"
					// and later bindings leave it unchanged.
					blockedUserObj.userName = blockedUserObj.userName.substring(0, 1).toUpperCase(Locale.US) +blockedUserObj.userName.substring(1) ;
					tvUserNAme.setText(blockedUserObj.userName);

					// An empty URL shows the placeholder at once; otherwise Picasso loads a
					// circle-cropped image and shows the placeholder while it loads.
					if(blockedUserObj.profilePic.length() == 0){
						imageViewProfilePic.setImageResource(R.drawable.user_image_placeholder);
					}else{
						Picasso.with(mActivity)
						.load(blockedUserObj.profilePic)
						.transform(new CircleTransform())
						.placeholder(R.drawable.user_image_placeholder)
						.into(imageViewProfilePic);
					}
				}

			}
			// A status of 0 shows "Unblock", and any other value shows "Block".
			if(blockedUserObj.blockedStatus == 0){
				tvUserStatus.setText("Unblock");
			}else{
				tvUserStatus.setText("Block");
			}
		}
		return convertView;
	}

	@Override
	public void onClickableviewClicked(View viewClicked, int clickPosition) {

		// The event is logged on every click, before the clicked view's id is checked.
		Map<String, String> eventInfo = new HashMap<>();
		eventInfo.put("Screen Name", "Blocked Users");
		Utilities.logMPEventWithInfo("Blocked Users", "Unblock Clicked", eventInfo, MParticle.EventType.UserPreference);
		
		switch (viewClicked.getId()) {
		case R.id.tv_user_status:
			callBlockUserCommand(clickPosition);
			break;
		
		default:
			break;
		}
	}
	
	private void callBlockUserCommand(int rowNum){
		// The cast requires preference 1 to hold an Integer.
		int userId = (Integer)MyPrefManager.getData(mActivity,1);

		// A row number outside the list sends nothing.
		if(mBlockedUsers!= null && mBlockedUsers.size()>rowNum){
			String blockedUserId = mBlockedUsers.get(rowNum).userId;
			String blockedUserType = mBlockedUsers.get(rowNum).userType;
			String strUnblockCommand = getUnBlockUserCommand(""+userId,blockedUserId,blockedUserType);	
			mActivity.unblockUser(strUnblockCommand);
		}
	}
	
	private String getUnBlockUserCommand(String userId,String blockeduserid,String blockedtotype){
		JSONObject jObjectData = new JSONObject();
		try {
			jObjectData = new JSONObject();
			jObjectData.put("userid", userId);
			jObjectData.put("blockeduserid", blockeduserid);
			jObjectData.put("blockedtotype", blockedtotype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// With ids "42" and "7" and type "N", this gives
		// unblockuser:{"userid":"42","blockeduserid":"7","blockedtotype":"N"}, and the ids are
		// sent as strings.
		String strUpdateCommand = "unblockuser:" + jObjectData.toString();
		return strUpdateCommand; 
	}

}
