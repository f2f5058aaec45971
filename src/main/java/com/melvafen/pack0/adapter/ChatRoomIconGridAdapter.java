package com.melvafen.pack0.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvafen.R;
import com.melvafen.pack0.utilities.ApplicationConstants;
import com.melvafen.pack0.utilities.Utilities;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid of chat icons built from ApplicationConstants.chatroomIcons. Only one icon is selected at a time,
 * and the selected one gets a highlight colour.
 */
public class ChatRoomIconGridAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity mActivity;
	private LayoutInflater layoutInflater;
	/**
	 * -1 means nothing is selected. No row matches it, so every icon starts transparent.
	 */
	private int lastSelectedIconPosition = -1;
	private String strIconClicked = "";

	public ChatRoomIconGridAdapter(Activity createChatRoomActivity) {

		mActivity = createChatRoomActivity;
		layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lastSelectedIconPosition = -1;
	}

	@Override
	public int getCount() {

		return ApplicationConstants.chatroomIcons.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = layoutInflater.inflate(R.layout.row_chat_icon_grid,
					parent, false);
			holder.imgChatIcon = (ImageView) convertView
					.findViewById(R.id.grid_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Position i is looked up in separate copies of values() and keySet(). This relies on both
		// iterating chatroomIcons in the same order, so the map must not change between the two calls.
		// Each bind copies the whole map.
		int iconResource = new ArrayList<Integer>(ApplicationConstants.chatroomIcons.values()).get(position);
		String keyString = new ArrayList<String>(ApplicationConstants.chatroomIcons.keySet()).get(position);
		holder.imgChatIcon.setImageResource(iconResource);
		holder.imgChatIcon.setOnClickListener(this);
		holder.imgChatIcon.setTag(new TagClass(position, keyString));

		if (lastSelectedIconPosition == position) {
			holder.imgChatIcon.setBackgroundColor(mActivity.getResources()
					.getColor(R.color.chat_icon_selected));
		} else {
			holder.imgChatIcon.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.grid_item_image:
			
			Map<String, String> eventInfo = new HashMap<String, String>();
			eventInfo.put("Screen Name", "Add Chat");
			Utilities.logMPEventWithInfo("Add Chat", "Choose Icon Clicked", eventInfo, MParticle.EventType.UserPreference);
			
			TagClass tagClass = (TagClass) v.getTag();
			// Storing the new position and then refreshing every row clears the old highlight and
			// draws the new one.
			lastSelectedIconPosition = tagClass.posision;
			strIconClicked = tagClass.strIconName;
			notifyDataSetChanged();

			break;

		default:
			break;
		}
	}

	/**
	 * ViewHolder pattern
	 */
	private class ViewHolder {

		ImageView imgChatIcon;
	}

	/**
	 * return the name of the selected icon
	 */
	public String getSelectedIconName() {

		// Returns "" until an icon has been clicked.
		return strIconClicked;
	}

	class TagClass {

		int posision;
		String strIconName;

		public TagClass(int posision, String strIconName) {

			this.posision = posision;
			this.strIconName = strIconName;
		}
	}
}
