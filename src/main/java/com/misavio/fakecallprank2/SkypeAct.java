/*
 * Plays back a scripted chat on a messenger-style screen. On open it shows the first prepared
 * message from GridFragment.messages. Each text or picked picture the user sends schedules the
 * next prepared message as an incoming reply, with a notification sound, after replyDelayMillis.
 * messageIndex is the shared cursor into that list. addMessage appends to the messages list that
 * MessageAdapter renders, and every new row in the shown code goes through it. The green indicator
 * is hidden once the last prepared message is on screen or the script has run out.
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
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SkypeAct extends Activity {

	/**
	 * Visible while prepared replies remain; hidden once messageIndex reaches the last entry or
	 * runs past it.
	 */
	ImageView greenIndicator;
	private ListView messageList;
	private ImageView sendButton;
	private ImageView attachButton;
	private EditText inputField;
	/**
	 * Backing list shared with messageAdapter; only addMessage adds to it, on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private List<ChatMessage> messages;
	private MessageAdapter messageAdapter;

	TextView contactNameView;
	private Handler handler = new Handler();
	/**
	 * Milliseconds between a user message and the scripted reply it triggers.
	 */
	long replyDelayMillis = 4000;
	/**
	 * Index in GridFragment.messages of the last prepared message shown; onCreate shows index 0,
	 * and each scheduledReply run advances it by one.
	 */
	int messageIndex = 0;
	private String callerName = null;
	/**
	 * Scratch fields written and then read within onCreate, scheduledReply and onActivityResult
	 * while each row is built; every use writes them first.
	 */
	ChatMessage currentMessage;
	String currentContent,senderName;
	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(scheduledReply);
		super.onDestroy();
	}

	/**
	 * Back asks for confirmation; only Yes finishes the screen, and No just closes the dialog.
	 */
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit");
		builder.setMessage("Do you want to exit?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		builder.setNegativeButton("No", null);

		builder.show();

	}
	boolean  currentIsImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title is removed first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skype);
		sendButton = (ImageView) findViewById(R.id.btnSend);
		greenIndicator = (ImageView) findViewById(R.id.green);

		inputField = (EditText) findViewById(R.id.inputMsg);

		messageList = (ListView) findViewById(R.id.list_view_messages);
		attachButton = (ImageView)findViewById(R.id.attach1);

		contactNameView = (TextView) findViewById(R.id.pname);
		// Requires HanoutSms.et1 to be set before this screen opens. The header shows its
		// trimmed text.
		contactNameView.setText(HanoutSms.et1.getText().toString()
				.trim());
		// Clears the notification with id 0, so opening the chat dismisses it.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);

		callerName = getIntent().getStringExtra("name");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is ignored; the stored text is trimmed and marked as own
				// and not an image.
				if (inputField.getText().toString().trim().length() > 0) {
					currentMessage = new ChatMessage("You", inputField
							.getText().toString().trim(), new SimpleDateFormat("hh:mm a").format(new Date()), true, false);
					addMessage(currentMessage);
					// If the message shown is already the last prepared one, no reply is left. For
					// example, with 3 prepared messages and messageIndex 2, 2+1 equals 3 and the
					// indicator goes.
					if (messageIndex+1==GridFragment.messages.size())
					{greenIndicator.setVisibility(View.GONE);}
					inputField.setText(null);
					// A send within the delay first cancels the pending reply through addMessage
					// and then starts the wait again, so rapid sends yield one reply.
					handler.postDelayed(scheduledReply, replyDelayMillis);
				}

			}
		});

		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent imageIntent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 6 is the one onActivityResult matches.
				startActivityForResult(imageIntent, 6);                                               
			}
		});
		// The adapter is attached before the first message is added, so the notifyDataSetChanged
		// in addMessage reaches the list view.
		messages = new ArrayList<ChatMessage>();
		messageAdapter = new MessageAdapter(this, messages);
		messageList.setAdapter(messageAdapter);
		// show the first prepared message
		try {
			currentMessage=GridFragment.messages.get(messageIndex);
			currentContent=currentMessage.getMessage();
			senderName=currentMessage.getSender();

			currentIsImage=currentMessage.isImage();
			// The row is rebuilt with the current time and marked incoming, keeping the prepared
			// text, sender and image flag.
			currentMessage = new ChatMessage(senderName,currentContent, new SimpleDateFormat("hh:mm a").format(new Date()),
					false,currentIsImage);
			addMessage(currentMessage);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the next prepared message as an incoming reply signed with GridFragment.fakeNumber
	 * instead of the stored sender, then plays the notification sound. Past the end of the list it
	 * shows a toast and hides the indicator instead.
	 */
	private final Runnable scheduledReply = new Runnable() {

		@Override
		public void run() {
			messageIndex++;
			try {
				// With 3 prepared messages, runs after the first two sends show indices 1 and 2;
				// the third run reaches 3 and takes the else branch.
				if (messageIndex!=0 && messageIndex<GridFragment.messages.size()){
					currentMessage=GridFragment.messages.get(messageIndex);
					currentContent=currentMessage.getMessage();
					senderName=GridFragment.fakeNumber;

					currentIsImage=currentMessage.isImage();
					currentMessage = new ChatMessage(senderName,currentContent, new SimpleDateFormat("hh:mm a").format(new Date()),
							false,currentIsImage);
					addMessage(currentMessage);
					if (messageIndex+1==GridFragment.messages.size())
					{
						greenIndicator.setVisibility(View.GONE);
					}
					playNotificationSound();
				}
				else{
					Toast.makeText(getApplicationContext(), "No Messages..", 2000).show();
					greenIndicator.setVisibility(View.GONE);
				}
			} catch (Exception e) {
			}

			// The repost is removed on the next line, so the Runnable does not repeat, and each
			// further reply needs another send.
			handler.postDelayed(scheduledReply, replyDelayMillis);
			try {
				handler.removeCallbacks(scheduledReply);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Called from the UI thread, runOnUiThread runs the block at once, so the pending reply is
	 * cancelled before the caller posts a new one.
	 */
	private void addMessage(final ChatMessage message) {

		runOnUiThread(new Runnable() {
			public void run() {
				messages.add(message);
				messageAdapter.notifyDataSetChanged();
				try {
					handler.removeCallbacks(scheduledReply);
				} catch (Exception e) {
				}
			}
		});
	}
	/**
	 * Every getView call inflates a fresh skype_item row and decodes the avatar again instead of
	 * reusing convertView.
	 */
	public class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<ChatMessage> items; // the list of messages represented by
		// this listview

		public MessageAdapter(Context context, List<ChatMessage> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Holds only the most recently built avatar; each row has already set it on its own
		 * ImageView before it is replaced.
		 */
		CircleDrawable avatarDrawable;

		@SuppressLint("InflateParams")
		@SuppressWarnings("resource")
		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			final ChatMessage message = items.get(i);
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.skype_item, null);
			TextView lablMsg = (TextView) convertView.findViewById(R.id.lablMsg);
			RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.relative);

			// Own messages get a light blue background and the label "me"; others get white and
			// the sender name.
			if (items.get(i).isSelf()==true){
				lablMsg.setText("me");
				relative.setBackgroundColor(Color.parseColor("#e6f7fe"));
			}
			else{
				lablMsg.setText(message.getSender());
				relative.setBackgroundColor(Color.WHITE);
			}

			TextView txtMsg = (TextView) convertView.findViewById(R.id.txtMsg);

			TextView timeset = (TextView) convertView.findViewById(R.id.timeset);
			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview1);
			try {

				ImageView svr = (ImageView) convertView.findViewById(R.id.pimg1);
				if (message.isSelf()) {
					try {
						// == compares references, not text. For row 0, items.get(-1) throws and
						// the catch leaves avatar, time and label shown.
						if(message.getSender()==items.get(i-1).getSender()){
							svr.setVisibility(View.GONE);
							timeset.setVisibility(View.GONE);
							lablMsg.setVisibility(View.GONE);
						}
					} catch (Exception e) {
					}
					// Any path other than this default resource path is decoded as a file and
					// drawn round; otherwise the bundled skype_default picture is used.
					if (!GridFragment.rightImagePath.equals("res/drawable-hdpi-v4/contactpic.png")){
						Bitmap bitmap = null;
						try {
							bitmap = BitmapFactory.decodeFile(new File(
									GridFragment.rightImagePath).getAbsolutePath());
							avatarDrawable = new CircleDrawable(bitmap);
							svr.setImageDrawable(avatarDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						svr.setImageBitmap(BitmapFactory
								.decodeResource(
										context.getResources(),
										R.drawable.skype_default));
					}
				} else {
					if (!GridFragment.leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")){
						Bitmap bitmap = null;
						Bitmap bmp = null;
						try {
							bitmap = BitmapFactory.decodeFile(new File(
									GridFragment.leftImagePath)
									.getAbsolutePath());

							// A null result means the path could not be decoded as a file, so it
							// is retried as a content Uri through MediaStore.
							if (bitmap == null) {
								bmp = MediaStore.Images.Media.getBitmap(
										context.getContentResolver(),
										Uri.parse(GridFragment.leftImagePath));
								bitmap = bmp;
							}
							avatarDrawable = new CircleDrawable(bitmap);
							svr.setImageDrawable(avatarDrawable);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						svr.setImageBitmap(BitmapFactory
								.decodeResource(
										context.getResources(),
										R.drawable.skype_default));
					}
				}
			}catch (Exception e) {
			}
			// Image rows treat the message text as a file path: they hide the text view, show a
			// thumbnail sampled toward 80x60 and open FullImage with that path and sender on tap.
			if (message.isImage()) {
				imageview.setVisibility(View.VISIBLE);
				final File file = new File(message.getMessage());
				imageview.setImageBitmap(decodeSampledBitmap(file.getAbsolutePath(), 80, 60));
				imageview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,FullImage.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("name", message.getSender());
						startActivity(intent);
					}
				});
				timeset.setText(message.getTime());
				txtMsg.setVisibility(View.GONE);
			} else {

				timeset.setText(message.getTime());
				txtMsg.setText(message.getMessage());
			}

			return convertView;
		}

		/**
		 * Decodes twice: first only the bounds into options, then the pixels at the sample size
		 * computed from those bounds, so the full-size bitmap is never held.
		 */
		public Bitmap decodeSampledBitmap(String pathName, int reqWidth,
				int reqHeight) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(pathName, options);
		}

		/**
		 * Uses the shorter side's ratio, rounded. An 800x600 image against 80x60 is wider than
		 * tall, so round(600/60) is 10; a 600x800 image gives round(600/80) = round(7.5) = 8.
		 * Within both bounds, the size stays 1.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}
			return inSampleSize;
		}
	}
	/**
	 * Plays the default notification sound once; a failure is printed and otherwise ignored.
	 */
	public void playNotificationSound() {

		try {
			Uri NewnotificationSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					NewnotificationSound);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick gives null data, and the exception it causes is caught, so nothing is
		// added.
		if (requestCode ==6) {
			try {
				Uri selectedImage = data.getData();
				// Resolves the picked content Uri to a file path through the DATA column, which
				// getView later decodes.
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,filePath, null, null, null);
				final String picturePath;
				try {
					c.moveToFirst();
					int columnIndex = c.getColumnIndex(filePath[0]);
					picturePath = c.getString(columnIndex);
				} finally {
					c.close();
				}
				// A row without a path adds nothing.
				if (picturePath == null) {
					return;
				}



				// Sent as an own image message, with the path as the message text, and it
				// schedules a reply like a text send.
				currentMessage = new ChatMessage("You", picturePath, new SimpleDateFormat("hh:mm a").format(new Date()), true, true);
				addMessage(currentMessage);

				if (messageIndex+1==GridFragment.messages.size())
				{greenIndicator.setVisibility(View.GONE);}
				inputField.setText(null);
				handler.postDelayed(scheduledReply, replyDelayMillis);
			} catch (Exception e) {
			}
		}
	}
}
