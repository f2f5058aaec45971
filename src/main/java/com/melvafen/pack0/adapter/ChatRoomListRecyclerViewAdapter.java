/*
 * Shows the user's chatrooms as RecyclerView rows and opens the history screen for a tapped
 * chatroom. The constructor first prunes the list: each chatroom whose age, worked out from its
 * UTC chatDateTime, has reached 24 hours is deleted from the database. Its news count is also
 * taken off two stored counters, and it is removed from the list. Binding copies precomputed
 * display fields from each Chatroom and sets a percent view to the share of 24 hours that has
 * passed. Each holder keeps its bound position and passes taps back to the adapter, which uses
 * that position to pick the chatroom.
 */
package com.melvafen.pack0.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.widgets.PercentViewForImphemeral;
import com.mparticle.MParticle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChatRoomListRecyclerViewAdapter extends
		RecyclerView.Adapter<ChatRoomListRecyclerViewAdapter.ChatRoomViewHolder> {

	/**
	 * Refers to the same ArrayList the caller passed in, so the removals in checkForDeleteChatroom
	 * also change the caller's list. When it is null the adapter shows no rows.
	 */
	private ArrayList<Chatroom> chatRoomListResponce;
	private Context mContext;

	public ChatRoomListRecyclerViewAdapter(Context context,
			ArrayList<Chatroom> chatRoomList) {
		chatRoomListResponce = chatRoomList;
		mContext = context;
		// Pruning runs once here, before any bind. Rows already 24 hours old are dropped, but rows
		// that age past 24 hours later stay until a new adapter is built.
		checkForDeleteChatroom();

	}

	private void checkForDeleteChatroom() {
		ArrayList<Chatroom> expiredChatrooms = new ArrayList<Chatroom>();
		if (chatRoomListResponce != null) {
			for (Chatroom chatroom : chatRoomListResponce) {
				// Age in whole hours: the UTC timestamp becomes a local string, which is then
				// compared with now. A chatroom 30 hours old gives 30 * 100 / 24 = 125, which
				// reaches 100 and is expired; one 23 hours old gives 95 and is kept.
				int hours = (int) converDate(convertDateToLocalDate(chatroom.chatDateTime));
				int percentage = (hours * 100) / 24;
				if (percentage >= 100) {
					// preference keys: 33 = home count, 32 = unread news count
					int homeCount = (Integer) MyPrefManager.getData(mContext,
							33);
					int unreadNewsCount = (Integer) MyPrefManager.getData(
							mContext, 32);

					// Both counters drop by this chatroom's news count, so they stop counting
					// items from the deleted chatroom.
					homeCount = homeCount - chatroom.newscount;
					unreadNewsCount = unreadNewsCount
							- chatroom.newscount;
					MyPrefManager.saveData(mContext,
							33, homeCount);
					MyPrefManager.saveData(mContext,
							32, unreadNewsCount);
					DatabaseManager.getInstance().deleteChatroom(
							chatroom);
					// Expired chatrooms are collected rather than removed inside the loop, because
					// removing from a list while a for-each iterates it throws
					// ConcurrentModificationException.
					expiredChatrooms.add(chatroom);
				}
			}
			// when got all delete object list then remove them from main object
			// list
			chatRoomListResponce.removeAll(expiredChatrooms);
			// After the deletions, the list held by the application class is replaced with a fresh
			// getMyChatrooms result.
			ArrayList<Chatroom> mychatrooms = DatabaseManager.getInstance()
					.getMyChatrooms();
			MelvafenApplicationClass.setMyChatRoomListResponce(mychatrooms);
		}

	}

	@Override
	public ChatRoomViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
		View root = LayoutInflater.from(container.getContext()).inflate(
				R.layout.row_chat_room, container, false);
		return new ChatRoomViewHolder(root, this);
	}

	@Override
	public void onBindViewHolder(ChatRoomViewHolder itemHolder, int position) {

		if (chatRoomListResponce == null
				|| chatRoomListResponce.size() <= position)
			return;
		Chatroom chatroomObject = chatRoomListResponce.get(position);
		if (chatroomObject != null) {

			itemHolder.tag = position;

			itemHolder.imageViewChatIcon
					.setImageResource(chatroomObject.mProccesedChatroomIcon);

			itemHolder.percentView
					.setBgColort(chatroomObject.mProccesedBackgroundResource);

			itemHolder.percentView.setPercentColor(mContext.getResources()
					.getColor(R.color.gray_percentage));
			itemHolder.percentView
					.setBgColort(chatroomObject.mProccesedPercentViewBaground);

			// to manage the comment count / comment text
			if (chatroomObject.isCommentCountVisible) {
				itemHolder.tvChatRoomCommentsCount
						.setVisibility(View.VISIBLE);
				itemHolder.tvChatRoomCommentsCount
						.setText(chatroomObject.mStrProccesedChatRoomCommentText);
				itemHolder.tvChatRoomCommentsCount
						.setBackgroundColor(chatroomObject.commentTextBg);
				itemHolder.tvChatRoomCommentsCount
						.setTextColor(chatroomObject.commentTextColor);

			} else {
				// INVISIBLE keeps the count's space in the row so the other views do not shift.
				// The status label below uses GONE and collapses instead.
				itemHolder.tvChatRoomCommentsCount
						.setVisibility(View.INVISIBLE);
			}

			// to manage the chatroom status label
			if (chatroomObject.isNewChatroomVisible) {
				itemHolder.tvChatRoomStatusLabel.setVisibility(View.VISIBLE);
				itemHolder.tvChatRoomStatusLabel
						.setText(chatroomObject.mStrNewChatroomStatus);

			} else {
				itemHolder.tvChatRoomStatusLabel.setVisibility(View.GONE);
			}

			// to manage the last post status
			itemHolder.tvChatRoomStudentsCount.setVisibility(View.VISIBLE);
			itemHolder.tvChatRoomStudentsCount
					.setText(chatroomObject.strProccessedLastPost);

			// to manage unread comment count
			if (chatroomObject.mIsToShowUnreadCount) {

				itemHolder.tvChatRoomUnradCommentCount
						.setVisibility(View.VISIBLE);
				itemHolder.tvChatRoomUnradCommentCount
						.setText(chatroomObject.mStrProccesedUnreadMsgCount);

			} else {
				itemHolder.tvChatRoomUnradCommentCount
						.setVisibility(View.INVISIBLE);
			}

			// This is the same elapsed-hours sum as in pruning, redone on each bind so the bar
			// reflects the time of binding; for example, 6 hours gives 6 * 100 / 24 = 25.
			int hours = (int) converDate(convertDateToLocalDate(chatroomObject.chatDateTime));
			int percentage = (hours * 100) / 24;

			itemHolder.percentView.setPercentage(percentage);

			itemHolder.tvChatRoomName.setText(chatroomObject.chatroomName);
		}
	}

	@Override
	public int getItemCount() {

		return chatRoomListResponce != null ? chatRoomListResponce.size() : 0;
	}

	static class ChatRoomViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private TextView tvChatRoomName;
		private TextView tvChatRoomCommentsCount;
		private TextView tvChatRoomStatusLabel;
		private TextView tvChatRoomStudentsCount;
		private TextView tvChatRoomUnradCommentCount;
		/**
		 * Lets the static holder hand taps to the adapter's private onItemHolderClick.
		 */
		private ChatRoomListRecyclerViewAdapter adapter;
		private ImageView imageViewChatIcon;
		private PercentViewForImphemeral percentView;
		private int tag;

		public ChatRoomViewHolder(View itemView,
				ChatRoomListRecyclerViewAdapter adapter) {
			super(itemView);

			this.adapter = adapter;

			tvChatRoomName = (TextView) itemView
					.findViewById(R.id.tv_chat_room_name);

			tvChatRoomCommentsCount = (TextView) itemView
					.findViewById(R.id.tv_comments_count);

			tvChatRoomStudentsCount = (TextView) itemView
					.findViewById(R.id.tv_chat_room_students_count);

			tvChatRoomStatusLabel = (TextView) itemView
					.findViewById(R.id.tv_chat_room_status_label);

			tvChatRoomUnradCommentCount = (TextView) itemView
					.findViewById(R.id.tv_unread_comments_count);

			imageViewChatIcon = (ImageView) itemView
					.findViewById(R.id.img_chat_room_icon);

			percentView = (PercentViewForImphemeral) itemView
					.findViewById(R.id.percentage_view_back);

			itemView.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			adapter.onItemHolderClick(this);
		}

	}

	/**
	 * Logs an analytics event, then starts the history screen with the id and name of the chatroom
	 * at the position the holder stored during its last bind.
	 */
	private void onItemHolderClick(ChatRoomViewHolder itemHolder) {
		Map<String, String> eventInfo = new HashMap<String, String>();
		eventInfo.put("Screen Name", "Main Screen- Chats");
		Utilities.logMPEventWithInfo("Main Screen- Chats", "Chat Clicked", eventInfo, MParticle.EventType.UserPreference);
		
		Intent chatRoomDetailintent = new Intent(mContext,
				Screen3ChatRoomHistoryActivity.class);
		chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID,
				chatRoomListResponce.get(itemHolder.tag).chatroomId);
		chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME,
				chatRoomListResponce.get(itemHolder.tag).chatroomName);
		mContext.startActivity(chatRoomDetailintent);

	}

	/**
	 * covert server date to current date
	 */
	private String convertDateToLocalDate(String dateData) {

		// Parses the server string as UTC, then formats the same instant in the device's default
		// zone. For example, 14:00:00 UTC becomes 09:00:00 on a device five hours behind UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String localDate;
		try {
			Date date = simpleDateFormat.parse(dateData);
			TimeZone destTz = TimeZone.getDefault();
			simpleDateFormat.setTimeZone(destTz);
			localDate = simpleDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// On a parse failure the string "12" is returned. converDate cannot parse that, so it
			// keeps the current time and the age comes out as 0 hours.
			localDate = "12";
		}
		return localDate;
	}

	private long converDate(String localDate) {

		// No zone is set, so the string is read in the default zone, which undoes the shift from
		// convertDateToLocalDate and gives back the instant the server sent.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date convertedDate = new Date();
		Date newCurrentDate = new Date();
		try {
			convertedDate = dateFormat.parse(localDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar c1 = Calendar.getInstance();
		c1.setTime(convertedDate);
		Calendar c2 = Calendar.getInstance(); // today
		c2.setTime(newCurrentDate);

		// it will get the milliiseconds of the passed date
		long ms1 = c1.getTimeInMillis();
		long ms2 = c2.getTimeInMillis();
		long diff = ms2 - ms1;
		// this will return duration in hours
		long diffIhours = TimeUnit.MILLISECONDS.toHours(diff);

		return diffIhours;
	}

}
