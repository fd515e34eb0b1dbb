/*
 * Runs a scripted chat screen: the first entry of GridFragment.messages appears as an incoming
 * message on open, and each text the user sends or picture the user picks is answered after a
 * delay by the next scripted entry, while any remain. Index marks the last scripted entry shown. A
 * main-thread Handler delays autoReplyTask, and addMessage both appends to the list behind the
 * adapter and cancels any pending reply, so each new send restarts the wait. The status line moves
 * between "online", "typing..." and a last-seen time depending on whether scripted entries remain.
 * The nested adapter draws a right or left bubble per message and shows picture messages from
 * their file paths at reduced size.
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

public class TeleMain extends Activity {

	/** this displays received and sent messages */
	private ListView messageList;
	/** contains the messages shown in the list */
	private List<ChatMessage> messages;
	/** message list adapter */
	private MessageListAdapter adapter;
	/** profile pic of person */
	ImageView profilePic;
	/** contact name text */
	TextView contactNameView;
	/** contact status text */
	TextView statusView;
	/** input field for the message to send */
	private EditText inputField;
	/** text of the auto reply message */
	String messageText;
	/** sender of the auto reply message */
	String sender;
	/**
	 * Whether the scripted entry being shown is a picture; it is copied into the rebuilt message.
	 */
	boolean isImage;
	private ImageView sendButton;
	ImageView attachButton;
	/** current message */
	ChatMessage currentMessage;
	/**
	 * Set only when a custom profile photo loads; the default picture path leaves it null.
	 */
	CircleDrawable profileDrawable;
	/*** refresh interval*/
	private Handler handler = new Handler();
	/**
	 * Delay between a send or picture pick and the scripted reply: 4000 ms is four seconds.
	 */
	long refreshIntervalMillis = 4000;
	/*** first message appears and next messages appears in sequence*/
	int Index = 0;
	/**
	 * Read from the launching intent's "name" extra in onCreate.
	 */
	private String extraName = null;
	
	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(autoReplyTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		AlertDialog.Builder	 builder;
		builder = new AlertDialog.Builder(TeleMain.this);
	    builder.setTitle("Exit");
	    builder.setMessage("Do you want to exit?");
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {

	    		finish();
	    	} });
	    	// A null listener means "No" only dismisses the dialog and the chat stays open.
	    	builder.setNegativeButton("No", null);
	    	builder.show();
	}		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature must be requested before setContentView, or the window rejects it.
		setContentView(R.layout.telegrammain);
		
		sendButton = (ImageView) findViewById(R.id.btnsend);
		
		inputField = (EditText) findViewById(R.id.edittextbelow);
		
		messageList = (ListView) findViewById(R.id.list_view_messages);
		
		profilePic = (ImageView) findViewById(R.id.profilepic);
		
		contactNameView = (TextView) findViewById(R.id.contname);
		
		statusView = (TextView) findViewById(R.id.online);
		
		attachButton = (ImageView) findViewById(R.id.attach);
		
		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				Intent intent= new Intent(android.content.Intent.ACTION_PICK,
			    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			    // Request code 6 is the value onActivityResult checks to handle the picked
			    // picture.
			    startActivityForResult(intent, 6);
			}
		});
		
		// Unless the stored left image path is the default entry, a custom photo is loaded; any
		// failure is only logged and the layout's own picture stays.
		if (!GridFragment.leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png"))
	    {
	    	 try
	    	 {
	    	
	    		 Bitmap photo = BitmapFactory.decodeFile(new File(GridFragment.leftImagePath).getAbsolutePath());
	    		 // A null decode means the path is not a readable file, so it is tried as a
	    		 // content URI through the content resolver.
	    		 if (photo == null) photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(GridFragment.leftImagePath));
	    		 profileDrawable = new CircleDrawable(photo);				
	    		 profilePic.setImageDrawable(profileDrawable);
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 e.printStackTrace();
	    	 }
	     }
	     else
	     {
	    	 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.telegram_default);
			 profilePic.setImageBitmap(bitmap);	    		 
	     }
		
		contactNameView.setText(CustomSms.nameInput.getText().toString().trim());
		
		statusView.setText("online");
		
		//removes old notification
		
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
		
		extraName = getIntent().getStringExtra("name");
				
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if(inputField.getText().toString().trim().length()>0)
				{
					
				currentMessage = new ChatMessage("You", inputField.getText().toString().trim(),
						new SimpleDateFormat("hh:mm a").format(new Date()), true, false);
				
				addMessage(currentMessage);
				
					// With three scripted entries and Index 2, 2 + 1 >= 3, so no reply remains and
					// a last-seen time is shown instead of "typing...".
					if (Index + 1 >= GridFragment.messages.size())
					{
						statusView.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));						
					}
					else
					{
						statusView.setText("typing...");	
					}
				
				inputField.setText(null);
				// addMessage already ran here on the UI thread and removed any pending reply, so
				// this post restarts the full four-second wait and repeated sends yield one reply.
				handler.postDelayed(autoReplyTask, refreshIntervalMillis);
				}
			}
		});
		
		// instantiate list of messages
		messages = new ArrayList<ChatMessage>();
		
		// instantiate the adapter
		adapter = new MessageListAdapter(this, messages);
		
		// hook up the adapter to the listview
		messageList.setAdapter(adapter);
		
		// An empty scripted list throws here and the exception is swallowed, leaving the chat
		// empty; later replies still start at Index 1.
		try
		{
		currentMessage = GridFragment.messages.get(Index);
		
		messageText = currentMessage.getMessage();
		
		sender = currentMessage.getSender();
		
		isImage = currentMessage.isImage();
		
		// Rebuilt with the current time and isSelf false so it shows as an incoming bubble; this
		// first entry keeps its scripted sender, unlike later replies.
		currentMessage = new ChatMessage(sender, messageText, new SimpleDateFormat("hh:mm a").format(new Date()), false,
				isImage);
        addMessage(currentMessage);	
		}
		catch(Exception e)
		{
			
		}
	}
	
	// add message to list and update adapter
	private void addMessage(final ChatMessage message) {
		// Called on the UI thread, runOnUiThread runs the action at once, so the list change and
		// the cancel finish before the caller continues; from another thread the action is queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(message);
				adapter.notifyDataSetChanged();
				try
				{
				handler.removeCallbacks(autoReplyTask);
				}
				catch(Exception e)
				{
					
				}
			}
		});
	}
	
	/**
	 * posts the next scripted reply
	 */	 
	private final Runnable autoReplyTask = new Runnable() {
		public void run() {
		
			// Index 0 is shown in onCreate, so replies start at 1. An index past the end shows
			// "Last seen" and the toast instead.
			Index = Index + 1;
			
			try
			{
			
			// With three scripted entries, the third run raises Index to 3, which is past the end,
			// so only the last-seen status and toast appear and no message is added.
			if (Index == 0 || Index >= GridFragment.messages.size())
			{				
				statusView.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));
				
				Toast.makeText(getApplicationContext(), "No Messages..", 2000).show();
			}
			else
			{				
				currentMessage = GridFragment.messages.get(Index);
				
				messageText = currentMessage.getMessage();
				
				// Replies use GridFragment.fakeNumber as sender rather than the entry's own
				// sender.
				sender = GridFragment.fakeNumber;
				
				isImage = currentMessage.isImage();
				
				currentMessage = new ChatMessage(sender, messageText, new SimpleDateFormat("hh:mm a").format(new Date()), false,
						isImage);
		        addMessage(currentMessage);
		        
		        // With three entries, Index 2 is the last one, so 2 + 1 == 3 sets a last-seen
		        // time; earlier replies set "online".
		        if (Index + 1 == GridFragment.messages.size())
				{
					statusView.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));						
				}
				else
				{
					statusView.setText("online");	
				}
		        playNotificationSound();
			}
			}
			catch(Exception e)
			{
				
			}
			
			// The removal just below cancels this repost, so each scheduled run adds at most one
			// reply; the next run comes only from another send or pick.
			handler.postDelayed(this, refreshIntervalMillis);
		    
			try
			{
			handler.removeCallbacks(autoReplyTask);
			}
			catch(Exception e)
			{
				
			}
		}
	};
	
	public void playNotificationSound() 
	{
		try 
		{
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					notification);
			// Any failure to fetch or play the default notification tone is only logged.
			r.play();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {        
	   try
	   {
		 super.onActivityResult(requestCode, resultCode, data);
	     if(requestCode == 6)
	     {
	       // A cancelled pick gives null data; the exception is caught by the outer handler and
	       // nothing is added.
	       Uri selectedImage = data.getData();
	       
	       String[] filePathColumn = { MediaStore.Images.Media.DATA };

	       // The DATA column gives a filesystem path, which the adapter later decodes directly.
	       Cursor cursor = getContentResolver().query(
	                               selectedImage, filePathColumn, null, null, null);
	       String picturePath;
	       try {
	         cursor.moveToFirst();

	         int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	         picturePath = cursor.getString(columnIndex);
	       } finally {
	         cursor.close();
	       }
	       // A row without a path adds nothing.
	       if (picturePath == null) {
	         return;
	       }
	       
	       // The picture's path is stored as the message text with isSelf and isImage both true,
	       // so the adapter draws it as a sent picture.
	       currentMessage = new ChatMessage("you", picturePath, new SimpleDateFormat("hh:mm a").format(new Date()), true,
					true);
	       
	       addMessage(currentMessage);			
			// Same status rule as a text send: last-seen if no scripted entry remains, otherwise
			// "typing...".
			if (Index + 1 >= GridFragment.messages.size())
			{
				statusView.setText("Last seen today "+new SimpleDateFormat("hh:mm a").format(new Date()));						
			}
			else
			{
				statusView.setText("typing...");	
			}
			
			inputField.setText(null);
			handler.postDelayed(autoReplyTask, refreshIntervalMillis);
	       
	     }
	   }
	   catch(Exception e)
	   {
		   
	   }	   
	  }
	
	/**
	 * adapter to manage a list of ChatMessage objects
	 */
	public class MessageListAdapter extends BaseAdapter {
		/** current context */
		private Context context;
		/** list of chat messages */
		private List<ChatMessage> items;

		// constructor
		public MessageListAdapter(Context context, List<ChatMessage> items) {
			this.context = context;
			this.items = items;
		}
		/**
		 * Reads the shared activity list, so additions show after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int p) {
			return items.get(p);
		}
		@Override
		public long getItemId(int p) {
			return p;
		}
		
		@SuppressLint("InflateParams") @Override
		public View getView(int p, View cv, ViewGroup parent) {
			// get message to show for this row
			final ChatMessage message = items.get(p);
			// inflate an xml layout for this row
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A fresh view is inflated for every row and cv is never reused, because a sent and a
			// received bubble use different layouts.
			if (items.get(p).isSelf()) cv = inflater.inflate(R.layout.teleright,null);
			else cv = inflater.inflate(R.layout.teleleft, null);
			// displays display message body
			TextView txtMessage = (TextView) cv.findViewById(R.id.txtMsg);
			// displays time
			TextView txtTime = (TextView) cv.findViewById(R.id.timeset);
			// image view for picture messages
			final ImageView image = (ImageView) cv.findViewById(R.id.imageview1);
			// set displayed values in the MSG
			
			TextView timeset1 = null,deliver1 = null, timeset2 = null, deliver2 = null,deliver =null;
			
			RelativeLayout rl=null;
						
			// findViewById returns null for ids the inflated layout lacks; the try blocks below
			// catch the resulting NullPointerException, which also skips the remaining steps of
			// that block.
			try
			{
				timeset1 = (TextView) cv.findViewById(R.id.timeset1);
				 deliver1 = (TextView) cv.findViewById(R.id.deliver1);
				 timeset2 = (TextView) cv.findViewById(R.id.timeset2);
				 deliver2 = (TextView) cv.findViewById(R.id.deliver2);
				 deliver = (TextView) cv.findViewById(R.id.deliver);
				 rl = (RelativeLayout) cv.findViewById(R.id.rl5);
			}
			catch(Exception e)
			{
				
			}
			
			// check image or text
			if (message.isImage())
			{
				try
				{
				// Picture rows show the time and delivery views inside the rl5 group and hide the
				// plain delivery mark.
				timeset2.setVisibility(View.VISIBLE);
				
				rl.setVisibility(View.VISIBLE);
				
				timeset2.setText(message.getTime());
				
				deliver2.setVisibility(View.VISIBLE);
				
				deliver.setVisibility(View.GONE);				
				}
				catch(Exception e)
				{
					
				}
				txtTime.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				// The message text holds a file path, decoded at about 80 by 60 for the bubble;
				// tapping opens FullImage with that path and the sender.
				final File file = new File(message.getMessage());  
				image.setImageBitmap(decodeSampledBitmap(file.getAbsolutePath(),
						80, 60));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, FullImage.class);
						intent.putExtra("path", file.getAbsolutePath());
						intent.putExtra("name", message.getSender());
						startActivity(intent);
					}
				});
				txtTime.setText(message.getTime());
				txtMessage.setVisibility(View.GONE);
			}
			else
			{
				txtTime.setText(message.getTime());
				
				// Texts over 32 characters move the time and delivery mark to the timeset1 and
				// deliver1 views; shorter ones use the inline time and the plain delivery mark.
				if (message.getMessage().length() > 32)
				{	
					try
					{
					timeset1.setVisibility(View.VISIBLE);
					timeset1.setText(message.getTime());
					txtTime.setVisibility(View.GONE);
					deliver.setVisibility(View.GONE);
					deliver1.setVisibility(View.VISIBLE);
					}
					catch(Exception e)
					{
						
					}					
			    }
				else
				{
					try
					{
						txtTime.setVisibility(View.VISIBLE);
						txtTime.setText(message.getTime());
						timeset1.setVisibility(View.GONE);
						deliver1.setVisibility(View.GONE);
						deliver.setVisibility(View.VISIBLE);
					}
					catch(Exception e)
					{
						
					}
				}
				
				txtMessage.setText(message.getMessage());
			}
			return cv;
		}
		
		/**
		 * Decodes twice: first only the bounds, to size the sample factor, then the pixels at that
		 * factor.
		 */
		public Bitmap decodeSampledBitmap(String path, int reqWidth,
				int reqHeight) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}

		/**
		 * Divides the shorter side by its requested size: a 4000 by 3000 image with 80 by 60
		 * requested gives round(3000 / 60) = 50; a 100 by 20 image gives round(20 / 60) = 0, which
		 * the decoder treats like 1.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,
				int reqWidth, int reqHeight) {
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
			// Stays 1 when both sides already fit the requested size.
			return inSampleSize;
		}
	}
}
