/*
 * Robolectric tests of the chat room history screen against a backend that setUp starts. Each test
 * signs up and logs in a new user, creates a numbered room at the same coordinates, and makes
 * other users post, vote, reply or block through AppHost. It then opens the screen with intent()
 * and checks the rendered rows, the room's cached posts in DatabaseManager and the intents the
 * screen starts. The private helpers act as the user's steps: open waits for the history, send and
 * connected wait for a live send button, and popup long-presses a row. mController holds the open
 * screen so that close and tearDown can take it through pause, stop and destroy.
 */
package com.melvafen.pack1.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.melvafen.AppHost;
import com.melvafen.R;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.pack4.dm.Screen2DmHistoryActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

/** The chat room screen (issue 6, J25-J38): a fresh user and room per test; other users act over the chat socket. */
@RunWith( RobolectricTestRunner.class )
public class ChatRoomTest
{
	/**
	 * Incremented before use, so room names run "Room 1", "Room 2" and so on as tests run in this
	 * class.
	 */
	private static int sCount;
	/**
	 * The Robolectric application context, used to build intents, to reach the cache directory for
	 * test pictures and to read preferences.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();
	/**
	 * The logged-in user's id; mMyAnon is that user's anonymous name, which the test expects on
	 * anonymous posts.
	 */
	private int mMe;
	private String mMyAnon, mRoom, mRoomName;
	/**
	 * The screen last opened; close() sets it to null so tearDown does not destroy it a second
	 * time.
	 */
	private ActivityController< Screen3ChatRoomHistoryActivity > mController;

	@Before
	public void setUp() throws Exception
	{
		AppHost.startBackend();
		// The sign-up answer supplies both the id and the anonymous name used by later assertions.
		JSONObject me = AppHost.signUp( AppHost.unique( "t" ), "northfield.edu", 1, false );
		mMe = me.getInt( "userId" );
		mMyAnon = me.getString( "userAnonymousName" );
		// The app is logged in at the same latitude and longitude that the room is created at.
		AppHost.logIn( mMe, me.getString( "userName" ), 1, 1, "42.3601", "-71.0589" );
		mRoomName = "Room " + ++sCount;
		// The returned room id is a numeric string; tests parse it for DatabaseManager lookups.
		mRoom = AppHost.room( mMe, mRoomName, 42.3601, -71.0589 );
	}

	@After
	public void tearDown()
	{
		// Tests that end with an open screen are torn down here; those that called close() leave
		// it null.
		if( mController != null )
			mController.pause().stop().destroy();
	}

	/** J25: the room's posts oldest first under its name, cached; the join clears the unread count the room list stored. */
	@Test
	public void j25_openShowsTheHistoryAndTheJoinClearsTheRoomsUnreadCount() throws Exception
	{
		// One post of my own and two by another user, one of them anonymous ("A").
		int other = AppHost.newUser();
		AppHost.post( mMe, mRoom, "R", "my post" );
		AppHost.post( other, mRoom, "R", "first post" );
		AppHost.post( other, mRoom, "A", "second post" );
		// The room list screen is started only so that it stores this room locally; the wait polls
		// until the row exists.
		Robolectric.buildActivity( Screen1ChatRoomListActivityMain.class ).setup();
		assertTrue( AppHost.waitFor( () -> DatabaseManager.getInstance().getChatroomWithId( Integer.parseInt( mRoom ) ) != null, 10000 ) );
		// Two unread posts: both of the other user's posts count, and my own does not.
		assertEquals( 2, DatabaseManager.getInstance().getChatroomWithId( Integer.parseInt( mRoom ) ).unreadMsgCount );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		String texts = rows( screen );
		// The rows are concatenated top to bottom, so increasing indexOf positions prove
		// oldest-first order; the row text is the failure message.
		assertTrue( texts, texts.indexOf( "my post" ) < texts.indexOf( "first post" ) && texts.indexOf( "first post" ) < texts.indexOf( "second post" ) );
		assertEquals( mRoomName, screen.textViewActivityHeader.getText().toString() );
		assertEquals( 3, cached().size() );
		// Opening the room (the join) must bring the stored unread count down to zero within the
		// wait.
		assertTrue( AppHost.waitFor( () -> DatabaseManager.getInstance().getChatroomWithId( Integer.parseInt( mRoom ) ).unreadMsgCount == 0, 10000 ) );
	}

