/*
 * Edits one fake chat contact and its scripted messages, then saves it and schedules a fake
 * incoming-message notification. onCreate loads an existing entry by the name passed in the
 * "position" extra, fills the inputs and the shared GridFragment.messages list, and restyles the
 * screen by GridFragment.styleCode. The buttons, list taps and pickers edit that shared list and
 * the contact fields, and image and contact picks come back through onActivityResult. Saving
 * stores the entry through FakeCallDatabase, posts replyRunnable after the chosen delay and
 * finishes; the runnable then calls the notifier for styleCode, which shows the first message in
 * the list.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen state lives partly here and partly in GridFragment's static fields (messages, fakeName,
 * fakeNumber, leftImagePath, styleCode), which other screens and the notifiers read after this
 * activity has finished.
 */
public class CustomSms extends Activity {
	/**
	 * Wraps GridFragment.messages itself, so every change to that list must be followed by
	 * notifyDataSetChanged for the list view to follow.
	 */
	private SmsMessageAdapter adapter;
	ChatMessage currentMessage;
	/**
	 * Request code for the contact picker; the image pickers use 2 and 06 and the crop uses
	 * cropRequestCode, so onActivityResult can tell the results apart.
	 */
	static int contactRequestCode = 5;

	ListView messageList;
	static EditText nameInput;
	static EditText numberInput;
	/**
	 * Starts at 0 and is set to 3 only by cropImage, just before the crop activity is launched.
	 */
	int cropRequestCode;
	/**
	 * Reused for both the load query in onCreate and the listing query on save; each path closes
	 * it when done.
	 */
	Cursor cursor;
	ImageView profileImage;
	Button saveButton;
	/**
	 * Sender of the tapped list item, carried into the edited message by showEditDialog.
	 */
	static String selectedName;
	FakeCallDatabase database;
	Button addButton;
	Button addContactButton;
	Button addImageButton;
	/**
	 * Filesystem path of the picked profile picture, read from the MediaStore DATA column before
	 * cropping.
	 */
	String imagePath;
	/**
	 * Collects column 1 of every stored entry during save, to decide between insertFake and
	 * updateFake.
	 */
	List<String> savedMessages;
	RelativeLayout headingLayout;
	RelativeLayout headingLayout1;
	RelativeLayout mainLayout;
	RelativeLayout relt1Layout;
	RelativeLayout crackLayout;

