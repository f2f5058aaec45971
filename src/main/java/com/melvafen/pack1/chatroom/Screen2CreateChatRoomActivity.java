package com.melvafen.pack1.chatroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.NotificationClient;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ChatRoomIconGridAdapter;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.UpdateChatrooListmEvent;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to a create a new MelvaFen Chat
 * 
 */
public class Screen2CreateChatRoomActivity extends Activity implements View.OnClickListener {

	/**
	 * Screen for naming a new chat and picking its icon. The chat is created by sending a command
	 * over the notification client, and the result arrives as a Chatroom event.
	 */
	private GridView gridView;
	private ChatRoomIconGridAdapter chatRoomGridAdapter;
	private EditText editTextChatRoomName;
	private TextView textViewCharRemains;
	private ImageButton imgDoneIcon;
	private ProgressBar mProgressBar;
	
	/**
	 * Listener method for creatre chatroom responce <br>
	 * Once we receive the posted data then this mehod will be called 
	 * And this method will handle the response and will decide what to do next.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(Chatroom mChatroomResponce){
		// A "joined" status opens the new chat; any other brings the Done button back.
		checkCreateChatroomResponceAndShoeAlert(mChatroomResponce);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_chat_room_activity);

		//Register The EventBus
		MelvafenApplicationClass.getEventBus().register(this);
		
		initialise();
		setListenerToEdittex();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is closed on pause so it does not stay up over the next screen.
		closeKeyBoard();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//UnRegister The EventBus
		MelvafenApplicationClass.getEventBus().unregister(this);
	}
	
	private void closeKeyBoard(){
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(editTextChatRoomName.getWindowToken(), 0);
	}
	
	private void setListenerToEdittex(){
		editTextChatRoomName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				Map<String, String> eventInfo = new HashMap<String, String>();
				eventInfo.put("Screen Name","Add Chat");
				// An analytics event is logged on every text change, not once per edit session.
				Utilities.logMPEventWithInfo("Add Chat","Input Chatroom Name",eventInfo,MParticle.EventType.UserPreference);
				int noOfChars = s.toString().length();
				// This only shows the current length. For example, "Dorm 4" shows "6/25".
				textViewCharRemains.setText(String.valueOf(noOfChars) + "/25");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void initialise(){
		
		gridView = (GridView) findViewById(R.id.gv_chat_icons);
		editTextChatRoomName = (EditText) findViewById(R.id.edt_chat_room_name);
		textViewCharRemains = (TextView) findViewById(R.id.tv_char_remains);
		imgDoneIcon = (ImageButton) findViewById(R.id.img_btn_done_icon);
		imgDoneIcon.setOnClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		
		chatRoomGridAdapter = new ChatRoomIconGridAdapter(this);
		gridView.setAdapter(chatRoomGridAdapter);
		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		
			case R.id.img_btn_done_icon:
				if(Utilities.isOnline(this)){
					createChatroom();
				}else{
					Utilities.showAlertDialogWithTitle(this, "Oops!", "No internet connection");	
				}
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Method to check the sanity of data then send the create request
	 */
	private void createChatroom(){
		Map<String, String> eventInfo = new HashMap<String, String>();
		eventInfo.put("Screen Name","Add Chat");
		Utilities.logMPEventWithInfo("Add Chat","Add Chat Room Clicked",eventInfo,MParticle.EventType.UserPreference);
		String strChatRoomName = editTextChatRoomName.getText().toString().trim();
		String strIconClicked = chatRoomGridAdapter.getSelectedIconName().trim();
		// The name is checked first, so when both the name and the icon are missing only the name
		// alert appears. getSelectedIconName must not return null.
		if (!strChatRoomName.trim().isEmpty() && !strIconClicked.trim().isEmpty()) {
			callCreateChatroomAsynkTask(strChatRoomName, strIconClicked);
		}else if(strChatRoomName.trim().isEmpty()){
			//Alert Dialog for missing chat name
			Utilities.showAlertDialogWithTitle(this, "Oops!", "Please name your Chat.");
		}else{
			//Alert Dialog for missing chat icon
			Utilities.showAlertDialogWithTitle(this, "Error", "Please select your Chat icon.");			
		}

	}
	
