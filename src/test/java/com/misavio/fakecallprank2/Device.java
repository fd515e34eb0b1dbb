/*
 * Simulates the phone around the app in tests. reset() clears the app's static fields, makes
 * /sdcard, and registers the default ringtone with ShadowMediaPlayer. idle() advances the main
 * looper's clock, started() and answer() consume the activities a screen launched, and picked()
 * registers a one-row content provider whose Uri plays the picker's reply. A single counter keeps
 * every picker authority, scanner Uri and picture file name unique within a run.
 */
package com.misavio.fakecallprank2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the device does around the app in the tests: time passing, the pickers' answers (a gallery
 * or contacts row), the media scanner, picture files, the default ringtone, and the user's taps
 * on dialogs. reset() gives each test the static state of a freshly started app on a phone.
 */
final class Device {

	/**
	 * Only ever incremented, never reset, so numbers keep rising across tests and no authority or
	 * file name is reused.
	 */
	private static int pictures;

	private Device() {
	}

	static void reset() {
		// A phone has /sdcard, where Profilecustom and Recordvoice make their folders.
		new File("/sdcard").mkdir();
		GridFragment.messages.clear();
		GridFragment.groupMode = GridFragment.historyEnabled = GridFragment.isRunning = false;
		GridFragment.styleCode = GridFragment.groupStyle = GridFragment.leftImageSource = 0;
		GridFragment.rightImageSource = GridFragment.delayPosition = 0;
		GridFragment.fakeName = GridFragment.fakeNumber = null;
		GridFragment.leftImagePath = GridFragment.rightImagePath = null;
		GridFragment.leftImage = GridFragment.rightImage = null;
		HikeAct.messageIndex = 0;
		Listviewimage.isOpening = Listviewimage.isOpenRequested = false;
		Listviewimage.selectedPosition = 0;
		Recordvoice.recordingFinished = false;
		Recordvoice.outputFile = null;
		Profilecustom.lastRequestCode = 0;
		// ShadowMediaPlayer needs media info for each data source it is given; this one lasts
		// 60000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static void idle(long millis) {
		// Runs every task on the main looper that falls due within that much simulated time;
		// idle(0) runs only tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Intent started(Activity activity) {
		// Takes the intent off the queue, so a second call returns the next one, or null when none
		// is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String startedClass(Activity activity) {
		return started(activity).getComponent().getClassName();
	}

	/**
	 * Answers the activity that the screen last started for a result, with RESULT_OK and data.
	 */
	static int answer(Activity activity, Intent data) {
		// Throws if the screen started nothing for a result, since asked is then null.
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
		return asked.requestCode;
	}

	/**
	 * A provider with nothing in it: each of the device's providers answers the one call it needs.
	 */
	private static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			// Null means no rows. Only the subclasses in this file return a cursor or a bundle.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A picker's answer: a content Uri whose one row holds these columns.
	 */
	static Intent picked(final String[] columns, final Object... values) {
		// A fresh authority per pick keeps the providers of earlier picks from answering for this
		// one.
		String authority = "device.picker" + (++pictures);
		ShadowContentResolver.registerProviderInternal(authority, new Provider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args,
					String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				// Values fill the columns in order. With an empty column array and no values, the
				// row has no columns, which models a pick without a path.
				cursor.addRow(values);
				return cursor;
			}
		});
		return new Intent().setData(Uri.parse("content://" + authority + "/1"));
	}

	/**
	 * The media scanner. From Android 11 it gives the camera a content Uri of its own in place of
	 * the file Uri that an app targeting less than 30 hands it.
	 */
	static class MediaScanner extends Provider {
		@Override
		public Bundle call(String authority, String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM,
					Uri.parse("content://" + authority + "/external/file/" + (++pictures)));
			return out;
		}
	}

	static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * A gallery pick of a new picture file: its row's DATA column holds the file's path.
	 */
	static Intent galleryPick() throws IOException {
		return picked(new String[] { "_data" }, picture());
	}

	/**
	 * A contacts pick of a phone row without a photo: display name, number and photo Uri.
	 */
	static Intent contactPick(String name, String number) {
		return picked(new String[] { "display_name", "data1", "photo_uri" }, name, number, null);
	}

	static String picture() throws IOException {
		// Each call writes a new 40×30 PNG, pic<n>.png, in external storage, and returns its path.
		File file = new File(Environment.getExternalStorageDirectory(), "pic" + (++pictures) + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * Taps the item with that label in the latest list dialog.
	 */
	static void choose(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// Taps the first item whose text matches exactly, and fails the test if no item does.
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/**
	 * The row that a list's adapter makes for that position, as the list would show it.
	 */
	static View row(AbsListView list, int position) {
		// A null convertView makes the adapter build a new row instead of recycling one.
		return list.getAdapter().getView(position, null, list);
	}
}
