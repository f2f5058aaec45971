/*
 * Shows one chat room's posts and lets the user post text or images, vote, delete, flag, block,
 * share, invite friends and start DMs. onCreate binds the views, then getIntentData shows cached
 * history, asks the server for newer posts and tag users, and opens the socket client. Socket
 * messages and event-bus events keep the list current. mChatRoomHistoryResponce.ChatroomHistory is
 * the list the adapter shows, so adapter positions index into it and each in-place change needs
 * notifyDataSetChanged. Every server row passes through processSingleRow before it is cached or
 * shown.
 */
package com.melvafen.pack1.chatroom;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.melvafen.InternalStorageContentProvider;
import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ChatHistoryListAdapter;
import com.melvafen.pack0.adapter.FacebookFriendsAdapter;
import com.melvafen.pack0.adapter.TagUserListAdapterHorizontal;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.BlockUnblcokUserResponse;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.ChatRoomHistoryResponce;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.modelclasses.CreateDmResponce;
import com.melvafen.pack0.modelclasses.DeletePostResponce;
import com.melvafen.pack0.modelclasses.DeleteReplyPostResponce;
import com.melvafen.pack0.modelclasses.DmStatusResponce;
import com.melvafen.pack0.modelclasses.FlagPostResponce;
import com.melvafen.pack0.modelclasses.FriendDetailsResponse;
import com.melvafen.pack0.modelclasses.ImageUploadResponce;
import com.melvafen.pack0.modelclasses.LeftChatRoomResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce.TaggedUserList;
import com.melvafen.pack0.modelclasses.UnredReplyCountResponce;
import com.melvafen.pack0.modelclasses.UpdateChatrooListmEvent;
import com.melvafen.pack0.modelclasses.UpdatedVoteCountResponce;
import com.melvafen.pack0.modelclasses.UpdatedVoteCountResponce.VoteHistory;
import com.melvafen.pack0.modelclasses.VoteResponce;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.network.AsyncTaskCompleteListener;
import com.melvafen.pack0.network.FbAsyncTask;
import com.melvafen.pack0.network.FbAsyncTaskCompleteListener;
import com.melvafen.pack0.network.ImageUploadAsyncTask;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack2.profile.Screen1RealProfileFragment;
import com.melvafen.pack4.dm.Screen2DmHistoryActivity;
import com.melvafen.pack5.settings.Screen2InviteFriendsActivity;
import com.melvafen.pack7.twitterlogin.Screen2SharingImageOnTwitterActivity;
import com.melvafen.pack7.twitterlogin.Screen3DirectMessageTwitterActivity;
import com.melvafen.widgets.HorizontalListViewWidget;
import com.mparticle.MParticle.EventType;
import com.squareup.otto.Subscribe;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The chat room screen. Posts are shown oldest first (new posts at the bottom, earlier pages on
 * top). History comes from the local cache first, then from the server; live posts, votes,
 * deletes and blocks arrive over mClient.
 */
