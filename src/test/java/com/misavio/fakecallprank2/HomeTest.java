/*
 * Checks the home screen SampleCirclesDefault: a pager of two grid pages, one of fake-call actions
 * and one of chat styles. Taps on these pages open screens and set GridFragment's static style
 * fields. The page indicator and the how-to-use screen are checked too. A new home screen is built
 * after Device.reset before each test.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	SampleCirclesDefault home;

	@Before
	public void setUp() {
		Device.reset();
		home = Robolectric.setupActivity(SampleCirclesDefault.class);
	}

	private GridView page(int position) {
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			// The fragment whose "page" argument matches is chosen and its root view is the grid;
			// a page that was never created fails the test.
			if (fragment.getArguments().getInt("page") == position) {
				return (GridView) fragment.getView();
			}
		}
		throw new AssertionError("no page " + position);
	}

	private String tap(GridView grid, int position) {
		// A null view is enough because only the position is used; tap returns the class name of
		// the screen that was started.
		grid.performItemClick(null, position, position);
		return Device.startedClass(home);
	}

	@Test
	public void fakeCallPageOpensItsScreens() {
		GridView grid = page(0);
		assertEquals(3, grid.getAdapter().getCount());
		// Set first so the assertion below shows that starting a new call clears the edit flag,
		// which SavedCallsTest shows Open sets.
		Listviewimage.isOpening = true;

		assertEquals(Profilecustom.class.getName(), tap(grid, 0));
		assertFalse(Listviewimage.isOpening);
		assertEquals(Listviewimage.class.getName(), tap(grid, 1));
		assertEquals(Scroolview.class.getName(), tap(grid, 2));
	}

	@Test
	public void chatPageSetsTheStyleAndOpensHistory() {
		GridView grid = page(1);
		// Positions 0 to 5 are single styles 1 to 6 and positions 6 to 12 are group styles 1 to 7;
		// for example, position 8 sets groupMode and groupStyle 3.
		assertEquals(13, grid.getAdapter().getCount());
		for (int style = 1; style <= 6; style++) {
			assertEquals(HistoryAct.class.getName(), tap(grid, style - 1));
			assertFalse(GridFragment.groupMode);
			assertEquals(style, GridFragment.styleCode);
		}
		for (int style = 1; style <= 7; style++) {
			assertEquals(HistoryAct.class.getName(), tap(grid, style + 5));
			assertTrue(GridFragment.groupMode);
			assertEquals(style, GridFragment.groupStyle);
		}
		// Position 9 is group style 4; its label is read from the row's msgnames view.
		TextView label = (TextView) Device.row(grid, 9).findViewById(R.id.msgnames);
		assertEquals("BBM", label.getText().toString());
	}

	@Test
	public void indicatorFollowsThePages() {
		CirclePageIndicator indicator = (CirclePageIndicator) home.findViewById(R.id.indicator);
		assertEquals(0, indicator.currentPage);

		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);

		assertEquals(1, indicator.currentPage);
	}

	@Test
	public void howToUseShowsItsText() {
		Scroolview help = Robolectric.setupActivity(Scroolview.class);
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		// The help text is the first child of the layout's root.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Fake call:"));
	}
}
