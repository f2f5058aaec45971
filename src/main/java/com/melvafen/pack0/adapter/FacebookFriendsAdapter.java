/*
 * Lists friends from a FriendDetailsResponse, each with a name, a photo and an INVITE button.
 * Tapping the button goes through GenericAdapter's click routing to setAppRequest, which opens a
 * Facebook "apprequests" web dialog addressed to that friend's uid. When the dialog returns a
 * request id, the friend's isInviteSelected flag is set to 1 and the list is redrawn, so the
 * button turns gray, reads INVITED and stops responding. The data list is the only state shared
 * between binding and clicks.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.FriendDetailsResponse;
import com.melvafen.pack0.utilities.Utilities;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.squareup.picasso.Picasso;

public class FacebookFriendsAdapter extends GenericAdapter {

    private LayoutInflater inflater=null;
    private Activity mActivity;
    private FriendDetailsResponse mfriendDetailsResponse;
    private TextView tvUserName;
    private Button buttonInvite;
    private ImageView imageViewProfilePic;

    /**
     * The superclass counts friendDetailsResponse.data, and getView and the click handler index
     * that same list, so all three stay in step.
     */
    public FacebookFriendsAdapter(Activity mActivity, FriendDetailsResponse friendDetailsResponse)
    {
        super(friendDetailsResponse.data);
        this.mActivity = mActivity;
        mfriendDetailsResponse = friendDetailsResponse;
        inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // This reads the data list directly and does no bounds check, so a position outside the
        // list throws.
        FriendDetailsResponse.data facebookFriendObj = mfriendDetailsResponse.data.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_invite_fb_friend, parent, false);
        }

        // getThisView caches each child view in a SparseArray stored as the row's tag, so later
        // binds of a recycled row skip findViewById.
        tvUserName = getThisView(convertView, R.id.tv_user_name);
        imageViewProfilePic = getThisView(convertView, R.id.img_user_image);

        if(facebookFriendObj!=null)
        {
            tvUserName.setText(String.valueOf(facebookFriendObj.name));
            // Every bind writes the current position into the button's tag again, because a
            // recycled row can come back at a different position.
            buttonInvite = getClickableView(convertView, R.id.btn_invite, position);

            // Only the value 1 counts as invited. Any other value shows a clickable blue INVITE
            // button.
            if(facebookFriendObj.isInviteSelected==1){
                buttonInvite.setTextColor(mActivity.getResources().getColor(R.color.gray_text));
                buttonInvite.setText("INVITED");
                buttonInvite.setClickable(false);
            }else{
                buttonInvite.setTextColor(mActivity.getResources().getColor(R.color.blue_text));
                buttonInvite.setText("INVITE");
                buttonInvite.setClickable(true);
            }

            // RGB_565 stores each pixel in 2 bytes with no alpha channel, half the memory of the
            // default ARGB_8888.
            Picasso.with(mActivity).load(facebookFriendObj.pic_square).placeholder(R.drawable.user_image_placeholder).config(Bitmap.Config.RGB_565).into(imageViewProfilePic);
        }

        return convertView;
    }

    @Override
    public void onClickableviewClicked(View viewClicked, int clickPosition) {

        switch(viewClicked.getId()){
            case R.id.btn_invite:
                // The friend's uid becomes the dialog's "to" parameter, and the position is kept
                // so the callback can mark that same entry.
                setAppRequest(String.valueOf(mfriendDetailsResponse.data.get(clickPosition).uid), clickPosition);
                break;
        }

    }

    public void setAppRequest(String strFacebookIds, final int position)
    {
        // Create a bundle to param to the Dialog
        Bundle params=new Bundle();
        params.putString("to", strFacebookIds);
        params.putString("message","Checkout Melvafen for smart phones");
        // The dialog runs on the currently active Facebook Session.
        WebDialog.Builder requestsDialog=new WebDialog.Builder(mActivity,Session.getActiveSession(),"apprequests",params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values,FacebookException error) {
                        // A cancel error shows a toast, and any other error is dropped without a
                        // message.
                        if(error!=null){
                            if(error instanceof FacebookOperationCanceledException){
                                Utilities.showToast(mActivity, "Request has been cancelled!");
                            }
                        }
                        else{
                            // A completion with no error but no "request" key is reported as a
                            // cancel, and the entry stays uninvited.
                            final String requestId=values.getString("request");
                            if(requestId != null){
                                Utilities.showToast(mActivity, "Request has been sent !");
                                // Setting the flag and then calling notifyDataSetChanged rebinds
                                // the row, which turns the button into the INVITED state.
                                mfriendDetailsResponse.data.get(position).isInviteSelected =1;

                                notifyDataSetChanged();
                            }
                            else{
                                Utilities.showToast(mActivity, "Request has been cancelled!");
                            }
                        }
                    }
                });
        requestsDialog.build().show();
    }
}
