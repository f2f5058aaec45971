/*
 * Robolectric tests of the reply thread screen. logIn creates me, Ann, Bob and a fourth user, has
 * Ann create a room at 10.5, 10.5, and logs the app in as me there. Other users post and reply
 * over socket lines through imagePost and replies; thread() builds the intent that opens a parent
 * post's thread. open() builds the screen and waits until the parent and the expected replies are
 * listed, and leave() backs out and ends the screen. Checks read the screen's response list, rows
 * of the list view, the reply cache in ReplyHistoryDatabaseManager and the room's post cache in
 * DatabaseManager.
 */
package com.melvafen.pack1.chatroom.replynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvafen.AppHost;
import com.melvafen.R;
import com.melvafen.pack0.database.BlockedUserDatabaseManager;
import com.melvafen.pack0.database.DatabaseManager;
import com.melvafen.pack0.database.ReplyHistoryDatabaseManager;
import com.melvafen.pack0.modelclasses.ChatReplayHistory;
import com.melvafen.pack0.modelclasses.Chatroom;
import com.melvafen.pack0.modelclasses.ChatroomHistory;
import com.melvafen.pack0.network.ServiceClient;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack1.chatroom.Screen1ChatRoomListActivityMain;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.Screen5ShareImageOnFacebookActivity;
import com.melvafen.pack1.chatroom.Screen6ShowAttachedImageActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.pack7.twitterlogin.Screen2SharingImageOnTwitterActivity;
import com.melvafen.widgets.HorizontalListViewWidget;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reply threads (J40-J48) against the backend stand-in: fresh accounts (unverified, so no university counts
 * change) in a fresh room far from every campus; the app is logged in as "me". */
@RunWith( RobolectricTestRunner.class )
public class ReplyThreadTest
{
	/**
	 * User ids; the unique names of Ann and Bob are kept for the header text and for tagging.
	 */
	private int mMe, mAnn, mBob, mCy;
	private String mAnnName, mBobName, mRoom;
	/**
	 * The controller of the thread last opened; open() overwrites it, so leave() acts only on the
	 * newest screen.
	 */
	private ActivityController< Screen3ChatRoomReplyActivity > mScreen;

	@Before
	public void logIn() throws Exception
	{
		AppHost.startBackend();
		JSONObject me = AppHost.signUp( AppHost.unique( "me" ), "northfield.edu", 1, false );
		mMe = me.getInt( "userId" );
		// The unique name is stored in mAnnName inside the call's argument, and the same sign-up's
		// answer supplies the id.
		mAnn = AppHost.signUp( mAnnName = AppHost.unique( "ann" ), "northfield.edu", 1, false ).getInt( "userId" );
		mBob = AppHost.signUp( mBobName = AppHost.unique( "bob" ), "northfield.edu", 1, false ).getInt( "userId" );
		mCy = AppHost.newUser();
		// Ann, not me, creates the room, so the parent posts in most tests belong to another user.
		mRoom = AppHost.room( mAnn, "Thread room", 10.5, 10.5 );
		// The app is logged in at the room's coordinates.
		AppHost.logIn( mMe, me.getString( "userName" ), 1, 1, "10.5", "10.5" );
	}

