package com.misavio.fakecallprank2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

/**
 * Shows the ring screen: plays the default system ringtone at once and buzzes only when the
 * vibrate option on the profile screen is ticked.
 */
public class Playringtone extends Activity {
	MediaPlayer ringtonePlayer;
	Vibrator vibrator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		if (Profilecustom.vibrateBox.isChecked()) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A single 700 ms pulse, not a repeating pattern.
			vibrator.vibrate(700);
		}

		// Null when the device has no default ringtone: then nothing rings.
		ringtonePlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
		if (ringtonePlayer != null)
			ringtonePlayer.start();

	}

	@Override
	protected void onDestroy() {
		// Leaving the ring screen by back or closing it ends the ringing too.
		stopring(null);
		super.onDestroy();
	}

	/**
	 * Any exception is swallowed, so a second tap after release does nothing.
	 */
	public void stopring(View v) {

		try {
			ringtonePlayer.stop();
			ringtonePlayer.release();
			ringtonePlayer = null;

		} catch (Exception e) {

		}

	}
}
