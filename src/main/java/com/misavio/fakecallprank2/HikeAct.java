/*
 * Runs a scripted chat screen styled as a Hike conversation. onCreate shows the
 * GridFragment.messages entry at messageIndex, and each send or image pick schedules messageTicker
 * to add the next entry delayMillis later. The header shows a contact picture from
 * GridFragment.leftImagePath and the name typed in CustomSms.nameInput. HikeAdapter draws every
 * row from the messages list, switching between short and long text layouts and between time and
 * delivery marks. messageIndex is static, so every instance of this screen shares one script
 * position, and it survives closing the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HikeAct extends Activity {
	/**
	 * Being static, this makes a reopened screen show again the entry last reached rather than
	 * entry 0; if an earlier session ran past the end, the lookup in onCreate throws and the chat
	 * opens empty.
	 */
	static int messageIndex = 0;
	ChatMessage currentMessage;
	String currentText, currentSender;

	ImageView profileImage,attachButton;

	TextView nameView, statusView;
	boolean currentIsImage;
	CircleDrawable avatar;
	private ImageView sendButton;
	private EditText inputField;
	private HikeAdapter adapter;
	private List<ChatMessage> messages;
	private ListView listView;
	/**
	 * Created on the main thread with the activity, so messageTicker runs there; also used to
	 * cancel a pending reply.
	 */
	private Handler handler = new Handler();
	/**
	 * Wait in milliseconds before each scripted reply; 4000 is four seconds.
	 */
	long delayMillis = 4000;

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(messageTicker);
		super.onDestroy();
	}

	/**
	 * Only "Yes" finishes the activity; the null listener on "No" just dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to precede setContentView, after which window features can no longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.hike);

		sendButton = (ImageView) findViewById(R.id.btnSend);
		inputField = (EditText) findViewById(R.id.inputMsg);
		listView = (ListView) findViewById(R.id.list_view_messages);

		profileImage = (ImageView) findViewById(R.id.pimg);
		nameView = (TextView) findViewById(R.id.pname);
		statusView = (TextView) findViewById(R.id.pnum);
		attachButton = (ImageView) findViewById(R.id.attach);
		 // Opens the gallery picker; the result comes back to onActivityResult under request code
		 // 6.
		 attachButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent sendImages = new Intent(
							Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(sendImages, 6);
				}
			});
		// The placeholder path means no picture was chosen, and the bundled Hike default is used.
		// Paths under /storage/emulated/0/ are decoded as files; anything else is treated as a
		// content URI and read through MediaStore. A failure is printed and leaves the image view
		// as the layout set it.
		if (!GridFragment.leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {
			try {
				Bitmap bmImg = null;
				if (GridFragment.leftImagePath.startsWith("/storage/emulated/0/")) {
				bmImg = BitmapFactory.decodeFile(new File(
						GridFragment.leftImagePath).getAbsolutePath());
				}
				  else
					{
						bmImg = MediaStore.Images.Media
								.getBitmap(getContentResolver(),
										Uri.parse(GridFragment.leftImagePath));
						}
					
				avatar = new CircleDrawable(bmImg);
				profileImage.setImageDrawable(avatar);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			Bitmap bmImg = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.hike_defalut);
			profileImage.setImageBitmap(bmImg);

		}

		// CustomSms.nameInput is a static view that must already be set when this screen opens, or
		// this line throws.
		nameView.setText(CustomSms.nameInput.getText().toString().trim());
		statusView.setText("online");
		// Removes the notification with id 0, if one is showing.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		getIntent().getStringExtra("name");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Whitespace-only input adds nothing and schedules nothing. addMessage runs
				// immediately on this thread and cancels any pending reply before postDelayed
				// starts a new wait, so two sends within four seconds get one reply.
				if (inputField.getText().toString().trim().length() > 0) {
					currentMessage = new ChatMessage("You",
							inputField.getText().toString().trim(),
							new SimpleDateFormat("hh:mm a").format(new Date()),
							true, false);
					addMessage(currentMessage);
					// With four entries and messageIndex 2, 3 < 4 shows "typing..."; at
					// messageIndex 3 the next tick would find no entry, so the last-seen time is
					// shown.
					if (messageIndex + 1 >= GridFragment.messages.size()) {
						statusView.setText("Last seen today "
								+ new SimpleDateFormat("hh:mm a")
										.format(new Date()));
					} else {
						statusView.setText("typing...");
					}
					inputField.setText(null);
					handler.postDelayed(messageTicker, delayMillis);
				}
			}
		});

		messages = new ArrayList<ChatMessage>();

		adapter = new HikeAdapter(this, messages);
		listView.setAdapter(adapter);
		// Shows the entry at messageIndex as an incoming row with its stored sender and the
		// current time; an out-of-range index throws, the exception is swallowed and the chat
		// starts empty.
		try {
			currentMessage = GridFragment.messages.get(messageIndex);
			currentText = currentMessage.getMessage();
			currentSender = currentMessage.getSender();
			currentIsImage = currentMessage.isImage();
			currentMessage = new ChatMessage(currentSender,
					currentText, new SimpleDateFormat("hh:mm a")
							.format(new Date()), false, currentIsImage);
			addMessage(currentMessage);
		} catch (Exception e) {
		}
	}

	/**
	 * Advances messageIndex and adds that entry as an incoming reply with a sound, or past the end
	 * only shows the last-seen status and a "No Messages.." toast.
	 */
	private final Runnable messageTicker = new Runnable() {
		@Override
		public void run() {
			messageIndex++;
			try {
				if (messageIndex == 0
						|| messageIndex >= GridFragment.messages.size()) {
					statusView
							.setText("Last seen today "
									+ new SimpleDateFormat("hh:mm a")
											.format(new Date()));
					Toast.makeText(getApplicationContext(), "No Messages..",
							2000).show();
				} else {
					currentMessage = GridFragment.messages.get(messageIndex);
					currentText = currentMessage.getMessage();
					// Replies after the first are attributed to GridFragment.fakeNumber.
					currentSender = GridFragment.fakeNumber;
					currentIsImage = currentMessage.isImage();
					// Add to adapter
					currentMessage = new ChatMessage(
							currentSender, currentText,
							new SimpleDateFormat("hh:mm a")
									.format(new Date()), false, currentIsImage);
					addMessage(currentMessage);
					// The last entry, where index + 1 equals the size, switches the status to last
					// seen; earlier entries leave it "online".
					if (messageIndex + 1 == GridFragment.messages.size()) {
						statusView.setText("Last seen today "
								+ new SimpleDateFormat("hh:mm a")
										.format(new Date()));
					} else {
						statusView.setText("online");
					}
					playNotificationSound();
				}
			} catch (Exception e) {

			}
			// Posting and then removing the tick leaves nothing pending, so replies come only from
			// sends and image picks.
			handler.postDelayed(messageTicker, delayMillis);
			try {
				handler.removeCallbacks(messageTicker);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Appends on the UI thread and redraws. It also cancels any waiting messageTicker, so callers
	 * that want a reply post it after calling this.
	 */
	private void addMessage(final ChatMessage m) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(m);
				adapter.notifyDataSetChanged();
				try {
					handler.removeCallbacks(messageTicker);
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Plays the default notification sound; exceptions are printed and otherwise ignored.
	 */
	public void playNotificationSound() {
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			r.play();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the activity's messages list by reference, so notifyDataSetChanged is enough to show
	 * new rows.
	 */
	public class HikeAdapter extends BaseAdapter { 

		private Context context;
		private List<ChatMessage> messages;

		public HikeAdapter(Context context,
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

		/**
		 * Inflates a new row on each call without reusing convertView: the right layout for the
		 * user's own messages and the left layout for incoming ones.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMessage message = (ChatMessage) getItem(position);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View vi;
			if (messages.get(position).isSelf()) {
				vi = inflater.inflate(R.layout.hike_right_item, null);
			} else
				vi = inflater.inflate(R.layout.hike_left_item, null);

			TextView msgTextView = (TextView) vi.findViewById(R.id.txtMsg);
			TextView timeset = (TextView) vi.findViewById(R.id.timeset);
			 final ImageView imageview = (ImageView) vi
					.findViewById(R.id.imageview1);

			TextView timeset1 = null;
			TextView deliver1 = null, timeset2 = null, deliver2 = null, deliver = null;

			RelativeLayout rl5 = null;
			// These views exist only in some row layouts. Missing ones stay null, and each later
			// use sits in a try, so a missing view skips only the rest of that block.
			try {
				timeset1 = (TextView) vi.findViewById(R.id.timeset1);
				deliver1 = (TextView) vi.findViewById(R.id.deliver1);
				timeset2 = (TextView) vi.findViewById(R.id.timeset2);
				deliver2 = (TextView) vi.findViewById(R.id.deliver2);
				deliver = (TextView) vi.findViewById(R.id.deliver);
				rl5 = (RelativeLayout) vi.findViewById(R.id.rl5);

			} catch (Exception e2) {

			}

			// An image row hides the inline time and the plain delivery mark and shows timeset2,
			// rl5 and deliver2; the message text is a file path, decoded to a thumbnail sampled
			// toward 80 by 60.
			if (message.isImage()) {
				try {
					timeset2.setVisibility(View.VISIBLE);
					rl5.setVisibility(View.VISIBLE);
					timeset2.setText(message.getTime());
					deliver2.setVisibility(View.VISIBLE);
					deliver.setVisibility(View.GONE);

				} catch (Exception e) {
				}
				timeset.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				final File image = new File(message.getMessage());
				Bitmap imageBitmap = decodeSampledBitmap(
						image.getAbsolutePath(), 80, 60);
				imageview.setImageBitmap(imageBitmap);
				// Opens FullImage with the image path and the sender name when the thumbnail is
				// tapped.
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, FullImage.class);
						// pass the image that you want to display
						i.putExtra("path", image.getAbsolutePath());
						i.putExtra("name", message.getSender());

						startActivity(i);
					}
				});
				timeset.setText(message.getTime());
				msgTextView.setVisibility(View.GONE);
			} else {
				timeset.setText(message.getTime());
				// Text longer than 32 characters uses the alternate time and delivery views instead
				// of the inline time and delivery mark.
				if (message.getMessage().length() > 32) {
					try {
						timeset1.setVisibility(View.VISIBLE);
						timeset1.setText(message.getTime());
						timeset.setVisibility(View.GONE);
						deliver.setVisibility(View.GONE);
						deliver1.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				} else {
					// Short text keeps the inline time and delivery mark and hides the alternate
					// pair, so a recycled layout state cannot carry over.
					try {
						timeset.setVisibility(View.VISIBLE);
						timeset.setText(message.getTime());
						timeset1.setVisibility(View.GONE);
						deliver1.setVisibility(View.GONE);
						deliver.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
				msgTextView.setText(message.getMessage());

				
			}

			return vi;
		}

		/**
		 * First pass reads only the image bounds into options, second pass decodes with the
		 * computed sample size, keeping memory use near thumbnail size.
		 */
		public Bitmap decodeSampledBitmap(String pathName, int reqWidth,
				int reqHeight) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(pathName, options);
		}

		/**
		 * Uses the shorter side's ratio. A 1200 wide, 900 high picture against 80 by 60 gives 900
		 * / 60 = 15. A square 1000 by 1000 picture takes the width branch, and 1000 / 80 = 12.5
		 * rounds to 13. Pictures no larger than 80 by 60 keep 1.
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
	 * Turns the gallery pick with request code 6 into the user's own image message by reading its
	 * file path from the MediaStore DATA column, then schedules the next reply. Null data or an
	 * empty query throws inside the outer try, and nothing is added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 6) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					// Runs even when reading the path throws, so the cursor is always closed.
					cursor.close();
				}
				// A row without a path adds nothing.
				if (picturePath == null) {
					return;
				}
				currentMessage = new ChatMessage(
						"you", picturePath,
						new SimpleDateFormat("hh:mm a").format(new Date()),
						true, true);
				addMessage(currentMessage);
				// Same status choice as a text send: last seen when the script is exhausted,
				// "typing..." otherwise.
				if (messageIndex + 1 >= GridFragment.messages.size()) {
					statusView
							.setText("Last seen today "
									+ new SimpleDateFormat("hh:mm a")
											.format(new Date()));
				} else {
					statusView.setText("typing...");
				}
				// Clears the input field, so any text typed before picking the image is discarded.
				inputField.setText(null);
				handler.postDelayed(messageTicker, delayMillis);
			}

		} catch (Exception e) {

		}

	}
}
