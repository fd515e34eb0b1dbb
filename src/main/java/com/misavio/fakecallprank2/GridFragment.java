/*
 * Builds a three-column grid whose cells come from CALL_NAMES or CHAT_NAMES, depending on the
 * "page" argument. A tap on the call page opens one of three screens. A tap on the chat page first
 * records the chosen style in the static fields, then always opens HistoryAct. Those static fields
 * are shared by every screen in the process and live for as long as it does.
 */
package com.misavio.fakecallprank2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the home screen: a grid of cells, each an icon and a word. Page 0 holds the fake call,
 * page 1 a cell for each chat style. The static fields are the chat state that the compose
 * screens fill and the chat screens replay.
 */
public class GridFragment extends Fragment {

	/**
	 * A single list shared by all screens.
	 */
	public static List<ChatMessage> messages = new ArrayList<ChatMessage>();
	public static boolean groupMode, historyEnabled, isRunning;
	public static int styleCode, groupStyle, leftImageSource, rightImageSource, delayPosition;
	public static String fakeName, fakeNumber, leftImagePath, rightImagePath;
	public static Bitmap leftImage, rightImage;

	/**
	 * The index is the tap position: 0 opens Profilecustom, 1 opens Listviewimage and 2 opens
	 * Scroolview.
	 */
	static final String[] CALL_NAMES = { "Fake call", "Saved calls", "How to use" };
	// The first six are CustomSms's styles by styleCode (1 to 6), the other seven HanoutSms's by
	// groupStyle (1 to 7).
	static final String[] CHAT_NAMES = { "Hike", "Messenger", "Line", "Telegram", "SMS",
			"WhatsApp", "Hangouts", "Skype", "Viber", "BBM", "WeChat", "Yahoo", "Samsung" };
	/**
	 * Parallel to CHAT_NAMES: the icon at each index belongs to the name at the same index.
	 */
	static final int[] CHAT_ICONS = { R.drawable.hike, R.drawable.msg_default,
			R.drawable.line_default, R.drawable.telegram_default, R.drawable.amsg,
			R.drawable.whatlarge, R.drawable.hangout_icon, R.drawable.skype,
			R.drawable.viber_default, R.drawable.bbm_default, R.drawable.we_default,
			R.drawable.yahoolargeicon, R.drawable.samsung_default };

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The argument is read without a null check, so the fragment must be created with a "page"
		// argument, as CirclesPagerAdapter always does.
		final boolean chatPage = getArguments().getInt("page") == 1;
		final String[] names = chatPage ? CHAT_NAMES : CALL_NAMES;
		GridView gridView = new GridView(getActivity());
		gridView.setNumColumns(3);
		gridView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return names.length;
			}

			@Override
			public Object getItem(int position) {
				return names[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is never reused; each call inflates a fresh cell.
				View cell = inflater.inflate(R.layout.custom, parent, false);
				((ImageView) cell.findViewById(R.id.dailerimage)).setImageResource(
						chatPage ? CHAT_ICONS[position] : R.drawable.contactpic);
				((TextView) cell.findViewById(R.id.msgnames)).setText(names[position]);
				return cell;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chat page always leads here; only the call page picks another screen.
				Class<?> screen = HistoryAct.class;
				if (!chatPage) {
					if (position == 0) {
						// Set before the call screen opens.
						Listviewimage.isOpening = false;
						screen = Profilecustom.class;
					} else if (position == 1) {
						screen = Listviewimage.class;
					} else {
						screen = Scroolview.class;
					}
				} else if (position < 6) {
					groupMode = false;
					// Example: position 2, "Line", gives styleCode 3.
					styleCode = position + 1;
				} else {
					groupMode = true;
					// Example: position 6, "Hangouts", gives groupStyle 1, and position 12,
					// "Samsung", gives 7.
					groupStyle = position - 5;
				}
				startActivity(new Intent(getActivity(), screen));
			}
		});
		return gridView;
	}
}
