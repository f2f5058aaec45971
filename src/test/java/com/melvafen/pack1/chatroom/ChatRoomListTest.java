/*
 * Robolectric tests for the chat room list screen, run against a backend that AppHost starts
 * before each test. They cover how rooms are typed and listed, pull-to-refresh, creating a room,
 * the empty-list offers, expiry of day-old rooms, the side menu, pushed badge and unread counts,
 * reconnecting, and shake-to-map. Each test takes a fresh latitude from spot() and makes its users
 * and rooms through AppHost. It logs in with login(), launches the list with launchMain(), then
 * polls with AppHost.waitFor until the fragments' visible texts show the expected rows. login()
 * must run before launchMain(), because the screen reads the stored position and the cleared
 * tables when it starts.
 */
package com.melvafen.pack1.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.melvafen.AppHost;
import com.melvafen.MelvafenApplicationClass;
import com.melvafen.NotificationClient;
import com.melvafen.R;
import com.melvafen.ShakeEventManager;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroomfragments.LocalChatroomListFragment;
import com.melvafen.pack1.chatroomfragments.MyChatroomListFragment;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.melvafen.pack6.map.Screen1ShowMapActivity;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Chat room list, creating a room, live counts and shake-to-map (J17-J24, J79, J80) against the backend stand-in. */
@RunWith( RobolectricTestRunner.class )
public class ChatRoomListTest
{
	/** Each test works at its own place, far from the seeded campuses and from each other. */
	private static final double LNG = -100.5;
	/**
	 * Static, so it survives the new instance JUnit makes for each test. Each spot() call takes
	 * the next value, so the tests' latitudes lie 0.5 degrees apart, about 34.5 miles.
	 */
	private static int sSpot;

	/**
	 * Starts the backend before each test, so every test makes its own users and rooms on it.
	 */
	@Before
	public void setUp()
	{
		AppHost.startBackend();
	}

	@After
	public void tearDown() throws Exception
	{
		// Passing null clears any endpoint a test told to fail, so the failure cannot leak into
		// the next test.
		AppHost.failServer( null );
		// The notification client exists only in tests that started it. Stopping it keeps one
		// test's connection from pushing into the next test.
		if( app().getNotificationClient() != null )
			app().getNotificationClient().stopClient();
	}

