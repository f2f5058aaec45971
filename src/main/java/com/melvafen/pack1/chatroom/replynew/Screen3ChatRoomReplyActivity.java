/*
 * Shows one chat post (the parent) with its replies, and lets the user reply, vote, like, flag,
 * block, delete and share through a socket client and REST calls. onCreate wires the views and
 * listeners, then getIntentData fetches the parent post. Once that arrives, the socket connects
 * and the list is filled either from the local reply cache (followed by a request for newer
 * replies) or from the server. Socket messages are dispatched by their commandtype to add replies,
 * apply votes, finish block and delete results, and refresh the room record.
 * mChatRoomHistoryResponce.ChatroomHistory is the same list the adapter displays, so every change
 * to it must be followed by an adapter refresh or rebuild.
 */
package com.melvafen.pack1.chatroom.replynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ReplyChatListAdapter;
import com.melvafen.pack0.adapter.TagUserListAdapterHorizontal;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.BlockUnblcokUserResponse;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.melvafen.pack0.modelclasses.ChatReplyHistoryResponse;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.DeleteReplyPostResponce;
import com.melvafen.pack0.modelclasses.FlagPostResponce;
import com.melvafen.pack0.modelclasses.GetParentObjectResponce;
import com.melvafen.pack0.modelclasses.LeftChatRoomResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce.TaggedUserList;
import com.melvafen.pack0.modelclasses.UpdateChatrooListmEvent;
import com.melvafen.pack0.modelclasses.UpdatedVoteCountResponce;
import com.melvafen.pack0.modelclasses.UpdatedVoteCountResponce.VoteHistory;
import com.melvafen.pack0.modelclasses.VoteResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.chatroom.replynew.ReplyClient.OnMessageReceived;
import com.melvafen.pack7.twitterlogin.Screen2SharingImageOnTwitterActivity;
import com.melvafen.widgets.HorizontalListViewWidget;
import com.mparticle.MParticle.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fields used here but not declared here, such as editText, listViewChathistory,
 * replySocketClient, parentChatHistoryObj, strChatRoomId and strUserId, are inherited from the
 * base class. As the OnClickListener for its own views and for the popup rows, onClick casts every
 * clicked view's tag to Integer, so each of those views must carry an Integer tag.
 */
