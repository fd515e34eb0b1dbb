/*
 * Fakes a chat conversation. On create, the first entry of GridFragment.messages appears as an
 * incoming message. Each text the user sends, or image picked through the attach icon, is added as
 * an outgoing message and schedules one scripted reply four seconds later, taken from the next
 * entry of that list. messageIndex is the shared cursor into the scripted list. addMessage appends
 * to the list that MessageAdapter reads, and the adapter picks a right or left row layout by
 * sender.
 */
package com.misavio.fakecallprank2;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SamsungMain extends Activity {

	String senderName, messageContent;
	boolean isImage;
	private ListView messageList;
	private MessageAdapter adapter;
	private EditText messageInput;
	private ImageView sendButton;
	ImageView profilePic, onlineStatusImage, attachButton;
	ChatMessage currentMessage;
	private Handler handler = new Handler();
	/**
	 * Milliseconds between a send and its scripted reply.
	 */
	long refreshDelay = 4000;
	/**
	 * Index in GridFragment.messages of the last scripted message shown; onCreate shows entry 0.
	 */
	int messageIndex = 0;
	TextView contactNameView, onlineStatusText;
	private String contactName = null;

	private List<ChatMessage> messages;
	/**
	 * Advances messageIndex before reading, so the first reply is entry 1. With 3 scripted
	 * messages the replies are entries 1 and 2. On the third send messageIndex becomes 3, 3 + 1 >
	 * 3 holds, and the screen shows the offline icon and a toast instead. The index keeps rising
	 * with every later send.
	 */
	private final Runnable autoReplyRunnable = new Runnable() {
		@Override
		public void run() {

			messageIndex++;
			try {
				if (messageIndex == 0
						|| messageIndex + 1 > GridFragment.messages.size()) {
					onlineStatusImage.setImageResource(R.drawable.offlineyaho);
					Toast.makeText(getApplicationContext(), "No Messages..",
							2000).show();
				} else {
					currentMessage = GridFragment.messages.get(messageIndex);
					messageContent = currentMessage.getMessage();
					// Replies use GridFragment.fakeNumber as sender, while the first message keeps
					// its own sender.
					senderName = GridFragment.fakeNumber;
					isImage = currentMessage.isImage();
					currentMessage = new ChatMessage(
							senderName, messageContent, new SimpleDateFormat(
									"hh:mm a").format(new Date()), false,
							isImage);
					addMessage(currentMessage);
					playNotificationSound();
				}
			} catch (Exception e) {
			}

			// Posting again and then removing every pending callback for this runnable leaves
			// nothing scheduled, so each send yields at most one reply.
			handler.postDelayed(autoReplyRunnable, refreshDelay);

			try {
				handler.removeCallbacks(autoReplyRunnable);
			} catch (Exception e1) {
			}

		}
	};

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(autoReplyRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation; only Yes finishes the screen, and No just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SamsungMain.this);
		builder.setTitle("Exit");
		builder.setMessage("Do you want to exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.samsungmain);
		sendButton = (ImageView) findViewById(R.id.btnsend);
		messageInput = (EditText) findViewById(R.id.edittextbelow);
		messageList = (ListView) findViewById(R.id.list_view_messages);
		profilePic = (ImageView) findViewById(R.id.profilepic);
		contactNameView = (TextView) findViewById(R.id.contname);
		onlineStatusText = (TextView) findViewById(R.id.online);
		attachButton = (ImageView) findViewById(R.id.simly);
		onlineStatusImage = (ImageView) findViewById(R.id.onlineimg);

		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery picker; onActivityResult matches its request code 6.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 6);

			}
		});

		// The header name is read from HanoutSms.et1, a static field of another screen, so that
		// field must hold a view when this screen opens.
		contactNameView.setText(HanoutSms.et1.getText().toString()
				.trim());
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes this app's notification with id 0.
		notificationManager.cancel(0);
		contactName = getIntent().getStringExtra("name");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input sends nothing and schedules no reply.
				if (messageInput.getText().toString().trim().length() > 0) {
					currentMessage = new ChatMessage(
							"You", messageInput.getText().toString().trim(),
							new SimpleDateFormat("hh:mm a").format(new Date()),
							true, false);
					addMessage(currentMessage);

					messageInput.setText(null);
					// Because addMessage has already cancelled any pending reply, two quick sends
					// give a single reply, timed from the second send.
					handler.postDelayed(autoReplyRunnable, refreshDelay);
				}
			}
		});

		// The adapter receives this same list object, so messages.add plus notifyDataSetChanged is
		// all it takes to update the list view.
		messages = new ArrayList<ChatMessage>();
		adapter = new MessageAdapter(this, messages);
		messageList.setAdapter(adapter);

		// An empty or unset scripted list throws here, and the chat simply starts empty.
		try {
			currentMessage = GridFragment.messages.get(messageIndex);
			messageContent = currentMessage.getMessage();
			senderName = currentMessage.getSender();
			isImage = currentMessage.isImage();
			currentMessage = new ChatMessage(
					senderName, messageContent, new SimpleDateFormat(
							"hh:mm a").format(new Date()), false, isImage);
			addMessage(currentMessage);

		} catch (Exception e) {
		}

	}

	private void addMessage(
			final ChatMessage message) {
		// runOnUiThread runs the block at once when already on the UI thread, so the removal below
		// happens before the caller's postDelayed schedules the new reply.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(message);
				adapter.notifyDataSetChanged();

				try {
					handler.removeCallbacks(autoReplyRunnable);
				} catch (Exception e) {
				}

			}
		});

	}

	/**
	 * Builds each row from the shared list. The sender side picks the layout, row 0 carries a date
	 * header, and image messages show a thumbnail that opens FullImage.
	 */
	public class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<ChatMessage> messages;

		public MessageAdapter(Context context,
				List<ChatMessage> messages) {
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		@SuppressLint("InflateParams")
		public View getView(int i, View view, ViewGroup viewGroup) {
			final ChatMessage message = messages.get(i);

			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the recycled view passed in is not reused.
			if (messages.get(i).isSelf()) {
				view = vi.inflate(R.layout.samsungright, null);

			} else {
				view = vi.inflate(R.layout.samsungleft, null);
			}

			TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
			TextView timeStamp = (TextView) view.findViewById(R.id.timesam);
			ImageView imgvw = (ImageView) view.findViewById(R.id.contimg);
			final ImageView attach = (ImageView) view.findViewById(R.id.imageview1);
			TextView datetext = (TextView) view.findViewById(R.id.timewec);
			TextView line1 = (TextView) view.findViewById(R.id.line1);
			TextView line2 = (TextView) view.findViewById(R.id.line2);

			// Only the first row shows the date header. Others hide it.
			if (i == 0) {
				datetext.setText(new SimpleDateFormat("dd/MM/yyyy,EEE")
						.format(new Date()));

			} else {
				try {
					datetext.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}


			timeStamp.setText(message.getTime());
			try {

				if (message.isSelf()) {

					// This exact path string selects the built-in default picture; any other value
					// is loaded as a URI.
					if (GridFragment.rightImagePath
							.equals("res/drawable-hdpi-v4/contactpic.png")) {
                        imgvw.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.samsung_default));

					} else {
						try {
							imgvw.setImageURI(Uri
									.parse(GridFragment.rightImagePath));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				} else {

					if (GridFragment.leftImagePath
							.equals("res/drawable-hdpi-v4/contactpic.png")) {
						imgvw.setImageBitmap(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.samsung_default));
					} else {
						try {
							imgvw.setImageURI(Uri
									.parse(GridFragment.leftImagePath));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			} catch (Exception e) {
			}

			if (messages.get(i).isImage()) {
				// For image messages, the message text holds the file path.
				final File imageFile = new File(message.getMessage());
				// Decoded down toward 80 by 60 pixels to keep thumbnails small.
				attach.setImageBitmap(decodeSampledBitmap(
						imageFile.getAbsolutePath(), 80, 60));
				attach.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the full path and the sender name to FullImage.
						Intent fullimage = new Intent(context, FullImage.class);
						fullimage.putExtra("path", imageFile.getAbsolutePath());
						fullimage.putExtra("name", message.getSender());
						startActivity(fullimage);

					}

				});
				attach.setVisibility(View.VISIBLE);
				txtMsg.setVisibility(View.GONE);
			} else {
				txtMsg.setText(message.getMessage());
				attach.setVisibility(View.GONE);
				txtMsg.setVisibility(View.VISIBLE);
			}

			return view;
		}

		/**
		 * The first pass only reads the image size into options; the second decodes pixels at the
		 * computed sample size. decodeFile returns null when the file can't be decoded.
		 */
		public Bitmap decodeSampledBitmap(String path, int reqWidth,
				int reqHeight) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}

		/**
		 * Divides the shorter side by its requested size and rounds the result. A 1600x1200 image
		 * against 80x60 is landscape, so round(1200 / 60) = 20, and a 1200x1600 image gives
		 * round(1200 / 80) = 15. An image within 80x60 keeps 1.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				if (width > height) {
					inSampleSize = Math.round((float) height
							/ (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}
			return inSampleSize;
		}
	}

	/**
	 * Plays the default notification sound once per reply; any failure is only logged.
	 */
	public void playNotificationSound() {
		try {
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					alarmSound);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker returns no data when the user backs out of it
		if (requestCode == 6 && resultCode == RESULT_OK && data != null) {

			Uri selectedImage = data.getData();
			// The DATA column gives the image's file path, which the row later decodes from disk.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Get the cursor
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// No cursor, no row, no DATA column or no path adds nothing.
			String imgDecodableString;
			try {
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imgDecodableString = cursor.getString(columnIndex);
			} catch (Exception e) {
				return;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			if (imgDecodableString == null) {
				return;
			}
			// Added as an outgoing image message, which schedules a scripted reply just as a text
			// send does.
			currentMessage = new ChatMessage(
					"you", imgDecodableString, new SimpleDateFormat("hh:mm a")
							.format(new Date()), true, true);

			addMessage(currentMessage);

			messageInput.setText(null);
			handler.postDelayed(autoReplyRunnable, refreshDelay);

		}

	}
}
