/*
 * Tests each chat style from saving through notification to conversation. openFromNotification
 * composes and saves a three-message script, waits for the notification, checks its title and
 * text, and builds the screen from the exact intent the notification wraps. The tests then check
 * the scripted replay, with one reply four seconds after each user send and a toast once the
 * script runs out. They also cover attached pictures and their full-size view, the SMS fallback
 * picture and the round avatar. Style describes each screen's view ids, so one loop body serves
 * all thirteen styles.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

	/**
	 * A chat style: its compose family and code, the screen its notification opens, the ids of
	 * that screen's list, input, send and attach views (0: none) and of a row's text and
	 * picture, and the toast past the end of the script.
	 */
	static class Style {
		/**
		 * true composes on HanoutSms and sets GridFragment.groupStyle; false uses CustomSms and
		 * sets styleCode.
		 */
		final boolean group;
		final int code;
		final Class<?> screen;
		/**
		 * 0 marks a view the screen lacks, and the attachment test skips such styles.
		 */
		final int list, input, send, attach, text, picture;
		final String endToast;

		Style(boolean group, int code, Class<?> screen, int list, int input, int send, int attach,
				int text, int picture, String endToast) {
			this.group = group;
			this.code = code;
			this.screen = screen;
			this.list = list;
			this.input = input;
			this.send = send;
			this.attach = attach;
			this.text = text;
			this.picture = picture;
			this.endToast = endToast;
		}
	}

	static final int LIST = R.id.list_view_messages;
	/**
	 * Codes are unique only within a family: single chats use 1 to 6 and group chats 1 to 7. Some
	 * screens use ids differently; WeChat and Yahoo send with R.id.simly and attach with
	 * R.id.sendndbbm. The toast texts are matched exactly as the screens show them.
	 */
	static final Style[] STYLES = {
			new Style(false, 1, HikeAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(false, 2, MessengerAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(false, 3, LineAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(false, 4, TeleMain.class, LIST, R.id.edittextbelow, R.id.btnsend, R.id.attach,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(false, 5, AndroidSMSMain.class, LIST, R.id.inputMsg, R.id.btnSend, 0,
					R.id.txtMsg, 0, "No Masgs.."),
			new Style(false, 6, WhatsAppMain.class, LIST, R.id.edittextbelow, R.id.btnsend,
					R.id.attach, R.id.txtMsg, R.id.imageview1, "No Masgs.."),
			new Style(true, 1, HangoutAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach1,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(true, 2, SkypeAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach1,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(true, 3, ViberAct.class, LIST, R.id.inputMsg, R.id.btnSend, R.id.attach1,
					R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(true, 4, BbmMain.class, R.id.list_view_message, R.id.edittextbelow,
					R.id.sendndbbm, R.id.attach, R.id.message, R.id.imagemessage, "No Masgs.."),
			new Style(true, 5, WechatMain.class, LIST, R.id.edittextbelow, R.id.simly,
					R.id.sendndbbm, R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(true, 6, YahooMain.class, LIST, R.id.edittextbelow, R.id.simly,
					R.id.sendndbbm, R.id.txtMsg, R.id.imageview1, "No Messages.."),
			new Style(true, 7, SamsungMain.class, LIST, R.id.edittextbelow, R.id.btnsend,
					R.id.simly, R.id.txtMsg, R.id.imageview1, "No Messages..") };

	@Before
	public void setUp() {
		Device.reset();
	}

	/**
	 * Saves a three-message chat of that style and opens the screen that its notification opens.
	 */
	private static Activity openFromNotification(Style style) {
		Activity compose = ComposeTest.compose(style.group, style.code, "Ann", "555", "m1", "m2",
				"m3");
		compose.findViewById(R.id.save).performClick();
		// Five seconds is long enough for the notification of a chat saved with the default delay.
		Device.idle(5000);

		NotificationManager notifications = (NotificationManager) compose
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(0);
		// Only the single-chat style 3 titles its notification "LINE" and prefixes the text with
		// the sender, for example "Ann : m1".
		boolean line = !style.group && style.code == 3;
		assertEquals(line ? "LINE" : "Ann", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(line ? "Ann : m1" : "m1", notification.extras.getString(Notification.EXTRA_TEXT));
		// The intent inside the PendingIntent, so the screen is built just as a tap on the
		// notification would open it.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(style.screen.getName(), open.getComponent().getClassName());
		Activity chat = Robolectric.buildActivity(style.screen.asSubclass(Activity.class), open)
				.setup().get();
		// Opening the chat cancels its notification.
		assertEquals(0, shadowOf(notifications).size());
		return chat;
	}

	private static String shown(Style style, ListView list, int position) {
		return ((TextView) Device.row(list, position).findViewById(style.text)).getText().toString();
	}

	private static ChatMessage message(ListView list, int position) {
		return (ChatMessage) list.getAdapter().getItem(position);
	}

	private static void send(Activity chat, Style style, String text) {
		((EditText) chat.findViewById(style.input)).setText(text);
		chat.findViewById(style.send).performClick();
	}

	@Test
	public void eachStyleReplaysTheScriptOneReplyPerSend() {
		for (Style style : STYLES) {
			// Each round resets the static message list and HikeAct.messageIndex, so one style's
			// replay does not start where another stopped.
			Device.reset();
			ShadowToast.reset();
			Activity chat = openFromNotification(style);
			ListView list = (ListView) chat.findViewById(style.list);
			assertEquals(1, list.getAdapter().getCount());
			// The first argument is the failure message, naming the screen under test.
			assertEquals(style.screen.getName(), "m1", shown(style, list, 0));

			// Trace: the list holds m1 (1 row). Sending "hi 2" makes 2 rows; 3999 ms later there
			// are still 2, and 1 ms more adds m2 as row 3 at position 2. For reply 3 the counts
			// are 4, then 5 with m3 at position 4.
			for (int reply = 2; reply <= 3; reply++) {
				send(chat, style, "hi " + reply);
				assertTrue(message(list, list.getAdapter().getCount() - 1).isSelf());
				Device.idle(3999);
				assertEquals(2 * reply - 2, list.getAdapter().getCount());
				Device.idle(1);
				assertEquals(2 * reply - 1, list.getAdapter().getCount());
				assertEquals("m" + reply, shown(style, list, 2 * reply - 2));
				// Replies carry GridFragment.fakeNumber as their sender.
				assertEquals(GridFragment.fakeNumber, message(list, 2 * reply - 2).getSender());
				assertFalse(message(list, 2 * reply - 2).isSelf());
			}

			// The script is used up, so this send gets the end toast after four seconds instead of
			// a reply, and the list stays at 6 rows.
			send(chat, style, "anyone?");
			Device.idle(4000);
			assertEquals(style.screen.getName(), style.endToast, ShadowToast.getTextOfLatestToast());
			assertEquals(6, list.getAdapter().getCount());
		}
	}

	@Test
	public void smsWithoutAContactPathShowsTheBundledPicture() {
		// With this source setting and no saved chat, the screen falls back to the bundled amsg
		// drawable.
		GridFragment.leftImageSource = 5;
		AndroidSMSMain chat = Robolectric.setupActivity(AndroidSMSMain.class);
		Drawable picture = ((ImageView) chat.findViewById(R.id.pimg)).getDrawable();
		assertEquals(R.drawable.amsg, shadowOf(picture).getCreatedFromResId());
	}

	@Test
	public void attachedPictureIsTheUsersMessageAndOpensFullImage() throws Exception {
		for (Style style : STYLES) {
			if (style.attach == 0) {
				continue;
			}
			Device.reset();
			Activity chat = openFromNotification(style);
			ListView list = (ListView) chat.findViewById(style.list);

			chat.findViewById(style.attach).performClick();
			String picture = Device.picture();
			// The picker answers with a row whose _data column is the new file's path.
			Device.answer(chat, Device.picked(new String[] { "_data" }, picture));

			// Position 1 is the first row after the replayed m1.
			ChatMessage sent = message(list, 1);
			assertTrue(sent.isSelf());
			assertTrue(sent.isImage());
			assertEquals(picture, sent.getMessage());
			// Tapping the picture row must start FullImage with the same path in its "path" extra.
			Device.row(list, 1).findViewById(style.picture).performClick();
			Intent full = Device.started(chat);
			assertEquals(style.screen.getName(), FullImage.class.getName(),
					full.getComponent().getClassName());
			assertEquals(picture, full.getStringExtra("path"));

			// A pick without a path adds nothing.
			Intent[] picks = { Device.picked(new String[] { "_data" }, (Object) null),
					Device.picked(new String[0]) };
			for (Intent pick : picks) {
				chat.findViewById(style.attach).performClick();
				Device.answer(chat, pick);
				assertEquals(style.screen.getName(), 2, list.getAdapter().getCount());
			}
		}
	}

	@Test
	public void chosenPictureIsTheRoundAvatar() throws Exception {
		Activity compose = ComposeTest.compose(false, 4, "Ann", "555", "m1");
		// The crop comes back as a 128×128 bitmap, which is why the avatar's intrinsic width is
		// 128.
		ComposeTest.pickAndCrop(compose, R.id.imgview);
		compose.findViewById(R.id.save).performClick();
		Device.idle(5000);

		TeleMain chat = Robolectric.setupActivity(TeleMain.class);
		Drawable avatar = ((ImageView) chat.findViewById(R.id.profilepic)).getDrawable();
		assertTrue(avatar instanceof CircleDrawable);
		assertEquals(128, avatar.getIntrinsicWidth());
	}

	@Test
	public void fullImageShowsThePictureOfItsPath() throws Exception {
		String picture = Device.picture();
		Intent intent = new Intent().putExtra("path", picture).putExtra("name", "Ann");
		FullImage full = Robolectric.buildActivity(FullImage.class, intent).setup().get();

		Bitmap shown = ((BitmapDrawable) ((ImageView) full.findViewById(R.id.fullimage))
				.getDrawable()).getBitmap();
		// Device.picture writes a 40×30 bitmap, so these sizes show the file was decoded at full
		// size.
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());
		assertEquals("Ann", ((TextView) full.findViewById(R.id.fullname)).getText().toString());
	}
}
