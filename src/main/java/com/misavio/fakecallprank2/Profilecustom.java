/*
 * Sets up a fake incoming call entry (name, number, photo, repeat delay, optional recorded voice,
 * optional vibration) and saves it through FakeCallDatabase. After saving, it sends the user to
 * the home screen and, once the chosen delay passes, draws a full-screen call window above other
 * apps with ringtone and vibration. Answering swaps in an answer window with a running mm:ss clock
 * and, if the record box is checked, plays the recording in in-call audio mode; End stops
 * playback, restores normal audio and finishes the activity. Photos come from camera or gallery
 * through a crop activity, or from a picked contact, and the static lastRequestCode tells both
 * windows which source to read. Static fields and the Listviewimage flags and selected position
 * carry state between the editing screen and the windows.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;

/**
 * Implements OnErrorListener so errors from ringtonePlayer come back to onError, which releases
 * that player.
 */
public class Profilecustom extends Activity implements OnErrorListener{
	
	// ImageViews
	ImageView photoView;
	/**
	 * Re-bound on every showCallOverlay call, because each call inflates a new overlay layout.
	 */
	ImageView overlayPhotoView;
	
	// Button Object declarations
	Button saveButton;
	Button recordButton;
	Button vibrateButton;
	Button paramsButton;
	Button addContactButton;
	/**
	 * The overlay layout holds three stop/answer pairs; showCallOverlay makes one pair visible
	 * according to callMode, and all three get the same teardown behaviour.
	 */
	Button answerButton;
	Button stopButton;
	Button answerRecButton;
	Button stopRecButton;
	Button answerVibButton;
	Button stopVibButton;
	Button paramsShortcutButton;
	/**
	 * A new player is created on each overlay show. It is released by any overlay button, onError,
	 * completionListener or onDestroy, and set to null after release so later null checks skip it.
	 */
	MediaPlayer ringtonePlayer;
	/**
	 * Plays the recorded voice on the answer screen; released by the End button,
	 * completionListener or onDestroy.
	 */
	MediaPlayer recordPlayer;
	
	// TextView declarations
	TextView timerText;
	TextView overlayNumberText;
	TextView overlayNameText;
	TextView answerNameText;
	TextView answerNumberText;
	
	/**
	 * Runs repeatRunnable on the main thread after the delay chosen on save.
	 */
	private Handler handler =new Handler();
	/**
	 * Drives the answer screen clock; the End button removes timerRunnable from it.
	 */
	final Handler timerHandler = new Handler();
	
	// Declaring Vibrator
	Vibrator vibrator;
	
	// Integers
	final int cropRequestCode = 3;
	/**
	 * Read from the "pos1" preference. 1 and 2 select the alternative button pairs; any other
	 * value, including the default 0, selects the standard pair.
	 */
	int callMode;
	
	// Content Resolver Variables
	Cursor savedCallCursor;
	/**
	 * Also compared with lastRequestCode to decide that the photo comes from pickedPhotoUri.
	 */
	static int contactPickCode = 5;
	
	// long Variables
	long repeatDelay;
	/**
	 * Milliseconds since startTime for the current answer session.
	 */
	long sessionElapsed=0;
	/**
	 * Starts at 0; timerRunnable adds it to sessionElapsed to get totalElapsed.
	 */
	long pausedElapsed=0;
	long totalElapsed=0;
	/**
	 * Set from SystemClock.uptimeMillis() when the answer screen opens.
	 */
	long startTime=0;
	
	
	// Editexts
	static EditText nameField;
	static EditText numberField;
	
	// Strings
	static String contactName;
	/**
	 * Together with contactName, captured in onCreate and again on Save; both windows display
	 * these static values.
	 */
	static String phoneNumber;
	/**
	 * The photo value stored with the entry. onCreate compares a loaded row's photo column with
	 * this same literal to show the bundled contact picture, so an entry saved with the default
	 * comes back with that picture.
	 */
	String photoPath = "mahi";
	/**
	 * File path of the most recent cropped photo, built from the current time in milliseconds.
	 */
	String savedPhotoPath;
	/**
	 * File path read from the MediaStore DATA column of the image picked from the gallery.
	 */
	String galleryPath;
	/**
	 * PHOTO_URI of the picked contact; null when the contact has no photo.
	 */
	static String pickedPhotoUri;
	
	// Recordpath
	String recordPath;
	
	// Variables
	static int lastRequestCode;
	/**
	 * Photo column (index 3) of the row at Listviewimage.selectedPosition.
	 */
	static String contactPhotoUri;
	/**
	 * Set when the overlay starts the vibration pattern; the overlay buttons cancel the vibrator
	 * only when it is true.
	 */
	boolean vibrating = false;
	
