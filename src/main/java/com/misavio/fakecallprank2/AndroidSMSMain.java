/*
 * Shows a fake text-message conversation. The chat opens with the first entry of the shared
 * messages list. Each time the user sends text, a delayed runnable adds the next stored entry as
 * an incoming reply and plays the notification sound. The profile picture, name and number are
 * read from static fields of GridFragment and CustomSms, which must be set before this screen
 * starts. mIndex tracks the position in messages across sends, and addMessage is the only way rows
 * enter the list that backs SmsMessageAdapter.
 */
package com.misavio.fakecallprank2;

import static com.misavio.fakecallprank2.CustomSms.nameInput;
import static com.misavio.fakecallprank2.CustomSms.numberInput;
import static com.misavio.fakecallprank2.GridFragment.fakeNumber;
import static com.misavio.fakecallprank2.GridFragment.leftImage;
import static com.misavio.fakecallprank2.GridFragment.leftImagePath;
import static com.misavio.fakecallprank2.GridFragment.messages;
import static com.misavio.fakecallprank2.GridFragment.leftImageSource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavio.fakecallprank2.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("unused")
public class AndroidSMSMain extends Activity {

	private ImageView mSendButton;
	private EditText mInputField;
	private SmsMessageAdapter mAdapter;
	private List<ChatMessage> mMessages;
	private ListView mListView;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between a send and the scripted reply it triggers.
	 */
	long mRefreshDelay = 4000;
	ChatMessage mCurrentMessage;
	String mMessageText, mContactName;
	/**
	 * Index into messages of the last entry shown: 0 is the opening message added in onCreate, and
	 * each reply run moves it forward by one.
	 */
	int mIndex = 0;
	ImageView mProfileImage;
	TextView mProfileName, mProfileNumber;

	private String mIntentName = null;

	// Shows the next stored reply after the user sends a message
	private final Runnable mRefreshRunnable = new Runnable() {
		// Runs on the main thread through mHandler and advances mIndex before reading. With a
		// three-entry list, the first two sends show entries 1 and 2; every later send finds
		// mIndex at 3 or more and shows the toast instead. Replies are labelled with fakeNumber
		// rather than the entry's own sender. Any exception, such as messages being null, is
		// swallowed so the screen stays open.
		public void run() {
			mIndex++;
			try {
				if ((mIndex != 0) && (mIndex + 1 <= messages.size())) {
					mCurrentMessage = messages.get(mIndex);
					mMessageText = mCurrentMessage.getMessage();
					mContactName = fakeNumber;
					mCurrentMessage = new ChatMessage(mContactName, mMessageText, new SimpleDateFormat("hh:mm a").format(new Date()), false,false);
					addMessage(mCurrentMessage);
					playNotification();

				} else {

					Toast.makeText(getApplicationContext(), "No Masgs..", 2000).show();

				}
			} catch (Exception e) {

			}

			// Posting and then at once removing the same runnable leaves nothing queued, so each
			// send yields at most one reply.
			mHandler.postDelayed(mRefreshRunnable, mRefreshDelay);
			try {
				mHandler.removeCallbacks(mRefreshRunnable);
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		mHandler.removeCallbacks(mRefreshRunnable);
		super.onDestroy();
	}

	/**
	 * Asks for confirmation instead of closing at once; "No" only dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Do you want to exit?");

		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.setNegativeButton("No", null);
		b.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features can't be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.androidsmsmain);
		mSendButton = (ImageView) findViewById(R.id.btnSend);
		mInputField = (EditText) findViewById(R.id.inputMsg);
		mListView = (ListView) findViewById(R.id.list_view_messages);
		mProfileImage = (ImageView) findViewById(R.id.pimg);
		mProfileName = (TextView) findViewById(R.id.pname);
		mProfileNumber = (TextView) findViewById(R.id.pnum);

		// leftImageSource picks the profile image source: 3 uses the bitmap, 5 uses the path as a
		// URI, and any other value or no path uses the bundled drawable.
		if (leftImageSource == 3) {
			mProfileImage.setImageBitmap(leftImage);
		} else if (leftImageSource == 5) {
			if (leftImagePath != null) {
				mProfileImage.setImageURI(Uri.parse(leftImagePath));
			} else {
				mProfileImage.setImageResource(R.drawable.amsg);
			}
		} else {
			mProfileImage.setImageResource(R.drawable.amsg);
		}
		// nameInput and numberInput are static views of CustomSms; if they were never set, the
		// exception is swallowed and the header keeps the layout's text.
		try {
			mProfileName.setText(nameInput.getText().toString().trim());
			mProfileNumber.setText(numberInput.getText().toString().trim());
		} catch (Exception e) {

		}

		((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		mIntentName = this.getIntent().getStringExtra("name");

		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The trimmed text is added as an outgoing row, the field is cleared, and one
				// reply is scheduled mRefreshDelay later.
				mCurrentMessage = new ChatMessage("You", mInputField.getText().toString().trim(), new SimpleDateFormat("hh:mm a").format(new Date()), true,false);
				addMessage(mCurrentMessage);
				mInputField.setText(null);
				mHandler.postDelayed(mRefreshRunnable, mRefreshDelay);

			}
		});

		// The list and adapter must exist before the opening message below, since addMessage
		// writes into mMessages.
		mMessages = new ArrayList<ChatMessage>();
		mAdapter = new SmsMessageAdapter(this, mMessages);
		mListView.setAdapter(mAdapter);

		// Shows entry 0 as the opening incoming message, keeping that entry's own sender; an empty
		// or null list leaves the chat empty.
		try {
			mCurrentMessage = messages.get(mIndex);
			mMessageText = mCurrentMessage.getMessage();
			mContactName = mCurrentMessage.getSender();
			mCurrentMessage = new ChatMessage(mContactName, mMessageText, new SimpleDateFormat("hh:mm a").format(new Date()), false,false);
			addMessage(mCurrentMessage);

		} catch (Exception e) {
		}

	}

	/**
	 * Appends on the UI thread and refreshes the adapter, then cancels any pending reply. Callers
	 * post the next reply only after calling this, so their own post survives. A second send
	 * within the delay, though, cancels the first pending reply, so only one reply follows.
	 */
	private void addMessage(final ChatMessage message) {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				mMessages.add(message);

				mAdapter.notifyDataSetChanged();
				try {
					mHandler.removeCallbacks(mRefreshRunnable);
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Plays the device's default notification sound once; failures are only logged.
	 */
	public void playNotification() {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
