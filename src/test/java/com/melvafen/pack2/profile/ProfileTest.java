/*
 * Drives the profile screens end to end under Robolectric, with a backend started by AppHost
 * before each test. The screens covered are the own real and anonymous tabs, photo change by
 * camera and gallery through cropping, edits of name, bio and anonymous handle, other users'
 * profiles, the blocked-user list, and retries of failing requests. Each test logs in through
 * AppHost, and taps queue intents that AppHost.nextStarted hands to AppHost.launch. Because
 * results arrive asynchronously, tests poll with AppHost.waitFor until they show up as visible
 * text, stored preferences or server JSON, which the profile helper fetches for comparison.
 */
package com.melvafen.pack2.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvafen.AppHost;
import com.melvafen.InternalStorageContentProvider;
import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.pack0.adapter.BlockedUserListAdapter;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.modelclasses.BlockedUserResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack5.settings.Screen1SettingsActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: own profile, photo, edits, anonymous handle, other users' profiles, blocked users (J52-J55, J57-J59). */
@RunWith( RobolectricTestRunner.class )
public class ProfileTest
{
	/**
	 * The Robolectric application, used as the Context for intents, preferences, files and
	 * resources where no activity is at hand.
	 */
	private MelvafenApplicationClass mApp;

	@Before
	public void setUp()
	{
		// Runs before every test so each one can sign up, log in and call the API through AppHost.
		AppHost.startBackend();
		mApp = ( MelvafenApplicationClass ) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception
	{
		// Passing null is the counterpart of the failServer call in
		// failedRequestsAreTriedThreeTimes, so that test's failing mode does not carry into the
		// tests after it.
		AppHost.failServer( null );
	}

	@Test
	public void j52OwnProfileFromMenuAndFromOwnAvatarStoresWhatTheTabsRead() throws Exception
	{
		// User 1 named north_demo is the fixed account; its first name is expected to be Nora
		// below.
		AppHost.logIn( 1, "north_demo", 1, 1, null, null );
		// Fetched from the server first, so the expected counts and names come from the server
		// record rather than being hard-coded.
		JSONObject server = profile( "1" );
		Activity settings = Robolectric.buildActivity( Screen1SettingsActivity.class ).setup().get();
		settings.findViewById( R.id.rel_lay_profile ).performClick();
		// The settings row only queues the intent; nextStarted takes it and launch actually starts
		// the own-profile screen.
		Activity own = AppHost.launch( AppHost.nextStarted() );
		Fragment real = tab( own, Screen1RealProfileFragment.class );

		// the profile load stores what the tabs read
		assertEquals( server.getString( "userAnonymousName" ), MyPrefManager.getData( own, 17 ) );
		// The first name is checked against a literal, unlike the other fields, which are read
		// from the server record.
		assertEquals( "Nora", MyPrefManager.getData( own, 18 ) );
		assertEquals( server.getString( "userBio" ), MyPrefManager.getData( own, 19 ) );
		assertEquals( server.getString( "profilePic" ), MyPrefManager.getData( own, 22 ) );
		assertEquals( server.getString( "numberOfAnonymousPosts" ), MyPrefManager.getData( own, 24 ) );
		// getInt makes this an Integer while the post counts are Strings, so the assertion also
		// pins the type the preference holds.
		assertEquals( server.getInt( "numberOfAnnonymousUpvotes" ), MyPrefManager.getData( own, 34 ) );

		String texts = AppHost.visibleTexts( real.getView() );
		// The expected strings show visible texts joined by " | ", so name and @handle must appear
		// next to each other. count adds the plural, e.g. "5" gives "5 POSTS".
		assertTrue( texts, texts.contains( "Nora | @north_demo | " ) && texts.contains( count( server.getString( "numberOfPosts" ), " POST" ) ) );
		own.findViewById( R.id.tv_tab_anonymous ).performClick();
		// Tapping the anonymous label must move the pager to index 1, the second tab.
		assertEquals( 1, ( ( ViewPager ) own.findViewById( R.id.view_pager_profile ) ).getCurrentItem() );
		texts = AppHost.visibleTexts( tab( own, Screen2AnonymousProfileFragment.class ).getView() );
		assertTrue( texts, texts.contains( "@" + server.getString( "userAnonymousName" ) + " | " )
				&& texts.contains( count( server.getString( "numberOfAnonymousPosts" ), " POST" ) ) );
		// from the menu the home icon opens the menu
		own.findViewById( R.id.img_home_icon ).performClick();
		// A visible expandable layout shows the icon opened the menu here instead of closing the
		// screen.
		assertEquals( View.VISIBLE, own.findViewById( R.id.rel_lay_expandable ).getVisibility() );

		// from my own avatar in a post the home icon goes back to the post
		Intent fromChat = new Intent( own, Screen1OwnProfileActivity.class );
		// Opening with this extra marks the launch as coming from a post, which changes what the
		// home icon does below.
		fromChat.putExtra( KeyConstants.IS_PROFILE_FROM_CHAT, KeyConstants.IS_PROFILE_FROM_CHAT );
		Activity ownFromChat = AppHost.launch( fromChat );
		tab( ownFromChat, Screen1RealProfileFragment.class );
		ownFromChat.findViewById( R.id.img_home_icon ).performClick();
		// isFinishing shows the icon closed the screen, returning to whatever opened it.
		assertTrue( ownFromChat.isFinishing() );
	}

	@Test
	public void j53ChangePhotoByCameraAndByGallery() throws Exception
	{
		// A newly made user is used rather than user 1, whose stored picture the other tests
		// compare with the server.
		AppHost.logIn( AppHost.newUser(), null, 1, 1, null, null );
		Activity own = AppHost.launch( new Intent( mApp, Screen1OwnProfileActivity.class ) );
		Fragment real = tab( own, Screen1RealProfileFragment.class );
		ImageView picture = ( ImageView ) real.getView().findViewById( R.id.img_profile_image );

		// camera: without external storage it is told to write through the app's content provider, which keeps the
		// photo in the app's files (written here directly: closing a provider's file descriptor fails under Robolectric)
		ShadowActivity.IntentForResult camera = pickMedia( own, real, R.id.rel_lay_camera );
		// The camera branch is recognised by this action plus an EXTRA_OUTPUT of the provider URI,
		// where the camera is told to write.
		assertEquals( MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction() );
		assertEquals( InternalStorageContentProvider.CONTENT_URI, camera.intent.getParcelableExtra( MediaStore.EXTRA_OUTPUT ) );
		// The file name is where the photo is read back from; a 40x30 red image serves as the
		// captured photo.
		try( OutputStream out = new FileOutputStream( new File( mApp.getFilesDir(), "temp_photo.jpg" ) ) )
		{
			photo( 40, 30 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		// RESULT_OK with no data, as a camera returns after writing to EXTRA_OUTPUT; the fragment
		// then starts the cropper that cropAndUpload runs.
		shadowOf( own ).receiveResult( camera.intent, Activity.RESULT_OK, null );
		// Expected side 30 is the shorter side of 40x30, so the cropped square is as large as the
		// photo allows.
		String first = cropAndUpload( own, picture, 30 );

		// gallery: the picked image is copied, cropped and uploaded
		ShadowActivity.IntentForResult gallery = pickMedia( own, real, R.id.rel_lay_gallary );
		assertEquals( Intent.ACTION_PICK, gallery.intent.getAction() );
		// The picked image goes to the cache directory and returns as a file Uri in the result's
		// data, the way a gallery app answers ACTION_PICK.
		File picked = new File( mApp.getCacheDir(), "picked.jpg" );
		try( OutputStream out = new FileOutputStream( picked ) )
		{
			photo( 20, 50 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		shadowOf( own ).receiveResult( gallery.intent, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( picked ) ) );
		// 20x50 gives a 20-pixel square; a URL different from the camera upload shows the second
		// upload replaced the first.
		assertNotEquals( first, cropAndUpload( own, picture, 20 ) );
	}

	@Test
	public void j54EditFirstNameAnonymousNameAndBio() throws Exception
	{
		JSONObject me = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		// A second user exists only so its anonymous name can be requested by the first and
		// refused as taken.
		JSONObject other = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		String held = other.getString( "userAnonymousName" );
		AppHost.logIn( me.getInt( "userId" ), me.getString( "userName" ), 1, 1, null, null );
		ActivityController< Screen1OwnProfileActivity > profile = Robolectric.buildActivity( Screen1OwnProfileActivity.class ).setup();
		Fragment real = tab( profile.get(), Screen1RealProfileFragment.class );
		real.getView().findViewById( R.id.img_edit_profile ).performClick();
		Activity edit = AppHost.launch( AppHost.nextStarted() );
		// The edit screen must show the logged-in username with its @ prefix before anything is
		// changed.
		assertTrue( AppHost.visibleTexts( edit.getWindow().getDecorView() ).contains( "@" + me.getString( "userName" ) ) );
		( ( EditText ) edit.findViewById( R.id.edt_first_name ) ).setText( "Rowan" );
		( ( EditText ) edit.findViewById( R.id.edt_anonymous_name ) ).setText( held );
		( ( EditText ) edit.findViewById( R.id.edt_bio_info ) ).setText( "Chemistry, second year" );
		// All three fields are saved at once, so the refusal below must block the whole save, not
		// only the handle.
		edit.findViewById( R.id.tv_save ).performClick();
		// another user's handle is refused with the server's message; the old one stays
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null, 10000 ) );
		assertEquals( "The anonymous name " + held + " is taken", AppHost.dialogText() );
		// The stored handle is still the one from sign-up and the screen stays open, so a refused
		// save changes nothing locally.
		assertEquals( me.getString( "userAnonymousName" ), MyPrefManager.getData( edit, 17 ) );
		assertFalse( edit.isFinishing() );

		// Changes the other user's handle on the server, so held is no longer taken and the
		// repeated save can succeed.
		AppHost.api( "initialsetup/anonymous_name_edit.php", "user_id", other.getString( "userId" ) );
		edit.findViewById( R.id.tv_save ).performClick();
		// Finishing the edit screen is how a successful save shows itself.
		assertTrue( AppHost.waitFor( edit::isFinishing, 10000 ) );

		// Pause and resume make the real tab show the edited values before its texts are read.
		profile.pause().resume();
		String texts = AppHost.visibleTexts( real.getView() );
		assertTrue( texts, texts.contains( "Rowan | " ) && texts.contains( "Chemistry, second year | " ) );
		// Server record and local preference must both carry the new first name and the once-taken
		// handle.
		JSONObject server = profile( me.getString( "userId" ) );
		assertEquals( "Rowan", server.getString( "userFirstName" ) );
		assertEquals( held, server.getString( "userAnonymousName" ) );
		assertEquals( held, MyPrefManager.getData( edit, 17 ) );
	}

	@Test
	public void j55NewAnonymousHandleIsStoredAndShown() throws Exception
	{
		JSONObject me = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		AppHost.logIn( me.getInt( "userId" ), me.getString( "userName" ), 1, 1, null, null );
		// Uses a controller rather than launch so the profile can be paused and resumed after the
		// change.
		ActivityController< Screen1OwnProfileActivity > profile = Robolectric.buildActivity( Screen1OwnProfileActivity.class ).setup();
		profile.get().findViewById( R.id.tv_tab_anonymous ).performClick();
		Fragment anonymous = tab( profile.get(), Screen2AnonymousProfileFragment.class );
		anonymous.getView().findViewById( R.id.img_edit_profile ).performClick();
		// The edit icon on the anonymous tab opens the handle-change screen, taken from the queued
		// intent.
		Activity change = AppHost.launch( AppHost.nextStarted() );
		// counters as a profile load leaves them for a user with anonymous posts
		MyPrefManager.saveData( change, 34, 4 );
		MyPrefManager.saveData( change, 24, "3" );
		change.findViewById( R.id.tv_save ).performClick();
		// Saving first opens a confirmation popup; its OK button starts the change.
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_okay ).performClick();
		assertTrue( AppHost.waitFor( change::isFinishing, 10000 ) );

		String handle = ( String ) MyPrefManager.getData( change, 17 );
		// A new handle must differ from the sign-up one and match the server's record, showing the
		// server picks it.
		assertNotEquals( me.getString( "userAnonymousName" ), handle );
		assertEquals( profile( me.getString( "userId" ) ).getString( "userAnonymousName" ), handle );
		assertEquals( 0, MyPrefManager.getData( change, 34 ) );
		assertEquals( "0", MyPrefManager.getData( change, 24 ) );
		profile.pause().resume();
		// After resume the anonymous tab shows the new handle with its @ prefix.
		assertTrue( AppHost.visibleTexts( anonymous.getView() ).contains( "@" + handle + " | " ) );
	}

	@Test
	public void anonymousHandleRefusedShowsAlertAndKeepsTheOldOne() throws Exception
	{
		// User 999999 has no server record, so the handle change cannot succeed.
		AppHost.logIn( 999999, "nobody", 1, 1, null, null );
		// The stored handle is set first so the test can show a failure leaves it untouched.
		MyPrefManager.saveData( mApp, 17, "Green123" );
		Activity change = AppHost.launch( new Intent( mApp, Screen2EditAnonymousProfileActivity.class ).putExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME, "Green123" ) );
		change.findViewById( R.id.tv_save ).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById( R.id.btn_okay ).performClick();
		// Waits for a dialog other than the confirmation, i.e. the alert that follows the failed
		// request.
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != confirm, 10000 ) );
		assertEquals( "Something went wrong", AppHost.dialogText() );
		// The old handle stays stored and the screen stays open after the refusal.
		assertEquals( "Green123", MyPrefManager.getData( change, 17 ) );
		assertFalse( change.isFinishing() );
	}

	@Test
	public void j57OtherUsersRealProfile() throws Exception
	{
		JSONObject other = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		String id = other.getString( "userId" );
		// Gives the other user a first name and bio through the API, so the screen has known
		// values to show.
		AppHost.api( "initialsetup/user_profile_edit.php", "user_id", id, "first_name", "Kim", "bio", "Rower" );
		AppHost.api( "initialsetup/user_fb_tw_links.php", "user_id", id, "link_type", "twitter", "twitter_url", "https://twitter.com/kim,4242" );
		Activity screen = AppHost.launch( new Intent( mApp, Screen3OtherUserProfileActivity.class ).putExtra( KeyConstants.KEY_USER_ID, id ) );
		// Waits for the first name as the sign that the profile request has answered.
		assertTrue( AppHost.waitFor( () -> AppHost.visibleTexts( screen.getWindow().getDecorView() ).contains( "Kim | " ), 10000 ) );
		String texts = AppHost.visibleTexts( screen.getWindow().getDecorView() );
		// A new user has 0 posts and 0 upvotes; count's rule adds no S at 0, matching "0 POST" and
		// "0 UPVOTE".
		assertTrue( texts, texts.contains( "Kim | @" + other.getString( "userName" ) + " | Rower | 0 POST | 0 UPVOTE | " ) );

		screen.findViewById( R.id.img_share_via_twitter ).performClick();
		assertEquals( "twitter://user?user_id=4242", AppHost.nextStarted().getDataString() );

		// a user the server has no data for: the alert, and the icons open nothing
		Activity unknown = AppHost.launch( new Intent( mApp, Screen3OtherUserProfileActivity.class ).putExtra( KeyConstants.KEY_USER_ID, "999999" ) );
		// An id with no server data brings the "No Data Found" alert instead of a profile.
		assertTrue( AppHost.waitFor( () -> "No Data Found".equals( AppHost.dialogText() ), 10000 ) );
		unknown.findViewById( R.id.img_share_via_twitter ).performClick();
		// No intent is queued, so with no loaded links the Twitter icon opens nothing.
		assertNull( AppHost.nextStarted() );
	}

	/** The system recreates my profile in a new process (no static set): the tabs show the profile once it has loaded. */
	@Test
	public void ownProfileRecreatedAfterTheProcessDied() throws Exception
	{
		AppHost.logIn( 1, "north_demo", 1, 1, null, null );
		ActivityController< Screen1OwnProfileActivity > profile = Robolectric.buildActivity( Screen1OwnProfileActivity.class ).setup();
		tab( profile.get(), Screen1RealProfileFragment.class );
		// Both fields are static, so set(null, null) clears them as a fresh process would leave
		// them.
		for( String name : new String[] { "mUserdetails", "mProgressBar" } )
		{
			Field field = Screen1RealProfileFragment.class.getDeclaredField( name );
			field.setAccessible( true );
			field.set( null, null );
		}
		// Recreation rebuilds activity and fragments with those fields empty; the tab must still
		// fill in once the profile loads again.
		profile.recreate();
		String texts = AppHost.visibleTexts( tab( profile.get(), Screen1RealProfileFragment.class ).getView() );
		assertTrue( texts, texts.contains( count( profile( "1" ).getString( "numberOfPosts" ), " POST" ) ) );
	}

	@Test
	public void j58OtherUsersAnonymousProfile() throws Exception
	{
		JSONObject other = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		String handle = other.getString( "userAnonymousName" );
		Activity screen = AppHost.launch( new Intent( mApp, Screen4OthersAnonymousProfileActivity.class )
				.putExtra( KeyConstants.KEY_USER_ID, other.getString( "userId" ) ).putExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME, handle ) );
		// The progress bar going GONE marks the end of the profile load, after which the texts are
		// read.
		assertTrue( AppHost.waitFor( () -> screen.findViewById( R.id.progress_bar ).getVisibility() == View.GONE, 10000 ) );
		String texts = AppHost.visibleTexts( screen.getWindow().getDecorView() );
		assertTrue( texts, texts.contains( "@" + handle + " | " ) && texts.contains( "0 POST | " ) && texts.contains( "0 UPVOTE | " ) );
		Drawable circle = ( ( ImageView ) screen.findViewById( R.id.img_profile_image ) ).getDrawable();
		// The last three characters of the handle are dropped and the rest lower-cased, e.g.
		// Green123 gives green.
		String colour = handle.substring( 0, handle.length() - 3 ).toLowerCase();
		// The avatar must come from the drawable img_<colour>_circle, compared by resource id
		// through the shadow.
		assertEquals( mApp.getResources().getIdentifier( "img_" + colour + "_circle", "drawable", mApp.getPackageName() ), shadowOf( circle ).getCreatedFromResId() );
	}

	/** J59: a user blocked in a thread is listed; Unblock (over the notification client) empties the list. */
	@Test
	public void j59BlockedUsersListUnblockAndEmpty() throws Exception
	{
		JSONObject me = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		JSONObject other = AppHost.signUp( AppHost.unique( "t9" ), "northfield.edu", 1, false );
		AppHost.logIn( me.getInt( "userId" ), me.getString( "userName" ), 1, 1, null, null );
		// Blocks the other user as a real, not anonymous, user before the list screen loads.
		AppHost.block( other.getInt( "userId" ), "R" );
		// Started before the list opens because the unblock request goes through this client.
		AppHost.startNotificationClient();

		Activity settings = Robolectric.buildActivity( Screen1SettingsActivity.class ).setup().get();
		settings.findViewById( R.id.img_block_user ).performClick();
		Activity blocked = AppHost.launch( AppHost.nextStarted() );
		ListView list = ( ListView ) blocked.findViewById( R.id.list_blocked_users );
		// Polled until exactly one row appears for the one blocked user.
		assertTrue( AppHost.waitFor( () -> list.getChildCount() == 1, 10000 ) );
		String name = other.getString( "userName" );
		// The row shows Unblock and then the username with its first letter upper-cased, e.g. kim
		// becomes Kim.
		assertEquals( "Unblock | " + name.substring( 0, 1 ).toUpperCase() + name.substring( 1 ) + " | ", AppHost.visibleTexts( list.getChildAt( 0 ) ) );

		// Tapping the status text on the row sends the unblock.
		list.getChildAt( 0 ).findViewById( R.id.tv_user_status ).performClick();
		TextView empty = ( TextView ) blocked.findViewById( R.id.tv_no_blocked_users );
		assertTrue( AppHost.waitFor( () -> empty.getVisibility() == View.VISIBLE, 10000 ) );
		assertEquals( "YOU HAVE NO BLOCKED USERS.", empty.getText().toString() );
		assertEquals( View.GONE, list.getVisibility() );
		// The local blocked-user table must be empty too, not just the list view hidden.
		assertEquals( 0, BlockedUserDatabaseManager.getInstance().getBlockedUserListSize() );
		// Stopped here so the client does not keep running after this test.
		mApp.getNotificationClient().stopClient();

		// a row recycled from a user whose picture is still loading to an anonymous one keeps the anonymous image
		ArrayList< BlockedUserResponce.BlockedUsers > users = new Gson().fromJson( "{BlockedUsers:[{userType:R,userName:kim,profilePic:'http://"
				+ ServiceClient.SERVER + "/twitter/profile_images/blocked/a.png'},{userType:A,userAnonymousName:Green123}]}", BlockedUserResponce.class ).BlockedUsers;
		// The adapter gets two rows directly: a real user whose picture URL points at the server,
		// and an anonymous user.
		BlockedUserListAdapter adapter = new BlockedUserListAdapter( ( Screen5BlockUserListActivity ) blocked, users, null );
		// The view from row 0 is passed back as convertView for row 1, so the anonymous row reuses
		// a view whose picture load may still be pending.
		ImageView picture = adapter.getView( 1, adapter.getView( 0, null, list ), list ).findViewById( R.id.img_user_profile_pic );
		Drawable anonymous = picture.getDrawable();
		// waitFor must return false: the picture stays the anonymous image for the full two
		// seconds, so the late load did not overwrite it.
		assertFalse( AppHost.waitFor( () -> picture.getDrawable() != anonymous, 2000 ) );
	}

	/** J52-J59: a request the server keeps failing is sent three times in all; then the screens that tell the user do. */
	@Test
	public void failedRequestsAreTriedThreeTimes() throws Exception
	{
		AppHost.logIn( 1, "north_demo", 1, 1, null, null );
		// Makes the server fail requests for the rest of this test.
		AppHost.failServer( "" );
		AppHost.launch( new Intent( mApp, Screen1OwnProfileActivity.class ) );
		// Three calls to the endpoint means the first attempt plus two retries.
		assertEquals( 3, AppHost.tries( "user_profile.php" ) );
		AppHost.launch( new Intent( mApp, Screen3OtherUserProfileActivity.class ).putExtra( KeyConstants.KEY_USER_ID, "2" ) );
		// 3 again after a second screen, so tries is not a running total since the start of the
		// test.
		assertEquals( 3, AppHost.tries( "user_profile.php" ) );
		AppHost.launch( new Intent( mApp, Screen4OthersAnonymousProfileActivity.class ).putExtra( KeyConstants.KEY_USER_ID, "2" )
				.putExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME, "Green123" ) );
		assertEquals( 3, AppHost.tries( "user_profile.php" ) );
		// told gives what was shown to the user; the anonymous-profile screen must report HICCUP
		// after its last try fails.
		assertEquals( AppHost.HICCUP, AppHost.told() );
		AppHost.launch( new Intent( mApp, Screen5BlockUserListActivity.class ) );
		assertEquals( 3, AppHost.tries( "blocked_users_list.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		Activity change = AppHost.launch( new Intent( mApp, Screen2EditAnonymousProfileActivity.class ).putExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME, "Green123" ) );
		change.findViewById( R.id.tv_save ).performClick();
		// The confirmation's OK sends the handle change, which must also be tried three times and
		// then reported.
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_okay ).performClick();
		assertEquals( 3, AppHost.tries( "anonymous_name_edit.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
	}

	/** The user's profile as the stand-in holds it. */
	private static JSONObject profile( String userId ) throws Exception
	{
		// Only the UserDetails object of the response is returned, the part the tests compare
		// against.
		return new JSONObject( AppHost.api( "initialsetup/user_profile.php", "user_id", userId ) ).getJSONObject( "UserDetails" );
	}

	// ---- screens

	/** The profile tab of that kind once the profile has loaded. */
	private static < T extends Fragment > T tab( Activity own, Class< T > kind ) throws Exception
	{
		// A one-element array because the lambda may only capture effectively final variables but
		// must hand back the fragment.
		Object[] found = { null };
		assertTrue( AppHost.waitFor( () -> {
			// The cast means every caller must pass a Screen1OwnProfileActivity; a fragment
			// without a view does not count as loaded.
			for( Fragment f : ( ( Screen1OwnProfileActivity ) own ).getSupportFragmentManager().getFragments() )
				if( kind.isInstance( f ) && f.getView() != null )
					found[0] = f;
			return found[0] != null;
		}, 10000 ) );
		// The cast cannot fail, since waitFor only succeeds after a fragment of kind was stored.
		return kind.cast( found[0] );
	}

	private static String count( String n, String noun )
	{
		// S is added only above 1: "0" gives "0 POST", "1" gives "1 POST", "3" gives "3 POSTS".
		// parseInt throws if n is not a number.
		return n + noun + ( Integer.parseInt( n ) > 1 ? "S" : "" );
	}

	private static Bitmap photo( int width, int height )
	{
		// A solid red ARGB_8888 bitmap; only its width and height matter to the crop checks.
		Bitmap photo = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		photo.eraseColor( Color.RED );
		return photo;
	}

	/** Taps the picture, then camera or gallery in the popup; the intent the fragment started. */
	private static ShadowActivity.IntentForResult pickMedia( Activity own, Fragment real, int choice )
	{
		// Tapping the picture opens a popup whose camera or gallery row starts the media activity
		// for a result.
		real.getView().findViewById( R.id.img_change_profile_image ).performClick();
		ShadowDialog.getLatestDialog().findViewById( choice ).performClick();
		return shadowOf( own ).getNextStartedActivityForResult();
	}

	/** Runs the crop screen the fragment started, hands its result back and waits for the new picture; its URL. */
	private String cropAndUpload( Activity own, ImageView picture, int size ) throws Exception
	{
		// The crop intent is the one started after the camera or gallery result was handed back,
		// so it must be read after that.
		ShadowActivity.IntentForResult crop = shadowOf( own ).getNextStartedActivityForResult();
		// Runs CropImage with the fragment's own intent, so it crops the file that was chosen.
		Activity cropper = Robolectric.buildActivity( CropImage.class, crop.intent ).setup().get();
		// The stored picture URL is read before the crop result is delivered, so the wait below
		// can see it change.
		String before = ( String ) MyPrefManager.getData( own, 22 );
		// The cropper's result code and intent are passed back unchanged, which makes the fragment
		// upload the crop.
		shadowOf( own ).receiveResult( crop.intent, shadowOf( cropper ).getResultCode(), shadowOf( cropper ).getResultIntent() );
		// Uploads can take longer than other calls, hence a 15000-millisecond wait.
		assertTrue( AppHost.waitFor( () -> !before.equals( MyPrefManager.getData( own, 22 ) ), 15000 ) );
		String url = ( String ) MyPrefManager.getData( own, 22 );
		// The new URL must equal the profilePic of the logged-in user's server record.
		assertEquals( profile( "" + MyPrefManager.getData( own, 1 ) ).getString( "profilePic" ), url );
		// the uploaded square is shown, cut to a circle
		assertTrue( AppHost.waitFor( () -> {
			Drawable shown = picture.getDrawable();
			// Both sides must equal size, showing the cropped square is what is displayed.
			return shown instanceof BitmapDrawable && ( ( BitmapDrawable ) shown ).getBitmap().getWidth() == size
					&& ( ( BitmapDrawable ) shown ).getBitmap().getHeight() == size;
		}, 15000 ) );
		return url;
	}
}
