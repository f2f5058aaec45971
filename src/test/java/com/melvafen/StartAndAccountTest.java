package com.melvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.initialsetup.Initial0UnivercityListActivityNew;
import com.melvafen.pack1.initialsetup.Initial1LoginScreenActivity;
import com.melvafen.pack1.initialsetup.Initial1SignUpScreenActivity;
import com.melvafen.pack1.initialsetup.Initial2ForgotPasswordActivity;
import com.melvafen.pack1.initialsetup.Initial3SendMeNotificationActivity;
import com.melvafen.pack1.initialsetup.Initial4ShowUnivercityStatusActivity;
import com.melvafen.pack1.initialsetup.Initial5UnivercityUnlockedActivty;
import com.melvafen.pack1.initialsetup.Initial6LiderboardActivity;
import com.melvafen.pack1.initialsetup.Initial7ForceUpdateActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, universities, sign-up, login and password jobs (J1-J6, J10-J16, J76) against the backend stand-in. */
@RunWith( RobolectricTestRunner.class )
public class StartAndAccountTest
{
	private static final String API = "http://" + ServiceClient.SERVER + "/v_5_0/api/";
	private static int sSeq;
	private Context mCtx;

	@Before
	public void setUp()
	{
		AppHost.startBackend();
		mCtx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown()
	{
		System.clearProperty( "melvafen.backend.lowestAppVersion" );
		System.clearProperty( "melvafen.backend.maintenance" );
	}

	// J1: a fresh install goes from the splash to the welcome screen
	@Test
	public void j1LaunchLoggedOutOpensWelcome() throws Exception
	{
		Activity splash = Robolectric.buildActivity( SpashScreenActivity.class ).setup().get();
		Intent next = next( 5000 );
		assertEquals( LoginSignupActivity.class.getName(), next.getComponent().getClassName() );
		assertTrue( splash.isFinishing() );
	}

	// J1: the rest of the routing table
	@Test
	public void j1RoutingTable() throws Exception
	{
		logIn( 1, 1, 1 );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		assertEquals( Screen1ChatRoomListActivityMain.class.getName(), next( 5000 ).getComponent().getClassName() );

		String u = unique();
		int id = signUp( u, "harborpoint.edu", 5, false );
		logIn( id, 5, 0 );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		assertEquals( Initial3SendMeNotificationActivity.class.getName(), next( 5000 ).getComponent().getClassName() );

		post( "initialsetup/user_unlock_notifcation.php", "user_id=" + id + "&unlock_push_notification=1" );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		assertEquals( Initial4ShowUnivercityStatusActivity.class.getName(), next( 5000 ).getComponent().getClassName() );
	}

	// J2: log in or sign up from the welcome screen
	@Test
	public void j2WelcomeOpensLoginOrSignUp() throws Exception
	{
		Activity welcome = AppHost.launch( new Intent( mCtx, LoginSignupActivity.class ) );
		assertNull( ShadowDialog.getLatestDialog() );
		welcome.findViewById( R.id.tv_login ).performClick();
		assertEquals( Initial1LoginScreenActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName() );
		welcome.findViewById( R.id.tv_sign_up_text ).performClick();
		assertEquals( Initial0UnivercityListActivityNew.class.getName(), AppHost.nextStarted().getComponent().getClassName() );
	}

	// J76: no location provider on -> the dialog, OK opens the location settings
	@Test
	public void j76TurnOnLocationDialog() throws Exception
	{
		LocationManager lm = ( LocationManager ) mCtx.getSystemService( Context.LOCATION_SERVICE );
		shadowOf( lm ).setProviderEnabled( LocationManager.GPS_PROVIDER, false );
		shadowOf( lm ).setProviderEnabled( LocationManager.NETWORK_PROVIDER, false );
		AppHost.launch( new Intent( mCtx, LoginSignupActivity.class ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals( "Plsease enable location service", dialogText( dialog ) );
		dialog.findViewById( R.id.btn_ok ).performClick();
		assertEquals( Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.nextStarted().getAction() );
	}

	// J3: the list shows every university with its lock state and count; a tap opens sign-up for it
	@Test
	public void j3UniversityListAndPick() throws Exception
	{
		Activity screen = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) );
		ListView list = screen.findViewById( R.id.list_univercity );
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 8000 ) );
		View west = row( list, "Westbrook College" ), harbor = row( list, "Harbor Point Institute" );
		assertEquals( "1241/125", text( west, R.id.tv_lock_unlock_count ) );
		assertEquals( screen.getResources().getColor( R.color.green_text ), ( ( TextView ) west.findViewById( R.id.tv_lock_unlock_count ) ).getCurrentTextColor() );
		assertEquals( "87/125", text( harbor, R.id.tv_lock_unlock_count ) );
		assertEquals( screen.getResources().getColor( R.color.gray_text ), ( ( TextView ) harbor.findViewById( R.id.tv_univ_name ) ).getCurrentTextColor() );
		row( list, "Northfield University" ).findViewById( R.id.front ).performClick();
		Intent next = AppHost.nextStarted();
		assertEquals( Initial1SignUpScreenActivity.class.getName(), next.getComponent().getClassName() );
		assertEquals( 1, next.getIntExtra( "KEY_UNIVERCITY_ID", 0 ) );
	}

	// J4: short terms filter locally, longer ones ask the server, clearing restores; nothing found alerts on this screen
	@Test
	public void j4SearchUniversities() throws Exception
	{
		Activity screen = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) );
		ListView list = screen.findViewById( R.id.list_univercity );
		EditText search = screen.findViewById( R.id.edt_search_univ );
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 8000 ) );
		search.setText( "har" );
		assertTrue( AppHost.waitFor( () -> count( list ) == 1, 5000 ) );
		assertNotNull( row( list, "Harbor Point Institute" ) );
		search.setText( "lakes" );
		assertTrue( AppHost.waitFor( () -> count( list ) == 1 && row( list, "Lakeside State University" ) != null, 5000 ) );
		screen.findViewById( R.id.img_clr_text ).performClick();
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 5000 ) );
		search.setText( "zzzz" );
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		assertEquals( "Unable to load university list, try again later.", dialogText( ShadowDialog.getLatestDialog() ) );
		assertTrue( alertOn( screen ) );
	}

	// J5: ask to be told when the university unlocks; afterwards the screen forwards to the status screen
	@Test
	public void j5SendMeNotification() throws Exception
	{
		int id = signUp( unique(), "summitridge.edu", 6, false );
		logIn( id, 6, 0 );
		Activity screen = AppHost.launch( new Intent( mCtx, Initial3SendMeNotificationActivity.class ) );
		TextView info = screen.findViewById( R.id.tv_univercity_info );
		assertTrue( AppHost.waitFor( () -> info.getText().toString().startsWith( "Summit Ridge University STILL NEEDS" ), 5000 ) );
		assertTrue( text( screen.getWindow().getDecorView(), R.id.tv_univ_count ).matches( "\\d+/125" ) );
		screen.findViewById( R.id.tv_send_me_notification ).performClick();
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialogText( dialog ).startsWith( "Success, you will receive Melvafen notification" ) );
		assertFalse( shadowOf( dialog ).isCancelable() );
		dialog.findViewById( R.id.btn_ok ).performClick();
		assertEquals( Initial4ShowUnivercityStatusActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName() );
		Activity again = AppHost.launch( new Intent( mCtx, Initial3SendMeNotificationActivity.class ) );
		assertEquals( Initial4ShowUnivercityStatusActivity.class.getName(), next( 5000 ).getComponent().getClassName() );
		assertTrue( again.isFinishing() );
	}

	// J6: unlock progress; one more verified student unlocks Pine Valley (seeded at 124) and the screen jumps to Initial5
	@Test
	public void j6UnlockProgressThenUnlocked() throws Exception
	{
		logIn( 4, 4, 0 );
		Activity screen = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		TextView left = screen.findViewById( R.id.tv_student_left_to_registration );
		assertTrue( AppHost.waitFor( () -> left.getText().length() > 0, 5000 ) );
		assertEquals( "ONLY 1 MORE STUDENTS TO UNLOCK MELVAFEN AT Pine Valley University", left.getText().toString().replaceAll( "\\s+", " " ).trim() );
		assertEquals( "124/125", text( screen.getWindow().getDecorView(), R.id.tv_univ_count ) );

		signUp( unique(), "pinevalley.edu", 4, true );
		Activity again = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		Intent next = next( 5000 );
		assertEquals( Initial5UnivercityUnlockedActivty.class.getName(), next.getComponent().getClassName() );
		assertTrue( again.isFinishing() );
		Activity unlocked = AppHost.launch( next );
		assertEquals( "Pine Valley University IS UNLOCKED", text( unlocked.getWindow().getDecorView(), R.id.tv_univ_name ) );
		assertEquals( "125/125", text( unlocked.getWindow().getDecorView(), R.id.tv_univ_count ) );
	}

	// J11: enter the app from the unlocked screen
	@Test
	public void j11EnterFromUnlocked() throws Exception
	{
		logIn( 2, 2, 0 );
		Intent intent = new Intent( mCtx, Initial5UnivercityUnlockedActivty.class );
		intent.putExtra( KeyConstants.KEY_UNIVERCITY_NAME, "Lakeside State University" ).putExtra( KeyConstants.KEY_UNIVERCITY_COUNT, "319" );
		Activity screen = AppHost.launch( intent );
		screen.findViewById( R.id.img_enter_here ).performClick();
		assertEquals( 1, MyPrefManager.getData( mCtx, 9 ) );
		Intent next = AppHost.nextStarted();
		assertEquals( Screen1ChatRoomListActivityMain.class.getName(), next.getComponent().getClassName() );
		assertTrue( ( next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
	}

	// J10: leaderboard from the status screen
	@Test
	public void j10Leaderboard() throws Exception
	{
		logIn( 6, 6, 0 );
		Activity status = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		status.findViewById( R.id.img_btn_leaderboard ).performClick();
		Intent next = AppHost.nextStarted();
		assertEquals( Initial6LiderboardActivity.class.getName(), next.getComponent().getClassName() );
		Activity board = AppHost.launch( next );
		ListView list = board.findViewById( R.id.list_lead_univercity );
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 5000 ) );
		View first = list.getAdapter().getView( 0, null, list );
		assertEquals( "1", text( first, R.id.tv_univ_rank ) );
		assertEquals( "Westbrook College", text( first, R.id.tv_univ_name ) );
		assertEquals( "1.2K students", text( first, R.id.tv_student_registered ) );
	}

	// J12: below the server's lowest supported version the splash opens the update screen; under maintenance the login opens Retry
	@Test
	public void j12ForceUpdateAndMaintenance() throws Exception
	{
		System.setProperty( "melvafen.backend.lowestAppVersion", "2.0" );
		logIn( 1, 1, 0 );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		Activity update = AppHost.launch( next( 5000 ) );
		assertEquals( Initial7ForceUpdateActivity.class, update.getClass() );
		assertEquals( "Update", text( update.getWindow().getDecorView(), R.id.btn_update ) );
		assertEquals( "Please update Melvafen to the latest version to continue.", text( update.getWindow().getDecorView(), R.id.tv_update_msg ) );
		update.findViewById( R.id.btn_update ).performClick();
		assertEquals( "market://details?id=com.melvafen", AppHost.nextStarted().getDataString() );

		System.clearProperty( "melvafen.backend.lowestAppVersion" );
		System.setProperty( "melvafen.backend.maintenance", "true" );
		login( "north_demo", "demo1234" );
		Activity maintenance = AppHost.launch( next( 5000 ) );
		assertEquals( Initial7ForceUpdateActivity.class, maintenance.getClass() );
		assertEquals( "Retry", text( maintenance.getWindow().getDecorView(), R.id.btn_update ) );
		assertEquals( "Melvafen is under maintenance now, please try again later.", text( maintenance.getWindow().getDecorView(), R.id.tv_update_msg ) );
		maintenance.findViewById( R.id.btn_update ).performClick();
		assertEquals( Initial1LoginScreenActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName() );
	}

	// J13: sign up with e-mail and user name checked, then the verify-your-email dialog and back to the welcome screen
	@Test
	public void j13SignUp() throws Exception
	{
		String u = unique();
		Initial1SignUpScreenActivity screen = signUpScreen();
		fill( screen, u + "@northfield.edu", u );
		assertTrue( AppHost.waitFor( () -> screen.btnSubmit.isEnabled(), 5000 ) );
		screen.btnSubmit.performClick();
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialogText( dialog ).contains( "verify your email address" ) );
		dialog.findViewById( R.id.btn_ok ).performClick();
		Intent next = AppHost.nextStarted();
		assertEquals( LoginSignupActivity.class.getName(), next.getComponent().getClassName() );
		assertTrue( ( next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
		assertTrue( post( "initialsetup/login.php", "user_name=" + u + "&password=secret1" ).contains( "\"confirmationStatus\":\"0\"" ) );
	}

	// J13: e-mail of another university, e-mail taken, user name taken; a name taken between check and submit
	@Test
	public void j13SignUpRejections() throws Exception
	{
		Initial1SignUpScreenActivity screen = signUpScreen();
		fill( screen, "demo@lakeside.edu", "north_demo" );
		assertTrue( AppHost.waitFor( () -> screen.tvInvalidUserName.getVisibility() == View.VISIBLE && screen.tvInvalidEmail.getVisibility() == View.VISIBLE, 5000 ) );
		assertTrue( screen.tvInvalidEmail.getText().toString().contains( "match with selected University" ) );
		assertEquals( "Username Already Exist", screen.tvInvalidUserName.getText().toString() );
		assertFalse( screen.btnSubmit.isEnabled() );

		fill( screen, "demo@northfield.edu", null );
		assertTrue( AppHost.waitFor( () -> screen.tvInvalidEmail.getText().toString().equals( "Email Id Already Exists" ), 5000 ) );

		String u = unique();
		Initial1SignUpScreenActivity racing = signUpScreen();
		fill( racing, u + "@northfield.edu", u );
		assertTrue( AppHost.waitFor( () -> racing.btnSubmit.isEnabled(), 5000 ) );
		signUp( u, "westbrook.edu", 3, false );
		racing.btnSubmit.performClick();
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		assertEquals( "Username Already Exist", dialogText( ShadowDialog.getLatestDialog() ) );
		assertEquals( "", racing.edtUserName.getText().toString() );
	}

	// J14: the terms page loads the stand-in's URL, built from the one server setting
	@Test
	public void j14TermsFromSignUp() throws Exception
	{
		signUpScreen().findViewById( R.id.btn_terms_conditions ).performClick();
		Intent next = AppHost.nextStarted();
		Activity terms = AppHost.launch( next );
		assertEquals( "Terms And Condition", text( terms.getWindow().getDecorView(), R.id.tv_activity_header ) );
		String url = shadowOf( ( WebView ) terms.findViewById( R.id.webview_terms_condition ) ).getLastLoadedUrl();
		assertEquals( API + "/setting/terms_of_service.php", url );
		assertTrue( get( url ).contains( "terms" ) );
	}

	// J15: first login: onboarding dialog, stored user, cleared tables, notification client, chat room list
	@Test
	public void j15LoginFirstTime() throws Exception
	{
		String u = unique();
		int id = signUp( u, "northfield.edu", 1, true );
		BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase( new BlockedUser( "anon", "R", 99, "someone" ) );
		MelvafenApplicationClass.setMyChatRoomListResponce( new ArrayList<>() );
		Initial1LoginScreenActivity screen = login( u, "secret1" );
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.tv_i_am_ready ).performClick();
		assertEquals( id, MyPrefManager.getData( mCtx, 1 ) );
		assertEquals( u, MyPrefManager.getData( mCtx, 2 ) );
		assertEquals( u + "@northfield.edu", MyPrefManager.getData( mCtx, 3 ) );
		assertEquals( 1, MyPrefManager.getData( mCtx, 9 ) );
		assertEquals( 1, MyPrefManager.getData( mCtx, 10 ) );
		assertEquals( false, MyPrefManager.getData( mCtx, 20 ) );
		assertEquals( 0, BlockedUserDatabaseManager.getInstance().getBlockedUserListSize() );
		assertNull( MelvafenApplicationClass.getMyChatRoomListResponce() );
		assertNotNull( ( ( MelvafenApplicationClass ) screen.getApplication() ).getNotificationClient() );
		Intent next = AppHost.nextStarted();
		assertEquals( Screen1ChatRoomListActivityMain.class.getName(), next.getComponent().getClassName() );
		assertTrue( screen.isFinishing() );
	}

	// J15: wrong password, unverified e-mail, and a locked university's user lands on Initial3
	@Test
	public void j15LoginAlertsAndLockedUniversity() throws Exception
	{
		login( "north_demo", "wrong" );
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		assertTrue( dialogText( ShadowDialog.getLatestDialog() ).startsWith( "Looks like your Username/Password don't match up" ) );

		String u = unique();
		signUp( u, "northfield.edu", 1, false );
		Activity unverified = login( u + "@northfield.edu", "secret1" );
		assertTrue( AppHost.waitFor( () -> alertOn( unverified ), 5000 ) );
		assertTrue( dialogText( ShadowDialog.getLatestDialog() ).startsWith( "Looks like your email hasn't been verified yet" ) );
		assertEquals( -1, MyPrefManager.getData( mCtx, 1 ) );

		login( "harbor_demo", "demo1234" );
		Intent next = next( 5000 );
		assertEquals( Initial3SendMeNotificationActivity.class.getName(), next.getComponent().getClassName() );
		assertEquals( 0, MyPrefManager.getData( mCtx, 9 ) );
		assertEquals( 5, MyPrefManager.getData( mCtx, 10 ) );
	}

	// J16: forgot password: sent dialog closes the screen; an unknown e-mail alerts
	@Test
	public void j16ForgotPassword() throws Exception
	{
		login( "", "" ).findViewById( R.id.tv_forgot_password ).performClick();
		Intent next = AppHost.nextStarted();
		assertEquals( Initial2ForgotPasswordActivity.class.getName(), next.getComponent().getClassName() );
		Activity screen = AppHost.launch( next );
		EditText email = screen.findViewById( R.id.email_address );
		email.setText( "nobody_" + unique() + "@northfield.edu" );
		screen.findViewById( R.id.rel_lay_recover ).performClick();
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		assertEquals( "Looks like we don't have that email. Give it another try.", dialogText( ShadowDialog.getLatestDialog() ) );

		email.setText( "demo@northfield.edu" );
		screen.findViewById( R.id.rel_lay_recover ).performClick();
		assertTrue( AppHost.waitFor( () -> "Password sent to your email id".equals( dialogText( ShadowDialog.getLatestDialog() ) ), 5000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		assertTrue( screen.isFinishing() );
	}

	// ---- setup and reading aids

	private void logIn( int userId, int univId, int univStatus )
	{
		MyPrefManager.saveData( mCtx, 1, userId );
		MyPrefManager.saveData( mCtx, 10, univId );
		MyPrefManager.saveData( mCtx, 9, univStatus );
	}

	private Initial1LoginScreenActivity login( String name, String password ) throws Exception
	{
		Initial1LoginScreenActivity screen = ( Initial1LoginScreenActivity ) AppHost.launch( new Intent( mCtx, Initial1LoginScreenActivity.class ) );
		if( name.length() > 0 )
		{
			screen.edtUserName.setText( name );
			screen.edtPassword.setText( password );
			screen.btnSubmit.performClick();
		}
		return screen;
	}

	private Initial1SignUpScreenActivity signUpScreen() throws Exception
	{
		return ( Initial1SignUpScreenActivity ) AppHost.launch( new Intent( mCtx, Initial1SignUpScreenActivity.class ).putExtra( "KEY_UNIVERCITY_ID", 1 ) );
	}

	/** Types into the sign-up form as a person would, moving focus field by field (null leaves the user name). */
	private void fill( Initial1SignUpScreenActivity screen, String email, String userName )
	{
		screen.edtUserFirstName.requestFocus();
		screen.edtUserFirstName.setText( "Tess" );
		screen.edtEmailaddress.requestFocus();
		screen.edtEmailaddress.setText( email );
		screen.edtUserName.requestFocus();
		if( userName != null )
		{
			screen.edtUserName.setText( userName );
			screen.edtPassword.requestFocus();
			screen.edtPassword.setText( "secret1" );
		}
		// Robolectric reports the focused field only when told, as a device does on its own
		shadowOf( screen ).setCurrentFocus( screen.getWindow().getDecorView().findFocus() );
	}

	/** A new account through the stand-in's API (setup, not the job under test); returns its user id. */
	private int signUp( String userName, String domain, int univId, boolean verified ) throws Exception
	{
		String email = userName + "@" + domain;
		String body = post( "initialsetup/user_signup.php", "email_id=" + email + "&university_id=" + univId + "&user_name=" + userName
				+ "&first_name=Tess&password=secret1" );
		Matcher m = Pattern.compile( "\"userId\":\"(\\d+)\"" ).matcher( body );
		assertTrue( body, m.find() );
		if( verified )
			get( API + "initialsetup/verify_email.php?email=" + URLEncoder.encode( email, "UTF-8" ) );
		return Integer.parseInt( m.group( 1 ) );
	}

	private static String unique()
	{
		return "t4u" + Long.toString( System.currentTimeMillis() % 100000000L, 36 ) + ( ++sSeq );
	}

	private Intent next( long ms ) throws InterruptedException
	{
		Intent[] found = new Intent[ 1 ];
		AppHost.waitFor( () -> ( found[ 0 ] = AppHost.nextStarted() ) != null, ms );
		assertNotNull( "no activity started", found[ 0 ] );
		return found[ 0 ];
	}

	private static int count( ListView list )
	{
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row the list shows for a university, or null. */
	private static View row( ListView list, String name )
	{
		for( int i = 0; i < count( list ); i++ )
		{
			View row = list.getAdapter().getView( i, null, list );
			if( name.equals( text( row, R.id.tv_univ_name ) ) )
				return row;
		}
		return null;
	}

	/** True when the latest dialog is shown on that screen (built on the activity, not the application). */
	private static boolean alertOn( Activity screen )
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && ( ( ContextWrapper ) dialog.getContext() ).getBaseContext() == screen;
	}

	private static String text( View parent, int id )
	{
		return ( ( TextView ) parent.findViewById( id ) ).getText().toString();
	}

	private static String dialogText( Dialog dialog )
	{
		return dialog == null ? null : text( dialog.getWindow().getDecorView(), R.id.popup_text );
	}

	private static String post( String route, String form ) throws Exception
	{
		HttpURLConnection c = ( HttpURLConnection ) new URL( API + route ).openConnection();
		c.setDoOutput( true );
		try( OutputStream out = c.getOutputStream() )
		{
			out.write( form.getBytes( "UTF-8" ) );
		}
		return read( c.getInputStream() );
	}

	private static String get( String url ) throws Exception
	{
		return read( new URL( url ).openStream() );
	}

	private static String read( InputStream in ) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[ 4096 ];
		for( int n; ( n = in.read( buf ) ) > 0; )
			bytes.write( buf, 0, n );
		in.close();
		return bytes.toString( "UTF-8" );
	}
}
