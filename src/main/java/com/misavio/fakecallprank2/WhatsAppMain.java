/*
 * Runs a scripted chat screen. On open it shows the first entry of GridFragment.messages. Each
 * text sent or picture picked by the user posts replyRunnable, which after replyDelay shows the
 * next scripted entry under GridFragment.fakeNumber, updates the status line and plays the
 * notification sound. addMessage appends to the list the inner adapter reads and refreshes it.
 * messageIndex records how far the script has gone, and the static allMessagesSent tells the
 * adapter whether to draw delivery marks. The contact name and picture come from static fields of
 * CustomSms and GridFragment.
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

import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhatsAppMain extends Activity {

	/**
	 * Static, so the adapter can read it to hide the delivery marks. onCreate clears it for the
	 * chat that opens; replyRunnable sets it true when the script runs out and false when more
	 * replies remain.
	 */
	static boolean allMessagesSent = false;

	// Chat
	private WhatsAppMessageAdapter adapter;
	/**
	 * The backing list of the adapter; entries are appended only through addMessage, on the UI
	 * thread.
	 */
	private List<ChatMessage> messages;
	private ListView messageList;

	// Buttons
	private EditText messageInput;
	private ImageView sendButton;
	private ImageView attachButton;

	// manage queue of messages
	private Handler handler = new Handler();
	/**
	 * Milliseconds from a send to the scripted reply, so 4000 gives a four second pause while the
	 * status reads typing.
	 */
	long replyDelay = 4000;

	ChatMessage currentMessage;
	String currentText;
	String currentSender;

	/**
	 * Position in GridFragment.messages of the last scripted entry shown: 0 is the opening entry
	 * added in onCreate, and replyRunnable raises it by one before each lookup.
	 */
	int messageIndex = 0;
	private String intentName = null;
	ImageView profilePic;
	TextView contactNameView;
	TextView statusView;
	/**
	 * Static, so the last picked image stays readable after this activity is gone; each successful
	 * pick overwrites both.
	 */
	static Uri imageUri;
	static String imagePath;

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(replyRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving: only Yes finishes the activity, while No has no listener and just
		// closes the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Exit");
		alert.setMessage("Do you want to exit?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}

		});

		alert.setNegativeButton("No", null);

		alert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = this.getWindow();
		// Window features have to be requested before setContentView, or the platform throws, so
		// this order must stay.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wappc);

		sendButton = (ImageView) findViewById(R.id.btnsend);
		messageInput = (EditText) findViewById(R.id.edittextbelow);
		messageList = (ListView) findViewById(R.id.list_view_messages);
		profilePic = (ImageView) findViewById(R.id.profilepic);
		contactNameView = (TextView) findViewById(R.id.contname);
		statusView = (TextView) findViewById(R.id.online);
		attachButton = (ImageView) findViewById(R.id.attach);

		// A path equal to the packaged default name means no custom picture was chosen, so the
		// bundled default bitmap is shown; any other path is loaded as a URI, and a failure there
		// is only logged.
		if (!GridFragment.leftImagePath
				.equals("res/drawable-hdpi-v4/contactpic.png")) {

			try {
				profilePic.setImageURI(Uri.parse(GridFragment.leftImagePath));

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Bitmap img = BitmapFactory.decodeResource(getResources(),
					R.drawable.we_default);
			profilePic.setImageBitmap(img);
		}

		// The contact name is the trimmed text of the field held statically by CustomSms.
		contactNameView.setText(CustomSms.nameInput.getText().toString().trim());
		statusView.setText("Online");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears any notification shown with id 0 now that the chat is on screen.
		notificationManager.cancel(0);

		intentName = getIntent().getStringExtra("name");
		// Delivery marks show again for this chat even if an earlier chat ran its script to the
		// end.
		allMessagesSent = false;

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input sends nothing and starts no reply.
				if (messageInput.getText().toString().trim().length() > 0) {

					currentMessage = new ChatMessage("You",
							messageInput.getText().toString().trim(),
							new SimpleDateFormat("hh:mm a").format(new Date()),
							true,false);
					// Called on the UI thread, this runs at once, and its removeCallbacks drops
					// any reply still pending, so two quick sends get a single reply four seconds
					// after the second.
					addMessage(currentMessage);
					// adjust status
					if (messageIndex + 1 >= GridFragment.messages.size()) {
						statusView.setText("Last seen today "
								+ new SimpleDateFormat("hh:mm a")
										.format(new Date()));
					} else {
						statusView.setText("typing...");
					}
					messageInput.setText(null);
					// Posted after addMessage has cleared older replies, so this one is the reply
					// that survives.
					handler.postDelayed(replyRunnable, replyDelay);

				}

			}
		});
		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 7 is what onActivityResult checks to treat the result as a picked
				// picture.
				startActivityForResult(intent, 7);
			}
		});
		messages = new ArrayList<ChatMessage>();
		adapter = new WhatsAppMessageAdapter(this, messages);
		messageList.setAdapter(adapter);

		try {
			// The opening entry keeps its own sender, unlike replies, which use fakeNumber; an
			// empty script throws here, and the catch leaves the chat empty.
			currentMessage = GridFragment.messages.get(messageIndex);
			currentText = currentMessage.getMessage();
			currentSender = currentMessage.getSender();

			currentMessage = new ChatMessage(currentSender, currentText,
					new SimpleDateFormat("hh:mm a").format(new Date()), false,currentMessage.isImage());
			addMessage(currentMessage);
		} catch (Exception e) {

		}

	}

	// * modify adapter based on new entries
	private void addMessage(final ChatMessage m) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(m);
				adapter.notifyDataSetChanged();

				try {
					// Every added message, from the user or from the script, cancels a pending
					// reply; callers that want a reply post it afterwards.
					handler.removeCallbacks(replyRunnable);

				} catch (Exception e) {

				}

			}
		});

	}

	// manage message queue
	private final Runnable replyRunnable = new Runnable() {
		@Override
		public void run() {

			// Raised before the lookup, so each run shows the entry after the one shown last.
			++messageIndex;
			try {
				// With three entries, the runs at index 1 and 2 add entries, and the run at index
				// 3 falls to the else branch and marks the script finished.
				if (messageIndex != 0
						&& messageIndex < GridFragment.messages.size()) {
					currentMessage = GridFragment.messages.get(messageIndex);
					currentText = currentMessage.getMessage();
					// Every reply is shown under fakeNumber, whatever sender the scripted entry
					// holds.
					currentSender = GridFragment.fakeNumber;

					currentMessage = new ChatMessage(currentSender,
							currentText, new SimpleDateFormat("hh:mm a")
									.format(new Date()), false,currentMessage.isImage());
					addMessage(currentMessage);
					// On the last entry the status turns to last seen and allMessagesSent is left
					// as it is; otherwise the contact shows Online and delivery marks stay on.
					if (messageIndex + 1 == GridFragment.messages.size())
						statusView
								.setText("Last seen today "
										+ new SimpleDateFormat("hh:mm a")
												.format(new Date()));
					else {
						statusView.setText("Online");
						allMessagesSent = false;
					}
					playRingtone();

				} else {
					// Script exhausted: no row is added, and setting allMessagesSent hides
					// delivery marks on rows the adapter draws from now on.
					statusView.setText("Last seen today "
							+ new SimpleDateFormat("hh:mm a")
									.format(new Date()));

					Toast.makeText(getApplicationContext(), "No Masgs..", 2000)
							.show();
					allMessagesSent = true;
				}
			} catch (Exception e) {

			}

			// This repost is removed again by the removeCallbacks just below, so each post of the
			// runnable yields one run.
			handler.postDelayed(this, replyDelay);
			try {
				handler.removeCallbacks(replyRunnable);
			} catch (Exception e) {

			}
		}
	};

	public void playRingtone() {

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
	 * Inner rather than static, so getView can call the activity's startActivity and read
	 * allMessagesSent while drawing rows from the list the activity appends to.
	 */
	public class WhatsAppMessageAdapter extends BaseAdapter {

		private Context context;
		private List<ChatMessage> items;

		public WhatsAppMessageAdapter(Context context, List<ChatMessage> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			final ChatMessage m = items.get(position);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each call inflates a new row and ignores the recycled view, so the layout always
			// matches isSelf of this entry.
			if (items.get(position).isSelf()) {
				view = inflater.inflate(R.layout.wappright, null);
			} else {
				view = inflater.inflate(R.layout.wappleft, null);
			}

			TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
			// time stamp bellow an message
			TextView time = (TextView) view.findViewById(R.id.timeset);

			// click to open full image
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview1);
			// send time and delivery mark for long messages
			TextView timerText1 = null,deliverText1=null;
			// send time and delivery mark below an image
			TextView timerText2 = null,deliverText2=null;
			// delivery mark for short messages
			TextView deliverText3=null;
			// container shown for image messages
			RelativeLayout rl5 = null;
			// The time, delivery and image views are looked up together. A layout without one of
			// these ids yields null, and the later use of that null is caught by the surrounding
			// try, leaving that part of the row as inflated.
			try {
				timerText1 = (TextView) view.findViewById(R.id.timeset1);
				deliverText1=(TextView) view.findViewById(R.id.deliver1);
				timerText2 = (TextView) view.findViewById(R.id.timeset2);
				deliverText2 = (TextView) view.findViewById(R.id.deliver2);
				deliverText3 = (TextView) view.findViewById(R.id.deliver);
				rl5 = (RelativeLayout) view.findViewById(R.id.rl5);
			} catch (Exception e) {

			}

			// Image rows put the time and delivery mark under the picture, show the rl5 container
			// and hide the text and the short-message mark.
			if (m.isImage()) {

				try {
					timerText2.setVisibility(View.VISIBLE);
					rl5.setVisibility(View.VISIBLE);
					timerText2.setText(m.getTime());
					// Once the script has run out, rows drawn afterwards lose their delivery mark;
					// rows already on screen keep it until redrawn.
					if (allMessagesSent) {
						deliverText2.setVisibility(View.GONE);
					} else {
						deliverText2.setVisibility(View.VISIBLE);
					}
					deliverText3.setVisibility(View.GONE);
				} catch (Exception e) {}
				time.setVisibility(View.GONE);

				// set imageview image
				imageView.setVisibility(View.VISIBLE);
				// For image entries the message text holds a file path; the thumbnail is decoded
				// to about 80 by 60 pixels, and a tap opens FullImage with that path and the
				// sender's name.
				final File file = new File(m.getMessage());
				imageView.setImageBitmap(loadScaledBitmap(
						file.getAbsolutePath(), 80, 60));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FullImage.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("name", m.getSender());
						startActivity(intent);
					}
				});
				// set time text
				time.setText(m.getTime());
				txtMsg.setVisibility(View.GONE);
			} else {
				time.setText(m.getTime());
				// Texts over 32 characters move the time and mark to timeset1 and deliver1: a 40
				// character text takes this branch, while a 32 character one uses the plain time
				// and deliver views.
				if (m.getMessage().length() > 32) {
					
					try {
						timerText1.setVisibility(View.VISIBLE);
						timerText1.setText(m.getTime());
						time.setVisibility(View.GONE);
						deliverText3.setVisibility(View.GONE);
					if (allMessagesSent) {
						deliverText1.setVisibility(View.GONE);
					} else {
						deliverText1.setVisibility(View.VISIBLE);
					}
					} catch (Exception e) {
						
					}
				} else {
					
					try {
						time.setVisibility(View.VISIBLE);
						time.setText(m.getTime());
						timerText1.setVisibility(View.GONE);
						deliverText1.setVisibility(View.GONE);
					if (allMessagesSent) {
						deliverText3.setVisibility(View.GONE);
					} else {
						deliverText3.setVisibility(View.VISIBLE);
					}
					} catch (Exception e) {
						
					}
				}
				
				txtMsg.setText(m.getMessage());

			}

			return view;
		}

	}

	/**
	 * Decodes twice: the first pass reads only the size, and the second decodes at the subsampling
	 * factor worked out from it; it returns null when the file cannot be decoded, which leaves the
	 * ImageView empty.
	 */
	public static Bitmap loadScaledBitmap(String filename, int newWidth,
			int newHeight) {
		// first decode the file to see how large it really is
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
		// outHeight.
		Bitmap thumbnail = BitmapFactory.decodeFile(filename, options);
		// now figure out the appropriate scale factor.
		options.inSampleSize = calculateInSampleSize(options, newWidth,
				newHeight);
		// now decode the file into a bitmap.
		options.inJustDecodeBounds = false;
		thumbnail = BitmapFactory.decodeFile(filename, options);
		return thumbnail;
	}

	/**
	 * Given the bitmap size and View size calculate a subsampling size
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int newWidth, int newHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For an 80 by 60 target, a picture 300 wide and 400 high gives heightRatio round(6.67) =
		// 7 and widthRatio round(3.75) = 4, and since it is not wider than high, 4 is used; a
		// picture already within 80 by 60 keeps factor 1.
		if (height > newHeight || width > newWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) newHeight);
			final int widthRatio = Math
					.round((float) width / (float) newWidth);

			// Scale by the ratio of the shorter side
			inSampleSize = width > height ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes add nothing, and any failure while reading the
		// result is swallowed by the outer catch.
		if (resultCode == RESULT_OK) {
			 if (requestCode == 7) {

			        // Get the Image from data

			        imageUri = data.getData();
			        String[] mediaData = { MediaStore.Images.Media.DATA };

			        // Get the cursor
			        Cursor cursor = getContentResolver().query(imageUri, mediaData, null, null, null);
			        try {
			        	cursor.moveToFirst();

			        	// Reads the file path column of the picked row; the finally closes the
			        	// cursor even when this throws.
			        	imagePath = cursor.getString(cursor.getColumnIndex(mediaData[0]));
			        } finally {
			        	cursor.close();
			        }
			        // A row without a path adds nothing.
			        if (imagePath == null) {
			        	return;
			        }
			        // The file path becomes the message text and the last flag marks it as an
			        // image, which makes the adapter draw a thumbnail.
			        currentMessage = new ChatMessage("You",
							imagePath,
							new SimpleDateFormat("hh:mm a").format(new Date()),
							true, true);
					addMessage(currentMessage);
					// The same status prediction and reply scheduling as a text send.
					if (messageIndex + 1 >= GridFragment.messages.size()) {
						statusView.setText("Last seen today "
								+ new SimpleDateFormat("hh:mm a")
										.format(new Date()));
					} else {
						statusView.setText("typing...");
					}
					messageInput.setText(null);
					handler.postDelayed(replyRunnable, replyDelay);
}
		}
		} catch (Exception e) {
		}
		}

}
