/*
 * Checks Listviewimage, the list of saved fake calls. It covers the empty message, a tap that
 * offers Open or Remove, reopening a call into Profilecustom with its saved values, and saving an
 * edited call over its own row. Calls are created with FakeCallTest.saveCall, and the rows follow
 * the order they were saved in.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedCallsTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void noSavedCallsSaysSo() {
		Listviewimage saved = Robolectric.setupActivity(Listviewimage.class);
		assertEquals(View.VISIBLE, saved.findViewById(R.id.nosavedcalls).getVisibility());
	}

	@Test
	public void savedCallIsListedReopenedAndRemoved() {
		FakeCallTest.saveCall("Dad", "555 0199", 0, false, false);
		FakeCallTest.saveCall("Mom", "555 0100", 3, true, false);
		Listviewimage saved = Robolectric.setupActivity(Listviewimage.class);
		GridView grid = (GridView) saved.findViewById(R.id.gridview);
		assertEquals(View.GONE, saved.findViewById(R.id.nosavedcalls).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());

		// Position 1 is Mom, the second call saved; the tap shows a choice that Device.choose
		// answers.
		grid.performItemClick(null, 1, 0);
		Device.choose("Open");
		// Open sets the static isOpening flag before the form is started from the intent it
		// queues.
		assertTrue(Listviewimage.isOpening);
		Profilecustom call = Robolectric.buildActivity(Profilecustom.class, Device.started(saved))
				.setup().get();
		assertEquals("Mom", ((EditText) call.findViewById(R.id.et1)).getText().toString());
		assertEquals("555 0100", ((EditText) call.findViewById(R.id.et2)).getText().toString());
		// Spinner position 3 and the ticked vibration box come back from the saved row.
		assertEquals(3, ((Spinner) call.findViewById(R.id.fspinner)).getSelectedItemPosition());
		assertTrue(((CheckBox) call.findViewById(R.id.vibcbox)).isChecked());

		// Removing position 0 twice empties the list in place: the adapter count and the empty
		// message update without the screen being reopened.
		grid.performItemClick(null, 0, 0);
		Device.choose("Remove");
		grid.performItemClick(null, 0, 0);
		Device.choose("Remove");
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.nosavedcalls).getVisibility());
	}

	@Test
	public void editedCallIsSavedInItsOwnPlace() {
		FakeCallTest.saveCall("Dad", "555 0199", 0, false, false);
		FakeCallTest.saveCall("Mom", "555 0100", 0, false, false);
		Listviewimage saved = Robolectric.setupActivity(Listviewimage.class);
		((GridView) saved.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Device.choose("Open");
		Profilecustom call = Robolectric.buildActivity(Profilecustom.class, Device.started(saved))
				.setup().get();
		((EditText) call.findViewById(R.id.et1)).setText("Father");
		call.findViewById(R.id.save).performClick();

		Cursor rows = new FakeCallDatabase(call).getFakeCalls();
		// Still two rows: the Dad entry is edited in place and keeps its number, instead of a
		// third row being added.
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals("Father", rows.getString(1));
		assertEquals("555 0199", rows.getString(2));
	}
}
