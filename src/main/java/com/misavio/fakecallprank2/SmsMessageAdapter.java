/*
 * Supplies list rows for chat messages, inflating each row from one of two layouts depending on
 * whether the message is the user's own, then filling it with the sender, text and time of the
 * ChatMessage at that position. It reads the list it was given directly, so entries added to that
 * list appear once the list view is told to refresh.
 */
package com.misavio.fakecallprank2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavio.fakecallprank2.ChatMessage;

import java.util.List;

public class SmsMessageAdapter extends BaseAdapter {

	 private Context context;
	private List<ChatMessage> items;

	public SmsMessageAdapter(Context context, List<ChatMessage> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so an id names a slot in the list, not a particular
		// message.
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ChatMessage m = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (items.get(position).isSelf()) {
			view = inflater.inflate(R.layout.smsright, null);
		} else {
			view = inflater.inflate(R.layout.smsleft, null);
		}

		TextView from = (TextView) view.findViewById(R.id.lblMsgFrom);
		TextView txtMsg = (TextView) view.findViewById(R.id.txtMsg);
		TextView time = (TextView) view.findViewById(R.id.timeset);
		
		txtMsg.setText(m.getMessage());
		from.setText(m.getSender());
		time.setText(m.getTime());

		return view;
	}

}
