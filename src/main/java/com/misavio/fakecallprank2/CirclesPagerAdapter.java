/*
 * Supplies the home ViewPager's two pages, each a new GridFragment that learns its page number
 * from the "page" argument.
 */
package com.misavio.fakecallprank2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the home screen: page 0 the fake call, page 1 the fake chats.
 */
public class CirclesPagerAdapter extends FragmentPagerAdapter {

	public CirclesPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		GridFragment fragment = new GridFragment();
		Bundle args = new Bundle();
		// GridFragment reads this key; only 0 and 1 occur, because getCount is 2.
		args.putInt("page", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
