/*
 * Checks the saved-chat list shown by HistoryAct. Chats saved through ComposeTest's helpers appear
 * in its grid, and tapping one reopens CustomSms with its messages read back from
 * FakeCallDatabase. Saving again updates that chat, and a long press removes it. The second test
 * checks the new-chat button for both the single and the group family, chosen by GridFragment's
 * static flags.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void savedChatIsListedReopenedUpdatedAndRemoved() {
		ComposeTest.compose(false, 1, "Ann", "555", "hi", "bye").findViewById(R.id.save)
				.performClick();
		ComposeTest.compose(false, 1, "Bob", "556", "yo").findViewById(R.id.save).performClick();
		HistoryAct history = Robolectric.setupActivity(HistoryAct.class);
		GridView grid = (GridView) history.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Idling lets the grid lay out its rows, so getChildAt returns one.
		Device.idle(0);
		View row = grid.getChildAt(0);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.msgnames)).getText().toString());

		// Clearing the shared list first shows that reopening reloads the messages from the
		// database.
		GridFragment.messages.clear();
		row.performClick();
		Intent reopen = Device.started(history);
		// The "position" extra carries the chat's name, not an index.
		assertEquals("Ann", reopen.getStringExtra("position"));
		CustomSms compose = Robolectric.buildActivity(CustomSms.class, reopen).setup().get();
		assertEquals("Ann", ((EditText) compose.findViewById(R.id.et1)).getText().toString());
		assertEquals("555", ((EditText) compose.findViewById(R.id.et2)).getText().toString());
		assertEquals(2, GridFragment.messages.size());
		assertEquals("bye", GridFragment.messages.get(1).getMessage());

		ComposeTest.type(compose, R.id.msg, "later");
		compose.findViewById(R.id.add).performClick();
		compose.findViewById(R.id.save).performClick();
		Cursor saved = new FakeCallDatabase(history).getAllFakes();
		assertEquals(2, saved.getCount());
		// Saving the reopened chat updates its row rather than adding one: there are still two
		// rows, and column 5 holds the messages joined with commas, each message followed by a
		// comma.
		assertEquals("hi,bye,later,", ComposeTest.savedChat(history, "Ann").getString(5));

		assertTrue(row.performLongClick());
		Device.choose("Remove");
		assertEquals(1, new FakeCallDatabase(history).getAllFakes().getCount());
		assertEquals(0, ComposeTest.savedChat(history, "Ann").getCount());
		// After a removal HistoryAct is started again, so the list is rebuilt from the database.
		assertEquals(HistoryAct.class.getName(), Device.startedClass(history));
	}

	@Test
	public void newChatOpensAnEmptyComposeScreenOfTheFamily() {
		for (boolean group : new boolean[] { false, true }) {
			GridFragment.groupMode = group;
			// The leftover message shows that a new chat starts from an empty list in either
			// family.
			GridFragment.messages.add(new ChatMessage("Ann", "old", "10:00 AM", false, false));
			HistoryAct history = Robolectric.setupActivity(HistoryAct.class);

			history.findViewById(R.id.button).performClick();

			Class<? extends Activity> compose = group ? HanoutSms.class : CustomSms.class;
			assertEquals(compose.getName(), Device.startedClass(history));
			assertTrue(GridFragment.messages.isEmpty());
			assertTrue(history.isFinishing());
		}
	}
}
