/*
 * Lists the favorites stored through the favorites content URI, each with an icon chosen by its
 * type, and deletes the one the user taps. SetScreen fills the list and the ids array so that each
 * list position maps to a record's _id. onItemClick passes that id to deleteFavorite, then removes
 * the entry from Global.favorites by its displayed label and closes the screen.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class deleteFavorites extends ListActivity implements AdapterView.OnItemClickListener  {
	final String tag = "deleteFavorites";
	/**
	 * Indexed by list position, so onItemClick can map a tapped row to its database record.
	 */
	String [] ids;                   // Corresponding ids of displayed favorites

	private void SetScreen(){
		// Lists all favorites
		Cursor cursor = managedQuery(
				HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI,
				null,
				null,
				null,
				null);
		// Both arrays are sized by the row count before the loop, so every row has a slot even if
		// its type turns out to be unknown.
		ids = new String[cursor.getCount()];
		ItaData itaData[][] = new ItaData[cursor.getCount()][2];
		for (int i = 0; i < itaData.length; i++) {
			itaData[i][0] = new ItaData();
			itaData[i][1] = new ItaData();
		}
		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				// The id is written before the type is checked, but i only advances for known
				// types. A row with an unknown type is therefore overwritten by the next row,
				// which keeps ids aligned with the rows that are shown.
				ids[i] = cursor.getString(cursor.getColumnIndex("_id"));
				switch(type) {
				case Global.TYPE_DEVICE:
					// Device labels join two columns, for example "Kitchen" and "Lamp" become
					// "Kitchen: Lamp".
					itaData[i][0].label =
					    cursor.getString(cursor.getColumnIndex("str1")) +
					    ": " +
						cursor.getString(cursor.getColumnIndex("str2"));
					itaData[i][0].resource = R.drawable.bulbon;
					itaData[i][0].type = Global.TYPE_DEVICE;
					i++;
					break;
				case Global.TYPE_THERMOSTAT:
					itaData[i][0].label =
					    cursor.getString(cursor.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.thermostat;
					itaData[i][0].type = Global.TYPE_THERMOSTAT;
					i++;
					break;
				case Global.TYPE_EVENT:
					itaData[i][0].label =
					    cursor.getString(cursor.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.events;
					itaData[i][0].type = Global.TYPE_EVENT;
					i++;
					break;
				case Global.TYPE_IR:
					itaData[i][0].label =
					    cursor.getString(cursor.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.ir;
					itaData[i][0].type = Global.TYPE_IR;
					i++;
					break;
				default:
					myLog.e(tag, "Invalid value for favorite type: " + String.format("%d", type));
				}
			} while (cursor.moveToNext());
		}
		setListAdapter(new imageTextAdapter(this, itaData, R.layout.imagetextnobtn));	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.globalsLoaded) {
			Global.SetGlobals(this.getBaseContext(), this);
		}
		ListView lv = getListView();

		SetScreen();
		// The cache color hint matches the background so the list does not flash another color
		// while scrolling.
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
	    lv.setOnItemClickListener(this);
	}

	// Action when one of the list items is selected
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped position, which SetScreen made match the ids index.
		if (!deleteFavorite(ids[arg2])) {
			myLog.e(tag, "getFavoriteData failed.");  // Error already logged
		} else {			
		    // Global.favorites is keyed by the label text, so the label is read back from the
		    // row's text1 view.
		    Global.favorites.remove(((TextView) arg1.findViewById(R.id.text1)).getText().toString());
		    this.finish();
		}
	}
	
	private boolean deleteFavorite(String ID) {
		Context context = this.getBaseContext();
		ContentResolver cr = context.getContentResolver();
		// The record is addressed by appending its id to the content URI, for example id "7" gives
		// the favorites URI followed by "/7".
		Uri newFavUri = Uri.withAppendedPath(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, ID);
	    try {
	    	int rc = cr.delete(newFavUri, null, null);
	    	// Deleting zero rows is only logged and still returns true, so the caller still
	    	// removes the label and finishes; only an exception returns false.
	    	if (rc == 0) {
	    		myLog.e(tag, "Could not delete record at " + newFavUri.toString());
	    	}
	    	return true;
	    } catch (Exception e) {
	    	myLog.e(tag, "Could not delete record at " + newFavUri.toString() + " error = " + e.getMessage());
	    	return false;
	    }
	}
}