	@Test
	public void openThreadFromPushShowsRepliesJoinsAndBackRestartsList() throws Exception
	{
		// A locally stored room with four unread messages, so that opening the thread visibly
		// resets the count.
		Chatroom room = new Chatroom();
		room.chatroomId = mRoom;
		room.chatroomType = 1;
		room.unreadMsgCount = 4;
		room.chatroomStatus = "";
		room.chatroomLat = 10.5;
		room.chatroomLng = 10.5;
		DatabaseManager.getInstance().addChatroom( room );
		String parent = AppHost.post( mAnn, mRoom, "R", "Who has the lab notes?" );
		// Two anonymous replies by Bob.
		replies( parent, mBob, "A", "I do", "page 4 too" );

		Intent push = thread( parent );
		push.putExtra( KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS, KeyConstants.KEY_CALLED_FROM_NOTIFICATIONS );
		// Three rows: the parent plus two replies.
		Screen3ChatRoomReplyActivity screen = open( push, 3 );
		// Joining the thread clears the room's stored unread count.
		assertTrue( AppHost.waitFor( () -> DatabaseManager.getInstance().getChatroomWithId( Integer.parseInt( mRoom ) ).unreadMsgCount == 0, 5000 ) );
		String texts = AppHost.visibleTexts( screen.getWindow().getDecorView() );
		assertTrue( texts, texts.contains( "Who has the lab notes?" ) && texts.contains( "@" + mAnnName ) );
		assertEquals( "page 4 too", AppHost.text( row( screen, 1 ), R.id.tv_chat_message ) );
		assertEquals( "I do", AppHost.text( row( screen, 2 ), R.id.tv_chat_message ) );
		// Both replies are cached under the parent, while the parent itself is not among them.
		assertEquals( 2, cached( parent ).size() );

		screen.onBackPressed();
		Intent next = AppHost.nextStarted();
		assertEquals( Screen1ChatRoomListActivityMain.class.getName(), next.getComponent().getClassName() );
		// Opened from a push, Back restarts the room list in a cleared task.
		assertTrue( ( next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK ) != 0 );
	}

