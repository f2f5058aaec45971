/*
 * Binds each entry of a direct-message list to a row_dm_list row, showing the sender with an "@"
 * prefix, the chat room name, the last comment and how long ago the chat happened. The timestamp
 * takes two steps: convertDateToLocalDate turns the UTC text into device-zone text, then
 * converDate turns that into an elapsed-time label such as "3h". The avatar comes from a user-type
 * rule, a circular Picasso load or a placeholder. Rows are not clickable, so the click hook does
 * nothing.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.DmListResponce;
import com.melvafen.pack0.utilities.Utilities;
import com.melvafen.widgets.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DmListAdapter extends GenericAdapter {

    private Activity mActivity;
    private LayoutInflater layoutInflater;
    private ArrayList<DmListResponce.DMList> dmList;
    /**
     * These hold the views of whichever row getView bound last, since every call reassigns them.
     */
    private TextView tvUserName, tvChatRoomName, tvLastDescription, tvChatTime;
    private ImageView imageViewProfilePic;

    /**
     * The same list reference goes to the superclass and to dmList, so getCount and getItem always
     * see the same entries.
     */
    public DmListAdapter(Activity mActivity, ArrayList<DmListResponce.DMList> dmLists)
    {
        super(dmLists);
        this.mActivity = mActivity;
        dmList = dmLists;
        layoutInflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null, instead of throwing, when the position is at or past the end, and getView then
     * leaves the row's views as they were.
     */
    @Override
    public DmListResponce.DMList getItem(int position) {
        if(dmList!=null&&dmList.size()>position){
            return dmList.get(position);
        }else{
            return null;
        }
    }

    @Override
    public View getView(int rowNumber, View convertView, ViewGroup parent) {

        DmListResponce.DMList dmListObj = getItem(rowNumber);

        // A recycled convertView is reused as is, and a new row is inflated without attaching it
        // to parent, as the list view expects.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_dm_list, parent, false);
        }

        // These views are found with findViewById on every bind, not through the tag cache that
        // GenericAdapter.getThisView keeps.
        tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
        tvChatRoomName = (TextView) convertView.findViewById(R.id.tv_chat_room_name);
        tvLastDescription = (TextView) convertView.findViewById(R.id.tv_last_text_updated);
        imageViewProfilePic = (ImageView) convertView.findViewById(R.id.img_user_profile_image);
        tvChatTime = (TextView) convertView.findViewById(R.id.tv_chat_time);

        // For a null item the row keeps whatever text and image a recycled view last showed.
        if(dmListObj!=null)
        {
            // chatdate must be non-null. An empty date shows no time.
            if(dmListObj.chatdate.length()>0)
                tvChatTime.setText(converDate(convertDateToLocalDate(dmListObj.chatdate)));
            else
                tvChatTime.setText("");
            tvUserName.setText("@"+dmListObj.dmusername);
            tvLastDescription.setText(Utilities.getBase64Data(dmListObj.comment));
            tvChatRoomName.setText(dmListObj.chatroom_name);

            // dm_user_type must be non-null. Type "A" gets an image picked from the user name; any
            // other type loads the profile picture or falls back to the placeholder. A recycled row
            // first drops the picture its previous row was still loading.
            Picasso.with(mActivity).cancelRequest(imageViewProfilePic);
            if(dmListObj.dm_user_type.equals("A"))
               imageViewProfilePic.setImageResource(Utilities.getProfileImageFromColor(dmListObj.dmusername));
            else if(!TextUtils.isEmpty(dmListObj.dmprofilepic))
                Picasso.with(mActivity).load(dmListObj.dmprofilepic).transform(new CircleTransform()).placeholder(R.drawable.user_image_placeholder).into(imageViewProfilePic);
            else
                imageViewProfilePic.setImageResource(R.drawable.user_image_placeholder);
        }

        return convertView;
    }

    /**
     * No child view is registered with getClickableView here, so this hook is never called from
     * the shown code.
     */
    @Override
    public void onClickableviewClicked(View viewClicked, int clickPosition) {

    }

    /**
     * Returns the time elapsed since the given date as a short text like "5m" or "2d".
     */
    private String converDate(String dateText)
    {
        // The pattern has no zone set, so it reads the device-zone text that
        // convertDateToLocalDate produced. That is why the two methods must run in this order.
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
        // 24*60*60*1000 is 86,400,000, which fits in an int, and the division truncates. For
        // example, 47 hours gives 1 day and so "1d".
        long diffInDays = diff / (24 * 60 * 60 * 1000);
        long diffIhours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffImin = TimeUnit.MILLISECONDS.toMinutes(diff);

        // A post 3 h 20 min old gives 0 days and 3 hours, so it shows "3h". A post 40 days old
        // gives 40/7 = 5, so it shows "5w".
        if (diffInDays > 0) {
            // One to six days shows in days. From seven days on it shows whole weeks, so 7
            // days gives "1w" and 13 days gives "1w".
            return diffInDays >= 1 && diffInDays <= 6 ? diffInDays + "d"
                    : diffInDays / 7 + "w";
        } else if (diffIhours > 0) {
            return diffIhours > 1 ? diffIhours + "h" : diffIhours + "h";
        } else if (diffImin > 0) {
            return diffImin > 1 ? diffImin + "m" : diffImin + "m";
        } else {
            // Less than a full second shows "1s". A date ahead of the device clock gives a
            // negative difference that ends here, so 90 s ahead shows "-90s".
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
        // The text is parsed as UTC, then the same formatter switches to the device zone and
        // formats it again. For example, 10:00:00 UTC becomes 15:30:00 on a device at UTC+5:30.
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
            // This fixed text does not match the pattern, so converDate fails to parse it as well,
            // and the row shows "1s".
            dateInString="12";
        }
        return dateInString;
    }

}