	/** J25 on return: leaving told the server (a newer post is unread); the cache takes the newer post and vote counts
	 * and drops the posts flagged away meanwhile and those of an anonymous name given up. */
	@Test
	public void j25_reopenedRoomMergesTheCacheWithNewerPostsAndVotesAndDropsFlaggedAndRenamedPosts() throws Exception
	{
		int other = AppHost.newUser();
		// My post's id is kept for the vote below, and the other user's real post id is kept for
		// flagging.
		String mine = AppHost.post( mMe, mRoom, "R", "my post" ), flagged = AppHost.post( other, mRoom, "R", "first post" );
		AppHost.post( other, mRoom, "A", "second post" );
		open( intent() );
		close();
		AppHost.idle( 1000 ); // the app's left_chatroom call reaches the server
		// This post arrives after the app left the room, so the server's my-chats list should
		// count exactly one unread post.
		AppHost.post( other, mRoom, "R", "third post" );
		assertTrue( AppHost.api( "mychats/mychats.php?user_id=" + mMe ).contains( "\"unreadMsgCount\":1," ) );
		AppHost.vote( other, mRoom, mine, 1 );
		// Three flag calls from user ids 4, 5 and 6 against "first post"; after them the reopened
		// room no longer shows it.
		for( int flagger = 4; flagger <= 6; flagger++ )
			AppHost.api( "chatroom/flag_chat.php?chatroom_id=" + mRoom + "&user_id=" + flagger + "&chat_id=" + flagged );
		// The other user gives up their anonymous name, and their anonymous "second post" must
		// then drop out of the cache.
		AppHost.api( "initialsetup/anonymous_name_edit.php?user_id=" + other );
		Screen3ChatRoomHistoryActivity again = open( intent() );
		// Waiting for the newest post first means the merge with the server's answer has happened
		// before the negative checks.
		shows( again, "third post", true );
		String texts = rows( again );
		assertFalse( texts, texts.contains( "first post" ) || texts.contains( "second post" ) );
		// What remains cached is my post and "third post".
		assertEquals( 2, cached().size() );
		// The vote given while the screen was closed reaches the own-post count view through the
		// merge.
		assertTrue( AppHost.waitFor( () -> AppHost.text( row( again, "my post" ), R.id.tv_vote_count_own ).equals( "1" ), 10000 ) );
	}

	@Test
	public void j26_loadEarlierPutsOlderPagesOnTopFromServerAndCache() throws Exception
	{
		int other = AppHost.newUser();
		// 23 posts, one more page than the 20 that the first load shows.
		for( int i = 1; i <= 23; i++ )
			AppHost.post( other, mRoom, "R", "post #" + i + "." );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// The first page holds posts #4 to #23 under a "Load earlier messages" row; the trailing
		// dot keeps "post #3." from matching inside "post #23.".
		assertTrue( rows( screen ), rows( screen ).startsWith( "Load earlier messages" ) && rows( screen ).contains( "post #4." ) );
		assertFalse( rows( screen ).contains( "post #3." ) );
		tap( row( screen, "Load earlier messages" ), R.id.tv_load_earlier );
		shows( screen, "post #1.", true );
		String texts = rows( screen );
		assertTrue( texts, texts.indexOf( "post #1." ) < texts.indexOf( "post #3." ) && texts.indexOf( "post #3." ) < texts.indexOf( "post #4." ) );
		// A second tap finds nothing older, so the load-earlier row must go away.
		tap( row( screen, "Load earlier messages" ), R.id.tv_load_earlier );
		shows( screen, "Load earlier messages", false );
		close();

		// reopened: the newest 20 from the cache, the 3 older ones from the cache on "load earlier"
		Screen3ChatRoomHistoryActivity again = open( intent() );
		// The reopened screen again shows only 20 posts, now served from the cache.
		assertFalse( rows( again ).contains( "post #3." ) );
		tap( row( again, "Load earlier messages" ), R.id.tv_load_earlier );
		texts = rows( again );
		// After the tap, post #1 is present and older posts sit above the newest.
		assertTrue( texts, texts.indexOf( "post #1." ) >= 0 && texts.indexOf( "post #3." ) < texts.indexOf( "post #23." ) );
	}

