/*
 * Lists Twitter friends with name, profile picture and an invite button, and sends a fixed direct
 * message to a friend when their button is tapped. Three parallel lists (names, ids and picture
 * URLs) are indexed by the same row position, so they must keep the same length and order. A tap
 * starts PostTwittTask, which shows a blocking progress dialog and sends the message on a
 * background thread. On success the task sets that friend's id to 0, so the row redraws as
 * INVITED.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import twitter4j.DirectMessage;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterFriendsAdapter extends GenericAdapter {

    private Activity mActivity;
    private LayoutInflater inflater = null;
    private TextView tvUserName;
    private ImageView imageViewUserImage;
    private ArrayList<String> muserNames;
    private ArrayList<Long> muserIds;
    private ArrayList<String> userProfile;
    private Twitter mTwitter;
    private Button buttonInvite;

    public TwitterFriendsAdapter(Activity mActivity, ArrayList<String> userNames, ArrayList<Long> userIds,
                                 ArrayList<String> userProfile, Twitter mTwitter) {
        // Only the names list is handed to GenericAdapter; ids and picture URLs are looked up at
        // the same position.
        super(userNames);
        this.mActivity = mActivity;
        this.muserNames = userNames;
        this.muserIds = userIds;
        this.userProfile = userProfile;
        this.mTwitter =  mTwitter;
        inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_invite_fb_friend, parent, false);
        }

        tvUserName = (TextView) getThisView(convertView, R.id.tv_user_name);
        imageViewUserImage = (ImageView) getThisView(convertView, R.id.img_user_image);

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        tvUserName.setText("" + muserNames.get(position));

        buttonInvite = (Button) getClickableView(convertView, R.id.btn_invite, position);
        // An id of 0 marks a friend who has already been invited
        if(muserIds.get(position) == 0){
            buttonInvite.setTextColor(mActivity.getResources().getColor(R.color.gray_text));
            buttonInvite.setText("INVITED");
            // Turning off clickability keeps an invited row from sending the message again. The
            // else branch restores text, colour and clickability because a recycled view keeps the
            // previous row's state.
            buttonInvite.setClickable(false);
        }else{
            buttonInvite.setTextColor(mActivity.getResources().getColor(R.color.blue_text));
            buttonInvite.setText("INVITE");
            buttonInvite.setClickable(true);
        }
        // RGB_565 decodes each avatar with two bytes per pixel instead of four, halving its bitmap
        // memory.
        Picasso
                .with(mActivity)
                .load(userProfile.get(position))
                .placeholder(R.drawable.user_image_placeholder)
                .config(Bitmap.Config.RGB_565)
                .into(imageViewUserImage);
        return convertView;
    }

    @Override
    public void onClickableviewClicked(View viewClicked, int clickPosition) {
        switch (viewClicked.getId()) {
            case R.id.btn_invite:
                // The id and position are captured now; the task later writes back into muserIds
                // at that same position.
                new PostTwittTask(muserIds.get(clickPosition), mTwitter, clickPosition).execute();
                break;
        }
    }


    /**
     * Sends one direct message, then marks the row as invited once it is sent.
     */
    class PostTwittTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute whether or not
         * the send succeeded.
         */
        ProgressDialog pDialog;
        private Long id;
        private int position;

        /**
         * The mTwitter argument is not stored; doInBackground uses the adapter's own client field.
         */
        public PostTwittTask(Long id, Twitter mTwitter, int clickPosition) {
            this.id = id;
            position = clickPosition;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(mActivity);
            pDialog.setMessage("Posting Twitt...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Logger.logger("TwitterConnectActivity", "--------sendDirectMsgTo()------------");
            DirectMessage message;
            try {
                // Network call on the background thread. A TwitterException is only printed, and
                // the task then returns null.
                message = mTwitter.sendDirectMessage(id, "Checkout Melvafen for smart phones");
                Logger.logger("TwitterConnectActivity", "Sent: " + message.getText() + " to @" + message.getRecipientScreenName());
                return message.getText();

            } catch (TwitterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Only a sent message marks the row. Writing 0 makes getView draw the row as INVITED.
            // notifyDataSetChanged must follow so the list redraws with the new value.
            if (result != null) {
                muserIds.set(position, 0L);
                notifyDataSetChanged();
            }
        }
    }

}
