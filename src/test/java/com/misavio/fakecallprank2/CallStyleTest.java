/*
 * Tests the call-style screen the way a user reaches it: each test opens Profilecustom, taps its
 * settings button and builds Params from the intent that tap started. The first test picks every
 * style in turn. It checks that the choice is stored and re-checked on reopening, then saves a
 * call and checks that the ringing window shows only that style's pair. The other tests check the
 * test ring's playback and vibration, and that its player is released by the stop button, by the
 * screen ending, or is never made when the ringtone fails to load.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CallStyleTest {

	@Before
	public void setUp() {
		// The app keeps its state in static fields, which outlive a test, so they are cleared
		// before each one.
		Device.reset();
	}

	private static Params openParams() {
		Profilecustom call = Robolectric.setupActivity(Profilecustom.class);
		call.findViewById(R.id.parmbt).performClick();
		// Device.started takes the intent of the next started activity off the queue, so the click
		// must come first.
		return Robolectric.buildActivity(Params.class, Device.started(call)).setup().get();
	}

	@Test
	public void chosenStyleIsStoredAndTheCallShowsItsPair() {
		int[][] pairs = { { R.id.stop, R.id.answer }, { R.id.stop1, R.id.answer1 },
				{ R.id.stop2, R.id.answer2 } };
		// Starting with 1 means the first write differs from the default 0, and ending with 0
		// checks that the default can be chosen again. The preferences carry over between rounds.
		for (int style : new int[] { 1, 2, 0 }) {
			Params params = openParams();
			ListView styles = (ListView) params.findViewById(R.id.stylelist);
			styles.performItemClick(null, style, style);
			// The default -1 makes a missing key fail instead of passing as style 0.
			assertEquals(style, params.getSharedPreferences("MyPref", 0).getInt("pos1", -1));
			ListView reopened = (ListView) openParams().findViewById(R.id.stylelist);
			assertEquals(style, reopened.getCheckedItemPosition());

			FakeCallTest.saveCall("Mom", "555 0100", 0, false, false);
			// Advances the main looper five seconds so whatever the saved call posted has run
			// before the ringing window is looked up.
			Device.idle(5000);
			View ringing = FakeCallTest.window(R.id.name);
			for (int pair = 0; pair < 3; pair++) {
				// For style 2, pairs 0 and 1 must be GONE and pair 2 VISIBLE.
				int shown = pair == style ? View.VISIBLE : View.GONE;
				assertEquals(shown, ringing.findViewById(pairs[pair][0]).getVisibility());
				assertEquals(shown, ringing.findViewById(pairs[pair][1]).getVisibility());
			}
			// Taps the visible stop button so this ringing window is dealt with before the next
			// round saves another call.
			ringing.findViewById(pairs[style][0]).performClick();
		}
	}

	@Test
	public void testRingRingsUntilStopped() {
		Params params = openParams();
		Profilecustom.vibrateBox.setChecked(true);
		params.findViewById(R.id.testring).performClick();
		Playringtone ring = Robolectric.buildActivity(Playringtone.class, Device.started(params))
				.setup().get();

		MediaPlayer player = ring.ringtonePlayer;
		assertTrue(player.isPlaying());
		Vibrator vibrator = (Vibrator) ring.getSystemService(Context.VIBRATOR_SERVICE);
		// The vibrate box was checked before the ring screen started, so a 700 ms vibration is
		// expected.
		assertEquals(700, shadowOf(vibrator).getMilliseconds());

		ring.findViewById(R.id.stop).performClick();
		// Stopping nulls the field and releases the player, and END is the state MediaPlayer
		// enters after release.
		assertNull(ring.ringtonePlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void ringEndsWithItsScreenAndIsSilentWithoutARingtone() {
		Params params = openParams();
		params.findViewById(R.id.testring).performClick();
		Intent test = Device.started(params);
		ActivityController<Playringtone> ring = Robolectric.buildActivity(Playringtone.class, test)
				.setup();
		MediaPlayer player = ring.get().ringtonePlayer;
		// Ending the screen through its lifecycle, without the stop button, must also release the
		// player.
		ring.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// The default ringtone's data source now throws, so the next ring screen cannot load it.
		ShadowMediaPlayer.addException(DataSource.toDataSource(params,
				Settings.System.DEFAULT_RINGTONE_URI), new IOException("no ringtone"));
		Playringtone silent = Robolectric.buildActivity(Playringtone.class, test).setup().get();
		// When loading fails no player is kept, and the stop button must still work with a null
		// player.
		assertNull(silent.ringtonePlayer);
		silent.findViewById(R.id.stop).performClick();
	}
}
