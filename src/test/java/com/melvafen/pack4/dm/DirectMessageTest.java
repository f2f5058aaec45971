package com.melvafen.pack4.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvafen.AppHost;
import com.melvafen.R;
import com.melvafen.pack0.modelclasses.DmHistoryResponce;
import com.melvafen.pack0.modelclasses.DmListResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;

import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J49-J51: the DM list, a conversation with its history and socket, sending; paging, badges, deactivated DMs. */
@RunWith( RobolectricTestRunner.class )
public class DirectMessageTest
{
	private static final Map< String, Integer > IDS = new HashMap< String, Integer >();
	private static String sRoom;

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		AppHost.startBackend();
	}

	@After
	public void tearDown() throws Exception
	{
		AppHost.failServer( null );
	}

	/** J49: my conversations are listed ("@user", room, last message); a tap opens the conversation. */
	@Test
	public void dmListShowsConversationsAndTapOpensOne() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		say( side, other, dm, "see you at the library" );
		heard( side );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );

		Activity list = AppHost.launch( new Intent( mContext, Screen1DmListActivity.class ) );
		ListView rows = list.findViewById( R.id.list_view_dm_list );
		assertTrue( AppHost.waitFor( () -> rows.getChildCount() == 1, 10000 ) );
		String texts = AppHost.visibleTexts( rows );
		assertTrue( texts, texts.contains( "@" + other ) && texts.contains( "see you at the library" ) && texts.contains( sRoom ) );
		assertEquals( View.GONE, list.findViewById( R.id.rel_lay_no_data_found ).getVisibility() );

		rows.performItemClick( rows.getChildAt( 0 ), 0, 0 );
		Intent open = AppHost.started( Screen2DmHistoryActivity.class );
		assertEquals( dm, open.getStringExtra( KeyConstants.KEY_DM_ID ) );
		assertEquals( other, open.getStringExtra( KeyConstants.KEY_DM_USER_NAME ) );
		assertEquals( "R", open.getStringExtra( KeyConstants.DM_USER_TYPE ) );

		// a refresh the server answers with status 2 (my account deleted meanwhile) keeps the rows, and a tap opens the row shown
		AppHost.api( "initialsetup/delete_user.php", "user_id", "" + id( me ) );
		( ( Screen1DmListActivity ) list ).onRefresh();
		assertTrue( AppHost.waitFor( () -> "Something went wrong".equals( AppHost.dialogText() ), 10000 ) );
		rows.performItemClick( rows.getChildAt( 0 ), 0, 0 );
		assertEquals( dm, AppHost.started( Screen2DmHistoryActivity.class ).getStringExtra( KeyConstants.KEY_DM_ID ) );
	}

	/** J50: the conversation shows its history, joins the DM on the socket and shows what the other side sends. */
	@Test
	public void conversationShowsHistoryAndLiveMessages() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		say( side, other, dm, "first message" );
		heard( side );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );

		Screen2DmHistoryActivity screen = open( dm, other );
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 1, 10000 ) );
		assertEquals( "@" + other, ( ( TextView ) screen.findViewById( R.id.tv_user_name ) ).getText().toString() );
		waitConnected( screen );

		say( side, other, dm, "are you there?" );
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 2, 10000 ) );
		AppHost.idle( 200 );
		String texts = AppHost.visibleTexts( screen.dmListViewChathistory );
		assertTrue( texts, texts.contains( "first message" ) && texts.contains( "are you there?" ) );
	}

	/** J51: a sent message goes out Base64-encoded and arrives for both sides. */
	@Test
	public void sentMessageArrivesForBothSidesAlsoAfterAReconnect() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		Screen2DmHistoryActivity screen = open( dm, other );
		assertTrue( AppHost.waitFor( () -> screen.mDmHistoryResponce != null, 10000 ) );
		waitConnected( screen );

		EditText edit = screen.findViewById( R.id.edt_comment );
		edit.setText( "  lunch at noon? ça va  " );
		screen.findViewById( R.id.img_send ).performClick();
		JSONObject got = new JSONObject( heard( side ) );
		assertEquals( "dmchat", got.getString( "commandtype" ) );
		assertEquals( id( me ), got.getInt( "userid" ) );
		assertEquals( "lunch at noon? ça va", new String( Base64.getDecoder().decode( got.getString( "comment" ) ), StandardCharsets.UTF_8 ) );
		assertEquals( "", edit.getText().toString() );
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 1, 10000 ) );
		AppHost.idle( 200 );
		assertTrue( AppHost.visibleTexts( screen.dmListViewChathistory ).contains( "lunch at noon? ça va" ) );

		// the connection is lost: the send that finds it down reconnects, and the next message goes through
		ClientDirectMessaging lost = screen.dmClient;
		( ( Socket ) AppHost.field( lost, "socket" ) ).close();
		edit.setText( "lost" );
		screen.findViewById( R.id.img_send ).performClick();
		assertTrue( screen.dmClient != lost );
		waitConnected( screen );
		edit.setText( "back again" );
		screen.findViewById( R.id.img_send ).performClick();
		got = new JSONObject( heard( side ) );
		assertEquals( "back again", new String( Base64.getDecoder().decode( got.getString( "comment" ) ), StandardCharsets.UTF_8 ) );
	}

	/** Pages of 20: the top header loads the 20 before the oldest; an empty page stops offering more. */
	@Test
	public void earlierMessagesLoadInPagesOfTwenty() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		for( int i = 1; i <= 40; i++ )
			say( side, other, dm, "m" + i );
		for( int i = 1; i <= 40; i++ )
			heard( side );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );

		Screen2DmHistoryActivity screen = open( dm, other );
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 20, 10000 ) );
		assertEquals( "m21", text( screen, 0 ) );
		assertTrue( scrolledToTopShowsMore( screen ) );

		screen.relLayListViewHeader.performClick();
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 40, 10000 ) );
		assertEquals( "m1", text( screen, 0 ) );
		assertEquals( "m40", text( screen, 39 ) );
		assertTrue( scrolledToTopShowsMore( screen ) );

		screen.relLayListViewHeader.performClick();
		assertTrue( AppHost.waitFor( () -> !screen.isloading, 10000 ) );
		assertFalse( scrolledToTopShowsMore( screen ) );
		assertEquals( 40, rows( screen ) );
	}

	/** Opening a DM with unread messages lowers the DM badge (31) and the home badge (33) by one, once. */
	@Test
	public void unreadConversationLowersDmAndHomeBadgesOnce() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		say( side, other, dm, "ping" );
		heard( side );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		MyPrefManager.saveData( mContext, 31, 2 );
		MyPrefManager.saveData( mContext, 33, 5 );

		Screen2DmHistoryActivity first = open( dm, other );
		assertTrue( AppHost.waitFor( () -> rows( first ) == 1, 10000 ) );
		assertEquals( 1, MyPrefManager.getData( mContext, 31 ) );
		assertEquals( 4, MyPrefManager.getData( mContext, 33 ) );

		Screen2DmHistoryActivity again = open( dm, other );
		assertTrue( AppHost.waitFor( () -> rows( again ) == 1, 10000 ) );
		assertEquals( 1, MyPrefManager.getData( mContext, 31 ) );
		assertEquals( 4, MyPrefManager.getData( mContext, 33 ) );
	}

	/** Without conversations the list shows its empty view. */
	@Test
	public void dmListWithoutConversationsShowsTheEmptyView() throws Exception
	{
		String me = user();
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		Activity empty = AppHost.launch( new Intent( mContext, Screen1DmListActivity.class ) );
		assertTrue( AppHost.waitFor( () -> empty.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 10000 ) );
		assertEquals( View.VISIBLE, empty.findViewById( R.id.rel_lay_no_data_found ).getVisibility() );
		assertEquals( View.GONE, empty.findViewById( R.id.list_view_dm_list ).getVisibility() );
	}

	/** A DM with a user I blocked is deactivated on both sides: a tap tells who blocked whom. */
	@Test
	public void dmWithABlockedUserIsDeactivatedOnBothSides() throws Exception
	{
		String me = user(), blocked = user(), dm = createDm( me, blocked );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		AppHost.block( id( blocked ), "R" );
		assertEquals( "You have blocked " + blocked + " unblock this user to Activate DM", tapAndAlert( dm ) );
		AppHost.logIn( id( blocked ), blocked, 1, 1, "42.3601", "-71.0589" );
		assertEquals( me + " has blocked you", tapAndAlert( dm ) );
	}

	/** The list opened from a push opens the pushed DM's conversation, once: a refresh opens nothing more. */
	@Test
	public void pushedDmOpensItsConversationOnce() throws Exception
	{
		String me = user(), friend = user(), dm = createDm( me, friend );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		Screen1DmListActivity list = ( Screen1DmListActivity ) AppHost.launch( new Intent( mContext, Screen1DmListActivity.class )
				.putExtra( KeyConstants.KEY_DM_ID, dm ).putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, sRoom ).putExtra( KeyConstants.KEY_DM_USER_NAME, friend )
				.putExtra( KeyConstants.DM_USER_TYPE, "R" ).putExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) );
		assertEquals( dm, AppHost.started( Screen2DmHistoryActivity.class ).getStringExtra( KeyConstants.KEY_DM_ID ) );
		AppHost.idle( 1000 );
		list.onRefresh();
		assertTrue( AppHost.waitFor( () -> list.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 10000 ) );
		assertNull( AppHost.nextStarted() );
	}

	/** J49, J50: a list or history request the server keeps failing is sent three times in all (the list asks twice at its start). */
	@Test
	public void failedRequestsAreTriedThreeTimes() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		AppHost.logIn( id( me ), me, 1, 1, "42.3601", "-71.0589" );
		AppHost.failServer( "" );
		AppHost.launch( new Intent( mContext, Screen1DmListActivity.class ) );
		assertEquals( 4, AppHost.tries( "dm_list.php" ) );

		open( dm, other );
		assertEquals( 3, AppHost.tries( "dm_history.php" ) );
	}

	// ---- set-up through the backend stand-in's HTTP API and DM socket, as another device would

	/** Taps the DM's row in my list; no conversation opens, the alert's text is returned. */
	private static String tapAndAlert( String dm ) throws Exception
	{
		Activity list = AppHost.launch( new Intent( RuntimeEnvironment.getApplication(), Screen1DmListActivity.class ) );
		ListView rows = list.findViewById( R.id.list_view_dm_list );
		assertTrue( AppHost.waitFor( () -> rows.getChildCount() > 0, 10000 ) );
		AppHost.idle( 500 );
		for( int i = 0; i < rows.getCount(); i++ )
			if( dm.equals( ( ( DmListResponce.DMList ) rows.getItemAtPosition( i ) ).dmid ) )
				rows.performItemClick( rows.getChildAt( i ), i, 0 );
		assertNull( AppHost.nextStarted() );
		return AppHost.dialogText();
	}

	/** The conversation, started with the intent the DM list builds for a row. */
	private Screen2DmHistoryActivity open( String dm, String other ) throws Exception
	{
		Intent intent = new Intent( mContext, Screen2DmHistoryActivity.class ).putExtra( KeyConstants.KEY_DM_ID, dm )
				.putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, sRoom ).putExtra( KeyConstants.KEY_DM_USER_NAME, other )
				.putExtra( KeyConstants.DM_USER_TYPE, "R" );
		return ( Screen2DmHistoryActivity ) AppHost.launch( intent );
	}

	/** Typing moves the character counter only once the socket is connected (and the join sent). */
	private static void waitConnected( Screen2DmHistoryActivity screen ) throws Exception
	{
		EditText edit = screen.findViewById( R.id.edt_comment );
		TextView counter = screen.findViewById( R.id.tv_post_char_remaims );
		assertTrue( AppHost.waitFor( () -> {
			edit.setText( edit.getText().length() == 0 ? "x" : "" );
			return "209".equals( counter.getText().toString() );
		}, 10000 ) );
		edit.setText( "" );
		AppHost.idle( 300 );
	}

	/** Drags the list to its top as a finger would; true once the "load earlier" header shows there. */
	private static boolean scrolledToTopShowsMore( Screen2DmHistoryActivity screen ) throws Exception
	{
		ListView list = screen.dmListViewChathistory;
		return AppHost.waitFor( () -> {
			list.scrollListBy( -list.getHeight() );
			return screen.relLayListViewHeader.getVisibility() == View.VISIBLE;
		}, 3000 );
	}

	private static int rows( Screen2DmHistoryActivity screen )
	{
		ListView list = screen.dmListViewChathistory;
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String text( Screen2DmHistoryActivity screen, int row )
	{
		DmHistoryResponce.DMHistory item = screen.mDmHistoryResponce.DMHistory.get( row );
		return new String( Base64.getDecoder().decode( item.comment ), StandardCharsets.UTF_8 );
	}

	/** A fresh (unverified) Northfield account; its user name. */
	private static String user() throws Exception
	{
		String name = AppHost.unique( "dm" );
		IDS.put( name, AppHost.signUp( name, "northfield.edu", 1, false ).getInt( "userId" ) );
		return name;
	}

	private static int id( String name )
	{
		return IDS.get( name );
	}

	/** A DM started from room 1, as the room's post menu starts one; its id. */
	private static String createDm( String me, String other ) throws Exception
	{
		JSONObject dm = AppHost.dm( id( me ), id( other ), "1" );
		sRoom = dm.getString( "chatroom_name" );
		return dm.getString( "dmid" );
	}

	private static Socket join( String user, String dm ) throws Exception
	{
		Socket socket = new Socket( ServiceClient.SERVER_HOST, ClientDirectMessaging.SERVERPORT );
		socket.setSoTimeout( 10000 );
		new PrintWriter( socket.getOutputStream(), true ).println( AppHost.line( "dmjoin", "userid", id( user ), "dmid", dm ) );
		return socket;
	}

	private static void say( Socket socket, String user, String dm, String text ) throws Exception
	{
		new PrintWriter( socket.getOutputStream(), true ).println( AppHost.line( "dmchat", "dmid", dm, "userid", id( user ), "usertype", "R",
				"comment", AppHost.b64( text ) ) );
	}

	/** The next line the stand-in delivers on this socket. */
	private static String heard( Socket socket ) throws Exception
	{
		StringBuilder line = new StringBuilder();
		for( int c; ( c = socket.getInputStream().read() ) != '\n' && c >= 0; )
			line.append( ( char ) c );
		return new String( line.toString().getBytes( StandardCharsets.ISO_8859_1 ), StandardCharsets.UTF_8 );
	}
}
