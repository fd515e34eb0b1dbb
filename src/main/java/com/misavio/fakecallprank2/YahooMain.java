/*
 * Runs a second scripted chat screen with a different look. The first entry of
 * GridFragment.messages shows on open, and each text sent or picture picked by the user posts
 * replyRunnable. After replyDelay that runnable adds the next entry under GridFragment.fakeNumber
 * and plays the notification sound. addMessage appends to the list the inner adapter reads and
 * cancels any pending reply, so callers post the reply afterwards. The adapter draws a date header
 * on the first row only, a contact picture on every row and a thumbnail for image entries. When
 * the script runs out, the online icon switches to the offline picture.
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

public class YahooMain extends Activity {
	/**
	 * Image flag of the scripted entry being copied, passed on to the new ChatMessage.
	 */
	boolean currentIsImage;
	// Chat
	private YahooMessageAdapter adapter;
	private List<ChatMessage> messages;
	private ListView messageList;
	// Buttons
	private EditText messageInput;
	private ImageView sendButton;
	ImageView bbmSendButton,onlineImage;
	// manage queue of messages
	private Handler handler = new Handler();
	/**
	 * A four second pause between a send and the scripted reply.
	 */
	long replyDelay = 4000;

	ChatMessage currentMessage;
	String currentText;
	String currentSender;

	/**
	 * Index into GridFragment.messages of the last scripted entry shown; 0 is the opening entry.
	 */
	int messageIndex = 0;
	private String intentName = null;
	ImageView profilePic;
	TextView contactNameView;
	TextView statusView;
	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(replyRunnable);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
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
		// Must come before setContentView, which otherwise makes the platform throw.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yahoomain);

		// Here the view with id simly sends text, while sendndbbm opens the picture picker.
		sendButton = (ImageView) findViewById(R.id.simly);
		messageInput = (EditText) findViewById(R.id.edittextbelow);
		messageList = (ListView) findViewById(R.id.list_view_messages);
		profilePic = (ImageView) findViewById(R.id.profilepic);
		contactNameView = (TextView) findViewById(R.id.contname);
		statusView = (TextView) findViewById(R.id.online);
		bbmSendButton = (ImageView)findViewById(R.id.sendndbbm);
		onlineImage = (ImageView)findViewById(R.id.onlineimg);
		bbmSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			Intent i=new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		        // Request code 6 is what onActivityResult checks before reading the picked
		        // picture.
		        startActivityForResult(i, 6); 
				
			}
		});

		// The contact name is the trimmed text of the field held statically by HanoutSms.
		contactNameView.setText(HanoutSms.et1.getText().toString().trim());

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);

		intentName = getIntent().getStringExtra("name");

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input sends nothing and schedules no reply.
				if (messageInput.getText().toString().trim().length() > 0) {

					currentMessage = new ChatMessage("You",
							messageInput.getText().toString().trim(),
							new SimpleDateFormat("hh:mm a").format(new Date()),
							true,false);
					// Runs at once on this UI thread and cancels any pending reply, so two quick
					// sends get a single reply four seconds after the second.
					addMessage(currentMessage);
					messageInput.setText(null);
					handler.postDelayed(replyRunnable, replyDelay);

				}

			}
		});
	
		messages = new ArrayList<ChatMessage>();
		adapter = new YahooMessageAdapter(this, messages);
		messageList.setAdapter(adapter);
		try {
			// The opening entry keeps its own sender; an empty script throws here, and the chat
			// starts empty.
			currentMessage = GridFragment.messages.get(messageIndex);
			currentText = currentMessage.getMessage();
			currentSender = currentMessage.getSender();
			currentIsImage = currentMessage.isImage();
			currentMessage = new ChatMessage(currentSender, currentText,
					new SimpleDateFormat("hh:mm a").format(new Date()), false,currentIsImage);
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
					// Every added message cancels a pending reply, including the one that just
					// ran; callers post a new one afterwards.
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
			++messageIndex;
			try {
			// messageIndex + 1 <= size is the same test as messageIndex < size: with three
			// entries, index 1 and 2 add entries, and index 3 shows the offline icon and a toast.
			if (messageIndex != 0 && messageIndex+1 <= GridFragment.messages.size()) {
				currentMessage = GridFragment.messages.get(messageIndex);
				currentText = currentMessage.getMessage();
				// Replies always show under fakeNumber, whatever sender the scripted entry holds.
				currentSender = GridFragment.fakeNumber;
				currentIsImage = currentMessage.isImage();
				currentMessage = new ChatMessage(currentSender, currentText,
						new SimpleDateFormat("hh:mm a").format(new Date()), false,currentIsImage);
				addMessage(currentMessage);
				playRingtone();
} else {
	// The offline icon stays, since no code in this class sets the online one back.
	onlineImage.setImageResource(R.drawable.offlineyaho);
	Toast.makeText(getApplicationContext(), "No Messages..", 2000).show();
}
			} catch (Exception e) {

			}

			// Removed again by the removeCallbacks just below, so each post of this runnable
			// yields one run.
			handler.postDelayed(this, replyDelay);
			try{
				handler.removeCallbacks(replyRunnable);
			}catch(Exception e)
			{
				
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
	 * Inner class, so getView can call the activity's startActivity; each row is inflated fresh
	 * from the layout matching isSelf.
	 */
	public class YahooMessageAdapter extends BaseAdapter {

		private Context context;
		private List<ChatMessage> items;

		public YahooMessageAdapter(Context context, List<ChatMessage> items) {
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

			if (items.get(position).isSelf()) {
				view = inflater.inflate(R.layout.yahooright, null);
			} else {
				view = inflater.inflate(R.layout.yahooleft, null);
			}
			
			TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);

			// contact picture and sent image
			ImageView contImg = (ImageView) view.findViewById(R.id.contimg);
			ImageView sendImage =(ImageView)view.findViewById(R.id.imageview1);
		
			// date header on the first message only
			TextView time = (TextView)view.findViewById(R.id.timewec);
			TextView line1 = (TextView)view.findViewById(R.id.line1);
			TextView line2 = (TextView)view.findViewById(R.id.line2);
			// Only row 0 shows the date, as day/month/year followed by the short weekday name;
			// other rows hide the date and both lines, and a layout lacking these views fails
			// silently.
			if(position==0)
			{
				time.setText(new SimpleDateFormat("dd/MM/yyyy,EEE").format(new Date()));
			}
			else
			{
				try{
			time.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			} catch(Exception ee){}
			}
			//get user image
			try {
				// Own rows use rightImagePath and other rows use leftImagePath; the packaged
				// default name means no custom picture, so the bundled default bitmap is drawn
				// instead.
				if (m.isSelf()) {
					if (!GridFragment.rightImagePath
							.equals("res/drawable-hdpi-v4/contactpic.png")) {

						try {
							contImg.setImageURI(Uri
									.parse(GridFragment.rightImagePath));

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bitmap img = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.we_default);
						contImg.setImageBitmap(img);
					}
				} else {
					if (!GridFragment.leftImagePath
							.equals("res/drawable-hdpi-v4/contactpic.png")) {

						try {
							contImg.setImageURI(Uri
									.parse(GridFragment.leftImagePath));

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bitmap img = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.we_default);
						contImg.setImageBitmap(img);
					}
				}
			} catch (Exception e) {
			}
			// For image entries the message text is a file path, decoded to a thumbnail of about
			// 80 by 60 pixels; a tap opens FullImage with the path and the sender's name.
			if (items.get(position).isImage()) {

				// set imageview image

				final File file = new File(m.getMessage());
				sendImage.setImageBitmap(loadScaledBitmap(
						file.getAbsolutePath(), 80, 60));
				sendImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FullImage.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("name", m.getSender());
						startActivity(intent);
					}
				});

				sendImage.setVisibility(View.VISIBLE);
				txtMsg.setVisibility(View.GONE);
			} else {

				txtMsg.setText(m.getMessage());
				sendImage.setVisibility(View.GONE);
				txtMsg.setVisibility(View.VISIBLE);

			}

			return view;
		}

		/**
		 * Two-pass decode: the first pass reads only the size, and the second decodes at the
		 * factor from calculateInSampleSize.
		 */
		public Bitmap loadScaledBitmap(String filename, int newWidth,
				int newHeight) {
			// first decode the file to see how large it really is
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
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
		public int calculateInSampleSize(BitmapFactory.Options options,
				int newWidth, int newHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// For an 80 by 60 target, a picture 1600 wide and 1200 high gives both ratios 20, and
			// since it is wider than high, heightRatio 20 is used; a picture within the target
			// keeps factor 1.
			if (height > newHeight || width > newWidth) {

				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) newHeight);
				final int widthRatio = Math
						.round((float) width / (float) newWidth);

				// Scale by the ratio of the shorter side
				inSampleSize = width > height ? heightRatio
						: widthRatio;
			}
			return inSampleSize;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
		super.onActivityResult(requestCode, resultCode, data);
		 // resultCode is not checked here; any failure while reading the pick is swallowed by the
		 // outer catch, and nothing is added.
		 if (requestCode == 6) { 
		        Uri _uri = data.getData(); 

		        //User had pick an image. 
		        Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null); 
		        final String imageFilePath;
		        try {
		        	cursor.moveToFirst(); 

		        	//Link to the image 
		        	imageFilePath = cursor.getString(0); 
		        } finally {
		        	cursor.close();
		        }
		        // A row without a path adds nothing.
		        if (imageFilePath == null) {
		        	return;
		        }

		        // isSelf and the image flag make the adapter draw this path as the user's own
		        // thumbnail.
		        currentMessage = new ChatMessage("you",
						imageFilePath,
						new SimpleDateFormat("hh:mm a").format(new Date()),
						true, true);
				addMessage(currentMessage);
				messageInput.setText(null);
				// Posted after addMessage has cleared older replies, so this reply is the one that
				// runs.
				handler.postDelayed(replyRunnable, replyDelay);
		        }
		      }
		 	catch (Exception e) {
			}

	}
}
