/*
 * Robolectric tests that drive the app's Facebook, Twitter and Instagram share, account-linking
 * and invite flows against the backend started before each test. Each test logs a demo user in
 * through AppHost, builds a screen, clicks its views, then checks toasts, started intents,
 * dialogs, numbered MyPrefManager entries and files on external storage. Shared helpers reach the
 * common entry points: the unlock screen, the loaded "Game Night" room, the long-press share
 * popup, the room's invite row, and the authorize dialog, whose served page is read so that one of
 * its links can be handed to the dialog's WebViewClient.
 */
package com.melvafen.pack7.twitterlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.melvafen.AppHost;
import com.melvafen.R;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.Screen5ShareImageOnFacebookActivity;
import com.melvafen.pack1.initialsetup.Initial4ShowUnivercityStatusActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack5.settings.Screen2InviteFriendsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing, linking and invites through Facebook (stand-in SDK), Twitter (twitter4j against the backend
 * stand-in) and Instagram: J7-J9, J38/J47 targets, J56/J57, J71-J74. */
@RunWith( RobolectricTestRunner.class )
public class SocialShareTest
{
	/**
	 * Application context set in setUp; intents and every MyPrefManager read and write in these
	 * tests use it.
	 */
	private Application app;

	@Before
	public void setUp()
	{
		// Runs before anything else in setUp, so the screens each test builds have a backend to
		// send their requests to.
		AppHost.startBackend();
		// a fresh app process has no Facebook session yet
		Session.setActiveSession( null );
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the newest toast counts, so waits keep polling until it matches; with no toast yet the
	 * latest text is null and the comparison is false.
	 */
	private boolean toastIs( String text )
	{
		return text.equals( ShadowToast.getTextOfLatestToast() );
	}

	private Activity unlockScreen() throws Exception
	{
		// User 6, "summit_demo", is logged in before the activity is built, since the share icons
		// are clicked on a screen created for that login.
		AppHost.logIn( 6, "summit_demo", 6, 0, "39.7392", "-104.9903" );
		// setup() runs the activity through its full lifecycle, and the 300 ms idle follows before
		// callers click its share icons.
		Activity screen = Robolectric.buildActivity( Initial4ShowUnivercityStatusActivity.class ).setup().get();
		AppHost.idle( 300 );
		return screen;
	}

	/** Lake_demo's room "Game Night" (id 3), loaded. */
	private ListView gameNight() throws Exception
	{
		// Logs in as user 2, "lake_demo"; the room id goes into the intent as the string "3".
		AppHost.logIn( 2, "lake_demo", 2, 1, "41.8781", "-87.6298" );
		Intent intent = new Intent( app, Screen3ChatRoomHistoryActivity.class ).putExtra( KeyConstants.KEY_CHAT_ROOM_ID, "3" )
				.putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, "Game Night" );
		Activity room = Robolectric.buildActivity( Screen3ChatRoomHistoryActivity.class, intent ).setup().get();
		ListView list = ( ListView ) room.findViewById( R.id.list_chat_history );
		// Waits up to 15 s for an adapter holding more than one item, so the last position that
		// sharePost reads is loaded.
		assertTrue( AppHost.waitFor( () -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 15000 ) );
		return list;
	}

