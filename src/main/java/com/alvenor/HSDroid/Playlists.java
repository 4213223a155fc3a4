/*
 * Shows the playlist names that Global returns as a list. Tapping a name asks Global to play that
 * playlist and then opens TrackDetail. Long-pressing a name opens Tracks with the name passed as
 * the "Playlist" extra.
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

public class Playlists extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	String tag = "Playlists";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Globals must be loaded before GetPlaylists, favorites and the colors are read.
		if (!Global.globalsLoaded)
			Global.SetGlobals(this.getBaseContext(), this);
	
		ListView lv = this.getListView();
		
		// tab-separated list of playlist names
		String list = Global.GetPlaylists(this);
		
		if (list != null)
		{
			// On an "Error:" reply no adapter or listeners are set, so the list stays empty and
			// rows do nothing.
			if (list.startsWith("Error:"))
			{
				myLog.e(tag, "GetPlaylists failed with: " + list);
				return;
			}
			// For example, "Rock\tJazz" gives two rows.
			String[] str = list.split("\t");
			
			// Each row is recolored on every bind because recycled views keep the previous row's
			// color.
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, str){
				@Override
				public View getView(int position, View convertView, ViewGroup parent){
					View view = super.getView(position, convertView, parent);
					TextView tv = (TextView) view;
					// favorites in magenta, others in black
					if (Global.favorites.contains((String) tv.getText()))
						tv.setTextColor(Global.FAVCOLOR);
					else
						tv.setTextColor(Global.TEXTCOLOR);
					return tv;
				}	
			};
			this.setListAdapter(aa);
			// Matching the cache hint to the background keeps rows from flashing while scrolling.
			lv.setCacheColorHint(Global.BGCOLOR);
	    	lv.setBackgroundColor(Global.BGCOLOR);
			lv.setOnItemClickListener(this);
			lv.setOnItemLongClickListener(this);
		}
	}

	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		
		Intent intent = new Intent().setClass(this, Tracks.class);
		intent.putExtra("Playlist", tv.getText());
		this.startActivity(intent);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
		TextView tv = (TextView) view;
		
		if(Global.PlayMusic(this, "Playlist", (String) tv.getText()) == null)
			myLog.e(tag, "Could not play playlist " + tv.getText());
		// TrackDetail opens even when PlayMusic returns null.
		Intent intent = new Intent().setClass(this, TrackDetail.class);
		this.startActivity(intent);
	}

}
