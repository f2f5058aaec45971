/*
 * Robolectric tests that drive the news feeds, the notification settings and the invite, help,
 * about, delete-account and logout screens, checking list rows, dialogs, started intents, stored
 * preferences and local tables. Each test first builds its server data through AppHost (rooms,
 * posts, votes, replies), then logs in at a position and builds a screen and taps its views. setUp
 * starts the backend before every test, and tearDown puts the server back into normal answering
 * after it. The private helpers at the end fill local stores, open screens, read and scroll list
 * rows, and tap expandable-list items.
 */
package com.melvafen.pack3.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvafen.AppHost;
import com.melvafen.MelvafenApplicationClass;
import com.melvafen.R;
import com.melvafen.SpashScreenActivity;
import com.melvafen.TermsAndConditionActivity;
import com.melvafen.pack0.adapter.UserNewsListAdapter;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.BlockedUser;
import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.UserNewsResponce;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.pack5.settings.Screen1SettingsActivity;
import com.melvafen.pack5.settings.Screen4AboutUsActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: the news feeds, notification settings and the settings screens (J60-J70) against the backend stand-in.
 * Each test has its own place on the map, so the feeds show only what the test made there. */
@RunWith( RobolectricTestRunner.class )
public class NewsAndSettingsTest
{
	/**
	 * Fully qualified class name of the mail compose activity; every mail intent in these tests
	 * must name it as its explicit component.
	 */
	private static final String GMAIL = "com.google.android.gm.ComposeActivityGmail";
	/**
	 * Application context used for preferences, the notification manager and the shadowOf checks;
	 * set again for each test in setUp.
	 */
	private Application mApp;

