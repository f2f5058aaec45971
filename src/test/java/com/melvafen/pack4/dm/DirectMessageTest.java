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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvafen.AppHost;
import com.melvafen.R;
import com.melvafen.pack0.modelclasses.DmHistoryResponce;
import com.melvafen.pack0.modelclasses.DmListResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.ClientChatroomMessaging;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J49-J51: the DM list, a conversation with its history and socket, sending; paging, badges, deactivated DMs. */
@RunWith( RobolectricTestRunner.class )
public class DirectMessageTest
{
	private static final String RUN = Long.toString( System.currentTimeMillis() % 1000000L, 36 );
	private static final Map< String, String > IDS = new HashMap< String, String >();
	private static String sRoom;

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		AppHost.startBackend();
	}

	/** J49: my conversations are listed ("@user", room, last message); a tap opens the conversation. */
	@Test
	public void dmListShowsConversationsAndTapOpensOne() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		say( side, other, dm, "see you at the library" );
		heard( side );
		logIn( me );

		Activity list = Robolectric.buildActivity( Screen1DmListActivity.class, new Intent( mContext, Screen1DmListActivity.class ) ).setup().get();
		ListView rows = list.findViewById( R.id.list_view_dm_list );
		assertTrue( AppHost.waitFor( () -> rows.getChildCount() == 1, 10000 ) );
		String texts = AppHost.visibleTexts( rows );
		assertTrue( texts, texts.contains( "@" + other ) && texts.contains( "see you at the library" ) && texts.contains( sRoom ) );
		assertEquals( View.GONE, list.findViewById( R.id.rel_lay_no_data_found ).getVisibility() );

		rows.performItemClick( rows.getChildAt( 0 ), 0, 0 );
		Intent open = AppHost.nextStarted();
		assertEquals( Screen2DmHistoryActivity.class.getName(), open.getComponent().getClassName() );
		assertEquals( dm, open.getStringExtra( KeyConstants.KEY_DM_ID ) );
		assertEquals( other, open.getStringExtra( KeyConstants.KEY_DM_USER_NAME ) );
		assertEquals( "R", open.getStringExtra( KeyConstants.DM_USER_TYPE ) );
	}

	/** J50: the conversation shows its history, joins the DM on the socket and shows what the other side sends. */
	@Test
	public void conversationShowsHistoryAndLiveMessages() throws Exception
	{
		String me = user(), other = user(), dm = createDm( me, other );
		Socket side = join( other, dm );
		say( side, other, dm, "first message" );
		heard( side );
		logIn( me );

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
		logIn( me );
		Screen2DmHistoryActivity screen = open( dm, other );
		assertTrue( AppHost.waitFor( () -> screen.mDmHistoryResponce != null, 10000 ) );
		waitConnected( screen );

		EditText edit = screen.findViewById( R.id.edt_comment );
		edit.setText( "  lunch at noon? ça va  " );
		screen.findViewById( R.id.img_send ).performClick();
		JsonObject got = new JsonParser().parse( heard( side ) ).getAsJsonObject();
		assertEquals( "dmchat", got.get( "commandtype" ).getAsString() );
		assertEquals( id( me ), got.get( "userid" ).getAsString() );
		assertEquals( "lunch at noon? ça va", new String( Base64.getDecoder().decode( got.get( "comment" ).getAsString() ), StandardCharsets.UTF_8 ) );
		assertEquals( "", edit.getText().toString() );
		assertTrue( AppHost.waitFor( () -> rows( screen ) == 1, 10000 ) );
		AppHost.idle( 200 );
		assertTrue( AppHost.visibleTexts( screen.dmListViewChathistory ).contains( "lunch at noon? ça va" ) );

		// the connection is lost: the send that finds it down reconnects, and the next message goes through
		ClientDirectMessaging lost = screen.dmClient;
		Field socket = ClientDirectMessaging.class.getDeclaredField( "socket" );
		socket.setAccessible( true );
		( ( Socket ) socket.get( lost ) ).close();
		edit.setText( "lost" );
		screen.findViewById( R.id.img_send ).performClick();
		assertTrue( screen.dmClient != lost );
		waitConnected( screen );
		edit.setText( "back again" );
		screen.findViewById( R.id.img_send ).performClick();
		got = new JsonParser().parse( heard( side ) ).getAsJsonObject();
		assertEquals( "back again", new String( Base64.getDecoder().decode( got.get( "comment" ).getAsString() ), StandardCharsets.UTF_8 ) );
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
		logIn( me );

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
		logIn( me );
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

	/** The list's branches: empty view, "DM Deactivated" for each side of a block, a pushed DM id opened once. */
	@Test
	public void dmListBranches() throws Exception
	{
		String me = user(), blocked = user(), friend = user();
		logIn( me );
		Activity empty = launchList( new Intent( mContext, Screen1DmListActivity.class ) );
		assertTrue( AppHost.waitFor( () -> empty.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 10000 ) );
		assertEquals( View.VISIBLE, empty.findViewById( R.id.rel_lay_no_data_found ).getVisibility() );
		assertEquals( View.GONE, empty.findViewById( R.id.list_view_dm_list ).getVisibility() );

		String dead = createDm( me, blocked ), live = createDm( me, friend );
		try( Socket chat = new Socket( ServiceClient.SERVER_HOST, ClientChatroomMessaging.SERVERPORT ) )
		{
			new PrintWriter( chat.getOutputStream(), true ).println( "blockuser:{\"userid\":\"" + id( me ) + "\",\"blockeduserid\":\"" + id( blocked ) + "\",\"blockedtotype\":\"R\"}" );
			assertTrue( heard( chat ).contains( "\"status\":1" ) );
		}
		assertEquals( "You have blocked " + blocked + " unblock this user to Activate DM", tapAndAlert( dead ) );
		logIn( blocked );
		assertEquals( me + " has blocked you", tapAndAlert( dead ) );

		logIn( me );
		Intent pushed = new Intent( mContext, Screen1DmListActivity.class ).putExtra( KeyConstants.KEY_DM_ID, live )
				.putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, sRoom ).putExtra( KeyConstants.KEY_DM_USER_NAME, friend )
				.putExtra( KeyConstants.DM_USER_TYPE, "R" ).putExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS );
		Screen1DmListActivity list = ( Screen1DmListActivity ) launchList( pushed );
		Intent[] opened = new Intent[ 1 ];
		assertTrue( AppHost.waitFor( () -> ( opened[ 0 ] = AppHost.nextStarted() ) != null, 10000 ) );
		assertEquals( Screen2DmHistoryActivity.class.getName(), opened[ 0 ].getComponent().getClassName() );
		assertEquals( live, opened[ 0 ].getStringExtra( KeyConstants.KEY_DM_ID ) );
		AppHost.idle( 1000 );
		list.onRefresh();
		assertTrue( AppHost.waitFor( () -> list.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 10000 ) );
		assertNull( AppHost.nextStarted() );
	}

	// ---- set-up through the backend stand-in's HTTP API and DM socket, as another device would

	/** Taps the DM's row in my list; no conversation opens, the alert's text is returned. */
	private static String tapAndAlert( String dm ) throws Exception
	{
		Activity list = launchList( new Intent( RuntimeEnvironment.getApplication(), Screen1DmListActivity.class ) );
		ListView rows = list.findViewById( R.id.list_view_dm_list );
		assertTrue( AppHost.waitFor( () -> rows.getChildCount() > 0, 10000 ) );
		AppHost.idle( 500 );
		for( int i = 0; i < rows.getCount(); i++ )
			if( dm.equals( ( ( DmListResponce.DMList ) rows.getItemAtPosition( i ) ).dmid ) )
				rows.performItemClick( rows.getChildAt( i ), i, 0 );
		assertNull( AppHost.nextStarted() );
		return ( ( TextView ) ShadowDialog.getLatestDialog().findViewById( R.id.popup_text ) ).getText().toString();
	}

	private static Activity launchList( Intent intent )
	{
		return Robolectric.buildActivity( Screen1DmListActivity.class, intent ).setup().get();
	}

	/** The conversation, started with the intent the DM list builds for a row. */
	private Screen2DmHistoryActivity open( String dm, String other )
	{
		Intent intent = new Intent( mContext, Screen2DmHistoryActivity.class ).putExtra( KeyConstants.KEY_DM_ID, dm )
				.putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, sRoom ).putExtra( KeyConstants.KEY_DM_USER_NAME, other )
				.putExtra( KeyConstants.DM_USER_TYPE, "R" );
		return Robolectric.buildActivity( Screen2DmHistoryActivity.class, intent ).setup().get();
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

	private void logIn( String name ) throws Exception
	{
		MyPrefManager.saveData( mContext, 1, Integer.parseInt( id( name ) ) );
		MyPrefManager.saveData( mContext, 2, name );
		MyPrefManager.saveData( mContext, 9, 1 );
		MyPrefManager.saveData( mContext, 10, 1 );
		MyPrefManager.saveData( mContext, 13, "42.3601" );
		MyPrefManager.saveData( mContext, 14, "-71.0589" );
	}

	/** A fresh (unverified) Northfield account; its user name. */
	private static String user() throws Exception
	{
		String name = "dm" + RUN + "_" + IDS.size();
		JsonObject made = api( "initialsetup/user_signup.php", "email_id", name + "@northfield.edu", "user_name", name, "first_name", "Dee",
				"password", "demo1234", "university_id", "1" );
		IDS.put( name, made.getAsJsonObject( "UserDetails" ).get( "userId" ).getAsString() );
		return name;
	}

	private static String id( String name )
	{
		return IDS.get( name );
	}

	/** A DM started from room 1, as the room's post menu starts one; its id. */
	private static String createDm( String me, String other ) throws Exception
	{
		JsonObject dm = api( "dm/create_dm.php", "chatroom_id", "1", "owner_id", id( other ), "user_id", id( me ), "user_type", "R", "owner_type", "R" )
				.getAsJsonObject( "DmDetails" );
		sRoom = dm.get( "chatroom_name" ).getAsString();
		return dm.get( "dmid" ).getAsString();
	}

	private static JsonObject api( String path, String... form ) throws Exception
	{
		StringBuilder body = new StringBuilder();
		for( int i = 0; i < form.length; i += 2 )
			body.append( i == 0 ? "" : "&" ).append( form[ i ] ).append( '=' ).append( URLEncoder.encode( form[ i + 1 ], "UTF-8" ) );
		HttpURLConnection http = ( HttpURLConnection ) new URL( ServiceClient.BASE_URL + path ).openConnection();
		http.setDoOutput( true );
		try( OutputStream out = http.getOutputStream() )
		{
			out.write( body.toString().getBytes( StandardCharsets.UTF_8 ) );
		}
		try( Scanner in = new Scanner( http.getInputStream(), "UTF-8" ) )
		{
			return new JsonParser().parse( in.useDelimiter( "\\A" ).next() ).getAsJsonObject();
		}
	}

	private static Socket join( String user, String dm ) throws Exception
	{
		Socket socket = new Socket( ServiceClient.SERVER_HOST, ClientDirectMessaging.SERVERPORT );
		socket.setSoTimeout( 10000 );
		new PrintWriter( socket.getOutputStream(), true ).println( "dmjoin:{\"userid\":\"" + id( user ) + "\",\"dmid\":\"" + dm + "\"}" );
		return socket;
	}

	private static void say( Socket socket, String user, String dm, String text ) throws Exception
	{
		new PrintWriter( socket.getOutputStream(), true ).println( "dmchat:{\"dmid\":\"" + dm + "\",\"userid\":\"" + id( user ) + "\",\"usertype\":\"R\",\"comment\":\""
				+ Base64.getEncoder().encodeToString( text.getBytes( StandardCharsets.UTF_8 ) ) + "\"}" );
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
