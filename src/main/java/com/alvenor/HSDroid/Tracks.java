/*
 * Lists track names for an artist, an album or a playlist, plays the one tapped and then opens
 * TrackDetail to show it. Names come either from a "Results" array in the intent or from a server
 * query chosen by which extras are set. The artist and album found in onCreate are kept in static
 * fields so that onItemClick can send them with the play request.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class Tracks extends ListActivity implements OnItemClickListener {
	
	static String artist;
	static String album;
	static String playlist;
	String tag = "Tracks";
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
    	ListView lv = getListView();
        if (!Global.globalsLoaded)
        {
        	Global.SetGlobals(getBaseContext(), this);
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
        	myLog.e(tag, "Tracks called with no parameters");
        } else {
        	
        	String[] data;
        	String[] tracks = null;
        	String result = null;
        	
        	data = extras.getStringArray("Results");
        	artist = extras.getString("Artist");
        	album = extras.getString("Album");
        	playlist = extras.getString("Playlist");
        	// An empty artist or album string counts as absent, so it neither chooses the query
        	// nor appears in the title.
        	if (artist != null && artist.equals("")) {
        		artist = null;
        	}
        	if (album != null && album.equals("")) {
        		album = null;
        	}
        	// The results array holds groups of three with the track name third, so six entries
        	// give two tracks from positions 2 and 5; leftover entries past the last full group
        	// are skipped.
        	if (data != null) {
        		tracks = new String[data.length/3];
        		for (int i = 0; i < tracks.length; i++) {
        			tracks[i] = data[i*3+2];
        		}
        	} else if (artist != null || album != null) {
        		result = Global.GetTracks(this, artist, album);
        	} else if (playlist != null) {
        		result = Global.GetPlaylistTracks(this, playlist);
        	} else {
        		myLog.e(tag, "Tracks without qualifying parameters");
        		return;
        	}
        	
        	// If the query returned null and there was no array, no adapter or click listener is
        	// set and the list stays empty.
        	if (result != null || data != null) {
        		if (data == null) {
        			tracks = result.split("\t");
        		}
        		
        		lv.setCacheColorHint(Global.BGCOLOR);
        		lv.setBackgroundColor(Global.BGCOLOR);
        		
        		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tracks) {
        			@Override 
        			public View getView(int position, View convertView, ViewGroup parent) {
        				TextView tv = (TextView) super.getView(position, convertView, parent);
        				// Favorites are drawn in magenta and everything else in black; the colour
        				// is set every time because rows are reused.
        				if (Global.favorites.contains((String) tv.getText())) {
        					tv.setTextColor(Color.MAGENTA);
        				} else {
        					tv.setTextColor(Color.BLACK);
        				}
        				return tv;
        			}
        		});  
        		        		
        		// The title prefers the playlist, then "artist - album", then whichever of the two
        		// is set.
        		if (playlist != null) {
        			setTitle(playlist);
        		} else if (artist != null && album != null) {
        			setTitle(artist + " - " + album);
        		} else if (artist != null) {
        			setTitle(artist);
        		} else if (album != null) {
        			setTitle(album);
        		} else {
        			setTitle("Tracks");
        		}
        		
        		lv.setOnItemClickListener(this);        		        		
        	}        
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tv = (TextView) view;
        String track = (String) tv.getText();
        // TrackDetail opens only when the reply is not an error; it is started with no extras, so
        // it does not send PlayTrack again.
        String result = Global.SendHSCmdString(this, "PlayTrack", false, "&Artist=", artist, "&Album=", album, "&Track=", track);
		if (result != null && result.startsWith("Error:")) {
			myLog.e(tag, "PlayTrack failed with: " + result);
		} else {
			Intent intent = new Intent().setClass(this, TrackDetail.class);
			startActivity(intent);
		}
              
    }
  
}