	@Before
	public void setUp()
	{
		// The backend is started before the application is read, so each test begins with a
		// running server.
		AppHost.startBackend();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception
	{
		// Passing null undoes the failing mode that failedRequestsAreTriedThreeTimes switches on
		// with an empty string, even when that test stops at an assertion.
		AppHost.failServer( null );
	}

	/** J60: recent posts nearby, newest first; each page shows once and paging stops at TotalRecords. */
	@Test
	public void recentPostsPageUntilTheTotal() throws Exception
	{
		// The last two numbers match the "10", "10" position strings given to logIn below, so the
		// feed is built around this room.
		String room = AppHost.room( 3, "Paging Hall", 10, 10 );
		// Twenty-five posts: a first page of 20 rows (asserted below) plus a second page of 5
		// reaches the total, so a third scroll must add nothing.
		for( int i = 1; i <= 25; i++ )
			AppHost.post( 3, room, "R", "Post " + i );
		// Logs in as user 2, not the poster (user 3), at the room's position.
		AppHost.logIn( 2, null, 2, 1, "10", "10" );
		ListView list = news().findViewById( android.R.id.list );
		assertTrue( AppHost.waitFor( () -> rows( list ) == 20, 10000 ) );
		String first = AppHost.visibleTexts( row( list, 0 ) );
		// Newest first puts Post 25 in row 0. The age field matches seconds or minutes because the
		// posts were just made, and the vote count is 0.
		assertTrue( first, first.matches( "@west_demo \\| Paging Hall \\| \\d+[sm] \\| Post 25 \\| Votes:  \\| 0 \\| " ) );
		// Selecting the last row is what asks for the next page. After it, 20 rows must grow to
		// 25.
		scrollToEnd( list );
		assertTrue( AppHost.waitFor( () -> rows( list ) == 25, 10000 ) );
		// A second scroll once the total is reached: after the idle the count must still be 25, so
		// no page is fetched again and no rows are appended twice.
		scrollToEnd( list );
		AppHost.idle( 500 );
		assertEquals( 25, rows( list ) );
		// Row 24, the last one, holds the oldest post.
		assertTrue( AppHost.visibleTexts( row( list, 24 ) ).contains( "Post 1 |" ) );
		assertEquals( "", AppHost.dialogText() );
	}

	/** J61: popular posts nearby, only those voted up, most votes first; an empty radius says so on both tabs. */
	@Test
	public void popularPostsByVotes() throws Exception
	{
		// Four posts get different votes: two up votes on Best, one on Good, a 1 and a 2 on Even,
		// none on Quiet.
		String room = AppHost.room( 3, "Vote Hall", 12, 10 );
		String best = AppHost.post( 3, room, "R", "Best post" ), good = AppHost.post( 3, room, "R", "Good post" );
		String even = AppHost.post( 3, room, "R", "Even post" );
		AppHost.post( 3, room, "R", "Quiet post" );
		AppHost.vote( 4, room, best, 1 );
		AppHost.vote( 5, room, best, 1 );
		AppHost.vote( 4, room, good, 1 );
		AppHost.vote( 4, room, even, 1 );
		// With this second vote of value 2 on Even post, the popular tab lists only Best and Good
		// (two rows), so Even post does not count as voted up.
		AppHost.vote( 5, room, even, 2 );
		AppHost.logIn( 2, null, 2, 1, "12", "10" );
		Activity screen = news();
		ListView list = screen.findViewById( android.R.id.list );
		// The recent tab loads first and shows all four posts before switching tabs.
		assertTrue( AppHost.waitFor( () -> rows( list ) == 4, 10000 ) );
		screen.findViewById( R.id.btn_populer ).performClick();
		assertTrue( AppHost.waitFor( () -> rows( list ) == 2, 10000 ) );
		// Lets the popular rows lay out before their texts and the header are read.
		AppHost.idle( 200 );
		assertEquals( "POPULAR", AppHost.text( screen, R.id.tv_activity_header ) );
		assertTrue( AppHost.visibleTexts( row( list, 0 ) ).contains( "Best post" ) );
		// Best post carries the two up votes from users 4 and 5.
		assertEquals( "2", AppHost.text( row( list, 0 ), R.id.tv_vote_count_other ) );
		assertTrue( AppHost.visibleTexts( row( list, 1 ) ).contains( "Good post" ) );

		// A second login at "60", where no room was made, so both tabs get the empty-radius
		// dialog.
		AppHost.logIn( 2, null, 2, 1, "60", "10" );
		Activity empty = news();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().contains( "aren't any posts in your radius" ), 10000 ) );
		// The first dialog is closed before switching tabs, so the second check looks for a new
		// dialog from the popular tab.
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		empty.findViewById( R.id.btn_populer ).performClick();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().contains( "aren't any posts in your radius" ), 10000 ) );
	}

	/** J62: a feed row opens the room (a post) or the reply thread (a reply); avatars open own, real or anonymous profiles. */
	@Test
	public void feedRowsOpenRoomThreadOrProfile() throws Exception
	{
		// The logged-in user 1 posts "Mine", user 3 posts "Theirs" and user 4 posts "Secret" with
		// type A. Then user 3 replies to Theirs.
		String room = AppHost.room( 3, "Open Hall", 14, 10 );
		AppHost.post( 1, room, "R", "Mine" );
		String theirs = AppHost.post( 3, room, "R", "Theirs" );
		AppHost.post( 4, room, "A", "Secret" );
		// The reply's comment is sent base64-encoded through b64, and its parent is the id of
		// Theirs.
		AppHost.say( 239, AppHost.line( "chatreply", "userid", 3, "parentchatid", theirs, "usertype", "R", "taggeduserids", "",
				"comment", AppHost.b64( "Answer" ) ) );
		AppHost.logIn( 1, null, 1, 1, "14", "10" );
		ListView list = news().findViewById( android.R.id.list );
		assertTrue( AppHost.waitFor( () -> rows( list ) == 4, 10000 ) );
		// Lets the rows lay out so their child views can be found and clicked.
		AppHost.idle( 100 );
		// newest first: the reply, the anonymous post, their post, my post
		row( list, 0 ).findViewById( R.id.lin_lay_other_comment ).performClick();
		// The reply row opens the reply thread, keyed by the parent post and the room.
		Intent thread = AppHost.started( Screen3ChatRoomReplyActivity.class );
		assertEquals( theirs, thread.getStringExtra( KeyConstants.KEY_PARENT_CHAT_ID ) );
		assertEquals( room, thread.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		// Row 2 is the ordinary post by user 3. It opens the room history and marks that it came
		// from the news screen.
		row( list, 2 ).findViewById( R.id.lin_lay_other_comment ).performClick();
		Intent history = AppHost.started( Screen3ChatRoomHistoryActivity.class );
		assertEquals( room, history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		assertEquals( "Open Hall", history.getStringExtra( KeyConstants.KEY_CHAT_ROOM_NAME ) );
		assertTrue( history.hasExtra( KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN ) );
		// Row 3 is the logged-in user's own post, so its avatar opens the own-profile screen.
		row( list, 3 ).findViewById( R.id.img_user_profile_image ).performClick();
		Intent own = AppHost.started( Screen1OwnProfileActivity.class );
		assertTrue( own.hasExtra( KeyConstants.IS_PROFILE_FROM_CHAT ) );
		row( list, 2 ).findViewById( R.id.img_user_profile_image ).performClick();
		Intent other = AppHost.started( Screen3OtherUserProfileActivity.class );
		assertEquals( "3", other.getStringExtra( KeyConstants.KEY_USER_ID ) );
		// Row 1 is the type-A post. Its avatar opens the anonymous profile, and the name passed in
		// the intent is the one the row shows after "@".
		row( list, 1 ).findViewById( R.id.img_user_profile_image ).performClick();
		Intent anonymous = AppHost.started( Screen4OthersAnonymousProfileActivity.class );
		assertEquals( "4", anonymous.getStringExtra( KeyConstants.KEY_USER_ID ) );
		assertEquals( AppHost.text( row( list, 1 ), R.id.tv_user_name ), "@" + anonymous.getStringExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME ) );
	}

	/** J63: my notifications: opening the tab takes the news count off the home badge, the pages come once each up
	 * to the total, and a row opens the post's room. */
	@Test
	public void myNotificationsClearTheBadgeAndPage() throws Exception
	{
		// Each of the 25 posts passes "5" as an extra argument, and the rows below read "Tagged
		// you", so user 5 gets 25 tag notifications.
		String room = AppHost.room( 3, "Tag Hall", 16, 10 );
		for( int i = 1; i <= 25; i++ )
			AppHost.post( 3, room, "R", "Tag " + i, "5" );
		// User 5's own post gets an up vote from user 4: a vote notification, making 26 in all.
		AppHost.vote( 4, room, AppHost.post( 5, room, "R", "My own post" ), 1 );
		// Logs in as user 5 at 17.5, away from the room at 16. The recent feed there reports no
		// posts (asserted below), while the notifications tab still lists all 26.
		AppHost.logIn( 5, null, 5, 1, "17.5", "10" );
		// Keys 31, 32 and 33 start at 1, 4 and 5. Opening the tab sets 32 to 0 and takes its 4 off
		// 33, leaving 1, which is also what the home circle then shows.
		MyPrefManager.saveData( mApp, 31, 1 );
		MyPrefManager.saveData( mApp, 32, 4 );
		MyPrefManager.saveData( mApp, 33, 5 );
		Activity screen = news();
		// Before the tab is opened, the news badge shows key 32's value.
		assertEquals( "4", AppHost.text( screen, R.id.tv_news_notifications_count ) );
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().contains( "aren't any posts in your radius" ), 10000 ) );
		screen.findViewById( R.id.btn_news ).performClick();
		assertEquals( 0, MyPrefManager.getData( mApp, 32 ) );
		assertEquals( 1, MyPrefManager.getData( mApp, 33 ) );
		assertEquals( "1", AppHost.text( screen, R.id.tv_notification_circle_home ) );
		assertEquals( View.GONE, screen.findViewById( R.id.tv_news_notifications_count ).getVisibility() );
		ListView list = screen.findViewById( android.R.id.list );
		// Waits for the notifications adapter itself, not just a row count, because the recent
		// feed's adapter was on this list before.
		assertTrue( AppHost.waitFor( () -> list.getAdapter() instanceof UserNewsListAdapter && rows( list ) == 20, 10000 ) );
		AppHost.idle( 100 );
		String voted = AppHost.visibleTexts( row( list, 0 ) ), tagged = AppHost.visibleTexts( row( list, 1 ) );
		// Newest first: the vote on "My own post" was made after the 25 tagging posts, so it is
		// row 0. The voter's name is matched loosely.
		assertTrue( voted, voted.matches( "\\w+ Voted your post \\| Tag Hall \\| \"My own post\" \\| .*" ) );
		// Row 1 is the latest tag, from the poster of "Tag 25".
		assertTrue( tagged, tagged.startsWith( "West_demo Tagged  you in the post | Tag Hall | \"Tag 25\" | " ) );
		scrollToEnd( list );
		// The second page brings the count from 20 to 26: 25 tags plus the vote.
		assertTrue( AppHost.waitFor( () -> rows( list ) == 26, 10000 ) );
		scrollToEnd( list );
		AppHost.idle( 500 );
		assertEquals( 26, rows( list ) );
		assertTrue( AppHost.visibleTexts( row( list, 25 ) ).contains( "\"Tag 1\"" ) );
		// Tapping the post part of the oldest tag row opens the history of that post's room.
		row( list, 25 ).findViewById( R.id.rel_lay_post_info_container ).performClick();
		Intent open = AppHost.started( Screen3ChatRoomHistoryActivity.class );
		assertEquals( room, open.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );

		// a row recycled from an active or an inactive user whose picture is still loading to an anonymous one keeps
		// the anonymous image
		String pic = "{type:2,fromUserType:R,fromUserName:kim,chatdatetime:'2020-01-01 10:00:00',fromProfilePic:'http://" + ServiceClient.SERVER
				+ "/twitter/profile_images/news";
		// Gson builds four items: active and inactive real users with pictures, an anonymous user
		// (type A, no picture) and an empty object.
		ArrayList< UserNewsResponce.News > items = new Gson().fromJson( "{News:[" + pic + "1/a.png',activeStatus:1}," + pic + "0/a.png',activeStatus:0},"
				+ "{type:2,fromUserType:A,fromUserName:green123,chatdatetime:'2020-01-01 10:00:00',activeStatus:1},{}]}", UserNewsResponce.class ).News;
		UserNewsListAdapter adapter = new UserNewsListAdapter( screen, items );
		// For rows 0 and 1 in turn, the view built for that row is passed back in to be reused for
		// row 2, the anonymous row, as list recycling does.
		for( int first = 0; first < 2; first++ )
		{
			ImageView picture = adapter.getView( 2, adapter.getView( first, null, list ), list ).findViewById( R.id.img_user_profile_pic );
			// The drawable is captured right after rebinding. If it changed within 2000 ms, a
			// picture load started for the earlier row would have landed on the anonymous row.
			Drawable anonymous = picture.getDrawable();
			assertFalse( AppHost.waitFor( () -> picture.getDrawable() != anonymous, 2000 ) );
		}
	}

	/** J64: from the Notifications tab, the settings screen loads the switches; EDIT, a switch, DONE saves them. */
	@Test
	public void notificationSettingsSaved() throws Exception
	{
		// User 4 at "18" has no posts nearby and no notifications, so the empty-news label shows
		// on the notifications tab.
		AppHost.logIn( 4, null, 4, 1, "18", "10" );
		Activity screen = news();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().contains( "aren't any posts in your radius" ), 10000 ) );
		screen.findViewById( R.id.btn_news ).performClick();
		assertTrue( AppHost.waitFor( () -> "NO NEWS PRESENT".equals( AppHost.text( screen, R.id.tv_no_news_present ) ), 10000 ) );
		// The plus icon starts the settings screen. Its intent is taken and the activity built
		// from it.
		screen.findViewById( R.id.img_plus_icon ).performClick();
		Activity settings = AppHost.launch( AppHost.nextStarted() );
		View loading = settings.findViewById( R.id.progress_bar );
		// The progress bar hiding marks the switches as loaded from the server.
		assertTrue( AppHost.waitFor( () -> loading.getVisibility() != View.VISIBLE, 10000 ) );
		// Switches stay disabled until EDIT is pressed.
		assertFalse( settings.findViewById( R.id.btn_like_on ).isEnabled() );
		TextView edit = settings.findViewById( R.id.tv_edit_notif_settings );
		// The same text view acts as EDIT and DONE: the first click unlocks and relabels it, and
		// the click after the switch saves.
		edit.performClick();
		assertEquals( "DONE", edit.getText().toString() );
		settings.findViewById( R.id.btn_like_off ).performClick();
		edit.performClick();
		assertTrue( AppHost.waitFor( () -> AppHost.dialogText().equals( "Your Notification Settings have been saved successfully." ), 10000 ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		// Confirming the success dialog closes the settings screen.
		assertTrue( settings.isFinishing() );
		// Reads the saved state back from the server: only the vote switch was turned off, so the
		// tag switch keeps "1".
		JSONObject saved = new JSONObject( AppHost.api( "setting/news_notifications_details.php", "user_id", "4" ) )
				.getJSONObject( "NotificationStatus" );
		assertEquals( "0", saved.getString( "voteNotificationStatus" ) );
		assertEquals( "1", saved.getString( "tagNotificationStatus" ) );
	}

	/** J65: invite friends by SMS (messaging app with the text) or e-mail (the mail compose screen). */
	@Test
	public void inviteFriendsBySmsOrEmail() throws Exception
	{
		// Logs in and opens the invite screen from the settings menu.
		Activity invite = fromSettings( R.id.img_invite );
		invite.findViewById( R.id.rel_lay_invite_via_sms ).performClick();
		Intent sms = AppHost.nextStarted();
		// The SMS invite is a view intent with the SMS/MMS type and the invitation text in
		// sms_body.
		assertEquals( Intent.ACTION_VIEW, sms.getAction() );
		assertEquals( "vnd.android-dir/mms-sms", sms.getType() );
		assertTrue( sms.getStringExtra( "sms_body" ).startsWith( "Check out MelvaFen" ) );
		invite.findViewById( R.id.rel_lay_invite_via_email ).performClick();
		Intent mail = AppHost.started( null );
		// E-mail goes straight to the mail compose activity, with the subject and the same
		// invitation text.
		assertEquals( GMAIL, mail.getComponent().getClassName() );
		assertEquals( "MelvaFen invitation", mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertTrue( mail.getStringExtra( Intent.EXTRA_TEXT ).startsWith( "Check out MelvaFen" ) );
		// on a device without that mail app nothing opens, and the screen stays
		shadowOf( mApp ).checkActivities( true );
		invite.findViewById( R.id.rel_lay_invite_via_email ).performClick();
		assertFalse( invite.isFinishing() );
		// The back button finishes the invite screen.
		invite.findViewById( R.id.img_btn_back ).performClick();
		assertTrue( invite.isFinishing() );
	}

	/** J66: the FAQ from the server; a tap on a question opens it and closes the one open, a tap on its answer row closes it. */
	@Test
	public void helpOpensOneAnswerAtATime() throws Exception
	{
		Activity help = fromSettings( R.id.img_help );
		ExpandableListView list = help.findViewById( R.id.list_view_help );
		// The adapter appears once the questions have come from the server.
		assertTrue( AppHost.waitFor( () -> list.getExpandableListAdapter() != null, 10000 ) );
		AppHost.idle( 100 );
		// visibleTexts joins the shown texts with " | ", so this checks that the first two
		// questions are adjacent.
		assertTrue( AppHost.visibleTexts( list ).contains( "How do I join a chat room? | Why did a chat room disappear? |" ) );
		tap( list, 0, -1 );
		assertTrue( list.isGroupExpanded( 0 ) );
		// Opening group 2 must close group 0: only one answer is open at a time.
		tap( list, 2, -1 );
		assertFalse( list.isGroupExpanded( 0 ) );
		assertTrue( list.isGroupExpanded( 2 ) );
		assertTrue( AppHost.visibleTexts( list ).contains( "You can post as yourself or under a colour name such as Blue123." ) );
		// Child 0 of group 2 is its answer row; tapping it collapses that group, and group 0 stays
		// closed.
		tap( list, 2, 0 );
		assertFalse( list.isGroupExpanded( 2 ) );
		assertFalse( list.isGroupExpanded( 0 ) );
	}

	/** J67: contact us: report an issue, make a suggestion, partner with us (mail compose), or cancel. */
	@Test
	public void contactUsChoices() throws Exception
	{
		Activity help = fromSettings( R.id.img_help );
		// Parallel arrays: choice i must start mail with subject i. The last subject ends in a
		// space and is compared exactly.
		int[] choices = { R.id.rel_lay_popup_report_container, R.id.rel_lay_popup_suggetion_container, R.id.rel_lay_partner_with_us_container };
		String[] subjects = { "MelvaFen Issue", "MelvaFen Suggestion", "Partner with MelvaFen " };
		for( int i = 0; i < choices.length; i++ )
		{
			help.findViewById( R.id.rel_lay_contact_us ).performClick();
			Dialog popup = ShadowDialog.getLatestDialog();
			popup.findViewById( choices[ i ] ).performClick();
			// Picking a choice dismisses the popup before the mail intent starts.
			assertFalse( popup.isShowing() );
			Intent mail = AppHost.started( null );
		assertEquals( GMAIL, mail.getComponent().getClassName() );
			assertEquals( subjects[ i ], mail.getStringExtra( Intent.EXTRA_SUBJECT ) );
			// The first two choices share one To address and copy the partner address. The partner
			// choice sends To the partner address with no CC extra.
			assertArrayEquals( new String[] { i < 2 ? "help@mail.example" : "partner@mail.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
			assertArrayEquals( i < 2 ? new String[] { "partner@mail.example" } : null, mail.getStringArrayExtra( Intent.EXTRA_CC ) );
		}
		help.findViewById( R.id.rel_lay_contact_us ).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		// Cancel closes the popup and starts nothing.
		popup.findViewById( R.id.rel_lay_popup_cancel_container ).performClick();
		assertFalse( popup.isShowing() );
		assertNull( AppHost.nextStarted() );

		// on a device without that mail app nothing opens, and the screen stays
		shadowOf( mApp ).checkActivities( true );
		for( int choice : new int[] { R.id.rel_lay_popup_report_container, R.id.rel_lay_partner_with_us_container } )
		{
			help.findViewById( R.id.rel_lay_contact_us ).performClick();
			ShadowDialog.getLatestDialog().findViewById( choice ).performClick();
		}
		assertFalse( help.isFinishing() );
	}

	/** J68: About: the terms and privacy screens show their headers and give their WebView the page the server
	 * setting names; a mailto link in a page opens the mail compose screen. */
	@Test
	public void aboutTermsAndPrivacyPages() throws Exception
	{
		Activity help = fromSettings( R.id.img_help );
		help.findViewById( R.id.rel_lay_about_us ).performClick();
		// The about screen started from help is built from the intent it sent.
		Activity about = AppHost.launch( AppHost.nextStarted() );
		// Parallel arrays: row i opens the terms screen with header i and page i under the
		// server's setting path.
		int[] rows = { R.id.rel_lay_terms_and_service, R.id.rel_lay_privacy_policy };
		String[] headers = { "TERMS OF SERVICE", "PRIVACY POLICY" }, pages = { "terms_of_service.php", "privacy_policy.php" };
		// After the loop this holds the privacy page's WebView, which is used for the mailto
		// check.
		WebView web = null;
		for( int i = 0; i < rows.length; i++ )
		{
			about.findViewById( rows[ i ] ).performClick();
			Activity page = AppHost.launch( AppHost.started( TermsAndConditionActivity.class ) );
			assertEquals( headers[ i ], AppHost.text( page, R.id.tv_activity_header ) );
			web = page.findViewById( R.id.webview_terms_condition );
			// The loaded URL is compared character for character with the expected string.
			assertEquals( "http://" + ServiceClient.SERVER + "/v_5_0/api//setting/" + pages[ i ], shadowOf( web ).getLastLoadedUrl() );
		}
		// The WebView client reports a mailto link as handled and opens mail compose instead. The
		// recipients come from the app, not from the address in the link.
		assertTrue( shadowOf( web ).getWebViewClient().shouldOverrideUrlLoading( web, "mailto:someone@mail.example" ) );
		Intent mail = AppHost.started( null );
		assertEquals( GMAIL, mail.getComponent().getClassName() );
		assertArrayEquals( new String[] { "support@mail.example" }, mail.getStringArrayExtra( Intent.EXTRA_EMAIL ) );
		assertArrayEquals( new String[] { "contact@mail.example" }, mail.getStringArrayExtra( Intent.EXTRA_CC ) );
	}

	/** J69: delete my account: after the confirmation the server drops the account, the user's preferences, cached
	 * rooms, replies and blocked users are cleared and the splash opens in a fresh task. */
	@Test
	public void deleteAccountClearsLocalData() throws Exception
	{
		// A fresh account with a unique name, so deleting it affects no other test's user.
		String name = AppHost.unique( "gone" );
		int id = AppHost.signUp( name, "summitridge.edu", 6, false ).getInt( "userId" );
		AppHost.logIn( id, null, 6, 1, "20", "10" );
		// Fills every local store first, so the checks below show clearing, not stores that were
		// never filled.
		localData();
		// The about screen is built directly here, without going through settings and help.
		Activity about = Robolectric.buildActivity( Screen4AboutUsActivity.class ).setup().get();
		about.findViewById( R.id.rel_lay_delete_melvafen ).performClick();
		assertTrue( AppHost.dialogText().contains( "There's no turning back..." ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		Intent splash = AppHost.started( SpashScreenActivity.class );
		// CLEAR_TASK makes the splash start a new task, so no earlier screen is left to go back
		// to.
		assertTrue( ( splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
		// Key 1 returns to -1 and key 13 to null, the same values the logout test expects.
		assertEquals( -1, MyPrefManager.getData( mApp, 1 ) );
		assertNull( MyPrefManager.getData( mApp, 13 ) );
		assertEquals( 0, DatabaseManager.getInstance().getDatabaseSize() );
		assertEquals( 0, BlockedUserDatabaseManager.getInstance().getBlockedUserListSize() );
		assertTrue( ReplyHistoryDatabaseManager.getInstance().getLatestReplyHistoryithId( "1", "1" ).isEmpty() );
		assertNull( MelvafenApplicationClass.getMyChatRoomListResponce() );
		assertNull( MelvafenApplicationClass.getAllChatRoomListResponce() );
		// Logging in with the deleted name and "secret1" must now answer with status 3.
		assertEquals( 3, new JSONObject( AppHost.api( "initialsetup/login.php", "user_name", name, "password", "secret1" ) ).getJSONObject( "Status" ).getInt( "status" ) );
	}

	/** J70: log out: after the confirmation the preferences, badge counts, the three tables and the notifications are
	 * cleared and the splash opens in a fresh task. */
	@Test
	public void logoutClearsPreferencesTablesAndNotifications() throws Exception
	{
		AppHost.logIn( 6, null, 6, 1, "20", "10" );
		// Keys 16, 20 and 31 to 33 get non-default values so the checks below show logout
		// resetting each one.
		MyPrefManager.saveData( mApp, 16, "device-token-6" );
		MyPrefManager.saveData( mApp, 20, true );
		MyPrefManager.saveData( mApp, 31, 1 );
		MyPrefManager.saveData( mApp, 32, 2 );
		MyPrefManager.saveData( mApp, 33, 3 );
		localData();
		NotificationManager notifications = ( NotificationManager ) mApp.getSystemService( Context.NOTIFICATION_SERVICE );
		// A posted notification that the logout must cancel; the shadow count below must drop to
		// 0.
		notifications.notify( 1, new Notification() );
		Activity settings = Robolectric.buildActivity( Screen1SettingsActivity.class ).setup().get();
		settings.findViewById( R.id.img_logout ).performClick();
		assertTrue( AppHost.dialogText().contains( "Are you sure you want to log out?" ) );
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		Intent splash = AppHost.started( SpashScreenActivity.class );
		assertTrue( ( splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
		// The settings screen finishes as well as starting the splash.
		assertTrue( settings.isFinishing() );
		assertEquals( -1, MyPrefManager.getData( mApp, 1 ) );
		for( int key : new int[] { 31, 32, 33 } )
			assertEquals( 0, MyPrefManager.getData( mApp, key ) );
		assertNull( MyPrefManager.getData( mApp, 16 ) );
		assertNull( MyPrefManager.getData( mApp, 13 ) );
		// Key 20 goes back to false, not null, unlike key 16.
		assertEquals( false, MyPrefManager.getData( mApp, 20 ) );
		assertEquals( 0, DatabaseManager.getInstance().getDatabaseSize() );
		assertEquals( 0, BlockedUserDatabaseManager.getInstance().getBlockedUserListSize() );
		assertTrue( ReplyHistoryDatabaseManager.getInstance().getLatestReplyHistoryithId( "1", "1" ).isEmpty() );
		assertEquals( 0, shadowOf( notifications ).size() );
	}

	/** J60-J64, J70: a request the server keeps failing is sent three times in all; then the screens that tell the user do. */
	@Test
	public void failedRequestsAreTriedThreeTimes() throws Exception
	{
		AppHost.logIn( 6, null, 6, 1, "20", "10" );
		// An empty string switches the server into failing; tearDown turns it back with null.
		AppHost.failServer( "" );
		Activity screen = news();
		// Three tries for the recent feed, then the user is told with the HICCUP message. The same
		// pattern repeats for each request below.
		assertEquals( 3, AppHost.tries( "news_comments_log.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		screen.findViewById( R.id.btn_populer ).performClick();
		assertEquals( 3, AppHost.tries( "popular_posts_onvotes.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		screen.findViewById( R.id.btn_news ).performClick();
		assertEquals( 3, AppHost.tries( "user_news.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		screen.findViewById( R.id.img_plus_icon ).performClick();
		Activity settings = AppHost.launch( AppHost.nextStarted() );
		assertEquals( 3, AppHost.tries( "news_notifications_details.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
		TextView edit = settings.findViewById( R.id.tv_edit_notif_settings );
		// EDIT then DONE with no switch changed still sends the update request; this test checks
		// only its tries.
		edit.performClick();
		edit.performClick();
		assertEquals( 3, AppHost.tries( "update_news_notifications.php" ) );

		Activity menu = Robolectric.buildActivity( Screen1SettingsActivity.class ).setup().get();
		menu.findViewById( R.id.img_logout ).performClick();
		// Confirming logout sends the logout request, which also fails after three tries.
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		assertEquals( 3, AppHost.tries( "logout.php" ) );
		assertEquals( AppHost.HICCUP, AppHost.told() );
	}

	// ---- the user's side: logged in, screens, taps

	/** What a session leaves on the device: a cached room, a cached reply, a blocked user, the cached room lists. */
	private static void localData()
	{
		// A room with id "1", and below it a reply and parent id "1", matching the ("1", "1")
		// lookup used by the clearing checks.
		Chatroom room = new Chatroom();
		room.chatroomId = "1";
		DatabaseManager.getInstance().addChatroom( room );
		ChatReplayHistory reply = new ChatReplayHistory();
		// The unique reply id uses nanoTime, so calling this twice in one run stores two separate
		// rows.
		reply.strUniqueReplyId = "1-" + System.nanoTime();
		reply.chatroomid = "1";
		reply.parentChatid = "1";
		ReplyHistoryDatabaseManager.getInstance().addChatReplyHistoryObject( reply );
		// The blocked user is processed before storing, as the table expects.
		BlockedUserDatabaseManager.getInstance().addBlcokedUsetoDatabase( new BlockedUser( "", "R", 3, "west_demo" ).processBlockedUser() );
		MelvafenApplicationClass.setMyChatRoomListResponce( new ArrayList< Chatroom >() );
		MelvafenApplicationClass.setAllChatRoomListResponce( new ArrayList< Chatroom >() );
		// Proves the reply really was stored, so an empty lookup after logout or deletion means it
		// was cleared.
		assertFalse( ReplyHistoryDatabaseManager.getInstance().getLatestReplyHistoryithId( "1", "1" ).isEmpty() );
	}

	private Activity news()
	{
		// setup runs the activity through create, start and resume, so the first feed request is
		// already sent when this returns.
		return Robolectric.buildActivity( NewsScreenActivity.class, new Intent( mApp, NewsScreenActivity.class ) ).setup().get();
	}

	/** The settings screen (menu entry), then the screen one of its buttons starts. */
	private Activity fromSettings( int button ) throws Exception
	{
		// Every screen reached from the settings menu is opened as user 2 at "20", "10".
		AppHost.logIn( 2, null, 2, 1, "20", "10" );
		Robolectric.buildActivity( Screen1SettingsActivity.class ).setup().get().findViewById( button ).performClick();
		// The button's intent is taken and its activity built, so the caller gets the live screen.
		return AppHost.launch( AppHost.nextStarted() );
	}

	private static int rows( ListView list )
	{
		// Returns 0 while no adapter is set, so waitFor can poll before the first load finishes.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** Row i as the list shows it, scrolled into view when it is not. */
	private static View row( ListView list, int i ) throws InterruptedException
	{
		// getChildAt counts only on-screen children, so an off-screen row is selected first and
		// laid out during the idle.
		if( i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition() )
		{
			list.setSelection( i );
			AppHost.idle( 200 );
		}
		// Subtracting the first visible position turns the adapter index into a child index.
		// Example: row 24 with 20 first visible is child 4.
		return list.getChildAt( i - list.getFirstVisiblePosition() );
	}

	private static void scrollToEnd( ListView list ) throws InterruptedException
	{
		// Selecting the last row scrolls to the end; on an empty list this selects -1.
		list.setSelection( rows( list ) - 1 );
		AppHost.idle( 200 );
	}

	/** A tap on a question (child -1) or on an answer row: the list's item click at the end of a touch. */
	private static void tap( ExpandableListView list, int group, int child ) throws InterruptedException
	{
		// Turns a group or child into a packed position, then a flat index, because the item click
		// needs the flat index of the shown row.
		int flat = list.getFlatListPosition( child < 0 ? ExpandableListView.getPackedPositionForGroup( group )
				: ExpandableListView.getPackedPositionForChild( group, child ) );
		// Goes through the list's own item-click path, as a finished touch would, so expanding,
		// collapsing and the screen's group and child listeners all run.
		list.performItemClick( list.getChildAt( flat - list.getFirstVisiblePosition() ), flat, list.getItemIdAtPosition( flat ) );
		AppHost.idle( 100 );
	}
}
