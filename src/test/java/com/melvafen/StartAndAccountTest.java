/*
 * Drives the app's start, university, sign-up, login and password screens under Robolectric
 * against a local backend: each test launches screens, types and clicks as a user would, then
 * checks which screen opens next, which dialog shows, what the numbered MyPrefManager keys hold
 * and how often a request reached the server. setUp starts the backend and takes the application
 * context before every test, and tearDown undoes the two kinds of server state tests change, so no
 * test depends on the order tests run in. The helpers at the end open and fill the login and
 * sign-up forms and read list rows and dialogs.
 */
package com.melvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import com.melvafen.pack0.utilities.Utilities;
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

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RestAdapter;

/** Start, universities, sign-up, login and password jobs (J1-J6, J10-J16, J76) against the backend stand-in. */
@RunWith( RobolectricTestRunner.class )
public class StartAndAccountTest
{
	/**
	 * The application context, taken anew in every setUp; used to build intents and read the
	 * preference store.
	 */
	private Context mCtx;

	@Before
	public void setUp()
	{
		// Runs before every test, so each test can count on the backend answering before its first
		// screen opens.
		AppHost.startBackend();
		mCtx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception
	{
		// Runs after every test, failing ones included, so a forced failure or a changed version
		// or maintenance setting never reaches the next test.
		AppHost.failServer( null );
		System.clearProperty( "melvafen.backend.lowestAppVersion" );
		System.clearProperty( "melvafen.backend.maintenance" );
	}

	// J1: a fresh install goes from the splash to the welcome screen
	@Test
	public void j1LaunchLoggedOutOpensWelcome() throws Exception
	{
		// setup() drives the splash through create, start and resume, and the splash routes during
		// that, so the started screen can be checked right after it.
		Activity splash = Robolectric.buildActivity( SpashScreenActivity.class ).setup().get();
		AppHost.started( LoginSignupActivity.class );
		assertTrue( splash.isFinishing() );
	}

	// J1: the rest of the routing table
	@Test
	public void j1RoutingTable() throws Exception
	{
		// Each block stores a different login state and builds a fresh splash, since a splash
		// routes only while it is being set up.
		AppHost.logIn( 1, null, 1, 1, null, null );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		AppHost.started( Screen1ChatRoomListActivityMain.class );

		// A unique name keeps this sign-up from clashing with users made earlier against the same
		// backend; the returned userId is reused for the login and the API call below.
		String id = AppHost.signUp( AppHost.unique( "t4u" ), "harborpoint.edu", 5, false ).getString( "userId" );
		AppHost.logIn( Integer.parseInt( id ), null, 5, 0, null, null );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		AppHost.started( Initial3SendMeNotificationActivity.class );

		// Asks the server to note the unlock-notification request for this user, so the next
		// splash routes to the status screen rather than to Initial3 again.
		AppHost.api( "initialsetup/user_unlock_notifcation.php", "user_id", id, "unlock_push_notification", "1" );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		AppHost.started( Initial4ShowUnivercityStatusActivity.class );

		// the status request fails (no server answers): the screen login opens for a locked university, which asks again
		Field adapter = ServiceClient.class.getDeclaredField( "mRestAdapter" );
		adapter.setAccessible( true );
		adapter.set( ServiceClient.getInstance(), new RestAdapter.Builder().setEndpoint( "http://127.0.0.1:1" ).build() );
		try
		{
			Robolectric.buildActivity( SpashScreenActivity.class ).setup();
			AppHost.started( Initial3SendMeNotificationActivity.class );
		}
		finally
		{
			// Put back in finally because the ServiceClient instance keeps the field across tests,
			// even when the check above fails.
			adapter.set( ServiceClient.getInstance(), null );
		}
	}

	// J2: log in or sign up from the welcome screen
	@Test
	public void j2WelcomeOpensLoginOrSignUp() throws Exception
	{
		// With the location providers left as Robolectric has them, no dialog is shown; j76 turns
		// them off to get one.
		Activity welcome = AppHost.launch( new Intent( mCtx, LoginSignupActivity.class ) );
		assertNull( ShadowDialog.getLatestDialog() );
		// Both taps are on the same welcome screen, and the started intents are checked one after
		// the other.
		welcome.findViewById( R.id.tv_login ).performClick();
		AppHost.started( Initial1LoginScreenActivity.class );
		welcome.findViewById( R.id.tv_sign_up_text ).performClick();
		AppHost.started( Initial0UnivercityListActivityNew.class );
	}

	// J76: no location provider on -> the dialog, OK opens the location settings
	@Test
	public void j76TurnOnLocationDialog() throws Exception
	{
		LocationManager lm = ( LocationManager ) mCtx.getSystemService( Context.LOCATION_SERVICE );
		// Both providers are turned off, so the screen finds no location provider enabled.
		shadowOf( lm ).setProviderEnabled( LocationManager.GPS_PROVIDER, false );
		shadowOf( lm ).setProviderEnabled( LocationManager.NETWORK_PROVIDER, false );
		AppHost.launch( new Intent( mCtx, LoginSignupActivity.class ) );
		assertEquals( "Plsease enable location service", AppHost.dialogText() );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		// The OK button's intent is read as the next started one and only its action is checked.
		assertEquals( Settings.ACTION_LOCATION_SOURCE_SETTINGS, AppHost.nextStarted().getAction() );
	}

	// J3: the list shows every university with its lock state and count; a tap opens sign-up for it
	@Test
	public void j3UniversityListAndPick() throws Exception
	{
		Activity screen = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) );
		ListView list = screen.findViewById( R.id.list_univercity );
		// The list fills from the server, so the test polls until all six rows are there or eight
		// seconds pass.
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 8000 ) );
		View west = row( list, "Westbrook College" ), harbor = row( list, "Harbor Point Institute" );
		// Westbrook's "1241/125" must show in green_text, while Harbor Point's "87/125" row has
		// its name in gray_text.
		assertEquals( "1241/125", AppHost.text( west, R.id.tv_lock_unlock_count ) );
		assertEquals( screen.getResources().getColor( R.color.green_text ), ( ( TextView ) west.findViewById( R.id.tv_lock_unlock_count ) ).getCurrentTextColor() );
		assertEquals( "87/125", AppHost.text( harbor, R.id.tv_lock_unlock_count ) );
		assertEquals( screen.getResources().getColor( R.color.gray_text ), ( ( TextView ) harbor.findViewById( R.id.tv_univ_name ) ).getCurrentTextColor() );
		// The tap goes to the row's front view; Northfield is passed on to sign-up as university
		// id 1.
		row( list, "Northfield University" ).findViewById( R.id.front ).performClick();
		assertEquals( 1, AppHost.started( Initial1SignUpScreenActivity.class ).getIntExtra( "KEY_UNIVERCITY_ID", 0 ) );
		// the list opened again (as on rotation) leaves the first screen's rows inflated from the first screen
		ListView again = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) ).findViewById( R.id.list_univercity );
		assertTrue( AppHost.waitFor( () -> count( again ) == 6, 8000 ) );
		// getView with no convertView inflates a new row, and its context is still the first
		// screen.
		assertSame( screen, list.getAdapter().getView( 0, null, list ).getContext() );
	}

	// J4: short terms filter locally, longer ones ask the server, clearing restores; nothing found alerts on this screen
	@Test
	public void j4SearchUniversities() throws Exception
	{
		Activity screen = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) );
		ListView list = screen.findViewById( R.id.list_univercity );
		EditText search = screen.findViewById( R.id.edt_search_univ );
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 8000 ) );
		// "har" stands for a short term and "lakes" for a longer one; each must leave one matching
		// row.
		search.setText( "har" );
		assertTrue( AppHost.waitFor( () -> count( list ) == 1, 5000 ) );
		assertNotNull( row( list, "Harbor Point Institute" ) );
		search.setText( "lakes" );
		assertTrue( AppHost.waitFor( () -> count( list ) == 1 && row( list, "Lakeside State University" ) != null, 5000 ) );
		// The clear button must bring back all six rows.
		screen.findViewById( R.id.img_clr_text ).performClick();
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 5000 ) );
		// the box is cleared before the server's answer arrives: the full list stays
		search.setText( "lakes" );
		screen.findViewById( R.id.img_clr_text ).performClick();
		// A hidden progress bar means the late server answer has been handled, so the count read
		// after it shows whether that answer replaced the full list.
		assertTrue( AppHost.waitFor( () -> screen.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 5000 ) );
		assertEquals( 6, count( list ) );
		// "zzzz" matches no university, and alertOn makes sure the alert sits on this screen and
		// not on the application.
		search.setText( "zzzz" );
		assertTrue( AppHost.waitFor( () -> alertOn( screen ), 5000 ) );
		assertEquals( "Unable to load university list, try again later.", AppHost.dialogText() );
	}

	// J5: ask to be told when the university unlocks; afterwards the screen forwards to the status screen
	@Test
	public void j5SendMeNotification() throws Exception
	{
		// A new user at university 6 is signed up and logged in, so the screen has a real
		// registration count to show.
		AppHost.logIn( AppHost.signUp( AppHost.unique( "t4u" ), "summitridge.edu", 6, false ).getInt( "userId" ), null, 6, 0, null, null );
		Activity screen = AppHost.launch( new Intent( mCtx, Initial3SendMeNotificationActivity.class ) );
		TextView info = screen.findViewById( R.id.tv_univercity_info );
		// The info text comes from the server, so the test waits for it to begin with the
		// university's name.
		assertTrue( AppHost.waitFor( () -> info.getText().toString().startsWith( "Summit Ridge University STILL NEEDS" ), 5000 ) );
		// Any count out of 125 passes, because other tests may have added users to this
		// university.
		assertTrue( AppHost.text( screen, R.id.tv_univ_count ).matches( "\\d+/125" ) );
		screen.findViewById( R.id.tv_send_me_notification ).performClick();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().startsWith( "Success, you will receive Melvafen notification" ), 5000 ) );
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The success dialog cannot be cancelled, so OK is the only way on.
		assertFalse( shadowOf( dialog ).isCancelable() );
		dialog.findViewById( R.id.btn_ok ).performClick();
		AppHost.started( Initial4ShowUnivercityStatusActivity.class );
		// Once the request is stored, opening the screen again forwards to the status screen at
		// once and finishes itself.
		Activity again = AppHost.launch( new Intent( mCtx, Initial3SendMeNotificationActivity.class ) );
		AppHost.started( Initial4ShowUnivercityStatusActivity.class );
		assertTrue( again.isFinishing() );
	}

	// J6: unlock progress; one more verified student unlocks Pine Valley (seeded at 124) and the screen jumps to Initial5
	@Test
	public void j6UnlockProgressThenUnlocked() throws Exception
	{
		AppHost.logIn( 4, null, 4, 0, null, null );
		Activity screen = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		TextView left = screen.findViewById( R.id.tv_student_left_to_registration );
		assertTrue( AppHost.waitFor( () -> left.getText().length() > 0, 5000 ) );
		// Whitespace runs are collapsed so the layout's line breaks don't affect the comparison.
		assertEquals( "ONLY 1 MORE STUDENTS TO UNLOCK MELVAFEN AT Pine Valley University", left.getText().toString().replaceAll( "\\s+", " " ).trim() );
		assertEquals( "124/125", AppHost.text( screen, R.id.tv_univ_count ) );

		// A verified sign-up at Pine Valley takes its count from 124 to 125, which unlocks it.
		AppHost.signUp( AppHost.unique( "t4u" ), "pinevalley.edu", 4, true );
		Activity again = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		// The relaunched status screen starts Initial5, and that intent is then opened to read its
		// texts.
		Activity unlocked = AppHost.launch( AppHost.started( Initial5UnivercityUnlockedActivty.class ) );
		assertTrue( again.isFinishing() );
		assertEquals( "Pine Valley University IS UNLOCKED", AppHost.text( unlocked, R.id.tv_univ_name ) );
		assertEquals( "125/125", AppHost.text( unlocked, R.id.tv_univ_count ) );
	}

	// J11: enter the app from the unlocked screen
	@Test
	public void j11EnterFromUnlocked() throws Exception
	{
		AppHost.logIn( 2, null, 2, 0, null, null );
		Intent intent = new Intent( mCtx, Initial5UnivercityUnlockedActivty.class );
		// These are the two extras the unlocked screen reads for its name and count.
		intent.putExtra( KeyConstants.KEY_UNIVERCITY_NAME, "Lakeside State University" ).putExtra( KeyConstants.KEY_UNIVERCITY_COUNT, "319" );
		Activity screen = AppHost.launch( intent );
		screen.findViewById( R.id.img_enter_here ).performClick();
		// Key 9 holds 1 after the tap, and CLEAR_TASK on the chat list intent drops the setup
		// screens from the task.
		assertEquals( 1, MyPrefManager.getData( mCtx, 9 ) );
		assertTrue( ( AppHost.started( Screen1ChatRoomListActivityMain.class ).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
	}

	// J10: leaderboard from the status screen
	@Test
	public void j10Leaderboard() throws Exception
	{
		AppHost.logIn( 6, null, 6, 0, null, null );
		Activity status = AppHost.launch( new Intent( mCtx, Initial4ShowUnivercityStatusActivity.class ) );
		status.findViewById( R.id.img_btn_leaderboard ).performClick();
		// The leaderboard is opened from the intent the status screen's button started.
		Activity board = AppHost.launch( AppHost.started( Initial6LiderboardActivity.class ) );
		ListView list = board.findViewById( R.id.list_lead_univercity );
		assertTrue( AppHost.waitFor( () -> count( list ) == 6, 5000 ) );
		// Only row 0 is read, so ranking order and the shortened count "1.2K" are checked on the
		// first row alone.
		View first = list.getAdapter().getView( 0, null, list );
		assertEquals( "1", AppHost.text( first, R.id.tv_univ_rank ) );
		assertEquals( "Westbrook College", AppHost.text( first, R.id.tv_univ_name ) );
		assertEquals( "1.2K students", AppHost.text( first, R.id.tv_student_registered ) );
	}

	// J12: below the server's lowest supported version the splash opens the update screen; under maintenance the login opens Retry
	@Test
	public void j12ForceUpdateAndMaintenance() throws Exception
	{
		// The backend reads this property; tearDown clears it as well in case the test stops
		// early.
		System.setProperty( "melvafen.backend.lowestAppVersion", "2.0" );
		AppHost.logIn( 1, null, 1, 0, null, null );
		Robolectric.buildActivity( SpashScreenActivity.class ).setup();
		Activity update = AppHost.launch( AppHost.started( Initial7ForceUpdateActivity.class ) );
		assertEquals( "Update", AppHost.text( update, R.id.btn_update ) );
		assertEquals( "Please update Melvafen to the latest version to continue.", AppHost.text( update, R.id.tv_update_msg ) );
		update.findViewById( R.id.btn_update ).performClick();
		// The Update button opens the store page for the app's package.
		assertEquals( "market://details?id=com.melvafen", AppHost.nextStarted().getDataString() );

		// Cleared here so the second half meets only the maintenance answer, not the version
		// check.
		System.clearProperty( "melvafen.backend.lowestAppVersion" );
		System.setProperty( "melvafen.backend.maintenance", "true" );
		login( "north_demo", "demo1234" );
		Activity maintenance = AppHost.launch( AppHost.started( Initial7ForceUpdateActivity.class ) );
		assertEquals( "Retry", AppHost.text( maintenance, R.id.btn_update ) );
		assertEquals( "Melvafen is under maintenance now, please try again later.", AppHost.text( maintenance, R.id.tv_update_msg ) );
		// Retry leads back to the login screen.
		maintenance.findViewById( R.id.btn_update ).performClick();
		AppHost.started( Initial1LoginScreenActivity.class );
	}

	// J13: sign up with e-mail and user name checked, then the verify-your-email dialog and back to the welcome screen
	@Test
	public void j13SignUp() throws Exception
	{
		String u = AppHost.unique( "t4u" );
		Initial1SignUpScreenActivity screen = signUpScreen();
		fill( screen, u + "@northfield.edu", u );
		// Submit stays disabled until the server's e-mail and user-name checks pass, hence the
		// wait.
		assertTrue( AppHost.waitFor( () -> screen.btnSubmit.isEnabled(), 5000 ) );
		screen.btnSubmit.performClick();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().contains( "verify your email address" ), 5000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		assertTrue( ( AppHost.started( LoginSignupActivity.class ).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
		// Logging in straight through the API shows the server stored the user with
		// confirmationStatus "0"; "secret1" is the password fill types.
		assertTrue( AppHost.api( "initialsetup/login.php", "user_name", u, "password", "secret1" ).contains( "\"confirmationStatus\":\"0\"" ) );
	}

	// J13: e-mail of another university, e-mail taken, user name taken; a name taken between check and submit
	@Test
	public void j13SignUpRejections() throws Exception
	{
		Initial1SignUpScreenActivity screen = signUpScreen();
		// A lakeside.edu address on a form opened for university 1, with the existing name
		// north_demo, should fail both checks at once.
		fill( screen, "demo@lakeside.edu", "north_demo" );
		assertTrue( AppHost.waitFor( () -> screen.tvInvalidUserName.getVisibility() == View.VISIBLE && screen.tvInvalidEmail.getVisibility() == View.VISIBLE, 5000 ) );
		assertTrue( screen.tvInvalidEmail.getText().toString().contains( "match with selected University" ) );
		assertEquals( "Username Already Exist", screen.tvInvalidUserName.getText().toString() );
		assertFalse( screen.btnSubmit.isEnabled() );

		// Passing null leaves the user name as it is, so only the e-mail is checked again and is
		// now found taken.
		fill( screen, "demo@northfield.edu", null );
		assertTrue( AppHost.waitFor( () -> screen.tvInvalidEmail.getText().toString().equals( "Email Id Already Exists" ), 5000 ) );

		String u = AppHost.unique( "t4u" );
		Initial1SignUpScreenActivity racing = signUpScreen();
		fill( racing, u + "@northfield.edu", u );
		assertTrue( AppHost.waitFor( () -> racing.btnSubmit.isEnabled(), 5000 ) );
		// The name is taken at the server after the form's check passed but before submit.
		AppHost.signUp( u, "westbrook.edu", 3, false );
		racing.btnSubmit.performClick();
		assertTrue( AppHost.waitFor( () -> "Username Already Exist".equals( AppHost.dialogText() ), 5000 ) );
		// After the rejection the user-name field is emptied.
		assertEquals( "", racing.edtUserName.getText().toString() );
	}

	// J13: the e-mail check takes a one-letter name and a top-level domain longer than four letters
	@Test
	public void j13SignUpShortEmailName() throws Exception
	{
		Initial1SignUpScreenActivity screen = signUpScreen();
		// A one-letter local part must still let submit turn on.
		fill( screen, "a@northfield.edu", AppHost.unique( "t4u" ) );
		assertTrue( AppHost.waitFor( () -> screen.btnSubmit.isEnabled(), 5000 ) );
		// Checked directly on Utilities: "college" is a seven-letter top-level domain.
		assertTrue( Utilities.isEmailValid( "tess@north.college" ) );
	}

	// J14: the terms screen shows its header and gives its WebView the terms page, built from the one server setting
	@Test
	public void j14TermsFromSignUp() throws Exception
	{
		signUpScreen().findViewById( R.id.btn_terms_conditions ).performClick();
		Activity terms = AppHost.launch( AppHost.started( TermsAndConditionActivity.class ) );
		assertEquals( "Terms And Condition", AppHost.text( terms, R.id.tv_activity_header ) );
		WebView web = terms.findViewById( R.id.webview_terms_condition );
		// The expected URL is built from ServiceClient.SERVER, so it tracks the one server
		// setting.
		assertEquals( "http://" + ServiceClient.SERVER + "/v_5_0/api//setting/terms_of_service.php", shadowOf( web ).getLastLoadedUrl() );
		// on a device without that mail app a mailto link is still taken
		shadowOf( RuntimeEnvironment.getApplication() ).checkActivities( true );
		assertTrue( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "mailto:someone@mail.example" ) );
	}

	// J15: first login: onboarding dialog, stored user, cleared tables, notification client, chat room list
	@Test
	public void j15LoginFirstTime() throws Exception
	{
		String u = AppHost.unique( "t4u" );
		int id = AppHost.signUp( u, "northfield.edu", 1, true ).getInt( "userId" );
		// A blocked user and a non-null chat room list are set first, so the test can see login
		// clear them.
		BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase( new BlockedUser( "anon", "R", 99, "someone" ) );
		MelvafenApplicationClass.setMyChatRoomListResponce( new ArrayList<>() );
		Initial1LoginScreenActivity screen = login( u, "secret1" );
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 5000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.tv_i_am_ready ).performClick();
		// The stored id, name and e-mail must match this sign-up.
		assertEquals( id, MyPrefManager.getData( mCtx, 1 ) );
		assertEquals( u, MyPrefManager.getData( mCtx, 2 ) );
		assertEquals( u + "@northfield.edu", MyPrefManager.getData( mCtx, 3 ) );
		assertEquals( 1, MyPrefManager.getData( mCtx, 9 ) );
		assertEquals( 1, MyPrefManager.getData( mCtx, 10 ) );
		assertEquals( false, MyPrefManager.getData( mCtx, 20 ) );
		assertEquals( 0, BlockedUserDatabaseManager.getInstance().getBlockedUserListSize() );
		assertNull( MelvafenApplicationClass.getMyChatRoomListResponce() );
		assertNotNull( ( ( MelvafenApplicationClass ) screen.getApplication() ).getNotificationClient() );
		AppHost.started( Screen1ChatRoomListActivityMain.class );
		assertTrue( screen.isFinishing() );
	}

	// J15: wrong password, unverified e-mail, and a locked university's user lands on Initial3
	@Test
	public void j15LoginAlertsAndLockedUniversity() throws Exception
	{
		// An existing user with the wrong password.
		login( "north_demo", "wrong" );
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().startsWith( "Looks like your Username/Password don't match up" ), 5000 ) );

		String u = AppHost.unique( "t4u" );
		AppHost.signUp( u, "northfield.edu", 1, false );
		// Logs in by e-mail address rather than user name, for a user signed up as unverified.
		Activity unverified = login( u + "@northfield.edu", "secret1" );
		assertTrue( AppHost.waitFor( () -> alertOn( unverified ), 5000 ) );
		assertTrue( AppHost.dialogText().startsWith( "Looks like your email hasn't been verified yet" ) );
		// -1 under key 1 shows no user was stored for the unverified login.
		assertEquals( -1, MyPrefManager.getData( mCtx, 1 ) );

		// harbor_demo belongs to a university that is still locked.
		login( "harbor_demo", "demo1234" );
		AppHost.started( Initial3SendMeNotificationActivity.class );
		assertEquals( 0, MyPrefManager.getData( mCtx, 9 ) );
		assertEquals( 5, MyPrefManager.getData( mCtx, 10 ) );
	}

	// J16: forgot password: sent dialog closes the screen; an unknown e-mail alerts
	@Test
	public void j16ForgotPassword() throws Exception
	{
		login( "", "" ).findViewById( R.id.tv_forgot_password ).performClick();
		Activity screen = AppHost.launch( AppHost.started( Initial2ForgotPasswordActivity.class ) );
		EditText email = screen.findViewById( R.id.email_address );
		email.setText( AppHost.unique( "nobody_" ) + "@northfield.edu" );
		screen.findViewById( R.id.rel_lay_recover ).performClick();
		assertTrue( AppHost.waitFor( () -> "Looks like we don't have that email. Give it another try.".equals( AppHost.dialogText() ), 5000 ) );

		email.setText( "demo@northfield.edu" );
		screen.findViewById( R.id.rel_lay_recover ).performClick();
		assertTrue( AppHost.waitFor( () -> "Password sent to your email id".equals( AppHost.dialogText() ), 5000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		assertTrue( screen.isFinishing() );
	}

	// J3-J16: a request the server keeps failing is sent three times in all; then the screens that tell the user do
	@Test
	public void failedRequestsAreTriedThreeTimes() throws Exception
	{
		String u = AppHost.unique( "t4u" );
		Initial1SignUpScreenActivity signUp = signUpScreen();
		fill( signUp, u + "@northfield.edu", u );
		assertTrue( AppHost.waitFor( () -> signUp.btnSubmit.isEnabled(), 5000 ) );
		// From here every request fails; each tries() count below is read right after the action
		// that sends that request.
		AppHost.failServer( "" );
		signUp.btnSubmit.performClick();
		assertEquals( 3, AppHost.tries( "user_signup.php" ) );
		// told() must give HICCUP, the message the screens show once all three tries have failed.
		assertEquals( AppHost.HICCUP, AppHost.told() );
		// Filling a fresh form sends both the e-mail and the user-name checks, and each is tried
		// three times.
		fill( signUpScreen(), u + "@northfield.edu", u );
		assertEquals( 3, AppHost.tries( "verification.php?email_id" ) );
		assertEquals( 3, AppHost.tries( "verification.php?user_name" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );

		// The list loads on launch, and typing a term sends the search request.
		Activity list = AppHost.launch( new Intent( mCtx, Initial0UnivercityListActivityNew.class ) );
		assertEquals( 3, AppHost.tries( "universities_list.php" ) );
		( ( EditText ) list.findViewById( R.id.edt_search_univ ) ).setText( "lakes" );
		assertEquals( 3, AppHost.tries( "universities_search_api.php" ) );

		Activity password = AppHost.launch( new Intent( mCtx, Initial2ForgotPasswordActivity.class ) );
		( ( EditText ) password.findViewById( R.id.email_address ) ).setText( "demo@northfield.edu" );
		password.findViewById( R.id.rel_lay_recover ).performClick();
		assertEquals( 3, AppHost.tries( "forgot_pwd.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );

		// A logged-in user is needed for the count and notification requests of Initial3.
		AppHost.logIn( 6, null, 6, 0, null, null );
		Activity notify = AppHost.launch( new Intent( mCtx, Initial3SendMeNotificationActivity.class ) );
		assertEquals( 3, AppHost.tries( "registration_count.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		notify.findViewById( R.id.tv_send_me_notification ).performClick();
		assertEquals( 3, AppHost.tries( "user_unlock_notifcation.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		// The leaderboard's request is the last one checked.
		AppHost.launch( new Intent( mCtx, Initial6LiderboardActivity.class ) );
		assertEquals( 3, AppHost.tries( "univesity_with_most_reg.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
	}

	// ---- setup and reading aids

	private Initial1LoginScreenActivity login( String name, String password ) throws Exception
	{
		// launch returns a plain Activity, so the cast gives access to the screen's fields.
		Initial1LoginScreenActivity screen = ( Initial1LoginScreenActivity ) AppHost.launch( new Intent( mCtx, Initial1LoginScreenActivity.class ) );
		// An empty name only opens the screen without submitting, as j16 needs.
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
		// Every sign-up screen here is opened for university id 1, so the e-mails in these tests
		// use northfield.edu.
		return ( Initial1SignUpScreenActivity ) AppHost.launch( new Intent( mCtx, Initial1SignUpScreenActivity.class ).putExtra( "KEY_UNIVERCITY_ID", 1 ) );
	}

	/** Types into the sign-up form as a person would, moving focus field by field (null leaves the user name). */
	private void fill( Initial1SignUpScreenActivity screen, String email, String userName )
	{
		// Focus moves into each field before its text is set, so leaving the previous field
		// happens in the order a person would cause.
		screen.edtUserFirstName.requestFocus();
		screen.edtUserFirstName.setText( "Tess" );
		screen.edtEmailaddress.requestFocus();
		screen.edtEmailaddress.setText( email );
		screen.edtUserName.requestFocus();
		// With no user name, focus stays on the user-name field and the password is left empty.
		if( userName != null )
		{
			screen.edtUserName.setText( userName );
			screen.edtPassword.requestFocus();
			screen.edtPassword.setText( "secret1" );
		}
		// Robolectric reports the focused field only when told, as a device does on its own
		shadowOf( screen ).setCurrentFocus( screen.getWindow().getDecorView().findFocus() );
	}

	private static int count( ListView list )
	{
		// Before the first load the list has no adapter, which counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row the list shows for a university, or null. */
	private static View row( ListView list, String name )
	{
		for( int i = 0; i < count( list ); i++ )
		{
			// Each call inflates a new row with no view to reuse, so the row returned is not the
			// one on screen.
			View row = list.getAdapter().getView( i, null, list );
			if( name.equals( AppHost.text( row, R.id.tv_univ_name ) ) )
				return row;
		}
		return null;
	}

	/** True when the latest dialog is shown on that screen (built on the activity, not the application). */
	private static boolean alertOn( Activity screen )
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's context is unwrapped one level and compared with the screen by identity; a
		// dialog built on the application context fails this.
		return dialog != null && dialog.isShowing() && ( ( ContextWrapper ) dialog.getContext() ).getBaseContext() == screen;
	}
}
