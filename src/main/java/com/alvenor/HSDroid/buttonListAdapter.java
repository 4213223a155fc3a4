package com.alvenor.HSDroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of a name and two buttons. The buttons keep the row itself from taking clicks, so a tap on
 * the name is handed to the list as an item click on the DevName view.
 */
public class buttonListAdapter extends ArrayAdapter<String> {
	private int layout;

	public buttonListAdapter(Context context, String[] items, int layoutId) {
		super(context, layoutId, items);
		layout = layoutId;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.DevName);
		tv.setText(getItem(position));
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AdapterView<?>) parent).performItemClick(v, position, getItemId(position));
			}
		});
		return row;
	}
}