	/** The room's newest post: long press, Share, then one item of the share popup. */
	private void sharePost( ListView list, int shareItem ) throws Exception
	{
		// getView with a null convertView inflates a detached copy of the newest row; clicks go to
		// that copy's listeners.
		View row = list.getAdapter().getView( list.getAdapter().getCount() - 1, null, list );
		View own = row.findViewById( R.id.rel_lay_own_comment );
		( own.getVisibility() == View.VISIBLE ? own : row.findViewById( R.id.rel_lay_other_comment ) ).performLongClick();
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_share_container ) != null, 10000 ) );
		// The latest dialog is looked up again after each click, so the item is searched for in
		// whatever dialog is newest at that moment.
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_share_container ).performClick();
		ShadowDialog.getLatestDialog().findViewById( shareItem ).performClick();
		AppHost.idle( 200 );
	}

	/** The room's invite row, or null once it is closed. */
	private static View inviteRow( ListView list )
	{
		// Each row is inflated afresh, and the first one whose invite layout is visible is
		// inflated again and returned; null when no row shows it, as after the close button.
		for( int i = 0; i < list.getAdapter().getCount(); i++ )
			if( list.getAdapter().getView( i, null, list ).findViewById( R.id.rel_lay_invite_dialog ).getVisibility() == View.VISIBLE )
				return list.getAdapter().getView( i, null, list );
		return null;
	}

	/** The room's invite row, then one item of the invite popup; returns the popup. */
	private Dialog invite( ListView list, int inviteItem ) throws Exception
	{
		// Expects the invite row to be present; once it is closed inviteRow returns null and this
		// call throws.
		inviteRow( list ).findViewById( R.id.img_btn_invite_friends ).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById( inviteItem ).performClick();
		return popup;
	}

	/** The login dialog's WebView: its page is loaded from the stand-in, and the tap on the link ("allow" or
	 * "deny") sends the WebView to its address, which the dialog's WebViewClient is handed. */
	private void authorizeInDialog( String link ) throws Exception
	{
		// Waits until the newest dialog is showing and its content's first child is a WebView,
		// which is the login dialog's shape.
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ( ( ViewGroup ) ShadowDialog.getLatestDialog().findViewById( android.R.id.content ) ).getChildAt( 0 ) instanceof WebView, 10000 ) );
		WebView web = ( WebView ) ( ( ViewGroup ) ShadowDialog.getLatestDialog().findViewById( android.R.id.content ) ).getChildAt( 0 );
		String page;
		// Robolectric's WebView does not fetch pages, so the last loaded URL is opened directly to
		// obtain the authorize page's HTML.
		try( InputStream in = new URL( shadowOf( web ).getLastLoadedUrl() ).openStream() )
		{
			page = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
		}
		// Expects the id attribute directly before href; for link "allow" it matches id="allow"
		// href="..." and captures the address.
		Matcher href = Pattern.compile( "id=\"" + link + "\" href=\"([^\"]+)\"" ).matcher( page );
		assertTrue( page, href.find() );
		// The captured attribute is HTML-escaped, so "&amp;" goes back to "&"; true means the
		// client handled the URL itself, after which the dialog must be closed.
		assertTrue( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, href.group( 1 ).replace( "&amp;", "&" ) ) );
		assertFalse( ShadowDialog.getLatestDialog().isShowing() );
	}

	@Test
	public void j07FacebookShareFromUnlockScreenSignsInAndPostsTheFeedStory() throws Exception
	{
		Activity screen = unlockScreen();
		screen.findViewById( R.id.img_share_via_facebook ).performClick();
		assertTrue( AppHost.waitFor( () -> toastIs( "Successfully posted on facebook" ), 5000 ) );
		// The Facebook click must leave an opened active session, since setUp cleared it.
		assertTrue( Session.getActiveSession().isOpened() );
	}

	@Test
	public void j08j74TwitterShareLogsInOncePostsThePromotionThenThePostsScreenshot() throws Exception
	{
		Activity screen = unlockScreen();
		screen.findViewById( R.id.img_share_via_twitter ).performClick();
		Intent share = AppHost.started( Screen2SharingImageOnTwitterActivity.class );
		assertFalse( share.hasExtra( KeyConstants.KEY_SHARE_FROM_CHAT ) );
		// Key 25 starts empty, so the share has to run the authorize flow first.
		assertNull( MyPrefManager.getData( app, 25 ) );
		Activity twitter = AppHost.launch( share );
		// no token stored: the service's authorize page is approved first, then the promotion goes out
		authorizeInDialog( "allow" );
		assertTrue( AppHost.waitFor( () -> toastIs( "Successfully posted on Twitter" ), 15000 ) );
		assertTrue( twitter.isFinishing() );
		assertEquals( "campus_demo", MyPrefManager.getData( app, 27 ) );
		String token = ( String ) MyPrefManager.getData( app, 25 );
		assertTrue( token.startsWith( "1001-" ) );
		// All Robolectric logs so far are scanned, and none may contain the stored value.
		assertFalse( "the token is not logged", ShadowLog.getLogs().stream().anyMatch( log -> log.msg.contains( token ) ) );

		// from a chat: the screenshot is taken and the activity marked as shared from chat
		MyPrefManager.saveData( app, 20, true );
		sharePost( gameNight(), R.id.rel_lay_popup_twitter_share_container );
		share = AppHost.started( Screen2SharingImageOnTwitterActivity.class );
		assertTrue( share.hasExtra( KeyConstants.KEY_SHARE_FROM_CHAT ) );
		// Key 15 is true while a share from chat is pending and goes back to false once it is
		// posted.
		assertEquals( true, MyPrefManager.getData( app, 15 ) );
		assertTrue( new File( Environment.getExternalStorageDirectory(), "attachment.jpg" ).exists() );
		// Cleared so that the first post's toast cannot satisfy the wait for the second one.
		ShadowToast.reset();
		twitter = AppHost.launch( share );
		// the stored token is used (no new login) and the post's text differs from the promotion
		assertTrue( AppHost.waitFor( () -> ShadowToast.getTextOfLatestToast() != null, 15000 ) );
		assertEquals( "Successfully posted on Twitter", ShadowToast.getTextOfLatestToast() );
		assertEquals( token, MyPrefManager.getData( app, 25 ) );
		assertEquals( false, MyPrefManager.getData( app, 15 ) );
		assertTrue( twitter.isFinishing() );
	}

	@Test
	public void j09InstagramShareFromUnlockScreenSavesTheLogoAndSendsIt() throws Exception
	{
		Activity screen = unlockScreen();
		screen.findViewById( R.id.img_share_via_instagram ).performClick();
		Intent send = AppHost.started( null );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		assertEquals( "com.instagram.android", send.getPackage() );
		// The path of the stream Uri is compared as a File against Melvafen/post.jpg in external
		// storage; a nonzero length shows the logo was written.
		File logo = new File( ( ( Uri ) send.getParcelableExtra( Intent.EXTRA_STREAM ) ).getPath() );
		assertEquals( new File( new File( Environment.getExternalStorageDirectory(), "Melvafen" ), "post.jpg" ), logo );
		assertTrue( logo.length() > 0 );
	}

	@Test
	public void j73FacebookShareOfAPostPostsItsScreenshot() throws Exception
	{
		// Key 21 true lets the Facebook share go on rather than showing the hook-up popup.
		MyPrefManager.saveData( app, 21, true );
		sharePost( gameNight(), R.id.rel_lay_popup_facebook_share_container );
		Activity facebook = AppHost.launch( AppHost.started( Screen5ShareImageOnFacebookActivity.class ) );
		assertTrue( AppHost.waitFor( () -> toastIs( "Successfully posted on facebook" ), 5000 ) );
		assertTrue( facebook.isFinishing() );
	}

	/** J38 to Instagram (the screenshot) or saved in Pictures. */
	@Test
	public void j38ShareAPostToInstagramOrSave() throws Exception
	{
		// Pictures is created up front; after Save exactly one non-empty .png must be in it.
		File pictures = new File( Environment.getExternalStorageDirectory(), "Pictures" );
		pictures.mkdirs();
		ListView list = gameNight();
		sharePost( list, R.id.rel_lay_popup_instagram_share_container );
		Intent instagram = AppHost.nextStarted();
		assertEquals( Intent.ACTION_SEND, instagram.getAction() );
		assertEquals( "com.instagram.android", instagram.getPackage() );
		assertEquals( "attachment.jpg", ( ( Uri ) instagram.getParcelableExtra( Intent.EXTRA_STREAM ) ).getLastPathSegment() );
		sharePost( list, R.id.rel_lay_popup_save_conatiner );
		File[] saved = pictures.listFiles();
		assertTrue( saved.length == 1 && saved[ 0 ].getName().endsWith( ".png" ) && saved[ 0 ].length() > 0 );
	}

	/** The room's invite row offers SMS or e-mail (J65's screen); its close button takes the row away. */
	@Test
	public void roomInviteOffersSmsOrEmailAndCloses() throws Exception
	{
		ListView list = gameNight();
		invite( list, R.id.rel_lay_invite_via_sms_email );
		AppHost.started( Screen2InviteFriendsActivity.class );
		inviteRow( list ).findViewById( R.id.img_close_invite_dialog ).performClick();
		assertNull( inviteRow( list ) );
	}

	@Test
	public void sharingAndFacebookInvitesNeedALinkedAccount() throws Exception
	{
		// No linked flags are set here, so both share items and the Facebook invite each show a
		// hook-up popup, no activity starts and key 15 stays false.
		ListView list = gameNight();
		sharePost( list, R.id.rel_lay_popup_twitter_share_container );
		assertEquals( "Hook up your Twitter", ( ( TextView ) ShadowDialog.getLatestDialog().findViewById( R.id.popup_title ) ).getText() );
		sharePost( list, R.id.rel_lay_popup_facebook_share_container );
		assertEquals( "Hook up your Facebook", ( ( TextView ) ShadowDialog.getLatestDialog().findViewById( R.id.popup_title ) ).getText() );
		invite( list, R.id.rel_lay_invite_via_facebook );
		assertEquals( "Hook up your Facebook", ( ( TextView ) ShadowDialog.getLatestDialog().findViewById( R.id.popup_title ) ).getText() );
		assertNull( AppHost.nextStarted() );
		assertEquals( false, MyPrefManager.getData( app, 15 ) );
	}

	@Test
	public void j56j57LinkingTwitterFacebookAndInstagramLightsMyIconsAndOpensThemForOthers() throws Exception
	{
		// User 3, "west_demo", links all three services on their own profile screen.
		AppHost.logIn( 3, "west_demo", 3, 1, "37.8715", "-122.2730" );
		Activity profile = Robolectric.buildActivity( Screen1OwnProfileActivity.class ).setup().get();
		assertTrue( AppHost.waitFor( () -> profile.findViewById( R.id.img_share_via_twitter ) != null, 10000 ) );
		View twitter = profile.findViewById( R.id.img_share_via_twitter );
		// denied on the authorize page: nothing is linked
		twitter.performClick();
		authorizeInDialog( "deny" );
		assertTrue( AppHost.waitFor( () -> toastIs( "Login Failed" ), 5000 ) );
		// A denied authorize page leaves key 20 false and key 25 empty.
		assertEquals( false, MyPrefManager.getData( app, 20 ) );
		assertNull( MyPrefManager.getData( app, 25 ) );
		twitter.performClick();
		authorizeInDialog( "allow" );
		assertTrue( AppHost.waitFor( () -> ( Boolean ) MyPrefManager.getData( app, 20 ), 15000 ) );
		// Stored as profile URL and account id joined by a comma, e.g. ".../campus_demo,1001";
		// keys 6 and 8 take the same shape below.
		assertEquals( "https://twitter.com/campus_demo,1001", MyPrefManager.getData( app, 7 ) );
		profile.findViewById( R.id.img_share_via_facebook ).performClick();
		assertTrue( AppHost.waitFor( () -> ( Boolean ) MyPrefManager.getData( app, 21 ), 10000 ) );
		assertEquals( "https://www.facebook.com/100000000000001,100000000000001", MyPrefManager.getData( app, 6 ) );
		// Linking swaps each icon's background to its active drawable.
		assertEquals( R.drawable.img_share_twitter_active, shadowOf( twitter.getBackground() ).getCreatedFromResId() );
		assertEquals( R.drawable.img_share_facebook_active,
				shadowOf( profile.findViewById( R.id.img_share_via_facebook ).getBackground() ).getCreatedFromResId() );
		View instagram = profile.findViewById( R.id.img_share_via_instagram );
		instagram.performClick();
		assertTrue( AppHost.waitFor( () -> ( Boolean ) MyPrefManager.getData( app, 28 ), 10000 ) );
		assertEquals( "http://instagram.com/campus_demo,2001", MyPrefManager.getData( app, 8 ) );
		assertEquals( R.drawable.img_share_instagram_active, shadowOf( instagram.getBackground() ).getCreatedFromResId() );

		// another user opens the linked accounts
		AppHost.logIn( 2, "lake_demo", 2, 1, "41.8781", "-87.6298" );
		// Now user 2 opens user 3's profile, whose icons reflect what user 3 linked.
		Activity other = Robolectric.buildActivity( Screen3OtherUserProfileActivity.class,
				new Intent( app, Screen3OtherUserProfileActivity.class ).putExtra( KeyConstants.KEY_USER_ID, "3" ) ).setup().get();
		View othersTwitter = other.findViewById( R.id.img_share_via_twitter );
		assertTrue( AppHost.waitFor( () -> othersTwitter.getBackground() != null
				&& shadowOf( othersTwitter.getBackground() ).getCreatedFromResId() == R.drawable.img_share_twitter_active, 10000 ) );
		other.findViewById( R.id.img_share_via_facebook ).performClick();
		assertEquals( Uri.parse( "fb://profile/100000000000001" ), AppHost.nextStarted().getData() );
		View othersInstagram = other.findViewById( R.id.img_share_via_instagram );
		assertEquals( R.drawable.img_share_instagram_active, shadowOf( othersInstagram.getBackground() ).getCreatedFromResId() );
		othersInstagram.performClick();
		// The Instagram tap passes only the URL part, in KEY_NAVIGATION_URL.
		assertEquals( "http://instagram.com/campus_demo", AppHost.nextStarted().getStringExtra( KeyConstants.KEY_NAVIGATION_URL ) );
	}

	@Test
	public void j71TwitterInviteListsMutualFriendsAndSendsADirectMessage() throws Exception
	{
		invite( gameNight(), R.id.rel_lay_invite_via_twitter );
		Activity invites = AppHost.launch( AppHost.started( Screen3DirectMessageTwitterActivity.class ) );
		// The Twitter invite screen needs the authorize page approved before it lists friends.
		authorizeInDialog( "allow" );
		ListView friends = ( ListView ) invites.findViewById( R.id.list_friends );
		assertTrue( AppHost.waitFor( () -> friends.getAdapter() != null, 15000 ) );
		assertEquals( 3, friends.getAdapter().getCount() );
		assertEquals( "Bea Lin", AppHost.text( friends.getAdapter().getView( 0, null, null ), R.id.tv_user_name ) );
		assertEquals( "Dana Fox", AppHost.text( friends.getAdapter().getView( 2, null, null ), R.id.tv_user_name ) );
		// Invites the friend in row 1; its button label turns to INVITED and a "Sent:" line naming
		// @calmoss is logged under the TwitterConnectActivity tag.
		friends.getAdapter().getView( 1, null, friends ).findViewById( R.id.btn_invite ).performClick();
		assertTrue( AppHost.waitFor( () -> "INVITED".equals( AppHost.text( friends.getAdapter().getView( 1, null, null ), R.id.btn_invite ) ), 10000 ) );
		assertTrue( ShadowLog.getLogsForTag( "TwitterConnectActivity" ).stream()
				.anyMatch( log -> log.msg.equals( "Sent: Checkout Melvafen for smart phones to @calmoss" ) ) );
		assertEquals( "INVITE", AppHost.text( friends.getAdapter().getView( 0, null, null ), R.id.btn_invite ) );
		// the invited friend's row recycled for another friend offers INVITE again
		View invited = friends.getAdapter().getView( 1, null, friends );
		// Passing the invited row as convertView for position 2 must give INVITE, so the label is
		// set per position rather than kept by the recycled view.
		assertEquals( "INVITE", AppHost.text( friends.getAdapter().getView( 2, invited, friends ), R.id.btn_invite ) );
	}

	@Test
	public void j72FacebookInviteListsFriendsAndSendsAnAppRequest() throws Exception
	{
		// Key 21 true makes the Facebook invite list friends instead of showing the hook-up popup.
		MyPrefManager.saveData( app, 21, true );
		Dialog popup = invite( gameNight(), R.id.rel_lay_invite_via_facebook );
		ListView friends = ( ListView ) popup.findViewById( R.id.list_invite_fb_friends );
		assertTrue( AppHost.waitFor( () -> friends.getAdapter() != null, 10000 ) );
		assertEquals( 2, friends.getAdapter().getCount() );
		assertEquals( "Alex Moreno", AppHost.text( friends.getAdapter().getView( 0, null, null ), R.id.tv_user_name ) );
		friends.getAdapter().getView( 1, null, friends ).findViewById( R.id.btn_invite ).performClick();
		// Only the friend in row 1 becomes INVITED after the request toast; row 0 keeps INVITE.
		assertTrue( AppHost.waitFor( () -> toastIs( "Request has been sent !" ), 5000 ) );
		assertEquals( "INVITED", AppHost.text( friends.getAdapter().getView( 1, null, null ), R.id.btn_invite ) );
		assertEquals( "INVITE", AppHost.text( friends.getAdapter().getView( 0, null, null ), R.id.btn_invite ) );
	}
}