public class Screen3ChatRoomReplyActivity extends Screen3BaseChatRoomReplyActivity implements
		OnClickListener {
	public static final int ACTIVE = 1;
	public static final int INACTIVE = 2;
	/**
	 * Compared with the usertype fields of rows and tag users, and stored in strLogedInUserType
	 * when the user picks how to post.
	 */
	public static final String USER_TYPE_ANONYMOUS = "A";
	public static final String USER_TYPE_REAL = "R";
	/**
	 * Sent to the server as the strings "0" and "1" inside the vote command built in voteClicked.
	 */
	private final int VOTE_TYPE_DOWNVOTE = 0;
	private final int VOTE_TYPE_UPVOTE = 1;
	/**
	 * The flag values that voteClicked switches on; any other value builds no vote command.
	 */
	public static final int FLAG_UPVOTE_CLICKED = 0;
	public static final int FLAG_DOWN_VOTE_CLICKED = 1;
	
	/**
	 * Passed to toggleProgress so its call sites read as show or hide instead of a bare boolean.
	 */
	private static final  boolean FLAG_SHOW_PROGRESS = true;
	private static final  boolean FLAG_HIDE_PROGRESS = false;

	/**
	 * Private and set to true only in the connection callback, so after any connection has
	 * reported in, the text watcher stays active for the life of the activity.
	 */
	private boolean isConnectedToSocket = false;
	/**
	 * Chatid of row 0 of the reply cache, sent as the starting id when asking the server for
	 * replies after the cached ones.
	 */
	private String strLastChatid = "";
	/**
	 * Cached replies that have not been put into the list yet; getLatestCommentsFromDatabase takes
	 * them from the front, 20 at a time.
	 */
	private ArrayList<ChatReplayHistory> globalHistoryarraylist;
	/**
	 * True while the cache still holds rows after the last page taken, which makes load more read
	 * from the cache instead of the server.
	 */
	private boolean isHistoryLocallyAvailable = false;
	/**
	 * Starts true and becomes false once a load-earlier call returns no rows or status 3; the
	 * load-more bar is shown only while it is true.
	 */
	private boolean isHistoryAvailableonServer = true;
    /**
     * Header layout whose background is swapped when the room has type 3.
     */
    private RelativeLayout	relActivityLayHeader;
    
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before initialise looks up views, and
		// initialise must run before getIntentData and the listener setters, which use those
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_reply_main);
		initialise();
		getIntentData();
		setListenerToEdittext();
		setFocusListenerToEdittext();
		setListenerToTagList();
		setScrollListenerToListView();
		// Registered here and unregistered in onDestroy, so the activity receives bus events only
		// while it exists.
		MelvafenApplicationClass.getEventBus().register(this);
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The temporary photo file goes to external storage when it is mounted and to the
			// app's internal files directory otherwise.
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Fetches the parent post by room and chat id; the spinner is hidden on both outcomes and the
	 * result is handed to checkGetPArentObjectAndShowAlert.
	 */
	private void callGetParentObjectAsynkTask(String strChatRoomId,
			String parentChatId) {
		toggleProgress(FLAG_SHOW_PROGRESS);
		// The Integer stored in preference slot 1 is what every call in this class sends as the
		// user id.
		final int userId = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.ChatroomHistoryApi chatroomHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomHistoryApi.class);

		chatroomHistoryApi.getParentChat(strChatRoomId, parentChatId, String.valueOf(userId),
				new Callback<GetParentObjectResponce>() {

					@Override
					public void success(GetParentObjectResponce parentObject,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkGetPArentObjectAndShowAlert(parentObject);

					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	/**
	 * Only status 1 does anything: the first entry of the response becomes parentChatHistoryObj
	 * and everything else on the screen is built from it. Any other status, or a null response,
	 * leaves the screen empty.
	 */
	private void checkGetPArentObjectAndShowAlert(
			GetParentObjectResponce parentObjectResponce) {
		if (parentObjectResponce != null && parentObjectResponce.Status != null) {
			switch (parentObjectResponce.Status.status) {
			case 1:
				parentChatHistoryObj = procesRowForHistory(parentObjectResponce.ChatroomHistory
						.get(0));
				// The delete button appears only when the parent is the user's own post.
				connectToserver();
				if (parentChatHistoryObj.isUserOwnPost) {
					btnDelete.setVisibility(View.VISIBLE);
				} else {
					btnDelete.setVisibility(View.GONE);
				}
				// strChatRoomId is replaced by the parent's room id, and strUserId is set, before
				// setTempararyDataToList runs, because the tag-list and history calls it starts
				// read both.
				strChatRoomId = parentChatHistoryObj.chatroomid;
				int userId = (Integer) MyPrefManager.getData(this, 1);
				strUserId = String.valueOf(userId);
				setTempararyDataToList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fills the list for the parent. If the reply cache has rows, the first page of 20 comes from
	 * the cache, its vote counts are refreshed, and replies after the cached ones are requested.
	 * If the cache is empty, the whole history is requested from the server. The tag user list is
	 * requested in both cases. Exceptions are printed and otherwise ignored.
	 */
	private void setTempararyDataToList() {
		try {
			globalHistoryarraylist = new ArrayList<ChatReplayHistory>(ReplyHistoryDatabaseManager
					.getInstance().getLatestReplyHistoryithId(
							parentChatHistoryObj.chatroomid,parentChatHistoryObj.chatid));

			ChatReplayHistory firstCachedRow = null;

			if (globalHistoryarraylist != null && globalHistoryarraylist.size() > 0) {
				firstCachedRow = globalHistoryarraylist.get(0);
			}
			callTagUserListAsynkTask();
			if (firstCachedRow != null && globalHistoryarraylist != null
					&& globalHistoryarraylist.size() != 0) {
				strLastChatid = firstCachedRow.chatid;
				// Status is null here; on this path only ChatroomHistory is read.
				mChatRoomHistoryResponce = new ChatReplyHistoryResponse(null,	new ArrayList<ChatReplayHistory>());
				mChatRoomHistoryResponce.ChatroomHistory = getLatestCommentsFromDatabase();
				// The copy of the first page is used to build the id list for the vote refresh;
				// getChatIds needs it non-empty, and here the cache had at least one row.
				ArrayList<ChatReplayHistory> tempHistory = new ArrayList<ChatReplayHistory>(
						mChatRoomHistoryResponce.ChatroomHistory);
				callGetUpdateLikesCounts(getChatIds(tempHistory));
				if (parentChatHistoryObj != null
						&& mChatRoomHistoryResponce.ChatroomHistory != null) {
					chatHistoryListAdapter = new ReplyChatListAdapter(
							Screen3ChatRoomReplyActivity.this,
							parentChatHistoryObj,
							mChatRoomHistoryResponce.ChatroomHistory);
					listViewChathistory.setAdapter(chatHistoryListAdapter);
					setListSelection(0);
					callGetLatestCommentsAsynkTask(strLastChatid);
					setFocusListenerToEdittext();
				}
			} else {
				toggleProgress(FLAG_SHOW_PROGRESS);
				// An empty starting chatid asks the server for the history from the start.
				callGetChatRoomReplyHistoryAsynkTask("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for replies after strLastChatid. A failure only hides the spinner; on
	 * success the spinner is hidden in checkStatusAndSaveDataToDatabase, and only when the
	 * response has a Status.
	 */
	private void callGetLatestCommentsAsynkTask(String strLastChatid) {
		final int userId = (Integer) MyPrefManager.getData(this, 1);
		toggleProgress(FLAG_SHOW_PROGRESS);
		WebserviceBuilder.ChatroomReplyHistoryApi replyHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomReplyHistoryApi.class);

		replyHistoryApi.getLatestReplyChatHistory( String.valueOf(userId),
				strChatRoomId,parentChatHistoryObj.chatid,strLastChatid,
				new Callback<ChatReplyHistoryResponse>() {
					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}

					@Override
					public void success(
							ChatReplyHistoryResponse chatRoomHistoryResponce,
							Response response) {
						checkStatusAndSaveDataToDatabase(chatRoomHistoryResponce);
					}
				});

	}

	/**
	 * Status 1 merges the rows and rebuilds the list; status 2 shows the error alert; any other
	 * status is ignored.
	 */
	private void checkStatusAndSaveDataToDatabase(
			ChatReplyHistoryResponse chatRoomReplyHistoryResponce) {
		if (chatRoomReplyHistoryResponce != null
				&& chatRoomReplyHistoryResponce.Status != null) {
			toggleProgress(FLAG_HIDE_PROGRESS);
			switch (chatRoomReplyHistoryResponce.Status.status) {
			case 1:
				addDataToDataBaseAndUpdateList(chatRoomReplyHistoryResponce);
				break;

			case 2:
				Utilities.showAlertDialogWithTitle(
						Screen3ChatRoomReplyActivity.this,
						"MelvaFen had a hiccup. Try again in a couple seconds.",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			}
		}
	}

	/**
	 * Rebuilds the list from a fresh read of the reply cache plus the server rows. The cache is
	 * reloaded, its first page of 20 becomes the list, and each server row is processed and
	 * inserted at index 0. Because each one goes to index 0, the server order ends up reversed: a
	 * response [r5, r6] gives [r6, r5, cached rows…]. Rows from blocked users are saved to the
	 * cache but kept out of the list. A row that throws is skipped so the rest still load.
	 */
	@SuppressWarnings("unchecked")
	private void addDataToDataBaseAndUpdateList(
			ChatReplyHistoryResponse chatRoomHistoryResponce) {
		globalHistoryarraylist = (ArrayList<ChatReplayHistory>) ReplyHistoryDatabaseManager
				.getInstance().getLatestReplyHistoryithId(
						parentChatHistoryObj.chatroomid,parentChatHistoryObj.chatid);

		mChatRoomHistoryResponce = new ChatReplyHistoryResponse(chatRoomHistoryResponce.Status,
				new ArrayList<ChatReplayHistory>());
		mChatRoomHistoryResponce.ChatroomHistory.addAll(getLatestCommentsFromDatabase());

		for (ChatReplayHistory chatReplyHistory : chatRoomHistoryResponce.ChatroomHistory) {
			try {
				ChatReplayHistory tempChatroom = processSingleRowForReply(chatReplyHistory);
				if (!tempChatroom.isBlockedUserPost) {
					mChatRoomHistoryResponce.ChatroomHistory.add(0, tempChatroom);
				}
				ReplyHistoryDatabaseManager.getInstance().addChatReplyHistoryObject(
						tempChatroom);

			} catch (Exception e) {
			}
		}

		if (globalHistoryarraylist != null && parentChatHistoryObj != null
				&& mChatRoomHistoryResponce.ChatroomHistory != null) {
			chatHistoryListAdapter = new ReplyChatListAdapter(
					Screen3ChatRoomReplyActivity.this, parentChatHistoryObj,
					mChatRoomHistoryResponce.ChatroomHistory);
			listViewChathistory.setAdapter(chatHistoryListAdapter);
			setListSelection(0);
		}
	}

	/**
	 * Tells the server the user left this reply thread before unregistering from the bus;
	 * callLeftChatRoomAsynktask does nothing if the parent never loaded.
	 */
	@Override
	protected void onDestroy() {
		callLeftChatRoomAsynktask();
		MelvafenApplicationClass.getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	    // super finishes the activity. When it was opened from a notification, the room list is
	    // then started as a new task with the old task cleared, so going back does not leave the
	    // user with no screen.
	    super.onBackPressed();
		if (getIntent() != null
				&& getIntent().hasExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS)) {
			Intent chatRoomListIntent = new Intent(Screen3ChatRoomReplyActivity.this,
					Screen1ChatRoomListActivityMain.class);
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
			Utilities.finishThisActivityWithFadeOut(this);
		}
	}

	/**
	 * When the input gains focus, the list jumps to the position equal to the row count, which is
	 * its end.
	 */
	private void setFocusListenerToEdittext() {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mChatRoomHistoryResponce != null) {
					listViewChathistory
							.setSelection(mChatRoomHistoryResponce.ChatroomHistory.size());
				}
			}
		});
	}

	/**
	 * Shows the load-more bar near the bottom of the list, and only after the user has scrolled,
	 * because onScrollStateChanged is what sets isliststatechange.
	 */
	private void setScrollListenerToListView() {
		listViewChathistory.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isliststatechange = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// "Near the bottom" means first + 1 + visible > total: with 25 rows, 15 as the
				// first visible and 10 visible, 26 > 25 holds.
				if ((firstVisibleItem + 1 + visibleItemCount) > totalItemCount) {

					// Requiring at least 21 adapter rows keeps the bar hidden when no more than
					// one page of 20 is loaded.
					if (isHistoryAvailableonServer && isliststatechange && chatHistoryListAdapter.getCount() >= 21) {
						relLayLoadMoreContainer.setVisibility(View.VISIBLE);
					} else {
						relLayLoadMoreContainer.setVisibility(View.GONE);
					}
				} else {
					relLayLoadMoreContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fetches the users who can be @-mentioned in this room; the spinner is hidden on both
	 * outcomes.
	 */
	private void callTagUserListAsynkTask() {
		toggleProgress(FLAG_SHOW_PROGRESS);
		int userId = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.ChatroomHistoryApi chatroomHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomHistoryApi.class);

		chatroomHistoryApi.getTagUserList(strChatRoomId, String.valueOf(userId),new Callback<TaggedUserListResponce>() {
					@Override
					public void success(TaggedUserListResponce tagUserResponce,
							Response response) {
						checkTagUserListResponce(tagUserResponce);
						toggleProgress(FLAG_HIDE_PROGRESS);
					}

					@Override
					public void failure(RetrofitError error) {
					    toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	/**
	 * On status 1 the rows are prepared for display and kept as originalTagUserList, which the
	 * text watcher and checkTokens filter. Any other status leaves the list null, so no tag strip
	 * appears.
	 */
	private void checkTagUserListResponce(TaggedUserListResponce tagUserResponce) {
		if (tagUserResponce != null && tagUserResponce.Status != null) {
			switch (tagUserResponce.Status.status) {
			case 1:
				processTagUserData(tagUserResponce);
				originalTagUserList = tagUserResponce.TaggedUserList;
				break;
			}
		}
	}

	private void processTagUserData(TaggedUserListResponce tagUserResponce) {
		switch (tagUserResponce.Status.status) {
		case 1:
			if (tagUserResponce != null) {
				for (TaggedUserList taggedUser : tagUserResponce.TaggedUserList) {
					proccesTagUserRow(taggedUser);
				}
				originalTagUserList = tagUserResponce.TaggedUserList;
			}
			break;
		}
	}

	/**
	 * Anonymous users get their anonymous name and a coloured circle picked by the first colour
	 * word that name starts with, in the order checked; a name that starts with none of the eight
	 * colours leaves the drawable unset. Real users show their profile picture when profile_pic is
	 * non-empty and a placeholder otherwise.
	 */
	private void proccesTagUserRow(TaggedUserList item) {
		if (item.userType.equals(USER_TYPE_ANONYMOUS)) {
			item.isPostAnonymous = true;
			item.proccesedUserName = item.userAnonymousname;
			String lowercaseName = item.userAnonymousname.toLowerCase(Locale
					.getDefault());
			if (lowercaseName.startsWith("blue")) {
				item.anonymousImageFromDrawable = R.drawable.img_blue_circle;
			} else if (lowercaseName.startsWith("green")) {
				item.anonymousImageFromDrawable = R.drawable.img_green_circle;
			} else if (lowercaseName.startsWith("red")) {
				item.anonymousImageFromDrawable = R.drawable.img_red_circle;
			} else if (lowercaseName.startsWith("gray")) {
				item.anonymousImageFromDrawable = R.drawable.img_gray_circle;
			} else if (lowercaseName.startsWith("yellow")) {
				item.anonymousImageFromDrawable = R.drawable.img_yellow_circle;
			} else if (lowercaseName.startsWith("purple")) {
				item.anonymousImageFromDrawable = R.drawable.img_purple_circle;
			} else if (lowercaseName.startsWith("orange")) {
				item.anonymousImageFromDrawable = R.drawable.img_orange_circle;
			} else if (lowercaseName.startsWith("brown")) {
				item.anonymousImageFromDrawable = R.drawable.img_brown_circle;
			}
		} else {
			item.isPostAnonymous = false;
			item.proccesedUserName = item.userName;
			if (item.profile_pic.length() > 0) {
				item.isImagePresent = true;
			} else {
				item.isImagePresent = false;
				item.profileImageDrawable = R.drawable.user_image_placeholder;
			}

		}

	}

	/**
	 * Reacts to typing only after history has loaded and the socket has connected at least once.
	 * Before that, typing changes neither the tag strip, the send button nor the counter.
	 */
	private void setListenerToEdittext() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (mChatRoomHistoryResponce != null && isConnectedToSocket) {
					// Text that is exactly "@" shows every taggable user; any other text goes
					// through checkTokens.
					if (s.toString().equalsIgnoreCase("@")) {
						if (originalTagUserList != null) {
							horizontalListTagUsers.setVisibility(View.VISIBLE);
							horizontalListTagUsers
									.setAdapter(new TagUserListAdapterHorizontal(
											Screen3ChatRoomReplyActivity.this,
											originalTagUserList));
						}
					} else {
						checkTokens(s.toString());
					}
					// Whitespace-only text counts as empty: "   " disables send and shows 210.
					if (s.toString().trim().length() == 0) {
						imgSend.setEnabled(false);
						imgSend.setTextColor(getResources().getColor(
								R.color.gray_text_color));
						tvPostCharRemaims.setText("210");
					} else {
						imgSend.setTextColor(getResources().getColor(
								R.color.blue_text));
						imgSend.setEnabled(true);
						// The counter is 210 minus the raw length, spaces included: "hello" shows
						// 205.
						int noOfChars = s.toString().length();
						tvPostCharRemaims.setText("" + (210 - noOfChars));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void checkTokens(String text) {

		ArrayList<TaggedUserList> taagedUsersList = new ArrayList<TaggedUserListResponce.TaggedUserList>();
		// Until the tag list has come (or when it has nobody), no tag strip is shown.
		if (text.trim().length() != 0 && originalTagUserList != null) {
			// split drops trailing empty strings, so "hi @jo " still yields "@jo" as the last
			// token and keeps the strip filtered.
			String[] result = text.split(" ");
			String token = result[result.length - 1];
			if (token.startsWith("@") && token.length() > 1) {
				for (int i = 0; i < originalTagUserList.size(); i++) {
					String tokenWithoutAt = token.substring(1,
							token.length());
					tokenWithoutAt = tokenWithoutAt.toLowerCase(Locale
							.getDefault());
					// This analytics event is logged inside the loop, so it fires once per
					// tag-list entry on each call.
					Map<String, String> eventInfo = new HashMap<String, String>();
					eventInfo.put("Screen Name", "Send Chat");
					Utilities.logMPEventWithInfo("Send Chat", "[at]Mentioned Clicked", eventInfo, EventType.UserPreference);
					if (originalTagUserList != null) {
						if (originalTagUserList
								.get(i)
								.userName
								.toLowerCase(Locale.getDefault())
								.contains(tokenWithoutAt)
								&& originalTagUserList.get(i).userType
										.equalsIgnoreCase(USER_TYPE_REAL)) {
							taagedUsersList.add(originalTagUserList.get(i));
						} else if (originalTagUserList
								.get(i)
								.userAnonymousname
								.toLowerCase(Locale.getDefault())
								.contains(tokenWithoutAt)
								&& originalTagUserList.get(i).userType
										.equalsIgnoreCase(USER_TYPE_ANONYMOUS)) {
							taagedUsersList.add(originalTagUserList.get(i));
						}

					}
				}

				if (taagedUsersList.size() > 0) {
					horizontalListTagUsers.setVisibility(View.VISIBLE);
					horizontalListTagUsers
							.setAdapter(new TagUserListAdapterHorizontal(
									Screen3ChatRoomReplyActivity.this,
									taagedUsersList));
				} else {
					horizontalListTagUsers.setVisibility(View.GONE);

				}

			} else if (token.startsWith("@") && token.length() == 1) {
				horizontalListTagUsers.setVisibility(View.VISIBLE);
				horizontalListTagUsers
						.setAdapter(new TagUserListAdapterHorizontal(
								Screen3ChatRoomReplyActivity.this,
								originalTagUserList));
			} else {
				horizontalListTagUsers.setVisibility(View.GONE);
			}
		} else {
			horizontalListTagUsers.setVisibility(View.GONE);

		}

	}

	/**
	 * Sets the header, reads the room and parent ids from the intent, and fetches the parent only
	 * when online; offline, an alert is shown and nothing loads. The room id extra must be a
	 * numeric string, because it is parsed for the local room lookup.
	 */
	private void getIntentData() {
		textViewActivityHeader.setText("DETAILS");
		// This local variable hides the field of the same name; the field is set later from the
		// parent post.
		final String strChatRoomId = getIntent().getStringExtra(
				KeyConstants.KEY_CHAT_ROOM_ID);
		final String parentChatId = getIntent().getStringExtra(
				KeyConstants.KEY_PARENT_CHAT_ID);
		if (Utilities.isOnline(this)) {
			callGetParentObjectAsynkTask(strChatRoomId, parentChatId);
		} else {
			Utilities.showAlertDialogWithTitle(
					Screen3ChatRoomReplyActivity.this,
					"MelvaFen had a hiccup. Try again in a couple seconds.",
					"MelvaFen had a hiccup. Try again in a couple seconds.");
		}
		Chatroom chatroom = DatabaseManager.getInstance().getChatroomWithId(
				Integer.parseInt(strChatRoomId));
		if (chatroom != null
				&& chatroom.chatroomType == 3) {
			relActivityLayHeader.setBackgroundResource(R.drawable.activity_header_emphemeral);
		}
	}

	/**
	 * Looks up the views and registers this activity as their click listener. Each clickable view
	 * gets the tag -1, because onClick casts every tag to Integer before switching on the id.
	 */
	private void initialise() {
		textViewActivityHeader = (TextView) findViewById(R.id.tv_activity_header);
		progressBarConnecting = (ProgressBar) findViewById(R.id.progress_connecting);
		relLayLoadMoreContainer = (RelativeLayout) findViewById(R.id.loadmore_container);
		btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		relActivityLayHeader =  (RelativeLayout) findViewById(R.id.rel_lay_header);
		listViewChathistory = (ListView) findViewById(R.id.example_lv_list);
		relLayActivityContainer = ((RelativeLayout) findViewById(R.id.rel_lay_activity_container));
		relLayActivityContainer.setOnClickListener(this);
		// The container is the view handed to Utilities.takeScreenShot by the share options.
		relLayActivityContainer.setDrawingCacheEnabled(true);
		imgSend = (TextView) findViewById(R.id.img_send);
		horizontalListTagUsers = (HorizontalListViewWidget) findViewById(R.id.horizontal_list_tag_users);
		editText = (EditText) findViewById(R.id.edt_comment);
		tvAnonymousUser = (TextView) findViewById(R.id.tv_anonymous_user);
		tvRealUser = (TextView) findViewById(R.id.tv_real_user);
		tvPostCharRemaims = (TextView) findViewById(R.id.tv_post_char_remaims);
		imgSend.setOnClickListener(this);
		tvRealUser.setOnClickListener(this);
		tvAnonymousUser.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		relLayLoadMoreContainer.setOnClickListener(this);
		relLayActivityContainer.setTag(-1);
		relLayLoadMoreContainer.setTag(-1);
		tvAnonymousUser.setTag(-1);
		tvRealUser.setTag(-1);
		btnDelete.setTag(-1);
		imgSend.setTag(-1);

	}

	/**
	 * Requests reply history for the parent starting at chatid; the caller has already shown the
	 * spinner, which is hidden on both outcomes.
	 */
	private void callGetChatRoomReplyHistoryAsynkTask(String chatid) {
		int userId = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.ChatroomReplyHistoryApi replyHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomReplyHistoryApi.class);
		replyHistoryApi.getReplyChatHistory(strChatRoomId,
				parentChatHistoryObj.chatid, String.valueOf(userId),chatid,
				new Callback<ChatReplyHistoryResponse>() {

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}

					@Override
					public void success(
							ChatReplyHistoryResponse chatRoomHistoryResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkChatRoomHistoryStatusAndShowAlert(chatRoomHistoryResponce);
					}
				});
	}

	/**
	 * Status 1 saves every server row to the reply cache and then shows the whole cache, not a
	 * page of it. Status 2 shows an error. Status 3 shows the server rows as they came, without
	 * saving them.
	 */
	private void checkChatRoomHistoryStatusAndShowAlert(
			ChatReplyHistoryResponse replyHistoryResponse) {
		if (replyHistoryResponse != null
				&& replyHistoryResponse.Status != null) {
			isloading = false;
			switch (replyHistoryResponse.Status.status) {
			case 1:
				mChatRoomHistoryResponce = replyHistoryResponse;
				processChatdataFromServer(mChatRoomHistoryResponce, 2);
				// chatRoomItemCount is set to the number of rows the server returned.
				chatRoomItemCount = mChatRoomHistoryResponce.ChatroomHistory.size();
				ArrayList<ChatReplayHistory> temp = new ArrayList<ChatReplayHistory>(
						ReplyHistoryDatabaseManager.getInstance()
								.getLatestReplyHistoryithId(parentChatHistoryObj.chatroomid,String.valueOf(parentChatHistoryObj.chatid)));
				mChatRoomHistoryResponce = new ChatReplyHistoryResponse(mChatRoomHistoryResponce.Status, temp);
				if (parentChatHistoryObj != null
						&& mChatRoomHistoryResponce.ChatroomHistory != null) {
					chatHistoryListAdapter = new ReplyChatListAdapter(
							Screen3ChatRoomReplyActivity.this,
							parentChatHistoryObj,
							mChatRoomHistoryResponce.ChatroomHistory);
					listViewChathistory.setAdapter(chatHistoryListAdapter);
					setListSelection(0);
				}
				break;

			case 2:
				Utilities.showAlertDialogWithTitle(
						Screen3ChatRoomReplyActivity.this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			case 3:
					mChatRoomHistoryResponce = replyHistoryResponse;
					if (parentChatHistoryObj != null
							&& replyHistoryResponse.ChatroomHistory != null) {
						chatHistoryListAdapter = new ReplyChatListAdapter(
								Screen3ChatRoomReplyActivity.this,
								parentChatHistoryObj,
								replyHistoryResponse.ChatroomHistory);
						listViewChathistory.setAdapter(chatHistoryListAdapter);
						setListSelection(0);
					}
				break;
			}
		}
	}

	/**
	 * Stops any existing client before making a new one, so repeated reconnects from send, like
	 * and vote do not leave several clients running. Each incoming message goes to
	 * checkTypeAndAddToList; a lost connection is ignored here.
	 */
	@SuppressLint("NewApi")
	public void connectToserver() {

		if (replySocketClient != null) {
			replySocketClient.stopClient();
		}
		replySocketClient = new ReplyClient(
				Screen3ChatRoomReplyActivity.this,
				new OnMessageReceived() {

					@Override
					public void onconnectionIstablished(
							boolean didConnectedToServer) {
						// This flag gates the text watcher. The join command for this thread is
						// sent as soon as the connection reports in, from the main thread: this runs
						// on the client's thread, possibly before replySocketClient and the ids are set.
						isConnectedToSocket = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (replySocketClient != null) {
									replySocketClient.sendMessage(getJoinCommandString(
											strUserId, strChatRoomId,parentChatHistoryObj.chatid));
								}
							}
						});

					}

					@Override
					public void onConnectionLost() {
					}

					@Override
					public void messageReceived(String message) {
						checkTypeAndAddToList(message);
					}

				});

	}

	/**
	 * Dispatches clicks by view id. tagPosition is the row number that initialisePopupOption
	 * stores on the popup rows; on the screen's own views it is -1.
	 */
	@Override
	public void onClick(View v) {
		Map<String, String> eventInfo = new HashMap<String, String>();
		int tagPosition = (Integer) v.getTag();
		switch (v.getId()) {

		case R.id.btn_delete:
			Utilities.showAlertDialogWithYesNo(this, "MelvaFen",
					"Are you sure want to delete this chat?",
					new AlertDialogClickedListener() {

						@Override
						public void onOkClickedListsner() {
							hitDeletePostCommand();

						}
					});
			break;

		case R.id.loadmore_container:
			relLayLoadMoreContainer.setVisibility(View.GONE);
			isliststatechange = false;
			// Load more takes the next 20 rows from the cache while any are left. Otherwise it
			// asks the server for history starting at the chatid of the last row in the list.
			if (isHistoryLocallyAvailable) {
				ArrayList<ChatReplayHistory> tempHistory = new ArrayList<ChatReplayHistory>(
						getLatestCommentsFromDatabase());
				mChatRoomHistoryResponce.ChatroomHistory.addAll(tempHistory);
				chatHistoryListAdapter.notifyDataSetChanged();
				listViewChathistory.setSelection(tempHistory.size());
				isloading = false;
				listViewChathistory.setEnabled(true);
				// Only the newly added rows are sent for a vote-count refresh.
				callGetUpdateLikesCounts(getChatIds(tempHistory));
			}else {
				if (mChatRoomHistoryResponce != null && mChatRoomHistoryResponce.ChatroomHistory.size() > 0 ){
						callLoadEarlierChatAsynkTask(mChatRoomHistoryResponce.ChatroomHistory.get(mChatRoomHistoryResponce.ChatroomHistory.size() - 1).chatid);
				}
			}
			
			break;
		case R.id.tv_real_user:
			tvRealUser.setTextColor(getResources().getColor(R.color.active));
			tvAnonymousUser.setTextColor(getResources().getColor(
					R.color.de_active));
			tvRealUser.setBackgroundResource(R.drawable.img_profile_selected);
			tvAnonymousUser
					.setBackgroundResource(R.drawable.img_anonymous_deselected);

			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "User Profile Clicked", eventInfo, EventType.UserPreference);
			strLogedInUserType = USER_TYPE_REAL;
			break;

		case R.id.tv_anonymous_user:
			tvAnonymousUser
					.setBackgroundResource(R.drawable.img_anonymous_selected);
			tvRealUser.setBackgroundResource(R.drawable.img_profile_deselected);
			tvRealUser.setTextColor(getResources()
					.getColor(R.color.de_active));
			tvAnonymousUser.setTextColor(getResources().getColor(R.color.active));
			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "Anonymous Clicked", eventInfo, EventType.UserPreference);
			strLogedInUserType = USER_TYPE_ANONYMOUS;
			
			break;

		case R.id.img_send:
			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "Send Clicked", eventInfo, EventType.UserPreference);
			if (replySocketClient != null) {
				// Trailing commas are removed from the tagged lists before sending: "12,15,"
				// becomes "12,15".
				strTaagedUserTypes = strTaagedUserTypes.replaceAll(",$", "");
				strTaggedUserIds = strTaggedUserIds.replaceAll(",$", "");
				if (editText.getText().toString().trim().length() > 0) {
					// If the socket is down, the text is kept and only a reconnect is started; a
					// send that fails keeps the text too. The user has to tap send again.
					if (replySocketClient.isConnectionAlive) {
						if (replySocketClient.sendMessage(getCommandForReplsy(
								strUserId, strChatRoomId,
								editText.getText().toString(),
								strTaagedUserTypes, strTaggedUserIds,
								strLogedInUserType,parentChatHistoryObj.chatid)))
							editText.setText("");
					} else {
						connectToserver();
					}

				} else {
					connectToserver();
				}
			}
			break;

		// tagPosition indexes the displayed list, so the flag is for the row the popup was opened
		// on.
		case R.id.rel_lay_popup_flag_container:
			dialog.dismiss();
			callFlagPostAsynkTask(strChatRoomId,
					mChatRoomHistoryResponce.ChatroomHistory.get(tagPosition).chatid);
			break;

		case R.id.rel_lay_popup_block_container:
			dialog.dismiss();
			callBlockUserAsynkTask(tagPosition);
			break;

		// The share rows are wired by showShareDialog with this activity as the listener.
		// Preference slots 21 and 20 hold booleans that say whether the Facebook or Twitter
		// account is linked; the screenshot is taken only when it is.
		case R.id.rel_lay_popup_facebook_share_container:
			eventInfo.put("Option", "facebook");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Share Chat",eventInfo, EventType.UserPreference);
			shareDialog.dismiss();
			boolean isFacebookAuthenticated = (Boolean) MyPrefManager
					.getData(Screen3ChatRoomReplyActivity.this, 21);
			if (isFacebookAuthenticated) {
				Utilities.takeScreenShot(relLayActivityContainer);
				getFacebookSession();
			} else {
				Utilities
						.showAlertDialogWithTitle(
								Screen3ChatRoomReplyActivity.this,
								"Hook up your Facebook",
								"Link your Facebook account via your profile. Once you're linked, you're good to share as much as you'd like.");
			}

			break;

		case R.id.rel_lay_popup_twitter_share_container:
			eventInfo.put("Option", "twitter");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Share Chat",eventInfo, EventType.UserPreference);
			shareDialog.dismiss();
			boolean istwitterAuthenticated = (Boolean) MyPrefManager
					.getData(Screen3ChatRoomReplyActivity.this, 20);
			if (istwitterAuthenticated) {
				Utilities.takeScreenShot(relLayActivityContainer);
				Intent intent = new Intent(
						Screen3ChatRoomReplyActivity.this,
						Screen2SharingImageOnTwitterActivity.class);
				intent.putExtra(KeyConstants.KEY_SHARE_FROM_CHAT,
						KeyConstants.KEY_SHARE_FROM_CHAT);
				// Preference slot 15 is set to true before the Twitter share screen starts.
				MyPrefManager.saveData(
						Screen3ChatRoomReplyActivity.this, 15, true);
				startActivity(intent);
			} else {
				Utilities
						.showAlertDialogWithTitle(
								Screen3ChatRoomReplyActivity.this,
								"Hook up your Twitter",
								"Link your Twitter account via your profile. Once you're linked, you're good to share as much as you'd like.");
			}

			break;

		case R.id.rel_lay_popup_instagram_share_container:
			eventInfo.put("Option", "twitter");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Instagram",eventInfo, EventType.UserPreference);
			relLayActivityContainer.requestLayout();
			shareDialog.dismiss();
			Utilities.takeScreenShot(relLayActivityContainer);
			String root = Environment.getExternalStorageDirectory().toString();
			// The Instagram share uses attachment.jpg at the root of external storage.
			Uri imageUri = Uri.fromFile(new File(root, "attachment" + ".jpg"));
			shareInstagram(imageUri);

			break;
		case R.id.rel_lay_popup_save_conatiner:
			shareDialog.dismiss();
			Utilities.takeScreenShot(relLayActivityContainer);
			break;
		}
	}

	/**
	 * Sends a block request over the socket for the row's author id and user type. The result
	 * comes back as a replyblockuser message and is handled by checkBlockStatusAndShowAlert.
	 */
	private void callBlockUserAsynkTask(int rowNum) {
		int userId = (Integer) MyPrefManager.getData(this, 1);
		String blockedUserId=mChatRoomHistoryResponce.ChatroomHistory.get(rowNum).userid;
		String blockedUserType=mChatRoomHistoryResponce.ChatroomHistory.get(rowNum).usertype;
		replySocketClient.sendMessage(getBlockUserCommand(""+userId, blockedUserId, blockedUserType,strChatRoomId));

	}

	/**
	 * On status 1, the blocked user is stored unless a record with the same strUniqueId (computed
	 * by processBlockedUser) already exists, the response is posted on the bus, and the activity
	 * closes. Status 2 shows an error; any other status does nothing.
	 */
	private void checkBlockStatusAndShowAlert(BlockUnblcokUserResponse blockUserResponce) {
		switch (blockUserResponce.status) {
		case 1:
			BlockedUser bloclBlockedUser = new BlockedUser(blockUserResponce.blockedanonymousname,blockUserResponce.blockedtotype,blockUserResponce.blockeduserid,blockUserResponce.blockedusername);
			bloclBlockedUser.processBlockedUser();
			BlockedUser blockedUser=BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(bloclBlockedUser.strUniqueId);
			if (blockedUser == null) {
				BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase(bloclBlockedUser);
			}
			MelvafenApplicationClass.getEventBus().post(blockUserResponce);
			finish();
			break;

		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error",
					"MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		}
		
	}

	/**
	 * Handles each socket message. "DONE" is ignored, and anything else must be JSON with a
	 * commandtype. chatreply adds a live reply, join refreshes the room record, replyvote applies
	 * a vote, replyblockuser and replydeletechat finish those actions, and unknown types are
	 * dropped. Malformed JSON is printed and otherwise ignored.
	 */
	private void checkTypeAndAddToList(String message) {
		boolean isDone = message.equalsIgnoreCase("DONE");
		JSONObject reader;
		try {
			if (!isDone) {
				reader = new JSONObject(message);
				String commandType = reader.getString("commandtype");

				if (commandType.equals("chatreply")){
					// Any incoming reply, including one from another user, clears the pending
					// tagged ids and types.
					strTaagedUserTypes="";
					strTaggedUserIds="";
					ChatReplayHistory chatroomHistory = (ChatReplayHistory) Utilities
							.getParsedResponse(message, ChatReplayHistory.class);
					if (chatHistoryListAdapter != null) {
						// processSingleRowForReply changes and returns the same object, so adding
						// chatroomHistory to the list adds the processed row.
						ChatReplayHistory tempChathistory = 	processSingleRowForReply(chatroomHistory);
						if (tempChathistory != null) {
							//drop a stale anonymous block when the same user now posts under another anonymous name
							BlockedUser existingBlockedUser = BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(tempChathistory.strProccesesBlockedUserId);
							if (existingBlockedUser!= null && existingBlockedUser.blockedtotype.equals(USER_TYPE_ANONYMOUS) && chatroomHistory.userid.equals(""+existingBlockedUser.blockeduserid) && !existingBlockedUser.blockedanonymousname.equals(tempChathistory.useranonymousname)) {
								BlockedUserDatabaseManager.getInstance().deleteBlockedUser(existingBlockedUser);
							}
							//add chat to list only if the sender is not blocked
							if (BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(tempChathistory.strProccesesBlockedUserId)==null) {
								chatHistoryListAdapter.addChatToList(chatroomHistory);
							}
							ReplyHistoryDatabaseManager.getInstance().addChatReplyHistoryObject(tempChathistory);
						}
					}
				} else if (commandType.equals("join")) {
					int id=Integer.parseInt(strChatRoomId);
					Chatroom chatroom= DatabaseManager.getInstance().getChatroomWithId(id);
					if (chatroom != null) {
						// Rooms not of type 3 become type 1 when the stored location (preference
						// slots 13 and 14) is within five miles of the room and type 3 otherwise.
						// Unread count, status and the new flag are then cleared, and the app-wide
						// room lists are refreshed.
						if (chatroom.chatroomType != 3) {
							double currentLattitude = Double
									.parseDouble(""
											+ String.valueOf(MyPrefManager
													.getData(getApplicationContext(), 13)));
							double currentLongittitude = Double
									.parseDouble(""
											+ String.valueOf(MyPrefManager
													.getData(getApplicationContext(), 14)));
							if (isWithinFiveMiles(currentLattitude,
									currentLongittitude,
									chatroom.chatroomLat,
									chatroom.chatroomLng)) {
								chatroom.chatroomType = 1;
							} else {
								chatroom.chatroomType = 3;
							}
							chatroom.unreadMsgCount=0;
							chatroom.isNewChatroomVisible=false;
							chatroom.chatroomStatus="";
							chatroom = Utilities.processSingleRow(
									chatroom,
									Screen3ChatRoomReplyActivity.this);
							DatabaseManager.getInstance().updateChatroom(chatroom);
							ArrayList<Chatroom> mychatrooms = DatabaseManager.getInstance().getMyChatrooms();
							MelvafenApplicationClass.setAllChatRoomListResponce(DatabaseManager.getInstance().getChatroomWithType(2));
							MelvafenApplicationClass.setMyChatRoomListResponce(mychatrooms);
							MelvafenApplicationClass.getEventBus().post(new UpdateChatrooListmEvent());
						}
						// This also runs for a room that the block above has just set to type 3,
						// so such a room is saved and the event is posted twice.
						if (chatroom.chatroomType == 3) {
							chatroom.unreadMsgCount=0;
							chatroom = Utilities.processSingleRow(
									chatroom,
									Screen3ChatRoomReplyActivity.this);
							DatabaseManager.getInstance().updateChatroom(chatroom);
							MelvafenApplicationClass.setMyChatRoomListResponce(DatabaseManager.getInstance().getMyChatrooms());
							MelvafenApplicationClass.getEventBus().post(new UpdateChatrooListmEvent());
						}
					}
					
				}else if (commandType.equals("replyvote")) {
					VoteResponce votecountResponce = (VoteResponce)Utilities.getParsedResponse(message, VoteResponce.class);
					if (chatHistoryListAdapter != null) {
						int index =chatHistoryListAdapter.updateDataAfterVote(votecountResponce);
						// A positive index is a reply, re-processed and saved in the reply cache. Index 0
						// is also "not found", so the parent is told by its chatid: it is no reply, so it
						// gets its colour again and is kept in the room's cached post, if there is one.
						if (index > 0) {
							ChatReplayHistory tempHistoryObject=processSingleRowForReply(mChatRoomHistoryResponce.ChatroomHistory.get(index));
							if (tempHistoryObject != null) {
								ReplyHistoryDatabaseManager.getInstance().updateChathistory(tempHistoryObject);
							}
						} else if (votecountResponce.chatid.equals(parentChatHistoryObj.chatid)) {
							// The parent is refreshed from row 0 of the list. procesRowForHistory
							// recomputes its vote colour, green when votestatus is 1 and gray
							// otherwise.
							ChatReplayHistory parentRow = mChatRoomHistoryResponce.ChatroomHistory.get(0);
							parentChatHistoryObj.votecount = parentRow.votecount;
							parentChatHistoryObj.votestatus = parentRow.votestatus;
							parentRow.proccesedVoteCountColor = procesRowForHistory(parentChatHistoryObj).proccesedVoteCountColor;
							ChatroomHistory cachedPost = DatabaseManager.getInstance().getHistoryObjectWithId(parentChatHistoryObj.strUniqueId);
							if (cachedPost != null) {
								cachedPost.votecount = parentRow.votecount;
								cachedPost.votestatus = parentRow.votestatus;
								DatabaseManager.getInstance().updateChathistory(procesRowForHistory(cachedPost));
							}
						}
					}

					// The vote is posted on the bus whether or not this screen matched it, so
					// other screens can update.
					MelvafenApplicationClass.getEventBus().post(votecountResponce);
				}else if (commandType.equals("replyblockuser")) {
					BlockUnblcokUserResponse userBlockResponce = (BlockUnblcokUserResponse)Utilities.getParsedResponse(message,BlockUnblcokUserResponse.class);
					checkBlockStatusAndShowAlert(userBlockResponce);
				} else if (commandType.equals("replydeletechat")) {
					DeleteReplyPostResponce mDeleteReplyPostResponce =(DeleteReplyPostResponce)Utilities.getParsedResponse(message,DeleteReplyPostResponce.class);
					if(mDeleteReplyPostResponce!=null){
						checkDeletePostStatusAndShoAlert(mDeleteReplyPostResponce);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every delete result is posted on the bus. The activity closes only when the deleted chat is
	 * the parent being viewed.
	 */
	private void checkDeletePostStatusAndShoAlert(DeleteReplyPostResponce mDeleteReplyPostResponce) {
		if (mDeleteReplyPostResponce != null && mDeleteReplyPostResponce.chatid.equals(parentChatHistoryObj.chatid)) {
			MelvafenApplicationClass.getEventBus().post(mDeleteReplyPostResponce);
			finish();
		} else {
			MelvafenApplicationClass.getEventBus().post(mDeleteReplyPostResponce);
		}
	}

	public void setListSelection(int index) {
		listViewChathistory.setSelection(index);
	}

	/**
	 * Sends a like for the row. If sendMessage returns false, the client is stopped and a new
	 * connection is started, but the like is not sent again.
	 */
	public void likeClicked(int rownum) {
		int userId = (Integer) MyPrefManager.getData(this, 1);
		String ownerId = mChatRoomHistoryResponce.ChatroomHistory.get(rownum).userid;
		String chatid = mChatRoomHistoryResponce.ChatroomHistory.get(rownum).chatid;
		String likeStatus = mChatRoomHistoryResponce.ChatroomHistory.get(rownum).likestatus;
		String userType = mChatRoomHistoryResponce.ChatroomHistory.get(rownum).usertype;
		if (replySocketClient != null) {
			boolean isConnectionAlive = replySocketClient.sendMessage(getLikeCommandString(""+ userId, ownerId,strChatRoomId, chatid, userType,likeStatus));
			if (!isConnectionAlive) {
				replySocketClient.stopClient();
				connectToserver();
			}
		} else {
			connectToserver();
		}

	}

	

	/**
	 * Processes each server row and saves it to the reply cache; null rows are skipped.
	 */
	private void processChatdataFromServer(ChatReplyHistoryResponse mChatRoomhistoryResponceFromService,int flagDataLoad) {
		for (ChatReplayHistory item : mChatRoomhistoryResponceFromService.ChatroomHistory) {
			ChatReplayHistory tempChathistory = 	processSingleRowForReply(item);
			if (tempChathistory != null) {
				ReplyHistoryDatabaseManager.getInstance().addChatReplyHistoryObject(tempChathistory);
			}
		}
	}

	/**
	 * Fills in the display and lookup fields of a reply in place and returns the same object, or
	 * null for null input. chatid must be numeric. The unique reply id joins the room, parent and
	 * chat ids with no separator: "12", "3" and "45" give "12345". Text chats have their comment
	 * decoded by Utilities.getBase64Data; image chats, with chatType "I", are not decoded.
	 */
	private ChatReplayHistory processSingleRowForReply(ChatReplayHistory item) {
		if (item != null) {
			int userId = (Integer) MyPrefManager.getData(this, 1);
			item.proccesesChatid = Integer.parseInt(item.chatid);
			item.parentChatid = parentChatHistoryObj.chatid;
			item.strUniqueReplyId = item.chatroomid + item.parentChatid + item.chatid;
			if (item.usertype.equals(USER_TYPE_ANONYMOUS)) {
				item.proccesedUserName = "@"+item.useranonymousname;
			} else {
				item.proccesedUserName = "@"+item.username;
			}
			// A post counts as the user's own when its userid equals the user id from preference
			// slot 1 as a string.
			if (item.userid.equals("" + userId)) {
				item.isUserOwnPost = true;
			} else {
				item.isUserOwnPost = false;
			}

			if (item.chatType.equals("I")) {
				item.isImageChat = true;
			} else {
				item.proccedChatMessage = Utilities.getBase64Data(item.comment);
				item.isImageChat = false;
			}
			if (item.usertype.equals(USER_TYPE_ANONYMOUS)) {
				item.isPostAnonymous = true;
				String lowercaseName = item.useranonymousname.toLowerCase(Locale
						.getDefault());
				if (lowercaseName.startsWith("blue")) {
					item.anonymousImageFromDrawable = R.drawable.img_blue_circle;
				} else if (lowercaseName.startsWith("green")) {
					item.anonymousImageFromDrawable = R.drawable.img_green_circle;
				} else if (lowercaseName.startsWith("red")) {
					item.anonymousImageFromDrawable = R.drawable.img_red_circle;
				} else if (lowercaseName.startsWith("gray")) {
					item.anonymousImageFromDrawable = R.drawable.img_gray_circle;
				} else if (lowercaseName.startsWith("yellow")) {
					item.anonymousImageFromDrawable = R.drawable.img_yellow_circle;
				} else if (lowercaseName.startsWith("purple")) {
					item.anonymousImageFromDrawable = R.drawable.img_purple_circle;
				} else if (lowercaseName.startsWith("orange")) {
					item.anonymousImageFromDrawable = R.drawable.img_orange_circle;
				} else if (lowercaseName.startsWith("brown")) {
					item.anonymousImageFromDrawable = R.drawable.img_brown_circle;
				}
			} else {
				item.isPostAnonymous = false;
			}
		item.strProccesesBlockedUserId=item.usertype+item.userid;
		BlockedUser blockedUser=BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(item.strProccesesBlockedUserId);
		if (blockedUser== null) {
			item.isBlockedUserPost=false;
		}else {
			item.isBlockedUserPost=true;
		}
			if (item.votestatus == 1) {
				item.proccesedVoteCountColor = getResources().getColor(
						R.color.green_text);
			} else {
				item.proccesedVoteCountColor = getResources().getColor(
						R.color.gray_text);
			}
			
		

		} else {
			item = null;
		}
		return item;
	}

	/**
	 * Uses the same endpoint as the first history load, starting from the chatid of the last row
	 * shown.
	 */
	private void callLoadEarlierChatAsynkTask(String strLastChatId) {
		toggleProgress(FLAG_SHOW_PROGRESS);
		int userId = (Integer) MyPrefManager.getData(this, 1);
		WebserviceBuilder.ChatroomReplyHistoryApi replyHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomReplyHistoryApi.class);
		replyHistoryApi.getReplyChatHistory(strChatRoomId,
				parentChatHistoryObj.chatid,""+ userId, strLastChatId,
				new Callback<ChatReplyHistoryResponse>() {

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}

					@Override
					public void success(
							ChatReplyHistoryResponse chatRoomHistoryResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkLoadearlierStatusAndShowAlert(chatRoomHistoryResponce);
					}
				});

	}

	/**
	 * On status 1 with rows, the rows are saved, reversed and appended, so a response [a, b, c] is
	 * added as [c, b, a]. An empty page, or status 3, marks the server as having no more history.
	 */
	private void checkLoadearlierStatusAndShowAlert(
			ChatReplyHistoryResponse chatRoomHistoryResponce) {
		if (chatRoomHistoryResponce != null
				&& chatRoomHistoryResponce.Status != null) {
			switch (chatRoomHistoryResponce.Status.status) {
			case 1:
				if (chatRoomHistoryResponce.Status.status == 1
						&& chatRoomHistoryResponce.ChatroomHistory.size() > 0) {
					processChatdataFromServer(chatRoomHistoryResponce, 1);
					Collections.reverse(chatRoomHistoryResponce.ChatroomHistory);
					mChatRoomHistoryResponce.ChatroomHistory.addAll(chatRoomHistoryResponce.ChatroomHistory);
					//remove blocked user message after load earlier
					ArrayList<ChatReplayHistory> tempChatroomHistory = new ArrayList<ChatReplayHistory>(mChatRoomHistoryResponce.ChatroomHistory);
					// The loop runs over a copy because removing from the list being iterated
					// would throw ConcurrentModificationException.
					for (ChatReplayHistory chatReplyHistory : tempChatroomHistory) {
						BlockedUser blockedUser=BlockedUserDatabaseManager.getInstance()
								.getBlockedUserWithId(chatReplyHistory.strProccesesBlockedUserId);
						if (blockedUser != null) {
							mChatRoomHistoryResponce.ChatroomHistory.remove(chatReplyHistory);							
						}
					}
					chatHistoryListAdapter.notifyDataSetChanged();
					chatRoomItemCount = chatRoomItemCount+ chatRoomHistoryResponce.ChatroomHistory.size();
					// The selection moves to the position equal to the number of rows that just
					// arrived.
					listViewChathistory.setSelection( chatRoomHistoryResponce.ChatroomHistory.size());
					isloading = false;
					isHistoryAvailableonServer = true;
					
				} else {
					isHistoryAvailableonServer = false;
				}
				break;
			case 3:
				relLayLoadMoreContainer.setVisibility(View.GONE);
				isHistoryAvailableonServer = false;
				break;
			}
		}
	}

	/**
	 * Tells the server the user left this reply thread; it needs the parent's chatid, so it is
	 * skipped if the parent never loaded. The response is ignored.
	 */
	private void callLeftChatRoomAsynktask() {
		if (parentChatHistoryObj!= null) {
			int userId = (Integer) MyPrefManager.getData(this, 1);
			WebserviceBuilder.ChatroomReplyHistoryApi replyHistoryApi = ServiceClient
					.getInstance().getClient(this,
							WebserviceBuilder.ChatroomReplyHistoryApi.class);
	
			replyHistoryApi.getLeftReply(String.valueOf(userId), strChatRoomId,parentChatHistoryObj.chatid,
					new Callback<LeftChatRoomResponce>() {
	
						@Override
						public void success(
								LeftChatRoomResponce leftChatRoomResponce,
								Response response) {
	
						}
	
						@Override
						public void failure(RetrofitError error) {
	
						}
					});
		}
	}

	/**
	 * Flags one chat. Status 1 shows a toast, statuses 2 and 3 show the same error, and a failure
	 * only hides the spinner.
	 */
	private void callFlagPostAsynkTask(String strChatRoomId, String strChatId) {
		int userId = (Integer) MyPrefManager.getData(this, 1);
		toggleProgress(FLAG_SHOW_PROGRESS);
		WebserviceBuilder.ChatroomHistoryApi chatroomHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomHistoryApi.class);

		chatroomHistoryApi.flagPost( String.valueOf(userId), strChatRoomId, strChatId,
				new Callback<FlagPostResponce>() {

					@Override
					public void success(FlagPostResponce flagPostResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkFlagstatusAndShowAlert(flagPostResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	private void checkFlagstatusAndShowAlert(FlagPostResponce flagPostResponce) {
		if (flagPostResponce != null && flagPostResponce.Status != null) {
			switch (flagPostResponce.Status.status) {
			case 1:
				Utilities.showToast(this, "Post Flagged Successfully");
				break;

			case 2:
				Utilities.showAlertDialogWithTitle(this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			case 3:
				Utilities.showAlertDialogWithTitle(this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			}
		}
	}

	/**
	 * Takes up to 20 rows from the front of the cache, removes them from it, and adds their number
	 * to chatRoomItemCount. With 45 cached rows, three calls return 20, 20 and 5, and
	 * isHistoryLocallyAvailable is true, true and then false. A null cache returns an empty list
	 * and leaves the flag unchanged.
	 */
	public ArrayList<ChatReplayHistory> getLatestCommentsFromDatabase() {
		ArrayList<ChatReplayHistory> tempArraylist = new ArrayList<ChatReplayHistory>();
		if (globalHistoryarraylist != null) {
			if (globalHistoryarraylist.size() >= 20) {
				tempArraylist = new ArrayList<ChatReplayHistory>(
						globalHistoryarraylist.subList(0, 20));
				globalHistoryarraylist.removeAll(tempArraylist);
				chatRoomItemCount = chatRoomItemCount + tempArraylist.size();
				if (globalHistoryarraylist.size() > 0) {
					isHistoryLocallyAvailable = true;
				} else {
					isHistoryLocallyAvailable = false;
				}

			} else {
				tempArraylist = new ArrayList<ChatReplayHistory>(
						globalHistoryarraylist);
				globalHistoryarraylist.removeAll(tempArraylist);
				chatRoomItemCount = chatRoomItemCount + tempArraylist.size();
				isHistoryLocallyAvailable = false;
			}
		}

		return tempArraylist;
	}

	/**
	 * true shows the spinner and false hides it.
	 */
	private void toggleProgress(boolean isToShow) {
		// Hiding uses INVISIBLE, so the spinner keeps its space in the layout.
		if (isToShow) {
			progressBarConnecting.setVisibility(View.VISIBLE);
		} else {
			progressBarConnecting.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only click type 1 opens the options popup, and it opens in flag-only mode.
	 */
	public void checkClickType(int clickedType, int rownum) {
		switch (clickedType) {
		case 1:
			showOptionDialogDialog(this, rownum, false, true);
			break;
		default:
			break;
		}
	}

	public void showOptionDialogDialog(Context mContext, int rowNum,
			boolean isown, boolean isFlag) {
		// mContext is not used; this activity is passed as both the click listener and the
		// dialog's activity.
		initialisePopupOption(this, rowNum, this, isown, isFlag);

	}

	/**
	 * Builds an up or down vote for the row and sends it. With no client, or no command (no
	 * history loaded or an unknown flag), a reconnect is started instead and the vote is dropped.
	 */
	public void voteClicked(int flag, int position) {
		String voteCommand = null;
		ChatReplayHistory item = null;
		if (mChatRoomHistoryResponce != null) {
			item = mChatRoomHistoryResponce.ChatroomHistory.get(position);
		}
		switch (flag) {
		case FLAG_UPVOTE_CLICKED:
			if (item != null) {
				voteCommand = getVoteCommand(strChatRoomId,strUserId,item.userid, item.usertype, item.chatid,String.valueOf(VOTE_TYPE_UPVOTE));
			}
			break;
		case FLAG_DOWN_VOTE_CLICKED:
			if (item != null) {
				voteCommand = getVoteCommand(strChatRoomId,strUserId,item.userid, item.usertype, item.chatid,String.valueOf(VOTE_TYPE_DOWNVOTE));
			}
			break;
		}
		if (replySocketClient != null && voteCommand != null) {
			replySocketClient.sendMessage(voteCommand);
		} else {
			connectToserver();
		}
	}

	/**
	 * Opens the options popup in one of three modes. Own post: share and delete are enabled. Flag
	 * only: just flag is enabled. Otherwise: share, flag and block are enabled. Disabled rows are
	 * drawn gray. The delete and block rows have their own listeners; the flag row uses
	 * clickListener, which reaches onClick's flag case with rowNum as the tag.
	 */
	public void initialisePopupOption(final OnClickListener clickListener,
			final int rowNum, Activity activity, boolean isOwn,
			boolean isFlag) {

		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.reply_shareoption_popup);
		RelativeLayout relLayShare = (RelativeLayout) dialog .findViewById(R.id.rel_lay_popup_share_container);
		RelativeLayout relLayflag = (RelativeLayout) dialog .findViewById(R.id.rel_lay_popup_flag_container);
		RelativeLayout relLaydelete = (RelativeLayout) dialog .findViewById(R.id.rel_lay_popup_delete_container);
		RelativeLayout relLayBlock = (RelativeLayout) dialog .findViewById(R.id.rel_lay_popup_block_container);
		TextView tvflag = (TextView) dialog.findViewById(R.id.tv_popup_flag);
		TextView tvBlock = (TextView) dialog.findViewById(R.id.tv_popup_block);
		TextView tvdelete = (TextView) dialog.findViewById(R.id.tv_popup_delete);
		TextView tvshare = (TextView) dialog.findViewById(R.id.tv_popup_share);
		relativeLayoutOptionConatiner = (RelativeLayout) dialog.findViewById(R.id.rel_lay_option_container);

		if (isOwn) {
			tvflag.setTextColor(Color.parseColor("#CDCDCD"));
			tvshare.setTextColor(Color.parseColor("#28abe3"));
			tvBlock.setTextColor(Color.parseColor("#CDCDCD"));
			tvdelete.setTextColor(getResources().getColor(R.color.red_color));
			relLayShare.setEnabled(true);
			relLayflag.setEnabled(false);
			relLaydelete.setEnabled(true);
			relLayBlock.setEnabled(false);
		} else if (isFlag) {
			tvflag.setTextColor(Color.parseColor("#28abe3"));
			tvshare.setTextColor(Color.parseColor("#CDCDCD"));
			tvdelete.setTextColor(Color.parseColor("#CDCDCD"));
			tvBlock.setTextColor(Color.parseColor("#CDCDCD"));
			relLayShare.setEnabled(false);
			relLayflag.setEnabled(true);
			relLaydelete.setEnabled(false);
			relLayBlock.setEnabled(false);
		} else {
			tvflag.setTextColor(Color.parseColor("#28abe3"));
			tvshare.setTextColor(Color.parseColor("#28abe3"));
			tvdelete.setTextColor(Color.parseColor("#CDCDCD"));
			tvBlock.setTextColor(Color.parseColor("#28abe3"));
			relLayShare.setEnabled(true);
			relLayflag.setEnabled(true);
			relLaydelete.setEnabled(false);
			relLayBlock.setEnabled(true);
		}

		relLaydelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utilities.showAlertDialogWithYesNo(
						Screen3ChatRoomReplyActivity.this,
						"MelvaFen",
						"Are you sure want to delete this chat?",
						new AlertDialogClickedListener() {

							@Override
							public void onOkClickedListsner() {
								// Deletes the parent post, not the row the popup was opened on.
								hitDeletePostCommand();

							}
						});

			}
		});
		relLayShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showShareDialog(clickListener,
						Screen3ChatRoomReplyActivity.this);
			}
		});

		relLayBlock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callBlockUserAsynkTask(rowNum);
			}
		});
		relLayBlock.setTag(rowNum);
		relLayflag.setOnClickListener(clickListener);
		relLayShare.setTag(rowNum);
		relLayflag.setTag(rowNum);
		relLayBlock.setTag(rowNum);
		// A transparent window background lets only the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * The delete command always names the parent chat. The result arrives as a replydeletechat
	 * message.
	 */
	private void hitDeletePostCommand() {
		String strDeleteChatCommand = 	getDeleteChatCommand(parentChatHistoryObj.chatroomid, parentChatHistoryObj.chatid);
		replySocketClient.sendMessage(strDeleteChatCommand);
		
	}

	/**
	 * Requests current vote counts for a comma-separated list of chat ids; failures are ignored.
	 */
	private void callGetUpdateLikesCounts(String chatIds) {
		WebserviceBuilder.ChatroomHistoryApi chatroomHistoryApi = ServiceClient
				.getInstance().getClient(this,
						WebserviceBuilder.ChatroomHistoryApi.class);

		chatroomHistoryApi.getUpdatedVoteCount(chatIds, strChatRoomId,
				new Callback<UpdatedVoteCountResponce>() {

					@Override
					public void success(
							UpdatedVoteCountResponce mUpdatedVoteCountResponce,
							Response response) {
						checkUpdatedLikeCountAndShowAlert(mUpdatedVoteCountResponce);
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});

	}

	/**
	 * On status 1, each returned count is matched against the first 20 rows of the list only. A
	 * row whose count differs is updated, processed again, saved to the cache, and redrawn.
	 */
	private void checkUpdatedLikeCountAndShowAlert(
			UpdatedVoteCountResponce mUpdatedLikeCountResponce) {
		if (mUpdatedLikeCountResponce != null
				&& mUpdatedLikeCountResponce.Status != null) {
			switch (mUpdatedLikeCountResponce.Status.status) {
			case 1:
				Collections.reverse(mUpdatedLikeCountResponce.VoteHistory);
				for (VoteHistory voteHistoryObkect : mUpdatedLikeCountResponce.VoteHistory) {
					for (int i = 0; i < 20; i++) {
						if (i < mChatRoomHistoryResponce.ChatroomHistory.size()) {
							ChatReplayHistory chatHistoryObject = mChatRoomHistoryResponce.ChatroomHistory.get(i);
							if (chatHistoryObject.chatid.equals(""	+ voteHistoryObkect.chat_id)	&& chatHistoryListAdapter != null && mChatRoomHistoryResponce.ChatroomHistory.get(i).votecount != voteHistoryObkect.vote_count) {
								mChatRoomHistoryResponce.ChatroomHistory.get(i).votecount = voteHistoryObkect.vote_count;
								processSingleRowForReply(mChatRoomHistoryResponce.ChatroomHistory.get(i));
								ReplyHistoryDatabaseManager.getInstance().updateChathistoryforVote(mChatRoomHistoryResponce.ChatroomHistory.get(i));													
								chatHistoryListAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 2:
				Utilities.showAlertDialogWithTitle(this,
						"MelvaFen had a hiccup. Try again in a couple seconds.",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			}
		}
	}

	/**
	 * Ids 5, 7 and 9 give "5,7,9,", which is cut to "5,7,9". The list must not be empty, or the
	 * final substring gets a negative end.
	 */
	private String getChatIds( ArrayList<ChatReplayHistory> tempHistory) {
		String chatIds = "";
		for (ChatReplayHistory chatroomHistory : tempHistory) {
			chatIds=chatIds+chatroomHistory.chatid+",";
		}
		return chatIds.substring(0, chatIds.length()-1);
	}
	

	/**
	 * Prepares a parent post the same way processSingleRowForReply prepares a reply. It also sets
	 * strUniqueId as room id, "+", chat id, for example "12+45", which is the key used to find the
	 * room's cached copy of the post. The reply count becomes "3 Replies", "1 Reply" or an empty
	 * string; a negative count leaves the text unchanged.
	 */
	private ChatroomHistory procesRowForHistory(ChatroomHistory item) {
		int userId = (Integer) MyPrefManager.getData(this, 1);
		item.strUniqueId = item.chatroomid+"+"+item.chatid;
		item.proccesesChatid = Integer.parseInt(item.chatid);
		item.proccesedChatroomId = Integer.parseInt(item.chatroomid);
		if (item.usertype.equals(USER_TYPE_ANONYMOUS)) {
			item.proccesedUserName = "@"+item.useranonymousname;
		} else {
			item.proccesedUserName = "@"+item.username;
		}
		if (item.userid.equals("" + userId)) {
			item.isUserOwnPost = true;
		} else {
			item.isUserOwnPost = false;
		}

		if (item.chatType.equals("I")) {
			item.isImageChat = true;
		} else {
			item.proccedChatMessage = Utilities.getBase64Data(item.comment);
			item.isImageChat = false;
		}
		if (item.usertype.equals(USER_TYPE_ANONYMOUS)) {
			item.isPostAnonymous = true;
			String lowercaseName = item.useranonymousname.toLowerCase(Locale
					.getDefault());
			if (lowercaseName.startsWith("blue")) {
				item.anonymousImageFromDrawable = R.drawable.img_blue_circle;
			} else if (lowercaseName.startsWith("green")) {
				item.anonymousImageFromDrawable = R.drawable.img_green_circle;
			} else if (lowercaseName.startsWith("red")) {
				item.anonymousImageFromDrawable = R.drawable.img_red_circle;
			} else if (lowercaseName.startsWith("gray")) {
				item.anonymousImageFromDrawable = R.drawable.img_gray_circle;
			} else if (lowercaseName.startsWith("yellow")) {
				item.anonymousImageFromDrawable = R.drawable.img_yellow_circle;
			} else if (lowercaseName.startsWith("purple")) {
				item.anonymousImageFromDrawable = R.drawable.img_purple_circle;
			} else if (lowercaseName.startsWith("orange")) {
				item.anonymousImageFromDrawable = R.drawable.img_orange_circle;
			} else if (lowercaseName.startsWith("brown")) {
				item.anonymousImageFromDrawable = R.drawable.img_brown_circle;
			}
		} else {
			item.isPostAnonymous = false;
		}
		
		item.strProccesesBlockedUserId=item.usertype+item.userid;
		BlockedUser blockedUser=BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(item.strProccesesBlockedUserId);
		if (blockedUser== null) {
			item.isBlockedUserPost=false;
		}else {
			item.isBlockedUserPost=true;
		}

		if (item.votestatus == 1) {
			item.proccesedVoteCountColor = getResources().getColor(
					R.color.green_text);
		} else {
			item.proccesedVoteCountColor = getResources().getColor(
					R.color.gray_text);
		}
		if (item.replycount > 1) {
			item.strProccessedReplyCountText = item.replycount + " Replies";		
		} else if (item.replycount == 1) {
			item.strProccessedReplyCountText = item.replycount + " Reply";
		}else if (item.replycount == 0) {
			item.strProccessedReplyCountText ="";
		}

		return item;
	}

}
