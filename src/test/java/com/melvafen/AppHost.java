package com.melvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvafen.pack0.modelclasses.NotificationCountResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;

import standin.backend.BackendServer;

/** The host's part under Robolectric, shared by the start and the tests: starts the backend stand-in,
 * lets the main looper run while answers arrive, launches the activity the app started last; and the
 * tests' one copy of each step: what login stores, other users acting through the stand-in's API and sockets. */
public class AppHost
{
	/** Starts the backend stand-in and gives the installed app the signature a device gives it. */
	public static void startBackend()
	{
		BackendServer.start();
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).getInternalMutablePackageInfo( "com.melvafen" ).signatures =
				new Signature[] { new Signature( "0102030405060708" ) };
	}

	/** Runs the main looper (clock and real time) until the condition holds or the time is up. */
	public static boolean waitFor( BooleanSupplier condition, long timeoutMs ) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while( true )
		{
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 50 ) );
			if( condition.getAsBoolean() )
				return true;
			if( System.currentTimeMillis() > end )
				return false;
			Thread.sleep( 10 );
		}
	}

	public static void idle( long ms ) throws InterruptedException
	{
		waitFor( () -> false, ms );
	}

	/** The intent the app started last, or null. */
	public static Intent nextStarted()
	{
		return shadowOf( RuntimeEnvironment.getApplication() ).getNextStartedActivity();
	}

	/** The activity the app starts next (waited for), which must be of that class unless it is null. */
	public static Intent started( Class< ? > cls ) throws InterruptedException
	{
		Intent[] next = new Intent[ 1 ];
		assertTrue( "no activity started", waitFor( () -> ( next[ 0 ] = nextStarted() ) != null, 10000 ) );
		if( cls != null )
			assertEquals( cls.getName(), next[ 0 ].getComponent().getClassName() );
		return next[ 0 ];
	}

	/** Launches, as a device would, the activity that an intent the app built names. */
	@SuppressWarnings( "unchecked" )
	public static Activity launch( Intent intent ) throws Exception
	{
		Class< ? extends Activity > cls = ( Class< ? extends Activity > ) Class.forName( intent.getComponent().getClassName() );
		return Robolectric.buildActivity( cls, intent ).setup().get();
	}

	/** The texts a person sees on the screen. */
	public static String visibleTexts( View view )
	{
		if( view.getVisibility() != View.VISIBLE )
			return "";
		StringBuilder texts = new StringBuilder();
		if( view instanceof TextView && ( ( TextView ) view ).getText().length() > 0 )
			texts.append( ( ( TextView ) view ).getText() ).append( " | " );
		if( view instanceof ViewGroup )
			for( int i = 0; i < ( ( ViewGroup ) view ).getChildCount(); i++ )
				texts.append( visibleTexts( ( ( ViewGroup ) view ).getChildAt( i ) ) );
		return texts.toString();
	}

	public static void screenshot( Activity activity, File file ) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap( Math.max( root.getWidth(), 1 ), Math.max( root.getHeight(), 1 ), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		file.getParentFile().mkdirs();
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}

	/** The task list the device reports: that screen on top. */
	public static void onTop( ComponentName screen )
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen;
		shadowOf( ( ActivityManager ) RuntimeEnvironment.getApplication().getSystemService( Context.ACTIVITY_SERVICE ) )
				.setTasks( Collections.singletonList( task ) );
	}

	/** A private field's value, for what the host reaches and no screen shows (a socket to break, a stand-in's store). */
	public static Object field( Object owner, String name ) throws Exception
	{
		Field field = owner.getClass().getDeclaredField( name );
		field.setAccessible( true );
		return field.get( owner );
	}

	public static String text( View root, int id )
	{
		return ( ( TextView ) root.findViewById( id ) ).getText().toString();
	}

	public static String text( Activity screen, int id )
	{
		return text( screen.getWindow().getDecorView(), id );
	}

	/** The message of the alert on screen, or "" when none shows. */
	public static String dialogText()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : text( dialog.getWindow().getDecorView(), R.id.popup_text );
	}

	/** The message of the alert on screen, which is then closed; "" when none shows. */
	public static String told()
	{
		String text = dialogText();
		if( ShadowDialog.getLatestDialog() != null )
			ShadowDialog.getLatestDialog().dismiss();
		return text;
	}

	/** What the screens tell when a request failed. */
	public static final String HICCUP = "MelvaFen had a hiccup. Try again in a couple seconds.";

	// ---- what login and the location finder store, other users and the backend stand-in

	/** Stores what login writes for a user (id, name, university status and id) and the position the location
	 * finder writes; a null name or position is left out. */
	public static void logIn( int userId, String userName, int univId, int univStatus, String lat, String lng )
	{
		Context app = RuntimeEnvironment.getApplication();
		MyPrefManager.saveData( app, 1, userId );
		MyPrefManager.saveData( app, 2, userName );
		MyPrefManager.saveData( app, 9, univStatus );
		MyPrefManager.saveData( app, 10, univId );
		MyPrefManager.saveData( app, 13, lat );
		MyPrefManager.saveData( app, 14, lng );
	}

	/** Starts the in-app notification client as login does and waits for the answer to its join; the count of
	 * join answers, which a reconnect raises. */
	public static int[] startNotificationClient() throws Exception
	{
		int[] joins = { 0 };
		MelvafenApplicationClass.getEventBus().register( new Object()
		{
			@Subscribe
			public void joined( NotificationCountResponce counts )
			{
				joins[ 0 ]++;
			}
		} );
		( ( MelvafenApplicationClass ) RuntimeEnvironment.getApplication() ).startNotificationClient( null );
		assertTrue( waitFor( () -> joins[ 0 ] > 0, 10000 ) );
		return joins;
	}

	private static int sSeq;

	/** A user name no test used before. */
	public static String unique( String prefix )
	{
		return prefix + Long.toString( System.currentTimeMillis() % 100000000L, 36 ) + "_" + ++sSeq;
	}

	/** A new account made through the API as the sign-up screen makes it, verified when asked; its UserDetails. */
	public static JSONObject signUp( String userName, String domain, int univId, boolean verified ) throws Exception
	{
		String email = userName + "@" + domain;
		JSONObject user = new JSONObject( api( "initialsetup/user_signup.php", "email_id", email, "university_id", "" + univId, "user_name", userName,
				"first_name", "Tess", "password", "secret1" ) ).getJSONObject( "UserDetails" );
		if( verified )
			api( "initialsetup/verify_email.php?email=" + URLEncoder.encode( email, "UTF-8" ) );
		return user;
	}

	/** A fresh (unverified) Northfield account; its user id. */
	public static int newUser() throws Exception
	{
		return signUp( unique( "t" ), "northfield.edu", 1, false ).getInt( "userId" );
	}

	/** A chat room the user creates at the place (icon_music), as the create screen asks the stand-in; its id. */
	public static String room( int user, String name, double lat, double lng ) throws Exception
	{
		return say( 240, line( "createchatroom", "userid", user, "chatroomname", name, "chatroomlat", lat, "chatroomlng", lng,
				"imagename", "icon_music" ) ).get( 0 ).getString( "chatroomId" );
	}

	/** A post by the user, as "R" (real) or "A" (anonymous), tagging the user ids given, sent as the user's own app would; its chat id. */
	public static String post( int user, String room, String type, String text, String... tagged ) throws Exception
	{
		return say( 239, line( "join", "userid", user, "chatroomid", room ), line( "chat", "userid", user, "chatroomid", room, "usertype", type,
				"taggeduserids", String.join( ",", tagged ), "comment", b64( text ) ) ).get( 1 ).getString( "chatid" );
	}

	/** The user's vote on a post: 1 up, 2 down. */
	public static void vote( int user, String room, String chatId, int type ) throws Exception
	{
		say( 239, line( "join", "userid", user, "chatroomid", room ), line( "vote", "userid", user, "chatroomid", room, "chatid", chatId,
				"usertype", "R", "votetype", type ) );
	}

	/** A DM the user starts with the owner of a post in the room, as the post's menu does; its DmDetails. */
	public static JSONObject dm( int user, int owner, String room ) throws Exception
	{
		return new JSONObject( api( "dm/create_dm.php", "user_id", "" + user, "owner_id", "" + owner, "chatroom_id", room, "user_type", "R",
				"owner_type", "R" ) ).getJSONObject( "DmDetails" );
	}

	/** The logged-in user blocks the author of a new post (as "R" or "A") as the app does: Block in the post's thread. */
	public static void block( int author, String type ) throws Exception
	{
		String room = room( author, "Blocking", -45, 45 ), post = post( author, room, type, "block me" );
		Screen3ChatRoomReplyActivity thread = ( Screen3ChatRoomReplyActivity ) launch( new Intent( RuntimeEnvironment.getApplication(),
				Screen3ChatRoomReplyActivity.class ).putExtra( KeyConstants.KEY_PARENT_CHAT_ID, post ).putExtra( KeyConstants.KEY_CHAT_ROOM_ID, room ) );
		assertTrue( waitFor( () -> thread.chatHistoryListAdapter != null && thread.progressBarConnecting.getVisibility() != View.VISIBLE, 10000 ) );
		thread.findViewById( R.id.img_share ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_block_container ).performClick();
		assertTrue( waitFor( thread::isFinishing, 10000 ) );
	}

	/** Calls the stand-in's HTTP API as another device would: a form POST of names and values, or a GET without them. */
	public static String api( String route, String... form ) throws Exception
	{
		HttpURLConnection http = ( HttpURLConnection ) new URL( ServiceClient.BASE_URL + route ).openConnection();
		if( form.length > 0 )
		{
			StringBuilder body = new StringBuilder();
			for( int i = 0; i < form.length; i += 2 )
				body.append( i == 0 ? "" : "&" ).append( form[ i ] ).append( '=' ).append( URLEncoder.encode( form[ i + 1 ], "UTF-8" ) );
			http.setDoOutput( true );
			try( OutputStream out = http.getOutputStream() )
			{
				out.write( body.toString().getBytes( "UTF-8" ) );
			}
		}
		try( Scanner in = new Scanner( http.getInputStream(), "UTF-8" ) )
		{
			return in.useDelimiter( "\\A" ).hasNext() ? in.next() : "";
		}
	}

	/** A socket command in the app's form, verb:{json}, every value a string. */
	public static String line( String verb, Object... keysAndValues ) throws Exception
	{
		JSONObject json = new JSONObject();
		for( int i = 0; i < keysAndValues.length; i += 2 )
			json.put( ( String ) keysAndValues[ i ], String.valueOf( keysAndValues[ i + 1 ] ) );
		return verb + ":" + json;
	}

	/** Sends the lines to a socket port of the stand-in as another user's app would; all it answered until it closed. */
	public static List< JSONObject > say( int port, String... lines ) throws Exception
	{
		List< JSONObject > answers = new ArrayList<>();
		try( Socket socket = new Socket( ServiceClient.SERVER_HOST, port ) )
		{
			socket.setSoTimeout( 10000 );
			for( String line : lines )
				socket.getOutputStream().write( ( line + "\n" ).getBytes( "UTF-8" ) );
			socket.shutdownOutput();
			Scanner in = new Scanner( socket.getInputStream(), "UTF-8" );
			while( in.hasNextLine() )
				answers.add( new JSONObject( in.nextLine() ) );
		}
		return answers;
	}

	/** The requests (URL?form) the app sent while the server failed. */
	public static final List< String > failedRequests = Collections.synchronizedList( new ArrayList<>() );

	/** From now on every request of the app whose URL holds the route ("" for all) is answered with a server error, the
	 * others by the stand-in; null sends them all to the stand-in again. */
	public static void failServer( String route ) throws Exception
	{
		failedRequests.clear();
		Field adapter = ServiceClient.class.getDeclaredField( "mRestAdapter" );
		adapter.setAccessible( true );
		adapter.set( ServiceClient.getInstance(), route == null ? null : new RestAdapter.Builder().setEndpoint( ServiceClient.BASE_URL ).setClient( request ->
		{
			if( !request.getUrl().contains( route ) )
				return new UrlConnectionClient().execute( request );
			ByteArrayOutputStream form = new ByteArrayOutputStream();
			if( request.getBody() != null )
				request.getBody().writeTo( form );
			failedRequests.add( request.getUrl() + "?" + form );
			return new Response( request.getUrl(), 500, "Server Error", Collections.emptyList(), null );
		} ).build() );
	}

	/** How many times the failing server was asked for the route (a part of URL?form), once the app stopped asking;
	 * those requests are then forgotten. */
	public static long tries( String route ) throws InterruptedException
	{
		waitFor( () -> asked( route ) >= 3, 20000 );
		idle( 500 );
		long tries = asked( route );
		failedRequests.removeIf( url -> url.contains( route ) );
		return tries;
	}

	private static long asked( String route )
	{
		synchronized( failedRequests )
		{
			return failedRequests.stream().filter( url -> url.contains( route ) ).count();
		}
	}

	/** The Base64 a chat message travels in. */
	public static String b64( String text ) throws Exception
	{
		return Base64.encodeToString( text.getBytes( "UTF-8" ), Base64.NO_WRAP );
	}
}
