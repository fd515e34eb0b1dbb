/*
 * Shows the saved fake entries from FakeCallDatabase as a grid of names and pictures, and opens
 * the message screen that GridFragment.groupMode selects. onCreate copies column 1 (name) and
 * column 3 (image) of the rows read from getAllFakes into the names and images lists.
 * HistoryAdapter draws from those lists, not from the cursor. A tap opens the message screen with
 * that row's name as the "position" extra. A long press can delete the row by name and restart
 * this screen, which builds the lists again.
 */
package com.misavio.fakecallprank2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class HistoryAct extends ActionBarActivity {

	GridView gridView;
	FakeCallDatabase dbHelper;
	Cursor cursor;
	/**
	 * Parallel lists: index i of names and of images come from the same database row, and getCount
	 * uses names.size() for both.
	 */
	List<String> names;
	List<String> images;
	HistoryAdapter adapter;
	Button nextButton;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview1);
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2CA5E0")));
		gridView = (GridView) findViewById(R.id.gridview);
		nextButton = (Button) findViewById(R.id.button);
		// Ad loading is wrapped, so if the banner can't be found or loaded, the rest of onCreate
		// still runs.
		try{
		adView=(AdView) findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		}
		catch(Exception e){}
		try{
			View v =(View)findViewById(R.id.top);
			// The top view is hidden when SampleCirclesDefault.connected is false.
			if(SampleCirclesDefault.connected==false)
			{
				v.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			
		}
		
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The shared message list is cleared so the next screen starts with no messages.
				// groupMode picks HanoutSms, otherwise CustomSms. finish keeps this screen out of
				// the back stack.
				GridFragment.messages.clear();
				if (GridFragment.groupMode) {
					Intent intent = new Intent(HistoryAct.this,
							HanoutSms.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(HistoryAct.this,
							CustomSms.class);
					startActivity(intent);
					finish();
				}

			}
		});
		names = new ArrayList<String>();
		images = new ArrayList<String>();
		dbHelper = new FakeCallDatabase(getApplicationContext());
		try{
		// The loop reads the current row before it moves on, so each list grows by one entry per
		// row until moveToNext returns false. Any exception stops the copy and keeps the entries
		// added so far.
		cursor = dbHelper.getAllFakes();
		do {
			names.add(cursor.getString(1));
			images.add(cursor.getString(3));
		} while (cursor.moveToNext());
		}
		catch(Exception e){
			
		}
		refreshList();
	}

	/**
	 * Closes the old cursor, queries a new one and sets a fresh HistoryAdapter. The adapter reads
	 * names and images rather than this cursor, so on resume the grid is redrawn over the same
	 * entries.
	 */
	void refreshList() {
		if (cursor != null)
			cursor.close();
		cursor = dbHelper.getAllFakes();
		adapter = new HistoryAdapter(getApplicationContext());
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * getItem and getItemId return placeholders, so row data is reached by position through the
	 * two lists.
	 */
	class HistoryAdapter extends BaseAdapter {
		Context context;

		public HistoryAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// Each call inflates a new row and ignores the recycled view, so the listeners
			// attached below always capture this row's position.
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.custom, null);
			ImageView image = (ImageView) v.findViewById(R.id.dailerimage);
			TextView name = (TextView) v.findViewById(R.id.msgnames);
			RelativeLayout lay = (RelativeLayout) v
					.findViewById(R.id.dailerimage1);
			try {
				name.setText(names.get(position).toString());
				// The default marker string selects the bundled contactpic drawable. Any other
				// stored string is parsed as a URI and loaded into the image.
				if (images.get(position).equals(
						"res/drawable-hdpi-v4/contactpic.png")) {
					image.setImageResource(R.drawable.contactpic);
				} else {
					image.setImageURI(Uri.parse(images.get(position)));
				}

				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (GridFragment.groupMode) {
							Intent intent = new Intent(HistoryAct.this,
									HanoutSms.class);
							// The row's name, not its index, is sent under the "position" key.
							intent.putExtra("position", names.get(position)
									.toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(HistoryAct.this,
									CustomSms.class);
							intent.putExtra("position", names.get(position)
									.toString());
							startActivity(intent);
						}

					}
				});

				v.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						final CharSequence[] sequences = { "Remove", "Cancel" };
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								HistoryAct.this);
						dialog.setTitle("Modify Msg");
						dialog.setItems(sequences,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// The choice is matched by its label text, so renaming an
										// entry in sequences changes which branch runs.
										if (sequences[arg1].equals("Remove")) {
											// Rows are deleted by name. A fresh HistoryAct
											// takes this one's place because the lists are
											// filled only in onCreate.
											dbHelper.deleteFake(names.get(position)
													.toString());
											Intent inty = new Intent(HistoryAct.this
													.getApplicationContext(),
													HistoryAct.class);
											HistoryAct.this.startActivity(inty);
											HistoryAct.this.finish();
										} else if (sequences[arg1]
												.equals("Cancel")) {
											arg0.dismiss();
										}
									}
								});
						dialog.show();
						return true;
					}
				});

			} catch (Exception e) {

			}

			return v;
		}

	}

}
