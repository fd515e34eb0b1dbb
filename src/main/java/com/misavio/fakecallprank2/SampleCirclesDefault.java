/*
 * Shows a full-screen pager whose pages come from CirclesPagerAdapter. A circle indicator is bound
 * to the same ViewPager, so it follows page changes.
 */
package com.misavio.fakecallprank2;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

public class SampleCirclesDefault extends FragmentActivity {

    /**
     * While false, the screens hide their view "top".
     */
    public static boolean connected;

    CirclesPagerAdapter pagerAdapter;
    ViewPager viewPager;
    PagerListener pageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features can't be requested once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_circles);

        pagerAdapter = new CirclesPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
     }
}
