/*
 * Binds a list of tagged users to rows showing name, user id, user type and an avatar, reusing
 * inflated rows through a view holder kept in each row's tag. The avatar is chosen per item. An
 * anonymous post shows a drawable supplied by the item. Otherwise a remote profile picture is
 * loaded with Picasso and cropped by CircleTransform, and a user with no picture gets the item's
 * profile drawable resource.
 */
package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvafen.R;
import com.melvafen.pack0.modelclasses.TaggedUserListResponce;
import com.melvafen.widgets.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TagUserListAdapterHorizontal extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<TaggedUserListResponce.TaggedUserList> tagUserList;
    private LayoutInflater li;

    public TagUserListAdapterHorizontal(Activity mActivity, ArrayList<TaggedUserListResponce.TaggedUserList> taggedUsers) {
        this.mActivity = mActivity;
        tagUserList = taggedUsers;
        li = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TaggedUserListResponce.TaggedUserList getItem(int position) {
        return tagUserList.get(position);
    }

    @Override
    public int getCount() {
        return tagUserList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int rowNumber, View convertView, ViewGroup parent) {
        // The item is read before any inflation, so an out-of-range rowNumber throws from the list
        // lookup.
        final TaggedUserListResponce.TaggedUserList item = getItem(rowNumber);
        final ViewHolderItem viewHolder;

        if (convertView == null) {

            convertView = li.inflate(R.layout.row_tag_user_horizontal, parent, false);
            viewHolder = new ViewHolderItem();

            viewHolder.imageViewUser = (ImageView) convertView.findViewById(R.id.img_user_image_tag);
            viewHolder.tvUserNAme = (TextView) convertView.findViewById(R.id.tv_tag_user_name);
            viewHolder.tvUserId = (TextView) convertView.findViewById(R.id.tv_user_id);
            viewHolder.tvUserType = (TextView) convertView.findViewById(R.id.tv_user_type);

            // The holder is stored in the tag so later binds of this view skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);

        } else {
            // Get holder back...much faster than inflate
            viewHolder = (ViewHolderItem) convertView.getTag();
        }


        viewHolder.tvUserNAme.setText(item.proccesedUserName);
        viewHolder.tvUserId.setText(item.userId);
        viewHolder.tvUserType.setText(item.userType);

        // Anonymity is checked first, so an anonymous post never shows the real picture even when
        // isImagePresent is true.
        if (item.isPostAnonymous) {
            viewHolder.imageViewUser.setImageResource(item.anonymousImageFromDrawable);

        } else {
            if (item.isImagePresent) {
                // The placeholder is shown until the download completes. Each branch sets the
                // image, so a recycled row does not keep a previous user's avatar.
                Picasso
                        .with(mActivity)
                        .load(item.profile_pic)
                        .transform(new CircleTransform())
                        .placeholder(R.drawable.user_image_placeholder)
                        .into(viewHolder.imageViewUser);
            } else {
                viewHolder.imageViewUser.setImageResource(item.profileImageDrawable);
            }
        }
        return convertView;
    }

    /**
     * Caches the four child views of one row.
     */
    private static class ViewHolderItem {
        public ImageView imageViewUser;
        public TextView tvUserNAme;
        public TextView tvUserId;
        public TextView tvUserType;
    }

}
