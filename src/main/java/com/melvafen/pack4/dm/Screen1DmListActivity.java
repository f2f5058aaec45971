/*
 * Lists the user's direct-message conversations and turns a tap into either the chat screen or a
 * dialog about a block. The list is fetched on create, on every resume and on swipe-to-refresh. A
 * status-1 reply replaces the adapter and is kept in dmListResponceMain, so row clicks index the
 * same data the rows show. A DM id passed in the intent opens that conversation once, after a
 * successful fetch, and is then cleared. Unread badges for home, DM and news are read from stored
 * preferences and redrawn on resume and whenever a count event arrives on the event bus. The
 * bottom bar either leaves for another screen or collapses the expandable menu.
 */
package com.melvafen.pack4.dm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.DmListAdapter;
import com.melvafen.pack0.modelclasses.DmListResponce;
import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.network.WebserviceBuilder;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.Logger;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Screen1DmListActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private String TAG = "DmHistoryActivity";
	private ListView lvDMList;
	private TextView tvHomeCount, tvDmCount, tvunreadPostCount;
	private RelativeLayout relLayExpandable, relLayNoDmYet;
	private View relLayEmptyArea;
	private ProgressBar progressBarActivityIndicater;
	/**
	 * This is null until the first status-1 reply and is replaced by each later one.
	 */
	private DmListResponce dmListResponceMain;
	private DmListAdapter dmlistAdptaer;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Holds the DM id from the launching intent until checkForDmIdFromIntent runs, then becomes
	 * null.
	 */
	private String strDmId;
	// failures in a row of the DM list request, for Utilities.shouldRetry
	private int mDmListFailures;

	/**
	 * Otto calls this for each NotificationCountResponce posted while the activity is registered.
	 * The payload is ignored and the badges are re-read from preferences.
	 */
	@Subscribe
	public void onInAppNotificationReciaved(NotificationCountResponce inappResponce) {
		checkInAppNotificationCount();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dm_list_activity);
		// Registration lasts from here until onDestroy, so events also arrive while the screen is
		// paused or stopped.
		MelvafenApplicationClass.getEventBus().register(this);
		// strDmId is read before the first fetch starts, so that request's reply can act on it.
		getIntentData();
		initialise();

		callGetDmListAsynkTask();

		setListenerToListview();

	}

	private void getIntentData() {
		if (getIntent().hasExtra(KeyConstants.KEY_DM_ID)) {
			strDmId = getIntent().getStringExtra(KeyConstants.KEY_DM_ID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the menu is still open when the screen returns, it is collapsed through the delayed
		// up animation.
		if (relLayExpandable.isShown()) {
			Utilities.applyUpAnimationAfterFewSecs(Screen1DmListActivity.this, relLayExpandable);
		}
		checkInAppNotificationCount();
		// onResume also runs after onCreate, so a fresh start sends this request twice. The first
		// status-1 reply consumes strDmId.
		callGetDmListAsynkTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MelvafenApplicationClass.getEventBus().unregister(this);
	}

	private void checkInAppNotificationCount() {

		// Each stored value is cast to Integer and unboxed. A count above 0 shows its badge with
		// the number, so 3 shows "3". A count of 0 or less hides the badge.
		int homeCount = ((Integer) MyPrefManager.getData(this, 33));
		int dmCount = ((Integer) MyPrefManager.getData(this, 31));
		int unreadNewsCount = ((Integer) MyPrefManager.getData(this, 32));

		if (homeCount > 0) {
			tvHomeCount.setVisibility(View.VISIBLE);
			tvHomeCount.setText("" + homeCount);
		} else {
			tvHomeCount.setVisibility(View.GONE);
		}

		if (dmCount > 0) {
			tvDmCount.setVisibility(View.VISIBLE);
			tvDmCount.setText("" + dmCount);
		} else {
			tvDmCount.setVisibility(View.GONE);
		}

		if (unreadNewsCount > 0) {
			tvunreadPostCount.setVisibility(View.VISIBLE);
			tvunreadPostCount.setText("" + unreadNewsCount);
		} else {
			tvunreadPostCount.setVisibility(View.GONE);
		}

	}

	private void setListenerToListview() {
		lvDMList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int userId = ((Integer) MyPrefManager.getData(Screen1DmListActivity.this, 1))
						.intValue();
				// The position indexes the list the adapter was built from.
				DmListResponce.DMList item = dmListResponceMain.DMList.get(position);
				// Only a dmstatus of "1" opens the chat, passing the id, chat room name, other
				// user's name and user type. Otherwise blocked_user_id is compared with the own id
				// as text, so 42 becomes "42".
				if (dmListResponceMain.DMList.get(position).dmstatus.equals("1")) {
					Intent dmIntent = new Intent(Screen1DmListActivity.this, Screen2DmHistoryActivity.class);
					dmIntent.putExtra(KeyConstants.KEY_DM_ID, dmListResponceMain.DMList.get(position).dmid);
					dmIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, dmListResponceMain.DMList.get(position).chatroom_name);
					dmIntent.putExtra(KeyConstants.KEY_DM_USER_NAME, dmListResponceMain.DMList.get(position).dmusername);
					dmIntent.putExtra(KeyConstants.DM_USER_TYPE, dmListResponceMain.DMList.get(position).user_type);
					startActivity(dmIntent);
				} else {
					// DM inactive: tell who blocked whom
					if (item.blocked_user_id.equals("" + userId)) {
						Utilities.showAlertDialogWithTitle(Screen1DmListActivity.this, "Melvafen: DM Deactivated",
								item.dmusername + " has blocked you");
					} else {
						// When blocked_user_id matches neither the own id nor dmuserid, no dialog
						// is shown and the tap does nothing.
						if (item.blocked_user_id.equals(item.dmuserid)
								) {
							Utilities
									.showAlertDialogWithTitle(Screen1DmListActivity.this, "Melvafen: DM Deactivated",
											"You have blocked " + item.dmusername + " unblock this user to Activate DM");
						}
					}
				}

			}
		});

	}

	private void initialise() {
		lvDMList = (ListView) findViewById(R.id.list_view_dm_list);
		tvHomeCount = (TextView) findViewById(R.id.tv_notification_circle_home);
		tvDmCount = (TextView) findViewById(R.id.tv_dm_notifications_count);

		tvunreadPostCount = (TextView) findViewById(R.id.tv_news_notifications_count);
		progressBarActivityIndicater = (ProgressBar) findViewById(R.id.progress_bar);
		relLayExpandable = (RelativeLayout) findViewById(R.id.rel_lay_expandable);
		relLayEmptyArea = findViewById(R.id.rel_lay_empty_area);
		// All bottom-bar items, the container and the empty area share onClick, which tells them
		// apart by view id.
		findViewById(R.id.rel_lay_home).setOnClickListener(this);
		findViewById(R.id.rel_lay_profile).setOnClickListener(this);
		findViewById(R.id.rel_lay_news).setOnClickListener(this);
		findViewById(R.id.rel_lay_message).setOnClickListener(this);
		findViewById(R.id.rel_lay_settings).setOnClickListener(this);
		findViewById(R.id.rel_lay_home_container).setOnClickListener(this);
		relLayEmptyArea.setOnClickListener(this);

		relLayNoDmYet = (RelativeLayout) findViewById(R.id.rel_lay_no_data_found);
		// The empty view shows until a status-1 reply hides it, so it stays up while a fetch is
		// pending or after every attempt fails.
		relLayNoDmYet.setVisibility(View.VISIBLE);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(Color.GREEN, Color.BLACK, Color.BLUE, Color.RED);
		// The badges are filled here and again on every resume.
		checkInAppNotificationCount();

	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {

		case R.id.rel_lay_home_container:
			// The container toggles the menu by its current visibility. The empty area only closes
			// it.
			if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(Screen1DmListActivity.this, relLayExpandable);
			} else {
				Utilities.applyDownAnimation(Screen1DmListActivity.this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_home:
			// Home only finishes, which returns to whatever activity lies below in the back stack.
			finish();
			break;

		case R.id.rel_lay_profile:
			// finish only marks this activity to close, so startActivity still runs and the new
			// screen takes its place.
			finish();
			startActivity(new Intent(this, Screen1OwnProfileActivity.class));
			break;

		case R.id.rel_lay_news:
			finish();
			startActivity(new Intent(this, NewsScreenActivity.class));
			break;

		case R.id.rel_lay_message:
			// This item opens no screen and only collapses the menu if it is open.
			if (relLayExpandable.isShown()) {
				Utilities.applyUpAnimation(Screen1DmListActivity.this, relLayExpandable);
			}
			break;

		case R.id.rel_lay_settings:
			finish();
			startActivity(new Intent(this, Screen1SettingsActivity.class));
			break;

		case R.id.rel_lay_empty_area:
			Utilities.applyUpAnimation(Screen1DmListActivity.this, relLayExpandable);
			break;

		default:
			break;
		}

	}

	private void callGetDmListAsynkTask() {

		int userId = ((Integer) MyPrefManager.getData(this, 1)).intValue();
		// Both the progress bar and the swipe indicator start here, and each callback stops both.
		progressBarActivityIndicater.setVisibility(View.VISIBLE);
		Utilities.startRefreshing(swipeLayout, this);
		WebserviceBuilder.DMInterface dmInterface = ServiceClient.getInstance().getClient(this,
				WebserviceBuilder.DMInterface.class);
		dmInterface.getDmList("" + userId, new Callback<DmListResponce>() {

			@Override
			public void success(DmListResponce dmListResponce, Response response) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				// The counter resets on success, so a later run of failures counts again from 1.
				mDmListFailures = 0;
				Utilities.stopRefreshing(swipeLayout);
				Logger.logger(TAG, "-----success---");
				checkDmListResponceAndShowAlert(dmListResponce);

			}

			@Override
			public void failure(RetrofitError error) {
				progressBarActivityIndicater.setVisibility(View.GONE);
				Utilities.stopRefreshing(swipeLayout);
				// Retry while Utilities.shouldRetry allows it
				if (Utilities.shouldRetry(Screen1DmListActivity.this, ++mDmListFailures)) {
					callGetDmListAsynkTask();
				}
			}
		});

	}

	private void checkDmListResponceAndShowAlert(DmListResponce dmListResponce) {

		Logger.logger(TAG, "-----dmHistoryResponce.Status.status---" + dmListResponce.Status.status);
		Logger.logger(TAG, "-----dmHistoryResponce.Status.statusMsg---" + dmListResponce.Status.statusMsg);
		// Status 1 shows the list, 2 shows an error dialog and 3 shows the empty view. Any other
		// status changes nothing on screen.
		switch (dmListResponce.Status.status) {
		case 1:

			Logger.logger(TAG, "************* setting adapter *********** ");
			// Stored with the adapter, so the click listener reads the list the rows show
			dmListResponceMain = dmListResponce;
			// A new adapter is built for every reply, so a refresh rebuilds every row instead of
			// updating the old ones.
			dmlistAdptaer = new DmListAdapter(Screen1DmListActivity.this, dmListResponce.DMList);
			lvDMList.setAdapter(dmlistAdptaer);
			lvDMList.setVisibility(View.VISIBLE);
			relLayNoDmYet.setVisibility(View.GONE);

			if (strDmId != null) {
				// This runs after the adapter is set, so the list is already on screen behind any
				// chat opened from here.
				checkForDmIdFromIntent(strDmId, dmListResponce.DMList);
			} else
				Logger.logger(TAG, "strDmId == null");

			break;
		case 2:

			Utilities.showAlertDialogWithTitle(Screen1DmListActivity.this, "Error", "Something went wrong");
			break;
		case 3:
			lvDMList.setVisibility(View.GONE);
			relLayNoDmYet.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	private void checkForDmIdFromIntent(String strDmId, ArrayList<DmListResponce.DMList> arlDMList) {
		int userId = ((Integer) MyPrefManager.getData(this, 1)).intValue();
		// The loop stops at the first entry whose dmid matches and applies the same
		// open-or-explain rules as a row tap. If nothing matches, it shows nothing.
		for (DmListResponce.DMList item : arlDMList) {
			if (strDmId.equals(item.dmid)) {
				if (item.dmstatus.equals("1")) {
					Intent dmIntent = new Intent(Screen1DmListActivity.this, Screen2DmHistoryActivity.class);
					dmIntent.putExtra(KeyConstants.KEY_DM_ID, item.dmid);
					dmIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, item.chatroom_name);
					dmIntent.putExtra(KeyConstants.KEY_DM_USER_NAME, item.dmusername);

					dmIntent.putExtra(KeyConstants.DM_USER_TYPE, item.user_type);
					startActivity(dmIntent);

				} else {
					if (item.blocked_user_id.equals("" + userId)) {
						Utilities.showAlertDialogWithTitle(Screen1DmListActivity.this, "Melvafen: DM Deactivated",
								item.dmusername + " has blocked you");
					} else {
						if (item.blocked_user_id.equals(item.dmuserid)
								) {
							Utilities
									.showAlertDialogWithTitle(Screen1DmListActivity.this, "Melvafen: DM Deactivated",
											"You have blocked " + item.dmusername + " unblock this user to Activate DM");
						}
					}
				}
				break;

			}
		}

		// The DM id from the intent is handled only once
		this.strDmId = null;

	}

	@Override
	public void onRefresh() {
		// A swipe sends the same request as create and resume, with the same retry counter and
		// status handling.
		callGetDmListAsynkTask();

	}
}