	@Test
	public void loadEarlierRepliesAddsTheOlderPageThenStops() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Count to 25" );
		// 25 replies, numbered "1" to "25".
		replies( parent, mBob, "R", numbers( 1, 25 ) );
		// 21 rows: the parent plus the newest 20 replies.
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 21 );
		assertEquals( "25", reply( screen, 1 ) );
		// Rows 1 to 20 hold "25" down to "6", so row 20 is "6".
		assertEquals( "6", reply( screen, 20 ) );

		View more = screen.findViewById( R.id.loadmore_container );
		// The load-more footer is only checked once the list has been dragged to its end.
		scrollToEnd( screen );
		assertEquals( View.VISIBLE, more.getVisibility() );
		more.performClick();
		// 26 rows: the parent plus all 25 replies.
		assertTrue( AppHost.waitFor( () -> screen.chatHistoryListAdapter.getCount() == 26, 5000 ) );
		assertEquals( "1", reply( screen, 25 ) );
		scrollToEnd( screen );
		more.performClick();
		// The second load has nothing older, so it ends with the count unchanged at 26.
		assertTrue( AppHost.waitFor( () -> screen.progressBarConnecting.getVisibility() != View.VISIBLE, 5000 ) );
		assertEquals( 26, screen.chatHistoryListAdapter.getCount() );
		scrollToEnd( screen );
		// With nothing older, the footer is hidden.
		assertEquals( View.GONE, more.getVisibility() );
	}

	@Test
	public void pagingServesCachedRepliesTwentyAtATime() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Cached thread" );
		replies( parent, mBob, "R", numbers( 1, 25 ) );
		// The first visit caches the newest 20 replies.
		open( thread( parent ), 21 );
		leave();
		Screen3ChatRoomReplyActivity first = open( thread( parent ), 21 );
		// This load fetches the remaining 5, and they are added to the cache too.
		first.findViewById( R.id.loadmore_container ).performClick();
		assertTrue( AppHost.waitFor( () -> first.chatHistoryListAdapter.getCount() == 26, 5000 ) );
		assertEquals( "1", reply( first, 25 ) );
		leave();

		// 25 server rows are cached after the first page (20) and one load (5): the cache pages are 20 + 5
		Screen3ChatRoomReplyActivity again = open( thread( parent ), 21 );
		assertEquals( "25", reply( again, 1 ) );
		again.findViewById( R.id.loadmore_container ).performClick();
		// The shorter 2-second wait reflects that the page now comes from the cache.
		assertTrue( AppHost.waitFor( () -> again.chatHistoryListAdapter.getCount() == 26, 2000 ) );
		assertEquals( "1", reply( again, 25 ) );
	}

	@Test
	public void cacheMergesNewerRepliesAndFreshVoteCounts() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Merge me" );
		// The server's answers to the two replies carry their chat ids.
		List< JSONObject > old = replies( parent, mBob, "R", "old one", "old two" );
		open( thread( parent ), 3 );
		leave();
		// A newer reply written while the thread was closed.
		replies( parent, mAnn, "R", "new one" );
		AppHost.say( 238, AppHost.line( "replyjoin", "userid", mAnn, "chatroomid", mRoom, "parentchatid", parent ),
				AppHost.line( "replyvote", "userid", mAnn, "chatroomid", mRoom, "chatid", old.get( 0 ).getString( "chatid" ),
						"usertype", "R", "votetype", "1" ) );

		// Four rows: the parent and three replies.
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 4 );
		assertEquals( "new one", reply( screen, 1 ) );
		assertEquals( "old two", reply( screen, 2 ) );
		assertEquals( "old one", reply( screen, 3 ) );
		// Index 3 is "old one"; its vote count of 1 comes from the server and is merged into the
		// cached row.
		assertTrue( AppHost.waitFor( () -> screen.mChatRoomHistoryResponce.ChatroomHistory.get( 3 ).votecount == 1, 5000 ) );
		// The cache now holds all three replies.
		assertEquals( 3, cached( parent ).size() );
	}

	@Test
	public void postReplyAsAnonymousWithTag() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Tag someone" );
		replies( parent, mBob, "R", "hi" );
		open( thread( parent ), 2 );
		leave();
		// back in a thread seen before (the earlier screen's connection is still open)
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 2 );
		// The taggable users load asynchronously.
		assertTrue( AppHost.waitFor( () -> screen.originalTagUserList != null, 5000 ) );

		// The anonymous toggle makes this reply go out under the anonymous name.
		screen.findViewById( R.id.tv_anonymous_user ).performClick();
		TextView edit = ( TextView ) screen.findViewById( R.id.edt_comment );
		edit.setText( "@" + mBobName );
		HorizontalListViewWidget tags = ( HorizontalListViewWidget ) screen.findViewById( R.id.horizontal_list_tag_users );
		// Exactly one matching user appears in the strip, and it is Bob.
		assertTrue( AppHost.waitFor( () -> tags.getChildCount() == 1, 3000 ) );
		// Picking the user leaves the name followed by a space, ready for more text.
		tags.performItemClick( tags.getChildAt( 0 ), 0, 0 );
		assertEquals( "@" + mBobName + " ", edit.getText().toString() );
		edit.append( "thanks" );
		screen.findViewById( R.id.img_send ).performClick();

		assertTrue( AppHost.waitFor( () -> screen.chatHistoryListAdapter.getCount() == 3, 5000 ) );
		// Index 1 is the newest reply, which is mine.
		ChatReplayHistory mine = screen.mChatRoomHistoryResponce.ChatroomHistory.get( 1 );
		assertEquals( "@" + mBobName + " thanks", mine.proccedChatMessage );
		assertTrue( mine.isPostAnonymous && mine.isUserOwnPost );
		// The parent at index 0 now counts two replies.
		assertEquals( 2, screen.mChatRoomHistoryResponce.ChatroomHistory.get( 0 ).replycount );
		assertEquals( 2, cached( parent ).size() );
		// The input is cleared after a successful send.
		assertEquals( "", edit.getText().toString() );
	}

	/** The same thread opened again over the first screen, then a reconnect as after a failed send: replies still go out. */
	@Test
	public void repliesGoOutAfterASecondScreenAndAReconnect() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Twice open" );
		// The first screen is left open underneath the second.
		open( thread( parent ), 1 );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 1 );
		AppHost.idle( 500 );
		// The reply must go out even with two screens on the same thread.
		say( screen, "first" );
		assertTrue( AppHost.waitFor( () -> screen.chatHistoryListAdapter.getCount() == 2, 5000 ) );
		ReplyClient old = screen.replySocketClient;
		// Reconnecting closes the old client's socket, as asserted below.
		screen.connectToserver();
		assertTrue( ( ( Socket ) AppHost.field( old, "socket" ) ).isClosed() );
		AppHost.idle( 500 );
		// The reply sent on the new connection still arrives.
		say( screen, "second" );
		assertTrue( AppHost.waitFor( () -> screen.chatHistoryListAdapter.getCount() == 3, 5000 ) );
	}

	/** Nobody to tag in the thread: "@" and letters show no tag strip. */
	@Test
	public void atSignWithNobodyToTagShowsNoStrip() throws Exception
	{
		// My own post with no replies, so nobody in the thread can be tagged.
		Screen3ChatRoomReplyActivity screen = open( thread( AppHost.post( mMe, mRoom, "R", "Just me" ) ), 1 );
		// Re-types "hi @an" until the send button is live, so that the tag check runs after the
		// screen is ready.
		assertTrue( AppHost.waitFor( () -> {
			( ( TextView ) screen.findViewById( R.id.edt_comment ) ).setText( "hi @an" );
			return screen.findViewById( R.id.img_send ).isEnabled();
		}, 5000 ) );
		assertEquals( View.GONE, screen.findViewById( R.id.horizontal_list_tag_users ).getVisibility() );
	}

	@Test
	public void voteOnParentAndReplyIsShownAndKept() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Vote here" );
		replies( parent, mBob, "R", "and here" );
		// An image post by Ann, used for the image parent part below.
		String image = imagePost();
		// the room's screen caches its posts; the threads are then opened without it under them, as from a push or News
		ActivityController< Screen3ChatRoomHistoryActivity > room = Robolectric.buildActivity( Screen3ChatRoomHistoryActivity.class,
				new Intent( RuntimeEnvironment.getApplication(), Screen3ChatRoomHistoryActivity.class ).putExtra( KeyConstants.KEY_CHAT_ROOM_ID, mRoom ) ).setup();
		// Waits until the room screen has cached the image post, then destroys that screen.
		assertTrue( AppHost.waitFor( () -> roomPost( image ) != null, 10000 ) );
		room.pause().stop().destroy();
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 2 );

		// Row 0 is the parent, which uses its own up-vote and count views.
		row( screen, 0 ).findViewById( R.id.img_upvote ).performClick();
		assertTrue( AppHost.waitFor( () -> "1".equals( AppHost.text( row( screen, 0 ), R.id.tv_vote_count ) ), 5000 ) );
		// Row 1 is Bob's reply; a down vote takes it to -1.
		row( screen, 1 ).findViewById( R.id.img_btn_down_vote_other ).performClick();
		assertTrue( AppHost.waitFor( () -> "-1".equals( AppHost.text( row( screen, 1 ), R.id.tv_vote_count_other ) ), 5000 ) );
		ChatReplayHistory kept = cached( parent ).get( 0 );
		assertEquals( -1, kept.votecount );
		// The reply's cached row keeps the -1 count and status 2 for a down vote.
		assertEquals( 2, kept.votestatus );
		assertEquals( 1, roomPost( parent ).votecount );
		// The parent's vote is written into the room's cached post with status 1 for an up vote.
		assertEquals( 1, roomPost( parent ).votestatus );
		leave();

		// reopened: the parent's vote comes back from the server, the reply's from the cache; the parent is no cached reply
		Screen3ChatRoomReplyActivity again = open( thread( parent ), 2 );
		// Only the reply is cached; the parent is not stored as a reply.
		assertEquals( 1, cached( parent ).size() );
		assertEquals( "1", AppHost.text( row( again, 0 ), R.id.tv_vote_count ) );
		assertEquals( "-1", AppHost.text( row( again, 1 ), R.id.tv_vote_count_other ) );
		leave();

		// an image parent shows the vote in green too, and the room's cached post keeps it
		Screen3ChatRoomReplyActivity shown = open( thread( image ), 1 );
		// Image parents use the _img variants of the vote views.
		row( shown, 0 ).findViewById( R.id.img_upvote_img ).performClick();
		assertTrue( AppHost.waitFor( () -> "1".equals( AppHost.text( row( shown, 0 ), R.id.tv_vote_count_img ) ), 5000 ) );
		int green = shown.getResources().getColor( R.color.green_text );
		// The count turns green after my up vote.
		assertEquals( green, ( ( TextView ) row( shown, 0 ).findViewById( R.id.tv_vote_count_img ) ).getCurrentTextColor() );
		assertEquals( 1, roomPost( image ).votecount );
		// The room's cached image post stores both the count and the color.
		assertEquals( green, roomPost( image ).proccesedVoteCountColor );
		// The image post has no replies, so nothing is cached for it.
		assertEquals( 0, cached( image ).size() );
	}

	@Test
	public void voteCountsOnlyOncePerUser() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Vote once" );
		replies( parent, mBob, "R", "only once" );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 2 );
		row( screen, 1 ).findViewById( R.id.img_btn_up_vote_other ).performClick();
		assertTrue( AppHost.waitFor( () -> "1".equals( AppHost.text( row( screen, 1 ), R.id.tv_vote_count_other ) ), 5000 ) );
		// After one vote, a second up tap and a down tap are both ignored.
		row( screen, 1 ).findViewById( R.id.img_btn_up_vote_other ).performClick();
		row( screen, 1 ).findViewById( R.id.img_btn_down_vote_other ).performClick();
		AppHost.idle( 500 );
		assertEquals( "1", AppHost.text( row( screen, 1 ), R.id.tv_vote_count_other ) );
		leave();

		// reopened from the cache, the vote still counts as given
		Screen3ChatRoomReplyActivity again = open( thread( parent ), 2 );
		// The vote status kept in the cache stops another up tap from counting.
		row( again, 1 ).findViewById( R.id.img_btn_up_vote_other ).performClick();
		AppHost.idle( 500 );
		assertEquals( "1", AppHost.text( row( again, 1 ), R.id.tv_vote_count_other ) );
	}

	@Test
	public void flagReplyFromLongPress() throws Exception
	{
		String parent = AppHost.post( mAnn, mRoom, "R", "Flag below" );
		replies( parent, mBob, "R", "rude words" );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 2 );
		// A long press on a reply opens its popup, where block is disabled.
		row( screen, 1 ).findViewById( R.id.lin_lay_other_comment ).performLongClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertFalse( popup.findViewById( R.id.rel_lay_popup_block_container ).isEnabled() );
		popup.findViewById( R.id.rel_lay_popup_flag_container ).performClick();
		// Flagging is confirmed by a toast.
		assertTrue( AppHost.waitFor( () -> "Post Flagged Successfully".equals( ShadowToast.getTextOfLatestToast() ), 5000 ) );
	}

	@Test
	public void blockParentAuthorClosesThreadAndHidesTheirReplies() throws Exception
	{
		// Cy posts anonymously, so the block applies to the "A" identity.
		String parent = AppHost.post( mCy, mRoom, "A", "Block me" );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 1 );
		// The parent's share button opens the popup that holds the block entry.
		row( screen, 0 ).findViewById( R.id.img_share ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_block_container ).performClick();
		// Blocking the parent's author closes the thread.
		assertTrue( AppHost.waitFor( screen::isFinishing, 5000 ) );
		assertNotNull( BlockedUserDatabaseManager.getInstance().getBlockedUserWithId( "A" + mCy ) );

		// another thread: the blocked author's replies are left out, live ones too, others stay
		String other = AppHost.post( mAnn, mRoom, "R", "Mixed company" );
		// Cy's anonymous reply exists before opening and must not be listed.
		replies( other, mCy, "A", "hidden" );
		replies( other, mBob, "R", "shown" );
		Screen3ChatRoomReplyActivity mixed = open( thread( other ), 2 );
		// Sent after the thread is open; the anonymous reply stays hidden while the real-name one
		// shows.
		replies( other, mCy, "A", "hidden live" );
		replies( other, mCy, "R", "real name shown" );
		// Three rows: the parent, "shown" and "real name shown".
		assertTrue( AppHost.waitFor( () -> mixed.chatHistoryListAdapter.getCount() == 3, 5000 ) );
		assertEquals( "real name shown", reply( mixed, 1 ) );
		assertEquals( "shown", reply( mixed, 2 ) );
	}

	@Test
	public void deleteOwnParentClosesThread() throws Exception
	{
		String parent = AppHost.post( mMe, mRoom, "R", "Delete me" );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 1 );
		// The delete button is visible on my own parent.
		View delete = screen.findViewById( R.id.btn_delete );
		assertEquals( View.VISIBLE, delete.getVisibility() );
		delete.performClick();
		// Confirms the deletion in the dialog.
		ShadowDialog.getLatestDialog().findViewById( R.id.btn_ok ).performClick();
		assertTrue( AppHost.waitFor( screen::isFinishing, 5000 ) );
	}

	@Test
	public void shareThreadToInstagramSaveFacebookAndTwitter() throws Exception
	{
		String parent = AppHost.post( mMe, mRoom, "R", "Share me" );
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 1 );
		// Preference 21 is set to true before the share loop runs.
		MyPrefManager.saveData( screen, 21, true );
		// For each option, the class name of the screen started, or the target package when the
		// intent has no component, or null when nothing started.
		String[] started = new String[3];
		int[] options = { R.id.rel_lay_popup_instagram_share_container, R.id.rel_lay_popup_facebook_share_container,
				R.id.rel_lay_popup_twitter_share_container };
		// Each pass reopens the share popup and then the share submenu before picking one option.
		for( int i = 0; i < 3; i++ )
		{
			row( screen, 0 ).findViewById( R.id.img_share ).performClick();
			ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_share_container ).performClick();
			ShadowDialog.getLatestDialog().findViewById( options[i] ).performClick();
			Intent next = AppHost.nextStarted();
			started[i] = next == null ? null : next.getComponent() == null ? next.getPackage() : next.getComponent().getClassName();
		}
		// Instagram is targeted by package; Facebook opens the app's own share screen.
		assertEquals( "com.instagram.android", started[0] );
		assertEquals( Screen5ShareImageOnFacebookActivity.class.getName(), started[1] );
		assertEquals( null, started[2] );
		// Twitter starts nothing and shows a dialog asking the user to hook up Twitter.
		assertTrue( AppHost.visibleTexts( ShadowDialog.getLatestDialog().getWindow().getDecorView() ).contains( "Hook up your Twitter" ) );
		File shot = new File( Environment.getExternalStorageDirectory(), "attachment.jpg" );
		// The earlier file is deleted first, so a nonzero length proves that this save wrote it.
		shot.delete();
		row( screen, 0 ).findViewById( R.id.img_share ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_share_container ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_save_conatiner ).performClick();
		assertTrue( shot.length() > 0 );

		// With preference 20 also set, the Twitter entry starts the Twitter share screen instead
		// of the hook-up dialog.
		MyPrefManager.saveData( screen, 20, true );
		row( screen, 0 ).findViewById( R.id.img_share ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_share_container ).performClick();
		ShadowDialog.getLatestDialog().findViewById( R.id.rel_lay_popup_twitter_share_container ).performClick();
		Intent twitter = AppHost.nextStarted();
		assertEquals( Screen2SharingImageOnTwitterActivity.class.getName(), twitter.getComponent().getClassName() );
		// The share intent is marked as coming from chat, and preference 15 reads true afterwards.
		assertTrue( twitter.hasExtra( KeyConstants.KEY_SHARE_FROM_CHAT ) && ( Boolean ) MyPrefManager.getData( screen, 15 ) );
	}

	@Test
	public void openProfilesAndImageFromThread() throws Exception
	{
		String parent = imagePost();
		String anon = replies( parent, mBob, "A", "anon reply" ).get( 0 ).getString( "useranonymousname" );
		replies( parent, mMe, "R", "my reply" );
		// Three rows: the image parent, my newer reply, then Bob's anonymous reply.
		Screen3ChatRoomReplyActivity screen = open( thread( parent ), 3 );

		// Tapping the parent's image opens it full screen with the posted URL.
		row( screen, 0 ).findViewById( R.id.img_chatimage ).performClick();
		Intent image = AppHost.nextStarted();
		assertEquals( Screen6ShowAttachedImageActivity.class.getName(), image.getComponent().getClassName() );
		assertEquals( "http://" + ServiceClient.SERVER + "/uploads/none.jpg", image.getStringExtra( KeyConstants.KEY_ATTACHED_IMAGE_URL ) );
		// The parent author's image opens Ann's profile by id.
		row( screen, 0 ).findViewById( R.id.img_user_image_img ).performClick();
		Intent owner = AppHost.nextStarted();
		assertEquals( Screen3OtherUserProfileActivity.class.getName(), owner.getComponent().getClassName() );
		assertEquals( "" + mAnn, owner.getStringExtra( KeyConstants.KEY_USER_ID ) );
		// Row 2 is Bob's anonymous reply, so it opens the anonymous profile by the name the server
		// returned.
		row( screen, 2 ).findViewById( R.id.img_user_profile_image ).performClick();
		Intent other = AppHost.nextStarted();
		assertEquals( Screen4OthersAnonymousProfileActivity.class.getName(), other.getComponent().getClassName() );
		assertEquals( anon, other.getStringExtra( KeyConstants.KEY_ANONYMOUS_USER_NAME ) );
		// My own reply uses the own-avatar view, which opens my profile.
		row( screen, 1 ).findViewById( R.id.img_user_profile_image_own ).performClick();
		assertEquals( Screen1OwnProfileActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName() );
	}

	// ---- the screen

	/** The intent the room's post row builds (ChatHistoryListAdapter). */
	private Intent thread( String parent )
	{
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), Screen3ChatRoomReplyActivity.class );
		intent.putExtra( KeyConstants.KEY_PARENT_CHAT_ID, parent );
		// Only the parent and room ids; no entry-point extra is set, so Back behaves as for a
		// screen opened from the room.
		intent.putExtra( KeyConstants.KEY_CHAT_ROOM_ID, mRoom );
		return intent;
	}

	/** Opens the thread and waits until the list holds the parent and the replies expected. */
	private Screen3ChatRoomReplyActivity open( Intent intent, int rows ) throws Exception
	{
		mScreen = Robolectric.buildActivity( Screen3ChatRoomReplyActivity.class, intent ).setup();
		Screen3ChatRoomReplyActivity screen = mScreen.get();
		// Waits up to 8 s for the parent plus expected replies and a hidden spinner; "rows" is the
		// failure message.
		assertTrue( "rows", AppHost.waitFor( () -> screen.chatHistoryListAdapter != null && screen.chatHistoryListAdapter.getCount() == rows
				&& screen.progressBarConnecting.getVisibility() != View.VISIBLE, 8000 ) );
		return screen;
	}

	/** Backs out of the thread last opened: the screen closes and tells the server it left. */
	private void leave() throws Exception
	{
		// Back makes the screen tell the server it left; the lifecycle is then ended and the idle
		// lets that call arrive.
		mScreen.get().onBackPressed();
		mScreen.pause().stop().destroy();
		AppHost.idle( 500 );
	}

	private static void say( Screen3ChatRoomReplyActivity screen, String text )
	{
		( ( TextView ) screen.findViewById( R.id.edt_comment ) ).setText( text );
		// Sets the input and taps send without waiting for the button.
		screen.findViewById( R.id.img_send ).performClick();
	}

	private static View row( Activity screen, int position )
	{
		ListView list = ( ListView ) screen.findViewById( R.id.example_lv_list );
		// The list only has child views for visible positions, so an off-screen row is first
		// selected and the main looper idled 100 ms to lay it out.
		if( position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition() )
		{
			list.setSelection( position );
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		}
		// Child indexes start at the first visible row: with the first visible position at 5,
		// position 7 is child 2.
		return list.getChildAt( position - list.getFirstVisiblePosition() );
	}

	/** A drag on the list, then down to its last row. */
	private static void scrollToEnd( Activity screen )
	{
		ListView list = ( ListView ) screen.findViewById( R.id.example_lv_list );
		long now = SystemClock.uptimeMillis();
		// A down at y 10 and a move and up at y 250 form a drag that the list handles as a user
		// scroll before jumping to the last row.
		list.dispatchTouchEvent( MotionEvent.obtain( now, now, MotionEvent.ACTION_DOWN, 100, 10, 0 ) );
		list.dispatchTouchEvent( MotionEvent.obtain( now, now + 20, MotionEvent.ACTION_MOVE, 100, 250, 0 ) );
		list.dispatchTouchEvent( MotionEvent.obtain( now, now + 40, MotionEvent.ACTION_UP, 100, 250, 0 ) );
		list.setSelection( list.getCount() - 1 );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
	}

	private static String reply( Screen3ChatRoomReplyActivity screen, int position )
	{
		// Index 0 is the parent; replies follow, newest first.
		return screen.mChatRoomHistoryResponce.ChatroomHistory.get( position ).proccedChatMessage;
	}

	/** The room's cached post (kept by the room's screen). */
	private ChatroomHistory roomPost( String chatid )
	{
		// Room posts are cached under the room id, a "+" and the chat id.
		return DatabaseManager.getInstance().getHistoryObjectWithId( mRoom + "+" + chatid );
	}

	private List< ChatReplayHistory > cached( String parent )
	{
		// The replies cached for this parent in this room.
		return ReplyHistoryDatabaseManager.getInstance().getLatestReplyHistoryithId( mRoom, parent );
	}

	// ---- other users, through the stand-in's sockets

	/** An image post by Ann; its chat id. */
	private String imagePost() throws Exception
	{
		// Ann joins, then posts the image; the second answer belongs to the image post and carries
		// its chat id.
		return AppHost.say( 239, AppHost.line( "join", "userid", mAnn, "chatroomid", mRoom ), AppHost.line( "imagechat", "chatroomid", mRoom,
				"userid", mAnn, "usertype", "R", "imageurl", "http://" + ServiceClient.SERVER + "/uploads/none.jpg" ) ).get( 1 ).getString( "chatid" );
	}

	private List< JSONObject > replies( String parent, int user, String type, String... texts ) throws Exception
	{
		String[] lines = new String[texts.length + 1];
		// The user joins the thread before replying.
		lines[0] = AppHost.line( "replyjoin", "userid", user, "chatroomid", mRoom, "parentchatid", parent );
		for( int i = 0; i < texts.length; i++ )
			lines[i + 1] = AppHost.line( "chatreply", "chatroomid", mRoom, "userid", user, "taggeduserids", "", "parentchatid", parent,
					"usertype", type, "comment", AppHost.b64( texts[i] ) );
		// One answer comes back per line; the join's answer is dropped, so two texts yield answers
		// 1 and 2 of 3.
		return AppHost.say( 238, lines ).subList( 1, lines.length );
	}

	private static String[] numbers( int from, int to )
	{
		// For example, numbers(1, 25) makes 25 strings, "1" through "25".
		String[] out = new String[to - from + 1];
		for( int i = from; i <= to; i++ )
			out[i - from] = "" + i;
		return out;
	}
}
