/*
 * Supplies the two pages of a chatroom ViewPager: position 0 builds the user's own chatroom list
 * fragment, position 1 builds the local chatroom list fragment, and page titles are empty.
 */
package com.melvafen.pack0.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvafen.pack1.chatroomfragments.LocalChatroomListFragment;
import com.melvafen.pack1.chatroomfragments.MyChatroomListFragment;

public class ChatrRoomListViewPagerAdapter extends FragmentPagerAdapter {

	private static final int FRAGMENT1_MY_CHAT = 0;
	private static final int FRAGMENT2_LOCAL_CHAT = 1;

	private static final int TOTAL_NO_OF_PAGES = 2;

	public ChatrRoomListViewPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getCount() {

		return TOTAL_NO_OF_PAGES;
	}

	@Override
	public Fragment getItem(int position) {

		return getFragment(position);

	}

	private Fragment getFragment(int position) {

		Fragment mfragment = null;
		// A position other than 0 or 1, or a constructor that throws, leaves null to be returned.
		// getCount keeps positions to 0 and 1.
		switch (position) {
		case FRAGMENT1_MY_CHAT:
			try {
				mfragment = new MyChatroomListFragment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case FRAGMENT2_LOCAL_CHAT:
			try {
				mfragment = new LocalChatroomListFragment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return mfragment;
	}

}
