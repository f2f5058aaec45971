/*
 * Renders a direct-message history in which each row shows either the logged-in user's message or
 * the other user's. The choice comes from comparing the message's user id with the id stored in
 * preferences. Either side gets an avatar, the message text passed through
 * Utilities.getBase64Data, and a time converted from UTC to a local 12-hour display. addChatToList
 * appends new messages and refreshes the list.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.DmHistoryResponce.DMHistory;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.CircleTransform;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class DmHistoryListAdapter extends GenericAdapter {

	private Activity mActivity;
	private ArrayList<DMHistory> chatroomHistoryList;
	private LayoutInflater layoutInflater;
	/**
	 * These widget fields are reassigned from the current row on each getView call, so they point
	 * at the last row bound and only mean something inside that call.
	 */
	private RelativeLayout relativeLayoutOwn;
	private EmojiconTextView tvOwnComment;
	private EmojiconTextView tvOtherUserComment;
	private ImageView imgOwnProfilrImage;
	private TextView tvDmTimeOwn;
	private ImageView imgOtherUserProfileImage;
	private RelativeLayout relLayOther;
	private TextView tvDmTimeOther;
	private String strLogedInuserId = "";

	public DmHistoryListAdapter(Activity mActivity,
			ArrayList<DMHistory> dmChatRoomHistory) {
		super(dmChatRoomHistory);
		this.mActivity = mActivity;
		this.chatroomHistoryList = dmChatRoomHistory;
		layoutInflater = (LayoutInflater) this.mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// preference key 1 holds the logged-in user id
		strLogedInuserId = String.valueOf(MyPrefManager.getData(mActivity,
				1));

	}

	@Override
	public DMHistory getItem(int position) {

		// Returns null when the list is null or the position is past its end. getView then returns
		// the row without setting any content.
		return (chatroomHistoryList != null && chatroomHistoryList.size() > position) ? chatroomHistoryList
				.get(position) : null;
	}

	@Override
	public void onClickableviewClicked(View viewClicked, int clickPosition) {

	}

	@Override
	public View getView(int rowNumber, View view, ViewGroup parent) {
		DMHistory dmHistoryObj = getItem(rowNumber);

		if (view == null) {
			view = layoutInflater.inflate(R.layout.dm_message_row, parent,
					false);
		}

		// ---------- widget intilization----------//
		relativeLayoutOwn = (RelativeLayout) view
				.findViewById(R.id.rel_lay_own_comment);
		relLayOther = (RelativeLayout) view
				.findViewById(R.id.rel_lay_other_comment);
		tvOwnComment = (EmojiconTextView) view
				.findViewById(R.id.tv_user_comment_own);
		tvOtherUserComment = (EmojiconTextView) view
				.findViewById(R.id.tv_user_comment_other);
		imgOwnProfilrImage = (ImageView) view
				.findViewById(R.id.img_user_profile_image_own);
		imgOtherUserProfileImage = (ImageView) view
				.findViewById(R.id.img_user_profile_image_other);
		tvDmTimeOwn = (TextView) view.findViewById(R.id.tv_dm_time_own);
		tvDmTimeOther = (TextView) view.findViewById(R.id.tv_dm_time_other);

		if (dmHistoryObj != null) {

			// equals is called on the stored id, so a message with a null userid goes to the
			// other-user layout.
			if (strLogedInuserId.equals(dmHistoryObj.userid)) {
				relativeLayoutOwn.setVisibility(View.VISIBLE);
				relLayOther.setVisibility(View.GONE);
				// Type "A" gets a drawable chosen from the anonymous name. Other types load the
				// profile URL with Picasso through CircleTransform, showing the placeholder while
				// loading or when the URL is empty.
				if (dmHistoryObj.usertype.equals("A")) {
					imgOwnProfilrImage.setImageResource(Utilities
							.getProfileImageFromColor(dmHistoryObj.useranonymousname));
				} else { // load profile picture
					if (!TextUtils.isEmpty(dmHistoryObj.profilepic)) {
						Picasso.with(mActivity)
								.load(dmHistoryObj.profilepic)
								.transform(new CircleTransform())
								.placeholder(R.drawable.user_image_placeholder)
								.into(imgOwnProfilrImage);
					} else {
						imgOwnProfilrImage
								.setImageResource(R.drawable.user_image_placeholder);
					}

				}
				tvOwnComment.setText(Utilities
						.getBase64Data(dmHistoryObj.comment));
				// The time takes two steps, UTC to a local string and then to the display pattern.
				// For example, 14:05:00 UTC on a device two hours ahead becomes 16:05:00 and is
				// shown as 04:05 with the afternoon marker.
				tvDmTimeOwn.setText(converDate(convertDateToLocalDate(dmHistoryObj.chatdate)));

			} else {
				relativeLayoutOwn.setVisibility(View.GONE);
				relLayOther.setVisibility(View.VISIBLE);
				tvOtherUserComment.setText(Utilities
						.getBase64Data(dmHistoryObj.comment));
				if (dmHistoryObj.usertype.equals("A")) {
					imgOtherUserProfileImage
							.setImageResource(Utilities
									.getProfileImageFromColor(dmHistoryObj.useranonymousname));
				} else { // load profile picture
					if (!TextUtils.isEmpty(dmHistoryObj.profilepic)) {
						Picasso.with(mActivity)
								.load(dmHistoryObj.profilepic)
								.transform(new CircleTransform())
								.placeholder(R.drawable.user_image_placeholder)
								.into(imgOtherUserProfileImage);
					} else {
						imgOtherUserProfileImage
								.setImageResource(R.drawable.user_image_placeholder);
					}

				}
				tvDmTimeOther.setText(converDate(convertDateToLocalDate(dmHistoryObj.chatdate)));
			}
		}
		return view;
	}

	/**
	 * convert date to specific format 01/31/16, 11:56 AM
	 */
	private String converDate(String localDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Starts as the current time, so input that cannot be parsed, including the "12" fallback,
		// is shown as the current date and time.
		Date convertedDate = new Date();
		try {
			convertedDate = dateFormat.parse(localDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each field is formatted separately from the same Date. hh is the 12-hour clock, so 00:30
		// shows as 12:30.
		String month = (String) DateFormat.format("MM", convertedDate);

		String year = (String) DateFormat.format("yy", convertedDate);
		String day = (String) DateFormat.format("dd", convertedDate);
		String hour = (String) DateFormat.format("hh", convertedDate);
		String min = (String) DateFormat.format("mm", convertedDate);
		String amPm = (String) DateFormat.format("aa", convertedDate);
		String formattedDate = month + "/" + day + "/" + year + ", " + hour
				+ ":" + min + " " + amPm;

		return formattedDate;

	}

	/**
	 * convert utc time to local time
	 */
	private String convertDateToLocalDate(String dateString) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String localDate;
		try {
			Date date = simpleDateFormat.parse(dateString);
			TimeZone destTz = TimeZone.getDefault();
			simpleDateFormat.setTimeZone(destTz);
			localDate = simpleDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			localDate = "12";
		}
		return localDate;
	}

	/**
	 * Appends one message, redraws the list and returns the new size. With no list it adds nothing
	 * and returns 0.
	 */
	public int addChatToList(DMHistory chatroomHistory) {

		if (chatroomHistoryList != null) {
			chatroomHistoryList.add(chatroomHistory);
			notifyDataSetChanged();
			return chatroomHistoryList.size();
		} else {
			return 0;
		}
	}

}
