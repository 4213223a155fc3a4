/*
 * Shows a list of album names and lets the user play or drill into one. The names come either from
 * a "Results" array passed in the intent or from the tab-separated string that Global.GetAlbums
 * returns, optionally narrowed to one artist. A tap sends a PlayAlbum command and opens
 * TrackDetail. A long press opens Tracks; when a track filter is present, it first runs a
 * GetMatches query and hands the matching triples on. The static artist, album and track fields
 * carry state from onCreate to the click handlers.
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

public class Albums extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Static, so each new Albums screen overwrites these values for every instance; the click
	 * handlers read whatever the last onCreate or long press stored.
	 */
	static String artist;
	static String album;
	static String track;
	static final String tag = "Albums";
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ListView lv = getListView();
		
		if(!Global.globalsLoaded) 
			Global.SetGlobals(getBaseContext(), this);
		Bundle extras = getIntent().getExtras();
		String[] results = null;
		String albumList = null;
		if (extras != null) {
			artist = extras.getString("Artist");
			album = extras.getString("Album");
			track = extras.getString("Track");
			// An empty artist is turned into null, so the title falls back to "Albums" and a tap
			// sends PlayAlbum without an Artist parameter.
			if (artist != null)
				if (artist.equals(""))
					artist = null;
			// A caller-supplied Results array, as Artists sends for multi-album matches, skips the
			// server fetch; GetAlbums runs only when it is absent.
			results = extras.getStringArray("Results");
			if (results == null)
				albumList = Global.GetAlbums(this, artist);
		}
		else {
			artist = null;
			album = null;
			track = null;
			albumList = Global.GetAlbums(this, null);
		}
		// With neither source available, onCreate returns before any adapter or listener is set,
		// so the list stays empty and inert.
		if ((albumList == null) && (results == null))
			return;
		String[] albums;
		if (results != null)
			albums = results;
		else
			albums = albumList.split("\t");
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, albums) {
	        // Recolors each row with the global text color, which the base adapter would not
	        // apply.
	        @Override public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	            ((TextView)view).setTextColor(Global.TEXTCOLOR);
	            return view;
	        }  
		});
		
		if (artist != null)
			setTitle(artist);
		else
			setTitle("Albums");
			
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;

		Albums.album = (String) tv.getText();
		
		// A track filter means the user came from a search, so the tapped album is matched exactly
		// against the artist and track before Tracks opens.
		if (Albums.track != null) {
			String response = Global.SendHSCmdString(this, "GetMatches", true, "&Artist=", Albums.artist, "&Album=", Albums.album,
					"&Track=", Albums.track, "&ExactAlbum=", "true");
			if (response == null)
				return false;
			if (response.equals("")) {
				Global.Alert(this, "Music Search", "No results for search criteria");
				return false;
			}
			if (response.startsWith("Error:")) {
				myLog.e(Albums.tag, "GetMatches failed with: " + response);
				return false;
			}
			// Records are separated by form feeds and hold three tab fields each; they are
			// flattened into triples, so two records fill six slots and the second record occupies
			// indices 3 to 5.
			String results[] = response.split("\f");
			
			String tracks[] = new String[results.length * 3];
			
			for(int i = 0; i < results.length; i++) {
				String result[] = results[i].split("\t");
				// One malformed record abandons the whole long press rather than showing partial
				// results.
				if (result.length != 3) {
					myLog.e(Albums.tag, "Bad results returned from GetMatches");
					return false;
				}
				tracks[i * 3] = result[0];
				tracks[i * 3 + 1] = result[1];
				tracks[i * 3 + 2] = result[2];
			}
			
			Intent intent = new Intent().setClass(this, Tracks.class);
			intent.putExtra("Results", tracks);
			intent.putExtra("Artist", Albums.artist);
			intent.putExtra("Album", Albums.album);
			startActivity(intent);

		}
		else {
			Intent intent = new Intent().setClass(this, Tracks.class);
			intent.putExtra("Artist", Albums.artist);
			intent.putExtra("Album", Albums.album);
			startActivity(intent);			
		}
		// Returning true marks the long press as handled.
		return true;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		// Without an artist, PlayAlbum is sent with the album name alone.
		if (artist == null) {
			String response = Global.SendHSCmdString(this, "PlayAlbum", false, "&Album=", (String)tv.getText());
			if (response.startsWith("Error:"))
				myLog.e(Albums.tag, "PlayAlbum failed with: " + response);					
		}
		else {
			String response = Global.SendHSCmdString(this, "PlayAlbum", false, "&Album=", (String)tv.getText(), "&Artist=", Albums.artist);
			if (response.startsWith("Error:"))
				myLog.e(Albums.tag, "PlayAlbum failed with: " + response);					
		}
		Intent intent = new Intent().setClass(this, TrackDetail.class);
		startActivity(intent);
	}
}
