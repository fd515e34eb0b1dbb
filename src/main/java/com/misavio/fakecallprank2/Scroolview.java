/*
 * Shows the scroolview layout and does nothing else; its options menu gets no items but still
 * returns true.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class Scroolview extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroolview);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
}
