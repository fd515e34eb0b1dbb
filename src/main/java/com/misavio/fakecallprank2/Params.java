/*
 * Lets the user choose which of three button pairs the fake incoming call shows, and start a test
 * ring. onCreate fills a single-choice list with the three labels and checks the position saved in
 * the private "MyPref" preferences. Each click saves its position there, and the button starts
 * Playringtone. Prefs, list and button are assigned once in onCreate and then used by the two
 * listeners.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * The call screen's style: which stop/answer pair the incoming call shows, stored under "pos1"
 * (0 stop/answer, 1 stop1/answer1, 2 stop2/answer2). The test ring opens the ring screen.
 */
public class Params extends Activity {

	SharedPreferences prefs;
	ListView styleList;
	Button testRingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.params);
		prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		styleList = (ListView) findViewById(R.id.stylelist);
		testRingButton = (Button) findViewById(R.id.testring);

		styleList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, new String[] {
						"Decline / Answer", "Reject / Accept", "Dismiss / Pick up" }));
		// With nothing saved yet the default 0 checks the first row. Only the positions 0 to 2 of
		// this list are ever written, so the stored value always names an existing row.
		styleList.setItemChecked(prefs.getInt("pos1", 0), true);
		styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes synchronously before the click returns. Each click overwrites the
				// previous choice, and clicking the checked row again rewrites the same value.
				prefs.edit().putInt("pos1", position).commit();
			}
		});

		testRingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is passed to the ring screen, so Playringtone works from its own state
				// and preferences.
				startActivity(new Intent(Params.this, Playringtone.class));
			}
		});
	}
}
