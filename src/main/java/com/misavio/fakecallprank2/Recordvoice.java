/*
 * Records microphone audio to a new .3gp file as soon as the screen opens, then lets the user end
 * the recording and play it back. onCreate frees any held recorder or player, builds a timestamped
 * file name, creates the file and starts the MediaRecorder. start(View) ends the recording, and
 * play, playerstop and the completion listener switch which of the three buttons is visible. Every
 * handler shares the recorder and player fields and nulls a field right after releasing it, so the
 * others can test it for null.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Recordvoice extends Activity implements
		MediaPlayer.OnErrorListener {

	private MediaRecorder recorder;
	MediaPlayer player;
	/**
	 * Static and public, so the last recording's path and file stay reachable from other classes
	 * after this screen closes.
	 */
	public static String outputPath;
	public static File outputFile = null;

	String dateTimeText, dateText, timeText;
	String fileNamePrefix;
	String fileExtension;
	SimpleDateFormat dateFormat;
	Calendar calendar;
	/**
	 * Set once the user taps stop and the recorder stopped; false when stopping it throws.
	 */
	static boolean recordingFinished = false;

	// UI elements
	private Button recordButton;
	private Button stopButton;
	private Button playButton;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordvoice);
		recordButton = (Button) findViewById(R.id.button1);
		stopButton = (Button) findViewById(R.id.button2);
		playButton = (Button) findViewById(R.id.button3);
		try {
			adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}

		// Each release below has its own try, so a failure on one does not skip the other or the
		// file setup.
		try {
			if (recorder != null) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {

		}

		try {
			if (player != null) {
				try {
					if (player.isPlaying()) {

						player.stop();
					}
				} catch (Exception e) {

				}
				player.release();
				player = null;
			}
		} catch (Exception e) {

		}
		// dateText is dd-MM-yyyy and timeText uses the device locale's time format; a single space
		// joins them.
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		dateText = dateFormat.format(calendar.getTime());
		timeText = DateFormat.getTimeInstance().format(
				Calendar.getInstance().getTime());
		dateTimeText = dateText + " " + timeText;

		// Dashes, colons and spaces are removed from the date and time before they follow
		// "callrecord"; any other characters of the locale's time format stay.
		fileNamePrefix = "callrecord"
				+ dateTimeText.replaceAll("-", "").replaceAll(":", "")
						.replaceAll(" ", "");
		fileExtension = ".3gp";

		// A null result (folder not writable or file not created) makes the getAbsolutePath calls
		// below throw. Their catches skip those steps, so no output path is set.
		outputFile = createOutputFile();
		try {
			outputPath = outputFile.getAbsolutePath();
		} catch (Exception e) {

		}
		try {
			// Initialize MediaRecorder
			recorder = new MediaRecorder();

			// MediaRecorder needs this order: audio source, then output format, then encoder and
			// output file, all before prepare().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(outputFile.getAbsolutePath());

		} catch (Exception e) {

		}

		try {
			// Recording begins at once, with no tap needed.
			startRecording();
		} catch (Exception e) {

		}

	}

	/**
	 * prepare() must come before start(). A failure in either is only logged, and no toast shows.
	 */
	public void startRecording() {

		try {
			recorder.prepare();

			recorder.start();
			Toast toast = Toast.makeText(getApplicationContext(),
					"Recording started", Toast.LENGTH_LONG);
			toast.show();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, this ends the recording. The recorder must be released before play() reads
	 * the file. Only the play button is left visible. A recording that failed is released too, and
	 * offers nothing to play.
	 */
	public void start(View v) {
		try {
			// Set before stopping, so it stays true only when stop() returns normally; the outer
			// catch turns it back to false.
			recordingFinished = true;
			try {
				recorder.stop();
			} finally {
				// The finally releases the recorder even when stop() throws, for example when no
				// audio was captured, and the exception still reaches the outer catch.
				recorder.release();
				recorder = null;
			}
		} catch (Exception e) {
			recordingFinished = false;
		}
		if (!recordingFinished) {
			Toast.makeText(getApplicationContext(), "Recording failed", Toast.LENGTH_LONG).show();
			return;
		}

		Toast toast = Toast.makeText(getApplicationContext(),
				"Audio recorded successfully", Toast.LENGTH_LONG);
		toast.show();
		playButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);
	}

	/**
	 * Stops playback if it is running and always releases the player, so play() builds a new one
	 * next time. The screen then shows only the play button.
	 */
	public void playerstop(View v) {
		if (player != null) {
			try {
				if (player.isPlaying()) {

					player.stop();
				}
			} catch (Exception e) {

			}

			player.release();
			player = null;
		}
		playButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);

	}

	/**
	 * Nothing is added to the menu; it only returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * A player left from a previous run is reused. prepare() is synchronous, so start() runs only
	 * once the file is ready. A file that can't be played frees the player and changes nothing.
	 */
	public void play(View v) throws IOException {

		if (player == null)
			player = new MediaPlayer();

		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Any playback error goes to onError, which tears down both the recorder and the player.
		player.setOnErrorListener(this);
		player.setOnCompletionListener(completionListener);
		player.setVolume(1f, 1f);
		try {
			player.setDataSource(outputFile.getAbsolutePath());
			player.prepare();
		} catch (Exception e) {
			player.release();
			player = null;
			return;
		}
		if (player != null)
			player.start();

		Toast toast = Toast.makeText(getApplicationContext(), "Playing audio",
				Toast.LENGTH_LONG);
		toast.show();
		// While audio plays, only the stop button shows.
		stopButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.GONE);

	}

	/**
	 * Works on the player field rather than on mp. It releases and nulls it, so play() creates a
	 * new player, and it brings back only the play button.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			player.release();
			player = null;

			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			recordButton.setVisibility(View.GONE);

		}
	};

	/**
	 * Returns a new empty file in the fixed /sdcard/FakeCallonex/Audio folder. It returns null
	 * when the folder exists but is not writable, when mkdirs throws, or when the file can't be
	 * created. File.createTempFile puts a random number between the prefix and ".3gp", so two
	 * recordings in the same second still get different names.
	 */
	private File createOutputFile() {

		File file = null;
		File sampleDir = new File("/sdcard/FakeCallonex/Audio");
		if (!sampleDir.exists()) {
			try {
				sampleDir.mkdirs();
			} catch (Exception e) {
				Log.e("CallRecorder",
						"RecordService::makeOutputFile unable to create directory "
								+ sampleDir + ": " + e);
				return file;
			}
		} else {
			if (!sampleDir.canWrite()) {
				return file;
			}

		}

		// Rebuilt from dateTimeText the same way onCreate builds it, so dateTimeText must be set
		// before this is called.
		this.fileNamePrefix = "callrecord"
				+ this.dateTimeText.replaceAll("-", "").replaceAll(":", "")
						.replaceAll(" ", "");
		this.fileExtension = ".3gp";

		try {
			file = File.createTempFile(fileNamePrefix, fileExtension, sampleDir);
		} catch (IOException e) {
			Log.e("CallRecorder",
					"RecordService::makeOutputFile unable to create temp file in "
							+ sampleDir + ": " + e);
		}

		return file;
	}

	/**
	 * super.onBackPressed() finishes the screen first, and then the recorder and player are
	 * stopped and released. Each step has its own try, so a null or idle one does not block the
	 * rest.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {

		}
		try {
			if (player.isPlaying()) {

				player.stop();
			}

		} catch (Exception e) {

		}

		try {

			player.release();
			player = null;
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// If onBackPressed already released the recorder and player, the fields are null and
			// these checks skip the work.
			if (recorder != null) {
				try {
					// stop() throws when the recorder never started or captured nothing; the
					// finally still releases it.
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {

		}

		try {
			if (player != null) {
				try {
					if (player.isPlaying()) {

						player.stop();
					}
				} catch (Exception e) {

				}
				player.release();
				player = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Tears down both the recorder and the player, whichever one failed. Returning false reports
	 * the error as not handled by this listener.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		try {
			if (recorder != null) {
				// After reset() the recorder is idle, so the stop() that follows throws; the
				// finally still releases it.
				recorder.reset();
				try {
					recorder.stop();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
		} catch (Exception e) {

		}
		try {
			if (player != null) {
				try {
					if (player.isPlaying()) {

						player.stop();
					}
				} catch (Exception e) {

				}
				player.release();
				player = null;
			}
		} catch (Exception e) {

		}

		return false;
	}
}