	@Test
	public void j27_postTextAsRealThenAnonymous() throws Exception
	{
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// The text holds no "@", so send() taps the send button.
		send( screen, "Hello from me" );
		shows( screen, "Hello from me", true );
		// Real posts show "@" plus the user name stored in preferences.
		assertTrue( AppHost.visibleTexts( row( screen, "Hello from me" ) ).contains( "@" + MyPrefManager.getData( mApp, 2 ) ) );
		// A successful send empties the input.
		assertEquals( "", screen.editText.getText().toString() );

		// The anonymous toggle makes the next post go out under the anonymous name.
		screen.findViewById( R.id.tv_anonymous_user ).performClick();
		// Non-ASCII text must survive the round trip through the socket and the list.
		send( screen, "Secret ünïcode" );
		shows( screen, "Secret ünïcode", true );
		assertTrue( AppHost.visibleTexts( row( screen, "Secret ünïcode" ) ).contains( "@" + mMyAnon ) );
	}

	/** J27 on a lost connection: the tap that finds it keeps the text and reconnects, the next tap posts it. */
	@Test
	public void j27_aLostConnectionKeepsTheTextForTheNextTap() throws Exception
	{
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// The socket must be up before it is cut, or there would be no connection to lose.
		connected( screen );
		ClientChatroomMessaging lost = screen.mClient;
		( ( Socket ) AppHost.field( lost, "socket" ) ).close();
		AppHost.idle( 300 );
		// This tap is the one that finds the connection dead.
		send( screen, "Still there?" );
		// The text stays in the input instead of being cleared as after a successful send.
		assertEquals( "Still there?", screen.editText.getText().toString() );
		// The screen swaps in a new client object, which must itself report being connected.
		assertTrue( AppHost.waitFor( () -> screen.mClient != lost && screen.mClient.isConnected(), 10000 ) );
		AppHost.idle( 300 );
		// The retry tap on the new connection posts the kept text.
		screen.imgSend.performClick();
		shows( screen, "Still there?", true );
	}

	/** The chat socket's client reports a connection the server ended or that broke, and closes without a report when the app stops it. */
	@Test
	public void chatClientReportsALostConnectionButNotItsOwnStop() throws Exception
	{
		// Counters filled by the listener: index 0 counts messages, index 1 lost connections and
		// index 2 established connections.
		int[] heard = { 0, 0, 0 };
		ClientChatroomMessaging.OnMessageReceived listener = new ClientChatroomMessaging.OnMessageReceived()
		{
			public void messageReceived( String message )
			{
				heard[ 0 ]++;
			}

			public void onconnectionIstablished( boolean connected )
			{
				heard[ 2 ]++;
			}

			public void onConnectionLost()
			{
				heard[ 1 ]++;
			}
		};
		// The constructor connects by itself; no connect call is made before waiting for the
		// established report.
		ClientChatroomMessaging client = new ClientChatroomMessaging( listener );
		assertTrue( AppHost.waitFor( () -> heard[ 2 ] == 1, 10000 ) );

		// The server's answer to the join is the one message that is expected.
		client.sendMessage( AppHost.line( "join", "userid", mMe, "chatroomid", mRoom ) );
		assertTrue( AppHost.waitFor( () -> heard[ 0 ] == 1, 10000 ) );
		AppHost.post( mMe, mRoom, "R", "from my other phone" ); // the server ends my older connection to the room
		assertTrue( AppHost.waitFor( () -> heard[ 1 ] == 1, 10000 ) );
		// After the server ends the connection, the client reports that it is no longer connected.
		assertFalse( client.isConnected() );
		// A second client on the same listener, whose socket the test breaks by closing it from
		// outside.
		ClientChatroomMessaging broken = new ClientChatroomMessaging( listener );
		assertTrue( AppHost.waitFor( broken::isConnected, 10000 ) );
		( ( Socket ) AppHost.field( broken, "socket" ) ).close();
		assertTrue( AppHost.waitFor( () -> heard[ 1 ] == 2, 10000 ) );

		// A third client, which the app itself stops.
		ClientChatroomMessaging stopped = new ClientChatroomMessaging( listener );
		assertTrue( AppHost.waitFor( stopped::isConnected, 10000 ) );
		stopped.stopClient();
		// stopClient closes the socket.
		assertTrue( ( ( Socket ) AppHost.field( stopped, "socket" ) ).isClosed() );
		AppHost.idle( 500 );
		// Half a second later the lost count is still 2, so the stop produced no report.
		assertEquals( 2, heard[ 1 ] );
	}

