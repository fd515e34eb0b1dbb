/*
 * Fills the fullimage layout from its starting intent, putting the sender's name in a TextView and
 * the picture decoded from the given file in an ImageView.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a chat picture whole: the extra "path" is the picture file and "name" its sender.
 */
public class FullImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullimage);
		((TextView) findViewById(R.id.fullname)).setText(getIntent().getStringExtra("name"));
		((ImageView) findViewById(R.id.fullimage)).setImageBitmap(
				BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
	}
}