	/**
	 * Method to send the create chatroom command through the notification client
	 * @param strChatRoomName
	 * @param strIconClicked
	 */
	private void callCreateChatroomAsynkTask(String strChatRoomName, String strIconClicked){
		
		//set proress bar to visible & disable the icon
		mProgressBar.setVisibility(View.VISIBLE);
		// The button stays disabled until the response arrives, which stops duplicate create
		// requests.
		imgDoneIcon.setEnabled(false);
		
		// Making the data for the request
		int userId = (Integer) MyPrefManager.getData(this, 1);
		String strLattitude = (String) MyPrefManager.getData(this, 13);
		String strLongitude = (String) MyPrefManager.getData(this, 14);

		// Client stuff
		NotificationClient mNotificationClient = ((MelvafenApplicationClass) getApplication()).getNotificationClient();
		if (mNotificationClient == null
				|| !mNotificationClient.sendMessage(getCreateChatroomCommand(String.valueOf(userId), strChatRoomName, strLattitude, strLongitude, strIconClicked))) {
			// Nothing was sent, so no response comes: the user can tap Done again.
			imgDoneIcon.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Method to get Create chat request command
	 * @param strUserId
	 * @param chatroomname
	 * @param chatroomlat
	 * @param chatroomlng
	 * @param imagename
	 * @return the create chatroom command string
	 */
	private String getCreateChatroomCommand(String strUserId, String chatroomname, String chatroomlat, String chatroomlng, String imagename)
	{
		JSONObject jObjectData = new JSONObject();
		try
		{
			jObjectData = new JSONObject();
			// All values are sent as strings, including the user id.
			jObjectData.put("userid", strUserId);
			jObjectData.put("chatroomname", chatroomname);
			jObjectData.put("chatroomlat", chatroomlat);
			jObjectData.put("chatroomlng", chatroomlng);
			jObjectData.put("imagename", imagename);
		}
		catch (JSONException e)
		{
			// If put fails, the object built so far is still sent.
			e.printStackTrace();
		}
		// For example: createchatroom:{"userid":"42","chatroomname":"Floor 3",...}
		return "createchatroom:" + jObjectData.toString();
	}
	
	/**
	 * Method to check the response for CreatChatroom API Call from EVENT BUS <br>
	 * @param mChatroomResponce
	 */
	protected void checkCreateChatroomResponceAndShoeAlert(Chatroom mChatroomResponce){
		// chatroomStatus must be non-null. Any other status brings the Done button back.
		if (mChatroomResponce.chatroomStatus.equals("joined")) {
			//Set the chatroom type Using hardcoded value 1 for declaring this string as "myChat"
			mChatroomResponce.chatroomType = 1;
			Chatroom chatroom =  Utilities.processSingleRow(mChatroomResponce, this);
			
			// Add Single Chatroom To database 
			DatabaseManager.getInstance().addChatroom(chatroom);
			
			//After adding to local DB get the my chat data again
			ArrayList<Chatroom> mychatrooms = DatabaseManager.getInstance().getChatroomWithType(1);
			// The shared list is refreshed before the update event is posted, so subscribers that
			// rebuild on that event read the new chat.
			MelvafenApplicationClass.setMyChatRoomListResponce(mychatrooms);
			
			//Post a event for Updating Chatroom List to all chatrooms page
			MelvafenApplicationClass.getEventBus().post(new UpdateChatrooListmEvent());
			
			Intent chatRoomDetailintent = new Intent(this, Screen3ChatRoomHistoryActivity.class);
			chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID,chatroom.chatroomId);
			chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME,chatroom.chatroomName);
			closeKeyBoard();
			//set proress bar to Gone & enable the icon
			imgDoneIcon.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
			startActivity(chatRoomDetailintent);
			// The progress state is reset before finishing, in case the activity is shown again
			// before it is destroyed.
			finish();
		} else {
			// The chat was not created: the user can try again.
			imgDoneIcon.setEnabled(true);
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
