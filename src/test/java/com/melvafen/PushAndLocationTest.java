package com.melvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.EditText;

import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack1.initialsetup.Initial1LoginScreenActivity;
import com.melvafen.pack1.initialsetup.Initial5UnivercityUnlockedActivty;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.pack4.dm.Screen1DmListActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import standin.backend.BackendServer;

/** J77 register for push, J78 receive a push (type to screen table), J75 keep my location. */
@RunWith( RobolectricTestRunner.class )
public class PushAndLocationTest
{
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		AppHost.startBackend();
	}

	/** J77: the splash registers with GCM, the service stores the id (key 16), login sends it as device_token. */
	@Test
	public void startRegistersForPushAndLoginSendsTheId() throws Exception
	{
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		Intent registration = shadowOf( mApp ).getNextStartedService();
		assertEquals( "com.google.android.c2dm.intent.REGISTRATION", registration.getAction() );
		assertEquals( GCMIntentService.class.getName(), registration.getComponent().getClassName() );
		deliver( registration );
		String regId = ( String ) MyPrefManager.getData( mApp, 16 );
		assertEquals( registration.getStringExtra( "registration_id" ), regId );

		Activity login = Robolectric.buildActivity( Initial1LoginScreenActivity.class ).setup().get();
		( ( EditText ) login.findViewById( R.id.edt_user_name ) ).setText( "north_demo" );
		( ( EditText ) login.findViewById( R.id.edt_password ) ).setText( "demo1234" );
		login.findViewById( R.id.btn_submit ).performClick();
		Intent[] next = new Intent[ 1 ];
		// meanwhile the splash, logged out when it started, routes to the welcome screen
		assertTrue( AppHost.waitFor( () -> ( next[ 0 ] = AppHost.nextStarted() ) != null
				&& !next[ 0 ].getComponent().getClassName().equals( LoginSignupActivity.class.getName() ), 10000 ) );
		assertEquals( Screen1ChatRoomListActivityMain.class.getName(), next[ 0 ].getComponent().getClassName() );
		assertEquals( regId, deviceTokenOf( "north_demo" ) );
	}

	/** J77: unregistering and errors broadcast their R.string.gcm_* texts, which the splash's receiver takes with a wake lock. */
	@Test
	public void unregisterAndErrorReachTheSplashReceiver() throws Exception
	{
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		deliver( new Intent( "com.google.android.c2dm.intent.REGISTRATION" ).putExtra( "unregistered", "YOUR_GCM_SENDER_ID" ) );
		AppHost.idle( 100 );
		assertEquals( mApp.getString( R.string.gcm_unregistered ), lastBroadcastMessage() );
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull( lock );
		assertFalse( lock.isHeld() );

		deliver( new Intent( "com.google.android.c2dm.intent.REGISTRATION" ).putExtra( "error", "ACCOUNT_MISSING" ) );
		AppHost.idle( 100 );
		assertEquals( mApp.getString( R.string.gcm_error, "ACCOUNT_MISSING" ), lastBroadcastMessage() );
		assertTrue( ShadowPowerManager.getLatestWakeLock() != lock );
	}

	/** J78: a push while another app is in front posts "Melvafen" with its text and icon; a tap opens its screen. */
	@Test
	public void pushPostsNotificationThatOpensItsScreen() throws Exception
	{
		MyPrefManager.saveData( mApp, 10, 4 );
		AppHost.onTop( new ComponentName( "com.android.launcher", "Home" ) );
		deliver( push( "9", "body", "Pine Valley University is unlocked!", "university_name", "Pine Valley University", "registration_count", "125" ) );

		Notification shown = shadowOf( notifications() ).getNotification( 4 );
		assertNotNull( shown );
		assertEquals( "Melvafen", shown.extras.getCharSequence( Notification.EXTRA_TITLE ).toString() );
		assertEquals( "Pine Valley University is unlocked!", shown.extras.getCharSequence( Notification.EXTRA_TEXT ).toString() );
		assertNotNull( shown.getLargeIcon() );
		assertTrue( ( shown.flags & Notification.FLAG_AUTO_CANCEL ) != 0 );

		Activity screen = AppHost.launch( shadowOf( shown.contentIntent ).getSavedIntent() );
		assertTrue( screen instanceof Initial5UnivercityUnlockedActivty );
		String texts = AppHost.visibleTexts( screen.getWindow().getDecorView() );
		assertTrue( texts, texts.contains( "Pine Valley University IS UNLOCKED" ) && texts.contains( "125/125" ) );
	}

	/** J78's push-type table: each arm of the switch (one type of each) picks its screen, the extras that screen reads
	 * and the notification id; the default branch takes an unknown type and GCM's deleted-messages notice, which has
	 * no type; nothing is posted while the app is in front. */
	@Test
	public void pushTypeDecidesScreenExtrasAndNotificationId() throws Exception
	{
		// the app has no task (from API 21 the device lists only the app's own): posted
		opened( push( "1", "dm_id", "70" ), 70 );
		AppHost.onTop( new ComponentName( "com.android.launcher", "Home" ) );
		Intent dm = opened( push( "1", "dm_id", "71", "chatroom_name", "Quad", "user_name", "lake_demo", "user_type", "A" ), 71 );
		assertEquals( Screen1DmListActivity.class.getName(), dm.getComponent().getClassName() );
		assertEquals( "71", dm.getStringExtra( KeyConstants.KEY_DM_ID ) );
		assertEquals( "Quad", dm.getStringExtra( KeyConstants.KEY_CHAT_ROOM_NAME ) );
		assertEquals( "lake_demo", dm.getStringExtra( KeyConstants.KEY_DM_USER_NAME ) );
		assertEquals( "A", dm.getStringExtra( KeyConstants.DM_USER_TYPE ) );
		assertTrue( dm.hasExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) );
		Intent room = opened( push( "3", "chatroom_id", "33", "chatroom_name", "Quad" ), 33 );
		assertEquals( Screen3ChatRoomHistoryActivity.class.getName(), room.getComponent().getClassName() );
		assertEquals( "33", room.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		assertEquals( "Quad", room.getStringExtra( KeyConstants.KEY_CHAT_ROOM_NAME ) );
		assertTrue( room.hasExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) );
		Intent news = opened( push( "4", "chatroom_id", "44" ), 44 );
		assertEquals( NewsScreenActivity.class.getName(), news.getComponent().getClassName() );
		assertTrue( news.hasExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) );
		Intent reply = opened( push( "6", "chatroom_id", "66", "parent_chat_id", "99" ), 66 );
		assertEquals( Screen3ChatRoomReplyActivity.class.getName(), reply.getComponent().getClassName() );
		assertEquals( "66", reply.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		assertEquals( "99", reply.getStringExtra( KeyConstants.KEY_PARENT_CHAT_ID ) );
		assertTrue( reply.hasExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) );

		deliver( push( "10", "body", "unknown" ) );
		deliver( new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "message_type", "deleted_messages" ).putExtra( "total_deleted", "3" ) );

		AppHost.onTop( new ComponentName( mApp, SpashScreenActivity.class ) );
		deliver( push( "1", "body", "hi", "dm_id", "555" ) );
		assertNull( shadowOf( notifications() ).getNotification( 555 ) );
	}

	/** J75: fixes (periodic, hourly) are stored as keys 13/14 while the screen runs; on resume the last known fix is stored at once. */
	@Test
	public void locationFixesAreStored() throws Exception
	{
		ActivityController< LoginSignupActivity > screen = Robolectric.buildActivity( LoginSignupActivity.class ).setup();
		AppHost.idle( 200 );
		fix( 42.3601, -71.0589 );
		assertEquals( "42.3601", MyPrefManager.getData( mApp, 13 ) );
		assertEquals( "-71.0589", MyPrefManager.getData( mApp, 14 ) );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMinutes( 61 ) );
		fix( 41.8781, -87.6298 );
		assertEquals( "41.8781", MyPrefManager.getData( mApp, 13 ) );

		screen.pause().stop();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMinutes( 61 ) );
		fix( 37.8715, -122.273 );
		assertEquals( "41.8781", MyPrefManager.getData( mApp, 13 ) );
		screen.start().resume();
		assertEquals( "37.8715", MyPrefManager.getData( mApp, 13 ) );
		assertEquals( "-122.273", MyPrefManager.getData( mApp, 14 ) );
	}

	// ---- the host's part: delivering GCM intents, the task in front, the device's location

	private static void deliver( Intent intent )
	{
		Robolectric.buildIntentService( GCMIntentService.class, intent ).create().handleIntent();
	}

	private static Intent push( String type, String... extras )
	{
		Intent intent = new Intent( "com.google.android.c2dm.intent.RECEIVE" ).putExtra( "type", type );
		for( int i = 0; i < extras.length; i += 2 )
			intent.putExtra( extras[ i ], extras[ i + 1 ] );
		return intent;
	}

	/** Delivers the push and returns the intent its notification (of that id) opens. */
	private Intent opened( Intent push, int notificationId )
	{
		deliver( push.putExtra( "body", "news" ) );
		Notification shown = shadowOf( notifications() ).getNotification( notificationId );
		assertNotNull( "no notification " + notificationId, shown );
		return shadowOf( shown.contentIntent ).getSavedIntent();
	}

	private NotificationManager notifications()
	{
		return ( NotificationManager ) mApp.getSystemService( Context.NOTIFICATION_SERVICE );
	}

	private String lastBroadcastMessage()
	{
		Intent last = null;
		for( Intent sent : shadowOf( mApp ).getBroadcastIntents() )
			if( "com.melvafen.DISPLAY_MESSAGE".equals( sent.getAction() ) )
				last = sent;
		return last == null ? null : last.getStringExtra( "message" );
	}

	private void fix( double lat, double lng ) throws Exception
	{
		Location location = new Location( LocationManager.GPS_PROVIDER );
		location.setLatitude( lat );
		location.setLongitude( lng );
		location.setTime( System.currentTimeMillis() );
		location.setElapsedRealtimeNanos( SystemClock.elapsedRealtimeNanos() );
		shadowOf( ( LocationManager ) mApp.getSystemService( Context.LOCATION_SERVICE ) ).simulateLocation( location );
		AppHost.idle( 100 );
	}

	/** The device token the backend stand-in holds for a user (it has no route that shows it). */
	private static String deviceTokenOf( String userName ) throws Exception
	{
		Object store = AppHost.field( BackendServer.start(), "mStore" );
		Method byUserName = store.getClass().getDeclaredMethod( "byUserName", String.class );
		byUserName.setAccessible( true );
		return ( String ) AppHost.field( byUserName.invoke( store, userName ), "deviceToken" );
	}
}
