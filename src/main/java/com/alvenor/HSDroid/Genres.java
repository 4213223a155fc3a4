/*
 * Shows a fixed list of genres from the arrGenres resource, with favorites drawn in the favorite
 * color. A tap plays the genre and opens TrackDetail. A long press opens Artists filtered to that
 * genre.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Genres extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	final static String tag = "Genres";
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Globals are loaded first because the row renderer reads the global colors and the
		// favorites list.
		if(!Global.globalsLoaded) 
			Global.SetGlobals(getBaseContext(), this);

		ListView lv = getListView();
		
		String[] values = this.getResources().getStringArray(R.array.arrGenres);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values) {
	        @Override public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	            TextView tv = (TextView) view; 
	            // Each row is recolored on every render, so changes to Global.favorites show up
	            // when rows are redrawn.
	            if (Global.favorites.contains((String) tv.getText()))	
	            	tv.setTextColor(Global.FAVCOLOR);
	            else
	            	tv.setTextColor(Global.TEXTCOLOR);
	            return view;
	        }  
		});
		
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		String response = Global.PlayMusic(this, "Genre", (String) tv.getText());
		// A null response is only logged; TrackDetail opens regardless.
		if (response == null)
			myLog.e("Genres", "Could not play genre " + tv.getText());
		
		Intent intent = new Intent().setClass(this, TrackDetail.class);
		startActivity(intent);			
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;

		Intent intent = new Intent().setClass(this, Artists.class);
		// Artists reads this Genre extra and passes it to GetArtists, and uses it as the title.
		intent.putExtra("Genre", tv.getText());
		startActivity(intent);			
		return true;
	}
}
