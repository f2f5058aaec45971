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

	public static Map<String, Integer> myMap = new LinkedHashMap<String, Integer>();

	static {
		myMap.put("icon_book", R.drawable.icon_book);
		myMap.put("icon_coffee", R.drawable.icon_coffee);
		myMap.put("icon_music", R.drawable.icon_music);
		myMap.put("icon_sports", R.drawable.icon_sports);
		myMap.put("icon_food", R.drawable.icon_food);
		myMap.put("icon_party", R.drawable.icon_party);
		myMap.put("icon_study", R.drawable.icon_study);
		myMap.put("icon_game", R.drawable.icon_game);
	}
}
