/*
 * Shows the signed-in Twitter user's mutual contacts, meaning accounts they follow that also
 * follow them, in a list. onCreate builds a Twitter_Handler and calls shareToTwitter. If a stored
 * access token exists, shareToTwitter starts FetchFriendsTask at once; otherwise it calls
 * authorize and the listener's onComplete starts the task. The task runs fetchMutualFriends in the
 * background, which fills the ID, name and picture lists held as instance fields. Back on the UI
 * thread, the task binds those lists to the ListView through TwitterFriendsAdapter.
 */
package com.melvafen.pack7.twitterlogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvafen.R;
import com.melvafen.pack0.adapter.TwitterFriendsAdapter;
import com.melvafen.pack0.modelclasses.TwitterFriendsResponce;
import com.melvafen.pack0.utilities.Logger;

import java.util.ArrayList;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class Screen3DirectMessageTwitterActivity extends Activity {

    private static final String TWT_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWT_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";

    private String twitt_msg;
    private Twitter_Handler mTwitter;

    /**
     * Filled page by page by fetchMutualFriends; nothing shown clears these lists, so a second
     * fetch in the same instance appends to the first one's entries.
     */
    private ArrayList<Long> followingFriendIdsList = new ArrayList<Long>();
    private ArrayList<Long> followerFriendIdsList = new ArrayList<Long>();
    /**
     * Holds the IDs found in both lists above, in their followingFriendIdsList order; userNameList
     * and userProfilePic are filled in this same order.
     */
    private ArrayList<Long> finalFriendIdsList = new ArrayList<Long>();

    private ArrayList<String> userNameList = new ArrayList<String>();
    private ArrayList<String> userProfilePic = new ArrayList<String>();
    private Long mtwitterID;
    private ListView listViewTwitterFriends;
    private static Twitter twitter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logger("TwitterConnectActivity", "====================onCreate=================================");

        setContentView(R.layout.invite_fb_friends_layout);

        TextView tv = (TextView) findViewById(R.id.tv_activity_header);

        initialise();
        tv.setText("INVITE TWITTER");

        listViewTwitterFriends = (ListView) findViewById(R.id.list_friends);

        // Must exist before shareToTwitter, which sets the listener on it and asks it for a stored
        // token.
        mTwitter = new Twitter_Handler(this, TWT_CONSUMER_KEY, TWT_SECRET_KEY);

        shareToTwitter("Share");
    }

    private void initialise() {
    }    // ..end of initialise()


    public TwitterFriendsResponce shareToTwitter(String msg) {
        twitt_msg = msg;
        mTwitter.setListener(mTwLoginDialogListener);

        if (mTwitter.hasAccessToken()) {
            Logger.logger("=======DirectMessageTwitterActivity============", "###############mTwitter.hasAccessToken()###############");
            showTwittDialog();
        } else {
            Logger.logger("=======DirectMessageTwitterActivity============", "********mTwitter.hasAccessToken()**********");
            mTwitter.authorize();
        }
        // Built immediately, before FetchFriendsTask has run, so the lists it receives have not
        // yet been filled by this call's fetch.
        return (new TwitterFriendsResponce(userNameList, userProfilePic, finalFriendIdsList, twitter));
    }

    private void showTwittDialog() {

        // The message goes in as a task parameter, but doInBackground reads the twitt_msg field
        // instead.
        new FetchFriendsTask().execute(twitt_msg);

    }

    private final Twitter_Handler.TwDialogListener mTwLoginDialogListener = new Twitter_Handler.TwDialogListener() {
        @Override
        public void onError(String value) {
            showToast("Login Failed");
            mTwitter.resetAccessToken();
        }

        @Override
        public void onComplete(String value) {
            // A successful login arrives here, so the fetch runs whether the token was already
            // stored or has just been obtained.
            showTwittDialog();
        }
    };

    /**
     * Runs fetchMutualFriends off the UI thread and turns its outcome into a status string.
     * Null or "success" shows no error toast.
     */
    class FetchFriendsTask extends AsyncTask<String, Void, String> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(Screen3DirectMessageTwitterActivity.this);
            pDialog.setMessage("Fetching Data...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... twitt) {
            String status = null;
            try {

                // Uses the handler's static twitterObj; any exception that fetchMutualFriends
                // rethrows is turned into a status string below.
                fetchMutualFriends(twitt_msg, Twitter_Handler.twitterObj);

                status = "success";

            } catch (Exception e) {

                // A duplicate status is recognised by its error message
                if (e.getMessage().contains("duplicate")) {
                    status = "Posting Failed because of Duplicate message...";
                } else {
                    e.printStackTrace();
                    status = "Error. Please try later";
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            pDialog.dismiss();

            // The adapter is set whatever the status, so after a failure the list shows the
            // entries gathered before the error.
            TwitterFriendsAdapter twitteAdapter = new TwitterFriendsAdapter(
                    Screen3DirectMessageTwitterActivity.this, userNameList,
                    finalFriendIdsList, userProfilePic, Twitter_Handler.twitterObj);
            listViewTwitterFriends.setAdapter(twitteAdapter);

            if (status != null) {

                if (status.equals("success")) {
                    // Do nothing when success
                } else {
                    showToast(status);
                }

            } else {
                showToast(status);
            }

            super.onPostExecute(status);
        }

    }

    /**
     * Goes through runOnUiThread because fetchMutualFriends calls it from the background
     * thread.
     */
    void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {

                Toast.makeText(Screen3DirectMessageTwitterActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });

    }

    public void Authorize_UserDetail() {

    }

    public void fetchMutualFriends(String message, Twitter twitter) throws Exception {
        try {
            Logger.logger("TwitterConnectActivity", "-----------getFollowingFriendsIDs()-------------------");
            // -1 requests the first page; each page's getNextCursor gives the next cursor, and 0
            // marks the last page.
            long cursor = -1;
            IDs ids = null;
            AccessToken accessToken = twitter.getOAuthAccessToken();
            // The ID comes from the stored token; showUser then loads that user, and its ID is
            // kept in mtwitterID for both ID queries.
            long userID = accessToken.getUserId();
            Logger.logger("TwitterConnectActivity", "========userID=========" + userID);
            User user = twitter.showUser(userID);
            mtwitterID = user.getId();
            Logger.logger("TwitterConnectActivity", "========user.getScreenName()=========" + user.getScreenName());

            do {
                Logger.logger("TwitterConnectActivity", "--------Following cursor value === " + cursor);
                ids = twitter.getFriendsIDs(mtwitterID, cursor);

                for (long id : ids.getIDs()) {
                    followingFriendIdsList.add(id);
                    Logger.logger("TwitterConnectActivity", "========id=========" + id);
                }
            } while ((cursor = ids.getNextCursor()) != 0);

            // ---For Follower friends-------------------------------------------------------------------------------------------------------
            cursor = -1;
            // Same cursor walk as above, over followers instead of followed accounts.
            do {
                Logger.logger("TwitterConnectActivity", "--------Follower cursor value === " + cursor);
                ids = twitter.getFollowersIDs(mtwitterID, cursor);
                for (long id : ids.getIDs()) {
                    followerFriendIdsList.add(id);
                }
            } while ((cursor = ids.getNextCursor()) != 0);

            // The nested scan keeps each followed ID that also appears among followers, so
            // following [1,2,3] and followers [2,3,4] give [2,3]. The cost grows with the product
            // of both list sizes.
            for (Long followingID : followingFriendIdsList) {

                for (Long followerID : followerFriendIdsList) {

                    if (followingID.compareTo(followerID) == 0) {
                        finalFriendIdsList.add(followingID);
                    }// ..end of if
                }// ..end of inner for
            }// ..end of outer for

            Logger.logger("TwitterConnectActivity", "followingFriendIdsList.size=== " + followingFriendIdsList.size());
            Logger.logger("TwitterConnectActivity", "followerFriendIdsList.size=== " + followerFriendIdsList.size());
            Logger.logger("TwitterConnectActivity", "finalFriendIdsList.size=== " + finalFriendIdsList.size());
            Logger.logger("TwitterConnectActivity", "finalFriendIdsList=== " + finalFriendIdsList);

            // ---For getting the user name and icon URL with friend ID------------------------------------------------------------------------------

            try {
                // One showUser call per mutual ID. Name and picture are added together after the
                // call returns, so both lists stay index-aligned with the start of
                // finalFriendIdsList.
                for (Long friendID : finalFriendIdsList) {
                    Logger.logger("TwitterConnectActivity", "----friendID--" + friendID);
                    user = twitter.showUser(friendID);
                    userNameList.add(user.getName());
                    userProfilePic.add(user.getBiggerProfileImageURL());
                    Logger.logger("TwitterConnectActivity", "----user.getName()--" + user.getName());
                    Logger.logger("TwitterConnectActivity", "----user.getBiggerProfileImageURL()--" + user.getBiggerProfileImageURL());
                }
                Logger.logger("TwitterConnectActivity", "---------------------------------------------------------");
            } catch (TwitterException e) {
                // Caught here, so a failed lookup ends the loop without the error toast and
                // doInBackground still reports success.
                e.printStackTrace();
            }
        } catch (TwitterException e) {
            Log.d("TAG", "Pic Upload error" + e.getErrorMessage());
            showToast("Ooopss..!!! Failed to update on Twitter.");
            // Rethrown after the toast so that doInBackground records a failure status instead of
            // success.
            throw e;
        }
    }

}
