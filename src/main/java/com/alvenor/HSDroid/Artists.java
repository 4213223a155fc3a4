/*
 * Lists artist names and lets the user play one or drill down. Names come from a passed "Results"
 * array or from the tab-separated string returned by Global.GetArtists, optionally for a genre. A
 * "FirstLetter" extra scrolls to the first name at or after that letter. A tap plays the artist
 * and opens TrackDetail. A long press either opens Albums for the artist or, when album or track
 * filters were passed, runs GetMatches and routes the matches to Tracks or Albums depending on how
 * many distinct albums they span.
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

import java.util.ArrayList;

public class Artists extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private String album; 
	private String track;
	final String tag = "Artists";
			
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView lv = getListView();
		
		if(!Global.globalsLoaded) 
			Global.SetGlobals(getBaseContext(), this);

		Bundle extras = getIntent().getExtras();
		String artists=null;
		String genre = null;
		String artist = null;
		String[] results = null;
		// Stays 0 when the intent has no extras. With extras, a missing FirstLetter reads as '\t',
		// which the scan below treats as no letter.
		char fl = 0;
		
		if (extras != null) {
			results = extras.getStringArray("Results");
			genre = extras.getString("Genre");
			artist = extras.getString("Artist");
			album = extras.getString("Album");
			track = extras.getString("Track");
			fl = extras.getChar("FirstLetter", '\t');
			if (results == null)
				artists = Global.GetArtists(this, genre);
		}
		else
			artists = Global.GetArtists(this, null);
	
		String[] a;
		// The server string is only fetched when Results was absent, so at most one of the two
		// sources is set here.
		if (artists != null)
			a = artists.split("\t");
		else if (results != null)
			a = results;
		else
			return;
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, a) {
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView)view).setTextColor(Global.TEXTCOLOR);
                return view;
            }  
		});
		if (artist != null)
			setTitle(artist);
		else if (genre != null)
			setTitle(genre);
		else
			setTitle("Artists");
		
		// Selects the first artist whose upper-cased initial is at or after the letter. For
		// example, 'm' lands on the first entry starting with M or later, so the list is expected
		// to be sorted.
		if (fl != '\t') {
			fl = Character.toUpperCase(fl);
			// Without extras, fl is still 0 and passes the tab test above; this guard keeps the
			// scan from running in that case.
			if (fl != 0)
			{
				char n;
				for(int i=0; i < a.length; i++) {
					n = Character.toUpperCase(a[i].charAt(0));
					if (n >= fl) {
						setSelection(i);
						break;
					}
				}
			}
		}
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;

		// Album or track filters come from a search screen, so the long press narrows the matches
		// to this artist instead of browsing all of the artist's albums.
		if ((album != null) || (track != null)) {
			String thisArtist = (String) tv.getText(); 
			String response = Global.SendHSCmdString(this, "GetMatches", true, "&Artist=", thisArtist, "&Album=", album,
					"&Track=", track, "&ExactArtist=", "true");
			if (response == null)
				return false;
			if (response.equals("")) {
				Global.Alert(this, "Music Search", "No results for search criteria");
				return false;
			}
			if (response.startsWith("Error:")) {
				myLog.e(tag, "GetMatches failed with: " + response);
				return false;
			}
			String results[] = response.split("\f");
			
			ArrayList<String> alMatches = new ArrayList<String>();
			for(int i = 0; i < results.length; i++) {
				String result[] = results[i].split("\t");
				if (result.length != 3) {
					myLog.e(tag, "Bad results returned from GetMatches");
					return false;
				}
				
				// Only records whose artist field equals the tapped name exactly are kept, stored
				// as flat triples of artist, album and track.
				if (result[0].equals(thisArtist)) {
					alMatches.add(result[0]);
					alMatches.add(result[1]);
					alMatches.add(result[2]);
				}
			}
			
			String[] tracks = alMatches.toArray(new String[alMatches.size()]);
			if (tracks.length == 0) {
				Global.Alert(this, "Music Search", "No results for search criteria");
				return false;
			}
			
			// Exactly one match (three entries) goes straight to Tracks with that record.
			if (tracks.length == 3) {
				Intent intent = new Intent().setClass(this, Tracks.class);
				intent.putExtra("Results", tracks);
				intent.putExtra("Artist", tracks[0]);
				intent.putExtra("Album",  tracks[1]);
				startActivity(intent);			
			}
			else {
				// Distinct album names are collected, skipping the " " placeholder. For example,
				// albums X, X and Y give {X, Y}, so two albums open Albums.
				ArrayList<String> albumNames = new ArrayList<String>();
				for(int i=0; i < tracks.length; i+=3)
					if ((!tracks[i+1].equals(" ")) && (! albumNames.contains(tracks[i+1])))
							albumNames.add(tracks[i+1]);
				
				if (albumNames.size() > 1) {
					Intent intent = new Intent().setClass(this, Albums.class);
					String[] results1 = albumNames.toArray(new String[albumNames.size()]);
					intent.putExtra("Results", results1);
					intent.putExtra("Artist", tracks[0]);
					// The track filter is passed on so that a long press in Albums repeats
					// GetMatches with an exact album.
					intent.putExtra("Track", track);
					startActivity(intent);			
				}
				else {
					// Zero or one distinct album name: all matches go to Tracks, titled with the
					// first triple's album.
					Intent intent = new Intent().setClass(this, Tracks.class);
					intent.putExtra("Results", tracks);
					intent.putExtra("Artist", tracks[0]);
					intent.putExtra("Album",  tracks[1]);
					startActivity(intent);			
				}
			}
				
		}
		else {
			// No filters: Albums is opened for this artist without Results, so it fetches the
			// artist's albums itself.
			Intent intent = new Intent().setClass(this, Albums.class);
			intent.putExtra("Artist", tv.getText());
			startActivity(intent);			
		}
		return true;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		String response = Global.PlayMusic(this, "Artist", (String) tv.getText());
		// A null response is only logged; TrackDetail opens regardless.
		if (response == null)
			myLog.e(tag, "Could not play artist " + tv.getText());		
		Intent intent = new Intent().setClass(this, TrackDetail.class);
		startActivity(intent);			
	}
}
