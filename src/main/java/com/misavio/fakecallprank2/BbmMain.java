/*
 * Shows a messenger-style fake chat. The first stored entry of messages opens the conversation.
 * Each text or picked picture the user sends schedules the next entry as an incoming reply, and
 * the status line switches to "Offline" once the entries run out. Profile pictures come from the
 * shared left and right image paths, where a fixed resource-like path means the bundled default
 * picture. A picked picture travels as a file path inside a ChatMessage flagged as an image; the
 * inner MessageAdapter decodes it at reduced size and opens it full screen on tap.
 */
package com.misavio.fakecallprank2;

import static com.misavio.fakecallprank2.GridFragment.fakeNumber;
import static com.misavio.fakecallprank2.GridFragment.leftImagePath;
import static com.misavio.fakecallprank2.GridFragment.messages;
import static com.misavio.fakecallprank2.GridFragment.rightImagePath;
import static com.misavio.fakecallprank2.HanoutSms.et1;
import static com.misavio.fakecallprank2.HanoutSms.et2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("unused")
public class BbmMain extends Activity {

	private ImageView mSendButton, mAttachButton;
	private EditText mInputField;
	private MessageAdapter mAdapter;
	private List<ChatMessage> mMessages;
	private ListView mListView;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between a send, text or picture, and the scripted reply.
	 */
	long mRefreshDelay = 4000;
	ChatMessage mCurrentMessage;
	String mMessageText, mContactName;
	/**
	 * Index into messages of the last entry shown; 0 is the opening entry, and each reply run
	 * moves it forward by one.
	 */
	int mIndex = 0;
	ImageView mProfileImage;
	TextView mContactNameView, mOnlineStatus;

	/**
	 * Path and URI of the last picture picked from the gallery, set in onActivityResult.
	 */
	static String selectedImagePath;
	static Uri selectedImageUri;