	// File
	File tempPhotoFile;
	
	// Spinners
	Spinner delaySpinner;
	
	// CheckBoxes
	static CheckBox vibrateBox;
	static CheckBox recordBox;
	
	// Relative layouts
	RelativeLayout recordLayout;
	/**
	 * The record and vibrate rows toggle their check boxes when tapped anywhere on the row.
	 */
	RelativeLayout vibrateLayout;
	RelativeLayout paramsLayout;
	
	// Database object declaration.
	FakeCallDatabase database;
	
	// Objects
	static Bitmap photoBitmap;
	private AudioManager audioManager;
	AdView adView;
	
	
	// Runnable objects
	private final Runnable repeatRunnable = new Runnable() {

		// After showing the overlay, the runnable queues itself again after repeatDelay.
		// showCallOverlay sets overlayShowing once the window is added, so the removeCallbacks
		// that follows takes that queued run off again.
		@Override
		public void run() {
			showCallOverlay();
			try{
			handler.postDelayed(repeatRunnable, repeatDelay);}
			catch(Exception e){}
			if(overlayShowing){
				try{
					handler.removeCallbacks(repeatRunnable);}
					catch(Exception e){}
			}
			

		}

	};
	
	// Timer Runnable
	private Runnable timerRunnable = new Runnable() {
		
		@Override
		public void run() {
			// uptimeMillis does not advance during deep sleep, so neither does the clock.
			sessionElapsed = SystemClock.uptimeMillis() - startTime;
			totalElapsed = pausedElapsed+sessionElapsed;
			// Example: totalElapsed 75,500 ms gives 75 s, so min 1 and secs 15, shown as "01:15".
			int secs = (int) (totalElapsed / 1000);
			int min = secs / 60;
			secs = secs % 60;
			timerText.setText(String.format("%02d:%02d", min, secs));
			
			// Re-posts itself with no delay, so the text is refreshed on every pass of the main
			// looper until the End button removes it.
			timerHandler.postDelayed(this, 0);
			
		}
	};
	
