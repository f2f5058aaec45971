package com.melvafen.pack0.utilities;

import java.util.LinkedHashMap;
import java.util.Map;

import com.melvafen.R;

/**
 * Chat room icons: the icon name a chat room is stored with (Chatroom.chatroomLogo) and the
 * drawable shown for it. A LinkedHashMap keeps keySet() and values() in the same stable order,
 * which ChatRoomIconGridAdapter relies on.
 */
public class ApplicationConstants {

	public static Map<String, Integer> chatroomIcons = new LinkedHashMap<String, Integer>();

	static {
		chatroomIcons.put("icon_book", R.drawable.icon_book);
		chatroomIcons.put("icon_coffee", R.drawable.icon_coffee);
		chatroomIcons.put("icon_music", R.drawable.icon_music);
		chatroomIcons.put("icon_sports", R.drawable.icon_sports);
		chatroomIcons.put("icon_food", R.drawable.icon_food);
		chatroomIcons.put("icon_party", R.drawable.icon_party);
		chatroomIcons.put("icon_study", R.drawable.icon_study);
		chatroomIcons.put("icon_game", R.drawable.icon_game);
	}
}