	/**
	 * Position of the tapped list item; the edit and remove dialogs act on this index in
	 * GridFragment.messages.
	 */
	static int selectedIndex;
	static EditText messageInput;
	AdView adView;
	Spinner delaySpinner;
	/**
	 * Set only when saving, from the spinner position, and used both as the first delay and in the
	 * runnable's repost.
	 */
	long delayMillis;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on
	 * that thread's looper and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs once per save: it shows the notification for the current style, and the repost it makes
	 * is removed on the next step, so no second notification follows. finish() does not cancel a
	 * posted runnable, so it still fires after the screen is gone.
	 */
	private final Runnable replyRunnable = new Runnable() {

		@Override
		public void run() {

			// ////////HIKE////////////

			if (GridFragment.styleCode == 1) {
				playHikeNotification();
			}
			// /////////////MESSENGER//////////
			else if (GridFragment.styleCode == 2) {
				playMessengerNotification();
			}
			// /////////LINE/////////////////

			else if (GridFragment.styleCode == 3) {
				playLineNotification();
			}
			// /////////telegram///////////////

			else if (GridFragment.styleCode == 4) {
				playTelegramNotification();
			}
			// /////////sms///////////////

			else if (GridFragment.styleCode == 5) {
				playSmsNotification();
			}
			// /////////whatsapp////////////

			else if (GridFragment.styleCode == 6) {
				playWhatsAppNotification();
			}
			// The repost and the removal right after it cancel each other, leaving nothing queued.
			try {
				handler.postDelayed(replyRunnable, delayMillis);
			} catch (Exception e) {
			}
			try {
				handler.removeCallbacks(replyRunnable);
			} catch (Exception e) {
			}
		}
	};
	String selectedText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsmain);
		// Filled only on save, from every stored entry.
		savedMessages = new ArrayList<String>();
		database = new FakeCallDatabase(getApplicationContext());
		saveButton = (Button) findViewById(R.id.save);
		addButton = (Button) findViewById(R.id.add);
		messageList = (ListView) findViewById(R.id.smslist);
		headingLayout = (RelativeLayout) findViewById(R.id.headingLayout);
		headingLayout1 = (RelativeLayout) findViewById(R.id.headingLayout1);
		mainLayout = (RelativeLayout) findViewById(R.id.main);
		relt1Layout = (RelativeLayout) findViewById(R.id.relt1);
		crackLayout = (RelativeLayout) findViewById(R.id.cracklay);

		messageInput = (EditText) findViewById(R.id.msg);
		nameInput = (EditText) findViewById(R.id.et1);
		numberInput = (EditText) findViewById(R.id.et2);
		profileImage = (ImageView) findViewById(R.id.imgview);
		addContactButton = (Button) findViewById(R.id.addcontact);
		delaySpinner = (Spinner) findViewById(R.id.fspinner);
		addImageButton = (Button) findViewById(R.id.add1);
		profileImage.setImageResource(R.drawable.contactpic);
		// Shows the shared list as it stands on entry, which may still hold messages from an
		// earlier unsaved-but-kept session or from a save.
		adapter = new SmsMessageAdapter(getApplicationContext(),
				GridFragment.messages);
		messageList.setAdapter(adapter);
		try {
			// The extra is the stored name of an entry to edit; with no extras the next call
			// throws and the catch below resets the picture to the default.
			Bundle extras = getIntent().getExtras();
			String fakeName = extras.getString("position");
			cursor = database.getFakeByName(fakeName);
			// The columns are read without moving the cursor here, so this relies on getFakeByName
			// having positioned it on the matching row.
			if (cursor.getCount() != 0) {
				// Column 1 goes both to fakeNumber and to the name field, and column 2 to fakeName
				// and the number field; the save handler assigns them the same way, so an entry
				// round-trips unchanged.
				GridFragment.fakeNumber = cursor.getString(1);
				GridFragment.fakeName = cursor.getString(2);
				nameInput.setText(cursor.getString(1));
				numberInput.setText(cursor.getString(2));
				// This literal path marks the bundled default picture; any other value is treated
				// as a URI or file path and loaded with setImageURI.
				if (cursor.getString(3).equals(
						"res/drawable-hdpi-v4/contactpic.png")) {
					profileImage.setImageResource(R.drawable.contactpic);
					GridFragment.leftImagePath = cursor.getString(3);
				}

				else {
					profileImage.setImageURI(Uri.parse(cursor.getString(3)));
					GridFragment.leftImagePath = cursor.getString(3);
				}
				// Column 5 holds the messages saved as encoded pieces joined by commas, and column
				// 6 the spinner position.
				String messageData = cursor.getString(5);
				// An empty saved string gives no messages.
				String[] messageArray = messageData.isEmpty() ? new String[0]
						: messageData.split(",");
				// Replaces whatever the shared list held with the stored messages, so reopening an
				// entry does not duplicate them.
				GridFragment.messages.clear();
				for (int i = 0; i < messageArray.length; i++) {
					// Undoes encodeMessage from the save handler, restoring any commas inside a
					// message.
					messageArray[i] = FakeCallDatabase.decodeMessage(messageArray[i]);

					// Image messages are stored as their file path, so a piece such as
					// "/storage/emulated/0/DCIM/a.jpg" reloads as an image message (last argument
					// true) and anything else as text. Timestamps are not stored, so every
					// reloaded message gets the current time.
					if (messageArray[i].startsWith("/storage/emulated/0")) {
						currentMessage = new ChatMessage(cursor.getString(1),
								messageArray[i], new SimpleDateFormat(
										"hh:mm a").format(new Date()), false,
								true);
					}

					else {
						currentMessage = new ChatMessage(cursor.getString(1),
								messageArray[i], new SimpleDateFormat(
										"hh:mm a").format(new Date()), false,
								false);
					}

					// onCreate runs on the UI thread, so runOnUiThread inside addMessage adds each
					// message at once, in order.
					addMessage(currentMessage);

				}
				// A fresh adapter over the same list, set after all messages are in.
				adapter = new SmsMessageAdapter(getApplicationContext(),
						GridFragment.messages);
				messageList.setAdapter(adapter);
				// Restores the delay choice; the save handler maps this position to milliseconds.
				delaySpinner.setSelection(cursor.getInt(6));
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure while loading leaves the default picture and marks it with the same
			// literal path the notifiers compare against.
			profileImage.setImageResource(R.drawable.contactpic);
			GridFragment.leftImagePath = "res/drawable-hdpi-v4/contactpic.png";
		}
		try {
			adView = (AdView) findViewById(R.id.adView);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {

		}
		try {
			View top = findViewById(R.id.top);
			// The top view stays visible only while SampleCirclesDefault.connected is true.
			if (SampleCirclesDefault.connected == false) {
				top.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		// Codes 1, 2, 3, 4 and 6 restyle the screen; code 5 keeps the layout's own look.
		if (GridFragment.styleCode == 1) {
			mainLayout.setBackgroundColor(Color.parseColor("#e8e3d8"));
			headingLayout
					.setBackgroundResource(R.drawable.headingbackground_hike);
			headingLayout1
					.setBackgroundResource(R.drawable.headingbackground_hike);
			relt1Layout
					.setBackgroundResource(R.drawable.topcornerbackground_hike);
			crackLayout
					.setBackgroundResource(R.drawable.topcornerbackground_hike);
			addButton.setBackgroundResource(R.drawable.x7);
			addImageButton.setBackgroundResource(R.drawable.a7);
			saveButton.setBackgroundResource(R.drawable.btn_hike);

		} else if (GridFragment.styleCode == 2) {
			mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			headingLayout
					.setBackgroundResource(R.drawable.headingbackground_messanger);
			headingLayout1
					.setBackgroundResource(R.drawable.headingbackground_messanger);
			relt1Layout
					.setBackgroundResource(R.drawable.topcornerbackground_messanger);
			crackLayout
					.setBackgroundResource(R.drawable.topcornerbackground_messanger);
			addButton.setBackgroundResource(R.drawable.x6);
			addImageButton.setBackgroundResource(R.drawable.a6);
			saveButton.setBackgroundResource(R.drawable.btn_messanger);
		} else if (GridFragment.styleCode == 3) {
			mainLayout.setBackgroundResource(R.drawable.linebg);
			headingLayout
					.setBackgroundResource(R.drawable.headingbackground_line);
			headingLayout1
					.setBackgroundResource(R.drawable.headingbackground_line);
			relt1Layout
					.setBackgroundResource(R.drawable.topcornerbackground_line);
			crackLayout
					.setBackgroundResource(R.drawable.topcornerbackground_line);
			addButton.setBackgroundResource(R.drawable.x9);
			addImageButton.setBackgroundResource(R.drawable.a9);
			saveButton.setBackgroundResource(R.drawable.btn_line);
		} else if (GridFragment.styleCode == 4) {
			mainLayout.setBackgroundResource(R.drawable.bgwechat);
			headingLayout
					.setBackgroundResource(R.drawable.headingbackground_telegram);
			headingLayout1
					.setBackgroundResource(R.drawable.headingbackground_telegram);
			relt1Layout
					.setBackgroundResource(R.drawable.topcornerbackground_telegram);
			crackLayout
					.setBackgroundResource(R.drawable.topcornerbackground_telegram);
			addButton.setBackgroundResource(R.drawable.x2);
			addImageButton.setBackgroundResource(R.drawable.a2);
			saveButton.setBackgroundResource(R.drawable.btn_line);
		} else if (GridFragment.styleCode == 6) {
			mainLayout.setBackgroundResource(R.drawable.whatsbg);
			headingLayout
					.setBackgroundResource(R.drawable.headingbackground_whatsapp);
			headingLayout1
					.setBackgroundResource(R.drawable.headingbackground_whatsapp);
			relt1Layout
					.setBackgroundResource(R.drawable.topcornerbackground_whatsapp);
			crackLayout
					.setBackgroundResource(R.drawable.topcornerbackground_whatsapp);
			addButton.setBackgroundResource(R.drawable.x1);
			addImageButton.setBackgroundResource(R.drawable.a1);
			saveButton.setBackgroundResource(R.drawable.btn_whatsapp);
			saveButton.setTextColor(Color.parseColor("#ffffff"));
		}

		addContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking from phone-typed contact data returns rows that carry a NUMBER column,
				// which onActivityResult reads under contactRequestCode.
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(intent, contactRequestCode);
			}
		});
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 2 leads to the crop step in onActivityResult, which sets the profile
				// picture.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
			}
		});
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captures the item before a dialog opens, since the dialogs act on these fields
				// rather than on their own arguments.
				selectedIndex = position;
				ChatMessage message = GridFragment.messages.get(position);
				selectedText = message.getMessage();
				selectedName = message.getSender();
				// Image messages get a dialog without the edit option, as only text can be edited.
				if (message.isImage()) {
					showRemoveOptions();

				} else {
					showMessageOptions();
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks message, then name, then number, and marks only the first empty field, so
				// one tap shows one error.
				if (messageInput.getText().toString().trim().equals("")) {
					messageInput.setError("Enter  msg");
				} else if (nameInput.getText().toString().trim().equals("")) {
					nameInput.setError("Enter  name");
				} else if (numberInput.getText().toString().trim().equals("")) {
					numberInput.setError("Enter phone number");
				} else {
					// The sender is the name field's trimmed text; the final false marks a text
					// message.
					currentMessage = new ChatMessage(nameInput.getText()
							.toString().trim(), messageInput.getText()
							.toString().trim(), new SimpleDateFormat(
							"hh:mm a").format(new Date()), false, false);
					addMessage(currentMessage); // methode to create and add msg

					messageInput.setText(null);
				}
			}
		});
		addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// An image message also needs a sender, so the name and number are checked before
				// the gallery opens.
				if (nameInput.getText().toString().trim().equals("")) {
					nameInput.setError("Enter  name");
				} else if (numberInput.getText().toString().trim().equals("")) {
					numberInput.setError("Enter phone number");
				} else {
					pickImageForMessage();
				}
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the session as saved, so the back dialog keeps the shared list for the
				// scheduled notification.
				GridFragment.historyEnabled = true;
				String selectedMessages = "";
				// The list is serialized before validation, but the result is used only if every
				// check below passes.
				GridFragment.fakeNumber = nameInput.getText().toString().trim();
				GridFragment.fakeName = numberInput.getText().toString().trim();

				for (int i = 0; i < GridFragment.messages.size(); i++) {
					ChatMessage message = GridFragment.messages.get(i);
					// Messages are joined with a trailing comma, e.g. "hi" and "bye" give
					// "hi,bye,". onCreate splits on "," and String.split drops the trailing empty
					// piece, so that reloads as two messages. encodeMessage keeps a comma within a
					// message from splitting it.
					selectedMessages = selectedMessages
							+ FakeCallDatabase.encodeMessage(message.getMessage()) + ",";
				}
				// Name, number, then a non-empty list are required; a failure here leaves the
				// activity open and schedules nothing.
				if (nameInput.getText().toString().trim().equals("")) {
					nameInput.setError("Enter  name");
				} else if (numberInput.getText().toString().trim().equals("")) {
					numberInput.setError("Enter phone number");
				} else if (GridFragment.messages.size() == 0) {
					Toast.makeText(getApplicationContext(),
							"Messages should not be null", Toast.LENGTH_LONG).show();
				} else {

					// Stored in GridFragment as well as used here, and written to the database
					// below.
					GridFragment.delayPosition = delaySpinner
							.getSelectedItemPosition();
					// Spinner position to delay in milliseconds: 0 to 5 give 5 s, 10 s, 30 s, 1
					// min, 2 min and 5 min; 6 gives 360000; 7 and 8 give 15 and 30 min; any other
					// position gives one hour. For example position 3 sets 60000, so the
					// notification appears a minute after saving.
					if (GridFragment.delayPosition == 0) {
						delayMillis = 5000;
					} else if (GridFragment.delayPosition == 1) {
						delayMillis = 10000;
					} else if (GridFragment.delayPosition == 2) {
						delayMillis = 30000;
					} else if (GridFragment.delayPosition == 3) {
						delayMillis = 60000;
					} else if (GridFragment.delayPosition == 4) {
						delayMillis = 120000;
					} else if (GridFragment.delayPosition == 5) {
						delayMillis = 300000;
					} else if (GridFragment.delayPosition == 6) {
						delayMillis = 360000;
					} else if (GridFragment.delayPosition == 7) {
						delayMillis = 900000;
					} else if (GridFragment.delayPosition == 8) {
						delayMillis = 1800000;
					} else {
						delayMillis = 3600000;
					}

					// Posted before the database write, so the notification is scheduled even if
					// the write fails.
					handler.postDelayed(replyRunnable, delayMillis);
					try {
						// Any exception while reading the stored entries is ignored and leaves
						// savedMessages with whatever was read.
						cursor = database.getAllFakes();
						try {
							// Reads before advancing, so the first value comes from the row the
							// query left the cursor on.
							do {
								savedMessages.add(cursor.getString(1));
							} while (cursor.moveToNext());
						} finally {
							cursor.close();
						}
					} catch (Exception e) {

					}
					// An entry counts as existing when a stored column-1 value equals the name
					// field's text held in fakeNumber; duplicates only set the same flag.
					boolean alreadyExist = false;
					for (int i = 0; i < savedMessages.size(); i++) {
						if (savedMessages.get(i).equals(GridFragment.fakeNumber)) {
							alreadyExist = true;
						}
					}
					// Both branches pass the same values; an existing entry is updated in place, a
					// new one inserted.
					if (alreadyExist) {
						if (GridFragment.leftImagePath != null) {
							// The string of the contactpic drawable resource, passed as the fourth
							// argument and, when no picture is set, as the picture path too.
							String defaultImgPath = getResources().getString(
									R.drawable.contactpic);

							database.updateFake(GridFragment.fakeNumber,
									GridFragment.fakeName,
									GridFragment.leftImagePath,
									defaultImgPath, selectedMessages,
									GridFragment.delayPosition);
						} else {
							String defaultImgPath = getResources().getString(
									R.drawable.contactpic);
							database.updateFake(GridFragment.fakeNumber,
									GridFragment.fakeName, defaultImgPath,
									defaultImgPath, selectedMessages,
									GridFragment.delayPosition);
						}

					} else {
						if (GridFragment.leftImagePath != null) {
							String defaultImgPath = getResources().getString(
									R.drawable.contactpic);

							database.insertFake(GridFragment.fakeNumber,
									GridFragment.fakeName,
									GridFragment.leftImagePath,
									defaultImgPath, selectedMessages,
									GridFragment.delayPosition);
						} else {
							String defaultImgPath = getResources().getString(
									R.drawable.contactpic);
							database.insertFake(GridFragment.fakeNumber,
									GridFragment.fakeName, defaultImgPath,
									defaultImgPath, selectedMessages,
									GridFragment.delayPosition);
						}
					}

					// Shown after either branch, then the activity closes while the handler keeps
					// the posted reply.
					Toast.makeText(getApplicationContext(),
							"inserted successfully", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	/**
	 * Builds a one-shot notification that opens TeleMain when tapped, titled with the name field
	 * and showing the first message or a photo line for image messages.
	 */
	public void playTelegramNotification() {
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, TeleMain.class);
		// The same request code 0 and FLAG_UPDATE_CURRENT are used by every notifier, so a new one
		// updates the extras of any earlier pending intent for the same target.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			// Only the first message of the shared list is announced; with an empty list get
			// throws and the catch shows nothing.
			ChatMessage message = GridFragment.messages.get(0);

			if (!message.equals(null)) {
				if (message.isImage()) {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.notitele)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText("Sent you a photo")
							.setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// Notification id 0 is shared by all notifiers, so each new notification
					// replaces the previous one.
					notificationManager.notify(0, notification.build());
				} else {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.notitele)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText(message.getMessage())
							.setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens AndroidSMSMain on tap and always shows the first message's text, with no separate
	 * image case.
	 */
	public void playSmsNotification() {
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, AndroidSMSMain.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			ChatMessage message = GridFragment.messages.get(0);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.msgnot)
					.setContentTitle(nameInput.getText().toString().trim())
					.setContentText(message.getMessage()).setSound(notificationSound);
			notification.setContentIntent(pendingIntent);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(0, notification.build());
		} catch (Exception e) {

		}
	}

	/**
	 * Opens WhatsAppMain on tap; the text case adds the whatlarge picture as large icon, while the
	 * image case shows "Image" with none.
	 */
	public void playWhatsAppNotification() {
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, WhatsAppMain.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			ChatMessage message = GridFragment.messages.get(0);

			if (!message.equals(null)) {
				if (message.isImage()) {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.notifiwhats)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText("Image").setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				} else {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.notifiwhats)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText(message.getMessage())
							.setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(BitmapFactory.decodeResource(
							getResources(), R.drawable.whatlarge));
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens HikeAct on tap and uses the hike picture as large icon in both the image and text
	 * cases.
	 */
	public void playHikeNotification() {
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent(this, HikeAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			ChatMessage message = GridFragment.messages.get(0);
			if (!message.equals(null)) {
				if (message.isImage()) {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.hikesmall)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText("Image").setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(BitmapFactory.decodeResource(
							getResources(), R.drawable.hike));
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				} else {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.hikesmall)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText(message.getMessage())
							.setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(BitmapFactory.decodeResource(
							getResources(), R.drawable.hike));
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens MessengerAct on tap, adds a "Like" action that fires the same pending intent, and uses
	 * the contact picture as large icon.
	 */
	public void playMessengerNotification() {
		Bitmap bmImg = null;
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// A non-default path is tried first as a plain file and, if that yields no bitmap, as a
		// content URI such as a contact photo; if both fail the large icon stays null.
		if (!GridFragment.leftImagePath
				.equals("res/drawable-hdpi-v4/contactpic.png")) {

			try {
				File imgFile = new File(GridFragment.leftImagePath);
				String imgPath = imgFile.getAbsolutePath();
				bmImg = BitmapFactory.decodeFile(imgPath);
				if (bmImg == null) {
					bmImg = MediaStore.Images.Media
							.getBitmap(getContentResolver(),
									Uri.parse(GridFragment.leftImagePath));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The default picture path maps to a bundled Messenger-style default image rather than
			// the contact placeholder.
			bmImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.msg_default);
		}
		Intent intent = new Intent(this, MessengerAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			ChatMessage message = GridFragment.messages.get(0);
			if (!message.equals(null)) {
				if (message.isImage()) {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.messegesmall)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText("Image").setSound(notificationSound)
							.addAction(R.drawable.mlike, "Like", pendingIntent);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(bmImg);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				} else {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.messegesmall)
							.setContentTitle(nameInput.getText().toString().trim())
							.setContentText(message.getMessage())
							.setSound(notificationSound);
					// The action shares the content intent, so tapping either opens the same
					// screen.
					notification.setContentIntent(pendingIntent).addAction(
							R.drawable.mlike, "Like", pendingIntent);
					notification.setLargeIcon(bmImg);

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Opens LineAct on tap with the fixed title "LINE", puts the name into the text, and loads the
	 * large icon from the contact picture as the Messenger notifier does.
	 */
	public void playLineNotification() {
		Bitmap bmImg = null;
		Uri notificationSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (!GridFragment.leftImagePath
				.equals("res/drawable-hdpi-v4/contactpic.png")) {

			try {
				File imgFile = new File(GridFragment.leftImagePath);
				String imgPath = imgFile.getAbsolutePath();
				bmImg = BitmapFactory.decodeFile(imgPath);
				if (bmImg == null) {
					bmImg = MediaStore.Images.Media
							.getBitmap(getContentResolver(),
									Uri.parse(GridFragment.leftImagePath));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			bmImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.line_default);
		}
		Intent intent = new Intent(this, LineAct.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			ChatMessage message = GridFragment.messages.get(0);
			if (!message.equals(null)) {
				if (message.isImage()) {
					// Image messages read as "<name> sent a photo"; text messages below read as
					// "<name> : <message>".
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.linesmall)
							.setContentTitle("LINE")
							.setContentText(
									nameInput.getText().toString().trim()
											+ " sent a photo").setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(bmImg);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				} else {
					NotificationCompat.Builder notification = new NotificationCompat.Builder(
							this)
							.setSmallIcon(R.drawable.linesmall)
							.setContentTitle("LINE")
							.setContentText(
									nameInput.getText().toString().trim()
											+ " : " + message.getMessage())
							.setSound(notificationSound);
					notification.setContentIntent(pendingIntent);
					notification.setLargeIcon(bmImg);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0, notification.build());
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Appends to the shared list and refreshes the list view; runOnUiThread lets it be called from
	 * any thread, and on the UI thread it runs at once.
	 */
	private void addMessage(final ChatMessage message) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GridFragment.messages.add(message);
				adapter.notifyDataSetChanged();
			}

		});

	}

	/**
	 * Picks a gallery image to send as a message rather than as the profile picture.
	 */
	private void pickImageForMessage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// 06 is an octal literal equal to 6, which onActivityResult matches with the same literal.
		startActivityForResult(intent, 06);
	}

	/**
	 * Ignores cancelled results. The first two request codes are exclusive, while the crop and
	 * contact checks are separate ifs that also compare against the current request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 2) {
				// Records which source set the profile picture: 2, then 3 after cropping, or the
				// contact code 5.
				GridFragment.leftImageSource = requestCode;
				Uri selectedImage = data.getData();
				// Reads the file path from the DATA column of the picked image; the crop itself is
				// driven by the content URI.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imagePath = cursor.getString(columnIndex);
				cursor.close();
				cropImage(selectedImage);
			} else if (requestCode == 06) {

				// An image message stores the file path from the DATA column, the form onCreate
				// recognises by its storage prefix.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String imgDecodableString = cursor.getString(columnIndex);
				cursor.close();
				// A row without a path adds nothing.
				if (imgDecodableString == null) {
					return;
				}

				// Image messages are attributed to the name field like text messages; the final
				// true marks it as an image.
				currentMessage = new ChatMessage(nameInput.getText().toString()
						.trim(), imgDecodableString, new SimpleDateFormat(
						"hh:mm a").format(new Date()), false, true);
				addMessage(currentMessage); // methode to create and add msg

				messageInput.setText(null);
			}
			// cropRequestCode is 3 only after cropImage ran, so a result with 0 would also land
			// here.
			if (requestCode == cropRequestCode) {
				GridFragment.leftImageSource = requestCode;

				try {
					// The crop was launched with return-data, so the cropped bitmap arrives in the
					// "data" extra.
					Bundle extras = data.getExtras();
					GridFragment.leftImage = extras.getParcelable("data");
					// Names the file from the current time as picture_yyyyMMddTHHmmss.jpg, one
					// file per second of saving.
					String fileName = "picture_"
							+ new SimpleDateFormat("yyyyMMdd'T'HHmmss")
									.format(new Date()) + ".jpg";
					String ExternalStorageDirectoryPath = Environment
							.getExternalStorageDirectory().toString();

					String targetPath = ExternalStorageDirectoryPath
							+ "/FakeChat/Media/profilepics";
					// Creates the FakeChat/Media/profilepics folder under external storage if it
					// is missing.
					new File(targetPath).mkdirs();
					File file = new File(targetPath, fileName);
					if (file.exists()) {
						file.delete();
					}
					try {
						FileOutputStream fos = new FileOutputStream(file);
						try {
							// Writes the bitmap as JPEG at quality 90; the stream is closed in
							// finally even if compression throws.
							GridFragment.leftImage.compress(Bitmap.CompressFormat.JPEG, 90,
									fos);
							fos.flush();
						} finally {
							fos.close();
						}
						// The path is set only once the file is written.
						GridFragment.leftImagePath = file.getPath();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				// The cropped bitmap is shown even when writing the file failed, in which case
				// leftImagePath keeps its earlier value.
				profileImage.setImageBitmap(GridFragment.leftImage);
			}
			// Fills the name, number and picture from the picked contact row.
			if (requestCode == contactRequestCode) {
				GridFragment.leftImageSource = requestCode;
				try {
					Uri contactData = data.getData();
					String name = null;
					String phone = null;
					// A null projection returns every column, including the display name, number
					// and photo URI read below.
					Cursor c = getContentResolver().query(contactData, null,
							null, null, null);
					try {
					if (c.getCount() > 0) {

						// Walks every returned row; each overwrites the fields, so the last row's
						// values remain.
						while (c.moveToNext()) {
							name = c.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
							phone = c
									.getString(c
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							GridFragment.leftImagePath = c
									.getString(c
											.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO_URI));

							nameInput.setText(name);
							numberInput.setText(phone);
							// A contact without a photo falls back to the placeholder picture and
							// the resource path string of that drawable.
							if (GridFragment.leftImagePath != null) {
								profileImage.setImageURI(Uri
										.parse(GridFragment.leftImagePath));
							} else {
								profileImage.setImageResource(R.drawable.contactpic);
								GridFragment.leftImagePath = getResources().getString(
										R.drawable.contactpic);
							}

						}
					}
					} finally {
						c.close();
					}

				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Lets the user rewrite the tapped text message; the new message replaces the old one at
	 * selectedIndex.
	 */
	public void showEditDialog() {
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog, null);
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(
				this);
		alertDialogBuilderUserInput.setView(dialogView);
		final EditText input = (EditText) dialogView
				.findViewById(R.id.editTextDialogUserInput);
		// Prefilled with the tapped message's text from the list click.
		input.setText(selectedText);
		// Not cancelable, so the dialog closes only through OK or Cancel.
		alertDialogBuilderUserInput
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogBox,
									int id) {
								selectedText = input.getText().toString().trim();

								// The edited message keeps the original sender but gets the
								// current time, and is always a text message.
								currentMessage = new ChatMessage(selectedName,
										selectedText, new SimpleDateFormat(
												"hh:mm a").format(new Date()),
										false, false);
								// Removing then inserting at the same index keeps the message's
								// position in the list.
								GridFragment.messages.remove(selectedIndex);
								GridFragment.messages.add(selectedIndex, currentMessage);
								adapter.notifyDataSetChanged();
							}
						})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogBox,
									int id) {
								dialogBox.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilderUserInput.create();
		alertDialog.show();
	}

	/**
	 * Offers edit, remove one, remove all and cancel for a text message; the choice is matched by
	 * its label.
	 */
	public void showMessageOptions() {
		final CharSequence[] options = { "Edit Message", "Remove",
				"Remove all", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Modify Msg");
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Removes the item captured in selectedIndex by the last list tap.
				if (options[position].equals("Remove")) {
					GridFragment.messages.remove(selectedIndex);
					adapter.notifyDataSetChanged();

				} else if (options[position].equals("Edit Message")) {
					showEditDialog();
				}

				else if (options[position].equals("Cancel")) {
					dialog.dismiss();
				} else if (options[position].equals("Remove all")) {
					GridFragment.messages.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.show();
	}

	/**
	 * The same dialog as for text messages, without the edit option, for image messages.
	 */
	public void showRemoveOptions() {
		final CharSequence[] options = { "Remove", "Remove all", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Modify Msg");
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				if (options[position].equals("Remove")) {
					GridFragment.messages.remove(selectedIndex);
					adapter.notifyDataSetChanged();

				} else if (options[position].equals("Cancel")) {
					dialog.dismiss();
				} else if (options[position].equals("Remove all")) {
					GridFragment.messages.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
		builder.show();
	}

	/**
	 * Launches the system crop activity on the picked image, asking for a square 128 by 128 bitmap
	 * returned inline.
	 */
	private void cropImage(Uri selectedImage) {
		// Set before launching so onActivityResult recognises the crop result under code 3.
		cropRequestCode = 3;
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(selectedImage, "image/*");
			cropIntent.putExtra("crop", "true");
			// A 1:1 aspect with a 128 by 128 output keeps the returned bitmap small enough to
			// travel in the result intent.
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 128);
			cropIntent.putExtra("outputY", 128);
			// Asks for the bitmap itself in the result, read from the "data" extra in
			// onActivityResult.
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, cropRequestCode);
		} catch (ActivityNotFoundException anfe) {

		}
	}

	/**
	 * Asks before leaving; only the "Yes" button closes the screen.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder exitDialog = new AlertDialog.Builder(CustomSms.this);
		exitDialog.setTitle("Exit");
		exitDialog.setMessage("Do you want to exit?");
		exitDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						// If nothing was saved, the shared list is cleared and leftImageSource set
						// to 10 so the next screen starts empty; after a save the list is kept for
						// the scheduled notification, which reads its first message.
						if (GridFragment.historyEnabled == false) {
							GridFragment.leftImageSource = 10;
							GridFragment.messages.clear();

						}

						finish();
					}
				});
		exitDialog.setNegativeButton("No", null);
		exitDialog.show();
	}

}
