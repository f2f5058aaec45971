package com.melvafen.pack1.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.ChatrRoomListViewPagerAdapter;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.ChatRoomListResponce;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.DataNotFoundEventForBothChats;
import com.melvafen.pack0.modelclasses.JoinLocalChatEvent;
import com.melvafen.pack0.modelclasses.LocalChatDataNotFoundStartAnatherChatEvent;
import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.modelclasses.PulltoRefreshEvent;
import com.melvafen.pack0.modelclasses.UnreadPostCountResponce;
import com.melvafen.pack0.modelclasses.UpdateChatrooListmEvent;
import com.melvafen.pack0.network.AlertDialogClickedListener;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.initialsetup.Initial7ForceUpdateActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.melvafen.widgets.CirclePageIndicator;
import com.mparticle.MParticle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main chat-room list screen. Chat rooms are shown as pages of a ViewPager, and the adapter is
 * rebuilt whenever data or counts change. Otto events drive the refreshes, and the subscribers
 * stay registered from onCreate to onDestroy.
 */
public class Screen1ChatRoomListActivityMain extends Screen1BaseChatRoomListActivityMain implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
		
	private RelativeLayout  relLayExpandable;	
	private TextView tvHomeCount, tvDmCount, tvunreadPostCount;

	private ImageView imgPlusIcon;
	private ViewPager viewPagerChatroomList;

	private View relLayEmptyArea;

	private ChatrRoomListViewPagerAdapter mTabViewPagerAdapter;
	
	private CirclePageIndicator circlePageIndicator;
	
	// Flag For Current selected Tab
	private static int currentSelectedTab = 0;
	/**
	 * The dialog events in setAdapterToViewPager fire only when webserviceHitCount equals this
	 * value.
	 */
	private static final int BOTH_WEBSERVICE_HIT = 2;



	/**
	 * Listener method for InAppNotification <br>
	 * If we get any type of InAppNotification Then we call webservice to get Chatrooms and refresh the list
	 */
	@Subscribe
	public void onInAppNotificationReciaved(Chatroom mChatroomResponse){
		// Otto delivers by type to every registered subscriber. Screen2CreateChatRoomActivity also
		// subscribes to Chatroom, so while both are alive a create response also triggers this
		// refetch.
		getAllChatRoomsFromServer();
	}
	/**
	 * Listener method for InAppNotification Count <br>
	 * If we get any type of InAppNotification Then we Update the Notification Count On Home PArent Tab
	 */
	@Subscribe
	public void onInAppNotificationReciaved(NotificationCountResponce inappResponce){
		if (inappResponce!=null) {
			checkInAppNotificationCount();
		}
	}
	
	/**
	 * Listener method for Update Chatroom List means if user joine a chat then this listner calls
	 * to set currently used data.
	 * 
	 */
	@Subscribe
	public void onInAppNotificationReciaved(UpdateChatrooListmEvent updateChatroomEvent){
		//Update the adapter with the current data
		setAdapterToViewPager();
	}

	/**
	 * Listener method for Unread Post Count <br>
	 * If the adapter is already set Then we reset it to show the updated data
	 */
	@Subscribe
	public void onInAppNotificationReciaved(UnreadPostCountResponce mUnreadPostCountResponce){
		// A non-null adapter means the pager has already been built at least once.
		if (mUnreadPostCountResponce!=null && mTabViewPagerAdapter != null) {
			setAdapterToViewPager();
		}
	}
	
	@Subscribe
	public void onInAppNotificationReciaved(PulltoRefreshEvent mPulltoRefreshEvent){
		getAllChatRoomsFromServer();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_screen_activity_main);
		
		initialise();
		
		//Register The EventBus for Receiving the InApp events.
		MelvafenApplicationClass.getEventBus().register(this);
		
		// Make the flag Zero which we use for set current tab of ViewPager
		currentSelectedTab = 0;
		checkInAppNotificationCount();

		//Check for Location Service is ON or Not
		if(!Utilities.isNetworkProviderOn(this)){
			// The dialog does not block, so the fetch below still runs while it is showing.
			Utilities.showAlertDialogWithTitleListener(this, "Oops!", "Plsease enable location service", new AlertDialogClickedListener() {
				@Override
				public void onOkClickedListsner() {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					Utilities.startNewActivity(Screen1ChatRoomListActivityMain.this, intent);
				}
			});
		}
		// Key 13 is the same key read as the latitude string when a chat is created. Without it,
		// nothing is fetched.
		if (MyPrefManager.getData(this, 13)!= null) {
			callGetChatRoomsAsynkTask();
		}else{
			Utilities.showAlertDialogWithTitle(this, "Oops!", "Unable to find your location");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refresh the notification counts when coming back to this screen
		checkInAppNotificationCount();
		
		// relLayExpandable is set in initialise, which onCreate runs before any onResume.
		if (relLayExpandable.getVisibility() == View.VISIBLE) {
			Utilities.applyUpAnimationAfterFewSecs(this, relLayExpandable);
		}
	}
	
	private void setListenerToViewPager(){

		// setOnPageChangeListener keeps a single listener. Each adapter rebuild replaces it
		// instead of adding another.
		viewPagerChatroomList.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				currentSelectedTab = position;
				circlePageIndicator.setCurrentItem(position);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//UnRegister The EventBus
		MelvafenApplicationClass.getEventBus().unregister(this);
	}
	/**
	 * Method to check the Inapp Notification Count and put the Count to Views w.r.t. tabs 
	 */
	private void checkInAppNotificationCount(){
		// Each key must hold an Integer. A missing value fails while unboxing, before any view is
		// touched.
		int homeTabNotificationCount = (Integer) MyPrefManager.getData(this,33);
		int DmTabNotificationCount = (Integer) MyPrefManager.getData(this,31);
		int unreadPostTabCount = (Integer) MyPrefManager.getData(this,32);
		
		// A count of zero or less hides its badge instead of showing "0".
		if (homeTabNotificationCount >0) {
			tvHomeCount.setVisibility(View.VISIBLE);
			tvHomeCount.setText(String.valueOf(homeTabNotificationCount));
		}else{
			tvHomeCount.setVisibility(View.GONE);
		}
		
		if (DmTabNotificationCount >0) {
			tvDmCount.setVisibility(View.VISIBLE);
			tvDmCount.setText(String.valueOf(DmTabNotificationCount));
		}else{
			tvDmCount.setVisibility(View.GONE);
		}
		
		if (unreadPostTabCount >0) {
			tvunreadPostCount.setVisibility(View.VISIBLE);
			tvunreadPostCount.setText(String.valueOf(unreadPostTabCount));
		}else{
			tvunreadPostCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Initializing all widgets which are used
	 */
	private void initialise(){
		
		tvHomeCount = (TextView) findViewById(R.id.tv_notification_circle_home);
		tvDmCount = (TextView) findViewById(R.id.tv_dm_notifications_count);
		tvunreadPostCount = (TextView) findViewById(R.id.tv_news_notifications_count);
		viewPagerChatroomList = (ViewPager) findViewById(R.id.viewpager_chat_room_list);
		imgPlusIcon = (ImageView) findViewById(R.id.img_plus_icon);
		relLayExpandable = (RelativeLayout)findViewById(R.id.rel_lay_expandable);
		relLayEmptyArea = findViewById(R.id.rel_lay_empty_area);
		findViewById(R.id.rel_lay_home_container).setOnClickListener(this);
		
		viewPagerChatroomList.setVisibility(View.GONE);
		//Set the PageTransformer to the chatroom ViewPager
		//This creates the parallax effect .5 parallac effect
		viewPagerChatroomList.setPageTransformer(false, new ParallaxPagerTransformer());
		
		//Initialize the viewPager Indicator (e.g like circle gray and white 
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		
		//Listener for plus icon and Empty area
		imgPlusIcon.setOnClickListener(this);
		relLayEmptyArea.setOnClickListener(this);

		// Slide Side Navigation Actions
		findViewById(R.id.rel_lay_home).setOnClickListener(this);
		findViewById(R.id.rel_lay_profile).setOnClickListener(this);
		findViewById(R.id.rel_lay_news).setOnClickListener(this);
		findViewById(R.id.rel_lay_message).setOnClickListener(this);
		findViewById(R.id.rel_lay_settings).setOnClickListener(this);

		// setAdapter called just to show the empty chat view
		setAdapterToViewPager();
	}


	/**
	 * Calling Webservice To get chatroom list
	 */
	private void callGetChatRoomsAsynkTask(){
			getBlockUserListFromServer();
			// The flag is set before either request starts, because setAdapterToViewPager and
			// handleAllChatroomResponce both read it.
			ArrayList<Chatroom>	myChatlistFromDatabase = DatabaseManager.getInstance().getMyChatrooms();
			ArrayList<Chatroom> tempArrayList = new ArrayList<Chatroom>();
			if (myChatlistFromDatabase==null) {
				// set this flag so that we know we have no data from local Storage
				isMyChatAvailableInDatabase = false;
				getMyChatRoomsFromServer();
			}else{
				// set this flag so that we know we have data from local Storage
				isMyChatAvailableInDatabase = true;
				// Filtering runs on a separate list, so the list returned by the database is not
				// passed in.
				tempArrayList.addAll(myChatlistFromDatabase);
				checkLatLongAndFilterResult(tempArrayList);
				onWeHaveChatRoomsFromServer();
			}
			// The all-chatrooms request runs on every call, whether or not local data was found.
			getAllChatRoomsFromServer();
	}
	
	//Click Listener for Views 
	@Override
	public void onClick(View v) {
		Map<String, String> eventInfo = new HashMap<String, String>();
		//Using Switch Case for Performing one or another task as per the view used
		switch (v.getId()) {
		case R.id.img_plus_icon:
		case R.id.img_btn_start_chat:

			//Log the add chat click event
			eventInfo.put("Screen Name", "Main Screen- Chats");
			Utilities.logMPEventWithInfo("Main Screen- Chats","Add New Chat Clicked",eventInfo,MParticle.EventType.Navigation);

			//Open ChatRoom Creation 
			Intent intentCreateChatRoom = new Intent(this, Screen2CreateChatRoomActivity.class);
			Utilities.startNewActivity(this, intentCreateChatRoom);
			break;

		case R.id.rel_lay_home_container:
			eventInfo.put("Screen Name", "Main Screen- Chats");
			Utilities.logMPEventWithInfo("Main Screen- Chats", "Side Navigation Clicked", eventInfo, MParticle.EventType.Navigation);
			// The header toggles the expandable panel. rel_lay_home only ever closes it.
			if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(this, relLayExpandable);
			}else{
				Utilities.applyDownAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_home:
			if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_profile:
			startActivity(new Intent(this, Screen1OwnProfileActivity.class));
			break;

		case R.id.rel_lay_news:
			startActivity(new Intent(this, NewsScreenActivity.class));
			break;

		case R.id.rel_lay_message:
			startActivity(new Intent(this, Screen1DmListActivity.class));
			break;

		case R.id.rel_lay_settings:
			startActivity(new Intent(this, Screen1SettingsActivity.class));
			break;


		case R.id.rel_lay_empty_area:
			Utilities.applyUpAnimation(this, relLayExpandable);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * OnRefresh listener for pull to refresh view
	 */
	@Override
	public void onRefresh() {
		//1st check if the location is available
		if (MyPrefManager.getData(this, 13)!= null) {
			//If conditon satisfies then call the web service to get chatrooms list.
			callGetChatRoomsAsynkTask();
		}else{
			Utilities.showAlertDialogWithTitleListener(this, "Almost there!", "Unable to find your location", new AlertDialogClickedListener() {
				@Override
				public void onOkClickedListsner() {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					Utilities.startNewActivity(Screen1ChatRoomListActivityMain.this, intent);
				}
			});
		}
	}
	
	@Override
	public void onWeHaveChatRoomsFromServer() {
		// Here u get all chatrooms data
		// Now populate chatroom list using viewpager
		setAdapterToViewPager();
	}
	
	@Override
	public void onWeHaveErorResponceFromServer(ChatRoomListResponce mChatRoomListResponce, int webservice) {
		handleAllChatroomResponce(mChatRoomListResponce, webservice);
	}
	
	/**
	 * Method to handle the responce after the webservice for Allchatroom
	 * @param chatRoomListResponce
	 * @param webserviceType
	 */
	private void handleAllChatroomResponce(ChatRoomListResponce chatRoomListResponce, int webserviceType) {
		
		// The response and its Status must be non-null.
		switch (chatRoomListResponce.Status.status) {
		//Status code 2 is for an error
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
			
		//Status code 3 is for a No data available
		case 3:
			//Check is there any data in local storage if yes than show
			switch (webserviceType) {
			// The event is posted only for webservice type 1 when local chats exist. Every other
			// type ignores status 3.
			case 1:
				if (this.isMyChatAvailableInDatabase) {
				MelvafenApplicationClass.getEventBus().post(new LocalChatDataNotFoundStartAnatherChatEvent());
			}
				break;

			default:
				break;
			}
			break;
			
		//Status code 4' when user id not present in database
		case 4:
			Utilities.showAlertDialogWithTitle(this, "Oops!", "No Such User");
			break;

		// Both 500 and 502 open the same activity with a different extra and close this screen.
		case 500:
			Intent updateAppIntent = new Intent(this, Initial7ForceUpdateActivity.class);
			updateAppIntent.putExtra(KeyConstants.KEY_UPDATE_APP, KeyConstants.KEY_UPDATE_APP);
			Utilities.startNewActivity(this, updateAppIntent);
			finish();
			break;
			
		case 502:
			Intent cunstructionAppIntent = new Intent(this, Initial7ForceUpdateActivity.class);
			cunstructionAppIntent.putExtra(KeyConstants.KEY_APP_UNDER_MAINTANANCE, KeyConstants.KEY_APP_UNDER_MAINTANANCE);
			Utilities.startNewActivity(this, cunstructionAppIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Method to Set the chatroom list adapter to ViewPager which is adapter for Fragments.
	 */
	private void setAdapterToViewPager(){
		viewPagerChatroomList.setVisibility(View.VISIBLE);
		//Set the adapter to view pager
		viewPagerChatroomList.setAdapter(null);
		// A fresh adapter is built on every call, so the pages always reflect the current data.
		// Restoring currentSelectedTab afterwards keeps the user on the same page.
		mTabViewPagerAdapter = new ChatrRoomListViewPagerAdapter(this, getSupportFragmentManager());
		viewPagerChatroomList.setAdapter(mTabViewPagerAdapter);
		//Set the same viewpager to Circle view pager 
		circlePageIndicator.setViewPager(viewPagerChatroomList);
		//Restore the selected tab and set Listener to view pager 
		viewPagerChatroomList.setCurrentItem(currentSelectedTab);
		circlePageIndicator.setCurrentItem(currentSelectedTab);
		setListenerToViewPager();
		//Check if both webservice has already hit or not
		if (!isMyChatAvailableInDatabase && webserviceHitCount == BOTH_WEBSERVICE_HIT) {
			ArrayList<Chatroom> tempMyChatResponce = MelvafenApplicationClass.getMyChatRoomListResponce();
			ArrayList<Chatroom> tempLocalChatResponce = MelvafenApplicationClass.getAllChatRoomListResponce();
			// Start Another Chat dialog will appear here
			if(tempMyChatResponce == null && tempLocalChatResponce == null){
				MelvafenApplicationClass.getEventBus().post(new DataNotFoundEventForBothChats());
			}else if(tempMyChatResponce ==null && tempLocalChatResponce !=null){
				MelvafenApplicationClass.getEventBus().post(new JoinLocalChatEvent());
			}
		}
	}
	/**
	 * Calling back after joining An chat so that join a chat can be highlighted 
	 */
	public void onJoinAchatClicked(){
		viewPagerChatroomList.setCurrentItem(1);
		// Kept in the static field as well, so later adapter rebuilds stay on page 1.
		currentSelectedTab = 1;
	}
	
	/**
	 * Page Transformer which creates the parallax effect .5 parallax effect
	 */
	private class ParallaxPagerTransformer implements ViewPager.PageTransformer {

        /**
         * Every page must contain R.id.tv_activity_header, because it is dereferenced
         * unconditionally.
         */
        public void transformPage(View pageView, float position) {
        	int pageWidth = pageView.getWidth();
        	View headerTextView = pageView.findViewById(R.id.tv_activity_header);
        	
            if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				headerTextView.setAlpha(1);

			} else if (position <= 1) { // [-1,1]
				// The header moves at pageWidth / 2.2 per unit of position. For example, with a
				// width of 1080 and position 0.5, it shifts by -245.45 px.
				headerTextView.setTranslationX(-position * (pageWidth / 2.2f)); //Half the normal speed
				
				//set Alpha level of view 
				float alpha = 1 - Math.abs(position) - 0.18f;
				headerTextView.setAlpha(alpha);

            }
            else { // (1,+Infinity]
                // This page is way off-screen to the right.
            	headerTextView.setAlpha(1);
            }
        }

    }
}
