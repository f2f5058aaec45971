/*
 * Supplies a two-page pager for the profile screen: page 0 is the real profile and page 1 the
 * anonymous profile. Both pages are built from the same user details and progress bar handed to
 * the constructor.
 */
package com.melvafen.pack0.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ProgressBar;

import com.melvafen.pack0.modelclasses.ProfileInfoResponce;
import com.melvafen.pack2.profile.Screen1RealProfileFragment;
import com.melvafen.pack2.profile.Screen2AnonymousProfileFragment;

public class ProfileFragmentAdapter extends FragmentPagerAdapter {

	private ProfileInfoResponce.UserDetails mUserDetails;
	private ProgressBar mProgressBar;

	public ProfileFragmentAdapter(FragmentManager fm, ProfileInfoResponce.UserDetails userDetails, ProgressBar progressBar) {
		super(fm);
		this.mUserDetails = userDetails;
		this.mProgressBar = progressBar;
	}

	/**
	 * Return the number of views available.
	 */
	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * Return the Fragment associated with a specified position.
	 */
	@Override
	public Fragment getItem(int position) {
		// Positions other than 0 and 1 fall through the switch and yield null; getCount keeps the
		// pager within those two positions.
		Fragment fragment = null;

		switch (position) {
			case 0:
				fragment = Screen1RealProfileFragment.newInstance(mUserDetails, mProgressBar);
				break;
			case 1:
				fragment = Screen2AnonymousProfileFragment.newInstance(mUserDetails, mProgressBar);
				break;
		}
		return fragment;
	}
}
