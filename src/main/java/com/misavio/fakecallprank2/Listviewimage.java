/*
 * Lists saved fake call records from FakeCallDatabase.getFakeCalls as a grid of pictures, and
 * shows an empty-state message when there are none. CallRecordAdapter draws straight from the
 * activity's cursor, which refreshList replaces on create and on every resume. Tapping a cell
 * stores its index in the static selectedPosition and opens a dialog. From there the user can
 * delete the record and its picture file, or set the static open flags and start Profilecustom.
 */
package com.misavio.fakecallprank2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Listviewimage extends Activity {

	GridView gridView;
	FakeCallDatabase dbHelper;
	Cursor cursor;
	CallRecordAdapter adapter;
	ImageView photoView;
	/**
	 * Public and static, so other classes can read the tapped index.
	 */
	public static int selectedPosition;
	TextView emptyView;
	String photoPath;
	public static boolean isOpening=false;
	public static boolean isOpenRequested=false;
	AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview2);
		emptyView=(TextView)findViewById(R.id.nosavedcalls);
		try{
		adView=(AdView) findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		}
		catch(Exception e){}
		try{
			View v =(View)findViewById(R.id.top);
			// The top view is hidden when SampleCirclesDefault.connected is false, and failures here are
			// ignored.
			if(SampleCirclesDefault.connected==false)
			{
				v.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			
		}
		dbHelper = new FakeCallDatabase(getApplicationContext());
		gridView = (GridView) findViewById(R.id.gridview);
		refreshList();
		registerForContextMenu(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// selectedPosition is stored before the dialog opens, because the dialog's
					// Remove branch moves the cursor by it.
					selectedPosition = position;
					showOptions();
					cursor.moveToPosition(selectedPosition);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Unable to play", 3000).show();
				}
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater();
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	/**
	 * With no rows only the empty message is shown; the adapter is set only when rows exist. The
	 * adapter reads the cursor field, so it follows each new query, and an adapter set before is
	 * told when the last row goes.
	 */
	void refreshList() {
		if(cursor!=null) cursor.close();
		cursor = dbHelper.getFakeCalls();
		if(cursor.getCount()<1){
			emptyView.setVisibility(View.VISIBLE);
			if(adapter!=null) adapter.notifyDataSetChanged();
		}
		else{
			emptyView.setVisibility(View.GONE);
			adapter = new CallRecordAdapter(getApplicationContext());
			gridView.setAdapter(adapter);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor that the last refreshList opened.
		cursor.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	public void showOptions() {
		final CharSequence[] options = { "Open",
				"Remove", "Cancel" };
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				Listviewimage.this);
		alertDialog.setTitle("Modify Call record");
		alertDialog.setItems(options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int option) {

						if (options[option].equals("Remove")) {
							// Column 0 is the key passed to deleteFakeCall, and column 3 is the
							// path of the picture file that is then removed. The cursor still
							// holds the deleted row's values until refreshList replaces it.
							cursor.moveToPosition(selectedPosition);
							dbHelper.deleteFakeCall(cursor
									.getString(0));
							try{
								File imgFile = new  File(cursor
									.getString(3));
								imgFile.delete();
							}
							catch(Exception e){}
							// Queries again; if no rows are left, the adapter is only notified and
							// the empty message shows.
							refreshList();
						} else if (options[option]
								.equals("Open")) {
							// Open sets both flags before starting Profilecustom, and this class
							// never resets them.
							isOpening=true;
							isOpenRequested=true;
							Intent in=new Intent(Listviewimage.this,Profilecustom.class);
							startActivity(in);
						} else if (options[option].equals("Cancel")) {
							dialog.dismiss();
						}

					}
				});
		alertDialog.show();

	}

	/**
	 * Backed directly by the activity's cursor field, so getCount and getView follow whatever
	 * cursor refreshList set last.
	 */
	class CallRecordAdapter extends BaseAdapter {

		Context context;

		public CallRecordAdapter(Context ctx) {
			this.context = ctx;
		}

		@Override
		public int getCount() {
			return cursor.getCount();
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
			// A new cell is inflated on each call, and the recycled view is ignored.
			View convertView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.custom2, null);
			photoView = (ImageView) convertView.findViewById(R.id.dailerimage);
			cursor.moveToPosition(position);
			try {
				// photoPath is a field, so if reading column 3 throws, the path from the cell
				// drawn before is used.
				photoPath = cursor.getString(3);

			} catch (Exception e) {

			}

			// The marker string "mahi" selects the bundled contactpic drawable; any other value is
			// parsed as a URI.
			if (photoPath.equals("mahi")) {
				photoView.setImageResource(R.drawable.contactpic);
			} else {
				photoView.setImageURI(Uri.parse(photoPath));
			}
			
			
			return convertView;
		}
	}
}
