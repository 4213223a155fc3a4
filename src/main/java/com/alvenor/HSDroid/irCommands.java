/*
 * Lists IR command labels and sends the tapped label to the server as an IR command. The list
 * comes from one of three sources chosen by the intent extras: all labels from GetIRLabels, one
 * device's labels from GetIRLabelsForDevice, or the str1 values of favorites rows. A long press
 * toggles a label in the favorites provider, and getView colors each row by whether such a row
 * exists.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class irCommands extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	final String tag = "irCommands";
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Cursor c;
		
		ListView lv = getListView();
		if (!Global.globalsLoaded) {
			Global.SetGlobals (getBaseContext(),this);
		}
		String[] ir;
		Bundle extras = getIntent().getExtras();
		// With no extras every IR label is listed; any early return below leaves the activity with
		// no list adapter.
		if (extras == null) {
			String s = Global.SendHSCmdString(this, "GetIRLabels", true);
			if (s==null) {
				return;
			}
			else {
				ir = s.split("\t");
			}
		}
		else {
			String device = extras.getString("Device");
			if (device == null) {
				boolean favorites = extras.getBoolean("Favorites");
				if (favorites) {
					// Favorites mode lists str1 from the rows matching the Type=4 selection.
					c = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, "Type=4", null, null);
					if (c==null || c.getCount()==0) {
						return;
					}
					ir = new String[c.getCount()];
					int i=0;
					if (c.moveToFirst()) {
						do {
							ir[i] = c.getString(c.getColumnIndex("str1"));
							i++;
						} while (c.moveToNext());
					}						
				}
				else {
					myLog.e(tag, "irCommands called with favorites = false");
					return;
				}
			}
			else {
				String s = Global.SendHSCmdString(this, "GetIRLabelsForDevice", true, "&Device=",device);
				if (s==null) {
					return;
				}
				if (s.startsWith("Error:")) {
			        myLog.e (tag, "GetIRLabelsForDevice failed with: "+s);
					return;
				}
				else {
					ir = s.split("\t");
				}
			}
		}

		
		ArrayAdapter<String> irData = new ArrayAdapter<String>
			(this,
			 android.R.layout.simple_list_item_1,
			 ir)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Each bound row runs a provider query for a row of any type whose str1 equals its
				// text.
				Cursor c = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, "str1=?", new String[] {tv.getText().toString()}, null);
				if (c.moveToFirst()) {
					tv.setTextColor(Global.FAVCOLOR);
				}
				else {
							tv.setTextColor(Global.TEXTCOLOR);
				}
				return tv;
			}
		};
		setListAdapter(irData);
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);

		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
        TextView tv;
    	
        // Rows from the simple list layout are TextViews; the LinearLayout branch reads the
        // LocNameName view instead.
        if (v instanceof TextView) {
        	tv = (TextView)v;
        } else {
            LinearLayout ll = (LinearLayout) v;
            tv = (TextView) ll.findViewById(R.id.LocNameName);
        }

		String s = Global.SendHSCmdString(this, "SendIRCommand", false, "&IRCommand=", (String)tv.getText());
		if (s!=null && s.startsWith("Error:")) {
			myLog.e(tag, "SendIRCommand failed: "+s);
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		TextView tv = (TextView) v;
		
		Context mContext = this.getBaseContext();
		ContentValues values = new ContentValues();
		ContentResolver cr = mContext.getContentResolver();
		Cursor c;
		Uri uri = HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI;
		
		c = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, "str1=?", new String[] {tv.getText().toString()}, null);
		// An existing row with this str1 is deleted by its _id, otherwise a new IR favorite is
		// inserted; the text color is set directly so the row shows the change without rebinding.
		if (c.moveToFirst()) {
			Uri uriDel = Uri.withAppendedPath(uri, c.getString(c.getColumnIndex("_id")));
			int result = cr.delete(uriDel, null, null);
			if (result==0) {
				myLog.e(tag, "Could not delete record");
			}
			tv.setTextColor(Global.TEXTCOLOR);
		}
		else {
			values.put("type",Global.TYPE_IR);
			String s = (String)tv.getText();
			values.put("str1",s);

			cr.insert(uri, values);
			tv.setTextColor(Global.FAVCOLOR);					
		}
		return true;
	}

}
