/*
 * Drives the fake-call flow end to end under Robolectric. saveCall fills in and saves the call
 * form, and the saved row is read back through FakeCallDatabase. Device.idle advances simulated
 * time, and window and windows find the ringing or answered screen among the views added to the
 * WindowManager. Each test checks one path: validation, the delay before ringing, picking a
 * contact and a picture, the camera route, declining, a ringtone error, and answering then ending
 * the call. Ringing and playback are checked through the activity's ringtonePlayer and
 * recordPlayer fields, which are expected to become null once released.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	@Before
	public void setUp() {
		// Every test class here calls this first; the tests below assume an empty call table and
		// no call windows left over from an earlier test.
		Device.reset();
	}

	/**
	 * Fills a new fake call's form as a user would and saves it. With record ticked, the voice
	 * recorder that ticking opens records and is stopped first.
	 */
	static Profilecustom saveCall(String name, String number, int delay, boolean vibrate,
			boolean record) {
		Profilecustom call = Robolectric.setupActivity(Profilecustom.class);
		((EditText) call.findViewById(R.id.et1)).setText(name);
		((EditText) call.findViewById(R.id.et2)).setText(number);
		((Spinner) call.findViewById(R.id.fspinner)).setSelection(delay);
		if (vibrate) {
			call.findViewById(R.id.vibrl).performClick();
		}
		if (record) {
			// Ticking record starts Recordvoice; Device.started hands back that intent so the
			// recorder screen can be built from it.
			call.findViewById(R.id.recrl).performClick();
			Recordvoice recorder = Robolectric.buildActivity(Recordvoice.class,
					Device.started(call)).setup().get();
			// button1 ends the recording before the form is saved; RecordvoiceTest shows it
			// releases the recorder and sets recordingFinished.
			recorder.findViewById(R.id.button1).performClick();
			recorder.finish();
		}
		call.findViewById(R.id.save).performClick();
		// The activity is returned so callers can read its database, its players and its field
		// errors.
		return call;
	}

	/**
	 * The window added over other apps that holds a view with that id.
	 */
	static View window(int id) {
		List<View> found = windows(id);
		// Gives the first match or null, so assertNull(window(...)) means no such window is
		// showing.
		return found.isEmpty() ? null : found.get(0);
	}

	static List<View> windows(int id) {
		WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		List<View> found = new ArrayList<View>();
		// ShadowWindowManagerImpl lists the views added through WindowManager.addView; a view
		// matches when it or any descendant has the id.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			if (view.findViewById(id) != null) {
				found.add(view);
			}
		}
		return found;
	}

	static String text(View view, int id) {
		// Throws if the id is missing or is not a TextView, so a layout change shows up as a test
		// error rather than a wrong value.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyNameThenEmptyNumberShowErrorsAndSaveNothing() {
		// With both fields empty, only the name gets an error; the number is checked only once a
		// name is present.
		Profilecustom call = saveCall("", "", 0, false, false);
		assertEquals("Enter Name.", ((EditText) call.findViewById(R.id.et1)).getError().toString());
		assertNull(((EditText) call.findViewById(R.id.et2)).getError());

		((EditText) call.findViewById(R.id.et1)).setText("Mom");
		call.findViewById(R.id.save).performClick();
		assertEquals("Enter Phone number.",
				((EditText) call.findViewById(R.id.et2)).getError().toString());

		// A full hour of idle time shows that neither rejected save scheduled a call.
		Device.idle(3600000);
		assertEquals(0, new FakeCallDatabase(call).getFakeCalls().getCount());
		assertNull(window(R.id.answer));
	}

	@Test
	public void savedCallRingsAfterTheChosenDelay() {
		Profilecustom call = saveCall("Mom", "555 0100", 1, true, true);

		Cursor row = new FakeCallDatabase(call).getFakeCalls();
		assertTrue(row.moveToFirst());
		// Columns are 1 name, 2 number, 3 picture ("mahi" when none was chosen), 4 spinner
		// position as text, 5 recording path, and 6 "y" for vibrate.
		assertEquals("Mom", row.getString(1));
		assertEquals("555 0100", row.getString(2));
		assertEquals("mahi", row.getString(3));
		assertEquals("1", row.getString(4));
		assertEquals(Recordvoice.outputFile.getAbsolutePath(), row.getString(5));
		assertEquals("y", row.getString(6));
		// Saving is expected to start a home-category intent, leaving the app while the call
		// waits.
		assertEquals(Intent.CATEGORY_HOME, Device.started(call).getCategories().iterator().next());

		// Ring time is pinned to the millisecond: there is nothing at 9999 ms and the answer
		// window appears at 10000 ms.
		Device.idle(9999);
		assertNull(window(R.id.answer));
		Device.idle(1);
		View ringing = window(R.id.answer);
		assertEquals("Mom", text(ringing, R.id.name));
		assertEquals("555 0100", text(ringing, R.id.pno));
		// The ringtone and the vibrator must both be running while the window shows.
		assertTrue(call.ringtonePlayer.isPlaying());
		Vibrator vibrator = (Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// An hour later there is still only one answer window, so the call rings once and is not
		// added again.
		Device.idle(3600000);
		assertEquals(1, windows(R.id.answer).size());
	}

	@Test
	public void contactAndCroppedPictureMakeTheCaller() throws Exception {
		Profilecustom call = Robolectric.setupActivity(Profilecustom.class);
		call.findViewById(R.id.addcontact).performClick();
		// Device.answer returns the contact-pick result for Zoe, and that result fills both
		// fields.
		Device.answer(call, Device.contactPick("Zoe", "555 0142"));
		assertEquals("Zoe", ((EditText) call.findViewById(R.id.et1)).getText().toString());
		assertEquals("555 0142", ((EditText) call.findViewById(R.id.et2)).getText().toString());

		// The picture goes through a gallery pick, then a crop request, then a result whose "data"
		// extra carries the cropped bitmap.
		call.findViewById(R.id.imgview).performClick();
		Device.choose("Choose from Gallery");
		Device.answer(call, Device.galleryPick());
		Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		assertEquals(3, Device.answer(call, new Intent().putExtra("data", cropped)));
		call.findViewById(R.id.save).performClick();

		Cursor row = new FakeCallDatabase(call).getFakeCalls();
		row.moveToFirst();
		assertEquals("Zoe", row.getString(1));
		// The cropped bitmap is written to a file under /sdcard/FakeCallonex/Picture/, and that
		// path is what column 3 stores.
		assertTrue(row.getString(3).startsWith("/sdcard/FakeCallonex/Picture/"));
		Device.idle(5000);
		// The ringing window loads the picture back from that path: its width of 128 matches the
		// bitmap given in the crop result.
		ImageView photo = (ImageView) window(R.id.answer).findViewById(R.id.cimage);
		assertEquals(128, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cancelledCropKeepsTheEntrysPicture() throws Exception {
		Profilecustom call = Robolectric.setupActivity(Profilecustom.class);
		((EditText) call.findViewById(R.id.et1)).setText("Zoe");
		((EditText) call.findViewById(R.id.et2)).setText("555 0142");
		call.findViewById(R.id.imgview).performClick();
		Device.choose("Choose from Gallery");
		Device.answer(call, Device.galleryPick());
		// The crop started after the gallery pick is answered with RESULT_CANCELED and no data.
		shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		call.findViewById(R.id.save).performClick();

		Cursor row = new FakeCallDatabase(call).getFakeCalls();
		row.moveToFirst();
		// Cancelling keeps the default "mahi" rather than storing a picture path.
		assertEquals("mahi", row.getString(3));
	}

	/**
	 * Take Photo hands the camera, then the crop screen, a file:// Uri of temp.jpg. Android turns
	 * this StrictMode rule on at start for targets of 24 and more, and the crop's Uri is refused.
	 */
	@Test
	public void takePhotoCropsTheCameraFile() {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.N) {
			StrictMode.enableDeathOnFileUriExposure();
		}
		try {
			Device.mediaScanner();
			Profilecustom call = Robolectric.setupActivity(Profilecustom.class);
			call.findViewById(R.id.imgview).performClick();
			Device.choose("Take Photo");
			// The camera is answered with no data; the crop that follows is pointed at the
			// temp.jpg file instead.
			assertEquals(1, Device.answer(call, null));
			Intent crop = shadowOf(call).getNextStartedActivityForResult().intent;
			assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
					"temp.jpg")), crop.getData());
			// Robolectric keeps the intent before Android refuses it, and the app catches that.
			crop.prepareToLeaveProcess(call);
		} finally {
			// The StrictMode VM policy is process-wide, so it is switched off in finally even when
			// an assertion fails, so later tests are not killed over file Uris.
			StrictMode.disableDeathOnFileUriExposure();
		}
	}

	@Test
	public void declineEndsTheRinging() {
		Profilecustom call = saveCall("Mom", "555 0100", 0, true, false);
		Device.idle(5000);

		// The stop button sits inside the window it removes, so the same id finds both the window
		// and the button.
		window(R.id.stop).findViewById(R.id.stop).performClick();

		assertNull(window(R.id.stop));
		// The player field is nulled after release; ringtoneErrorReleasesThePlayer checks the same
		// rule on the error path.
		assertNull(call.ringtonePlayer);
		Vibrator vibrator = (Vibrator) call.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void ringtoneErrorReleasesThePlayer() {
		Profilecustom call = saveCall("Mom", "555 0100", 0, false, false);
		Device.idle(5000);

		// Robolectric's shadow calls the player's error listener as the platform would on a
		// playback failure.
		shadowOf(call.ringtonePlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

		assertNull(call.ringtonePlayer);
	}

	@Test
	public void answerCountsTheCallAndEndClosesIt() {
		Profilecustom call = saveCall("Mom", "555 0100", 0, false, true);
		// Robolectric's shadow player only plays data sources it has MediaInfo for; 60000 ms keeps
		// the recording playing through the checks.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
				Recordvoice.outputFile.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Device.idle(5000);

		// Answering swaps the answer window for one holding endcall, which shows the same name and
		// starts the recorded voice.
		window(R.id.answer).findViewById(R.id.answer).performClick();
		assertNull(window(R.id.answer));
		View answered = window(R.id.endcall);
		assertEquals("Mom", text(answered, R.id.name));
		assertTrue(call.recordPlayer.isPlaying());

		// The call timer follows the clock: five seconds are added, then main-looper tasks run one
		// at a time, at most 20, until the time text fills, so a missing timer fails instead of
		// looping forever.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		for (int task = 0; task < 20 && text(answered, R.id.time).isEmpty(); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// The time is shown as mm:ss, so 5 s reads 00:05.
		assertEquals("00:05", text(answered, R.id.time));

		// Ending removes the window, releases the recording player and finishes the activity.
		answered.findViewById(R.id.endcall).performClick();
		assertNull(window(R.id.endcall));
		assertNull(call.recordPlayer);
		assertTrue(call.isFinishing());
	}
}
