/*
 * Binds a chatroom's message history to a list view in which up to two leading header rows
 * (load-earlier and invite-friends) come before the chat messages. getView decides from the row
 * number and the header codes whether a row is a header or a ChatroomHistory, reaches the message
 * by subtracting the header count, and fills one recycled row layout by showing either the
 * own-post or the other-post block. Taps and long presses are mapped back to chat indices the same
 * way and either start reply, profile or image screens or call back into the hosting
 * Screen3ChatRoomHistoryActivity, so mActivity must be that activity. The update methods find the
 * entry matching a server response in the shared list, change it and call notifyDataSetChanged.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.DeletePostResponce;
import com.melvafen.pack0.modelclasses.UnredReplyCountResponce;
import com.melvafen.pack0.modelclasses.VoteResponce;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.Screen6ShowAttachedImageActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.widgets.CircleTransform;
import com.melvafen.widgets.TextViewPlus;
import com.makeramen.RoundedImageView;
import com.mparticle.MParticle;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The adapter is also the long-click listener for both comment blocks of every row it binds.
 */
public class ChatHistoryListAdapter extends GenericAdapter implements View.OnLongClickListener
{
	private static final String TAG = "ChatHistoryListAdapter";

	private Activity											mActivity;

	private ArrayList<ChatroomHistory>			chatroomHistoryList;
	/**
	 * Header codes for the first rows: 1 shows the load-earlier text and 2 shows the
	 * invite-friends box. It is the caller's own list, so removing a header here also changes the
	 * caller's list.
	 */
	private ArrayList<Integer> listInitialItems;

	/**
	 * Static, so it is shared by every instance; getView overwrites it with the message being
	 * bound on each call.
	 */
	private static ChatroomHistory				item;

	private TextView											mLoadMoreTextView;
	private TextViewPlus									tvChatMessage;
	private TextViewPlus									tvChatMessageOwn;
	private TextViewPlus									tvUserName;
	private TextViewPlus									tvUserNameOwn;
	private TextViewPlus									tvMessageTime;
	private TextViewPlus									tvMessageTimeOwn;

	private ImageView											imageViewUserProfilePicOwn;
	private ImageView											imageViewUserProfilePic;
	private TextView											tvVoteCountOthers;
	private TextView											tvVoteCountOwn;

	private TextView											tvReplyCountOther;
	private TextView											tvReplyCountOwn;

	/**
	 * Built by appending the stored preference value to an empty string; updateDataAfterVote later
	 * parses it as an int.
	 */
	private String												strLogedInuserId	= "";

	private RelativeLayout								relLayOtherscomments;
	private RelativeLayout								relLayOwnComment;
	private RelativeLayout								relInviteFriends;
	private RoundedImageView							imgChatImageAttachemntOwn;
	private RoundedImageView							imgChatImageAttachemnt;

	public ChatHistoryListAdapter(Activity mActivity, ArrayList<ChatroomHistory> chatroomHistory, ArrayList<Integer> itemsList)
	{
		super(chatroomHistory);
		this.mActivity = mActivity;
		chatroomHistoryList = chatroomHistory;
		listInitialItems = itemsList;
		// Read once at construction, so a later change to the stored user id is not seen by this
		// adapter.
		strLogedInuserId += MyPrefManager.getData(mActivity, 1);

	}

	@Override
	public int getCount()
	{
		// Row count is messages plus header rows, e.g. 20 messages with two headers gives 22 rows.
		return chatroomHistoryList.size() + listInitialItems.size();
	}

	@Override
	public ChatroomHistory getItem(int position)
	{
		// Takes a message index, not a row number; getView subtracts the header count before
		// calling it.
		return chatroomHistoryList.get(position);
	}

	@Override
	public View getView(int rowNumber, View convertView, ViewGroup parent)
	{

		// The same chat_message_row layout serves headers, own posts and others' posts, so every
		// branch below must set the visibility of each block it relies on.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.chat_message_row, parent, false);
		}

		// These view fields are reassigned from the current convertView on every call and only
		// ever point into the row being bound.
		relLayOtherscomments = (RelativeLayout) getClickableView(convertView, R.id.rel_lay_other_comment, rowNumber);
		relLayOwnComment = (RelativeLayout) getClickableView(convertView, R.id.rel_lay_own_comment, rowNumber);
		relInviteFriends = (RelativeLayout) getThisView(convertView, R.id.rel_lay_invite_dialog);
		mLoadMoreTextView = (TextView) getClickableView(convertView, R.id.tv_load_earlier, rowNumber);

