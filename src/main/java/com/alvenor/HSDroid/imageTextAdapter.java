/*
 * Adapts a two-dimensional array to a list. Each outer element is one row, and its first two cells
 * fill the row's first and second image-text pairs. getView reuses a recycled row when it is given
 * one, so SetCell overwrites or blanks both fields to clear content left from an earlier position.
 */
package com.alvenor.HSDroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per ItaData[i]. Cell 0 fills image1 and text1, cell 1 fills image2 and text2 where the
 * layout has them. A cell without a label shows nothing.
 */
public class imageTextAdapter extends BaseAdapter {
	private Context mContext;
	private ItaData[][] itaData;
	private int layout;

	public imageTextAdapter(Context context, ItaData[][] data, int layoutId) {
		mContext = context;
		itaData = data;
		layout = layoutId;
	}

	public int getCount() {
		return itaData.length;
	}

	public Object getItem(int position) {
		return itaData[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(mContext).inflate(layout, parent, false);
		SetCell(row, R.id.image1, R.id.text1, itaData[position][0]);
		// Every inner array needs at least two elements, because index 1 is read even for a
		// one-column layout.
		SetCell(row, R.id.image2, R.id.text2, itaData[position][1]);
		return row;
	}

	private void SetCell(View row, int imageId, int textId, ItaData cell) {
		ImageView iv = (ImageView) row.findViewById(imageId);
		TextView tv = (TextView) row.findViewById(textId);
		// A layout without the second pair returns null here, and that cell is skipped.
		if (iv == null || tv == null)
			return;
		if (cell == null || cell.label == null) {
			iv.setImageDrawable(null);
			tv.setText("");
		} else {
			iv.setImageResource(cell.resource);
			tv.setText(cell.label);
		}
	}
}
