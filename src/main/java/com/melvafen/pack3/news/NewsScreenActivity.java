/*
 * Shows a location-based feed in three tabs (recent posts, popular posts and the user's
 * notifications), filling one ListView from three remote requests and keeping badge counts in step
 * with values stored in preferences. onCreate binds the views and installs a scroll listener that
 * slides the tab header away while scrolling up. It then picks the starting tab from the launch
 * intent and registers on the app event bus, whose count events only redraw the badges. Each
 * request method shows a spinner, disables the list and sets isLoading; its callback then hands
 * the response to a matching check method that builds or extends the adapter, or retries through
 * Utilities.shouldRetry. The recent and notification tabs page through endDetected using the start
 * index and total the server returned, while the popular tab loads once.
 */
package com.melvafen.pack3.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.LatestCommentAdapter;
import com.melvafen.pack0.adapter.UserNewsListAdapter;
import com.melvafen.pack0.modelclasses.LatestCommentResponce;
import com.melvafen.pack0.modelclasses.LatestComments;
import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.modelclasses.PopulerCommentResponce;
import com.melvafen.pack0.modelclasses.UserNewsResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.mparticle.MParticle;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsScreenActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Passed through each request to its check method: DONT_ADD replaces the stored response and
	 * adapter (first page or tab switch), ADD appends a later page to the existing adapter.
	 */
	private final int FLAG_ADD_DATA_TO_LIST	= 1;
	private final int FLAG_DONT_ADD_DATA_TO_LIST	= 2;
	private RelativeLayout relLayExpandable, relLayLoadMore;
	private View relLayEmptyArea;
	private ListView listViewUserNews;
	private ProgressBar progressBarActivityIndicater;
	private ImageButton btnLatestComment, btnPopulerComment, btnNotification;
	private ImageView imgPlusIcon, imgHomeIcon;
	private TextView tvHomeCount, tvDmCount, tvunreadPostCountOnTab, tvunreadPostCount, tvNoNews, tvActivityHeader;
	private  LinearLayout linLayNewsHeaderContainer;
			
	/**
	 * Current tab, set by onClick and callAsynkFromItent: 1 is recent, 2 popular, 3 notifications;
	 * endDetected and onResume branch on it.
	 */
	private int selectedTab	= 1;
	/**
	 * True from the moment a request starts until its callback runs; onClick ignores the tab
	 * buttons and endDetected skips paging while it is set, so neither starts a second load on top
	 * of a running one.
	 */
	private boolean isLoading	= false;
	// failures in a row of each request, for Utilities.shouldRetry
	private int mLatestNewsFailures, mPopulerCommentsFailures, mUserNewsFailures;

	private LatestCommentAdapter latestCommentAdapter;
	private UserNewsListAdapter userNewsListAdapter;
	/**
	 * Last full response of the notifications and recent tabs; its Status holds the start index
	 * and total used by endDetected, and null means no page is loaded, so paging is skipped.
	 */
	private UserNewsResponce mUsersResponce;
	private LatestCommentResponce mLatestCommentResponce;
	
    /**
     * Position and top offset of the first visible row at the last scroll-state change; starting
     * at Integer.MAX_VALUE makes the first comparison count as scrolling down, so the header stays
     * shown.
     */
    private int mLastFirstVisiblePosition = Integer.MAX_VALUE, mLastFirstChildTop = 0;
    private static final int SCROLLING_UP = 1, SCROLLING_DOWN = 2, NO_SCROLLING = 3;
    
    
	/**
	 * Otto calls this for each posted count event; the payload is not read, and the badges are
	 * redrawn from stored preferences instead.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(NotificationCountResponce inappResponce){
		checkInAppNotificationCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_screen_layout);
		// Views must be bound before the scroll listener and the first request use them.
		initilize();
		setScrollListenerToNewsListView();
		callAsynkFromItent();
		checkInAppNotificationCount();
		// Registered after the badges have been drawn once; onDestroy unregisters so events stop
		// reaching a destroyed activity.
		MelvafenApplicationClass.getEventBus().register(this);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MelvafenApplicationClass.getEventBus().unregister(this);
	}
	
	
	private void initilize() {	
				
		// The feed list uses the framework list id, so the layout must declare android.R.id.list.
		listViewUserNews = (ListView) findViewById(android.R.id.list);
		
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		tvHomeCount	= (TextView) findViewById(R.id.tv_notification_circle_home);
		tvDmCount	= (TextView) findViewById(R.id.tv_dm_notifications_count);

		tvunreadPostCount = (TextView) findViewById(R.id.tv_news_notifications_count);
		tvunreadPostCountOnTab = (TextView) findViewById(R.id.tv_notification_count_tab);
		btnLatestComment = (ImageButton) findViewById(R.id.btn_latest);
		btnPopulerComment = (ImageButton) findViewById(R.id.btn_populer);
		btnNotification = (ImageButton) findViewById(R.id.btn_news);
		imgPlusIcon = (ImageView) findViewById(R.id.img_plus_icon);
		imgHomeIcon = (ImageView) findViewById(R.id.img_home_icon);
		
		relLayExpandable = (RelativeLayout) findViewById(R.id.rel_lay_expandable);
		relLayEmptyArea = findViewById(R.id.rel_lay_empty_area);
		tvNoNews = (TextView) findViewById(R.id.tv_no_news_present);
		relLayLoadMore = (RelativeLayout) findViewById(R.id.rel_lay_progress);
		tvActivityHeader = (TextView) findViewById(R.id.tv_activity_header);
		
		linLayNewsHeaderContainer	= (LinearLayout) findViewById(R.id.lin_lay_news_header_container);
		
		findViewById(R.id.rel_lay_home).setOnClickListener(this);
		findViewById(R.id.rel_lay_profile).setOnClickListener(this);
		findViewById(R.id.rel_lay_news).setOnClickListener(this);
		findViewById(R.id.rel_lay_message).setOnClickListener(this);
		findViewById(R.id.rel_lay_settings).setOnClickListener(this);

		relLayEmptyArea.setOnClickListener(this);
		btnLatestComment.setOnClickListener(this);
		btnPopulerComment.setOnClickListener(this);
		btnNotification.setOnClickListener(this);
		imgPlusIcon.setOnClickListener(this);
		imgHomeIcon.setOnClickListener(this);
		
		// The plus icon belongs to the notifications tab only; it is made visible again when that
		// tab is selected.
		imgPlusIcon.setVisibility(View.GONE);
	}

	private void setScrollListenerToNewsListView(){
		
		listViewUserNews.setOnScrollListener(new AbsListView.OnScrollListener() {

	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	                // Direction is judged only when the scroll state changes, by comparing with
	                // the first row recorded at the previous change; with no rows on screen
	                // nothing is compared or saved.
	                if (listViewUserNews.getChildAt(0) != null) {

	                  int scrollingDirection = NO_SCROLLING,
	                      firstChildTop = listViewUserNews
	                          .getChildAt(0).getTop(); 

	                  // Same first row: compare its top edge. Example: the top was 0 and is now
	                  // -40, so the content moved up and the direction is SCROLLING_UP; a later
	                  // top of -10 gives SCROLLING_DOWN.
	                  if (listViewUserNews
	                          .getFirstVisiblePosition() == mLastFirstVisiblePosition) {
	                   if (mLastFirstChildTop > firstChildTop) {
	                    scrollingDirection = SCROLLING_UP;
	                   } else if (mLastFirstChildTop < firstChildTop) {
	                    scrollingDirection = SCROLLING_DOWN;
	                   }
	                  } else if (listViewUserNews
	                    .getFirstVisiblePosition() > mLastFirstVisiblePosition) {
	                   // A higher first position means rows have left the top of the screen, which
	                   // also counts as scrolling up.
	                   scrollingDirection = SCROLLING_UP;
	                  } else {
	                   scrollingDirection = SCROLLING_DOWN;
	                  }

	                  // Saved after comparing so the next state change is measured against this
	                  // one.
	                  mLastFirstVisiblePosition = listViewUserNews.getFirstVisiblePosition();
	                  mLastFirstChildTop = firstChildTop;

	                  // Move the header offscreen while scrolling up, bring it back otherwise
	                  switch (scrollingDirection)
	                  {
	                  case SCROLLING_UP:
		                  
		                  // Shifts the header up by a fixed 1000 pixels, which takes any header
		                  // shorter than that off the top; scrolling down and no movement both
		                  // reset it to 0.
		                  linLayNewsHeaderContainer.setTranslationY(-1000);
		                  
	                   break;

	                  case SCROLLING_DOWN:
	                	  linLayNewsHeaderContainer.setTranslationY(0);
	                   break;

	                  default:
	                	  linLayNewsHeaderContainer.setTranslationY(0);
	                   break;
	                  }
	          }
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
	        }
	    });
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badge counts may have changed in preferences while another screen was in front, so they
		// are re-read on each resume.
		checkInAppNotificationCount();
		
		if(relLayExpandable.isShown()){
			Utilities.applyUpAnimationAfterFewSecs(this, relLayExpandable);
		}
		// The notifications tab is reloaded from index "0" on every resume, with the old adapter
		// removed first so stale rows are not shown while the request runs.
		if(selectedTab==3){
			listViewUserNews.setAdapter(null);
			tvNoNews.setVisibility(View.INVISIBLE);
			callGetUserNewsAsynkTask("0", FLAG_DONT_ADD_DATA_TO_LIST);
		}
	}
	
	@Override
	public void onBackPressed() {
		// super finishes this activity first; when it was launched from a notification, the chat
		// room list is then started with the task cleared, so it becomes the root that Back leads
		// to.
		super.onBackPressed();

		if(getIntent().hasExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS)){
			Intent chatRoomListIntent	= new Intent(this, Screen1ChatRoomListActivityMain.class);
			chatRoomListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Utilities.startNewActivity(this, chatRoomListIntent);
			Utilities.finishThisActivityWithFadeOut(this);
		}
	}
	
	private void checkInAppNotificationCount() {
		
		// The values are cast to Integer, so getData must return a boxed int for these keys. Each
		// badge shows its number only when the count is above zero and is hidden with GONE
		// otherwise; the unread post count drives two badges.
		int homeCount		= (Integer) MyPrefManager.getData(this, 33);
		int dmCount			= (Integer) MyPrefManager.getData(this, 31);
		int unreadNewsCount	= (Integer) MyPrefManager.getData(this, 32);
		
		if(homeCount>0){
			tvHomeCount.setVisibility(View.VISIBLE);
			tvHomeCount.setText(""+homeCount);
		}else{
			tvHomeCount.setVisibility(View.GONE);
		}
		
		if(dmCount>0){
			tvDmCount.setVisibility(View.VISIBLE);
			tvDmCount.setText(""+dmCount);
		}else{
			tvDmCount.setVisibility(View.GONE);
		}
		
		
		if(unreadNewsCount>0){
			
			tvunreadPostCount.setVisibility(View.VISIBLE);
			tvunreadPostCount.setText(""+unreadNewsCount);
			tvunreadPostCountOnTab.setVisibility(View.VISIBLE);
			tvunreadPostCountOnTab.setText(""+unreadNewsCount);
		}else{
			tvunreadPostCount.setVisibility(View.GONE);
			tvunreadPostCountOnTab.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses the starting tab. A launch with the notification extra opens tab 3 the way tapping
	 * btn_news does, except that the badge counts are not cleared; any other launch opens the
	 * recent tab.
	 */
	private void callAsynkFromItent() {
		
		if(getIntent().hasExtra(KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS)){
			imgPlusIcon.setVisibility(View.VISIBLE);
			tvNoNews.setVisibility(View.INVISIBLE);
			listViewUserNews.setVisibility(View.VISIBLE);
			
			mUsersResponce	= null;
			selectedTab	= 3;
			
			btnNotification.setImageResource(R.drawable.img_notification_blue);
			btnLatestComment.setImageResource(R.drawable.img_news_gray);
			btnPopulerComment.setImageResource(R.drawable.img_populer_dark);
			tvActivityHeader.setText("NOTIFICATIONS");
			Utilities.logMPEvent("Popular Posts", "Notification Clicked", MParticle.EventType.Navigation);
			btnNotification.setImageResource(R.drawable.img_notification_blue);
			btnLatestComment.setImageResource(R.drawable.img_news_gray);
			btnPopulerComment.setImageResource(R.drawable.img_populer_dark);
			
			callGetUserNewsAsynkTask("0", FLAG_DONT_ADD_DATA_TO_LIST);

		}else{
			Logger.logger("****callAsynkFromItent ***", "normal call");
			selectedTab	= 1;
			listViewUserNews.setVisibility(View.VISIBLE);
			
			btnLatestComment.setImageResource(R.drawable.img_news_blue);
			btnPopulerComment.setImageResource(R.drawable.img_populer_grey);
			btnNotification.setImageResource(R.drawable.img_notification_dark);
			
			callLatestNewsAsynkTask("0", FLAG_DONT_ADD_DATA_TO_LIST);
		}
	}

	
	/**
	 * startIndex is sent as the paging offset, "0" for the first page. Both callbacks re-enable
	 * the list, clear isLoading and hide the load-more footer and spinner first, so a following
	 * request or a failure alert starts from a reset screen.
	 */
	private void callLatestNewsAsynkTask(final String startIndex, final int flagIsDataToAdd){

		// During paging the load-more footer is already visible, so the full spinner is shown only
		// for first loads.
		if (relLayLoadMore.getVisibility() != View.VISIBLE) {
			progressBarActivityIndicater.setVisibility(View.VISIBLE);
		}
		listViewUserNews.setEnabled(false);
		isLoading = true;
		
		// User id, latitude and longitude come from preferences; the id is sent as a string.
		int UserId		= (Integer) MyPrefManager.getData(this, 1);
		String lattitude= (String) MyPrefManager.getData(this, 13);
		String longitude= (String) MyPrefManager.getData(this, 14);
		
		WebserviceBuilder.UserNewsInterface userNewsInfo	= ServiceClient.getInstance().getClient(this, WebserviceBuilder.UserNewsInterface.class);
		userNewsInfo.getLatestComment(UserId+"", lattitude, longitude, startIndex, new Callback<LatestCommentResponce>(){

			@Override
			public void success(LatestCommentResponce latestCommentResponce, Response response) {

				relLayLoadMore.setVisibility(View.GONE);
				listViewUserNews.setEnabled(true);
				isLoading = false;
				// A success resets the failure streak, so a later failure starts counting from one
				// again.
				mLatestNewsFailures = 0;
				progressBarActivityIndicater.setVisibility(View.GONE);
				checkLatestChetResponceAndShowAlert(latestCommentResponce, flagIsDataToAdd);
				
				btnPopulerComment.setClickable(true);
				btnLatestComment.setClickable(true);
			}

			@Override
			public void failure(RetrofitError error) {
				relLayLoadMore.setVisibility(View.GONE);
				isLoading = false;
				listViewUserNews.setEnabled(true);
				progressBarActivityIndicater.setVisibility(View.GONE);
				// The streak is incremented before shouldRetry is asked. A retry repeats the same
				// start index and flag; when retries stop, the generic alert is shown.
				if(Utilities.shouldRetry(NewsScreenActivity.this, ++mLatestNewsFailures)){
					callLatestNewsAsynkTask(startIndex, flagIsDataToAdd);
				}else{
					Utilities.showAlertDialogWithTitle(NewsScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
	}
	
	
	/**
	 * Status 1 prepares the items and fills the list, statuses 2 and 3 only show an alert, and any
	 * other status leaves the screen as it is.
	 */
	protected void checkLatestChetResponceAndShowAlert(LatestCommentResponce latestCommentResponce, final int flagIsDataToAdd) {
		
		switch (latestCommentResponce.Status.status) {
		case 1:
			
			processWebservicedata(latestCommentResponce.LatestComments);
			
			// A first page replaces both the stored response and the adapter. A later page keeps
			// the stored item list and takes only the new Status, whose Start is what endDetected
			// sends next, while the new items go to the adapter.
			if(flagIsDataToAdd	== FLAG_DONT_ADD_DATA_TO_LIST){
				
				mLatestCommentResponce	= latestCommentResponce;
				latestCommentAdapter	= new LatestCommentAdapter(this, mLatestCommentResponce.LatestComments);
				listViewUserNews.setAdapter(latestCommentAdapter);

			}else{
				
				// This path needs mLatestCommentResponce to be non-null, which endDetected checks
				// before it asks for a further page.
				mLatestCommentResponce.Status	= latestCommentResponce.Status;
				if(latestCommentAdapter!=null){
					latestCommentAdapter.updateLatestComment(latestCommentResponce.LatestComments);
				}
			}
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Melvafen", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		case 3:
			Utilities.showAlertDialogWithTitle(this, "Whoa, wait…", "Looks like there aren't any posts in your radius. Kick off the conversation by being first!");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills display fields on each item in place, before any adapter sees it: vote colour,
	 * @-prefixed name, own-post flag, image flag, message text and, for anonymous posts, a
	 * coloured circle drawable.
	 */
	private void processWebservicedata(ArrayList<LatestComments> latestComments){
		// usertype, userid and chat_type have equals called on them, so each item must carry
		// non-null values for them.
		for (LatestComments item : latestComments ) {
			int UserId		= (Integer) MyPrefManager.getData(this, 1);
			
			// Vote status 0 gives gray text; every other value gives green.
			if(item.votestatus == 0){
				item.proccesedVoteCountColor	= getResources().getColor(R.color.gray_text);
			}else{
				item.proccesedVoteCountColor	= getResources().getColor(R.color.green_text);
			}
			
			// Posts with user type "A" show the anonymous name; all others show the user name.
			if(item.usertype.equals("A")){
				item.proccesedUserName	= "@" + item.useranonymousname;
			}else{
				item.proccesedUserName	= "@" + item.username;
			}
			
			// Ownership is a string match between the item's userid and the stored user id turned
			// into text; for example, a stored 42 matches "42".
			if(item.userid.equals(UserId+"")){
				item.isUserOwnPost	= true;
			}else{
				item.isUserOwnPost	= false;
			}
			
			if(item.chat_type.equals("I")){
				item.isImageChat	= true;
			}else{
				item.isImageChat	= false;
			}
			// The display text is produced by Utilities.getBase64Data from the raw comment.
			item.proccedChatMessage = Utilities.getBase64Data(item.comment);
			if(item.usertype.equals("A")){
				item.isPostAnonymous	= true;
				// The circle colour is picked by the prefix of the lowercased anonymous name:
				// "BlueOwl" becomes "blueowl" and gets the blue circle. A name with none of the
				// listed prefixes leaves anonymousImageFromDrawable as it was.
				String lowercaseName	= item.useranonymousname.toLowerCase(Locale.getDefault());
				if(lowercaseName.startsWith("blue")){
					item.anonymousImageFromDrawable	= R.drawable.img_blue_circle;
				}else if(lowercaseName.startsWith("green")){
					item.anonymousImageFromDrawable	= R.drawable.img_green_circle;
				}else if(lowercaseName.startsWith("red")){
					item.anonymousImageFromDrawable	= R.drawable.img_red_circle;
				}else if(lowercaseName.startsWith("gray")){
					item.anonymousImageFromDrawable	= R.drawable.img_gray_circle;
				}else if(lowercaseName.startsWith("yellow")){
					item.anonymousImageFromDrawable	= R.drawable.img_yellow_circle;
				}else if(lowercaseName.startsWith("purple")){
					item.anonymousImageFromDrawable	= R.drawable.img_purple_circle;
				}else if(lowercaseName.startsWith("orange")){
					item.anonymousImageFromDrawable	= R.drawable.img_orange_circle;
				}else if(lowercaseName.startsWith("brown")){
					item.anonymousImageFromDrawable	= R.drawable.img_brown_circle;
				}
				
			}else{
				item.isPostAnonymous	= false;
			}
		}
	}
	
	
	/**
	 * Popular posts come in one request with no start index, so this tab has no paging and
	 * endDetected ignores it; neither callback here touches the load-more footer.
	 */
	private void callPopulerCommentsAsynkTask() {

		isLoading = true;
		listViewUserNews.setEnabled(false);
		
		if (relLayLoadMore.getVisibility() != View.VISIBLE) {
			progressBarActivityIndicater.setVisibility(View.VISIBLE);
		}
		int UserId		= (Integer) MyPrefManager.getData(this, 1);
		String lattitude= (String) MyPrefManager.getData(this, 13);
		String longitude= (String) MyPrefManager.getData(this, 14);
		
		WebserviceBuilder.UserNewsInterface userNewsInfo	= ServiceClient.getInstance().getClient(this, WebserviceBuilder.UserNewsInterface.class);
		userNewsInfo.getPopulerComment(UserId+"", lattitude, longitude, new Callback<PopulerCommentResponce>(){

			@Override
			public void success(PopulerCommentResponce populerCommentResponce, Response response) {
				
				listViewUserNews.setEnabled(true);
				isLoading = false;
				mPopulerCommentsFailures = 0;
				progressBarActivityIndicater.setVisibility(View.GONE);
				checkPopulerPostResponceAndShowAlert(populerCommentResponce);
			}

			@Override
			public void failure(RetrofitError error) {
				listViewUserNews.setEnabled(true);
				isLoading = false;
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Same retry scheme as the recent tab, with its own failure streak.
				if(Utilities.shouldRetry(NewsScreenActivity.this, ++mPopulerCommentsFailures)){
					callPopulerCommentsAsynkTask();
				}else{
					Utilities.showAlertDialogWithTitle(NewsScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
	}

	/**
	 * Popular results always replace the adapter with a new LatestCommentAdapter and are not kept
	 * in a field; status 3 also empties the list before the alert.
	 */
	protected void checkPopulerPostResponceAndShowAlert(PopulerCommentResponce populerCommentResponce) {

		switch (populerCommentResponce.Status.status) {
		case 1:
			
			processWebservicedata(populerCommentResponce.LatestComments);
			listViewUserNews.setAdapter(new LatestCommentAdapter(this, populerCommentResponce.LatestComments));
			break;
		case 2:
			Utilities.showAlertDialogWithTitle(this, "Melvafen", "MelvaFen had a hiccup. Try again in a couple seconds.");
			break;
		case 3:
			listViewUserNews.setAdapter(null);
			Utilities.showAlertDialogWithTitle(this, "Whoa, wait…", "Looks like there aren't any posts in your radius. Kick off the conversation by being first!");
			break;
			
		default:
			break;
		}
	}

	
	/**
	 * Loads the notifications tab from stringStart, sending the same user id and location as the
	 * other two requests.
	 */
	private void callGetUserNewsAsynkTask(final String stringStart, final int flagIsDataToAdd) {

		listViewUserNews.setEnabled(false);
		isLoading = true;
		
		if (relLayLoadMore.getVisibility() != View.VISIBLE) {
			progressBarActivityIndicater.setVisibility(View.VISIBLE);
		}
		int UserId		= (Integer) MyPrefManager.getData(this, 1);
		String lattitude= (String) MyPrefManager.getData(this, 13);
		String longitude= (String) MyPrefManager.getData(this, 14);
		
		WebserviceBuilder.UserNewsInterface userNewsInfo	= ServiceClient.getInstance().getClient(this, WebserviceBuilder.UserNewsInterface.class);
		userNewsInfo.getUserNews(UserId+"", stringStart, lattitude, longitude, new Callback<UserNewsResponce>(){

			@Override
			public void success(UserNewsResponce newsResponce, Response response) {
				
				listViewUserNews.setEnabled(true);
				isLoading = false;
				mUserNewsFailures = 0;
				
				relLayLoadMore.setVisibility(View.GONE);
				checkNewsResponceAndShowAlert(newsResponce, flagIsDataToAdd);
				progressBarActivityIndicater.setVisibility(View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				
				isLoading = false;
				listViewUserNews.setEnabled(true);
				relLayLoadMore.setVisibility(View.GONE);
				progressBarActivityIndicater.setVisibility(View.GONE);
				// Same retry scheme as the other requests, with its own failure streak and the
				// original start index and flag.
				if(Utilities.shouldRetry(NewsScreenActivity.this, ++mUserNewsFailures)){
					callGetUserNewsAsynkTask(stringStart, flagIsDataToAdd);
				}else{
					Utilities.showAlertDialogWithTitle(NewsScreenActivity.this, "Oops!", "MelvaFen had a hiccup. Try again in a couple seconds.");
				}
			}
		});
	}
	
	/**
	 * Status 1 shows the list. A first page replaces mUsersResponce and the adapter; a later page
	 * takes only the new Status, which moves endDetected's start index forward, and appends its
	 * News to the adapter. Statuses 3 and 4 both clear the list and show the no-news text.
	 */
	protected void checkNewsResponceAndShowAlert(UserNewsResponce newsResponce, final int flagIsDataToAdd) {
		
		switch (newsResponce.Status.status) {
		case 1:
			
			listViewUserNews.setVisibility(View.VISIBLE);
			if(flagIsDataToAdd	== FLAG_DONT_ADD_DATA_TO_LIST){
				mUsersResponce		= newsResponce;
				userNewsListAdapter	= new UserNewsListAdapter(this, mUsersResponce.News);
				listViewUserNews.setAdapter(userNewsListAdapter);

			}else{

				// mUsersResponce must be non-null here, which endDetected checks before it
				// requests a further page.
				mUsersResponce.Status	= newsResponce.Status;
				if(userNewsListAdapter!=null){
					userNewsListAdapter.addDataToList(newsResponce.News);
				}
			}
			break;
		case 3:
			listViewUserNews.setAdapter(null);
			listViewUserNews.setVisibility(View.INVISIBLE);
			tvNoNews.setVisibility(View.VISIBLE);
			tvNoNews.setText("NO NEWS PRESENT");
			break;
			
		case 4:
			listViewUserNews.setAdapter(null);
			listViewUserNews.setVisibility(View.INVISIBLE);
			tvNoNews.setVisibility(View.VISIBLE);
			tvNoNews.setText("NO NEWS PRESENT");
			break;

		default:
			break;
		}
	}


	@Override
	public void onClick(View v) {

		// Bar entries that open another screen finish this one with a fade-out first; the three
		// tab buttons act only when no request is running.
		switch (v.getId()) {
		case R.id.rel_lay_home:
			finish();
			break;
		case R.id.img_plus_icon:
			startActivity(new Intent(this, Screen2UpdateNotificationSettingsActivity.class));
			break;
		case R.id.img_home_icon:
			
			// The home icon toggles the expandable panel: it slides up when shown and down when
			// hidden.
			if(relLayExpandable.isShown()){
				Utilities.applyUpAnimation(this, relLayExpandable);
			}else{
				Utilities.applyDownAnimation(this, relLayExpandable);
			}
			
			break;
		case R.id.rel_lay_profile:
			Utilities.finishThisActivityWithFadeOut(this);			
			startActivity(new Intent(this, Screen1OwnProfileActivity.class));
			
			break;

		case R.id.rel_lay_news:
			if(relLayExpandable.isShown()){
				Utilities.applyUpAnimation(this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_message:
			Utilities.finishThisActivityWithFadeOut(this);			
			startActivity(new Intent(this, Screen1DmListActivity.class));
			break;
		case R.id.rel_lay_settings:
			Utilities.finishThisActivityWithFadeOut(this);			
			startActivity(new Intent(this, Screen1SettingsActivity.class));
			break;
		case R.id.rel_lay_empty_area:
			Utilities.applyUpAnimation(this, relLayExpandable);
			break;
		case R.id.btn_latest:
			
			// Clearing mLatestCommentResponce stops paging on the recent tab until its first page
			// arrives.
			if(!isLoading){
				imgPlusIcon.setVisibility(View.GONE);
				tvNoNews.setVisibility(View.INVISIBLE);
				listViewUserNews.setVisibility(View.VISIBLE);
				
				mLatestCommentResponce = null;
				selectedTab	= 1;
				btnLatestComment.setImageResource(R.drawable.img_news_blue);
				btnPopulerComment.setImageResource(R.drawable.img_populer_grey);
				btnNotification.setImageResource(R.drawable.img_notification_dark);
				tvActivityHeader.setText("RECENT");
				callLatestNewsAsynkTask("0", FLAG_DONT_ADD_DATA_TO_LIST);
			}
			

			break;
		case R.id.btn_populer:

			if(!isLoading){
				imgPlusIcon.setVisibility(View.GONE);
				tvNoNews.setVisibility(View.INVISIBLE);
				listViewUserNews.setVisibility(View.VISIBLE);
				
				// The popular tab keeps no response, so nothing is reset here.
				selectedTab	= 2;
				btnPopulerComment.setImageResource(R.drawable.img_populer_blue);
				btnNotification.setImageResource(R.drawable.img_notification_dark);
				btnLatestComment.setImageResource(R.drawable.img_news_gray);
				tvActivityHeader.setText("POPULAR");
				callPopulerCommentsAsynkTask();
			}
			
			break;
		case R.id.btn_news:
			if(!isLoading){
				
				// Opening notifications marks them read: the unread news count is taken off the
				// home count and then set to zero, so home 5 and news 2 become home 3 and news 0,
				// and the badges are redrawn.
				int newsCount	= (Integer) MyPrefManager.getData(this, 32);
				int homeCount	= (Integer) MyPrefManager.getData(this, 33);
				homeCount	= homeCount-newsCount;
				MyPrefManager.saveData(this, 32, 0);
				MyPrefManager.saveData(this, 33, homeCount);
				checkInAppNotificationCount();
				
				imgPlusIcon.setVisibility(View.VISIBLE);
				tvNoNews.setVisibility(View.INVISIBLE);
				listViewUserNews.setVisibility(View.VISIBLE);
				
				// Clearing mUsersResponce stops endDetected from paging until the first
				// notifications page sets it again.
				mUsersResponce	= null;
				selectedTab	= 3;
				
				btnNotification.setImageResource(R.drawable.img_notification_blue);
				btnLatestComment.setImageResource(R.drawable.img_news_gray);
				btnPopulerComment.setImageResource(R.drawable.img_populer_dark);
				tvActivityHeader.setText("NOTIFICATIONS");
				Utilities.logMPEvent("Popular Posts", "Notification Clicked", MParticle.EventType.Navigation);
				btnNotification.setImageResource(R.drawable.img_notification_blue);
				btnLatestComment.setImageResource(R.drawable.img_news_gray);
				btnPopulerComment.setImageResource(R.drawable.img_populer_dark);
				
				callGetUserNewsAsynkTask("0", FLAG_DONT_ADD_DATA_TO_LIST);
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Requests the next page of the current tab when it is the recent or notifications tab, a page
	 * has loaded and nothing is loading. The server's Start is the next offset: with Start 20 and
	 * TotalRecords 45 it asks for "20" and appends, and once Start reaches TotalRecords nothing
	 * more is requested. The footer is shown first, which keeps the central spinner hidden for
	 * this load.
	 */
	public void endDetected() {
		switch (selectedTab) {
		case 1:
			
			if(mLatestCommentResponce!=null && !isLoading){
				int startVal=mLatestCommentResponce.Status.Start;
				int totalRecords=mLatestCommentResponce.Status.TotalRecords;
				if(startVal<totalRecords){
					relLayLoadMore.setVisibility(View.VISIBLE);
					callLatestNewsAsynkTask(""+mLatestCommentResponce.Status.Start, FLAG_ADD_DATA_TO_LIST);
				}
			}
			break;
		case 3:
			
			if(mUsersResponce!=null && !isLoading){
				int startVal=mUsersResponce.Status.start;
				int totalRecords=mUsersResponce.Status.totalRecords;
				if(startVal<totalRecords){
					relLayLoadMore.setVisibility(View.VISIBLE);
					callGetUserNewsAsynkTask(""+mUsersResponce.Status.start, FLAG_ADD_DATA_TO_LIST);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		
	}
}