	// Shows the next stored reply after the user sends a message
	private final Runnable mRefreshRunnable = new Runnable() {
		// Advances mIndex before reading, so with three entries the first two sends show entries 1
		// and 2. Each reply keeps the stored entry's image flag but is labelled with fakeNumber.
		// When the index passes the end, the status text becomes "Offline" and a toast is shown.
		// Exceptions are swallowed.
		@Override
		public void run() {
			mIndex++;
			try {
				if ((mIndex != 0) && (mIndex + 1 <= messages.size())) {
					mCurrentMessage = messages.get(mIndex);
					mMessageText = mCurrentMessage.getMessage();
					mContactName = fakeNumber;
					mCurrentMessage = new ChatMessage(mContactName, mMessageText, new SimpleDateFormat("hh:mm a").format(new Date()), false, mCurrentMessage.isImage());
					addMessage(mCurrentMessage);
					playNotification();

				} else {
					mOnlineStatus.setText("Offline");
					Toast.makeText(getApplicationContext(), "No Masgs..", 2000).show();

				}
			} catch (Exception e) {
			}
			// Posting and then at once removing the runnable leaves nothing queued, so each send
			// produces at most one reply.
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
	 * Asks for confirmation before finishing; "No" only dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Exit");
		b.setMessage("Do you want to exit?");
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		b.setNegativeButton("No", null);
		b.show();
	}

	@SuppressWarnings("newapi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bbmmain);
		mSendButton = (ImageView) findViewById(R.id.sendndbbm);
		mInputField = (EditText) findViewById(R.id.edittextbelow);
		mListView = (ListView) findViewById(R.id.list_view_message);
		mProfileImage = (ImageView) findViewById(R.id.profilepic);
		mContactNameView = (TextView) findViewById(R.id.contname);
		mOnlineStatus = (TextView) findViewById(R.id.online);
		mAttachButton = (ImageView) findViewById(R.id.attach);

		// A leftImagePath equal to this fixed string means no picture was chosen, so the bundled
		// hike_defalut drawable is shown. Any other value is parsed as a URI, and a load failure
		// is only logged.
		if (!leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {
			try {
				mProfileImage.setImageURI(Uri.parse(leftImagePath));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hike_defalut);
			mProfileImage.setImageBitmap(bitmap);
		}

		// et1 is a static field of HanoutSms holding the contact name typed before this screen
		// opened.
		mContactNameView.setText(et1.getText().toString().trim());
		mOnlineStatus.setText("Available");
		((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		this.getIntent().getStringExtra("name");

		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only non-blank input is sent; sending clears the field and schedules one reply
				// mRefreshDelay later.
				if (mInputField.getText().toString().trim().length() > 0) {
					mCurrentMessage = new ChatMessage("You", mInputField.getText().toString().trim(), new SimpleDateFormat("hh:mm a").format(new Date()), true, false);
					addMessage(mCurrentMessage);
					mInputField.setText(null);
					mHandler.postDelayed(mRefreshRunnable, mRefreshDelay);
				}

			}
		});

		mAttachButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the gallery picker. Request code 7 is the value onActivityResult checks to
				// recognise this result.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 7);

			}
		});

		mMessages = new ArrayList<ChatMessage>();
		mAdapter = new MessageAdapter(this, mMessages);
		mListView.setAdapter(mAdapter);

		// Shows entry 0 as the opening incoming message with its own sender and image flag; an
		// empty or null list leaves the chat empty.
		try {
			mCurrentMessage = messages.get(mIndex);
			mMessageText = mCurrentMessage.getMessage();
			mContactName = mCurrentMessage.getSender();
			mCurrentMessage = new ChatMessage(mContactName, mMessageText, new SimpleDateFormat("hh:mm a").format(new Date()), false, mCurrentMessage.isImage());
			addMessage(mCurrentMessage);

		} catch (Exception e) {
		}

	}

	/**
	 * Appends on the UI thread, refreshes the adapter and cancels any pending reply. Callers post
	 * their reply after this returns, so a second send within the delay replaces the earlier
	 * pending reply.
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
	 * Plays the default notification sound once; failures are only logged.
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

	/**
	 * Turns the picked content URI into a file path through the DATA column. The path is added as
	 * an outgoing image message, and a reply is scheduled just as for a text send. Cancelled picks
	 * and other request codes do nothing, and any exception is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (requestCode == 7) {
					selectedImageUri = data.getData();

					String[] projection = { MediaStore.MediaColumns.DATA };
					Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
					try {
						// Only the first row of the query result is read.
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(projection[0]);
						selectedImagePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					// A row without a path adds nothing.
					if (selectedImagePath == null) {
						return;
					}

					// The message text carries the file path; the image flag tells the adapter to
					// decode it instead of showing it as text.
					mCurrentMessage = new ChatMessage("You", selectedImagePath, new SimpleDateFormat("hh:mm a").format(new Date()), true, true);
					addMessage(mCurrentMessage);
					mInputField.setText(null);
					mHandler.postDelayed(mRefreshRunnable, mRefreshDelay);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Adapter over the same list that addMessage fills. getView inflates a fresh row on every call
	 * and does not reuse convertView.
	 */
	public class MessageAdapter extends BaseAdapter {

		private Context mContext;
		private List<ChatMessage> mMessages;

		public MessageAdapter(Context context, List<ChatMessage> messages) {
			mContext = context;
			mMessages = messages;
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMessage message = mMessages.get(position);

			LayoutInflater messageInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View rowView = null;

			// Own messages use the bbmleft layout and incoming ones bbmright.
			if (mMessages.get(position).isSelf()) {
				rowView = messageInflater.inflate(R.layout.bbmleft, null);

			} else {
				rowView = messageInflater.inflate(R.layout.bbmright, null);
			}

			TextView contactName = (TextView) rowView.findViewById(R.id.contactname);
			TextView contactNameYour = (TextView) rowView.findViewById(R.id.contactnameyour);
			TextView messageText = (TextView) rowView.findViewById(R.id.message);
			TextView time = (TextView) rowView.findViewById(R.id.timetoset);
			ImageView profileImage = (ImageView) rowView.findViewById(R.id.imgviewofcon);
			ImageView imageMessage = (ImageView) rowView.findViewById(R.id.imagemessage);
			final TextView txtline = (TextView) rowView.findViewById(R.id.txtline);
			final TextView imageLine = (TextView) rowView.findViewById(R.id.imgline);

			// et1 and et2 are static fields of HanoutSms holding the two display names; if either
			// is unset, that name stays blank and the row is still drawn.
			try {
				contactName.setText(et1.getText().toString().trim());
			} catch (Exception e) {
			}
			try {
				contactNameYour.setText(et2.getText().toString().trim());
			} catch (Exception e) {
			}

			time.setText(message.getTime());

			// Own rows show rightImagePath and incoming rows leftImagePath. Each falls back to
			// bbm_default when its path equals the fixed default string.
			try {
				if (message.isSelf()) {
					if (!rightImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {
						try {

							profileImage.setImageURI(Uri.parse(rightImagePath));
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bbm_default);
						profileImage.setImageBitmap(bitmap);
					}

				} else {
					if (!leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {
						try {
							profileImage.setImageURI(Uri.parse(leftImagePath));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bbm_default);
						profileImage.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {

			}

			// For image messages the text is a file path, decoded to roughly 80x60 for the row;
			// tapping opens FullImage with that path and the sender's name. Image rows show
			// imgline and hide the text and txtline, and text rows do the reverse.
			if (mMessages.get(position).isImage()) {
				final File file = new File(message.getMessage());
				imageMessage.setImageBitmap(decodeSampledBitmap(file.getAbsolutePath(), 80, 60));
				imageMessage.setVisibility(View.VISIBLE);
				imageMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FullImage.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("name", message.getSender());
						startActivity(intent);
					}
				});

				messageText.setVisibility(View.GONE);
				imageLine.setVisibility(View.VISIBLE);
				txtline.setVisibility(View.GONE);

			} else {
				messageText.setText(message.getMessage());

				imageMessage.setVisibility(View.GONE);
				messageText.setVisibility(View.VISIBLE);

				imageLine.setVisibility(View.GONE);
				txtline.setVisibility(View.VISIBLE);
			}

			return rowView;
		}

		/**
		 * Decodes twice: first with inJustDecodeBounds to read only the size, then in full with
		 * the computed sample size, so large photos are never loaded at full resolution for a
		 * thumbnail.
		 */
		public Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(pathName, options);
		}

		/**
		 * Picks the downsampling factor from the shorter side of the picture. For a 400x300
		 * picture and an 80x60 target, the width is larger, so the factor is round(300/60)=5. For
		 * 300x400, it is round(300/80)=round(3.75)=4. A picture no larger than the target on
		 * either side keeps 1.
		 */
		public int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
			int height = options.outHeight;
			int width = options.outWidth;
			int inSampleSize = 1;
			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				} else
					inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			return inSampleSize;
		}
	}
}
