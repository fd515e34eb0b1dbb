/*
 * Implemented by CirclePageIndicator, which, when given a pager, registers itself for that pager's
 * page changes.
 */
package com.misavio.fakecallprank2;

import android.support.v4.view.ViewPager;

/**
 * A view that follows the pages of a ViewPager.
 */
public interface PagerListener {

	void setViewPager(ViewPager viewPager);
}
