/*
 * Shows the music menu as a list of labelled icons and opens the screen chosen, or a search
 * dialog. onCreate builds six menu entries and picks a one-column layout in portrait or a
 * two-column layout in landscape. onTouch records where the finger is, so onItemClick can tell
 * which column of a two-column row was tapped. A tapped entry is matched by its visible text, not
 * by its position. The search dialog's OK button sends the artist, album and track text to the
 * server. Depending on how many artists and albums come back, it then opens the Artists, Albums or
 * Tracks screen.
 */
package com.alvenor.HSDroid;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Music extends ListActivity implements AdapterView.OnItemClickListener,DialogInterface.OnClickListener,View.OnTouchListener {
	static final String tag = "Music";
	/**
	 * The inflated search dialog view, kept so onClick can read its fields after OK is pressed.
	 */
	View dlg;
	/**
	 * X position of the latest touch on the list, written by onTouch and read in onItemClick.
	 */
	private int touchX;
	/**
	 * Half the display width in pixels, measured in onCreate. Touches to the right of it select
	 * the second column.
	 */
	private int middleScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls Global.SetGlobals only while Global.globalsLoaded is false, and before
        // Global.BGCOLOR is read below.
        if(!Global.globalsLoaded) {Global.SetGlobals(this.getBaseContext(),this);}
        
        ListView lv = getListView();
        
        // Six rows of two cells. All twelve objects are created so no cell is null, but only the
        // first cell of each row gets a label and icon here.
        ItaData[][] itaData = new ItaData[6][2];
        
        for(int i =0; i<6;i++) {
        	itaData[i][0] = new ItaData();
        	itaData[i][1] = new ItaData();
        }
        
        
        itaData[0][0].label = "Artists";
        itaData[0][0].resource = R.drawable.artists;
        itaData[1][0].label = "Artists by Letter";
        itaData[1][0].resource = R.drawable.artistsbyletter;
        itaData[2][0].label = "Genres";
        itaData[2][0].resource = R.drawable.genres;
        itaData[3][0].label = "Playlists";
        itaData[3][0].resource = R.drawable.playlists;
        itaData[4][0].label = "Current Track";
        itaData[4][0].resource = R.drawable.currenttrack;
        itaData[5][0].label = "Search";
        itaData[5][0].resource = R.drawable.search;
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        middleScreen = display.getWidth() / 2;
        // Display rotation 0 to 3; rotation 2, upside down, is portrait too.
        int orientation = display.getOrientation();
        
        
        lv.setCacheColorHint(Global.BGCOLOR);
        lv.setBackgroundColor(Global.BGCOLOR);

       // Portrait rotations get one entry per row. Landscape rotations share one branch, and since
       // itaData has six rows, not fewer than four, they always use the folded two-column adapter.
       switch(orientation) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
        	//Portrait
        	setListAdapter(new imageTextAdapter(this, itaData,R.layout.imagetextnobtn));
            break;
        case Surface.ROTATION_90:
        	//landscape
        case Surface.ROTATION_270:
        	//reverseLandscape
        	if(itaData.length < 4) {
            	setListAdapter(new imageTextAdapter(this, itaData,R.layout.imagetextnobtn));    			
        	}
        	else {
        		ItaData[][] doubleIta = Global.FoldITAData(itaData);
            	setListAdapter(new imageTextAdapter(this, doubleIta,R.layout.twoimagetext));
        	}
        	break;
        default: //should never happen
        	myLog.e(tag,"Unknown orientation: " + orientation);
        	// Any other rotation value is logged and falls back to the imagetext layout.
        	setListAdapter(new imageTextAdapter(this, itaData,R.layout.imagetext));
        }
 
       
        
        lv.setOnItemClickListener(this);
        // onTouch receives the touch before the click is delivered, so touchX is current when
        // onItemClick runs.
        lv.setOnTouchListener(this);
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position,
    		long id) {
    	TextView tv;
    	// A TableLayout row comes from the two-column layout. With middleScreen at 640, a touch at
    	// x 700 reads text2 and a touch at x 300 reads text1.
    	if(v instanceof TableLayout) {
            TableLayout ll = (TableLayout) v;
            if(touchX > middleScreen) {tv = (TextView)ll.findViewById(R.id.text2);}
            else {tv = (TextView)ll.findViewById(R.id.text1);}
        	}
    	else {
    		// One-column rows are LinearLayouts with the label in text1.
    		LinearLayout ll = (LinearLayout) v;
    		tv = (TextView)ll.findViewById(R.id.text1);
    	}

        String listText = (String) tv.getText();
        if(listText==null || listText == "") return;
        if(listText.equals("Artists")) {
        	Intent intent = new Intent().setClass(this, Artists.class);
    		startActivity(intent);
    		return;
        }
        if(listText.equals("Artists by Letter")) {
        	Intent intent = new Intent().setClass(this,selectLetter.class);
    		// Started for a result, so the chosen letter comes back in onActivityResult.
    		startActivityForResult(intent,0);
    		return;
        }
        if(listText.equals("Genres")) {
        	Intent intent = new Intent().setClass(this, Genres.class);
    		startActivity(intent);
    		return;
        }
        if(listText.equals("Playlists")) {
        	Intent intent = new Intent().setClass(this, Playlists.class);
    		startActivity(intent);
    		return;
        }
        if(listText.equals("Current Track")) {
        	Intent intent = new Intent().setClass(this, TrackDetail.class);
    		startActivity(intent);
    		return;
        }
        if(listText.equals("Search")) {
        	// The inflated view is stored in dlg so onClick can read the three search fields once
        	// OK is pressed. This activity handles both buttons.
        	dlg = LayoutInflater.from(this).inflate(R.layout.musicsearch, null);
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Search for Music");
        	builder.setView(dlg);
        	builder.setPositiveButton("OK", this);
        	builder.setNegativeButton("Cancel", this);
        	AlertDialog ad = builder.create();
        	ad.show();
    		return;
        }
        else {
        	myLog.e(tag,"Unknown list item " + listText);
        	return;
        }
    }

	public void onClick(DialogInterface dialog, int  which) {
		String artist;
		String album;
		String track;
		// Cancel and any other button do nothing; only OK runs the search.
		if(which != AlertDialog.BUTTON_POSITIVE) return;
		if(which == AlertDialog.BUTTON_POSITIVE) {

		EditText et = (EditText) dlg.findViewById(R.id.srchArtist);
			artist = et.getText().toString();
		et = (EditText) dlg.findViewById(R.id.srchAlbum);
			album = et.getText().toString();
		et = (EditText) dlg.findViewById(R.id.srchTrack);
			track = et.getText().toString();
			// The search goes ahead when at least one of artist and album is filled. Track alone
			// is not enough, and when both are empty the search only logs.
			if(artist != null && artist.equals("") && album != null && album.equals("")) {
				myLog.e(tag,"You must supply either artist or album to search");
				return;
			}
			else {
				// Sends GetMatches with the three typed values after the &Artist=, &Album= and
				// &Track= keys. A null response ends the search without any message.
				String response = Global.SendHSCmdString(this,"GetMatches",true,"&Artist=",artist,"&Album=",album,"&Track=",track);
				if(response != null) {
					if(response.equals("")) {
						Global.Alert(this, "Music Search", "No results for search criteria");
						return;
					}
					if(!response.startsWith("Error:")) {
						// Records are split on form feed and fields on tab. Each record's three
						// fields are flattened into tracks at 3i, 3i+1 and 3i+2, and any record
						// without exactly three fields stops the search.
						String[] results = response.split("\f");
						String[] tracks = new String[results.length * 3];
						String[] result;
						for(int i = 0; i < results.length; i++) {
							result = results[i].split("\t");
							if(result.length != 3) {
								myLog.e(tag,"Bad results returned from GetMatches");
								return;
							}
							tracks[i*3] = result[0];
							tracks[i*3 + 1] = result[1];
							tracks[i*3 + 2] = result[2];
							
						}
						
						// A single record (tracks length 3) goes straight to Tracks, using its
						// first two fields as artist and album.
						if(tracks.length == 3) {
							Intent intent = new Intent().setClass(this, Tracks.class);
							intent.putExtra("Results", tracks);
							intent.putExtra("Artist", tracks[0]);
							intent.putExtra("Album", tracks[1]);
							startActivity(intent);
							return;
						}
						ArrayList<String> goodArtists = new ArrayList<String>();
						ArrayList<String> goodAlbums = new ArrayList<String>();
						// Collects distinct artists and albums, skipping fields that are a single
						// space. For example, records A/X and B/X give artists A and B and album
						// X.
						for(int i = 0; i < tracks.length; i+=3) {
							if(!tracks[i].equals(" ") && !goodArtists.contains(tracks[i]))goodArtists.add(tracks[i]);
							if(!tracks[i + 1].equals(" ") && !goodAlbums.contains(tracks[i +1])) goodAlbums.add(tracks[i + 1]);
							}
						// In that example two artists are found, so the Artists screen opens with
						// that list plus the typed album and track.
						if(goodArtists.size() > 1) {
							//There were multiple artists found.  Go to that screen.
							Intent intent = new Intent().setClass(this, Artists.class);
							String [] artistResults = new String[goodArtists.size()];
							artistResults = goodArtists.toArray(artistResults);
							intent.putExtra("Results",artistResults);
							intent.putExtra("Album", album);
							intent.putExtra("Track", track);
							startActivity(intent);
							return;
						}
						// Reached only with at most one artist. For example, records A/X and A/Y
						// give albums X and Y, so Albums opens for artist A.
						if(goodAlbums.size() > 1) {
							//There were multiple albums found.  Go to that screen.
							Intent intent = new Intent().setClass(this, Albums.class);
							String [] albumResults = new String[goodAlbums.size()];
							albumResults = goodAlbums.toArray(albumResults);
							intent.putExtra("Results",albumResults);
							intent.putExtra("Artist", goodArtists.get(0));                                    
							intent.putExtra("Track", track);
							startActivity(intent);
							return;
						}	
						//Finally, only one artist and one album were found.  Go to tracks page.
						Intent intent = new Intent().setClass(this, Tracks.class);
						// Here at most one album and one artist remain, and the full flattened
						// record list is passed along.
						intent.putExtra("Results",tracks);
						intent.putExtra("Artist", goodArtists.get(0));                                    
						intent.putExtra("Album", goodAlbums.get(0));
						startActivity(intent);
						return;
					}
					else {
						//send command returned an error;
						myLog.e(tag,"GetMatches failed with: " + response);
						return;
						}
					}
			}
			
		}
	}
	
	/**
	 * Records only the x position and returns false, so the list still handles the touch and
	 * raises the item click.
	 */
	public boolean onTouch(View v,MotionEvent m){
    	touchX = (int) m.getX();
    	return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result opens nothing. The only activity started for a result here
		// is the letter picker.
		if(data == null || resultCode == RESULT_CANCELED) return;
		Bundle vals = data.getExtras();
		if(vals == null) {
			myLog.e(tag,"selectLetters did not return a letter");
			return;
		}
		// getChar returns 0 when FirstLetter is missing, and that value is still passed on to
		// Artists.
		char firstLetter = vals.getChar("FirstLetter");
		Intent intent = new Intent().setClass(this, Artists.class);
		intent.putExtra("FirstLetter", firstLetter);
		startActivity(intent);
	}
	
}
