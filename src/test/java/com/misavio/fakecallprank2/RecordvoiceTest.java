/*
 * Checks the voice recorder screen Recordvoice. Recording starts as the screen opens, button1 ends
 * it, button3 plays it back and button2 stops playback, and each step swaps which buttons show.
 * The microphone is read from its field with ReflectionHelpers and the player from the player
 * field. Playback depends on what Robolectric's shadow player has been told about
 * Recordvoice.outputPath.
 */
package com.misavio.fakecallprank2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecordvoiceTest {

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void recordsOnOpenThenEndsPlaysAndStops() {
		Recordvoice recorder = Robolectric.setupActivity(Recordvoice.class);
		// The recorder is reached by field name through ReflectionHelpers, so renaming that field
		// breaks this test.
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "recorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mic).getState());
		assertEquals(Recordvoice.outputFile.getAbsolutePath(), shadowOf(mic).getOutputPath());
		assertTrue(Recordvoice.outputFile.getParent().endsWith("FakeCallonex/Audio"));
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		View end = recorder.findViewById(R.id.button1);
		View stop = recorder.findViewById(R.id.button2);
		View play = recorder.findViewById(R.id.button3);

		end.performClick();
		// Ending releases the microphone, not merely stops it.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());
		assertTrue(Recordvoice.recordingFinished);
		assertEquals(View.GONE, end.getVisibility());
		assertEquals(View.VISIBLE, play.getVisibility());

		// Robolectric's shadow player only plays data sources it has MediaInfo for; with 3000 ms
		// the recording is still playing when checked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Recordvoice.outputPath),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		play.performClick();
		MediaPlayer player = recorder.player;
		assertTrue(player.isPlaying());
		assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, stop.getVisibility());
		assertEquals(View.GONE, play.getVisibility());

		stop.performClick();
		assertNull(recorder.player);
		// END is the shadow's state after release(), so stop releases the player as well as
		// nulling the field.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void recordingThatCannotBeReadIsNotPlayed() {
		Recordvoice recorder = Robolectric.setupActivity(Recordvoice.class);
		recorder.findViewById(R.id.button1).performClick();
		// Makes setDataSource throw this IOException; the screen is expected to leave player null
		// and keep the play button showing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Recordvoice.outputPath),
				new IOException("unreadable"));

		recorder.findViewById(R.id.button3).performClick();
		assertNull(recorder.player);
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.button3).getVisibility());
	}
}
