/*
 * Simulates a chat thread. The user's typed text or gallery picture appears on the right, and
 * after delayMillis a scripted reply from GridFragment.messages appears on the left with a
 * notification sound. index walks GridFragment.messages: onCreate shows entry 0, and each run of
 * autoReplyTask moves to the next entry until the list runs out. Every row goes through addMessage
 * into the messages list behind MessageAdapter. That adapter picks a left or right layout per row
 * and draws either text or a downscaled picture with rounded corners.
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
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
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

public class LineAct extends Activity {

	private EditText messageInput;
	private ListView messageList;
	private List<ChatMessage> messages;
	private MessageAdapter messageAdapter;
	private ImageView sendButton;
	TextView contactNameView;
	private Handler handler = new Handler();
	/**
	 * Wait, in milliseconds, from a send until autoReplyTask runs.
	 */
	long delayMillis = 4000;
	ImageView attachButton;
	/**
	 * Position in GridFragment.messages of the last scripted message shown; it starts at 0, the
	 * entry onCreate displays.
	 */
	int index=0;
	ChatMessage currentMessage;
	
	/**
	 * Scratch fields that onCreate, autoReplyTask and onActivityResult reuse while building a
	 * ChatMessage.
	 */
	boolean isImage;
	String messageText;
	String contactName;

	@Override
	protected void onDestroy() {
		// A reply still pending would run on the closed screen.
		handler.removeCallbacks(autoReplyTask);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(LineAct.this);
		dialog.setTitle("Exit");
		dialog.setMessage("Do you want to exit?");
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton("No", null);
		dialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.line);
		sendButton = (ImageView) findViewById(R.id.btnSend);
		messageInput = (EditText) findViewById(R.id.inputMsg);
		messageList = (ListView) findViewById(R.id.list_view_messages);
		contactNameView = (TextView) findViewById(R.id.pname);
		attachButton=(ImageView)findViewById(R.id.attach);
		attachButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openGallery=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 6 is matched in onActivityResult, which reads the picked image.
				startActivityForResult(openGallery, 6);
				
			}
		});

		// The header name is read from CustomSms.nameInput, so that view must already exist when
		// this activity starts.
		contactNameView.setText(CustomSms.nameInput.getText().toString().trim());
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any notification posted with id 0.
		nMgr.cancel(0);
		@SuppressWarnings("unused")
		String num = getIntent().getStringExtra("name");
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (messageInput.getText().toString().trim().length() > 0) {
					currentMessage = new ChatMessage(
							"You",
							messageInput.getText().toString()
									.trim(),
							new SimpleDateFormat("hh:mm a")
									.format(new Date()), true, false);
					addMessage(currentMessage);
					messageInput.setText(null);
					// addMessage runs at once on the UI thread and has just removed any pending
					// reply, so only this one stays queued. For example, two sends one second
					// apart give a single reply four seconds after the second send.
					handler.postDelayed(autoReplyTask, delayMillis);

				}
			}
		});
		messages = new ArrayList<ChatMessage>();
		messageAdapter = new MessageAdapter(this, messages);
		messageList.setAdapter(messageAdapter);

		try {
			// The first scripted entry keeps its own sender, while later replies use
			// GridFragment.fakeNumber. If the list is empty this throws and the thread starts
			// blank.
			currentMessage = GridFragment.messages.get(index);
			messageText = currentMessage.getMessage();
			contactName = currentMessage.getSender();
			isImage=currentMessage.isImage();
			currentMessage = new ChatMessage(
					contactName, messageText,
					new SimpleDateFormat("hh:mm a")
							.format(new Date()), false,isImage);
			addMessage(currentMessage);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs once per send. With three scripted messages, the first send shows index 1 and the
	 * second shows index 2. The third send finds index 3 equal to the size and shows the toast.
	 * index keeps growing on later sends, so the toast appears again each time.
	 */
	private final Runnable autoReplyTask = new Runnable() {
		public void run() {
			index++;
			try {
				if (index==0||index>=GridFragment.messages.size()) {
					Toast.makeText(getApplicationContext(),
							"No Messages..", 2000).show();
				} else {
					currentMessage = GridFragment.messages.get(index);
					messageText = currentMessage.getMessage();
					contactName = GridFragment.fakeNumber;
					isImage=currentMessage.isImage();
					currentMessage = new ChatMessage(
							contactName, messageText,
							new SimpleDateFormat("hh:mm a")
									.format(new Date()), false,isImage);
					addMessage(currentMessage);
					playNotificationSound();
				}
			} catch (Exception e) {

			}
			// Posting and then removing at once leaves nothing queued, so the task does not repeat
			// by itself and the next reply waits for another send.
			handler.postDelayed(autoReplyTask, delayMillis);
			try {
				handler.removeCallbacks(autoReplyTask);
			} catch (Exception e) {

			}
		}

	};

	/**
	 * Appends a row and refreshes the list on the UI thread, then drops any queued autoReplyTask.
	 * So callers that want a reply post it after this call.
	 */
	private void addMessage(final ChatMessage receiveMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.add(receiveMsg);
				messageAdapter.notifyDataSetChanged();
				try {
					handler.removeCallbacks(autoReplyTask);
				} catch (Exception e) {

				}

			}
		});
	}

	public void playNotificationSound() {
		try {

			// Plays the default notification sound through a Ringtone; if this fails, it only
			// prints a stack trace.
			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
					alarmSound);
			r.play();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity's messages list by reference, so notifyDataSetChanged after an add shows
	 * the new row.
	 */
	public class MessageAdapter extends BaseAdapter {

		private Context context;
		private List<ChatMessage> messages;
		CircleDrawable roundedDrawable;
		

		public MessageAdapter(Context context, List<ChatMessage> messages) {
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int i) {
			return messages.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {
			// Every call inflates a new row from the layout for its side and ignores convertView,
			// so a row recycled from the other side is never reused.
			final ChatMessage message = (ChatMessage) getItem(i);
			TextView timeset1=null;
			View convertView2;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			if (messages.get(i).isSelf()) {
				convertView2 = inflater.inflate(R.layout.line_right_item, null);
			}
			else{
				convertView2 = inflater.inflate(R.layout.line_left_item, null);
			} 

			// Seting all views and messages
			TextView txtMessage = (TextView) convertView2.findViewById(R.id.txtMsg);
			TextView contactDate = (TextView) convertView2.findViewById(R.id.timeset);
			ImageView msgImage=(ImageView)convertView2.findViewById(R.id.imageview1);
			
			try{
				timeset1=(TextView) convertView2.findViewById(R.id.timeset1);
				
			}
			catch(Exception e){
				
			}
			
			TextView timeset2=null;
			RelativeLayout arrow=null;
			ImageView contactImage=null;;
			TextView deliver2=null;
			TextView deliver=null;
			
			// These lookups sit inside the try. If one returns null, using it throws, and the
			// catch skips the rest of this block.
			try{
				arrow=(RelativeLayout) convertView2.findViewById(R.id.linearrow);
				timeset2=(TextView) convertView2.findViewById(R.id.timeset2);
				contactImage=(ImageView)convertView2.findViewById(R.id.pimg1);
				 deliver2=(TextView) convertView2.findViewById(R.id.deliver2);
				 deliver=(TextView) convertView2.findViewById(R.id.deliver);
			if (!message.isSelf()) {
				// The default marker path selects line_default. Any other value is first decoded
				// as a file path; if that gives no bitmap, it is read as a content URI through
				// MediaStore. The result is shown in a CircleDrawable.
				if(!GridFragment.leftImagePath.equals("res/drawable-hdpi-v4/contactpic.png")){
					Bitmap imageBitmap=null;
					try {
						File file=new File(GridFragment.leftImagePath);
						imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						if(imageBitmap==null){
							imageBitmap=MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(GridFragment.leftImagePath));
						}
					   roundedDrawable = new CircleDrawable(imageBitmap);
					   contactImage.setImageDrawable(roundedDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					contactImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.line_default));
				}
				
			}
			}
			catch(Exception e){
				
			}
			
			if (message.isImage()) {
				try{
				msgImage.setVisibility(View.VISIBLE);
				// For a picture row, the message text holds the file path that onActivityResult
				// stored.
				final File imgFile = new  File(message.getMessage());
				// Decoded for an 80 by 60 target, then given rounded corners; if decoding returns
				// null, the image is cleared.
				Bitmap bitmap=decodeSampledBitmap(imgFile.getAbsolutePath(), 80, 60);
				msgImage.setImageBitmap(bitmap == null ? null : toRoundedBitmap(bitmap));
				msgImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in=new Intent(context, FullImage.class);
						in.putExtra("path", imgFile.getAbsolutePath());
						in.putExtra("name", message.getSender());
						startActivity(in);
						
					}
				});
				// Picture rows hide the text, the arrow and the normal time, and show the time and
				// delivery mark in the second set of views.
				txtMessage.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
				contactDate.setVisibility(View.GONE);
				timeset2.setVisibility(View.VISIBLE);
				timeset2.setText(message.getTime());
				deliver.setVisibility(View.GONE);
				deliver2.setVisibility(View.VISIBLE);
				}
				catch(Exception e){
					
				}
			}
			
			else{
			contactDate.setText(message.getTime());
			
			if(message.isSelf()==false){
				// A received text of 25 or more characters puts the time in timeset1 instead of
				// contactDate. For example, a 30-character reply uses timeset1 and a 10-character
				// one uses contactDate.
				if(message.getMessage().length()>=25)
				{
					try{
					contactDate.setVisibility(View.GONE);
					timeset1.setVisibility(View.VISIBLE);
					timeset1.setText(message.getTime());
					}
					catch(Exception e){
						
					}
				}
				else{
					try{
					timeset1.setVisibility(View.GONE);
					contactDate.setVisibility(View.VISIBLE);
					contactDate.setText(message.getTime());
					}
					catch(Exception e){
						
					}
				}
			}
			else{
				try{
				contactDate.setVisibility(View.VISIBLE);
				contactDate.setText(message.getTime());
				
				}
				catch(Exception e){
					
				}
			}
			
			txtMessage.setText(message.getMessage());
			}

			return convertView2;
		}
		
		
		/**
		 * Returns a copy of the same size in ARGB_8888 with 12-pixel rounded corners. The rounded
		 * rectangle is drawn first, and SRC_IN then keeps source pixels only where that shape was
		 * drawn, which leaves the corners transparent.
		 */
		public Bitmap toRoundedBitmap(Bitmap conBitmap) {
	    	  int widthLight = conBitmap.getWidth();
	          int heightLight = conBitmap.getHeight();

	          Bitmap output = Bitmap.createBitmap(widthLight, heightLight,
	                  Bitmap.Config.ARGB_8888);
	          Canvas canvas = new Canvas(output);
	          
	           final int color =  0xff424242;
	           final Paint paint = new Paint();
	           final Rect rect = new Rect(0, 0, widthLight, heightLight);
	           final RectF rectF = new RectF(rect);

	          paint.setAntiAlias(true);
	          canvas.drawARGB(0, 0, 0, 0);
	          paint.setColor(color);
	          canvas.drawRoundRect(rectF, 12,12, paint);
	          paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	          canvas.drawBitmap(conBitmap, rect, rect, paint);

	          return output;
	    }
		
		/**
		 * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth
		 * and outHeight, and these pick inSampleSize. The second pass decodes the pixels at that
		 * reduced scale.
		 */
		public Bitmap decodeSampledBitmap(String src, int reqWidth, int reqHeight)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(src, options);
		}
		
		/**
		 * Returns 1 when the image already fits. Otherwise it divides the shorter side by its
		 * requested size. For example, 800x600 against 80x60 gives round(600/60)=10, and 600 wide
		 * by 800 tall gives round(600/80)=round(7.5)=8.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight)
		{
			
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

			if (width > height) {
			inSampleSize = Math.round((float)height / (float)reqHeight);

			} else {
			inSampleSize = Math.round((float)width / (float)reqWidth);
			}
			}
			return inSampleSize;
		}

	}
	
	/**
	 * Handles the gallery pick. The chosen URI is queried for the MediaStore DATA column to get a
	 * file path, which becomes a right-side picture message and schedules a reply just as a typed
	 * send does.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 6)
		{
			try{
			Uri selectedImageUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// If there is no result data or no cursor, the exception is caught by the outer try
			// and nothing is added.
			Cursor cursor =getContentResolver().query(selectedImageUri,filePathColumn, null, null, null);
			String picturePath;
			try{
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

			picturePath = cursor.getString(columnIndex);
			}
			finally{
			cursor.close();
			}
			// A row without a path adds nothing.
			if (picturePath == null) {
				return;
			}
				try{
					currentMessage = new ChatMessage(
							"you",
							picturePath,
							new SimpleDateFormat("hh:mm a")
									.format(new Date()), true, true);
					addMessage(currentMessage);
					messageInput.setText(null);
					handler.postDelayed(autoReplyTask, delayMillis);
					
				}
				catch(Exception e){
					
				}
			}
			catch(Exception e){
				
			}

		}
	}

}