	// Booleans
	boolean overlayShowing =false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// createFolders runs first so the Picture folder exists before a crop is saved.
		// requestWindowFeature has to come before setContentView, or Android throws.
		createFolders();requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customprofile);
		Profilecustom.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar
		
		
		// Grab the persistent data for default Call type
		prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Default 0 selects the standard stop/answer pair in the overlay.
        callMode = prefs.getInt("pos1", 0);
		
		// Initialize variables
		photoView =(ImageView)findViewById(R.id.imgview);
		nameField = (EditText)findViewById(R.id.et1);
        numberField = (EditText)findViewById(R.id.et2);
        saveButton = (Button)findViewById(R.id.save);
        recordButton =(Button)findViewById(R.id.record);
        vibrateButton = (Button)findViewById(R.id.vibrate);
        paramsShortcutButton =(Button) findViewById(R.id.params);
        delaySpinner = (Spinner)findViewById(R.id.fspinner);
        vibrateBox=(CheckBox)findViewById(R.id.vibcbox);
        recordBox = (CheckBox)findViewById(R.id.reccbox);
        recordLayout = (RelativeLayout)findViewById(R.id.recrl);
        vibrateLayout= (RelativeLayout)findViewById(R.id.vibrl);
        paramsLayout = (RelativeLayout)findViewById(R.id.parmrl);
        paramsButton = (Button)findViewById(R.id.parmbt);
        addContactButton = (Button)findViewById(R.id.addcontact);
        // Used in onCreate, in playRecording and in the overlay photo lookup; showAnswerScreen
        // opens its own instance.
        database = new FakeCallDatabase(getApplicationContext());
		
		
		
		// If the ad view or the request fails, the screen simply shows no banner.
		try{
			// Loading Admob banner ad.
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);}
		catch(Exception e){}
		
        try{View topLayout = findViewById(R.id.top);
        // The top layout is hidden whenever SampleCirclesDefault.connected is false.
        if(SampleCirclesDefault.connected==false)
        	topLayout.setVisibility(View.GONE);
        }
        catch(Exception e){}
        
        // Release any leftover ringtone player
        try{
			if(ringtonePlayer.isPlaying()){
				ringtonePlayer.stop();
				ringtonePlayer.release();
				ringtonePlayer = null;
			}
		}
		catch(Exception e2){		
	}
		try{
			if(ringtonePlayer!= null){
				ringtonePlayer.release();
				ringtonePlayer = null;
			}
		}
		catch(Exception e3){
			
		}
		
		try{
			ringtonePlayer.reset();
			ringtonePlayer.release();					
    		}
			catch(Exception e2){}
		
		
		
		// Setting the type to Phone CONTENT_TYPE makes the picker return a phone data row, whose
		// cursor has the DISPLAY_NAME, NUMBER and PHOTO_URI columns read under contactPickCode in
		// onActivityResult.
		try{
		//Action on Add from Contacts button
		addContactButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent contactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				contactIntent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
				startActivityForResult(contactIntent, contactPickCode);
				
			}
		});}
		catch (Exception e){}
		
		// Checking opens Recordvoice to record a voice clip. Unchecking only clears the box and
		// leaves recordPath as it is.
		recordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(recordBox.isChecked()){
					recordBox.setChecked(false);
				}
				else{
					recordBox.setChecked(true);
                    Intent i=new Intent(Profilecustom.this,Recordvoice.class);
                    startActivity(i);}
					
				
				
			}
		});
		
		// Checking gives a 200 ms buzz as a preview; unchecking is silent.
		vibrateLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(vibrateBox.isChecked()){
					vibrateBox.setChecked(false);
				}
				else{
					vibrateBox.setChecked(true);
                    vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);}
				
				
			}
		});
		
		paramsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Profilecustom.this, Params.class);
				startActivity(intent);
				
			}
		});

		// The CheckBox has already toggled itself when onClick runs, so isChecked gives the new
		// state, and the recorder opens only when the box is turned on.
		recordBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(recordBox.isChecked()){
                    Intent i=new Intent(Profilecustom.this,Recordvoice.class);
                    startActivity(i);}
				
			}
		});

		vibrateBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(vibrateBox.isChecked()){
                    vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);
                    }
				
			}
		});
		
		paramsShortcutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent paramsIntent = new Intent(Profilecustom.this, Params.class);
				startActivity(paramsIntent);
				
			}
			
		});
		
		// Editing an existing entry: the row at selectedPosition fills the form. Column 1 is the
		// name, 2 the number, 3 the photo, 4 the spinner index as text, 5 the record path or "n",
		// and 6 the vibrate flag. The cursor stays open because the Save handler reads columns 0
		// and 5 from it.
		if(Listviewimage.isOpening){
			savedCallCursor = database.getFakeCalls();
			savedCallCursor.moveToPosition(Listviewimage.selectedPosition);
			nameField.setText(savedCallCursor.getString(1));
			numberField.setText(savedCallCursor.getString(2));
			contactPhotoUri =savedCallCursor.getString(3);
			try{
			// A column 4 value that does not parse leaves the spinner at its default selection.
			delaySpinner.setSelection(Integer.parseInt(savedCallCursor.getString(4)));}
			catch(Exception e){}
			try{
				// Any value other than "n" counts as a stored recording.
				if(!savedCallCursor.getString(5).equals("n")){
					recordBox.setChecked(true);
				}
			}
			catch(Exception e){}
			
			if(!savedCallCursor.getString(6).equals("n")){
				vibrateBox.setChecked(true);
			}
			try{
				// In both branches photoPath ends up equal to the row's stored value, so saving
				// again without a new photo keeps that photo.
				if(contactPhotoUri.equals("mahi")){
				photoView.setImageResource(R.drawable.contactpic);
				}
			     else{
				photoPath = contactPhotoUri;
				photoView.setImageURI(Uri.parse(contactPhotoUri));
			     }
			}
			catch(Exception e){}
		}
		
		else{
			// New entry: the form starts empty, with the bundled picture and both options off.
			nameField.setText(null);
		    numberField.setText(null);
		    photoView.setImageResource(R.drawable.contactpic);
		    recordBox.setChecked(false);
		    vibrateBox.setChecked(false);
		    
		}
		
		try{
		    // These values feed the overlay if it appears before Save is pressed again; Save
		    // overwrites them.
		    contactName = nameField.getText().toString().trim();
		    phoneNumber = numberField.getText().toString().trim();
		}
		catch(Exception e){}
		
		
		
		// Listener on picture View
		photoView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All three photo sources end in onActivityResult, which updates photoView and
				// photoPath.
				showPhotoDialog();
				
			}
		});
		
		// Validates the form, stores the entry, schedules the fake call and leaves for the home
		// screen.
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				contactName = nameField.getText().toString().trim();
                phoneNumber = numberField.getText().toString().trim();
                
                // Setting Repeat Delay
                int delay = delaySpinner.getSelectedItemPosition();
                // Spinner position maps to a delay: 0 is 5 s, 1 is 10 s, 2 is 30 s, 3 is 1 min, 4
                // is 2 min, 5 is 5 min, 6 is 360000 ms (6 min), 7 is 15 min, 8 is 30 min. Any
                // other position, including -1 for no selection, gives 1 h.
                if(delay == 0)
                	repeatDelay = 5000;
                else if(delay == 1)
                	repeatDelay = 10000;
                else if(delay == 2)
                	repeatDelay = 30000;
                else if(delay == 3)
                	repeatDelay = 60000;
                else if(delay == 4)
                	repeatDelay = 120000;
                else if(delay == 5)
                	repeatDelay = 300000;
                else if(delay == 6)
                	repeatDelay = 360000;
                else if(delay == 7)
                	repeatDelay = 900000;
                else if(delay == 8)
                	repeatDelay = 1800000;
                else
                	repeatDelay = 3600000;
                
                
                
               
                // Editing stores the entry under the opened row's id, in that row's place.
                String editedId = Listviewimage.isOpening ? savedCallCursor.getString(0) : null;
                // Picks the recording: when editing after a finished new recording, the new file;
                // when editing otherwise, the row's column 5; for a new entry with the box
                // checked, Recordvoice.outputFile. If outputFile is not set, the exception leaves
                // recordPath unchanged. Clearing isOpening means a second Save on this screen
                // passes a null id.
                if(Listviewimage.isOpening && Recordvoice.recordingFinished){
                	recordPath = Recordvoice.outputFile.getAbsolutePath();
                	Listviewimage.isOpening =false;
                }
                
                else if(Listviewimage.isOpening){
                	recordPath = savedCallCursor.getString(5);
                	Listviewimage.isOpening =false;
                }
                
                else if(recordBox.isChecked()){
                	
                	try{
                	recordPath = Recordvoice.outputFile.getAbsolutePath();}
                	catch(Exception e){}
                }
                
                // An empty name or number puts an error on that field and stops here. Nothing is
                // stored and no call is scheduled.
                if(contactName.length()<=0){
                	nameField.setError("Enter Name.");
                }
                else if(phoneNumber.length()<=0){
                	numberField.setError("Enter Phone number.");
                }
                else{
                	
                	
                	
                	
                	// The record column gets recordPath only when the record box is checked,
                	// otherwise "n", and the vibrate column gets "y" or "n". For example, vibrate
                	// on and record off stores ("n","y"). The delay is stored as the spinner
                	// position, which onCreate parses back.
                	if(vibrateBox.isChecked() && recordBox.isChecked())
                		database.insertFakeCall(editedId, contactName, phoneNumber, photoPath, String.valueOf(delaySpinner.getSelectedItemPosition()), recordPath,"y");
                	else if(!vibrateBox.isChecked() && recordBox.isChecked())
                		database.insertFakeCall(editedId, contactName, phoneNumber, photoPath, String.valueOf(delaySpinner.getSelectedItemPosition()), recordPath,"n");
                	else if(vibrateBox.isChecked() && !recordBox.isChecked())
                		database.insertFakeCall(editedId, contactName, phoneNumber, photoPath, String.valueOf(delaySpinner.getSelectedItemPosition()), "n","y");
                	else
                		database.insertFakeCall(editedId, contactName, phoneNumber, photoPath, String.valueOf(delaySpinner.getSelectedItemPosition()), "n","n");
                	
                	
                // The first overlay is queued on this activity's handler, then the HOME intent
                // moves the user away. The activity stays alive in the background to run it, and
                // the window appears over whatever is on screen.
                handler.postDelayed(repeatRunnable, repeatDelay);
    			Intent startMain = new Intent(Intent.ACTION_MAIN);
    			startMain.addCategory(Intent.CATEGORY_HOME);
    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(startMain);}
				
			
				
			}
		});
		// Same toggle as the record row.
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(recordBox.isChecked()){
					recordBox.setChecked(false);
				}
				else{
					recordBox.setChecked(true);
                    Intent i=new Intent(Profilecustom.this,Recordvoice.class);
                    startActivity(i);}
					
				
				
			}
		});
		
		// Same toggle as the vibrate row.
		vibrateButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vibrateBox.isChecked()){
					vibrateBox.setChecked(false);
				}
				else{
					vibrateBox.setChecked(true);
                    vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(200);}
	
					
				
				
			}
		});
		
		paramsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Profilecustom.this, Params.class);
				startActivity(intent);
				
			}
		});
		
	
	}

	/**
	 * Returns true without adding items, so the menu has no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
		
	}
	/**
	 * The choices are matched by their label text, so a label and its check must be changed
	 * together. The camera writes to temp.jpg at the external storage root under request code 1,
	 * the gallery uses request code 2, and both results go on to cropImage.
	 */
	private void showPhotoDialog(){
		final CharSequence[] items = {"Take Photo","Choose from Gallery","Cancel"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Add Photo!");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int item) {
	            if (items[item].equals("Take Photo")) {
	                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            		// The camera's result comes back only as this file, so tempPhotoFile is kept
            		// in a field for onActivityResult.
            		tempPhotoFile = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
            		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
            		startActivityForResult(cameraIntent, 1);
	            } else if (items[item].equals("Choose from Gallery")) {
	                Intent intent = new Intent(
	                Intent.ACTION_PICK,
	                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                startActivityForResult(intent, 2);
	            } else if (items[item].equals("Cancel")) {
	                dialog.dismiss();
	            }
	        }
	    });
	    builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// The static lastRequestCode is set even when the result is cancelled. The overlay and
		// answer screen use 3 (crop) to show photoBitmap and 5 (contact pick) to show
		// pickedPhotoUri. Anything else loads the photo from the selected row.
		lastRequestCode = requestCode;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				File f = new File(Environment.getExternalStorageDirectory().toString());
				for (File temp : f.listFiles()) {
					if (temp.getName().equals("temp.jpg")) {
						f = temp;
						break;
					}
				} 
				try {
					// Crops the temp file through its file URI. If anything here throws, the photo
					// stays unchanged.
					cropImage(Uri.fromFile(tempPhotoFile));
					
				} catch (Exception e) {
					
					
				}
			} else if (requestCode == 2) {
				// The DATA column gives the picked image's file path for galleryPath, while the
				// crop gets the content URI itself.
				Uri selectedImageUri = data.getData();
				String[] filePath = { MediaColumns.DATA };
				Cursor c = getContentResolver().query(selectedImageUri, filePath, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				galleryPath = picturePath;
				cropImage(selectedImageUri);
			}
			
		}
		
		// A cancelled crop changes nothing. The 128x128 bitmap arrives in the "data" extra because
		// cropImage asks for return-data.
		if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {
			
			try{
				Bundle extras = data.getExtras();
				photoBitmap = extras.getParcelable("data");}
				catch(Exception e){}
			photoView.setImageBitmap(photoBitmap);
			// Each crop is saved as a new JPEG at quality 85 in the Picture folder, named by the
			// current time in ms. Once written, photoPath points to it for saving the entry.
			savedPhotoPath = "/sdcard/FakeCallonex/Picture/" + 
				String.valueOf(System.currentTimeMillis()) + ".jpg";
			File f = new File(savedPhotoPath);
			try {
				// The stream is closed in finally even if compress throws, and photoPath is
				// updated only if writing and closing both succeed.
				FileOutputStream stream = new FileOutputStream(f);
				try {
					photoBitmap.compress(CompressFormat.JPEG, 85, stream);
					stream.flush();
				} finally {
					stream.close();
				}
				photoPath = savedPhotoPath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		// Contact picked from the address book
		
		if(requestCode == contactPickCode) {
			try {
			Uri contactUri = data.getData();
			
			Cursor contactCursor = getContentResolver().query(contactUri, null, null, 
				     null, null);
				
			if(contactCursor.getCount()>0){
				
				
				// Each row overwrites the fields and photoBitmap, so the last row wins; a single
				// phone row runs the loop once.
				while(contactCursor.moveToNext()){
					String con_name=contactCursor.getString
						(contactCursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					String con_num=contactCursor.getString
						(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					pickedPhotoUri = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
					nameField.setText(con_name);
					numberField.setText(con_num);
					// With a contact photo, the bitmap is decoded from it for the windows. Without
					// one, the bundled picture is used both on screen and as photoBitmap.
					if(pickedPhotoUri!= null){
						photoView.setImageURI(Uri.parse(pickedPhotoUri));
						InputStream photoStream = getContentResolver().openInputStream(Uri.parse(pickedPhotoUri));
						photoBitmap= BitmapFactory.decodeStream(photoStream);
						photoStream.close();
						
					}
					else{
						photoView.setImageResource(R.drawable.contactpic);
						photoBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.contactpic);
					}				
				}}
			contactCursor.close();
			} catch(Exception e){}
			
			// Saving then stores the contact's photo URI. With no contact photo, photoPath keeps
			// its previous value.
			if(pickedPhotoUri!= null)
				photoPath = pickedPhotoUri;
			
		}
		
			
		}
	
	// Shows the incoming call overlay
	public void showCallOverlay(){
		
		// A full-screen window of TYPE_PRIORITY_PHONE, which needs the platform's overlay
		// permission, shown above other apps. Being not focusable and not touch-modal, it lets
		// touches outside its views pass through.
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
		
		Profilecustom.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar
		 localLayoutParams.gravity = Gravity.TOP ;
		
		  LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // Inflated with no parent and added straight to the WindowManager rather than the
		  // activity's window, so it shows while the activity is in the background.
		  final View overlayLayout = layoutInflater.inflate(R.layout.main, null); 
		   final WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		   
		    // A failure in any lookup or visibility change skips the rest of this block, but the
		    // overlay is still added below.
		    try{overlayPhotoView = (ImageView)overlayLayout.findViewById(R.id.cimage);
		    overlayNameText = (TextView)overlayLayout.findViewById(R.id.name);
		    overlayNumberText = (TextView)overlayLayout.findViewById(R.id.pno);
		    
		    try{stopButton = (Button)overlayLayout.findViewById(R.id.stop);}
		    catch(Exception e){}
		    try{answerButton =(Button)overlayLayout.findViewById(R.id.answer);}
		    catch(Exception e){}
		    
		    stopRecButton = (Button)overlayLayout.findViewById(R.id.stop1);
		    answerRecButton = (Button)overlayLayout.findViewById(R.id.answer1);
		    stopVibButton = (Button)overlayLayout.findViewById(R.id.stop2);
		    answerVibButton = (Button)overlayLayout.findViewById(R.id.answer2);
		    
		    overlayNameText.setText(contactName);
		    overlayNumberText.setText(phoneNumber);
		    
		    // Read again on each show, so a change to "pos1" since onCreate takes effect here.
		    callMode =prefs.getInt("pos1", 0);
		    // Mode 1 shows stop1/answer1, mode 2 shows stop2/answer2, and any other value shows
		    // stop/answer.
		    if(callMode == 1){
		    	stopRecButton.setVisibility(View.VISIBLE);
		    	answerRecButton.setVisibility(View.VISIBLE);
		    	stopButton.setVisibility(View.GONE);
		    	answerButton.setVisibility(View.GONE);
		    	stopVibButton.setVisibility(View.GONE);
		    	answerVibButton.setVisibility(View.GONE);
		    }
		    else if(callMode ==2){
		    	stopVibButton.setVisibility(View.VISIBLE);
		    	answerVibButton.setVisibility(View.VISIBLE);
		    	stopButton.setVisibility(View.GONE);
		    	answerButton.setVisibility(View.GONE);
		    	stopRecButton.setVisibility(View.GONE);
		    	answerRecButton.setVisibility(View.GONE);
		    }
		    
		    else{
		    stopButton.setVisibility(View.VISIBLE);
			answerButton.setVisibility(View.VISIBLE);
			stopRecButton.setVisibility(View.GONE);
		    answerRecButton.setVisibility(View.GONE);
		    stopVibButton.setVisibility(View.GONE);
		    answerVibButton.setVisibility(View.GONE);
		    }
			
		    }
		    catch(Exception e){}
		    
		    // Select the imageview source from gallery or camera
		    if(lastRequestCode == cropRequestCode){
		    	try{overlayPhotoView.setImageBitmap(photoBitmap);}
		    	catch(Exception e){}
		    }
			
		    else if(lastRequestCode == contactPickCode){
		    	try{overlayPhotoView.setImageURI(Uri.parse(pickedPhotoUri));}
		    	catch(Exception e){}
		    } else {
		    // The cursor that onCreate or playRecording left in the field is closed first.
		    try{if(savedCallCursor != null) savedCallCursor.close();
		    // The row's photo is read again from the database at selectedPosition, column 3, and
		    // the cursor is closed right away.
		    savedCallCursor = database.getFakeCalls();
		    savedCallCursor.moveToPosition(Listviewimage.selectedPosition);
		    contactPhotoUri = savedCallCursor.getString(3);
		    savedCallCursor.close();
		    overlayPhotoView.setImageURI(Uri.parse(contactPhotoUri));}
		    catch(Exception e){}}
		    
		    
			 // From here overlayShowing is true, which repeatRunnable checks after this method
			 // returns.
			 windowManager.addView(overlayLayout, localLayoutParams); 
			 overlayShowing =true;
		  
		
		   try {
			
			if(vibrateBox.isChecked()){
			   vibrating = true;
			   // Pattern {0, 700, 1500}: start at once, vibrate 700 ms, pause 1500 ms. A repeat
			   // index of 0 loops the whole pattern until cancel().
			   long[] pattern = {0,700, 1500 };
			   vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			   vibrator.vibrate(pattern,0);	
			}
			
			// A fresh player on the ring stream with the default ringtone at full volume, prepared
			// synchronously before start. Any failure is caught, so the overlay then shows without
			// sound or vibration.
			ringtonePlayer = new MediaPlayer();
			ringtonePlayer.setOnErrorListener(this);
			ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setDataSource(this,Settings.System.DEFAULT_RINGTONE_URI);
            ringtonePlayer.setVolume(1.0f, 1.0f);
            ringtonePlayer.prepare();
            ringtonePlayer.start();
        					
		  
    		  }catch(Exception e) {
    			  
    			 
    		  } 
		   

		    
		    
		   // Each of the six buttons cancels the vibration, stops and releases the ringtone, and
		   // removes this overlayLayout instance; the answer variants then open the answer screen.
		   stopRecButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					
									
				}
			});
		   
		   // Same teardown as stop1, followed by showAnswerScreen.
		   answerRecButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					showAnswerScreen();
					
				}
			});
		   
		   
		   stopVibButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					
									
				}
			});
		   
		    // Same teardown as stop2, followed by showAnswerScreen.
		    answerVibButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					showAnswerScreen();
					
				}
			});
		    
		    stopButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					
									
				}
			});
		    
		    // Same teardown as the standard stop button, followed by showAnswerScreen.
		    answerButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Canceling Vibration
					if(vibrating){
				       try{vibrator.cancel();}
				       catch(Exception e){}
					}
					
					
					//Stopping Media Player
					try{
						if(ringtonePlayer.isPlaying()){
							ringtonePlayer.stop();}
					       }
				       catch(Exception e){}
					
					// Releasing Ringtone
					try{
						ringtonePlayer.release();
						ringtonePlayer= null;}
						catch(Exception e){}
					
					windowManager.removeView(overlayLayout);
					showAnswerScreen();
					
				}
			});
		
	}
	
	/**
	 * Stops and releases both players. Each step has its own try, so a null or already released
	 * player does not skip the others.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			if(ringtonePlayer.isPlaying()){
				ringtonePlayer.stop();
				
			}
		}
		catch(Exception e){}
		try{
			if(ringtonePlayer!= null){
				ringtonePlayer.reset();
				ringtonePlayer.release();
				ringtonePlayer = null;
			}
		}
		catch(Exception e){}
		try{
			if(recordPlayer.isPlaying()){
				recordPlayer.stop();
				
			}
		}
		catch(Exception e){}
		try{
			if(recordPlayer!= null){
				recordPlayer.reset();
				recordPlayer.release();
				recordPlayer = null;
			}
		}
		catch(Exception e){}
	}
	
	
	/**
	 * Creates the base folder if missing, then calls mkdir for Picture and Audio on every run.
	 * mkdir just returns false when a folder already exists.
	 */
	public void createFolders(){
		File folder = new File("/sdcard/FakeCallonex");
		boolean success = true;
		if (!folder.exists()) {
		    success = folder.mkdir();
		}	
		if(success){
		    File folder1 = new File("/sdcard/FakeCallonex/Picture");
		    success = folder1.mkdir();
		    File folder2 = new File("/sdcard/FakeCallonex/Audio");
		    success = folder2.mkdir();
			}	
}
	/**
	 * Asks for a square crop (aspect 1:1) scaled to 128x128, returned as a bitmap in the result's
	 * "data" extra under cropRequestCode. If no activity handles the action, the exception is
	 * caught and the photo stays as it was.
	 */
	private void cropImage(Uri picUri) {
	      // call the standard crop action intent (the user device may not support it)
	     try {
	       //Start Crop Activity
	       
	        Intent cropIntent = new Intent("com.android.camera.action.CROP");
	        // indicate image type and Uri
	        cropIntent.setDataAndType(picUri, "image/*");
	        // set crop properties
	        cropIntent.putExtra("crop", "true");
	        // indicate aspect of desired crop
	        cropIntent.putExtra("aspectX", 1);
	        cropIntent.putExtra("aspectY", 1);
	        // indicate output X and Y
	        cropIntent.putExtra("outputX", 128);
	        cropIntent.putExtra("outputY", 128);

	        //retrieve data on return
	        cropIntent.putExtra("return-data", true);
	        // start the activity - we handle returning in onActivityResult
	        startActivityForResult(cropIntent, cropRequestCode);
	    }
	    catch(ActivityNotFoundException anfe){}
	}
	
	/**
	 * Acts on ringtonePlayer whichever player reported the error. Returning false tells
	 * MediaPlayer the error was not handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
	        if(ringtonePlayer != null){
	            try{
	                if(ringtonePlayer.isPlaying())
	                	ringtonePlayer.stop();
	            }catch(Exception e){}
	            ringtonePlayer.release();
	            ringtonePlayer = null;
	        	}
		return false;
	}
	/**
	 * Uses the same window settings as the overlay. It starts the clock, picks the photo by the
	 * same lastRequestCode rule, plays the recording if the box is checked, adds the window and
	 * wires End. Everything is in one try, so a failure anywhere leaves no answer screen.
	 */
	public void showAnswerScreen(){
		try{
			// Declare
			
			   WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
			                WindowManager.LayoutParams.FILL_PARENT,
			                WindowManager.LayoutParams.FILL_PARENT,
			                WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
			                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			                    |  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			                PixelFormat.TRANSLUCENT);
					
					Profilecustom.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //Remove notification bar
					localLayoutParams.gravity = Gravity.TOP;
							
					 LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					 final View answerLayout = layoutInflater.inflate(R.layout.answercall, null); 
					 final WindowManager windowsManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					 // A separate database instance, used only for the photo lookup below.
					 final FakeCallDatabase db = new FakeCallDatabase(getApplicationContext());
					
			// Initialize
			timerText = (TextView)answerLayout.findViewById(R.id.time);
			Button endButton = (Button)answerLayout.findViewById(R.id.endcall);
			answerNameText = (TextView)answerLayout.findViewById(R.id.name);
			answerNumberText = (TextView)answerLayout.findViewById(R.id.pno);
			ImageView answerPhotoView = (ImageView)answerLayout.findViewById(R.id.cimage);
			
			// Timer
			startTime = SystemClock.uptimeMillis();
			timerHandler.postDelayed(timerRunnable, 0);
			
			answerNameText.setText(contactName);
			answerNumberText.setText(phoneNumber);		
			// Select the imageview source from gallery or camera
			if(lastRequestCode == cropRequestCode)
				answerPhotoView.setImageBitmap(photoBitmap);
			
			else if(lastRequestCode == contactPickCode){
		    	try{answerPhotoView.setImageURI(Uri.parse(pickedPhotoUri));}
		    	catch(Exception e){}
		    } else {
				try{Cursor callCursor = db.getFakeCalls();
				callCursor.moveToPosition(Listviewimage.selectedPosition);
				contactPhotoUri = callCursor.getString(3);
				callCursor.close();
					
				answerPhotoView.setImageURI(Uri.parse(contactPhotoUri));}
				catch(Exception e){}}
			
			
			// Record voice 
			try{
				// A failure to play is caught here, so the answer screen still appears without the
				// voice.
				if(recordBox.isChecked()){
					try{
		            	playRecording();
					}
					catch(Exception e){}
				}
		       }
			catch (Exception e){
		            e.printStackTrace();
		        }
			
			// Added after playback has started, so the voice and the screen begin together.
			windowsManager.addView(answerLayout, localLayoutParams);
			
			// End Button Listener
			endButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    //Stopping Media Player
					try{
						if(recordPlayer.isPlaying()){
							recordPlayer.stop();}
					       }
				       catch(Exception e){}
					try {
						recordPlayer.reset();
						recordPlayer.release();
						recordPlayer = null;
						} 			
				    catch (Exception e1) {}
					try {
						AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
						audio.setMode(AudioManager.MODE_NORMAL);
						audio.setSpeakerphoneOn(true);
						} 			
				    catch (Exception e1) {}
					timerHandler.removeCallbacks(timerRunnable);
					windowsManager.removeView(answerLayout);
					finish();
				}
			});
			
			
			
		
		}catch(Exception e){}
	}
	
	public void playRecording() throws IOException{
		// A just-finished recording, reached through Listviewimage.isOpenRequested, is played from
		// Recordvoice.outputFile, and recordingFinished is cleared. Otherwise column 5 of the row
		// at selectedPosition is used.
		if(Listviewimage.isOpenRequested && Recordvoice.recordingFinished){
			recordPath = Recordvoice.outputFile.getAbsolutePath();
			Recordvoice.recordingFinished =false;
			}
		else{
			// Replaces the field's cursor; showCallOverlay closes it on the next show.
			savedCallCursor = database.getFakeCalls();
			savedCallCursor.moveToPosition(Listviewimage.selectedPosition);
		
		recordPath = savedCallCursor.getString(5);
		}
		recordPlayer = new MediaPlayer();
		recordPlayer.setDataSource(recordPath);
		recordPlayer.setOnCompletionListener(completionListener);
		
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // In-call mode with speakerphone off for the playback; the End button sets the mode back
        // to normal.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);
        
        recordPlayer.setVolume(1.0f, 1.0f);
		// prepare() is synchronous, so an invalid path throws IOException here, before start.
		recordPlayer.prepare(); 
		recordPlayer.start();
		
	
	}
	/**
	 * When the recording finishes, both players are released and nulled. The answer screen stays
	 * until End, whose release calls then hit the null player and are caught.
	 */
	private OnCompletionListener completionListener = new OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer arg0) {
			try{
				if(ringtonePlayer!= null){
					ringtonePlayer.reset();
					ringtonePlayer.release();
					ringtonePlayer = null;
				}
			}
			catch(Exception e){}
			try{
				if(recordPlayer!= null){
					recordPlayer.reset();
					recordPlayer.release();
					recordPlayer = null;
				}
			}
			catch(Exception e){}
			
		}
	};
	
	// SharedPreferences Object Declaration
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
  
}