public class Screen3ChatRoomHistoryActivity extends Screen3BaseChatRoomHistoryActivity implements
		OnClickListener {
	/**
	 * These are the values of usertype and userType on posts and tag users. They also start the
	 * block key that processSingleRow builds.
	 */
	public static final String USER_TYPE_ANONYMOUS = "A";
	public static final String USER_TYPE_REAL = "R";
	/**
	 * The values sent to the server are not the click flags. An upvote click is flag 0 but is sent
	 * as vote type 1.
	 */
	private final int VOTE_TYPE_DOWNVOTE = 0;
	/**
	 * Only these two values are ever sent as a vote type, because voteClicked maps the two click
	 * flags onto them.
	 */
	private final int VOTE_TYPE_UPVOTE = 1;
	public static final int FLAG_UPVOTE_CLICKED = 0;
	public static final int FLAG_DOWN_VOTE_CLICKED = 1;
	/**
	 * Header entries understood by ChatHistoryListAdapter: 1 is the load-earlier row, 2 the invite
	 * row. The invite entry must stay the last one.
	 */
	private static final int HEADER_LOAD_EARLIER = 1;
	private static final int HEADER_INVITE_FRIENDS = 2;
	/**
	 * This is the number of rows in each page taken from the cache. A full page from the server is
	 * also what makes the load-earlier row appear.
	 */
	private static final int PAGE_SIZE = 20;

	private static final boolean FLAG_SHOW_PROGRESS = true;
	private static final boolean FLAG_HIDE_PROGRESS = false;
	private static final String TAG = "ChatRoomHistoryActivity";
	/**
	 * An FQL query for the logged-in user's friends, with their ids, names and square pictures. It
	 * runs through FbAsyncTask once a Facebook session is open.
	 */
	private static final String FQL_FRIENDS = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me())";

	/**
	 * Only the socket's connection callback sets this to true. Until then the text watcher ignores
	 * typing, so the send button and the tag strip do not react.
	 */
	private boolean isConnectedToSocket = false;
	/**
	 * Holds cached rows that have not been shown yet, oldest first. getLatestCommentsFromDatabase
	 * removes them a page at a time from the end.
	 */
	private ArrayList<ChatroomHistory> globalHistoryarraylist;
	/**
	 * This is true while globalHistoryarraylist still holds rows. loadMoreChats then serves
	 * earlier pages from the cache and does not call the server.
	 */
	private boolean isHistoryLocallyAvailable = false;
	/**
	 * These are the header entries handed to each new adapter. setLoadEarlierHeader keeps the
	 * invite entry last.
	 */
	private ArrayList<Integer> listInitialItems = new ArrayList<Integer>();
	private Dialog inviteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen3_chat_room_history);
		// Views must be bound before getIntentData and the listener setup, which all touch them.
		initialise();
		// These listeners read editText and the tag strip, so they are attached only after
		// initialise has bound those views.
		setListenerToEdittext();
		setFocusListenerToEdittext();
		setListenerToTagList();
		// Registration lets the three @Subscribe methods below receive events from the reply
		// screen. onDestroy unregisters.
		MelvafenApplicationClass.getEventBus().register(this);
		// The temp photo goes to external storage when it is mounted. Otherwise it goes to the
		// internal files directory, which the camera reaches only through
		// InternalStorageContentProvider (see takePicture).
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
		getIntentData();
	}

	private void initialise() {
		relLayActivityContainer = (RelativeLayout) findViewById(R.id.rel_lay_activity_container);
		relLayActivityContainer.setDrawingCacheEnabled(true);
		relActivityLayHeader = (RelativeLayout) findViewById(R.id.rel_lay_header);
		textViewActivityHeader = (TextView) findViewById(R.id.tv_activity_header);
		progressBarConnecting = (ProgressBar) findViewById(R.id.progress_connecting);
		listViewChathistory = (ListView) findViewById(R.id.list_chat_history);
		horizontalListTagUsers = (HorizontalListViewWidget) findViewById(R.id.horizontal_list_tag_users);
		editText = (EditText) findViewById(R.id.edt_comment);
		imgSend = (TextView) findViewById(R.id.img_send);
		tvRealUser = (TextView) findViewById(R.id.tv_real_user);
		tvAnonymousUser = (TextView) findViewById(R.id.tv_anonymous_user);
		tvPostCharRemaims = (TextView) findViewById(R.id.tv_post_char_remaims);
		imgCameraIcom = (ImageView) findViewById(R.id.img_camera_icon);
		imgSend.setOnClickListener(this);
		tvRealUser.setOnClickListener(this);
		tvAnonymousUser.setOnClickListener(this);
		imgCameraIcom.setOnClickListener(this);
	}

	private void getIntentData() {
		// Both extras come from the launching screen. The room id has to parse as an int, because
		// several lookups below call Integer.parseInt on it.
		strChatRoomId = getIntent().getStringExtra(KeyConstants.KEY_CHAT_ROOM_ID);
		strChatRoomName = getIntent().getStringExtra(KeyConstants.KEY_CHAT_ROOM_NAME);
		// Preference key 1 holds the logged-in user id as an Integer, with -1 when nobody is
		// logged in. It is kept as a String for the API calls.
		strUserId = String.valueOf((Integer) MyPrefManager.getData(this, 1));
		textViewActivityHeader.setText(strChatRoomName);
		// The room id extra must be numeric. Rooms of type 3 get the alternate header background.
		Chatroom chatroom = DatabaseManager.getInstance().getChatroomWithId(
				Integer.parseInt(strChatRoomId));
		if (chatroom != null && chatroom.chatroomType == 3) {
			relActivityLayHeader.setBackgroundResource(R.drawable.activity_header_emphemeral);
		}
		// The invite entry is added before any history is shown. setLoadEarlierHeader later
		// inserts at index 0, so invite stays the last entry.
		listInitialItems.add(HEADER_INVITE_FRIENDS);
		setTempararyDataToList();
		callTagUserListAsynkTask();
		// The socket connects last. Posts that arrive on it are added only once an adapter exists,
		// and an adapter exists here only when history was cached.
		connectToserver();
	}

	/**
	 * With cached posts, the newest page is shown at once, its vote counts are refreshed and the
	 * server is asked only for posts after the newest cached chatid. With no cache, the first page
	 * comes from the server.
	 */
	private void setTempararyDataToList() {
		List<ChatroomHistory> cachedHistory = DatabaseManager.getInstance().getLatestHistoryithId(strChatRoomId);
		// A null or empty cache sends the user straight to the server for the first page.
		if (cachedHistory != null && cachedHistory.size() > 0) {
			// The newest cached chatid becomes the point after which the server returns posts.
			ChatroomHistory lastChat = DatabaseManager.getInstance().getLastChatObject(strChatRoomId);
			showHistoryFromDatabase(null);
			// Only the page just shown gets fresh vote counts here. Older cached pages are
			// refreshed as loadMoreChats reveals them.
			callGetUpdateLikesCounts(getChatIds(mChatRoomHistoryResponce.ChatroomHistory));
			callGetLatestCommentsAsynkTask(lastChat.chatid);
		} else {
			callGetChatRoomHistoryAsynkTask();
		}
	}

	/**
	 * Rebuilds the list from the cache: the newest page is shown and the older cached rows are kept
	 * for loadMoreChats.
	 */
	private void showHistoryFromDatabase(ChatRoomHistoryResponce.Status status) {
		List<ChatroomHistory> cachedHistory = DatabaseManager.getInstance().getLatestHistoryithId(strChatRoomId);
		// The cache result is copied, so taking pages off this list leaves the list the database
		// returned untouched.
		globalHistoryarraylist = cachedHistory == null ? new ArrayList<ChatroomHistory>()
				: new ArrayList<ChatroomHistory>(cachedHistory);
		// getLatestCommentsFromDatabase takes the newest page and sets isHistoryLocallyAvailable,
		// and the next statement reads that flag, so this call must come first.
		mChatRoomHistoryResponce = new ChatRoomHistoryResponce(status, getLatestCommentsFromDatabase());
		// For example, with 35 cached rows, rows 15 to 34 are shown and 15 remain, so the header
		// is shown. With 12 rows, all are shown, none remain and the page is under 20, so the
		// header is hidden.
		setLoadEarlierHeader(isHistoryLocallyAvailable
				|| mChatRoomHistoryResponce.ChatroomHistory.size() >= PAGE_SIZE);
		// A fresh adapter is built on every rebuild, which is why the header list and the shown
		// list are handed over again.
		chatHistoryListAdapter = new ChatHistoryListAdapter(this,
				mChatRoomHistoryResponce.ChatroomHistory, listInitialItems);
		listViewChathistory.setAdapter(chatHistoryListAdapter);
		// Selecting the position equal to the item count scrolls to the newest post at the bottom.
		setListSelection(chatHistoryListAdapter.getCount());
	}

	/**
	 * Takes the newest page of up to 20 rows off the end of the cached list (oldest first).
	 */
	public ArrayList<ChatroomHistory> getLatestCommentsFromDatabase() {
		// For example, with 45 rows the first call takes 25 to 44 and leaves 25. The next takes 5
		// to 24, and the last takes 0 to 4 and leaves the list empty.
		int start = Math.max(0, globalHistoryarraylist.size() - PAGE_SIZE);
		// subList is a view backed by globalHistoryarraylist, not a copy.
		List<ChatroomHistory> page = globalHistoryarraylist.subList(start, globalHistoryarraylist.size());
		ArrayList<ChatroomHistory> tempArraylist = new ArrayList<ChatroomHistory>(page);
		// Clearing the view removes those rows from globalHistoryarraylist itself, so the next
		// call takes the page before this one.
		page.clear();
		isHistoryLocallyAvailable = globalHistoryarraylist.size() > 0;
		return tempArraylist;
	}

	private void setLoadEarlierHeader(boolean isToShow) {
		// Integer.valueOf makes this remove the entry by value. remove(int) would instead remove
		// whatever sits at position 1.
		listInitialItems.remove(Integer.valueOf(HEADER_LOAD_EARLIER));
		if (isToShow) {
			// Inserting at index 0 puts the load-earlier row above the posts and leaves the invite
			// entry last.
			listInitialItems.add(0, HEADER_LOAD_EARLIER);
		}
	}

	private WebserviceBuilder.ChatroomHistoryApi getChatroomHistoryApi() {
		return ServiceClient.getInstance().getClient(this, WebserviceBuilder.ChatroomHistoryApi.class);
	}

	private void callGetChatRoomHistoryAsynkTask() {
		toggleProgress(FLAG_SHOW_PROGRESS);
		// Every status is handled by checkChatRoomHistoryStatusAndShowAlert. A network failure
		// only hides the spinner and leaves the screen without a list.
		getChatroomHistoryApi().getChatroomHistory(strChatRoomId, strUserId,
				new Callback<ChatRoomHistoryResponce>() {

					@Override
					public void success(ChatRoomHistoryResponce chatRoomHistoryResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkChatRoomHistoryStatusAndShowAlert(chatRoomHistoryResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	private void callGetLatestCommentsAsynkTask(String strLastChatid) {
		toggleProgress(FLAG_SHOW_PROGRESS);
		// getLatestPost takes user id before room id, which is the reverse of getChatroomHistory,
		// followed by the newest cached chatid.
		getChatroomHistoryApi().getLatestPost(strUserId, strChatRoomId, strLastChatid,
				new Callback<ChatRoomHistoryResponce>() {

					@Override
					public void success(ChatRoomHistoryResponce chatRoomHistoryResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkChatRoomHistoryStatusAndShowAlert(chatRoomHistoryResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	/**
	 * Shared by the first page and the newer-posts call. On status 1 the logs are applied to the
	 * cache, the rows are saved and the list is rebuilt from the cache. Status 3 (no posts) shows an
	 * empty list if none is shown yet.
	 */
	private void checkChatRoomHistoryStatusAndShowAlert(ChatRoomHistoryResponce chatRoomHistoryResponce) {
		if (chatRoomHistoryResponce != null && chatRoomHistoryResponce.Status != null) {
			// An unknown status, or a null response or Status, does nothing.
			switch (chatRoomHistoryResponce.Status.status) {
			case 1:
				// Logs are applied before the new rows are saved, and the list is then re-read
				// from the cache. Deletions and picture changes are therefore already in the rows
				// that get shown.
				processLogs(chatRoomHistoryResponce);
				processChatdataFromServer(chatRoomHistoryResponce.ChatroomHistory);
				// The shown list comes from the cache, not from the response, so the new rows
				// appear merged and ordered with older cached ones.
				showHistoryFromDatabase(chatRoomHistoryResponce.Status);
				break;

			case 2:
				Utilities.showAlertDialogWithTitle(this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;

			case 3:
				// If a list is already shown from the cache, status 3 leaves it as it is.
				if (chatHistoryListAdapter == null) {
					showHistoryFromDatabase(chatRoomHistoryResponce.Status);
				}
				break;
			}
		}
	}

	/**
	 * Flagged posts and replies are dropped, posts of deleted accounts are dropped, posts under a
	 * user's older anonymous names are dropped and cached profile pictures are rewritten.
	 */
	private void processLogs(ChatRoomHistoryResponce chatRoomHistoryResponce) {
		if (chatRoomHistoryResponce.FlaggedLog != null) {
			for (ChatRoomHistoryResponce.FlaggedLog flaggedLog : chatRoomHistoryResponce.FlaggedLog) {
				// The flagged ids are numeric in the response, and "" + turns them into the
				// Strings the database methods take.
				DatabaseManager.getInstance().deleteFlaggedPosts(strChatRoomId, "" + flaggedLog.flaggedchatid);
			}
		}
		if (chatRoomHistoryResponce.ReplyFlaggedLog != null) {
			for (ChatRoomHistoryResponce.ReplyFlaggedLog flaggedLog : chatRoomHistoryResponce.ReplyFlaggedLog) {
				ReplyHistoryDatabaseManager.getInstance().deleteFlaggedReplies(strChatRoomId, "" + flaggedLog.flaggedchatid);
			}
		}
		if (chatRoomHistoryResponce.DeleteLog != null) {
			for (ChatRoomHistoryResponce.DeleteLog deleteLog : chatRoomHistoryResponce.DeleteLog) {
				// This call takes only a user id, with no room id, and runs for both posts and
				// replies.
				DatabaseManager.getInstance().deleteUserPostPosts("" + deleteLog.deleteduserid);
				ReplyHistoryDatabaseManager.getInstance().deleteUserPostPosts("" + deleteLog.deleteduserid);
			}
		}
		if (chatRoomHistoryResponce.AnonymousLog != null) {
			for (ChatRoomHistoryResponce.AnonymousLog anonymousLog : chatRoomHistoryResponce.AnonymousLog) {
				DatabaseManager.getInstance().deleteRows(strChatRoomId, "" + anonymousLog.anonymous_user_id,
						USER_TYPE_ANONYMOUS, anonymousLog.anonymous_name);
				ReplyHistoryDatabaseManager.getInstance().deleteRows(strChatRoomId, "" + anonymousLog.anonymous_user_id,
						USER_TYPE_ANONYMOUS, anonymousLog.anonymous_name);
			}
		}
		// A changed profile picture is rewritten in cached posts and in cached replies.
		if (chatRoomHistoryResponce.ProfileLog != null) {
			for (ChatRoomHistoryResponce.ProfileLog profileLog : chatRoomHistoryResponce.ProfileLog) {
				DatabaseManager.getInstance().updateProfilePic("" + profileLog.user_id, profileLog.profile_pic);
				ReplyHistoryDatabaseManager.getInstance().updateProfilePic("" + profileLog.user_id, profileLog.profile_pic);
			}
		}
	}

	private void processChatdataFromServer(ArrayList<ChatroomHistory> chatroomHistory) {
		if (chatroomHistory != null) {
			for (ChatroomHistory item : chatroomHistory) {
				// Derived fields are filled before saving, so cached rows carry the block flag and
				// the display text when they are read back.
				DatabaseManager.getInstance().updateChathistory(processSingleRow(item));
			}
		}
	}

	/**
	 * Called from the load-earlier header row. Cached pages are used first, then the server is asked
	 * for the posts before the oldest one shown.
	 */
	public void loadMoreChats() {
		// isloading stops a second server request while one is running. The cache path finishes at
		// once and does not need the flag.
		if (isloading || chatHistoryListAdapter == null) {
			return;
		}
		if (isHistoryLocallyAvailable) {
			ArrayList<ChatroomHistory> tempHistory = getLatestCommentsFromDatabase();
			// The adapter puts the earlier rows on top of the list.
			chatHistoryListAdapter.addChatList(tempHistory);
			// Selecting the position equal to the number of rows added keeps the view near the row
			// that was on top, and the list does not jump.
			listViewChathistory.setSelection(tempHistory.size());
			callGetUpdateLikesCounts(getChatIds(tempHistory));
		} else if (mChatRoomHistoryResponce.ChatroomHistory.size() > 0) {
			// The flag is set before the request and cleared in both callbacks, so a failed load
			// can be retried.
			isloading = true;
			callLoadEarlierChatAsynkTask(mChatRoomHistoryResponce.ChatroomHistory.get(0).chatid);
		}
	}

	private void callLoadEarlierChatAsynkTask(String strOldestChatId) {
		toggleProgress(FLAG_SHOW_PROGRESS);
		getChatroomHistoryApi().getChatroomHistoryLoadMore(strChatRoomId, strUserId, strOldestChatId,
				new Callback<ChatRoomHistoryResponce>() {

					@Override
					public void success(ChatRoomHistoryResponce chatRoomHistoryResponce,
							Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						isloading = false;
						checkLoadearlierStatusAndShowAlert(chatRoomHistoryResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						isloading = false;
					}
				});
	}

	/**
	 * An older page goes on top of the list; rows of blocked users are saved but not shown. An empty
	 * page or status 3 means there is nothing earlier, so the load-earlier row goes away.
	 */
	private void checkLoadearlierStatusAndShowAlert(ChatRoomHistoryResponce chatRoomHistoryResponce) {
		if (chatRoomHistoryResponce != null && chatRoomHistoryResponce.Status != null) {
			switch (chatRoomHistoryResponce.Status.status) {
			case 1:
				if (chatRoomHistoryResponce.ChatroomHistory != null
						&& chatRoomHistoryResponce.ChatroomHistory.size() > 0) {
					ArrayList<ChatroomHistory> olderHistory = new ArrayList<ChatroomHistory>();
					for (ChatroomHistory item : chatRoomHistoryResponce.ChatroomHistory) {
						// processSingleRow sets isBlockedUserPost, so every row is cached but only
						// rows of unblocked users are shown.
						DatabaseManager.getInstance().updateChathistory(processSingleRow(item));
						if (!item.isBlockedUserPost) {
							olderHistory.add(item);
						}
					}
					chatHistoryListAdapter.addChatList(olderHistory);
					// Selecting the position equal to the number of rows added keeps the previous
					// top row near the top of the view.
					listViewChathistory.setSelection(olderHistory.size());
					break;
				}
				// An empty page falls through: there is nothing earlier.
			case 3:
				setLoadEarlierHeader(false);
				// The list is redrawn so that removing the load-earlier row takes effect.
				chatHistoryListAdapter.notifyDataSetChanged();
				break;

			case 2:
				Utilities.showAlertDialogWithTitle(this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			}
		}
	}

	private void callGetUpdateLikesCounts(String chatIds) {
		// An empty id string means nothing is shown, so no request is sent.
		if (chatIds.length() == 0) {
			return;
		}
		getChatroomHistoryApi().getUpdatedVoteCount(chatIds, strChatRoomId,
				new Callback<UpdatedVoteCountResponce>() {

					@Override
					public void success(UpdatedVoteCountResponce mUpdatedVoteCountResponce,
							Response response) {
						checkUpdatedLikeCountAndShowAlert(mUpdatedVoteCountResponce);
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/**
	 * Cached rows get the server's current vote and reply counts; changed rows are reprocessed and
	 * saved.
	 */
	private void checkUpdatedLikeCountAndShowAlert(UpdatedVoteCountResponce mUpdatedLikeCountResponce) {
		if (mUpdatedLikeCountResponce != null && mUpdatedLikeCountResponce.Status != null) {
			switch (mUpdatedLikeCountResponce.Status.status) {
			case 1:
				// Each vote entry is checked against every shown row by chatid. chat_id is
				// numeric, so it is compared as "" + chat_id.
				for (VoteHistory voteHistoryObkect : mUpdatedLikeCountResponce.VoteHistory) {
					for (ChatroomHistory item : mChatRoomHistoryResponce.ChatroomHistory) {
						if (item.chatid.equals("" + voteHistoryObkect.chat_id)
								&& (item.votecount != voteHistoryObkect.vote_count || item.replycount != voteHistoryObkect.reply_count)) {
							item.votecount = voteHistoryObkect.vote_count;
							item.replycount = voteHistoryObkect.reply_count;
							// A row is saved only when its vote count or its reply count differs
							// from the cached value.
							DatabaseManager.getInstance().updateChathistory(processSingleRow(item));
						}
					}
				}
				// The list is redrawn once after all the updates, not once per row.
				chatHistoryListAdapter.notifyDataSetChanged();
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
	 * Joins chat ids with commas, e.g. "12,15". An empty list gives "".
	 */
	private String getChatIds(ArrayList<ChatroomHistory> tempHistory) {
		// For example, ids 12 and 15 build "12,15,", and the regex strips the last comma. An empty
		// list stays "".
		String chatIds = "";
		for (ChatroomHistory chatroomHistory : tempHistory) {
			chatIds = chatIds + chatroomHistory.chatid + ",";
		}
		return chatIds.replaceAll(",$", "");
	}

	private void callTagUserListAsynkTask() {
		getChatroomHistoryApi().getTagUserList(strChatRoomId, strUserId, new Callback<TaggedUserListResponce>() {
			@Override
			public void success(TaggedUserListResponce tagUserResponce, Response response) {
				checkTagUserListResponce(tagUserResponce);
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	private void checkTagUserListResponce(TaggedUserListResponce tagUserResponce) {
		if (tagUserResponce != null && tagUserResponce.Status != null
				&& tagUserResponce.Status.status == 1) {
			// Each tag user gets its display name and image fields before the list is published.
			for (TaggedUserList taggedUser : tagUserResponce.TaggedUserList) {
				proccesTagUserRow(taggedUser);
			}
			// The list is set only after its rows are processed. While it is null, checkTokens
			// keeps the tag strip hidden.
			originalTagUserList = tagUserResponce.TaggedUserList;
		}
	}

	private void proccesTagUserRow(TaggedUserList item) {
		// The case-sensitive check here treats any value other than "A" as a real user.
		// checkTokens compares with equalsIgnoreCase.
		if (item.userType.equals(USER_TYPE_ANONYMOUS)) {
			item.isPostAnonymous = true;
			item.proccesedUserName = item.userAnonymousname;
			// An anonymous user's picture is a drawable chosen from the anonymous name, not a
			// loaded image.
			item.anonymousImageFromDrawable = Utilities.getProfileImageFromColor(item.userAnonymousname);
		} else {
			item.isPostAnonymous = false;
			item.proccesedUserName = item.userName;
			// A real user with an empty profile_pic gets the placeholder drawable instead of a
			// loaded image.
			if (item.profile_pic.length() > 0) {
				// Only real users with a picture URL load an image.
				item.isImagePresent = true;
			} else {
				item.isImagePresent = false;
				item.profileImageDrawable = R.drawable.user_image_placeholder;
			}
		}
	}

	private void setListenerToEdittext() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher does nothing until history is loaded and the socket has reported a
				// connection.
				if (mChatRoomHistoryResponce != null && isConnectedToSocket) {
					// The tag strip is re-evaluated on every change, before the send button and
					// the counter are updated.
					checkTokens(s.toString());
					if (s.toString().trim().length() == 0) {
						imgSend.setEnabled(false);
						imgSend.setTextColor(getResources().getColor(R.color.gray_text_color));
						// An empty or all-space text disables send and resets the counter to 210.
						tvPostCharRemaims.setText("210");
					} else {
						imgSend.setTextColor(getResources().getColor(R.color.blue_text));
						imgSend.setEnabled(true);
						// The counter counts every character, spaces included, so "hi there" shows
						// 202.
						tvPostCharRemaims.setText("" + (210 - s.toString().length()));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * The last word decides the tag strip: "@" alone shows every taggable user, "@jo" those whose
	 * real name (real users) or anonymous name (anonymous users) contains "jo".
	 */
	private void checkTokens(String text) {
		// A trimmed text that is not empty has a non-space character, so the split below always
		// yields at least one token.
		if (originalTagUserList == null || text.trim().length() == 0) {
			horizontalListTagUsers.setVisibility(View.GONE);
			return;
		}
		// String.split drops trailing empty strings, so "hi @jo " still ends with the token "@jo"
		// and the strip stays open after a space.
		String[] result = text.split(" ");
		String token = result[result.length - 1];
		if (!token.startsWith("@")) {
			horizontalListTagUsers.setVisibility(View.GONE);
			return;
		}
		// An "@" on its own gives an empty search text. Every name contains the empty string, so
		// all tag users are shown.
		String tokenWithoutAt = token.substring(1).toLowerCase(Locale.getDefault());
		ArrayList<TaggedUserList> taagedUsersList = new ArrayList<TaggedUserList>();
		for (TaggedUserList taggedUser : originalTagUserList) {
			String name = taggedUser.userType.equalsIgnoreCase(USER_TYPE_REAL) ? taggedUser.userName
					: taggedUser.userAnonymousname;
			// Matching ignores case and looks for the text anywhere in the name. For example,
			// "@JO" matches "Bojo".
			if (name.toLowerCase(Locale.getDefault()).contains(tokenWithoutAt)) {
				taagedUsersList.add(taggedUser);
			}
		}
		if (taagedUsersList.size() > 0) {
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name", "Send Chat");
			// The analytics event is logged on every keystroke that leaves at least one match.
			Utilities.logMPEventWithInfo("Send Chat", "[at]Mentioned Clicked", eventInfo, EventType.UserPreference);
			horizontalListTagUsers.setVisibility(View.VISIBLE);
			horizontalListTagUsers.setAdapter(new TagUserListAdapterHorizontal(
					Screen3ChatRoomHistoryActivity.this, taagedUsersList));
		} else {
			horizontalListTagUsers.setVisibility(View.GONE);
		}
	}

	private void setFocusListenerToEdittext() {
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the input gains focus, the list scrolls to the newest post.
				if (hasFocus && chatHistoryListAdapter != null) {
					setListSelection(chatHistoryListAdapter.getCount());
				}
			}
		});
	}

	public void connectToserver() {
		// Any previous client is stopped first, so only one socket client stays active at a time.
		if (mClient != null) {
			mClient.stopClient();
		}
		// Each call builds a new client, and its callbacks use this activity's fields.
		mClient = new ClientChatroomMessaging(new ClientChatroomMessaging.OnMessageReceived() {

			@Override
			public void onconnectionIstablished(boolean didConnectedToServer) {
				isConnectedToSocket = true;
				// This runs on the client's own thread, possibly before the constructor has returned
				// and mClient is set, so the join is sent from the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// mClient is read when the Runnable runs, and by then it holds the client
						// that has just connected.
						mClient.sendMessage(getJoinCommandString(strUserId, strChatRoomId));
					}
				});
			}

			@Override
			public void onConnectionLost() {
			}

			@Override
			public void messageReceived(String message) {
				// Every message from the room socket goes through checkTypeAndAddToList.
				checkTypeAndAddToList(message);
			}
		});
	}

	/**
	 * Sends a command; if the writer is gone the client is rebuilt and the command is dropped, so the
	 * user has to tap again.
	 */
	private boolean sendCommand(String strCommand) {
		if (mClient != null && mClient.sendMessage(strCommand)) {
			return true;
		}
		// A failed send starts a new connection and returns false. Callers such as the send button
		// then keep the typed text.
		connectToserver();
		return false;
	}

	private void checkTypeAndAddToList(String message) {
		Logger.logger(TAG, "messageReceived " + message);
		try {
			// A message that is not JSON, or that has no commandtype, throws JSONException and is
			// dropped.
			JSONObject reader = new JSONObject(message);
			String commandType = reader.getString("commandtype");

			// Text posts and image posts take the same path. Until an adapter exists, they are
			// neither shown nor cached.
			if (commandType.equals("chat") || commandType.equals("imagechat")) {
				ChatroomHistory chatroomHistory = (ChatroomHistory) Utilities.getParsedResponse(message,
						ChatroomHistory.class);
				if (chatroomHistory != null && chatHistoryListAdapter != null) {
					// The first pass computes the block key that the lookup below needs.
					processSingleRow(chatroomHistory);
					// Drop a stale anonymous block when the same user now posts under another
					// anonymous name.
					BlockedUser existingBlockedUser = BlockedUserDatabaseManager.getInstance()
							.getBlockedUserWithId(chatroomHistory.strProccesesBlockedUserId);
					if (existingBlockedUser != null && existingBlockedUser.blockedtotype.equals(USER_TYPE_ANONYMOUS)
							&& !existingBlockedUser.blockedanonymousname.equals(chatroomHistory.useranonymousname)) {
						BlockedUserDatabaseManager.getInstance().deleteBlockedUser(existingBlockedUser);
						// After the stale block is deleted, the row is processed again so that
						// isBlockedUserPost becomes false and the post is shown.
						processSingleRow(chatroomHistory);
					}
					// A post from a blocked user is still cached but does not appear in the list.
					if (!chatroomHistory.isBlockedUserPost) {
						chatHistoryListAdapter.addChatToList(chatroomHistory);
					}
					DatabaseManager.getInstance().updateChathistory(chatroomHistory);
				}
			} else if (commandType.equals("join")) {
				updateChatroomAfterJoin();
			} else if (commandType.equals("vote")) {
				updateVoteAndSave((VoteResponce) Utilities.getParsedResponse(message, VoteResponce.class));
			} else if (commandType.equals("replycount")) {
				UnredReplyCountResponce unredReplyCountResponce = (UnredReplyCountResponce) Utilities
						.getParsedResponse(message, UnredReplyCountResponce.class);
				if (chatHistoryListAdapter != null && unredReplyCountResponce != null) {
					// The adapter returns the index of the changed row. saveRowAfterUpdate checks
					// that index before it saves.
					saveRowAfterUpdate(chatHistoryListAdapter.updateUnreadVoteCount(unredReplyCountResponce),
							"" + unredReplyCountResponce.chatid);
				}
			} else if (commandType.equals("deletechat")) {
				DeletePostResponce deletePostResponce = (DeletePostResponce) Utilities.getParsedResponse(message,
						DeletePostResponce.class);
				if (deletePostResponce != null) {
					checkDeletePostStatusAndShowAlert(deletePostResponce);
				}
			} else if (commandType.equals("blockuser")) {
				BlockUnblcokUserResponse userBlockResponce = (BlockUnblcokUserResponse) Utilities
						.getParsedResponse(message, BlockUnblcokUserResponse.class);
				if (userBlockResponce != null) {
					checkBlockStatusAndShowAlert(userBlockResponce);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On join, a room that is not type 3 is reclassified by distance (when a location is known):
	 * within five miles it becomes type 1, otherwise type 3. Its unread count, new marker and status
	 * are reset, and the cached room lists are republished.
	 */
	private void updateChatroomAfterJoin() {
		// The room is read from the local database. A room that is not cached ends the update
		// here.
		Chatroom chatroom = DatabaseManager.getInstance().getChatroomWithId(Integer.parseInt(strChatRoomId));
		if (chatroom == null) {
			return;
		}
		// Keys 13 and 14 are not Integer or Boolean keys, so they come back as Strings, or null if
		// never saved, and are parsed as doubles.
		Object currentLattitude = MyPrefManager.getData(getApplicationContext(), 13);
		Object currentLongittitude = MyPrefManager.getData(getApplicationContext(), 14);
		// A room that is not type 3 and has no saved location matches neither branch, so nothing
		// changes.
		if (chatroom.chatroomType != 3 && currentLattitude != null && currentLongittitude != null) {
			if (isWithinFiveMiles(Double.parseDouble("" + currentLattitude),
					Double.parseDouble("" + currentLongittitude),
					chatroom.chatroomLat, chatroom.chatroomLng)) {
				chatroom.chatroomType = 1;
			} else {
				chatroom.chatroomType = 3;
			}
			// Joining resets the unread count and the new-room marker, and it clears the status
			// text.
			chatroom.unreadMsgCount = 0;
			chatroom.isNewChatroomVisible = false;
			chatroom.chatroomStatus = "";
			// The room's derived fields are recomputed before saving, because the type and the
			// counts have changed.
			chatroom = Utilities.processSingleRow(chatroom, Screen3ChatRoomHistoryActivity.this);
			DatabaseManager.getInstance().updateChatroom(chatroom);
			// Both cached lists are republished, because the type change can move the room between
			// them. UpdateChatrooListmEvent then tells the list screens to redraw.
			MelvafenApplicationClass.setAllChatRoomListResponce(DatabaseManager.getInstance().getChatroomWithType(2));
			MelvafenApplicationClass.setMyChatRoomListResponce(DatabaseManager.getInstance().getMyChatrooms());
			MelvafenApplicationClass.getEventBus().post(new UpdateChatrooListmEvent());
		} else if (chatroom.chatroomType == 3) {
			// A type-3 room only has its unread count reset. Only the My list is republished.
			chatroom.unreadMsgCount = 0;
			chatroom = Utilities.processSingleRow(chatroom, Screen3ChatRoomHistoryActivity.this);
			DatabaseManager.getInstance().updateChatroom(chatroom);
			MelvafenApplicationClass.setMyChatRoomListResponce(DatabaseManager.getInstance().getMyChatrooms());
			MelvafenApplicationClass.getEventBus().post(new UpdateChatrooListmEvent());
		}
	}

	private void updateVoteAndSave(VoteResponce votecountResponce) {
		if (chatHistoryListAdapter != null && votecountResponce != null) {
			saveRowAfterUpdate(chatHistoryListAdapter.updateDataAfterVote(votecountResponce),
					votecountResponce.chatid);
		}
	}

	/**
	 * The adapter's update methods return 0 both for the first row and for no match, so the chatid
	 * is checked before the row is reprocessed and saved.
	 */
	private void saveRowAfterUpdate(int index, String strChatId) {
		if (index < mChatRoomHistoryResponce.ChatroomHistory.size()
				&& mChatRoomHistoryResponce.ChatroomHistory.get(index).chatid.equals(strChatId)) {
			DatabaseManager.getInstance().updateChathistory(
					processSingleRow(mChatRoomHistoryResponce.ChatroomHistory.get(index)));
			chatHistoryListAdapter.notifyDataSetChanged();
		}
	}

	private void checkDeletePostStatusAndShowAlert(DeletePostResponce deletePostResponce) {
		switch (deletePostResponce.status) {
		case 1:
			// The cache method for flagged posts also removes the user's own deleted post from the
			// cache.
			DatabaseManager.getInstance().deleteFlaggedPosts(strChatRoomId, deletePostResponce.chatid);
			if (chatHistoryListAdapter != null) {
				// Cache removal happens even when no list is shown yet.
				chatHistoryListAdapter.deleteChatAndNotifiAdapter(deletePostResponce);
			}
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error",
					"MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		}
	}

	/**
	 * On status 1 the blocked user is stored unless the same key is already there, their cached
	 * posts and replies are marked blocked, and their rows leave the list.
	 */
	private void checkBlockStatusAndShowAlert(BlockUnblcokUserResponse blockUserResponce) {
		switch (blockUserResponce.status) {
		case 1:
			BlockedUser blockedUser = new BlockedUser(blockUserResponce.blockedanonymousname,
					blockUserResponce.blockedtotype, blockUserResponce.blockeduserid,
					blockUserResponce.blockedusername).processBlockedUser();
			// If the key is already stored, the block is not saved again, but posts and replies
			// are still marked and removed below.
			if (BlockedUserDatabaseManager.getInstance().getBlockedUserWithId(blockedUser.strUniqueId) == null) {
				BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase(blockedUser);
			}
			// This marks every cached post and reply whose block key matches, so later cache reads
			// can leave them out.
			DatabaseManager.getInstance().updateChathistory(blockedUser.strUniqueId, true);
			ReplyHistoryDatabaseManager.getInstance().updateChathistory(blockedUser.strUniqueId, true);
			if (chatHistoryListAdapter != null) {
				// Rows are removed through the iterator. Removing them from the list inside a
				// for-each loop would throw ConcurrentModificationException.
				Iterator<ChatroomHistory> iterator = mChatRoomHistoryResponce.ChatroomHistory.iterator();
				while (iterator.hasNext()) {
					if (blockedUser.strUniqueId.equals(iterator.next().strProccesesBlockedUserId)) {
						iterator.remove();
					}
				}
				chatHistoryListAdapter.notifyDataSetChanged();
			}
			break;

		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error",
					"MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		}
	}

	/**
	 * The reply screen posts its vote results here, so a vote on a parent shows in this list.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(VoteResponce votecountResponce) {
		updateVoteAndSave(votecountResponce);
	}

	/**
	 * The reply screen deletes only its parent post, which is a post of this room.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(DeleteReplyPostResponce mDeleteReplyPostResponce) {
		if (mDeleteReplyPostResponce.status == 1) {
			// The reply screen's result is copied into a DeletePostResponce, so it runs the same
			// path as a delete that arrives over the socket.
			DeletePostResponce deletePostResponce = new DeletePostResponce();
			deletePostResponce.status = mDeleteReplyPostResponce.status;
			deletePostResponce.chatid = mDeleteReplyPostResponce.chatid;
			deletePostResponce.chatroomid = mDeleteReplyPostResponce.chatroomid;
			checkDeletePostStatusAndShowAlert(deletePostResponce);
		}
	}

	/**
	 * A block made from the reply screen hides the user here too. Unblock results are left to the
	 * blocked users screen.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(BlockUnblcokUserResponse blockUserResponce) {
		// Block and unblock results share one type, and only commandtype tells them apart.
		if (blockUserResponce.status == 1 && !"unblockuser".equals(blockUserResponce.commandtype)) {
			checkBlockStatusAndShowAlert(blockUserResponce);
		}
	}

	public void setListSelection(int index) {
		listViewChathistory.setSelection(index);
	}

	public void voteClicked(int flag, int position) {
		String voteCommand = null;
		// position is an index into the shown list.
		ChatroomHistory item = mChatRoomHistoryResponce.ChatroomHistory.get(position);
		switch (flag) {
		case FLAG_UPVOTE_CLICKED:
			voteCommand = getVoteCommand(strChatRoomId, strUserId, item.userid, item.usertype,
					item.chatid, String.valueOf(VOTE_TYPE_UPVOTE));
			break;
		case FLAG_DOWN_VOTE_CLICKED:
			voteCommand = getVoteCommand(strChatRoomId, strUserId, item.userid, item.usertype,
					item.chatid, String.valueOf(VOTE_TYPE_DOWNVOTE));
			break;
		}
		// A flag other than the two click flags leaves the command null, and nothing is sent.
		if (voteCommand != null) {
			sendCommand(voteCommand);
		}
	}

	/**
	 * A long press (type 1) opens the option popup: for an own post with DELETE in place of flag,
	 * for another user's post after dm_popup has said which DM items to offer.
	 */
	public void checkClickType(int clickedType, int rownum) {
		switch (clickedType) {
		case 1:
			// An own post opens the popup at once, with no DM lookup.
			if (mChatRoomHistoryResponce.ChatroomHistory.get(rownum).isUserOwnPost) {
				initialisePopupOption(this, false, rownum, this, null);
			} else {
				// Another user's post waits for dm_popup before the popup opens.
				callGetDmStatusAsynkTask(rownum);
			}
			break;
		default:
			break;
		}
	}

	private void callGetDmStatusAsynkTask(final int rowNum) {
		ChatroomHistory item = mChatRoomHistoryResponce.ChatroomHistory.get(rowNum);
		toggleProgress(FLAG_SHOW_PROGRESS);
		WebserviceBuilder.DmStatus dmStatusApi = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.DmStatus.class);
		dmStatusApi.getdmStatus(strUserId, item.userid, item.usertype, strChatRoomId,
				new Callback<DmStatusResponce>() {

					@Override
					public void success(DmStatusResponce dmStatusResponce, Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						// Only status 1 carries DM details; anything else leaves the DM items off.
						if (dmStatusResponce == null || dmStatusResponce.Status == null
								|| dmStatusResponce.Status.status != 1) {
							dmStatusResponce = null;
						}
						initialisePopupOption(Screen3ChatRoomHistoryActivity.this, true, rowNum,
								Screen3ChatRoomHistoryActivity.this, dmStatusResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed lookup still opens the popup, without the DM items.
						toggleProgress(FLAG_HIDE_PROGRESS);
						initialisePopupOption(Screen3ChatRoomHistoryActivity.this, true, rowNum,
								Screen3ChatRoomHistoryActivity.this, null);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Map<String, String> eventInfo = new HashMap<String, String>();
		switch (v.getId()) {

		case R.id.tv_real_user:
			tvRealUser.setTextColor(getResources().getColor(R.color.active));
			tvAnonymousUser.setTextColor(getResources().getColor(R.color.de_active));
			tvRealUser.setBackgroundResource(R.drawable.img_profile_selected);
			tvAnonymousUser.setBackgroundResource(R.drawable.img_anonymous_deselected);
			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "User Profile Clicked", eventInfo, EventType.UserPreference);
			// The chosen identity is sent with later text posts and image chats.
			strLogedInUserType = USER_TYPE_REAL;
			break;

		case R.id.tv_anonymous_user:
			tvAnonymousUser.setBackgroundResource(R.drawable.img_anonymous_selected);
			tvRealUser.setBackgroundResource(R.drawable.img_profile_deselected);
			tvRealUser.setTextColor(getResources().getColor(R.color.de_active));
			tvAnonymousUser.setTextColor(getResources().getColor(R.color.active));
			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "Anonymous Clicked", eventInfo, EventType.UserPreference);
			// The anonymous choice applies to text posts and image chats sent after this tap.
			strLogedInUserType = USER_TYPE_ANONYMOUS;
			break;

		case R.id.img_send:
			eventInfo.put("Screen Name", "Send Chat");
			Utilities.logMPEventWithInfo("Send Chat", "Send Clicked", eventInfo, EventType.UserPreference);
			if (editText.getText().toString().trim().length() > 0) {
				// Strips one trailing comma from the tag lists, so "5,9," becomes "5,9".
				strTaagedUserTypes = strTaagedUserTypes.replaceAll(",$", "");
				// The user-id tag list loses its trailing comma in the same way.
				strTaggedUserIds = strTaggedUserIds.replaceAll(",$", "");
				// The post comes back over the socket and is added to the list then.
				if (sendCommand(createJsonString(strUserId, strChatRoomId, editText.getText().toString(),
						strTaagedUserTypes, strTaggedUserIds, strLogedInUserType))) {
					// The input and the tag lists are cleared only after the command was written
					// to the socket.
					editText.setText("");
					strTaagedUserTypes = "";
					strTaggedUserIds = "";
				}
			}
			break;

		case R.id.img_camera_icon:
			// This activity is the click listener for the dialog's camera and gallery rows, which
			// arrive back in this method.
			showMediaSelectDialog(this, this);
			break;

		case R.id.rel_lay_camera:
			mideaSelectDialog.dismiss();
			takePicture();
			break;

		case R.id.rel_lay_gallary:
			mideaSelectDialog.dismiss();
			openGallery();
			break;

		case R.id.rel_lay_popup_share_container:
			dialog.dismiss();
			showShareDialog(this, this);
			break;

		case R.id.rel_lay_popup_flag_container:
			dialog.dismiss();
			// For an own post this item reads DELETE.
			final ChatroomHistory item = mChatRoomHistoryResponce.ChatroomHistory.get((Integer) v.getTag());
			// The popup row's view tag holds the row position. For an own post this item deletes
			// the post, and for anyone else's post it flags it.
			if (item.isUserOwnPost) {
				Utilities.showAlertDialogWithYesNo(this, "MelvaFen", "Are you sure want to delete this chat?",
						new AlertDialogClickedListener() {

							@Override
							public void onOkClickedListsner() {
								// The row leaves the list only when the server's deletechat
								// message comes back over the socket.
								sendCommand(getDeletePostCommand(strChatRoomId, item.chatid));
							}
						});
			} else {
				// Flagging goes through the REST API, not through the socket.
				callFlagPostAsynkTask(item);
			}
			break;

		case R.id.rel_lay_popup_block_container:
			dialog.dismiss();
			ChatroomHistory blockItem = mChatRoomHistoryResponce.ChatroomHistory.get((Integer) v.getTag());
			// The block takes effect here only when the server's blockuser reply arrives over the
			// socket.
			sendCommand(getBlockUserCommand(strUserId, blockItem.userid, blockItem.usertype, strChatRoomId));
			break;

		case R.id.rel_lay_dm_via_real:
			dialog.dismiss();
			// The tag holds the row whose owner the DM is opened with.
			callCreateDmAsynkTask((Integer) v.getTag(), DM_AS_REAL);
			break;

		case R.id.rel_lay_dm_via_anonymous:
			dialog.dismiss();
			callCreateDmAsynkTask((Integer) v.getTag(), DM_AS_ANONYMOUS);
			break;

		case R.id.rel_lay_popup_facebook_share_container:
			eventInfo.put("Option", "facebook");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Share Chat", eventInfo, EventType.UserPreference);
			shareDialog.dismiss();
			// Preference key 21 says whether Facebook is linked.
			if ((Boolean) MyPrefManager.getData(this, 21)) {
				// The screenshot is taken before the session is fetched.
				Utilities.takeScreenShot(relLayActivityContainer);
				getFacebookSession();
			} else {
				Utilities.showAlertDialogWithTitle(this, "Hook up your Facebook",
						"Link your Facebook account via your profile. Once you're linked, you're good to share as much as you'd like.");
			}
			break;

		case R.id.rel_lay_popup_twitter_share_container:
			eventInfo.put("Option", "twitter");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Share Chat", eventInfo, EventType.UserPreference);
			shareDialog.dismiss();
			// Preference key 20 says whether Twitter is linked.
			if ((Boolean) MyPrefManager.getData(this, 20)) {
				Utilities.takeScreenShot(relLayActivityContainer);
				Intent intent = new Intent(this, Screen2SharingImageOnTwitterActivity.class);
				intent.putExtra(KeyConstants.KEY_SHARE_FROM_CHAT, KeyConstants.KEY_SHARE_FROM_CHAT);
				// Key 15 marks a Twitter share as pending before the share screen opens.
				MyPrefManager.saveData(this, 15, true);
				startActivity(intent);
			} else {
				Utilities.showAlertDialogWithTitle(this, "Hook up your Twitter",
						"Link your Twitter account via your profile. Once you're linked, you're good to share as much as you'd like.");
			}
			break;

		case R.id.rel_lay_popup_instagram_share_container:
			eventInfo.put("Option", "instagram");
			Utilities.logMPEventWithInfo("Chat Options - Pop Up", "Instagram", eventInfo, EventType.UserPreference);
			shareDialog.dismiss();
			// Instagram sharing needs no linked account and shares attachment.jpg from the root of
			// external storage.
			Utilities.takeScreenShot(relLayActivityContainer);
			shareInstagram(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "attachment.jpg")));
			break;

		case R.id.rel_lay_popup_save_conatiner:
			shareDialog.dismiss();
			Utilities.takeScreenShot(relLayActivityContainer);
			// The drawing cache was enabled in initialise, so this returns a bitmap of the screen,
			// or null if it has not been drawn.
			Bitmap screenBitmap = relLayActivityContainer.getDrawingCache();
			if (screenBitmap != null) {
				saveBitmap(screenBitmap);
			}
			break;

		case R.id.rel_lay_invite_via_sms_email:
			inviteDialog.dismiss();
			// The SMS and Twitter rows dismiss the invite popup before opening another screen.
			startActivity(new Intent(this, Screen2InviteFriendsActivity.class));
			break;

		case R.id.rel_lay_invite_via_twitter:
			inviteDialog.dismiss();
			startActivity(new Intent(this, Screen3DirectMessageTwitterActivity.class));
			break;

		case R.id.rel_lay_invite_via_facebook:
			// The Facebook row leaves the popup open, because the friends list is shown inside it.
			if ((Boolean) MyPrefManager.getData(this, 21)) {
				callFacebookFriendsAsynkTask();
			} else {
				Utilities.showAlertDialogWithTitle(this, "Hook up your Facebook",
						"Link your Facebook account via your profile. Once you're linked, you're good to share as much as you'd like.");
			}
			break;
		}
	}

	private void callFlagPostAsynkTask(final ChatroomHistory item) {
		toggleProgress(FLAG_SHOW_PROGRESS);
		getChatroomHistoryApi().flagPost(strUserId, strChatRoomId, item.chatid,
				new Callback<FlagPostResponce>() {

					@Override
					public void success(FlagPostResponce flagPostResponce, Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkFlagstatusAndShowAlert(flagPostResponce, item);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	/**
	 * A flagged post leaves the cache and the list.
	 */
	private void checkFlagstatusAndShowAlert(FlagPostResponce flagPostResponce, ChatroomHistory item) {
		if (flagPostResponce != null && flagPostResponce.Status != null) {
			switch (flagPostResponce.Status.status) {
			case 1:
				Utilities.showToast(this, "Post Flagged Successfully");
				// The flagged post leaves the cache first, then the list.
				DatabaseManager.getInstance().deleteFlaggedPosts(strChatRoomId, item.chatid);
				// item is the object taken from this list, so remove finds it.
				mChatRoomHistoryResponce.ChatroomHistory.remove(item);
				chatHistoryListAdapter.notifyDataSetChanged();
				break;

			case 2:
			case 3:
				Utilities.showAlertDialogWithTitle(this, "Error",
						"MelvaFen had a hiccup. Try again in a couple seconds.");
				break;
			}
		}
	}

	/**
	 * owner_id and owner_type are the post's owner; user_id is me and user_type the identity I
	 * message as.
	 */
	private void callCreateDmAsynkTask(int rowNum, int dmType) {
		ChatroomHistory item = mChatRoomHistoryResponce.ChatroomHistory.get(rowNum);
		// DM_AS_REAL sends "R", and any other type sends "A".
		String strUserType = dmType == DM_AS_REAL ? USER_TYPE_REAL : USER_TYPE_ANONYMOUS;
		toggleProgress(FLAG_SHOW_PROGRESS);
		WebserviceBuilder.DMInterface dmInterface = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.DMInterface.class);
		dmInterface.createDm(strChatRoomId, item.userid, strUserId, strUserType, item.usertype,
				new Callback<CreateDmResponce>() {

					@Override
					public void success(CreateDmResponce createDmResponce, Response response) {
						toggleProgress(FLAG_HIDE_PROGRESS);
						checkCreateDmStatusAndOpenDm(createDmResponce);
					}

					@Override
					public void failure(RetrofitError error) {
						toggleProgress(FLAG_HIDE_PROGRESS);
					}
				});
	}

	private void checkCreateDmStatusAndOpenDm(CreateDmResponce createDmResponce) {
		if (createDmResponce != null && createDmResponce.Status != null) {
			switch (createDmResponce.Status.status) {
			case 1:
				// The same extras the DM list passes for a tapped DM.
				Intent dmIntent = new Intent(this, Screen2DmHistoryActivity.class);
				// A status-1 response is expected to carry DmDetails.
				dmIntent.putExtra(KeyConstants.KEY_DM_ID, createDmResponce.DmDetails.dmid);
				dmIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, createDmResponce.DmDetails.chatroom_name);
				dmIntent.putExtra(KeyConstants.KEY_DM_USER_NAME, createDmResponce.DmDetails.dmusername);
				dmIntent.putExtra(KeyConstants.DM_USER_TYPE, createDmResponce.DmDetails.user_type);
				startActivity(dmIntent);
				break;

			default:
				Utilities.showAlertDialogWithTitle(this, "Oops!", "Something went wrong");
				break;
			}
		}
	}

	/**
	 * The invite header's popup: SMS and e-mail, Twitter direct messages, or Facebook friends listed
	 * in the popup itself.
	 */
	public void showInviteFriendsPopup() {
		// The dialog is kept in a field, so the click handler can dismiss it and the Facebook
		// result can fill its list.
		inviteDialog = new Dialog(this);
		inviteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		inviteDialog.setContentView(R.layout.activity_screen3_chat_room_history_invite_popup);
		inviteDialog.findViewById(R.id.rel_lay_invite_via_sms_email).setOnClickListener(this);
		inviteDialog.findViewById(R.id.rel_lay_invite_via_twitter).setOnClickListener(this);
		inviteDialog.findViewById(R.id.rel_lay_invite_via_facebook).setOnClickListener(this);
		inviteDialog.show();
	}

	private void callFacebookFriendsAsynkTask() {
		// The friends query needs an open session; after a restart none is active, so it is opened first.
		Session session = Session.getActiveSession();
		// Without an open session, one is opened, and this method runs again from the callback
		// once it is open. If the session never opens, nothing more happens.
		if (session == null || !session.isOpened()) {
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						callFacebookFriendsAsynkTask();
					}
				}
			});
			return;
		}
		// The friends query runs as an AsyncTask, and its listener fills the popup.
		FbAsyncTask fbAsyncTask = new FbAsyncTask(this, FQL_FRIENDS);
		fbAsyncTask.setOnResultsListener(new FbAsyncTaskCompleteListener() {

			@Override
			public void onFbsResultsSucceeded(com.facebook.Response response) {
				// An error answer has no graph object; the popup then stays as it is.
				if (response.getGraphObject() == null) {
					return;
				}
				// The graph object's inner JSON is parsed into FriendDetailsResponse.
				FriendDetailsResponse friendDetailsResponse = (FriendDetailsResponse) Utilities.getParsedResponse(
						response.getGraphObject().getInnerJSONObject().toString(), FriendDetailsResponse.class);
				if (friendDetailsResponse != null && friendDetailsResponse.data != null) {
					// The list lives inside inviteDialog, which exists because this path starts
					// from a row in that dialog.
					ListView listFriends = (ListView) inviteDialog.findViewById(R.id.list_invite_fb_friends);
					listFriends.setAdapter(new FacebookFriendsAdapter(Screen3ChatRoomHistoryActivity.this,
							friendDetailsResponse));
					listFriends.setVisibility(View.VISIBLE);
				}
			}
		});
		fbAsyncTask.execute();
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// With external storage, the camera writes straight to mFileTemp by file URI.
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// No external storage: let the camera write through the internal storage provider
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			// Camera apps that honour EXTRA_OUTPUT write the full-size photo to this URI.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			// The result arrives in onActivityResult under REQUEST_CODE_TAKE_PICTURE.
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Logger.logger(TAG, "cannot take picture " + e);
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		// The crop screen reads the image from mFileTemp, and its result carries the cropped
		// file's path under "image-path".
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		// Equal aspect values, 2 and 2, ask for a square crop.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook session sees every result first, even cancelled ones, so its login flow can
		// finish.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		// Any cancelled or failed result stops here.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// The picked image is copied into mFileTemp, so the crop screen always reads from
				// one known file.
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
				Screen1RealProfileFragment.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				// Cropping starts only after both streams are closed. Any failure along the way is
				// logged and skips the crop.
				startCropImage();
			} catch (Exception e) {
				Logger.logger(TAG, "Error while creating temp file " + e);
			}
			break;

		case REQUEST_CODE_TAKE_PICTURE:
			// The camera has already written into mFileTemp, so cropping can start at once.
			startCropImage();
			break;

		case REQUEST_CODE_CROP_IMAGE:
			// A crop result without a path uploads nothing.
			String path = data.getStringExtra("image-path");
			if (path != null) {
				imageToUploadBitmp = BitmapFactory.decodeFile(path);
				callUploadChatImageAsynkTask();
			}
			break;
		}
	}

	/**
	 * Uploads the cropped picture, then posts its URL to the room as an image chat.
	 */
	private void callUploadChatImageAsynkTask() {
		// A file that failed to decode gives null, and nothing is uploaded.
		if (imageToUploadBitmp == null) {
			return;
		}
		ArrayList<StringBody> imageUploadValues = new ArrayList<StringBody>();
		ArrayList<String> imageUploadkeys = new ArrayList<String>();
		try {
			// Keys and values sit in two parallel lists, paired by index.
			imageUploadkeys.add("user_id");
			imageUploadValues.add(new StringBody(strUserId));
			imageUploadkeys.add("chatroom_id");
			imageUploadValues.add(new StringBody(strChatRoomId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		toggleProgress(FLAG_SHOW_PROGRESS);
		// BASE_URL ends with "/", so this builds ".../api//chatroom/upload_chat_image.php". The
		// file name carries the current time in milliseconds.
		ImageUploadAsyncTask uploadImage = new ImageUploadAsyncTask(this, imageToUploadBitmp,
				imageUploadValues, imageUploadkeys, ServiceClient.BASE_URL + "/chatroom/upload_chat_image.php",
				"melvafen" + System.currentTimeMillis() + ".jpg");
		uploadImage.setOnResultsListener(new AsyncTaskCompleteListener() {

			@Override
			public void onResultsSucceeded(String result, int asynkTAskNo) {
				toggleProgress(FLAG_HIDE_PROGRESS);
				ImageUploadResponce imageUploadResponce = (ImageUploadResponce) Utilities.getParsedResponse(result,
						ImageUploadResponce.class);
				if (imageUploadResponce != null && imageUploadResponce.Status != null
						&& imageUploadResponce.Status.status == 1) {
					// The uploaded picture's URL goes to the room as an image chat over the
					// socket.
					sendCommand(createImageChatJsonObject(strUserId, strChatRoomId, strLogedInUserType,
							imageUploadResponce.ChatPic));
				} else {
					Utilities.showAlertDialogWithTitle(Screen3ChatRoomHistoryActivity.this, "Error",
							"Something went wrong");
				}
			}
		});
		uploadImage.execute();
	}

	private void callLeftChatRoomAsynktask() {
		// The result is ignored, so leaving the room is fire-and-forget.
		getChatroomHistoryApi().leftChatRoom(strUserId, strChatRoomId, new Callback<LeftChatRoomResponce>() {

			@Override
			public void success(LeftChatRoomResponce leftChatRoomResponce, Response response) {
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The leave request goes out first, then this screen stops receiving events, then the
		// activity is destroyed.
		callLeftChatRoomAsynktask();
		MelvafenApplicationClass.getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When opened from a notification, back also starts the chat room list as the new task
		// root, clearing the old task, then fades this screen out.
		super.onBackPressed();
		if (getIntent() != null
				&& getIntent().hasExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS)) {
			// This intent is used only when the screen was opened from a notification.
			Intent chatRoomListIntent = new Intent(this, Screen1ChatRoomListActivityMain.class);
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
			Utilities.finishThisActivityWithFadeOut(this);
		}
	}

	/**
	 * true shows the spinner and false hides it.
	 */
	private void toggleProgress(boolean isToShow) {
		// INVISIBLE, not GONE, so the header layout keeps the spinner's space.
		progressBarConnecting.setVisibility(isToShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Fills the derived display fields in place and returns the same object. chatid and chatroomid
	 * must parse as ints.
	 */
	private ChatroomHistory processSingleRow(ChatroomHistory item) {
		// The post key uses a "+" separator, so room "3" and chat "15" give "3+15".
		item.strUniqueId = item.chatroomid + "+" + item.chatid;
		// Both ids must parse as ints, or NumberFormatException reaches the caller.
		item.proccesesChatid = Integer.parseInt(item.chatid);
		item.proccesedChatroomId = Integer.parseInt(item.chatroomid);
		// A post counts as the user's own when its userid string equals the logged-in id.
		item.isUserOwnPost = item.userid.equals(strUserId);
		if (item.usertype.equals(USER_TYPE_ANONYMOUS)) {
			// Display names start with "@", so an anonymous name "fox" shows as "@fox".
			item.proccesedUserName = "@" + item.useranonymousname;
			item.isPostAnonymous = true;
			item.anonymousImageFromDrawable = Utilities.getProfileImageFromColor(item.useranonymousname);
		} else {
			item.proccesedUserName = "@" + item.username;
			item.isPostAnonymous = false;
		}
		// Image rows ("I") keep their comment undecoded; only text rows get proccedChatMessage.
		if (item.chatType.equals("I")) {
			item.isImageChat = true;
		} else {
			// Text comments arrive Base64-encoded and are decoded once here.
			item.proccedChatMessage = Utilities.getBase64Data(item.comment);
			item.isImageChat = false;
		}
		// The block key is the user type followed by the user id, e.g. "A42".
		item.strProccesesBlockedUserId = item.usertype + item.userid;
		// Each row costs one blocked-user lookup.
		item.isBlockedUserPost = BlockedUserDatabaseManager.getInstance()
				.getBlockedUserWithId(item.strProccesesBlockedUserId) != null;
		// votestatus 1 colours the vote count green, and any other value colours it grey.
		if (item.votestatus == 1) {
			item.proccesedVoteCountColor = getResources().getColor(R.color.green_text);
		} else {
			item.proccesedVoteCountColor = getResources().getColor(R.color.gray_text);
		}
		// For example, 3 gives "3 Replies", 1 gives "1 Reply", and 0 or less gives "".
		if (item.replycount > 1) {
			item.strProccessedReplyCountText = item.replycount + " Replies";
		} else if (item.replycount == 1) {
			item.strProccessedReplyCountText = item.replycount + " Reply";
		} else {
			item.strProccessedReplyCountText = "";
		}
		return item;
	}

}
