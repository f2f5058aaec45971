/*
 * Binds the news screen's latest-comment rows. Each row shows the chat room name, a relative post
 * time, the user name, a colored vote count, an avatar, and either the message text or an attached
 * image. Avatar clicks open a profile screen chosen by the author's status and type. Clicks on the
 * row or its image open either the chat room history or a reply thread, depending on parentchatid.
 * Each time the last position is bound, the host NewsScreenActivity is told through endDetected,
 * and updateLatestComment appends more entries and refreshes the list. Binding and clicks share
 * the one latestComments list, which the superclass also counts.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.LatestComments;
import com.melvafen.pack0.utilities.KeyConstants;
import com.melvafen.pack0.utilities.MyPrefManager;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.pack1.chatroom.Screen3ChatRoomHistoryActivity;
import com.melvafen.pack1.chatroom.replynew.Screen3ChatRoomReplyActivity;
import com.melvafen.pack2.profile.Screen1OwnProfileActivity;
import com.melvafen.pack2.profile.Screen3OtherUserProfileActivity;
import com.melvafen.pack2.profile.Screen4OthersAnonymousProfileActivity;
import com.melvafen.pack3.news.NewsScreenActivity;
import com.melvafen.widgets.CircleTransform;
import com.makeramen.RoundedImageView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LatestCommentAdapter extends GenericAdapter {

    private EmojiconTextView tvChatMessage;
    private TextView tvPostTime, tvUserName, tvChatChatroomName, tvVoteCount;
    private RoundedImageView imgChatImageAttachemnt;
    private Activity mActivity;
    private LayoutInflater li;
    private ArrayList<LatestComments> latestComments;
    private ImageView imageViewUserProfilePic;
    /**
     * This field holds the preference value under key 1 as text, so a stored 42 becomes "42".
     */
    private String strLogedInuserId = "";

    /**
     * latestCommentList is shared by reference with the superclass, so updateLatestComment's
     * additions also raise getCount.
     */
    public LatestCommentAdapter(Activity mActivity, ArrayList<LatestComments> latestCommentList) {
        super(latestCommentList);
        this.mActivity = mActivity;
        latestComments = latestCommentList;
        li = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        strLogedInuserId = strLogedInuserId + MyPrefManager.getData(mActivity, 1);
    }

    @Override
    public LatestComments getItem(int position) {
        // No range check is done here, so an out-of-range position throws from ArrayList.get.
        return latestComments.get(position);
    }

    @Override
    public View getView(int rowNumber, View convertView, ViewGroup parent) {

        LatestComments latestCommentsObj = getItem(rowNumber);
        if (convertView == null) {
            convertView = li.inflate(R.layout.row_latest_populer_comment, parent, false);
        }

        // The return value is not needed here. The call re-tags the whole-row container with this
        // position and routes its clicks to onClickableviewClicked.
        getClickableView(convertView, R.id.lin_lay_other_comment, rowNumber);
        tvChatMessage = getThisView(convertView, R.id.tv_chat_message);
        tvPostTime = getThisView(convertView, R.id.tv_post_time);
        // The avatar is both displayed and clickable, and its tag position is refreshed on every
        // bind.
        imageViewUserProfilePic = getClickableView(convertView, R.id.img_user_profile_image, rowNumber);
        tvUserName = getThisView(convertView, R.id.tv_user_name);
        tvChatChatroomName = getThisView(convertView, R.id.tv_chat_room_name);
        tvVoteCount = getThisView(convertView, R.id.tv_vote_count_other);

        if (latestCommentsObj != null) {
            tvChatChatroomName.setText(latestCommentsObj.chatroom_name);
            imgChatImageAttachemnt = getClickableView(convertView, R.id.img_chat_attachment_image, rowNumber);
            // The UTC chatdatetime is first turned into device-zone text, then into an elapsed
            // label such as "45m".
            tvPostTime.setText(converDate(convertDateToLocalDate(latestCommentsObj.chatdatetime)));
            tvUserName.setText(latestCommentsObj.proccesedUserName);
            tvVoteCount.setText(String.valueOf(latestCommentsObj.votecount));
            // Both the display name and the vote color are read ready-made from the model, so this
            // adapter does no formatting for them.
            tvVoteCount.setTextColor(latestCommentsObj.proccesedVoteCountColor);
            // A recycled row drops the picture its previous row was still loading.
            Picasso.with(mActivity).cancelRequest(imageViewUserProfilePic);
            // Anonymous posts show a drawable resource id taken from the model, and no network
            // load is made.
            if (latestCommentsObj.isPostAnonymous)
                imageViewUserProfilePic.setImageResource(latestCommentsObj.anonymousImageFromDrawable);
            else {
                // profilepic must be non-null. An empty string shows the placeholder instead of
                // starting a load.
                if (latestCommentsObj.profilepic.length() > 0) {
                    Picasso.with(mActivity).load(latestCommentsObj.profilepic).transform(new CircleTransform()).placeholder(R.drawable.user_image_placeholder).into(imageViewUserProfilePic);

                } else {
                    imageViewUserProfilePic.setImageResource(R.drawable.user_image_placeholder);
                }
            }


            // Both branches set the visibility of the text and the image, because a recycled row
            // may come from the other kind of post. The image gets 10px rounded corners and no
            // visible border.
            if (latestCommentsObj.isImageChat) {
                tvChatMessage.setVisibility(View.GONE);
                imgChatImageAttachemnt.setVisibility(View.VISIBLE);

                imgChatImageAttachemnt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgChatImageAttachemnt.setCornerRadius(10f);
                imgChatImageAttachemnt.setBorderWidth(0f);
                imgChatImageAttachemnt.setBorderColor(Color.TRANSPARENT);

                Picasso.with(mActivity).load(latestCommentsObj.imageurl).placeholder(R.drawable.img_post_placeholder).into(imgChatImageAttachemnt);

            } else {
                tvChatMessage.setVisibility(View.VISIBLE);
                tvChatMessage.setText(latestCommentsObj.proccedChatMessage);

                imgChatImageAttachemnt.setVisibility(View.GONE);
            }

            // The cast requires the host to be NewsScreenActivity, or it throws
            // ClassCastException. This runs on every bind of the last position, so scrolling back
            // to the end calls endDetected again.
            if (rowNumber == latestComments.size() - 1) {
                // Notify the activity that the last row has been reached
                ((NewsScreenActivity) mActivity).endDetected();
            }

        }

        return convertView;
    }

    @Override
    public void onClickableviewClicked(View viewClicked, int clickPosition) {
        Intent replyIntent = null;
        switch (viewClicked.getId()) {
            case R.id.img_user_profile_image:
                // The guard only skips an empty list. clickPosition comes from the tag written at
                // bind time.
                if (latestComments != null && latestComments.size() > 0) {
                    LatestComments latestCommentsObj = latestComments.get(clickPosition);
                    String userId = String.valueOf(latestCommentsObj.userid);
                    // The preference under key 1 is cast to Integer here, so it must hold an
                    // Integer. It is compared as text with the post's userid.
                    int ownUserId = (Integer) MyPrefManager.getData(mActivity, 1);

                    // A userstatus other than 1 opens no profile and shows the deleted-account
                    // alert instead.
                    if (latestCommentsObj.userstatus == 1) {
                        if (userId.equals("" + ownUserId)) {
                            Intent ownProfileIntent = new Intent(mActivity, Screen1OwnProfileActivity.class);
                            ownProfileIntent.putExtra(KeyConstants.IS_PROFILE_FROM_CHAT, KeyConstants.IS_PROFILE_FROM_CHAT);
                            Utilities.startNewActivity(mActivity, ownProfileIntent);

                        } else {
                            // A "R" type, in any case, opens the regular profile. Any other type
                            // opens the anonymous profile, which also receives the anonymous name.
                            if (latestCommentsObj.usertype.equalsIgnoreCase("R")) {
                                Intent profileIntent = new Intent(mActivity, Screen3OtherUserProfileActivity.class);
                                profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
                                Utilities.startNewActivity(mActivity, profileIntent);
                            } else {
                                Intent profileIntent = new Intent(mActivity, Screen4OthersAnonymousProfileActivity.class);
                                profileIntent.putExtra(KeyConstants.KEY_USER_ID, userId);
                                profileIntent.putExtra(KeyConstants.KEY_ANONYMOUS_USER_NAME, latestCommentsObj.useranonymousname);
                                Utilities.startNewActivity(mActivity, profileIntent);
                            }
                        }
                    } else {
                        Utilities.showAlertDialogWithTitle(mActivity, "Oops!", "Looks like this user has deleted their account. Sorry");
                    }
                }
                break;

            // The row container and the attached image lead to the same place.
            case R.id.lin_lay_other_comment:
            case R.id.img_chat_attachment_image:
                if (latestComments != null && latestComments.size() > 0) {
                    LatestComments latestCommentsObj = latestComments.get(clickPosition);
                    // A null parentchatid or "0" opens the chat room history marked as coming from
                    // the news screen. Any other id opens the reply thread for that parent.
                    if (latestCommentsObj.parentchatid != null) {
                        if (latestCommentsObj.parentchatid.equals("0")) {
                            Intent chatRoomDetailintent = new Intent(mActivity, Screen3ChatRoomHistoryActivity.class);
                            chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID, latestCommentsObj.chatroomid);
                            chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, latestCommentsObj.chatroom_name);
                            chatRoomDetailintent.putExtra(KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN, KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN);
                            mActivity.startActivity(chatRoomDetailintent);
                        } else {
                            replyIntent = new Intent(mActivity, Screen3ChatRoomReplyActivity.class);
                            replyIntent.putExtra(KeyConstants.KEY_PARENT_CHAT_ID, latestCommentsObj.parentchatid);
                            replyIntent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID, latestCommentsObj.chatroomid);
                            Utilities.startNewActivity(mActivity, replyIntent);
                        }
                    } else {
                        Intent chatRoomDetailintent = new Intent(mActivity, Screen3ChatRoomHistoryActivity.class);
                        chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_ID, latestCommentsObj.chatroomid);
                        chatRoomDetailintent.putExtra(KeyConstants.KEY_CHAT_ROOM_NAME, latestCommentsObj.chatroom_name);
                        chatRoomDetailintent.putExtra(KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN, KeyConstants.KEY_CALLED_FROM_NEWS_SCRENN);
                        mActivity.startActivity(chatRoomDetailintent);
                    }
                }
                break;
        }

    }

    /**
     * Returns the time elapsed since the given date as a short text like "5m" or "2d".
     */
    private String converDate(String dateText) {

        // This parser uses the device zone, matching the local text that convertDateToLocalDate
        // returns. If parsing fails, convertedDate keeps the time it was created and the result is
        // "1s".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = new Date();
        Date date = new Date();

        try {
            convertedDate = dateFormat.parse(dateText);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(convertedDate);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);

        long ms1 = c1.getTimeInMillis();
        long ms2 = c2.getTimeInMillis();
        long diff = ms2 - ms1;
        // 86,400,000 ms per day fits in an int, and the division truncates, so 30 days 5 hours
        // gives 30 days.
        long diffInDays = diff / (24 * 60 * 60 * 1000);
        long diffIhours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffImin = TimeUnit.MILLISECONDS.toMinutes(diff);

        // For example, 30 days gives 30/7 = 4, so "4w". 45 minutes gives 0 days and 0 hours but 45
        // minutes, so "45m".
        if (diffInDays > 0) {
            // One to six days shows in days. From seven days on it shows whole weeks, so 13
            // days gives "1w".
            return diffInDays >= 1 && diffInDays <= 6 ? diffInDays + "d"
                    : diffInDays / 7 + "w";
        } else if (diffIhours > 0) {
            return diffIhours > 1 ? diffIhours + "h" : diffIhours + "h";
        } else if (diffImin > 0) {
            return diffImin > 1 ? diffImin + "m" : diffImin + "m";
        } else {
            // A difference under one second shows "1s". A time ahead of the device clock falls
            // through to here and shows negative seconds, such as "-90s".
            long diffISec = TimeUnit.MILLISECONDS.toSeconds(diff);
            return diffISec == 0 ? 1 + "s" : diffISec > 1 ? diffISec + "s" : diffISec + "s";

        }
    }

    /**
     * Converts a UTC date text to the same format in the device's time zone.
     */
    private String convertDateToLocalDate(String dateText)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text is read as UTC, then the formatter switches to the device zone and writes it
        // again in the same pattern, so 10:00:00 UTC becomes 15:30:00 at UTC+5:30.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String  dateInString = "";
        try {

            Date date = simpleDateFormat.parse(dateText);

            TimeZone destTz = TimeZone.getDefault();
            simpleDateFormat.setTimeZone(destTz);
            dateInString = simpleDateFormat.format(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
            // This fixed text cannot be parsed by converDate, so such a row shows "1s".
            dateInString="12";
        }
        return dateInString;
    }


    /**
     * New entries go after the existing ones, so rows already shown keep their positions. Once
     * redrawn, the new last row calls endDetected again when it is bound.
     */
    public void updateLatestComment(ArrayList<LatestComments> latestComments) {
        this.latestComments.addAll(latestComments);
        notifyDataSetChanged();
    }
}
