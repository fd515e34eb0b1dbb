/*
 * Runs a scripted chat screen styled as a Hangouts conversation: onCreate shows the first entry of
 * the shared GridFragment.messages script, and each text sent or image picked schedules
 * messageTicker to reveal the next entry delayMillis later. Messages from the user and from the
 * script all go through addMessage into the messages list that HangoutAdapter draws. The user's
 * own rows use a right-hand layout and replies a left-hand one. messageIndex is the cursor into
 * the script: the send paths read it to choose the status text, and only messageTicker advances
 * it. Profile pictures come from GridFragment.rightImagePath and leftImagePath, with a bundled
 * default when a path equals the placeholder string.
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

import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scripted chat screen that replays GridFragment.messages. The first entry is shown on open. Each later
 * entry arrives delayMillis after the user sends text or picks an image.
 */
public class HangoutAct extends Activity {

	/**
	 * Scratch values reused by onCreate, messageTicker and the send paths to build each
	 * ChatMessage before it is added; only the most recent message is held here.
	 */
	ChatMessage currentMessage;
	String currentText, currentSender;
	boolean currentIsImage;
	TextView nameView,statusView;
	private ImageView sendButton;
	private ImageView attachButton;
	private EditText inputField;
	private HangoutAdapter adapter;
	/**
	 * Backing list for the adapter, grown only through addMessage, which also tells the adapter to
	 * redraw.
	 */
	private List<ChatMessage> messages;
	private ListView listView;
	/**
	 * Created with the activity on the main thread, so messageTicker runs there and can touch
	 * views directly; the same handler is used to cancel a pending reply.
	 */
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds between a send and the scripted reply; 4000 is four seconds.
	 */
	long delayMillis = 4000;
	/**
	 * Index into GridFragment.messages of the reply last shown. Entry 0 is shown by onCreate. With three
	 * entries, two sends reveal entries 1 and 2.
	 */
	int messageIndex = 0;
	private String contactName = null;

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(messageTicker);
		super.onDestroy();
	}

	/**
	 * Asks for confirmation before leaving; only "Yes" finishes the activity, and the null
	 * listener on "No" just closes the dialog.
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

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.hangout);

		sendButton = (ImageView) findViewById(R.id.btnSend);
		inputField = (EditText) findViewById(R.id.inputMsg);
		listView = (ListView) findViewById(R.id.list_view_messages);
		attachButton = (ImageView) findViewById(R.id.attach1);
	
		nameView = (TextView) findViewById(R.id.pname);
		statusView = (TextView) findViewById(R.id.pnum);
		// The title is read from HanoutSms.et1, so that field must already hold a view when
		// this screen opens.
		nameView.setText(HanoutSms.et1.getText().toString().trim());
		statusView.setText("online");
		// Clears the notification posted with id 0, if any, when the chat opens.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		contactName = getIntent().getStringExtra("name");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Blank or whitespace-only input is ignored: nothing is added and no reply is
				// scheduled.
				if (inputField.getText().toString().trim().length() > 0) {
					currentMessage = new ChatMessage(
							"You",inputField.getText().toString().trim(),new SimpleDateFormat("hh:mm a").format(new Date()),true,false);
					// addMessage runs at once here, since this is the UI thread, and cancels any
					// reply still waiting; the postDelayed below then restarts the four-second
					// wait, so quick successive sends produce a single reply.
					addMessage(currentMessage);
					// Predicts the status for the coming reply: with three entries and
					// messageIndex 1, 2 < 3 gives "typing...", while at messageIndex 2 the script
					// is exhausted and the last-seen time is shown instead.
					if (messageIndex + 1 >= GridFragment.messages.size()) {
						statusView
						.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));
					}
					else
					{
						statusView.setText("typing...");
					}
					inputField.setText(null);
					handler.postDelayed(messageTicker, delayMillis);
				}
			}
		});

		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				Intent sendImages = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(sendImages, 6);
			}
		});

		

		// Built before any message is added; the click listeners above only fire after onCreate
		// has returned.
		messages = new ArrayList<ChatMessage>();

		
		adapter = new HangoutAdapter(this, messages);
		listView.setAdapter(adapter);
		// Shows script entry 0 as an incoming row with its stored sender, stamped with the current
		// time; an empty script makes get throw, and the screen opens with no messages.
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
	 * Reveals the next script entry. Past the end it only sets the last-seen status and shows a
	 * "No Messages.." toast. Otherwise it adds the entry as an incoming row, sets "online", or the
	 * last-seen time for the final entry, and plays the notification sound.
	 */
	private final Runnable messageTicker = new Runnable() {
		@Override
		public void run() {
			messageIndex++;
			try {
				if (messageIndex == 0
						|| messageIndex >= GridFragment.messages.size()) {
					statusView
							.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));
					Toast.makeText(getApplicationContext(), "No Messages..",
							2000).show();

				} else {
					currentMessage = GridFragment.messages.get(messageIndex);
					currentText = currentMessage.getMessage();
					// Replies after the first are attributed to GridFragment.fakeNumber, not to the
					// sender stored in the script.
					currentSender = GridFragment.fakeNumber;
					currentIsImage = currentMessage.isImage();
					// Add to adapter
					currentMessage = new ChatMessage(
							currentSender, currentText,
							new SimpleDateFormat("hh:mm a")
									.format(new Date()), false, currentIsImage);
					addMessage(currentMessage);
					// With three entries, showing index 2 makes 3 == size, so the contact appears
					// to go offline right after the last reply.
					if (messageIndex + 1 == GridFragment.messages.size()) {
						statusView.setText("Last seen today "
								+new SimpleDateFormat("hh:mm a")
								.format(new Date()));
					} else {
						statusView.setText("online");
					}
					playNotificationSound();
				}
			} catch (Exception e) {

			}
			// The tick posted here is removed by the next statement, so nothing repeats; the next
			// reply is scheduled only by another send or image pick.
			handler.postDelayed(messageTicker, delayMillis);
			try {
				handler.removeCallbacks(messageTicker);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Posts the add to the UI thread, running it at once when already there. Besides appending and
	 * redrawing, it cancels any pending messageTicker, so a reply not yet shown is dropped unless
	 * the caller posts it again afterwards, as both send paths do.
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
	 * Plays the device's default notification sound; any exception is printed and otherwise
	 * ignored.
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
	 * Draws chat rows from the activity's messages list, which it holds by reference, so additions
	 * appear after notifyDataSetChanged.
	 */
	public class HangoutAdapter extends BaseAdapter {

		private Context context;
		private List<ChatMessage> messages;
		CircleDrawable circleDrawable;
		public HangoutAdapter(Context context, List<ChatMessage> messages) {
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
		 * Inflates a fresh row on every call without reusing convertView: the right layout for the
		 * user's own messages, the left one for replies. It then fills in the avatar, the time and
		 * either the text or a thumbnail.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatMessage message = (ChatMessage) getItem(position);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View vi;
			if (messages.get(position).isSelf()) {
				vi = inflater
						.inflate(R.layout.hangout_right_item, null);
			} else
				vi = inflater.inflate(R.layout.hangout_left_item, null);

			TextView msgTextView = (TextView) vi.findViewById(R.id.txtMsg);
			final TextView timeset = (TextView) vi.findViewById(R.id.timeset);
			final ImageView imageview = (ImageView) vi
					.findViewById(R.id.imageview1);

		
			// findViewById gives null for a view the row layout lacks; the exception that follows
			// is swallowed, and the row keeps its layout defaults.
			TextView timeset2 = null;
			try {
				timeset2 = (TextView) vi.findViewById(R.id.timeset2);
				ImageView imageView1 = (ImageView) vi.findViewById(R.id.pimg1);

				if (message.isSelf()) {

					// A path equal to the placeholder string means no custom picture was chosen,
					// so the bundled default is drawn as a plain bitmap; otherwise the file is
					// decoded and shown inside a CircleDrawable.
					if (!GridFragment.rightImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {
						try {

							Bitmap bmImg = BitmapFactory
									.decodeFile(new File(
											GridFragment.rightImagePath)
											.getAbsolutePath());

							circleDrawable = new CircleDrawable(bmImg);
							imageView1.setImageDrawable(circleDrawable);

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						Bitmap bmImg = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.skype_default);
						imageView1.setImageBitmap(bmImg);

					}

				} else {

					if (!GridFragment.leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")) {

						try {
							Bitmap bmImg = null;
							bmImg = BitmapFactory
									.decodeFile(new File(
											GridFragment.leftImagePath)
											.getAbsolutePath());
							// Reply avatars may be stored as a content URI rather than a file
							// path; when decoding as a file gives null, the path is parsed as a
							// URI and read through MediaStore.
							if (bmImg == null) {
								bmImg = MediaStore.Images.Media
										.getBitmap(
												context.getContentResolver(),
												Uri.parse(GridFragment.leftImagePath));
							}
							circleDrawable = new CircleDrawable(bmImg);
							imageView1.setImageDrawable(circleDrawable);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						Bitmap bmImg = BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.skype_default);
						imageView1.setImageBitmap(bmImg);

					}

				}
			} catch (Exception e2) {

			}

			// For an image message the text is the picked file path. The time moves to timeset2,
			// the text view is hidden and a thumbnail downsampled toward 80 by 60 is shown.
			if (message.isImage()) {
				try {
				 // timeset2 is null when the earlier lookup failed; this try lets the rest of the
				 // row still be drawn.
				 timeset2.setVisibility(View.VISIBLE);

				 timeset2.setText(message.getTime());
				} catch (Exception e) {
				}
				timeset.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				final File image = new File(message.getMessage());
				Bitmap imageBitmap = decodeSampledBitmap(
						image.getAbsolutePath(), 80, 60);
				imageview.setImageBitmap(imageBitmap);

				// Tapping the thumbnail opens FullImage with the full path and the sender's name.
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, FullImage.class);
						i.putExtra("path", image.getAbsolutePath());
						i.putExtra("name", message.getSender());
						startActivity(i);
					}
				});

				timeset.setText(message.getTime());

				msgTextView.setVisibility(View.GONE);
			} else {
				timeset.setText(message.getTime());
				try {
					timeset.setVisibility(View.VISIBLE);
					timeset.setText(message.getTime());
					
				}
				catch(Exception e){
					
				}
				msgTextView.setText(message.getMessage());

			
			}

			return vi;
		}

		/**
		 * Decodes in two passes: the first reads only the dimensions into options, the second
		 * decodes with the sample size they give, so a large photo is not loaded at full size for
		 * a small thumbnail.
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
		 * Divides the shorter side by its requested size. For an 800 wide, 600 high picture and a
		 * request of 80 by 60, width is larger, so 600 / 60 gives 10. For 600 wide and 800 high,
		 * 600 / 80 = 7.5 rounds to 8. A picture within 80 by 60 on both sides keeps 1.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {
				if (width > height) {
					// Calculate ratios of height and width to requested height
					// and
					// width
					inSampleSize = Math.round((float) height
							/ (float) reqHeight);
				} else {
					// Calculate ratios of height and width to requested height
					// and
					// width
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}
			}
			return inSampleSize;
		}
	}

	/**
	 * Handles the gallery pick started with request code 6. It reads the chosen image's file path
	 * from the MediaStore DATA column, adds it as the user's own image message and schedules the
	 * next reply as a text send does. A null data or a query with no row throws, and the outer try
	 * swallows it, so nothing is added.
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
					// Closing in finally frees the cursor even when reading the column throws.
					cursor.close();
				}
				// A row without a path adds nothing.
				if (picturePath == null) {
					return;
				}

				currentMessage = new ChatMessage(
						"you", picturePath, new SimpleDateFormat("hh:mm a")
								.format(new Date()), true, true);
				addMessage(currentMessage);
				// Same status choice as a text send, though the exhausted case reads "last seen
				// just now" followed by the time.
				if (messageIndex + 1 >= GridFragment.messages.size()) {
					statusView
					.setText("last seen just now "+new SimpleDateFormat("hh:mm a")
							.format(new Date()));
				} else {
					statusView.setText("typing...");
				}

				inputField.setText(null);
				handler.postDelayed(messageTicker, delayMillis);
			}

		} catch (Exception e) {

		}

	}
}
