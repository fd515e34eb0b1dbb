/*
 * Builds a fake chat thread in one of seven themed styles and, after a chosen delay, posts a
 * notification that appears to come from that chat. onCreate loads a saved record by name from
 * FakeCallDatabase when one is passed in. It fills the name, number and two pictures, and rebuilds
 * the shared GridFragment.messages list that SmsMessageAdapter shows. The user adds text or
 * picture messages, edits or removes them through dialogs, and picks pictures and a contact, with
 * the results handled in onActivityResult. Saving stores the record, schedules the runnable on the
 * main-thread Handler and closes the screen; the runnable then calls the notify method that
 * matches GridFragment.groupStyle.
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
import android.text.InputType;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.misavio.fakecallprank2.ChatMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HanoutSms extends Activity {
    /**
     * Index into GridFragment.messages of the row last tapped. Both option dialogs and the edit
     * dialog act on this index, so it must be set before they open, as the list click listener
     * does.
     */
    static int selectedPosition;
    /**
     * Scratch holder for the message most recently built; each place that creates a ChatMessage
     * overwrites it before use.
     */
    ChatMessage currentMessage;
    /**
     * Static, so these fields refer to the views of the most recently created instance of this
     * activity.
     */
    static EditText editText, et1, et2;
    Spinner spinner;
    ImageView img, img1;
    /**
     * Shared by onCreate and the save handler for their database queries; each of them closes it
     * after reading.
     */
    Cursor cursor;
    FakeCallDatabase database;
    /**
     * Names of saved records, gathered on save to decide between updateFake and insertFake for the
     * current name.
     */
    List<String> savedNames;
    /**
     * Milliseconds from saving to the notification. It is set from the spinner on save and read
     * again when the runnable reposts itself.
     */
    long delay;
    /**
     * Built during field initialisation on the main thread, so the runnable posted to it runs on
     * the main thread and may read et1 and touch views.
     */
    private Handler handler = new Handler();
    private SmsMessageAdapter messageListAdapter;
    /**
     * Text of the tapped message. It is loaded into the edit dialog and replaced by what the user
     * types there.
     */
    String text;
    /**
     * Sender of the tapped message, kept when the edit dialog rebuilds that message.
     */
    static String sname;
    ListView list;
    /**
     * File paths of the pictures picked for the left and right sides, read from the MediaStore
     * DATA column of the picked row.
     */
    String path1, path2;
    Button btn_go, btn_plus, btn_contact, btn_pick;
    RelativeLayout top, top2, mainlay, relt1, relt2;
    /**
     * Request code for the contact picker. onActivityResult compares against this field, so
     * changing it keeps the two in step.
     */
    static int contactRequestCode = 5;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hangoutsms);
        btn_go = (Button) findViewById(R.id.save);
        btn_plus = (Button) findViewById(R.id.add);
        list = (ListView) findViewById(R.id.smslist);
        top = (RelativeLayout) findViewById(R.id.headingLayout);
        top2 = (RelativeLayout) findViewById(R.id.headingLayout1);
        mainlay = (RelativeLayout) findViewById(R.id.main);
        editText = (EditText) findViewById(R.id.msg);
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        img = (ImageView) findViewById(R.id.imgview);
        img1 = (ImageView) findViewById(R.id.imgview1);
        btn_contact = (Button) findViewById(R.id.addcontact);
        spinner = (Spinner) findViewById(R.id.fspinner);
        btn_pick = (Button) findViewById(R.id.add1);
        relt1 = (RelativeLayout) findViewById(R.id.relt1);
        relt2 = (RelativeLayout) findViewById(R.id.cracklay);
        database = new FakeCallDatabase(getApplicationContext());
        savedNames = new ArrayList<String>();

        // The adapter wraps the shared GridFragment.messages list itself. Adding to or removing
        // from that list, then calling notifyDataSetChanged, is how every change reaches the
        // screen.
        messageListAdapter = new SmsMessageAdapter(getApplicationContext(), GridFragment.messages);
        list.setAdapter(messageListAdapter);
        // Runs with or without an extra. With no extras, getExtras returns null, b.getString
        // throws, and the catch below sets the default pictures, leaving the text fields empty.
        try {
            Bundle b = getIntent().getExtras();
            // The extra named position carries the saved record's name, which is the key
            // getFakeByName looks up.
            String name = b.getString("position");
            cursor = database.getFakeByName(name);
            // Columns used below: 1 name, 2 number, 3 left picture, 4 right picture, 5 joined
            // messages, 6 spinner index. This follows the argument order the save handler passes
            // to insertFake and updateFake.
            if (cursor.getCount() != 0) {
                GridFragment.fakeName = cursor.getString(1);
                GridFragment.fakeNumber = cursor.getString(2);
                et1.setText(cursor.getString(1));
                // Style 4 uses et2 for a sender name, so the stored number is not shown there;
                // save stores an empty number for that style.
                if (GridFragment.groupStyle != 4) {
                    et2.setText(cursor.getString(2));
                }
                String s = cursor.getString(3);
                // This literal marks the built-in contact picture. Any other value is treated as a
                // URI string, such as a saved crop file path or a contact photo URI.
                if (s.equals("res/drawable-hdpi-v4/contactpic.png")) {

                    img.setImageResource(R.drawable.contactpic);
                    GridFragment.leftImagePath = cursor.getString(3);
                } else {
                    Uri p = Uri.parse(cursor.getString(3));
                    img.setImageURI(p);
                    GridFragment.leftImagePath = cursor.getString(3);

                }
                // Right picture, with the same marker check as the left.
                String s1 = cursor.getString(4);
                if (s1.equals("res/drawable-hdpi-v4/contactpic.png")) {

                    img1.setImageResource(R.drawable.contactpic);
                    GridFragment.rightImagePath = cursor.getString(4);
                } else {
                    Uri p = Uri.parse(cursor.getString(4));
                    img1.setImageURI(p);
                    GridFragment.rightImagePath = cursor.getString(4);
                }
                // Joined message string written by the save handler, one encoded entry per comma.
                String path_messages = cursor.getString(5);
                // String.split drops the trailing empty piece, so "hi,ok," gives two entries. An
                // empty saved string gives none.
                String likes[] = path_messages.isEmpty() ? new String[0] : path_messages.split(",");
                // Cleared first so that opening a record doesn't append to messages left over from
                // an earlier screen.
                GridFragment.messages.clear();
                for (int i = 0; i < likes.length; i++) {
                    likes[i] = FakeCallDatabase.decodeMessage(likes[i]);
                    // A decoded entry that starts with the external storage root is rebuilt as a
                    // picture message, and every other entry as text. Sender and time are not
                    // stored, so each loaded message takes the record's name and the current time.
                    if (likes[i].startsWith("/storage/emulated/0")) {
                        currentMessage = new ChatMessage(cursor.getString(1), likes[i], new SimpleDateFormat("hh:mm a").format(new Date()), false, true);
                        addMessage(currentMessage);
                    } else {
                        currentMessage = new ChatMessage(cursor.getString(1), likes[i], new SimpleDateFormat("hh:mm a").format(new Date()), false, false);
                        addMessage(currentMessage);
                    }

                }
                // Binds a new adapter to the now filled list; it is the same list object bound
                // before the try.
                messageListAdapter = new SmsMessageAdapter(getApplicationContext(), GridFragment.messages);
                list.setAdapter(messageListAdapter);
                // Restores the delay choice, since column 6 holds the spinner index saved with the
                // record.
                spinner.setSelection(cursor.getInt(6));


            }
            cursor.close();
        } catch (Exception e) {
            // Any failure above, such as a missing extra or an unreadable row, falls back to the
            // default marker for both sides, so later code that compares these paths finds a
            // value.
            img.setImageResource(R.drawable.contactpic);
            GridFragment.leftImagePath = "res/drawable-hdpi-v4/contactpic.png";
            GridFragment.rightImagePath = "res/drawable-hdpi-v4/contactpic.png";

        }
        try {
            // Ad loading errors, including a layout without adView, are swallowed so the screen
            // still opens.
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }
        try {
            View t = findViewById(R.id.top);
            // The header view is hidden when SampleCirclesDefault reports no connection. A failed
            // lookup is ignored.
            if (SampleCirclesDefault.connected == false) {
                t.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        // Each style from 1 to 7 sets the background, both headers, both corner panels and the
        // send button; any other value keeps the layout's own look. Styles 1 to 6 also swap the
        // add and pick button images, which style 7 leaves alone.
        if (GridFragment.groupStyle == 1) {
            mainlay.setBackgroundColor(Color.parseColor("#eeeeee"));
            top.setBackgroundResource(R.drawable.headingbackground_hangouts);
            top2.setBackgroundResource(R.drawable.headingbackground_hangouts);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_hangout);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_hangout);
            btn_go.setBackgroundResource(R.drawable.btn_hangout);
            btn_plus.setBackgroundResource(R.drawable.x11);
            btn_pick.setBackgroundResource(R.drawable.a11);
        } else if (GridFragment.groupStyle == 2) {

            mainlay.setBackgroundColor(Color.parseColor("#ffffff"));
            top.setBackgroundResource(R.drawable.headingbackground_skype);
            top2.setBackgroundResource(R.drawable.headingbackground_skype);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_skype);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_skype);
            btn_plus.setBackgroundResource(R.drawable.x10);
            btn_pick.setBackgroundResource(R.drawable.a10);
            btn_go.setBackgroundResource(R.drawable.btn_skype);

        } else if (GridFragment.groupStyle == 3) {

            mainlay.setBackgroundResource(R.drawable.viber_bg);
            top.setBackgroundResource(R.drawable.headingbackground_viber);
            top2.setBackgroundResource(R.drawable.headingbackground_viber);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_viber);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_viber);
            btn_go.setBackgroundResource(R.drawable.btn_viber);
            editText.setBackgroundResource(R.drawable.bg_select);
            et1.setBackgroundResource(R.drawable.bg_select);
            et2.setBackgroundResource(R.drawable.bg_select);
            btn_plus.setBackgroundResource(R.drawable.x8);
            btn_pick.setBackgroundResource(R.drawable.a8);
        } else if (GridFragment.groupStyle == 4) {
            // Style 4 turns the second field from a number into a plain text sender name. The same
            // style check picks the error text during validation and empties the number on save.
            et2.setInputType(InputType.TYPE_CLASS_TEXT);
            et2.setHint("Enter sender's name");
            mainlay.setBackgroundColor(Color.parseColor("#dbdbdb"));
            top.setBackgroundResource(R.drawable.headingbackground_bbm);
            top2.setBackgroundResource(R.drawable.headingbackground_bbm);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_bbm);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_bbm);
            btn_plus.setBackgroundResource(R.drawable.x3);
            btn_pick.setBackgroundResource(R.drawable.a3);
            btn_go.setBackgroundResource(R.drawable.btn_bbm);
            btn_go.setTextColor(Color.parseColor("#ffffff"));

        } else if (GridFragment.groupStyle == 5) {

            mainlay.setBackgroundColor(Color.parseColor("#EBEBEB"));
            top.setBackgroundResource(R.drawable.headingbackground_wechat);
            top2.setBackgroundResource(R.drawable.headingbackground_wechat);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_wechat);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_wechat);
            btn_go.setBackgroundResource(R.drawable.btn_wechat);
            btn_plus.setBackgroundResource(R.drawable.x4);
            btn_pick.setBackgroundResource(R.drawable.a4);
            btn_go.setTextColor(Color.parseColor("#ffffff"));
        } else if (GridFragment.groupStyle == 6) {

            mainlay.setBackgroundColor(Color.parseColor("#eeeeee"));
            top.setBackgroundResource(R.drawable.headingbackground_yahoo);
            top2.setBackgroundResource(R.drawable.headingbackground_yahoo);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_yahoo);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_yahoo);
            btn_plus.setBackgroundResource(R.drawable.x5);
            btn_pick.setBackgroundResource(R.drawable.a5);
            btn_go.setBackgroundResource(R.drawable.btn_yahoo);
            btn_go.setTextColor(Color.parseColor("#ffffff"));
        } else if (GridFragment.groupStyle == 7) {

            mainlay.setBackgroundColor(Color.parseColor("#dbdbdb"));
            top.setBackgroundResource(R.drawable.headingbackground_samsung);
            top2.setBackgroundResource(R.drawable.headingbackground_samsung);
            relt1.setBackgroundResource(R.drawable.topcornerbackground_samsung);
            relt2.setBackgroundResource(R.drawable.topcornerbackground_samsung);
            btn_go.setBackgroundResource(R.drawable.btn_samsung);
            btn_go.setTextColor(Color.parseColor("#ffffff"));
        }
        // Opens the contact picker; its result arrives in onActivityResult under
        // contactRequestCode.
        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the Phone content type makes the picker return a phone-number row, which
                // carries the DISPLAY_NAME, NUMBER and PHOTO_URI columns read in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, contactRequestCode);
            }
        });

        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request 2 picks the left picture; onActivityResult sends the result on to
                // cropping as request 4.
                startActivityForResult(intent, 2);
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request 3 picks the right picture, which goes on to cropping as request 7.
                startActivityForResult(intent, 3);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // Stored before either dialog opens, because the dialogs act on this index and on
                // text and sname rather than on the clicked view.
                selectedPosition = position;
                ChatMessage chatMessage = GridFragment.messages.get(position);
                text = chatMessage.getMessage();
                sname = chatMessage.getSender();
                boolean image = chatMessage.isImage();
                // Picture messages can only be removed, while text messages can also be edited.
                if (image == true) {
                    showRemoveOptions();
                } else {
                    showEditOptions();
                }

            }
        });

        btn_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first empty field, so only one error
                // shows. Only the message box is cleared on success, so the name and number stay
                // filled for the next message.
                if (editText.getText().toString().trim().equals("")) {
                    editText.setError("Enter  msg");
                } else if (et1.getText().toString().trim().equals("")) {
                    et1.setError("Enter  name");
                } else if (et2.getText().toString().trim().equals("")) {
                    if (GridFragment.groupStyle != 4) {
                        et2.setError("Enter phone number");
                    } else {
                        et2.setError("Enter Sender's name");
                    }
                } else {
                    // A text message takes the trimmed name field as sender and the current time
                    // in the hh:mm a pattern, for example 03:07 PM.
                    currentMessage = new ChatMessage(et1.getText().toString().trim(), editText.getText().toString().trim(), new SimpleDateFormat("hh:mm a").format(new Date()), false, false);
                    addMessage(currentMessage);
                    editText.setText(null);
                }


            }
        });
        btn_pick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same name and number checks as adding text, but no message text is needed before
                // picking a picture.
                if (et1.getText().toString().trim().equals("")) {
                    et1.setError("Enter  name");
                } else if (et2.getText().toString().trim().equals("")) {
                    if (GridFragment.groupStyle != 4) {
                        et2.setError("Enter phone number");
                    } else {
                        et2.setError("Enter Sender's name");
                    }
                } else {
                    pickImage();
                }


            }
        });
        btn_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before validation, so even a failed save marks the session as running, and
                // onBackPressed then keeps the message list.
                GridFragment.isRunning = true;
                boolean flag = false;
                String str = "";
                // The trimmed fields go into the shared GridFragment values that the notification
                // and the chat screens read.
                GridFragment.fakeName = et1.getText().toString().trim();
                if (GridFragment.groupStyle != 4) {
                    GridFragment.fakeNumber = et2.getText().toString().trim();
                } else {
                    GridFragment.fakeNumber = "";
                }
                // Messages are saved as one string with a comma after each: "hi" and "ok" become
                // "hi,ok,". An image message adds its file path. encodeMessage keeps a comma within
                // a message from splitting it.
                for (int i = 0; i < GridFragment.messages.size(); i++) {
                    str += FakeCallDatabase.encodeMessage(GridFragment.messages.get(i).getMessage());
                    str += ",";
                }
                // Validation comes after the string is built. If a field is empty, nothing is
                // scheduled or saved and the screen stays open for correction.
                if (et1.getText().toString().trim().equals("")) {
                    et1.setError("Enter  name");
                } else if (et2.getText().toString().trim().equals("")) {
                    if (GridFragment.groupStyle != 4) {
                        et2.setError("Enter phone number");
                    } else {
                        et2.setError("Enter Sender's name");
                    }
                } else {
                    // Maps the spinner index to milliseconds: 0 gives 5000 and 3 gives 60000 (one
                    // minute). Index 6 gives 360000 (six minutes) and 7 gives 900000 (15 minutes).
                    // Any index past 8 gives 3600000 (one hour).
                    GridFragment.delayPosition = spinner.getSelectedItemPosition();
                    if (GridFragment.delayPosition == 0) {
                        delay = 5000;
                    } else if (GridFragment.delayPosition == 1) {
                        delay = 10000;
                    } else if (GridFragment.delayPosition == 2) {
                        delay = 30000;
                    } else if (GridFragment.delayPosition == 3) {
                        delay = 60000;
                    } else if (GridFragment.delayPosition == 4) {
                        delay = 120000;
                    } else if (GridFragment.delayPosition == 5) {
                        delay = 300000;
                    } else if (GridFragment.delayPosition == 6) {
                        delay = 360000;
                    } else if (GridFragment.delayPosition == 7) {
                        delay = 900000;
                    } else if (GridFragment.delayPosition == 8) {
                        delay = 1800000;
                    } else {
                        delay = 3600000;
                    }
                    // Scheduled before the record is written. finish() at the end does not cancel
                    // this post, so the notification still fires after the screen has closed.
                    handler.postDelayed(runnable, delay);
                    try {
                        // Collects every saved name so the current name can be checked against
                        // them.
                        cursor = database.getAllFakes();
                        try {
                            // The loop reads before it moves, so it takes rows from the cursor's
                            // starting position onward. Any exception here is swallowed, and then
                            // only names gathered so far are checked.
                            do {
                                savedNames.add(cursor.getString(1));
                            } while (cursor.moveToNext());
                        } finally {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                    // An exact, case-sensitive match on the trimmed name chooses an update of the
                    // existing record over inserting a new one.
                    for (int j = 0; j < savedNames.size(); j++) {
                        if (savedNames.get(j).equals(GridFragment.fakeName)) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag == true) {

                        // A missing side gets the string the resources return for the contactpic
                        // drawable, so the stored record has two picture values. The four branches
                        // differ only in which side is filled in.
                        if (GridFragment.leftImagePath != null && GridFragment.rightImagePath != null) {
                            database.updateFake(GridFragment.fakeName, GridFragment.fakeNumber, GridFragment.leftImagePath, GridFragment.rightImagePath, str, GridFragment.delayPosition);
                        } else {
                            if (GridFragment.leftImagePath != null && GridFragment.rightImagePath == null) {
                                String path = getResources().getString(R.drawable.contactpic);
                                database.updateFake(GridFragment.fakeName, GridFragment.fakeNumber, GridFragment.leftImagePath, path, str, GridFragment.delayPosition);
                            } else {
                                if (GridFragment.leftImagePath == null && GridFragment.rightImagePath != null) {
                                    String path = getResources().getString(R.drawable.contactpic);
                                    database.updateFake(GridFragment.fakeName, GridFragment.fakeNumber, path, GridFragment.rightImagePath, str, GridFragment.delayPosition);
                                } else {
                                    String path = getResources().getString(R.drawable.contactpic);
                                    database.updateFake(GridFragment.fakeName, GridFragment.fakeNumber, path, path, str, GridFragment.delayPosition);

                                }

                            }
                        }
                    } else {

                        // Same four picture cases as the update branch, inserting a new record
                        // instead.
                        if (GridFragment.leftImagePath != null && GridFragment.rightImagePath != null) {
                            database.insertFake(GridFragment.fakeName, GridFragment.fakeNumber, GridFragment.leftImagePath, GridFragment.rightImagePath, str, GridFragment.delayPosition);
                        } else {
                            if (GridFragment.leftImagePath != null && GridFragment.rightImagePath == null) {
                                String path = getResources().getString(R.drawable.contactpic);
                                database.insertFake(GridFragment.fakeName, GridFragment.fakeNumber, GridFragment.leftImagePath, path, str, GridFragment.delayPosition);
                            } else {
                                if (GridFragment.leftImagePath == null && GridFragment.rightImagePath != null) {
                                    String path = getResources().getString(R.drawable.contactpic);
                                    database.insertFake(GridFragment.fakeName, GridFragment.fakeNumber, path, GridFragment.rightImagePath, str, GridFragment.delayPosition);
                                } else {
                                    String path = getResources().getString(R.drawable.contactpic);
                                    database.insertFake(GridFragment.fakeName, GridFragment.fakeNumber, path, path, str, GridFragment.delayPosition);
                                }
                            }
                        }
                    }
                    // Closes only after a valid save; the shared GridFragment fields keep the
                    // name, pictures and messages for the notification and its chat screen.
                    finish();
                }
            }
        });
    }

    /**
     * Runs once per save, after the chosen delay. It reposts itself and then at once calls
     * removeCallbacks, which drops that repost, so the net effect is a single notification.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The style chosen when the runnable fires decides the look; a style outside 1 to 7
            // posts nothing.
            if (GridFragment.groupStyle == 1) {
                notifyHangout();
            } else if (GridFragment.groupStyle == 2) {
                notifySkype();
            } else if (GridFragment.groupStyle == 3) {
                notifyViber();
            } else if (GridFragment.groupStyle == 4) {
                notifyBbm();
            } else if (GridFragment.groupStyle == 5) {
                notifyWechat();
            } else if (GridFragment.groupStyle == 6) {
                notifyYahoo();
            } else if (GridFragment.groupStyle == 7) {
                notifySamsung();
            }
            try {
                handler.postDelayed(runnable, delay);
            } catch (Exception e) {
            }

            try {
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
            }
        }
    };


    /**
     * Posts one notification from the first message in GridFragment.messages, titled with the
     * current name field, that opens WechatMain when tapped. The large icon comes from
     * leftImagePath, and the default marker uses the style's own picture. With an empty message
     * list, get(0) throws inside the try and nothing is posted.
     */
    public void notifyWechat() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String path = GridFragment.leftImagePath;
        Bitmap icon = null;
        // A decoding failure is printed and leaves icon null, and the builder then gets that null
        // icon.
        if (!path.equals("res/drawable-hdpi-v4/contactpic.png")) {
            try {
                File myimage = null;
                myimage = new File(GridFragment.leftImagePath);
                icon = BitmapFactory.decodeFile(myimage.getAbsolutePath());
                // decodeFile returns null for a path it can't read, such as a content URI from a
                // contact photo, so that case falls through to loading through the content
                // resolver.
                if (icon == null) {
                    icon = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(GridFragment.leftImagePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.we_default);
        }

        Intent intent = new Intent(this, WechatMain.class);
        // FLAG_ONE_SHOT lets the pending intent be sent only once; request code 0 is used for
        // every style's tap target.
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // Only the first message is announced, whatever the list holds after it.
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {
            } else {
                boolean image = chatMessage.isImage();
                // Picture messages show a placeholder instead of their file path.
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notiwechat)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("[Image]")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every style posts under id 0, so a newer notification replaces an older one
                    // still showing.
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notiwechat)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Same steps as notifyWechat, with the BBM default picture and small icon and BbmMain as tap
     * target; picture messages read Sent you a photo.
     */
    public void notifyBbm() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String path = GridFragment.leftImagePath;
        Bitmap icon = null;
        if (!path.equals("res/drawable-hdpi-v4/contactpic.png")) {
            try {
                File myimage = null;
                myimage = new File(GridFragment.leftImagePath);
                icon = BitmapFactory.decodeFile(myimage.getAbsolutePath());
                if (icon == null) {
                    icon = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(GridFragment.leftImagePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.bbm_default);
        }

        // Tapping the notification opens BbmMain.
        Intent intent = new Intent(this, BbmMain.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.bbmicon)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Sent you a photo")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.bbmicon)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Unlike the styles that use leftImagePath, this one always uses a fixed large icon from
     * resources, and tapping opens HangoutAct. Picture messages read Image.
     */
    public void notifyHangout() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(this, HangoutAct.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.hangout_icons)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Image")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    // Large icon decoded from resources each time the notification is built.
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.hangout_icon));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.hangout_icons)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.hangout_icon));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }


    /**
     * Same steps as notifyWechat, with the Viber default picture, small icon and ViberAct as tap
     * target.
     */
    public void notifyViber() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String path = GridFragment.leftImagePath;
        Bitmap icon = null;
        if (!path.equals("res/drawable-hdpi-v4/contactpic.png")) {
            try {
                File myimage = null;
                myimage = new File(GridFragment.leftImagePath);
                icon = BitmapFactory.decodeFile(myimage.getAbsolutePath());
                if (icon == null) {
                    icon = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(GridFragment.leftImagePath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.viber_default);
        }

        // Tapping the notification opens ViberAct.
        Intent intent = new Intent(this, ViberAct.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.vibersmall)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Sent you a photo")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.vibersmall)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(icon);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Fixed large icon from resources, ignoring the chosen pictures; tapping opens SkypeAct and
     * picture messages read Image.
     */
    public void notifySkype() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(this, SkypeAct.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.skypesmall)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Image")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.skype));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.skypesmall)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.skype));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Same as notifySkype but with the Yahoo icons and YahooMain as tap target.
     */
    public void notifyYahoo() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(this, YahooMain.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notiyahoo)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Image")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.yahoolargeicon));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notiyahoo)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.yahoolargeicon));
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Sets no large icon at all, only the small one, and opens SamsungMain when tapped.
     */
    public void notifySamsung() {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Intent intent = new Intent(this, SamsungMain.class);
        PendingIntent contentIntent1 = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            ChatMessage chatMessage = GridFragment.messages.get(0);
            if (chatMessage.equals(null)) {

            } else {
                boolean image = chatMessage.isImage();
                if (image == true) {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notifisam)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText("Image")
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                } else {
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.drawable.notifisam)
                                    .setContentTitle(et1.getText().toString().trim())
                                    .setContentText(chatMessage.getMessage())
                                    .setSound(soundUri);

                    mBuilder.setContentIntent(contentIntent1);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(0, mBuilder.build());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Every add goes through the UI thread, where the list view and adapter live. Called from that
     * thread, the Runnable runs at once, so the message is already in the list when addMessage
     * returns.
     */
    private void addMessage(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            public void run() {
                GridFragment.messages.add(message);
                messageListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Request 6 adds the chosen picture as a chat message without cropping.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 6);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 2 and 3 pick the left and right pictures and pass them to cropping as 4
        // and 7. 5 (contactRequestCode) picks a contact. 6 picks an image to post as a chat
        // message. A cancelled picker or crop changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // Resolves the picked content URI to a file path through the DATA column; the URI
                // itself is what goes to cropping.
                Uri filePath = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                cursor.moveToFirst();
                path1 = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                // Source codes record where each picture came from: 2 or 5 for the left, 3 and
                // then 7 for the right, and 10 after onBackPressed resets them.
                GridFragment.leftImageSource = requestCode;
                // The picked picture is applied only once the crop result (4) arrives. If no crop
                // activity exists, leftImagePath and the view stay as they were.
                cropImage(filePath, 4);

            } else if (requestCode == 3) {
                // Right-side pick, handled like request 2 but storing path2 and cropping as 7.
                Uri filePath = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(filePath, filePathColumn, null, null, null);
                cursor.moveToFirst();
                path2 = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                GridFragment.rightImageSource = requestCode;
                cropImage(filePath, 7);

            } else if (requestCode == 6) {
                // The picked picture's file path becomes the message text.
                Uri fp = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(fp, filePathColumn, null, null, null);
                cursor.moveToFirst();
                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                // A row without a path adds nothing.
                if (picturePath == null) {
                    return;
                }
                // Picture messages store the file path as their text with the image flag set;
                // onCreate later recognises them again by their storage prefix.
                currentMessage = new ChatMessage(et1.getText().toString().trim(), picturePath, new SimpleDateFormat("hh:mm a").format(new Date()), false, true);
                addMessage(currentMessage);
                editText.setText(null);

            }
            // Crop result for the left picture. The bitmap the crop activity returns in the data
            // extra is saved as a JPEG at quality 90 under FakeChat/Media/profilepics on external
            // storage, then shown.
            if (requestCode == 4) {
                try {
                    GridFragment.leftImage = data.getExtras().getParcelable("data");
                    // The name carries the time to the second, so two crops within the same second
                    // share a name, and the older file is deleted before writing.
                    String myfilename = "picture_" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".jpg";
                    String mypath = Environment.getExternalStorageDirectory().toString();
                    File directory = new File(mypath + "/FakeChat/Media/profilepics");
                    directory.mkdirs();
                    File myFile = new File(directory, myfilename);
                    if (myFile.exists()) myFile.delete();
                    try {
                        FileOutputStream out = new FileOutputStream(myFile);
                        try {
                            GridFragment.leftImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // Recorded only once the file is written.
                        GridFragment.leftImagePath = myFile.getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown even if saving failed; leftImagePath then keeps its earlier value.
                img.setImageBitmap(GridFragment.leftImage);

            }
            // Crop result for the right picture, handled like request 4 but into img1 and the
            // right fields.
            if (requestCode == 7) {

                try {
                    GridFragment.rightImage = data.getExtras().getParcelable("data");
                    String myfilename = "picture_" + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".jpg";
                    String mypath = Environment.getExternalStorageDirectory().toString();
                    File directory = new File(mypath + "/FakeChat/Media/profilepics");
                    directory.mkdirs();
                    File myFile = new File(directory, myfilename);
                    if (myFile.exists()) myFile.delete();
                    try {
                        FileOutputStream out = new FileOutputStream(myFile);
                        try {
                            GridFragment.rightImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // Same rule as the left picture: recorded only once the file is written.
                        GridFragment.rightImagePath = myFile.getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                img1.setImageBitmap(GridFragment.rightImage);
                GridFragment.rightImageSource = requestCode;
            }
            // Contact pick: each row sets et1 to the name and, outside style 4, et2 to the number.
            // The contact photo URI becomes the left picture, or the default when absent. With
            // several rows the last one wins. An exception stops the update where it happens and
            // is ignored.
            if (requestCode == contactRequestCode) {
                GridFragment.leftImageSource = requestCode;
                try {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null,
                            null, null);
                    try {
                    if (c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String name = c
                                    .getString(c
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                            String contactNumber = c.getString(c
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // A contact photo URI is a content URI, which the WeChat, BBM and
                            // Viber notifications later load through the content resolver.
                            GridFragment.leftImagePath = c.getString(c
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                            et1.setText(name);
                            if (GridFragment.groupStyle != 4) {
                                et2.setText(contactNumber);
                            }
                            if (GridFragment.leftImagePath != null) {
                                img.setImageURI(Uri.parse(GridFragment.leftImagePath));
                            } else {
                                img.setImageResource(R.drawable.contactpic);
                                // Contacts without a photo get the resource string for contactpic,
                                // as the save handler uses for missing pictures.
                                GridFragment.leftImagePath = getResources().getString(R.drawable.contactpic);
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
     * Lets the user rewrite the tapped text message. OK replaces the entry at selectedPosition
     * with a new text message that keeps sname as sender but takes the current time. Cancel leaves
     * the list unchanged, and setCancelable(false) means only the buttons close the dialog.
     */
    public void showEditDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                HanoutSms.this);
        alertDialogBuilder.setView(promptsView);

        final EditText editText2 = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Starts from the current text, which the list click listener stored.
        editText2.setText(text);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                text = editText2.getText()
                                        .toString().trim();
                                currentMessage = new ChatMessage(sname, text, new SimpleDateFormat("hh:mm a").format(new Date()), false, false);
                                // Removing and re-adding at the same index keeps the other
                                // messages in their order.
                                GridFragment.messages.remove(selectedPosition);
                                GridFragment.messages.add(selectedPosition, currentMessage);
                                messageListAdapter.notifyDataSetChanged();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Options for a text message. Choices are matched by their label text, so renaming an entry in
     * items also needs the matching check changed.
     */
    public void showEditOptions() {
        final CharSequence[] items = {"Edit Message", "Remove",
                "Remove all", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(HanoutSms.this);
        builder.setTitle("Modify Msg");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Remove")) {
                    GridFragment.messages.remove(selectedPosition);
                    messageListAdapter.notifyDataSetChanged();

                } else if (items[item].equals("Edit Message")) {
                    showEditDialog();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();

                } else if (items[item].equals("Remove all")) {
                    // Clears the shared list, which also leaves the notification nothing to
                    // announce unless messages are added again.
                    GridFragment.messages.clear();
                    messageListAdapter.notifyDataSetChanged();

                }
            }
        });
        builder.show();

    }

    /**
     * Options for a picture message: the same as showEditOptions but without editing, since the
     * text is a file path.
     */
    public void showRemoveOptions() {
        final CharSequence[] items = {"Remove",
                "Remove all", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(HanoutSms.this);
        builder.setTitle("Modify Msg");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Remove")) {
                    GridFragment.messages.remove(selectedPosition);
                    messageListAdapter.notifyDataSetChanged();

                } else if (items[item].equals("Remove all")) {
                    GridFragment.messages.clear();
                    messageListAdapter.notifyDataSetChanged();


                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();

                }
            }
        });
        builder.show();
    }

    /**
     * Asks the crop activity for a square crop scaled to 128 by 128, with the bitmap itself
     * returned in the data extra that onActivityResult reads for requests 4 and 7. If no activity
     * handles the crop action, the exception is swallowed and no result arrives.
     */
    private void cropImage(Uri uri, int pos) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 128);
            intent.putExtra("outputY", 128);

            intent.putExtra("return-data", true);
            startActivityForResult(intent, pos);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Asks before leaving. When isRunning is false, Yes clears the shared messages and resets both
     * picture sources to 10; after a save they are kept for the scheduled notification.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Exit");
        alert.setMessage("Do you want to exit?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!GridFragment.isRunning) {
                    GridFragment.messages.clear();
                    GridFragment.leftImageSource = 10;
                    GridFragment.rightImageSource = 10;
                }
                finish();
            }
        });
        // No just closes the dialog and stays on this screen.
        alert.setNegativeButton("No", null);
        alert.show();
    }


}