	@Test
	public void j28_tagUserFromTheTagStrip() throws Exception
	{
		int other = AppHost.newUser();
		AppHost.post( other, mRoom, "R", "tag me" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// The list of users who can be tagged arrives asynchronously after the screen opens.
		assertTrue( AppHost.waitFor( () -> screen.originalTagUserList != null, 10000 ) );
		String otherName = screen.originalTagUserList.get( 0 ).userName;
		// Typing only the first four letters after "@"; send() does not tap send for text that
		// contains "@".
		send( screen, "hi @" + otherName.substring( 0, 4 ) );
		assertEquals( View.VISIBLE, screen.horizontalListTagUsers.getVisibility() );
		// Picking the first entry of the strip replaces the partial name with the full one plus a
		// trailing space.
		screen.horizontalListTagUsers.performItemClick( screen.horizontalListTagUsers.getAdapter().getView( 0, null, screen.horizontalListTagUsers ), 0, 0 );
		assertEquals( "hi @" + otherName + " ", screen.editText.getText().toString() );

		screen.imgSend.performClick();
		shows( screen, "hi @" + otherName, true );
		// The tagged user's news feed on the server carries the message.
		assertTrue( AppHost.api( "setting/user_news.php?user_id=" + other + "&start=0" ).contains( "hi @" + otherName ) );
	}

	@Test
	public void j29_postImageFromGalleryOrCameraThroughCrop() throws Exception
	{
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// The image upload posts over the socket, so the connection must be up first.
		connected( screen );
		ShadowActivity shadow = shadowOf( screen );
		// The camera icon opens a chooser dialog with gallery and camera entries.
		screen.findViewById( R.id.img_camera_icon ).performClick();
		tap( dialog(), R.id.rel_lay_gallary );
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals( Intent.ACTION_PICK, pick.intent.getAction() );
		File picture = new File( mApp.getCacheDir(), "gallery.png" );
		// Writes a 40×30 PNG that stands as the picked gallery image.
		picture( new FileOutputStream( picture ) );
		// Hands the screen the picked file's URI as the gallery result.
		shadow.receiveResult( pick.intent, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( picture ) ) );
		// The screen then starts the crop screen; crop() finishes it and expects one post.
		crop( screen, 1 );
		String url = posts( screen ).get( 0 ).imageurl;
		assertTrue( url, url.contains( "/uploads/chat_images/" ) );
		// The uploaded image's URL can be opened and yields at least one byte.
		assertTrue( new URL( url ).openStream().read() >= 0 );

		// the camera writes the screen's temp file (through the output it was given)
		screen.findViewById( R.id.img_camera_icon ).performClick();
		tap( dialog(), R.id.rel_lay_camera );
		ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals( MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction() );
		// The camera intent carries an output URI, which is why the camera result below carries no
		// data.
		assertNotNull( camera.intent.getParcelableExtra( MediaStore.EXTRA_OUTPUT ) );
		// The picture is written where the screen's temp file points, as the camera would do.
		picture( new FileOutputStream( screen.mFileTemp ) );
		shadow.receiveResult( camera.intent, Activity.RESULT_OK, null );
		// A second image post is expected after the second crop.
		crop( screen, 2 );
	}

