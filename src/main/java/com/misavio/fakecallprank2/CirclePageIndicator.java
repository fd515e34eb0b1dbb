/*
 * Draws one circle per adapter page across its width and fills the circle of the selected page.
 * setViewPager records the pager and its current page, then registers a page listener that updates
 * currentPage and redraws. onDraw derives the radius and spacing from the view's own size.
 */
package com.misavio.fakecallprank2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PagerListener {

	ViewPager viewPager;
	int currentPage;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.DKGRAY);
		strokePaint.setColor(Color.DKGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Taken now so the right circle is filled before any page change.
		currentPage = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setViewPager has been called and the pager has an adapter.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float radius = getHeight() / 4f;
		// Circle centres sit 4 radii apart. Example: width 200, height 40, two pages: radius 10,
		// left = (200 − 70) / 2 + 10 = 75, giving centres at 75 and 115.
		float left = (getWidth() - (count * 4 - 1) * radius) / 2 + radius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius,
					i == currentPage ? fillPaint : strokePaint);
		}
	}
}