		getClickableView(convertView, R.id.img_close_invite_dialog, rowNumber);
		getClickableView(convertView, R.id.img_btn_invite_friends, rowNumber);
		getClickableView(convertView, R.id.tv_load_earlier, rowNumber);


		// Header rows can only sit at positions 0 and 1, so only those rows need the header
		// checks.
		if ( rowNumber < 2 )
		{
			// The header count picks the case, and the header code at that position picks what the
			// row shows.
			switch (listInitialItems.size())
			{
				// With no headers, rows 0 and 1 are messages; the other-post block is a default
				// that the isUserOwnPost check below overrides.
				case 0:
					mLoadMoreTextView.setVisibility(View.GONE);
					relInviteFriends.setVisibility(View.GONE);
					relLayOtherscomments.setVisibility(View.VISIBLE);
					relLayOwnComment.setVisibility(View.GONE);
					break;

				case 1:
					if (rowNumber == 0)
					{
						// With one header, row 0 holds it; a header row returns early so no
						// message is bound into it.
						switch (listInitialItems.get(0))
						{
							case 1:
								mLoadMoreTextView.setVisibility(View.VISIBLE);
								relInviteFriends.setVisibility(View.GONE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							case 2:
								mLoadMoreTextView.setVisibility(View.GONE);
								relInviteFriends.setVisibility(View.VISIBLE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							default:
								break;
						}
					}
					else
					{
						// With one header, row 1 is message index 0, so the header blocks of a
						// recycled header row must be hidden.
						mLoadMoreTextView.setVisibility(View.GONE);
						relInviteFriends.setVisibility(View.GONE);
					}
					break;

				case 2:
					if (rowNumber == 0)
					{
						switch (listInitialItems.get(0))
						{
							case 1:
								mLoadMoreTextView.setVisibility(View.VISIBLE);
								relInviteFriends.setVisibility(View.GONE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							case 2:
								mLoadMoreTextView.setVisibility(View.GONE);
								relInviteFriends.setVisibility(View.VISIBLE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							default:
								break;
						}
					}
					else if (rowNumber == 1)
					{
						// With two headers, row 1 also holds a header, read from the second code.
						switch (listInitialItems.get(1))
						{
							case 1:
								mLoadMoreTextView.setVisibility(View.VISIBLE);
								relInviteFriends.setVisibility(View.GONE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							case 2:
								mLoadMoreTextView.setVisibility(View.GONE);
								relInviteFriends.setVisibility(View.VISIBLE);
								relLayOtherscomments.setVisibility(View.GONE);
								relLayOwnComment.setVisibility(View.GONE);
								return convertView;

							default:
								break;
						}
					}
					break;
	
				default:
					break;
			}
		}
		else
		{
			// From row 2 on every row is a message, so recycled header content is hidden.
			mLoadMoreTextView.setVisibility(View.GONE);
			relInviteFriends.setVisibility(View.GONE);
		}

	// Converts the row number into a message index, e.g. row 5 with two headers binds message 3.
	item = getItem(rowNumber - listInitialItems.size());


		// OWN COMMENT
		if (item.isUserOwnPost)
		{
			relLayOtherscomments.setVisibility(View.GONE);
			relLayOwnComment.setVisibility(View.VISIBLE);

			relLayOtherscomments.setVisibility(View.GONE);
			relLayOwnComment.setVisibility(View.VISIBLE);
			// Set on each bind; onLongClick reads this view's tag as the raw row number.
			relLayOwnComment.setOnLongClickListener(this);

			tvChatMessageOwn = (TextViewPlus) getThisView(convertView, R.id.tv_chat_message_own);

			getClickableView(convertView, R.id.img_btn_up_vote_own, rowNumber);
			getClickableView(convertView, R.id.img_btn_down_vote_own, rowNumber);

			tvVoteCountOwn = (TextView) getClickableView(convertView, R.id.tv_vote_count_own, rowNumber);
			tvReplyCountOwn = (TextView) getThisView(convertView, R.id.tv_reply_count_own);

			imageViewUserProfilePicOwn = (ImageView) getClickableView(convertView, R.id.img_user_profile_image_own, rowNumber);

			tvUserNameOwn = (TextViewPlus) getThisView(convertView, R.id.tv_user_name_own);
			tvMessageTimeOwn = (TextViewPlus) getThisView(convertView, R.id.tv_message_time_own);

			// ATTACHED IMAGE
			imgChatImageAttachemntOwn = (RoundedImageView) getClickableView(convertView, R.id.img_chat_attachment_image_own, rowNumber);

			// A recycled row drops the picture its previous row was still loading.
			Picasso.with(mActivity).cancelRequest(imageViewUserProfilePicOwn);
			// Anonymous posts use a drawable chosen on the item; a non-null empty URL gets the
			// placeholder.
			if (item.isPostAnonymous)
			{
				imageViewUserProfilePicOwn.setImageResource(item.anonymousImageFromDrawable);
			}
			else if(null!=item.profilepic && item.profilepic.length()==0)
			{
				imageViewUserProfilePicOwn.setImageResource(R.drawable.user_image_placeholder);
			}
			else
			{
				// Any other value, non-empty or null, is passed to Picasso with a circular crop
				// and the placeholder.
				Picasso.with(mActivity).load(item.profilepic).transform(new CircleTransform()).placeholder(R.drawable.user_image_placeholder).into(imageViewUserProfilePicOwn);
			}
			tvUserNameOwn.setText(item.proccesedUserName);
			// The server time is first rewritten in the device's time zone, then turned into a
			// short age such as 5m or 2d.
			tvMessageTimeOwn.setText(converDate(convertDateToLocalDate(item.chatdate)));
			tvVoteCountOwn.setText("" + item.votecount);
			// The colour is precomputed on the item, so the adapter makes no colour decision.
			tvVoteCountOwn.setTextColor(item.proccesedVoteCountColor);
			tvReplyCountOwn.setText(item.strProccessedReplyCountText);

			// IF CHAT MESSAGE WITH ATTACHED IMAGE
			if (item.isImageChat)
			{
				tvChatMessageOwn.setVisibility(View.GONE);
				imgChatImageAttachemntOwn.setVisibility(View.VISIBLE);

				// Styling is reapplied on every bind because the recycled view may have been reset
				// elsewhere.
				imgChatImageAttachemntOwn.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgChatImageAttachemntOwn.setCornerRadius(10f);
				imgChatImageAttachemntOwn.setBorderWidth(0f);
				imgChatImageAttachemntOwn.setBorderColor(Color.TRANSPARENT);

				Picasso.with(mActivity).load(item.imageurl).placeholder(R.drawable.img_post_placeholder).into(imgChatImageAttachemntOwn);
			}
			// IF CHAT MESSAGE WITHOUT ATTACHED IMAGE
			else
			{
				tvChatMessageOwn.setVisibility(View.VISIBLE);
				tvChatMessageOwn.setText(item.proccedChatMessage);
				// Hiding the image stops a row recycled from an image post from still showing that
				// picture.
				imgChatImageAttachemntOwn.setVisibility(View.GONE);
			}

		}
		// ALL OTHER COMMENT
		else
		{
			relLayOtherscomments.setVisibility(View.VISIBLE);
			relLayOwnComment.setVisibility(View.GONE);

			relLayOtherscomments.setVisibility(View.VISIBLE);
			relLayOwnComment.setVisibility(View.GONE);
			// Only the visible block gets the long-click listener for this bind.
			relLayOtherscomments.setOnLongClickListener(this);

			getClickableView(convertView, R.id.img_btn_up_vote_other, rowNumber);
			getClickableView(convertView, R.id.img_btn_down_vote_other, rowNumber);

			tvReplyCountOther = (TextView) getThisView(convertView, R.id.tv_reply_count_other);

			tvVoteCountOthers = (TextView) getClickableView(convertView, R.id.tv_vote_count_other, rowNumber);
			tvChatMessage = (TextViewPlus) getThisView(convertView, R.id.tv_chat_message);
			imageViewUserProfilePic = (ImageView) getClickableView(convertView, R.id.img_user_profile_image, rowNumber);
			tvUserName = (TextViewPlus) getThisView(convertView, R.id.tv_user_name);
			tvMessageTime = (TextViewPlus) getThisView(convertView, R.id.tv_message_time);


			// ATTACHED IMAGE
			imgChatImageAttachemnt = (RoundedImageView) getClickableView(convertView, R.id.img_chat_attachment_image, rowNumber);

			// Cancelling before the anonymous or placeholder branches stops a late load from a
			// previous row replacing the resource set below.
			Picasso.with(mActivity).cancelRequest(imageViewUserProfilePic);
			if (item.isPostAnonymous)
			{
				imageViewUserProfilePic.setImageResource(item.anonymousImageFromDrawable);
			}
			else if (null != item.profilepic && item.profilepic.length() > 0)
			{
				// Unlike the own-post block, a null or empty URL here always gets the placeholder.
				Picasso.with(mActivity).load(item.profilepic).transform(new CircleTransform()).placeholder(R.drawable.user_image_placeholder).into(imageViewUserProfilePic);
			}
			else
			{
				imageViewUserProfilePic.setImageResource(R.drawable.user_image_placeholder);
			}

			// Same time pipeline as the own-post block.
			tvMessageTime.setText(converDate(convertDateToLocalDate(item.chatdate)));

			tvUserName.setText(item.proccesedUserName);
			tvVoteCountOthers.setText("" + item.votecount);
			tvVoteCountOthers.setTextColor(item.proccesedVoteCountColor);
			tvReplyCountOther.setText(item.strProccessedReplyCountText);

			if (item.isImageChat)
			{
				tvChatMessage.setVisibility(View.GONE);
				imgChatImageAttachemnt.setVisibility(View.VISIBLE);

				imgChatImageAttachemnt.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgChatImageAttachemnt.setCornerRadius(10f);
				imgChatImageAttachemnt.setBorderWidth(0f);
				imgChatImageAttachemnt.setBorderColor(Color.TRANSPARENT);

				Picasso.with(mActivity).load(item.imageurl).placeholder(R.drawable.img_post_placeholder).into(imgChatImageAttachemnt);
			}
			else
			{
				// Text rows hide the attachment so a recycled image row does not leave it showing.
				imgChatImageAttachemnt.setVisibility(View.GONE);
				tvChatMessage.setVisibility(View.VISIBLE);
				tvChatMessage.setText(item.proccedChatMessage);
			}

		}
		return convertView;
	}

	/**
	 * Receives the raw row number of the tapped view; the first switch turns it into a message
	 * index, the second acts on it.
	 */
	@Override
	public void onClickableviewClicked(View viewClicked, int clickPosition)
	{
		// invite-dialog rows keep the raw position, all others map to the chat list index
		switch (viewClicked.getId())
		{
			case R.id.img_close_invite_dialog:
			case R.id.img_btn_invite_friends:
				break;

			default:
				// E.g. a tap on row 3 with one header reaches message 2; the load-earlier text is
				// shifted too but never uses the index.
				clickPosition -= listInitialItems.size();
				break;
		}

		switch (viewClicked.getId())
		{
			case R.id.tv_load_earlier:

				((Screen3ChatRoomHistoryActivity) mActivity).loadMoreChats();
				break;

			case R.id.img_close_invite_dialog:

				// With one header the only code is removed, with two the second is removed; the
				// row count then drops by one.
				switch (listInitialItems.size())
				{
					case 1:
						listInitialItems.remove(0);
						break;

					case 2:
						listInitialItems.remove(1);
						break;

					default:
						break;
				}

				// Needed so getCount and the header checks in getView are re-run with the
				// shortened header list.
				notifyDataSetChanged();

				break;

			case R.id.img_btn_invite_friends:
				((Screen3ChatRoomHistoryActivity) mActivity).showInviteFriendsPopup();
				break;

			case R.id.rel_lay_other_comment:
			case R.id.rel_lay_own_comment:
				Intent replyIntent = new Intent(mActivity, Screen3ChatRoomReplyActivity.class);

				// The reply screen is given the tapped message's chat id as parent along with its
				// chatroom id.
				replyIntent.putExtra(KeyConstants.KEY_PARENT_CHAT_ID, chatroomHistoryList.get(clickPosition).chatid);
				replyIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID, chatroomHistoryList.get(clickPosition).chatroomid);

				Utilities.startNewActivity(mActivity, replyIntent);
				break;

			case R.id.img_user_profile_image: // OTHERS PROFILE IMAGE
				String userId = chatroomHistoryList.get(clickPosition).userid + "";
				Logger.logger("ChatHistoryListAdapter", "*************** others profile image ***********");

				// Only status 1 opens a profile; any other status shows the deleted-account alert.
				if (chatroomHistoryList.get(clickPosition).userstatus == 1)
				{

					// Type "R", in any letter case, opens the normal profile; every other type
					// opens the anonymous profile with the anonymous name.
					if (chatroomHistoryList.get(clickPosition).usertype.equalsIgnoreCase("R"))
					{
						Intent profileIntent = new Intent(mActivity, Screen3OtherUserProfileActivity.class);
						profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
						Utilities.startNewActivity(mActivity, profileIntent);
					}
					else
					{
						Intent profileIntent = new Intent(mActivity, Screen4OthersAnonymousProfileActivity.class);
						profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
						profileIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, chatroomHistoryList.get(clickPosition).useranonymousname);
						Utilities.startNewActivity(mActivity, profileIntent);
					}
				}
				else
				{
					Utilities.showAlertDialogWithTitle(mActivity, "Oops!", "Looks like this user has deleted their account. Sorry");
				}

				break;

			case R.id.img_chat_attachment_image:
				Intent showAttachedImageIntent = new Intent(mActivity, Screen6ShowAttachedImageActivity.class);

				showAttachedImageIntent.putExtra(KeyConstants.KEY_ATTACHED_IMAGE_URL, chatroomHistoryList.get(clickPosition).imageurl);

				mActivity.startActivity(showAttachedImageIntent);
				break;

			case R.id.img_btn_up_vote_other:
			case R.id.img_btn_up_vote_own:
				ChatroomHistory h = chatroomHistoryList.get(clickPosition);
				if (h != null)
				{
					// A vote is only sent while votestatus is 0; the first argument is 0 for up
					// and 1 for down, and a message already voted on just logs its status.
					if (h.votestatus == 0)
					{
						((Screen3ChatRoomHistoryActivity) mActivity).voteClicked(0, clickPosition);
					}
					else
					{
						Logger.logger("ChatHistoryListAdapter", "votestatus=" + h.votestatus);
					}

				}
				break;

			case R.id.img_btn_down_vote_other:
			case R.id.img_btn_down_vote_own:
				ChatroomHistory h1 = chatroomHistoryList.get(clickPosition);
				if (h1 != null)
				{
					if (h1.votestatus == 0)
					{
						((Screen3ChatRoomHistoryActivity) mActivity).voteClicked(1, clickPosition);
					}
					else
					{
						Logger.logger("ChatHistoryListAdapter", "votestatus=" + h1.votestatus);
					}
				}
				break;

			// The own profile screen is started without the user id, unlike the other-profile
			// paths.
			case R.id.img_user_profile_image_own: // OWN PROFILE IMAGE
				Intent ownProfileIntent = new Intent(mActivity, Screen1OwnProfileActivity.class);
				Utilities.startNewActivity(mActivity, ownProfileIntent);

				break;

			case R.id.img_chat_attachment_image_own:
				Intent showAttachedImaeIntent = new Intent(mActivity, Screen6ShowAttachedImageActivity.class);

				showAttachedImaeIntent.putExtra(KeyConstants.KEY_ATTACHED_IMAGE_URL, chatroomHistoryList.get(clickPosition).imageurl);

				mActivity.startActivity(showAttachedImaeIntent);
				break;
		}
	}

	/**
	 * Turns a local-time string into an age label: seconds, minutes, hours, 1 to 6 days, or whole
	 * weeks. E.g. 90 minutes ago gives 0 days, 1 hour, so 1h; 20 days ago gives 20 / 7 = 2w.
	 */
	private String converDate(String dateStart)
	{
		// No time zone is set, so the string is read in the device's zone, which matches the
		// output of convertDateToLocalDate.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// If parsing fails d1 keeps this near-now value, so the difference is about zero and the
		// label becomes 1s.
		Date d1 = new Date();
		Date d2 = new Date();

		try
		{
			d1 = format.parse(dateStart);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);

		long ms1 = c1.getTimeInMillis();
		long ms2 = c2.getTimeInMillis();

		// Positive when the message is older than now; a message time in the future gives a
		// negative difference.
		long diff = (ms2 - ms1);

		// Integer division truncates, so anything under 24 hours, or any future time, counts as 0
		// days.
		long diffInDays = diff / (24 * 60 * 60 * 1000);
		long diffIhours = TimeUnit.MILLISECONDS.toHours(diff);
		long diffImin = TimeUnit.MILLISECONDS.toMinutes(diff);
		long diffISec = TimeUnit.MILLISECONDS.toSeconds(diff);

		String retrunString = "";

		if (diffInDays <= 0)
		{ // for less than 1 day

			if (diffIhours <= 0)
			{ // for less than 1 hour

				if (diffImin <= 0)
				{ // for less than 1 min

					// Zero, one or a negative number of seconds all give 1s, e.g. a message 3
					// hours in the future has negative hours, minutes and seconds and lands here
					// as 1s.
					if (diffISec == 0)
					{
						retrunString = "1" + "s";
					}
					else if (diffISec > 1)
					{
						retrunString = diffISec + "s";
					}
					else
					{
						retrunString = "1" + "s";
					}

				}
				else if (diffImin > 1)
				{
					// Both minute branches produce the same text, e.g. 1m or 45m.
					retrunString = diffImin + "m";
				}
				else
				{
					retrunString = diffImin + "m";
				}

			}
			else if (diffIhours > 1)
			{
				retrunString = diffIhours + "h";
			}
			else
			{
				retrunString = diffIhours + "h";

			}

		}
		else if (diffInDays >= 1 && diffInDays <= 6)
		{ // for 1 to 6 days
			// One to six days are shown as a day count.
			retrunString = diffInDays + "d";
		}
		else
		{ // for more than 6 days
			// Anything over six days is shown in whole weeks.
			retrunString = diffInDays / 7 + "w";
		}

		// Always returns a non-empty label, since every branch assigns one.
		return retrunString;
	}

	/**
	 * Reads a yyyy-MM-dd HH:mm:ss string as UTC and writes it back in the same pattern in the
	 * device's default zone, e.g. 10:00:00 UTC becomes 15:30:00 in a UTC+5:30 zone.
	 */
	private String convertDateToLocalDate(String dateString)
	{
		String formattedDate = "";

		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The UTC zone must be set before parsing; the zone is swapped only after the instant is
		// fixed.
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date date;
		try
		{
			date = dateFormatter.parse(dateString);

			TimeZone timeZone = TimeZone.getDefault();
			dateFormatter.setTimeZone(timeZone);
			formattedDate = dateFormatter.format(date);

		}
		catch (ParseException e)
		{
			e.printStackTrace();
			// The fallback string cannot be parsed by converDate, so that method falls back to its
			// near-now value and shows 1s.
			formattedDate = "12";
		}

		return formattedDate;
	}

	public void addChatToList(ChatroomHistory latestChat)
	{
		// Appends at the end, then asks the activity to move the list selection to the new size
		// before the refresh.
		chatroomHistoryList.add(latestChat);
		((Screen3ChatRoomHistoryActivity) mActivity).setListSelection(chatroomHistoryList.size());
		notifyDataSetChanged();
	}

	/**
	 * Older messages go before all current ones, so existing message indices shift up by the size
	 * of the added list.
	 */
	public void addChatList(ArrayList<ChatroomHistory> olderChatList)
	{
		chatroomHistoryList.addAll(0, olderChatList);

		notifyDataSetChanged();
	}

	/**
	 * Counts messages only; header rows are left out, unlike getCount.
	 */
	public int getSize()
	{
		return chatroomHistoryList.size();
	}

	/**
	 * Updates the message whose chat id matches the response, ignoring letter case, and returns
	 * its index, or 0 when nothing matches, which looks the same as a match at index 0.
	 */
	public int updateDataAfterVote(VoteResponce voteCommandResponce)
	{
		// Parsed on every call, so the stored id must be numeric.
		int userId = Integer.parseInt(strLogedInuserId);
		int likedIndex = 0;

		for (int i = 0; i < chatroomHistoryList.size(); i++)
		{
			ChatroomHistory item = chatroomHistoryList.get(i);
			// A Like Comment event is logged for each matching response, whoever cast the vote.
			if (voteCommandResponce.chatid.equalsIgnoreCase(item.chatid))
			{
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Screen Name", "Send Chat");
				Utilities.logMPEventWithInfo("Send Chat", "Like Comment", eventInfo, MParticle.EventType.UserPreference);

				chatroomHistoryList.get(i).chatid = voteCommandResponce.chatid;
				chatroomHistoryList.get(i).chatroomid = voteCommandResponce.chatroomid;
				chatroomHistoryList.get(i).votecount = voteCommandResponce.votecount;

				// The vote count always changes, but the voted flag only changes when this
				// device's user cast the vote, so others' votes never lock the vote buttons here.
				if (userId == voteCommandResponce.userid)
					chatroomHistoryList.get(i).votestatus = voteCommandResponce.votestatus;

				chatroomHistoryList.get(i).timezone = voteCommandResponce.timezone;

				notifyDataSetChanged();
				likedIndex = i;
				break;
			}
		}
		return likedIndex;
	}

	public int updateDataAfterDeletePost(DeletePostResponce deletePostResponce)
	{

		int position = 0;

		return position;
	}

	/**
	 * Same value as getSize: the number of messages without headers.
	 */
	public int getFeedListSize()
	{
		return chatroomHistoryList.size();
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the list view does not redraw until
	 * something else triggers a refresh.
	 */
	public void addMoreDataToHistory(ArrayList<ChatroomHistory> chatListArrayList)
	{
		chatroomHistoryList.addAll(chatListArrayList);
	}

	/**
	 * Returning true consumes the long press, so the normal click does not fire after it.
	 */
	@Override
	public boolean onLongClick(View v)
	{


		// A String tag means the view is not a message row; returning false leaves the event
		// unhandled.
		if ( v.getTag() instanceof String )
			return false;

		int rownum = (Integer) v.getTag();

		// Same header offset as in onClickableviewClicked, so the activity gets a message index.
		rownum -= listInitialItems.size();

		Logger.logger("ChatHistoryListAdapter", "*****onLongClick***********" + v.getTag());

		// Own and other posts make the same callback with type 1.
		switch (v.getId())
		{
			case R.id.rel_lay_other_comment:
				((Screen3ChatRoomHistoryActivity) mActivity).checkClickType(1, rownum);
				break;
				
			case R.id.rel_lay_own_comment:
				((Screen3ChatRoomHistoryActivity) mActivity).checkClickType(1, rownum);
				break;
		}

		return true;
	}

	/**
	 * Removes every message whose chat id matches, ignoring letter case, from the local database
	 * first and then from the in-memory list, refreshing after each removal.
	 */
	public void deleteChatAndNotifiAdapter(DeletePostResponce deletePostResponce)
	{

		for (int i = 0; i < chatroomHistoryList.size(); i++)
		{
			ChatroomHistory item = chatroomHistoryList.get(i);
			if (deletePostResponce.chatid.equalsIgnoreCase(item.chatid))
			{
				// The database row is deleted while the object is still in the list, before remove
				// shifts the later entries down.
				DatabaseManager.getInstance().deleteChathistory(chatroomHistoryList.get(i));
				chatroomHistoryList.remove(i);
				notifyDataSetChanged();

				Logger.logger("ChatHistoryListAdapter", "deleted-----");

			}
		}

	}

	/**
	 * Despite the name, this sets the reply count of the message matching the response's chat id,
	 * which is compared as a string; it returns that index, or 0 if none matches.
	 */
	public int updateUnreadVoteCount(UnredReplyCountResponce mUnredReplyCountResponce)
	{

		int position = 0;
		for (int i = 0; i < chatroomHistoryList.size(); i++)
		{
			ChatroomHistory item = chatroomHistoryList.get(i);
			// Compared with equals, so letter case matters here, unlike the vote and delete
			// lookups.
			if (item.chatid.equals("" + mUnredReplyCountResponce.chatid))
			{
				chatroomHistoryList.get(i).replycount = mUnredReplyCountResponce.replycount;

				position = i;
				notifyDataSetChanged();
				break;

			}
		}

		// Only the first match is updated because the loop breaks after it.
		return position;
	}

}
