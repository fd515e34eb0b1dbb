/*
 * Tests the two compose screens, CustomSms for single chats and HanoutSms for group chats.
 * compose() sets the static style fields that pick the screen and the layout, types a name and
 * number, and adds each message. The tests cover field validation order, the BBM sender-name
 * field, editing and removing messages, gallery pictures as image messages, contact picks, and
 * comma-containing messages surviving a save and reload. They also check picked and cropped
 * profile pictures, the saved database columns and the delayed notification.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field has no error set.
	 */
	static String error(Activity screen, int id) {
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/**
	 * Opens a new chat's compose screen of a style, HanoutSms's (group) or CustomSms's, as
	 * HistoryAct's button does, and types the sender and the messages that the chat will replay.
	 */
	static Activity compose(boolean group, int style, String name, String number,
			String... messages) {
		// The compose screens append to the static GridFragment.messages, so earlier chats'
		// messages must not be left in it.
		GridFragment.messages.clear();
		GridFragment.groupMode = group;
		// Only the field of the chosen family is set; the other keeps its value, which
		// Device.reset has already zeroed.
		if (group) {
			GridFragment.groupStyle = style;
		} else {
			GridFragment.styleCode = style;
		}
		Class<? extends Activity> screen = group ? HanoutSms.class : CustomSms.class;
		Activity compose = Robolectric.setupActivity(screen);
		type(compose, R.id.et1, name);
		type(compose, R.id.et2, number);
		// Each message is typed and then added with the add button, so the list gets one entry per
		// argument, in order.
		for (String message : messages) {
			type(compose, R.id.msg, message);
			compose.findViewById(R.id.add).performClick();
		}
		return compose;
	}

	static Cursor savedChat(Context context, String name) {
		return new FakeCallDatabase(context).getFakeByName(name);
	}

	private static String shownMessage(Activity compose, int position) {
		ListView list = (ListView) compose.findViewById(R.id.smslist);
		return ((TextView) Device.row(list, position).findViewById(R.id.txtMsg)).getText().toString();
	}

	/**
	 * The add button checks the message, then the name, then the number. Each error appears only
	 * once the earlier fields are filled, and nothing is added until all three are.
	 */
	@Test
	public void emptyFieldsShowTheirErrorsInOrder() {
		for (boolean group : new boolean[] { false, true }) {
			Activity compose = compose(group, 1, "", "");
			compose.findViewById(R.id.add).performClick();
			assertEquals("Enter  msg", error(compose, R.id.msg));
			assertNull(error(compose, R.id.et1));

			type(compose, R.id.msg, "hi");
			compose.findViewById(R.id.add).performClick();
			assertEquals("Enter  name", error(compose, R.id.et1));
			assertNull(error(compose, R.id.et2));

			type(compose, R.id.et1, "Ann");
			compose.findViewById(R.id.add).performClick();
			assertEquals("Enter phone number", error(compose, R.id.et2));
			assertTrue(GridFragment.messages.isEmpty());
		}
		// Saving with no messages only shows a toast and keeps the screen open.
		Activity custom = compose(false, 1, "Ann", "555");
		custom.findViewById(R.id.save).performClick();
		assertEquals("Messages should not be null", ShadowToast.getTextOfLatestToast());
		assertFalse(custom.isFinishing());
	}

	@Test
	public void bbmAsksForASenderNameInPlaceOfANumber() {
		// Group style 4 uses R.id.et2 for the sender's name instead of a number, as its hint
		// shows.
		Activity compose = compose(true, 4, "Ann", "Bob", "hi");
		assertEquals("Enter sender's name", ((EditText) compose.findViewById(R.id.et2)).getHint());
		type(compose, R.id.et2, "");
		compose.findViewById(R.id.save).performClick();
		assertEquals("Enter Sender's name", error(compose, R.id.et2));

		type(compose, R.id.et2, "Bob");
		compose.findViewById(R.id.save).performClick();
		Cursor row = savedChat(compose, "Ann");
		// The number column is saved empty for this style.
		assertEquals("", row.getString(2));
		// Each saved message is followed by a comma, so one message "hi" is stored as "hi,".
		assertEquals("hi,", row.getString(5));
	}

	@Test
	public void messagesAreEditedAndRemoved() {
		for (boolean group : new boolean[] { false, true }) {
			Activity compose = compose(group, 1, "Ann", "555", "one", "two", "three");
			ListView list = (ListView) compose.findViewById(R.id.smslist);
			assertEquals(3, list.getAdapter().getCount());

			list.performItemClick(null, 1, 1);
			Device.choose("Edit Message");
			AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) edit.findViewById(R.id.editTextDialogUserInput)).setText("TWO");
			edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the tasks posted by the dialog so the list shows the edit.
			Device.idle(0);
			assertEquals("TWO", shownMessage(compose, 1));
			// Editing changes only the text; the message keeps the sender typed in the name field.
			assertEquals("Ann", GridFragment.messages.get(1).getSender());

			list.performItemClick(null, 0, 0);
			Device.choose("Remove");
			// Removing row 0 shifts "TWO" up to position 0.
			assertEquals("TWO", shownMessage(compose, 0));
			assertEquals(2, list.getAdapter().getCount());

			list.performItemClick(null, 0, 0);
			Device.choose("Remove all");
			assertEquals(0, list.getAdapter().getCount());
		}
	}

	@Test
	public void galleryPictureBecomesAnImageMessage() throws Exception {
		for (boolean group : new boolean[] { false, true }) {
			Activity compose = compose(group, 1, "Ann", "555", "hi");
			compose.findViewById(R.id.add1).performClick();
			String picture = Device.picture();
			// Device.answer returns the request code, 6 for the gallery pick started by add1.
			assertEquals(6, Device.answer(compose, Device.picked(new String[] { "_data" }, picture)));

			ChatMessage image = GridFragment.messages.get(1);
			assertTrue(image.isImage());
			assertEquals(picture, image.getMessage());

			((ListView) compose.findViewById(R.id.smslist)).performItemClick(null, 1, 1);
			// An image message's dialog offers three items.
			assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
			Device.choose("Remove");
			assertEquals(1, GridFragment.messages.size());

			// A pick without a path adds nothing, and the chat still saves.
			compose.findViewById(R.id.add1).performClick();
			Device.answer(compose, Device.picked(new String[] { "_data" }, (Object) null));
			assertEquals(1, GridFragment.messages.size());
			compose.findViewById(R.id.save).performClick();
			// The null pick added nothing, so only "hi" is saved.
			assertEquals("hi,", savedChat(compose, "Ann").getString(5));
			// The next round saves under the same name, so this row is removed first.
			new FakeCallDatabase(compose).deleteFake("Ann");
		}
	}

	@Test
	public void contactFillsTheSender() {
		for (boolean group : new boolean[] { false, true }) {
			// Group style 4 is the sender-name layout, so the contact's number must not land in
			// R.id.et2.
			Activity compose = compose(group, group ? 4 : 1, "", "");
			compose.findViewById(R.id.addcontact).performClick();
			Device.answer(compose, Device.contactPick("Zoe", "555 0142"));

			assertEquals("Zoe", ((EditText) compose.findViewById(R.id.et1)).getText().toString());
			assertEquals(group ? "" : "555 0142",
					((EditText) compose.findViewById(R.id.et2)).getText().toString());
			// The contact row has no photo Uri, so the left image path becomes the bundled
			// contactpic drawable.
			assertEquals("res/drawable-hdpi-v4/contactpic.png", GridFragment.leftImagePath);
		}
	}

	@Test
	public void messageWithACommaComesBackWhole() {
		for (boolean group : new boolean[] { false, true }) {
			// The first message contains a comma although the stored list ends each message with
			// one; reopening must still yield two whole messages.
			Activity compose = compose(group, 1, "Ann", "555", "50% off, today", "bye");
			compose.findViewById(R.id.save).performClick();

			GridFragment.messages.clear();
			// The "position" extra carries the chat's name, and the screen loads that saved chat
			// into GridFragment.messages.
			Intent reopen = new Intent().putExtra("position", "Ann");
			Robolectric.buildActivity(compose.getClass(), reopen).setup();
			assertEquals(2, GridFragment.messages.size());
			assertEquals("50% off, today", GridFragment.messages.get(0).getMessage());
			new FakeCallDatabase(compose).deleteFake("Ann");
		}
	}

	/**
	 * The pictures are picked from the gallery and then cropped; the crop comes back as a
	 * bitmap, which the screen saves as a file.
	 */
	static void pickAndCrop(Activity compose, int view) throws Exception {
		compose.findViewById(view).performClick();
		// The first answer is the gallery pick; the screen then starts the crop, which the second
		// answer completes.
		Device.answer(compose, Device.galleryPick());
		Device.answer(compose, new Intent().putExtra("data",
				Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void savedChatKeepsItsPicturesAndNotifiesAfterTheDelay() throws Exception {
		// Group style 2 is the style whose notification opens SkypeAct.
		Activity group = compose(true, 2, "Ann", "555", "hello", "how are you");
		pickAndCrop(group, R.id.imgview);
		String left = GridFragment.leftImagePath;
		pickAndCrop(group, R.id.imgview1);
		String right = GridFragment.rightImagePath;
		assertTrue(left.contains("FakeChat/Media/profilepics"));
		assertTrue(right.contains("FakeChat/Media/profilepics"));
		((Spinner) group.findViewById(R.id.fspinner)).setSelection(1);

		group.findViewById(R.id.save).performClick();
		assertTrue(group.isFinishing());
		Cursor row = savedChat(group, "Ann");
		assertEquals("555", row.getString(2));
		assertEquals(left, row.getString(3));
		assertEquals(right, row.getString(4));
		assertEquals("hello,how are you,", row.getString(5));
		assertEquals(1, row.getInt(6));

		NotificationManager notifications = (NotificationManager) group
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Device.idle(9999);
		assertEquals(0, shadowOf(notifications).size());
		Device.idle(1);
		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SkypeAct.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// An hour later there is still only one notification, so the chat notifies once.
		Device.idle(3600000);
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void customChatSavesItsPicture() throws Exception {
		Activity custom = compose(false, 6, "Ann", "555", "hello");
		pickAndCrop(custom, R.id.imgview);
		custom.findViewById(R.id.save).performClick();
		assertEquals("inserted successfully", ShadowToast.getTextOfLatestToast());
		Cursor row = savedChat(custom, "Ann");
		assertEquals("555", row.getString(2));
		assertEquals(GridFragment.leftImagePath, row.getString(3));
		assertTrue(row.getString(3).contains("FakeChat/Media/profilepics"));
		// No right-hand picture was picked, so the right image column holds the bundled contactpic
		// path.
		assertEquals("res/drawable-hdpi-v4/contactpic.png", row.getString(4));
	}
}
