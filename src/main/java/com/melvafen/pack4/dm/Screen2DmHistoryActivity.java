package com.melvafen.pack4.dm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.adapter.DmHistoryListAdapter;
import com.melvafen.pack0.modelclasses.DmHistoryResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This screen is used to display Dm chat history and its conversation holding
 * screen. It handles send clicks, keeps the socket connection
 * and loads older history from the list header while scrolling
 * 
 */
public class Screen2DmHistoryActivity extends Screen2BaseDmHistoryActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private String TAG = "DmHistoryActivity";

	private DmHistoryListAdapter chatHistoryListAdapter;
	private SwipeRefreshLayout swipeLayout;

	private RelativeLayout relLayHeaerContainer;
	private RelativeLayout relLayConnectintg;

	private boolean isPostAvailable = true;
	private boolean isConnectedToSocket = false;
	// failures in a row of the initial history request and of the connection, for Utilities.shouldRetry
	private int mHistoryFailures, mConnectionFailures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dm_history_activity);
		
		//getDataFromIntent is used to read all required data from previous screen
		getDataFromIntent();

		//initialise is used to initialise views
		initialise();

		// Must follow getDataFromIntent and initialise, because it needs strDmID and swipeLayout.
		callDmHistoryAsynkTaks(LOAD_INITIAL_HISTORY);
		
		//connectToserver is used to connect to socket connection
		connectToserver();
		
		setScrollListenerToListView();

		//set listener to edittext
		setListenerToEdittext();
	}


	@Override
	public void onBackPressed() {
		// When the screen was opened from a notification, the chat room list is started as a fresh
		// task with the stack cleared, so back does not leave the app with nothing behind it.
		super.onBackPressed();

		if (getIntent().hasExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS)) {

			Intent chatRoomListIntent = new Intent(this, Screen1ChatRoomListActivityMain.class);
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
			Utilities.finishThisActivityWithFadeOut(this);
		}
	}

	@Override
	protected void onDestroy() {
		//call leave DM api to server
		callLeaveDmAsynktask();
		
		super.onDestroy();
	}

	/**
	 * This method is used to get all required data from previous screen via
	 * intent (DmID, ChatRoomName, DmUserName, DmUserType)
	 */
	private void getDataFromIntent() {

		int iUserID = (Integer) MyPrefManager.getData(this, 1);

		strLoggedInUserId = "" + iUserID;

		// A missing extra leaves its field null.
		if (getIntent().hasExtra(KeyConstants.KEY_DM_ID)) {
			strDmID = getIntent().getStringExtra(KeyConstants.KEY_DM_ID);
		}
		if (getIntent().hasExtra(KeyConstants.KEY_CHAT_ROOM_NAME)) {
			strChatRoomName = getIntent().getStringExtra(KeyConstants.KEY_CHAT_ROOM_NAME);
		}

		if (getIntent().hasExtra(KeyConstants.KEY_DM_USER_NAME)) {
			strDmUserName = getIntent().getStringExtra(KeyConstants.KEY_DM_USER_NAME);
		}

		if (getIntent().hasExtra(KeyConstants.DM_USER_TYPE)) {
			strDmUserType = getIntent().getStringExtra(KeyConstants.DM_USER_TYPE);
		}

		Logger.logger("strDmID", strDmID);
		Logger.logger("strChatRoomName", strChatRoomName);
		Logger.logger("strDmUserName", strDmUserName);
		Logger.logger("strDmUserType", strDmUserType);
	}

	/**
	 * This method is used to initialise all requried views
	 */
	private void initialise() {

		tvDmUserName = (TextView) findViewById(R.id.tv_user_name);
		tvChatRoomName = (TextView) findViewById(R.id.tv_char_room_name);
		dmListViewChathistory = (ListView) findViewById(R.id.list_view_dm_history);
		relLayHeaerContainer=(RelativeLayout)findViewById(R.id.rel_lay_header_inner_conatiner);
		relLayConnectintg=(RelativeLayout)findViewById(R.id.rel_lay_connecting);

		tvDmUserName.setText("@" + strDmUserName);
		tvChatRoomName.setText(strChatRoomName);

		editText = (EditText) findViewById(R.id.edt_comment);
		imgSend = (TextView) findViewById(R.id.img_send);
		tvPostCharRemaims=(TextView)findViewById(R.id.tv_post_char_remaims);
		

		imgSend.setOnClickListener(this);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(Color.GREEN, Color.BLACK, Color.BLUE, Color.RED);
		// Pull-to-refresh is disabled; the spinner only shows through startRefreshing and
		// stopRefreshing around history requests.
		swipeLayout.setEnabled(false);
		dmListViewChathistory.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		LayoutInflater inflater = getLayoutInflater();
		header = (ViewGroup) inflater.inflate(R.layout.list_header, dmListViewChathistory, false);
		//Add header view *before* adapter is set:
		dmListViewChathistory.addHeaderView(header, null, false);
		relLayListViewHeader = (RelativeLayout) header.findViewById(R.id.rel_lay_other_comment);
		relLayListViewHeader.setVisibility(View.GONE);
		relLayListViewHeader.setOnClickListener(this);
		relLayListViewHeader.setTag(-1);
	}

	/**
	 * This Asynktask is used to call Get DM History from server
	 */

	private void callDmHistoryAsynkTaks(final int flagLoadHistory) {

		// Set before the request so the scroll listener will not offer load-more while this
		// request is in flight.
		this.isloading = true;

		int iUserID = (Integer) MyPrefManager.getData(this, 1);
		Utilities.startRefreshing(swipeLayout, this);
		WebserviceBuilder.DMInterface dmInterface = ServiceClient.getInstance().getClient(this, WebserviceBuilder.DMInterface.class);

		if (flagLoadHistory == LOAD_INITIAL_HISTORY) {
			dmInterface.getDmhistory("" + iUserID, strDmID, new Callback<DmHistoryResponce>() {

				@Override
				public void failure(RetrofitError error) {
					Utilities.stopRefreshing(swipeLayout);
					isloading = false;
					if (Utilities.shouldRetry(Screen2DmHistoryActivity.this, ++mHistoryFailures)) {
						// A failed initial load is retried while Utilities.shouldRetry allows it.
						callDmHistoryAsynkTaks(flagLoadHistory);
					}
				}

				@Override
				public void success(DmHistoryResponce dmHistoryResponce, Response response) {
					Utilities.stopRefreshing(swipeLayout);
					mHistoryFailures = 0;

					chekHistoryResponceAndShowAlert(dmHistoryResponce,flagLoadHistory);

				}
			});
		} else {
			//Fetching mssage id for laod more history


			String strLastPostId=mDmHistoryResponce.DMHistory.get(0).chatid;
			// The oldest loaded message id is the paging cursor, so this needs a loaded, non-empty
			// history.
			dmInterface.loadMoreDmhistory("" + iUserID, strDmID, strLastPostId, new Callback<DmHistoryResponce>() {

				@Override
				public void failure(RetrofitError error) {
					Utilities.stopRefreshing(swipeLayout);
					isloading = false;
				}

				@Override
				public void success(DmHistoryResponce dmHistoryResponce, Response response) {
					Utilities.stopRefreshing(swipeLayout);

					chekHistoryResponceAndShowAlert(dmHistoryResponce,flagLoadHistory);

				}
			});
		}
	}

	/**
	 * This method is used for check Status for dm history
	 * API, update the list and show failure messages if any
	 * 
	 * @param dmHistoryResponce
	 * @param flagLoadHistory
	 */
	private void chekHistoryResponceAndShowAlert(DmHistoryResponce dmHistoryResponce,int flagLoadHistory) {

		this.isloading=false;
		Logger.logger(TAG, "-----chekHistoryResponceAndShowAlert---");
		Logger.logger(TAG, "-----dmHistoryResponce.Status.status---" + dmHistoryResponce.Status.status);
		Logger.logger(TAG, "-----dmHistoryResponce.Status.statusMsg---" + dmHistoryResponce.Status.statusMsg);

		// 1 is success, 2 shows a generic alert, and 3 replaces the list without the unread or
		// scroll handling. Any other status is ignored.
		switch (dmHistoryResponce.Status.status) {
		case 1:
			//if unread flag is equal to 1 then unread count decrement by 1 on homepage header
			if (dmHistoryResponce.Status.unread_flag == 1) {
				int iDMunreadCount = (Integer) MyPrefManager.getData(this, 31);
				int iUnreadCountTotal = (Integer) MyPrefManager.getData(this, 33);
				iUnreadCountTotal--;
				MyPrefManager.saveData(this, 31, iDMunreadCount - 1);
				MyPrefManager.saveData(this, 33, iUnreadCountTotal);
			}
			if(flagLoadHistory==LOAD_INITIAL_HISTORY){

			// set to list adapter
			if (dmHistoryResponce.DMHistory != null) {
				chatHistoryListAdapter = new DmHistoryListAdapter(this, dmHistoryResponce.DMHistory);
			} else {
				// An empty list replaces null so later prepends and size calls work.
				dmHistoryResponce.DMHistory = new ArrayList<DmHistoryResponce.DMHistory>();
				chatHistoryListAdapter = new DmHistoryListAdapter(this, dmHistoryResponce.DMHistory);
			}
			dmListViewChathistory.setAdapter(chatHistoryListAdapter);

			mDmHistoryResponce=dmHistoryResponce;
			
			chatRoomItemCount=mDmHistoryResponce.DMHistory.size();
			// Scrollling List-View to last position
			dmListViewChathistory.setSelection(mDmHistoryResponce.DMHistory.size());
			break;
			}else if(flagLoadHistory==LOAD_MORE_HISTORY){
				// A missing page is an empty one, as on the initial load
				if (dmHistoryResponce.DMHistory == null) {
					dmHistoryResponce.DMHistory = new ArrayList<DmHistoryResponce.DMHistory>();
				}
				// The adapter holds this same list, so prepending here and notifying is enough to
				// show the older page.
				mDmHistoryResponce.DMHistory.addAll(0, dmHistoryResponce.DMHistory);
				chatHistoryListAdapter.notifyDataSetChanged();
				chatRoomItemCount+=dmHistoryResponce.DMHistory.size();
				Logger.logger(TAG, "-----chatRoomItemCount--------" + chatRoomItemCount);
				// Keep the previously first item in view
				dmListViewChathistory.setSelection(dmHistoryResponce.DMHistory.size());
				// An empty page means there is nothing older, so the load-more header stays hidden
				// from now on.
				if(dmHistoryResponce.DMHistory.size()==0){
					isPostAvailable = false;
					relLayListViewHeader.setVisibility(View.GONE);
					chatHistoryListAdapter.notifyDataSetChanged();
				}
			break;
			}
			break;
			
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Error", "Something went wrong");
			break;
		case 3:

			// set to list adapter
			chatHistoryListAdapter = new DmHistoryListAdapter(this, dmHistoryResponce.DMHistory);
			dmListViewChathistory.setAdapter(chatHistoryListAdapter);

			mDmHistoryResponce = dmHistoryResponce;
			
			chatRoomItemCount=mDmHistoryResponce.DMHistory.size();
			break;

		default:
			break;
		}
	}

	/**
	 * This method us used to check incoming get socket message type, if
	 * receive message type is dmchat command only then we parse into pojo
	 * object and send that object to list adapter for updating list
	 * 
	 * @param strMessageString
	 */
	private void checkTypeAndAddToList(String strMessageString) {

		JSONObject jsonMessage;
		try {
			jsonMessage = new JSONObject(strMessageString);

			// readed type from message by using key commandtype
			String strCommandType = jsonMessage.getString("commandtype");

			// checking command type
			if (strCommandType.equals("dmchat")) {

				// if type is dmchat command then parse that
				// message into pojo object
				DmHistoryResponce.DMHistory dmHistory = (DmHistoryResponce.DMHistory) Utilities.getParsedResponse(
						strMessageString, DmHistoryResponce.DMHistory.class);

				// send that object to adapter to update list
				if (chatHistoryListAdapter != null) {
					int listSize = chatHistoryListAdapter.addChatToList(dmHistory);
					dmListViewChathistory.setSelection(listSize);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	public void connectToserver() {
		
		relLayHeaerContainer.setVisibility(View.VISIBLE);
		relLayConnectintg.setVisibility(View.GONE);
		
		// The old client is stopped first so only one connection is active.
		if (dmClient != null) {

			dmClient.stopClient();
		}
		dmClient = new ClientDirectMessaging(new ClientDirectMessaging.OnMessageReceived() {

			@Override
			public void onconnectionIstablished(boolean isConnectionEstablished) {
				isConnectedToSocket=true;
				mConnectionFailures = 0;
				relLayHeaerContainer.setVisibility(View.VISIBLE);
				relLayConnectintg.setVisibility(View.GONE);
				if (dmClient != null) {

					// The join is resent on every connect, so a reconnect re-enters the DM.
					dmClient.sendMessage(getJoinDmCommand(strLoggedInUserId, strDmID));
				}
			}

			@Override
			public void onConnectionLost() {
				
				// Reconnects immediately while Utilities.shouldRetry allows it.
				if (Utilities.shouldRetry(Screen2DmHistoryActivity.this, ++mConnectionFailures)) {
					connectToserver();
				}
			}

			@Override
			public void messageReceived(String message) {
				checkTypeAndAddToList(message);
			}
		});
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rel_lay_other_comment:
			// Hidden before the request so repeated taps don't start more loads; the scroll
			// listener shows it again when the conditions hold.
			relLayListViewHeader.setVisibility(View.GONE);
			callDmHistoryAsynkTaks(LOAD_MORE_HISTORY);
			break;
		case R.id.img_send:

			if (dmClient != null) {
				
				
				if(editText.getText().toString().trim().length()>0){
					// The untrimmed text is passed, and getChatCommand trims it. The field is
					// cleared even if sending fails; a failed send restarts the connection but the
					// message is not resent.
					boolean isConnectionAlive=dmClient.sendMessage(getChatCommand(strDmID, strLoggedInUserId, editText.getText().toString(),
							strDmUserType));
					editText.setText("");
					if(!isConnectionAlive){
						dmClient.stopClient();
						connectToserver();
					}
				}
			} else {

				Log.i("MainActivity", "============mClient =" + dmClient);
				connectToserver();
			}
			break;
		default:

			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	private void setScrollListenerToListView() {
		dmListViewChathistory.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0&&mDmHistoryResponce!=null) {
					Logger.logger(TAG, "=======chatRoomItemCount======== " + chatRoomItemCount);
					Logger.logger(TAG, "=======isloading======== " + isloading);

						// Shown only at the top of the list, with a nonzero multiple of 20 loaded
						// (e.g. 40 yes, 37 no), no request in flight and no empty page seen yet.
						if (chatRoomItemCount % 20 == 0) {
							if (!isloading) {
								if (chatRoomItemCount != 0) {
									if (isPostAvailable) {
										relLayListViewHeader.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				} else {
					// Hidden whenever the top row scrolls out of view.
					relLayListViewHeader.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setListenerToEdittext() {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before the socket connects, typing leaves the counter and the send button
				// unchanged.
				if (isConnectedToSocket) {

					if (s.toString().length() == 0) {
						imgSend.setEnabled(false);
						tvPostCharRemaims.setText("210");
						imgSend.setTextColor(getResources().getColor(R.color.gray_text_color));
					} else {
						imgSend.setTextColor(getResources().getColor(
								R.color.blue_text));
						imgSend.setEnabled(true);
						int noOfChars = s.toString().length();
						// Remaining characters out of 210, e.g. 15 typed shows 195. Nothing stops
						// it going negative.
						tvPostCharRemaims.setText("" + (210 - noOfChars));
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


}