	@Test
	public void myRoomsAreTypedByDistanceAndShownWithNearbyRooms() throws Exception
	{
		// Taking the place first keeps this test's rooms out of every other test's nearby results.
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		String local = "Local " + user, away = "Away " + user, near = "Near " + user;
		// This room lies 0.07 degrees north of the user's position.
		String localId = AppHost.room( user, local, lat + 0.07, LNG ); // 4.8 miles
		// This room lies 0.08 degrees north of the user's position.
		String awayId = AppHost.room( user, away, lat + 0.08, LNG ); // 5.5 miles
		String nearId = AppHost.room( other, near, lat - 0.01, LNG );
		AppHost.post( other, nearId, "R", "First!" );
		AppHost.post( other, nearId, "R", "Pizza at the commons" );
		// Logging in first sets the user's position before the block is recorded.
		login( user, lat );
		// The backend records that the user blocks the other user, whose type is "R".
		AppHost.block( other, "R" );

		// the login clears the blocked users; the list's load stores them again
		Activity main = openMain( user, lat );
		// The test waits for the last rooms to arrive in each list, since both lists load in the
		// background.
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( away )
				&& rows( main, LocalChatroomListFragment.class ).contains( near ), 20000 ) );
		assertTrue( rows( main, MyChatroomListFragment.class ).contains( local ) );
		// Type 1 at 0.07 degrees and type 3 at 0.08 degrees put the split between about 4.8 and
		// 5.5 miles. The other user's room, 0.01 degrees south, is type 2.
		assertEquals( 1, room( localId ).chatroomType );
		assertEquals( 3, room( awayId ).chatroomType );
		assertEquals( 2, room( nearId ).chatroomType );
		String nearby = rows( main, LocalChatroomListFragment.class );
		// The row's texts join with " | ". The leading "2" is the count of the two posts, and the
		// row ends with the latest post.
		assertTrue( nearby, nearby.contains( "2\nPOSTS | " + near + " | NEW CHATROOM | Pizza at the commons" ) );
		View icon = page( main, LocalChatroomListFragment.class ).getView().findViewById( R.id.img_chat_room_icon );
		// The icon view of the first nearby row must have been made from the icon_music drawable.
		assertEquals( R.drawable.icon_music, shadowOf( ( ( ImageView ) icon ).getDrawable() ).getCreatedFromResId() );
		// A blocked-user id is the user type followed by the user number, so user 7 gives "R7".
		assertNotNull( BlockedUserDatabaseManager.getInstance().getBlockedUserWithId( "R" + other ) );
	}

	@Test
	public void pullToRefreshFetchesNearbyRoomsAgain() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		AppHost.room( user, "Mine " + user, lat, LNG );
		Activity main = openMain( user, lat );
		// The list has finished its first load once the user's own room shows.
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "Mine " + user ), 20000 ) );
		// This room appears only after the first load, so only a new request can bring it into the
		// list.
		AppHost.room( other, "Later " + user, lat + 0.01, LNG );
		AppHost.idle( 500 );
		// Idling 500 ms and checking it is still absent shows that the later row comes from
		// onRefresh and not from a late first answer.
		assertTrue( !rows( main, LocalChatroomListFragment.class ).contains( "Later " + user ) );

		page( main, LocalChatroomListFragment.class ).onRefresh();
		assertTrue( AppHost.waitFor( () -> rows( main, LocalChatroomListFragment.class ).contains( "Later " + user ), 20000 ) );
	}

	@Test
	public void clickingARoomOpensItsHistory() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser();
		String id = AppHost.room( user, "Open " + user, lat, LNG );
		Activity main = openMain( user, lat );
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "Open " + user ), 20000 ) );
		// The result is dropped here; the lookup below follows the click.
		AppHost.nextStarted();
		( ( RecyclerView ) page( main, MyChatroomListFragment.class ).getView().findViewById( R.id.list_chatrooms ) ).getChildAt( 0 ).performClick();
		// The history screen gets both the id and the name of the clicked room.
		Intent history = AppHost.started( Screen3ChatRoomHistoryActivity.class );
		assertEquals( id, history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		assertEquals( "Open " + user, history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_NAME ) );
	}

	@Test
	public void createRoomGoesOverNotificationClientAndOpensTheRoom() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser();
		Activity main = openMain( user, lat );
		// The result is dropped before the plus icon is clicked.
		AppHost.nextStarted();
		main.findViewById( R.id.img_plus_icon ).performClick();
		Activity create = AppHost.launch( AppHost.nextStarted() );
		assertEquals( Screen2CreateChatRoomActivity.class, create.getClass() );
		AppHost.idle( 200 );

		// With neither a name nor an icon, Done shows the name prompt first. The icon prompt comes
		// only after a name is set.
		create.findViewById( R.id.img_btn_done_icon ).performClick();
		assertEquals( "Please name your Chat.", AppHost.dialogText() );
		EditText name = ( EditText ) create.findViewById( R.id.edt_chat_room_name );
		name.setText( "Floor " + user );
		// The counter shows the text's length over 25, so "Floor 12" gives "8/25".
		assertEquals( name.length() + "/25", ( ( TextView ) create.findViewById( R.id.tv_char_remains ) ).getText().toString() );
		create.findViewById( R.id.img_btn_done_icon ).performClick();
		assertEquals( "Please select your Chat icon.", AppHost.dialogText() );

		( ( GridView ) create.findViewById( R.id.gv_chat_icons ) ).getChildAt( 1 ).findViewById( R.id.grid_item_image ).performClick();
		View done = create.findViewById( R.id.img_btn_done_icon ), spinner = create.findViewById( R.id.progress_bar );
		done.performClick(); // no notification client yet: nothing is sent, Done comes back
		// An enabled Done button and a hidden spinner mean the screen is ready to try again.
		assertTrue( done.isEnabled() && spinner.getVisibility() == View.GONE );
		AppHost.startNotificationClient();
		MyPrefManager.saveData( create, 13, null ); // no position known: the server answers "failed"
		done.performClick();
		// After the failed answer the screen enables Done again and hides the spinner.
		assertTrue( AppHost.waitFor( () -> done.isEnabled() && spinner.getVisibility() == View.GONE, 10000 ) );
		MyPrefManager.saveData( create, 13, String.valueOf( lat ) );
		done.performClick();
		// Once a position is stored, the request succeeds and the create screen finishes itself.
		assertTrue( AppHost.waitFor( create::isFinishing, 15000 ) );
		Intent history = AppHost.started( Screen3ChatRoomHistoryActivity.class );
		assertEquals( "Floor " + user, history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_NAME ) );
		Chatroom stored = room( history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		// The room sits at the creator's own position, so it gets type 1.
		assertEquals( 1, stored.chatroomType );
		assertEquals( "icon_coffee", stored.chatroomLogo );
		// The new room also reaches the list screen that is still open beneath.
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "Floor " + user ), 10000 ) );
	}

	/** J17, J21: a blocked-user or students-nearby request the server keeps failing is sent three times in all. */
	@Test
	public void failedRequestsAreTriedThreeTimes() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		AppHost.room( other, "Only " + user, lat, LNG );
		// Only this endpoint fails; the screen's other requests are answered normally.
		AppHost.failServer( "nearby_friends.php" );
		openMain( user, lat );
		// The retries run during openMain, so the count is final by the time openMain returns.
		assertEquals( 3, AppHost.tries( "nearby_friends.php" ) );
		// This call replaces the failing endpoint, so nearby_friends.php works again for the
		// second open.
		AppHost.failServer( "blocked_users_list.php" );
		openMain( user, lat );
		assertEquals( 3, AppHost.tries( "blocked_users_list.php" ) );
		// After the last retry the app has told the user AppHost.HICCUP.
		assertEquals( AppHost.HICCUP, AppHost.told() );
	}

	/** J21 with rooms nearby but none of mine: the students nearby, and a button to the local chats. */
	@Test
	public void emptyListsOfferStudentsNearbyAndJoiningALocalChat() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		// The only room near this spot belongs to the other user, so the user's own list is empty
		// while the nearby list has one room.
		AppHost.room( other, "Only " + user, lat, LNG );
		Activity main = openMain( user, lat );
		// The text is filled in only after the students-nearby answer arrives.
		assertTrue( AppHost.waitFor( () -> finding( main ).matches( "\\d+ STUDENTS NEARBY" ), 20000 ) );
		// The other user is the only student near this spot, so the count is 1.
		assertTrue( finding( main ), finding( main ).startsWith( "1 " ) );
		View join = page( main, MyChatroomListFragment.class ).getView().findViewById( R.id.img_btn_join_local_chat );
		assertEquals( View.VISIBLE, join.getVisibility() );
		join.performClick();
		// The join button switches the pager to its second page, index 1, which holds the nearby
		// rooms.
		assertEquals( 1, ( ( ViewPager ) main.findViewById( R.id.viewpager_chat_room_list ) ).getCurrentItem() );
		// The map on the list screen shows the user's own position.
		assertPositionMarker( ( ( MapFragment ) main.getFragmentManager().findFragmentById( R.id.map_my_chats ) ).getMap(), lat );
	}

	/** J21 with nothing anywhere near: the map and a button to start a chat. */
	@Test
	public void nothingNearbyOffersStartingAChat() throws Exception
	{
		Activity alone = openMain( AppHost.newUser(), spot() );
		// A count of 2 marks that the screen has handled both of its first requests, so the empty
		// states are set.
		assertTrue( AppHost.waitFor( () -> ( ( Screen1ChatRoomListActivityMain ) alone ).webserviceHitCount == 2, 20000 ) );
		View start = page( alone, MyChatroomListFragment.class ).getView().findViewById( R.id.img_btn_start_chat );
		assertEquals( View.VISIBLE, page( alone, MyChatroomListFragment.class ).getView().findViewById( R.id.rel_lay_map_container ).getVisibility() );
		assertEquals( View.VISIBLE, start.getVisibility() );
		AppHost.nextStarted();
		start.performClick();
		AppHost.started( Screen2CreateChatRoomActivity.class );

		// left within the three seconds before the start button slides in
		ActivityController< Screen1ChatRoomListActivityMain > left = Robolectric.buildActivity( Screen1ChatRoomListActivityMain.class ).setup();
		assertTrue( AppHost.waitFor( () -> left.get().webserviceHitCount == 2, 20000 ) );
		// The screen is destroyed before the delayed slide-in runs.
		left.pause().stop().destroy();
		// Idling 4 seconds runs the delayed slide-in on the destroyed screen. The test passes if
		// that raises nothing.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 4 ) );
	}

	@Test
	public void roomsOf24HoursAndMoreLeaveListDatabaseAndBadges() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser();
		login( user, lat );
		// Created 1441 minutes ago, one minute past 24 hours, so this room must be dropped.
		DatabaseManager.getInstance().addChatroom( localRoom( "990001", "Expired " + user, 24 * 60 + 1, 2, lat ) );
		// Created 1439 minutes ago, one minute short of 24 hours, so this room must stay.
		DatabaseManager.getInstance().addChatroom( localRoom( "990002", "Young " + user, 24 * 60 - 1, 1, lat ) );
		Context context = RuntimeEnvironment.getApplication();
		// The counts under preference keys 33 and 32 start at 5 and 3.
		MyPrefManager.saveData( context, 33, 5 );
		MyPrefManager.saveData( context, 32, 3 );

		// The stored rooms are only on the device, so the screen must apply the 24-hour rule to
		// its own table.
		Activity main = launchMain();
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "Young " + user ), 20000 ) );
		assertTrue( !rows( main, MyChatroomListFragment.class ).contains( "Expired " + user ) );
		assertNull( DatabaseManager.getInstance().getChatroomWithId( 990001 ) );
		assertNotNull( DatabaseManager.getInstance().getChatroomWithId( 990002 ) );
		// Dropping the expired room takes its newscount of 2 off both counts: 5 - 2 = 3 and 3 - 2
		// = 1.
		assertEquals( 3, MyPrefManager.getData( context, 33 ) );
		assertEquals( 1, MyPrefManager.getData( context, 32 ) );
	}

	@Test
	public void sideMenuOpensEverySection() throws Exception
	{
		Activity main = openMain( AppHost.newUser(), spot() );
		View menu = main.findViewById( R.id.rel_lay_expandable );
		// Tapping the home area opens the menu.
		main.findViewById( R.id.rel_lay_home_container ).performClick();
		assertEquals( View.VISIBLE, menu.getVisibility() );
		int[] entries = { R.id.rel_lay_profile, R.id.rel_lay_news, R.id.rel_lay_message, R.id.rel_lay_settings };
		Class< ? >[] screens = { Screen1OwnProfileActivity.class, NewsScreenActivity.class, Screen1DmListActivity.class, Screen1SettingsActivity.class };
		// The result is dropped, so each nextStarted() in the loop returns what its own click
		// started.
		AppHost.nextStarted();
		for( int i = 0; i < entries.length; i++ )
		{
			main.findViewById( entries[i] ).performClick();
			// The entries and screens arrays pair up by index, so their orders must match.
			assertEquals( screens[i].getName(), AppHost.nextStarted().getComponent().getClassName() );
		}
		main.findViewById( R.id.rel_lay_empty_area ).performClick();
		// The menu is allowed up to 3 seconds to close, so it may hide with a delay.
		assertTrue( AppHost.waitFor( () -> menu.getVisibility() != View.VISIBLE, 3000 ) );
	}

	@Test
	public void badgesShowTheCountsTheServerPushes() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		String roomId = AppHost.room( user, "Badges " + user, lat, LNG );
		Activity main = openMain( user, lat );
		AppHost.startNotificationClient();
		// No count has been pushed yet, so the home circle is hidden.
		assertEquals( View.GONE, main.findViewById( R.id.tv_notification_circle_home ).getVisibility() );

		// The fifth argument names the user, so the post mentions them. It counts toward the news
		// badge but not the direct-message badge.
		AppHost.post( other, roomId, "R", "Hi @you", "" + user );
		assertTrue( AppHost.waitFor( () -> badge( main, R.id.tv_news_notifications_count ).equals( "1" ), 10000 ) );
		// The home circle shows the sum of the news and direct-message counts, first 1 + 0.
		assertEquals( "1", badge( main, R.id.tv_notification_circle_home ) );
		// A hidden badge yields no visible text, so it reads as "".
		assertEquals( "", badge( main, R.id.tv_dm_notifications_count ) );

		String dm = AppHost.dm( other, user, roomId ).getString( "dmid" );
		// A direct-message line is sent for the other user's new conversation, with its comment
		// passed through AppHost.b64.
		AppHost.say( 241, AppHost.line( "dmchat", "dmid", dm, "userid", other, "usertype", "R", "comment", AppHost.b64( "psst" ) ) );
		assertTrue( AppHost.waitFor( () -> badge( main, R.id.tv_dm_notifications_count ).equals( "1" ), 10000 ) );
		// After the direct message the home circle reads 1 + 1 = 2.
		assertEquals( "2", badge( main, R.id.tv_notification_circle_home ) );
		// Preference key 33 holds 2 by this point.
		assertEquals( 2, MyPrefManager.getData( main, 33 ) );
	}

	/** J80: a post in my room while I am elsewhere comes as its unread count, stored with the room and shown in its row. */
	@Test
	public void notificationClientStoresAPostsUnreadCountAndTheListShowsIt() throws Exception
	{
		double lat = spot();
		int user = AppHost.newUser(), other = AppHost.newUser();
		String roomId = AppHost.room( user, "Pushes " + user, lat, LNG );
		Activity main = openMain( user, lat );
		// The list has loaded before the push, so the row has to change in place.
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "Pushes " + user ), 20000 ) );
		AppHost.startNotificationClient();
		AppHost.post( other, roomId, "R", "Anyone here?" );
		// The row now leads with the unread count and NEW!, and ends with the pushed post.
		assertTrue( AppHost.waitFor( () -> rows( main, MyChatroomListFragment.class ).contains( "1\nNEW! | Pushes " + user + " | Anyone here?" ), 10000 ) );
		// The pushed count is stored with the room itself, not only shown in the row.
		assertEquals( 1, room( roomId ).unreadMsgCount );
		assertEquals( 1, room( roomId ).chatroomCommentCount );
	}

	/** J80: a connection the app did not stop is made again and joined. */
	@Test
	public void notificationClientReconnectsALostConnection() throws Exception
	{
		login( AppHost.newUser(), spot() );
		// The test expects joins[0] to reach 2: the first join plus one after the reconnect.
		int[] joins = AppHost.startNotificationClient();
		NotificationClient lost = app().getNotificationClient();
		( ( Socket ) AppHost.field( lost, "socket" ) ).close();
		// Both a new client object and a second join must be seen. A new client that never joins
		// does not pass.
		assertTrue( AppHost.waitFor( () -> app().getNotificationClient() != lost && joins[ 0 ] == 2, 10000 ) );
	}

	@Test
	public void shakeOpensTheMapAtTheStoredPosition() throws Exception
	{
		// Robolectric lists no accelerometer, so the test adds one to the sensor manager.
		SensorManager sensors = ( SensorManager ) app().getSystemService( Context.SENSOR_SERVICE );
		Sensor accelerometer = ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER );
		shadowOf( sensors ).addSensor( accelerometer );
		// the app registers at its start; a device has its accelerometer by then
		( ( ShakeEventManager ) AppHost.field( app(), "mShakeEventManager" ) ).init( app() );
		// the app has no task (from API 21 the device lists only the app's own): nothing opens
		shake( sensors, accelerometer );
		assertNull( AppHost.nextStarted() );
		// With the list screen on top, the next shake gets past the task check.
		AppHost.onTop( new ComponentName( app(), Screen1ChatRoomListActivityMain.class ) );

		shake( sensors, accelerometer );
		// With a task but nobody logged in, a shake opens nothing.
		assertNull( "nobody logged in", AppHost.nextStarted() );

		double lat = spot();
		login( AppHost.newUser(), lat );
		shake( sensors, accelerometer );
		Intent map = AppHost.nextStarted();
		assertEquals( Screen1ShowMapActivity.class.getName(), map.getComponent().getClassName() );
		// The map is started with FLAG_ACTIVITY_NEW_TASK, as Android needs for a start from
		// outside an activity.
		assertTrue( ( map.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0 );
		Activity screen = AppHost.launch( map );
		// The map opens at the position stored by login().
		assertPositionMarker( ( ( MapFragment ) screen.getFragmentManager().findFragmentById( R.id.map_show ) ).getMap(), lat );

		AppHost.onTop( new ComponentName( app(), Screen1ShowMapActivity.class ) );
		shake( sensors, accelerometer );
		// With the map already on top, a shake does not start a second one.
		assertNull( "the map is on top already", AppHost.nextStarted() );
	}

	// ---- the user's side

	private static MelvafenApplicationClass app()
	{
		return ( MelvafenApplicationClass ) RuntimeEnvironment.getApplication();
	}

	private static double spot()
	{
		// The first calls give 30.0, 30.5 and 31.0.
		return 30 + 0.5 * sSpot++;
	}

	/** What login (cached lists and tables cleared, preferences) and the location updater store for a user with a position. */
	private static void login( int user, double lat ) throws Exception
	{
		// The cached list answers are cleared so the screen cannot show the previous test's rooms.
		MelvafenApplicationClass.setMyChatRoomListResponce( null );
		MelvafenApplicationClass.setAllChatRoomListResponce( null );
		DatabaseManager.getInstance().cleareTable();
		BlockedUserDatabaseManager.getInstance().cleareBlockedUserTableTable();
		// The username is "t5user" followed by the user number. The position is stored as strings,
		// as the location updater stores it.
		AppHost.logIn( user, "t5user" + user, 1, 1, String.valueOf( lat ), String.valueOf( LNG ) );
	}

	private static Activity openMain( int user, double lat ) throws Exception
	{
		login( user, lat );
		return launchMain();
	}

	/** As on a device, the screen draws its first frame before it handles the answers to its first requests. */
	private static Activity launchMain() throws Exception
	{
		// Holding the main queue's lock stops other threads from posting to it until the screen is
		// up and has idled 100 ms. Answers to its first requests therefore come after its first
		// frame.
		synchronized( Looper.getMainLooper().getQueue() )
		{
			Activity main = AppHost.launch( new Intent( RuntimeEnvironment.getApplication(), Screen1ChatRoomListActivityMain.class ) );
			AppHost.idle( 100 );
			return main;
		}
	}

	private static < T extends Fragment > T page( Activity main, Class< T > type )
	{
		// This returns the first fragment of the type whose view exists. A fragment not yet laid
		// out is skipped, and the method returns null when none qualifies.
		for( Fragment fragment : ( ( FragmentActivity ) main ).getSupportFragmentManager().getFragments() )
			if( type.isInstance( fragment ) && fragment.getView() != null )
				return type.cast( fragment );
		return null;
	}

	private static String rows( Activity main, Class< ? extends Fragment > type )
	{
		Fragment page = page( main, type );
		// Returning "" for a missing page lets waitFor poll before the pager has built its
		// fragments, without a null pointer.
		return page == null ? "" : AppHost.visibleTexts( page.getView().findViewById( R.id.list_chatrooms ) );
	}

	private static String finding( Activity main )
	{
		Fragment page = page( main, MyChatroomListFragment.class );
		// This also returns "" until the page exists, so waitFor can poll it early.
		return page == null ? "" : ( ( TextView ) page.getView().findViewById( R.id.tv_finding_friends ) ).getText().toString();
	}

	private static String badge( Activity main, int id )
	{
		// Separators are removed so a one-text badge reads as its number, for example "1".
		return AppHost.visibleTexts( main.findViewById( id ) ).replace( " | ", "" );
	}

	private static void assertPositionMarker( GoogleMap map, double lat )
	{
		// Exactly one marker is allowed, so any second marker fails the check.
		assertEquals( 1, map.getMarkers().size() );
		Marker marker = map.getMarkers().get( 0 );
		assertEquals( "Current position", marker.getTitle() );
		assertEquals( lat, marker.getPosition().latitude, 1e-9 );
		assertEquals( LNG, marker.getPosition().longitude, 1e-9 );
		// Only the camera's latitude is checked.
		assertEquals( lat, map.getCameraPosition().target.latitude, 1e-9 );
	}

	private static void shake( SensorManager sensors, Sensor accelerometer ) throws Exception
	{
		// Timestamps 0, 1 and 2 make the three readings distinct events for the listener.
		for( int i = 0; i < 3; i++ )
			shadowOf( sensors ).sendSensorEventToListeners( SensorEventBuilder.newBuilder().setSensor( accelerometer )
					.setValues( new float[] { 30f, 0f, 9.8f } ).setTimestamp( i ).build() );
		// Idling lets any start the listener made reach nextStarted().
		AppHost.idle( 100 );
	}

	private static Chatroom room( String id )
	{
		// Room ids are numeric strings; any other id makes parseInt throw.
		return DatabaseManager.getInstance().getChatroomWithId( Integer.parseInt( id ) );
	}

	/** A room stored on the device earlier, created the given minutes ago. */
	private static Chatroom localRoom( String id, String name, int minutesAgo, int newscount, double lat )
	{
		// The format is fixed to UTC and Locale.US so the stored time does not depend on the
		// machine's zone or language.
		SimpleDateFormat utc = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US );
		utc.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		Chatroom room = new Chatroom();
		room.chatroomId = id;
		room.chatroomName = name;
		room.chatroomType = 1;
		room.chatroomStatus = "joined";
		room.chatroomLogo = "icon_book";
		room.unreadPost = "";
		room.chatroomLat = lat;
		room.chatroomLng = LNG;
		room.newscount = newscount;
		// The 60000L literal makes the product long, so 1441 minutes gives 86,460,000 ms.
		room.chatDateTime = utc.format( new Date( System.currentTimeMillis() - minutesAgo * 60000L ) );
		return room;
	}
}