	@Test
	public void j30_voteOnceOthersVotesOnlyChangeTheCount() throws Exception
	{
		int other = AppHost.newUser(), third = AppHost.newUser();
		String post = AppHost.post( other, mRoom, "R", "vote on me" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		connected( screen );
		// A vote by a third user arrives live while the screen is open.
		AppHost.vote( third, mRoom, post, 1 );
		assertTrue( AppHost.waitFor( () -> AppHost.text( row( screen, "vote on me" ), R.id.tv_vote_count_other ).equals( "1" ), 10000 ) );
		// Another user's vote changes only the count; my own vote status stays 0.
		assertEquals( 0, posts( screen ).get( 0 ).votestatus );

		// My down vote takes the count from 1 to 0.
		tap( row( screen, "vote on me" ), R.id.img_btn_down_vote_other );
		assertTrue( AppHost.waitFor( () -> AppHost.text( row( screen, "vote on me" ), R.id.tv_vote_count_other ).equals( "0" ), 10000 ) );
		// Status 2 marks a down vote, both on screen and in the cache.
		assertEquals( 2, posts( screen ).get( 0 ).votestatus );
		assertEquals( 2, cached().get( 0 ).votestatus );
		tap( row( screen, "vote on me" ), R.id.img_btn_up_vote_other );
		AppHost.idle( 500 );
		assertEquals( "0", AppHost.text( row( screen, "vote on me" ), R.id.tv_vote_count_other ) );
		assertTrue( AppHost.api( "chatroom/get_vote_count.php?chatroom_id=" + mRoom + "&chat_ids=" + post ).contains( "\"vote_count\":0" ) );
	}

	@Test
	public void j31_attachedImageOpensFullScreen() throws Exception
	{
		int other = AppHost.newUser();
		String url = "http://" + ServiceClient.SERVER + "/images/app-logo.png";
		// The other user posts an image directly over a chat socket line.
		AppHost.say( 239, AppHost.line( "imagechat", "chatroomid", mRoom, "userid", other, "usertype", "R", "imageurl", url ) );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		tap( rowAt( screen, 1 ), R.id.img_chat_attachment_image );
		// Tapping the attachment starts the full-screen image screen with the image URL as an
		// extra.
		Intent next = AppHost.started( Screen6ShowAttachedImageActivity.class );
		assertEquals( url, next.getStringExtra( KeyConstants.KEY_ATTACHED_IMAGE_URL ) );
		// Launching the started intent checks that the target screen can open with it.
		AppHost.launch( next );
	}

	@Test
	public void j32_postOpensItsRepliesAndCountsThem() throws Exception
	{
		int other = AppHost.newUser();
		String post = AppHost.post( other, mRoom, "R", "reply to me" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		connected( screen );
		// A reply sent over the socket, with its text base64-encoded by AppHost.b64.
		AppHost.say( 239, AppHost.line( "chatreply", "parentchatid", post, "userid", other, "usertype", "R", "comment", AppHost.b64( "a reply" ) ) );
		// The parent row's reply counter updates live to "1 Reply".
		shows( screen, "1 Reply", true );
		// Tapping another user's post opens its reply thread with the parent's and the room's ids.
		tap( row( screen, "reply to me" ), R.id.rel_lay_other_comment );
		Intent next = AppHost.started( Screen3ChatRoomReplyActivity.class );
		assertEquals( post, next.getStringExtra( KeyConstants.KEY_PARENT_CHAT_ID ) );
		assertEquals( mRoom, next.getStringExtra( KeyConstants.KEY_CHAT_ROOM_ID ) );
		Activity replies = AppHost.launch( next );
		// The reply screen shows the parent post's text.
		assertTrue( AppHost.waitFor( () -> AppHost.visibleTexts( replies.getWindow().getDecorView() ).contains( "reply to me" ), 10000 ) );
	}

	@Test
	public void j33_avatarsOpenRealAnonymousAndOwnProfiles() throws Exception
	{
		int other = AppHost.newUser();
		AppHost.post( other, mRoom, "R", "real me" );
		AppHost.post( other, mRoom, "A", "hidden me" );
		AppHost.post( mMe, mRoom, "R", "my own" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// A real-name post opens the other user's profile, keyed by user id as a string.
		tap( row( screen, "real me" ), R.id.img_user_profile_image );
		Intent next = AppHost.started( Screen3OtherUserProfileActivity.class );
		assertEquals( "" + other, next.getStringExtra( KeyConstants.KEY_USER_ID ) );

		tap( row( screen, "hidden me" ), R.id.img_user_profile_image );
		// The anonymous post, second in the list, opens the anonymous profile by its anonymous
		// name.
		next = AppHost.started( Screen4OthersAnonymousProfileActivity.class );
		assertEquals( posts( screen ).get( 1 ).useranonymousname, next.getStringExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME ) );

		// Own rows use their own avatar view, which opens my profile.
		tap( row( screen, "my own" ), R.id.img_user_profile_image_own );
		AppHost.started( Screen1OwnProfileActivity.class );
	}

	@Test
	public void j34_flagAnotherUsersPost() throws Exception
	{
		int other = AppHost.newUser();
		AppHost.post( other, mRoom, "R", "flag me" );
		AppHost.post( other, mRoom, "R", "keep me" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		// For another user's post, the flag entry flags the post.
		tap( popup( screen, "flag me" ), R.id.rel_lay_popup_flag_container );
		shows( screen, "flag me", false );
		assertEquals( "Post Flagged Successfully", ShadowToast.getTextOfLatestToast() );
		// Only "keep me" remains in the cache.
		assertEquals( 1, cached().size() );
		close();
		Screen3ChatRoomHistoryActivity again = open( intent() );
		// Gives the server's answer time to arrive, so the absence check is not just an early
		// read.
		AppHost.idle( 500 );
		assertFalse( rows( again ).contains( "flag me" ) );
	}

	@Test
	public void j35_deleteMyOwnPost() throws Exception
	{
		AppHost.post( mMe, mRoom, "R", "delete me" );
		AppHost.post( mMe, mRoom, "R", "stay" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		connected( screen );
		// On my own post the same flag container acts as delete and asks for confirmation.
		tap( popup( screen, "delete me" ), R.id.rel_lay_popup_flag_container );
		View confirm = dialog();
		assertTrue( AppHost.visibleTexts( confirm ).contains( "Are you sure want to delete this chat?" ) );
		tap( confirm, R.id.btn_ok );
		shows( screen, "delete me", false );
		assertTrue( rows( screen ).contains( "stay" ) );
		// The deleted post is also removed from the cache, leaving only "stay".
		assertEquals( 1, cached().size() );
	}

	@Test
	public void j36_blockAPosterHidesTheirPostsNowLiveAndLater() throws Exception
	{
		int other = AppHost.newUser();
		AppHost.post( other, mRoom, "R", "block me" );
		AppHost.post( other, mRoom, "R", "me too" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		connected( screen );
		// Blocking from one post hides every post of that identity, so "me too" disappears as
		// well.
		tap( popup( screen, "block me" ), R.id.rel_lay_popup_block_container );
		shows( screen, "me too", false );
		// Blocked identities are stored under the type letter followed by the user id, here "R"
		// plus the other user's id.
		assertNotNull( BlockedUserDatabaseManager.getInstance().getBlockedUserWithId( "R" + other ) );

		// a live post of the blocked identity stays hidden; the same user as anonymous is another identity
		AppHost.post( other, mRoom, "R", "still blocked" );
		AppHost.post( other, mRoom, "A", "anonymous is shown" );
		// The anonymous post was sent after the blocked one, so waiting for it gives the blocked
		// post time to arrive and be dropped.
		shows( screen, "anonymous is shown", true );
		assertFalse( rows( screen ).contains( "still blocked" ) );
		close();
		Screen3ChatRoomHistoryActivity again = open( intent() );
		AppHost.idle( 500 );
		String texts = rows( again );
		// The block still applies to the history loaded on reopening.
		assertTrue( texts, texts.contains( "anonymous is shown" ) && !texts.contains( "block me" ) && !texts.contains( "still blocked" ) );
	}

	@Test
	public void j37_startADmAsRealOrAnonymous() throws Exception
	{
		int other = AppHost.newUser();
		AppHost.post( other, mRoom, "A", "message me" );
		Screen3ChatRoomHistoryActivity screen = open( intent() );
		View popup = popup( screen, "message me" );
		// The message entry reveals the choice between a real and an anonymous DM.
		tap( popup, R.id.rel_lay_popup_message_container );
		assertTrue( popup.findViewById( R.id.rel_lay_dm_via_real ).isClickable() );
		tap( popup, R.id.rel_lay_dm_via_real );
		Intent dm = AppHost.started( Screen2DmHistoryActivity.class );
		assertEquals( "R", dm.getStringExtra( KeyConstants.DM_USER_TYPE ) );
		assertEquals( posts( screen ).get( 0 ).useranonymousname, dm.getStringExtra( KeyConstants.KEY_DM_USER_NAME ) );
		// The real DM's id is kept to show that the anonymous choice opens a different
		// conversation.
		String realDm = dm.getStringExtra( KeyConstants.KEY_DM_ID );
		AppHost.launch( dm );

		popup = popup( screen, "message me" );
		tap( popup, R.id.rel_lay_popup_message_container );
		tap( popup, R.id.rel_lay_dm_via_anonymous );
		dm = AppHost.started( Screen2DmHistoryActivity.class );
		assertEquals( "A", dm.getStringExtra( KeyConstants.DM_USER_TYPE ) );
		assertFalse( realDm.equals( dm.getStringExtra( KeyConstants.KEY_DM_ID ) ) );
	}

	/** Back in a room opened from News only closes it; opened from a push, Back restarts the room list in a fresh task. */
	@Test
	public void openedFromNewsOrFromAPush() throws Exception
	{
		AppHost.post( AppHost.newUser(), mRoom, "R", "news post" );
		Screen3ChatRoomHistoryActivity screen = open( intent().putExtra( KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN, KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN ) );
		assertTrue( rows( screen ).contains( "news post" ) );
		screen.onBackPressed();
		// Opened from News, Back only finishes this screen and starts nothing.
		assertTrue( screen.isFinishing() );
		assertNull( AppHost.nextStarted() );
		close();

		open( intent().putExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS ) ).onBackPressed();
		// Opened from a push, Back starts the room list with FLAG_ACTIVITY_CLEAR_TASK set.
		assertTrue( ( AppHost.started( Screen1ChatRoomListActivityMain.class ).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
	}

	@Test
	public void ownPostPopupOffersDeleteOthersFlagBlockAndDmOnlyWhenAllowed() throws Exception
	{
		int other = AppHost.newUser(), blocker = AppHost.newUser();
		AppHost.post( mMe, mRoom, "R", "mine" );
		AppHost.post( other, mRoom, "R", "theirs" );
		AppHost.post( blocker, mRoom, "R", "blocker's" );
		// The blocker blocks my real identity in this room before the screen opens.
		AppHost.say( 239, AppHost.line( "blockuser", "userid", blocker, "blockeduserid", mMe, "blockedtotype", "R", "chatroomid", mRoom ) );
		Screen3ChatRoomHistoryActivity screen = open( intent() );

		View own = popup( screen, "mine" );
		// My own post's popup offers DELETE and leaves block and message unclickable.
		assertEquals( "DELETE", AppHost.text( own, R.id.tv_popup_flag ) );
		assertFalse( own.findViewById( R.id.rel_lay_popup_block_container ).isClickable() );
		assertFalse( own.findViewById( R.id.rel_lay_popup_message_container ).isClickable() );

		View theirs = popup( screen, "theirs" );
		assertFalse( "DELETE".equals( AppHost.text( theirs, R.id.tv_popup_flag ) ) );
		assertTrue( theirs.findViewById( R.id.rel_lay_popup_block_container ).isClickable() );
		assertTrue( theirs.findViewById( R.id.rel_lay_popup_message_container ).isClickable() );

		View blockers = popup( screen, "blocker's" );
		assertTrue( blockers.findViewById( R.id.rel_lay_popup_block_container ).isClickable() );
		// The user who blocked me can still be blocked, but neither message entry, including the
		// real-name DM, is clickable.
		assertFalse( blockers.findViewById( R.id.rel_lay_popup_message_container ).isClickable() );
		assertFalse( blockers.findViewById( R.id.rel_lay_dm_via_real ).isClickable() );
	}

	// ---- the user's steps

	private Intent intent()
	{
		// The same room id and name extras for every open, so reopening lands in the same room.
		return new Intent( mApp, Screen3ChatRoomHistoryActivity.class ).putExtra( KeyConstants.KEY_CHAT_ROOM_ID, mRoom )
				.putExtra( KeyConstants.KEY_CHAT_ROOM_NAME, mRoomName );
	}

	/** Opens the screen and waits for its history (the adapter is set and the spinner gone once an answer arrived). */
	private Screen3ChatRoomHistoryActivity open( Intent intent ) throws Exception
	{
		// setup() takes the activity through create, start and resume.
		mController = Robolectric.buildActivity( Screen3ChatRoomHistoryActivity.class, intent ).setup();
		Screen3ChatRoomHistoryActivity screen = mController.get();
		// The adapter only exists once an answer has arrived, and the connecting spinner is hidden
		// after it.
		assertTrue( AppHost.waitFor( () -> screen.chatHistoryListAdapter != null && screen.progressBarConnecting.getVisibility() != View.VISIBLE, 10000 ) );
		return screen;
	}

	private void close()
	{
		// Ends the screen's lifecycle so that it leaves the room before the next open.
		mController.pause().stop().destroy();
		mController = null;
	}

	/** Waits until the screen's socket is up: the send button only comes alive then. */
	private static void connected( Screen3ChatRoomHistoryActivity screen ) throws Exception
	{
		// "@" is typed but not sent, so the helper only waits until the send button comes alive;
		// the input is then cleared.
		send( screen, "@" );
		screen.editText.setText( "" );
	}

	/** Types the text (sent unless it holds an "@") once the send button is alive. */
	private static void send( Screen3ChatRoomHistoryActivity screen, String text ) throws Exception
	{
		// The text is set again on each poll, and the condition is whether the send button is
		// enabled afterwards.
		assertTrue( AppHost.waitFor( () -> {
			screen.editText.setText( text );
			return screen.imgSend.isEnabled();
		}, 10000 ) );
		// Texts with "@" are left in the input so that the tag strip can be used, as in the tag
		// test and connected().
		if( !text.contains( "@" ) )
			screen.imgSend.performClick();
	}

	/** Long-presses the post and returns the option popup (for others' posts once dm_popup answered). */
	private static View popup( Screen3ChatRoomHistoryActivity screen, String text ) throws Exception
	{
		// The previous dialog is remembered so that only a newly shown one counts as the popup.
		Dialog before = ShadowDialog.getLatestDialog();
		boolean own = false;
		for( ChatroomHistory post : posts( screen ) )
			own |= text.equals( post.proccedChatMessage ) && post.isUserOwnPost;
		// Own and others' posts take the long-press on different containers.
		assertTrue( row( screen, text ).findViewById( own ? R.id.rel_lay_own_comment : R.id.rel_lay_other_comment ).performLongClick() );
		assertTrue( AppHost.waitFor( () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000 ) );
		return dialog();
	}

	private static View dialog()
	{
		// The newest dialog's decor view, so that its entries can be found by id.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Crops in the crop screen the chat screen started and hands back its result; the upload then posts the image. */
	private static void crop( Screen3ChatRoomHistoryActivity screen, int posts ) throws Exception
	{
		// The chat screen must have started CropImage for a result after the picture arrived.
		ShadowActivity.IntentForResult crop = shadowOf( screen ).getNextStartedActivityForResult();
		assertEquals( CropImage.class.getName(), crop.intent.getComponent().getClassName() );
		Activity cropScreen = Robolectric.buildActivity( CropImage.class, crop.intent ).setup().get();
		// The crop screen's result code and intent are handed back to the chat screen, which then
		// uploads the image.
		shadowOf( screen ).receiveResult( crop.intent, shadowOf( cropScreen ).getResultCode(), shadowOf( cropScreen ).getResultIntent() );
		// For example, with posts = 2 it waits up to 15 s for a second entry, and that entry must
		// be an image chat.
		assertTrue( AppHost.waitFor( () -> posts( screen ).size() == posts, 15000 ) );
		assertTrue( posts( screen ).get( posts - 1 ).isImageChat );
	}

	private static void picture( OutputStream stream ) throws Exception
	{
		// try-with-resources closes the stream that was passed in once the PNG is written.
		try( OutputStream out = stream )
		{
			Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.PNG, 100, out );
		}
	}

	private static void tap( View root, int id )
	{
		root.findViewById( id ).performClick();
	}

	private static List< ChatroomHistory > posts( Screen3ChatRoomHistoryActivity screen )
	{
		// The screen's loaded posts, in list order.
		return screen.mChatRoomHistoryResponce.ChatroomHistory;
	}

	private List< ChatroomHistory > cached()
	{
		// The room's posts as the local cache holds them.
		return DatabaseManager.getInstance().getLatestHistoryithId( mRoom );
	}

	/** Waits until the list shows (or no longer shows) the text. */
	private static void shows( Screen3ChatRoomHistoryActivity screen, String text, boolean shown ) throws Exception
	{
		assertTrue( text, AppHost.waitFor( () -> rows( screen ).contains( text ) == shown, 10000 ) );
	}

	/** The texts of all list rows, top to bottom, as the screen's adapter builds them. */
	private static String rows( Screen3ChatRoomHistoryActivity screen )
	{
		StringBuilder texts = new StringBuilder();
		// Each row is built anew through getView with no recycled view; texts are joined without
		// separators, so indexOf comparisons reflect row order.
		for( int i = 0; i < screen.listViewChathistory.getAdapter().getCount(); i++ )
			texts.append( AppHost.visibleTexts( rowAt( screen, i ) ) );
		return texts.toString();
	}

	private static View rowAt( Screen3ChatRoomHistoryActivity screen, int position )
	{
		return screen.listViewChathistory.getAdapter().getView( position, null, screen.listViewChathistory );
	}

	private static View row( Screen3ChatRoomHistoryActivity screen, String text )
	{
		// Returns the first row whose visible texts contain the text, or fails with a listing of
		// every row.
		for( int i = 0; i < screen.listViewChathistory.getAdapter().getCount(); i++ )
			if( AppHost.visibleTexts( rowAt( screen, i ) ).contains( text ) )
				return rowAt( screen, i );
		throw new AssertionError( "no row with " + text + " in " + rows( screen ) );
	}
}
