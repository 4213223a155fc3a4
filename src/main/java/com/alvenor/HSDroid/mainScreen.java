/*
 * Builds the app's home menu as a list of icon-and-label rows and routes taps on those rows to the
 * other screens. SetMainScreen first asks the HomeSeer plug-in for version numbers, then for its
 * capabilities. From the replies it decides which optional rows (Thermostats, IR, Music, Voice
 * Command) to add between the fixed rows and Favorites. onTouch records the horizontal touch
 * position so that onItemClick can tell which half of a two-column row was hit. Returning from
 * preferences rebuilds the list, and a finished speech recognition sends its phrases to the
 * plug-in as a voice command.
 */
package com.alvenor.HSDroid;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class mainScreen extends ListActivity implements OnItemClickListener, OnTouchListener {
    private Context mContext;
    private String tag = "mainScreen";
    /**
     * Set from the capabilities reply and passed on to the remote control screen as its "IR"
     * extra.
     */
    private boolean hasIR;
	/**
	 * Held in a field so the log dialog's button listeners can cancel it.
	 */
	private Dialog dlg;
	/**
	 * Half the display width in pixels, compared against touchX to pick the left or right item of
	 * a folded two-item row.
	 */
	private int middleScreen;
	/**
	 * Last touch X position, written by onTouch before the click arrives.
	 */
	private int touchX;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getBaseContext();
        // Global is set up before SetMainScreen, which sends commands through it.
        Global.SetGlobals(mContext, this);        

        SetMainScreen();
    }

    public void SetMainScreen() {
    	// Starts at the four fixed rows plus Favorites; each capability found adds one more.
    	int numLabels = 5;
    	// GetCaps2 replies with four tab-separated fields; the older GetCaps used as a fallback
    	// has three.
    	int capsFields = 4;
        ListView lv = getListView();
        String PhoneModel = Build.MODEL;
        String AndroidVersion = Build.VERSION.RELEASE;
        // Before calling GetCaps, get the plug-in version and the latest plug-in and client versions.
        float LatestDLLVersion, LatestAPKVersion;
		String s = Global.SendHSCmdString(this, "GetVersions", false);
		// A null reply, or an "Unknown command" reply, means the plug-in has no GetVersions. The
		// code then assumes plug-in 1.02 with latest versions 1.02 and 1.03, so no newer-version
		// warnings fire later.
		if (s == null || s.contains("Unknown command"))
		{
			myLog.e(tag, "There is a newer version of the HSDroid plug-in.  Please use the updater.");
			Global.DLLVersion = (float)1.02;
			LatestDLLVersion = (float)1.02;
			LatestAPKVersion = (float)1.03;
		}
		else if (s.startsWith("Error: ")) {
			// This means the error is something other than "Unknown command"
			myLog.e(tag, s);
			Global.DLLVersion = (float)1.02;
			LatestDLLVersion = (float)1.02;
			LatestAPKVersion = (float)1.03;
		}
		else {
			// A valid reply is three tab-separated numbers: the installed plug-in version, the
			// latest plug-in version and the latest client version. Each one falls back to its
			// default on its own if it does not parse.
			String[] fields = s.split("\t");
			if (fields.length != 3) {
				myLog.e(tag, "Invalid return from GetVersions: "+ s);
				Global.DLLVersion = (float)1.02;
				LatestDLLVersion = (float)1.02;
				LatestAPKVersion = (float)1.03;
			}
			else {
				try {
					Global.DLLVersion = Float.parseFloat(fields[0]);
				}
				catch (NumberFormatException e) {
					Global.DLLVersion = (float)1.02;
					myLog.e(tag,"Invalid DLLVersion: " + fields[0]);
				}
				try {
					LatestDLLVersion = Float.parseFloat(fields[1]);
				}
				catch (NumberFormatException e) {
					LatestDLLVersion = (float)1.02;
					myLog.e(tag,"Invalid LatestDLLVersion: " + fields[1]);
				}
				try {
					LatestAPKVersion = Float.parseFloat(fields[2]);
				}
				catch (NumberFormatException e) {
					LatestAPKVersion = (float)1.03;
					myLog.e(tag,"Invalid LatestAPKVersion: " + fields[2]);
				}				
			}
		}
		
        // Only plug-ins newer than 1.04 accept SendModel, so the fallback 1.02 never sends it.
        if (Global.DLLVersion > 1.04) {
        	Global.SendHSCmdString(this, "SendModel", true, "&PhoneModel=",PhoneModel, "&AndroidVersion=",AndroidVersion);
        }
        
        // Save the APK version and DLLVersion.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("APKVersion", Global.APKVersion);
        editor.putFloat("DLLVersion", Global.DLLVersion);
        editor.commit();
		
		boolean VR = false;
        boolean hasMusic = false;
        hasIR = false;
        boolean hasThermostats = false;
		// Flags default to false, so a failed or malformed capabilities reply leaves only the five
		// fixed rows.
		s = Global.SendHSCmdString(this, "GetCaps2", false);
		if (s == null)  {
			s = "Error:  Contacting HomeSeer failed with unknown error";
			myLog.e(tag, "Unknown failure contacting Homeseer server.");
		}
		// "not parse" in the error means the plug-in does not know GetCaps2. The code then retries
		// with the three-field GetCaps and marks the plug-in as old. Any other error returns
		// before the list and its listeners are set.
		if (s.startsWith("Error:")) {
			if (!s.contains("not parse"))
				return;  // This means some other error
			Global.oldHSDroid = true;
			s = Global.SendHSCmdString(this, "GetCaps", false);
			// Warn them to update.
			myLog.e(tag,"Please update HSDroid via the Homeseer updater.  A new version is available.");
			capsFields = 3;
			// Zero makes the later check against LatestDLLVersion report an update for the old
			// plug-in.
			Global.DLLVersion = 0f;
			myLog.e(tag,"Please update HSDroid via the Homeseer updater.  A new version is available.");
		}
		if (s == null)
			myLog.e(tag, "GetCaps failed with null return");
		else if (s.startsWith("Error:"))
			myLog.e(tag,"GetCaps failed with: "+ s);
		else { // it's good
	        String[] fields = s.split("\t");
	        if (fields.length != capsFields) {
	        	myLog.e(tag, "GetCaps returned invalid data: "+ s);
	        }
	        else {
	        	try {
	        		// The fields are read in a fixed order: thermostats, IR, music, then the
	        		// plug-in version. Boolean.parseBoolean gives false for anything but "true" in
	        		// any case.
	        		hasThermostats = Boolean.parseBoolean(fields[0]);
	        		hasIR = Boolean.parseBoolean(fields[1]);
	        		hasMusic = Boolean.parseBoolean(fields[2]);
	        		Global.DLLVersion = Float.parseFloat(fields[3]);
	        	}
	        	catch (Exception e) {
	        		myLog.e(tag,"GetCaps returned invalid data: "+s);
	        	}
	        	try {
	        		// The client version comes from the package's versionName. A name that is not
	        		// a plain float, such as one with two dots, falls back to 1.0.
	        		Global.APKVersion = Float.parseFloat( getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName);
	        	} catch( Exception e ) {
	        		Global.APKVersion = (float)1.0;
	        	}
	        	if (Global.DLLVersion < LatestDLLVersion) {
	        		myLog.e(tag,"There is a later version of the plug-in available.  You are running version " + Global.DLLVersion + " but the latest version is " + LatestDLLVersion + ".  Please update with the Homeseer Updater.");
	        	}
	        	if (Global.APKVersion < LatestAPKVersion) {
	        		myLog.e(tag,"There is a later version of the Android client available.  You are running version " + Global.APKVersion + " but the latest version is " + LatestAPKVersion + ".  Please get the latest version from the Android Marketplace.");
	        	}
	        	// The welcome line is logged only once per process, because the flag lives in
	        	// Global rather than in this activity.
	        	if (Global.welcomeMessageDisplayed == false) {
	        		myLog.e(tag, "HSDroid version " + Global.APKVersion + ".  Homeseer plug-in version " + Global.DLLVersion);
	        		Global.welcomeMessageDisplayed = true;
	        	}
	        	// See if we have voice recognition
	            PackageManager pm = getPackageManager();
	            // Voice Command is offered only when some installed activity handles the speech
	            // recognition intent.
	            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	            if (activities.size() != 0)
	            	VR = true;
	        	
	        if (hasMusic)
	        	numLabels += 1;
	        if (hasIR)
	        	numLabels += 1;
	        if (hasThermostats)
	        	numLabels += 1;
	        if (VR)
	        	numLabels += 1;
	        	
	        // The count fixes the array size. For example, with IR and voice found, 5+2 gives 7
	        // rows.
	        ItaData[][] itaData = new ItaData[numLabels][2];
	        for (int i = 0; i < numLabels; i++ )
	        {
	        	itaData[i][0] = new ItaData();
	        	itaData[i][1] = new ItaData();
	        }
	        itaData[0][0].label = "Locations";
	        itaData[0][0].resource = R.drawable.locations;
	        itaData[1][0].label = "Devices";
	        itaData[1][0].resource = R.drawable.devices;
	        itaData[2][0].label = "Events";
	        itaData[2][0].resource = R.drawable.events;
	        itaData[3][0].label = "Remote Control";
	        itaData[3][0].resource = R.drawable.remote;
	        // numLabels is reused as the next free index after the four fixed rows. In the
	        // IR-and-voice example, row 4 is IR, row 5 is Voice Command and Favorites lands at
	        // index 6, the last slot.
	        numLabels = 4;
	        if (hasThermostats)
	        {
	        	itaData[numLabels][0].label = "Thermostats";
	        	itaData[numLabels][0].resource = R.drawable.thermostat;
	        	numLabels += 1;
	        }
	        if (hasIR)
	        {
	        	itaData[numLabels][0].label = "IR";
	        	itaData[numLabels][0].resource = R.drawable.ir;
	        	numLabels += 1;
	        }
	        if (hasMusic)
	        {
	        	itaData[numLabels][0].label = "Music";
	        	itaData[numLabels][0].resource = R.drawable.music;
	        	numLabels += 1;
	        }
	        if (VR)
	        {
	        	itaData[numLabels][0].label = "Voice Command";
	        	itaData[numLabels][0].resource = R.drawable.vr;
	        	numLabels += 1;
	        }
	        itaData[numLabels][0].label = "Favorites";
	        itaData[numLabels][0].resource = R.drawable.favorites;
	        
	        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	        // The width is measured when the list is built. After a rotation, middleScreen keeps
	        // the old width until SetMainScreen runs again.
	        middleScreen = display.getWidth() / 2;
	        int orientation = display.getOrientation();
	        lv.setCacheColorHint(Global.BGCOLOR);
	        lv.setBackgroundColor(Global.BGCOLOR);
	        // ROTATION_0 and ROTATION_180 keep one column. The sideways rotations fold the rows into pairs.
	        switch (orientation) {
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_180:
	            setListAdapter(new imageTextAdapter(this,
	                    itaData, R.layout.imagetextnobtn));
	            break;
	        case Surface.ROTATION_90:
	        case Surface.ROTATION_270:
		        // With fewer than four rows, the sideways layout keeps single rows.
		        if (itaData.length < 4)
		            setListAdapter(new imageTextAdapter(this,
		                    itaData, R.layout.imagetextnobtn));
		        else {
			        ItaData[][] doubleIta = Global.FoldITAData(itaData);
			        setListAdapter(new imageTextAdapter(this,
			        		doubleIta, R.layout.twoimagetext));
		        }
	        	break;
	        default:
	        	myLog.e(tag, "Unknown orientation: " + orientation);
	            setListAdapter(new imageTextAdapter(this,
	                    itaData, R.layout.imagetextnobtn));
	        	break;
	        	        
	        }
	        // Both listeners are set only on the success path, so after a failed capabilities call
	        // the list neither responds nor tracks touches.
	        lv.setOnItemClickListener(this);	        
	        lv.setOnTouchListener(this);
       		}
		}
}
	
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Global is pointed at this activity again after a restore, using the context saved in
        // onCreate.
        Global.SetGlobals(mContext, this);
    }
    
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tv;
        // A TableLayout row comes from the two-column layout, so the text view is chosen by which
        // half of the screen the last touch was on.
        if (view instanceof TableLayout)
        {
	        TableLayout ll = (TableLayout) view;
	        if (touchX > middleScreen)	// User selected/clicked the right side, not the left
	        	tv = (TextView) ll.findViewById(R.id.text2);
	        else
	        	tv = (TextView) ll.findViewById(R.id.text1);
        }
        else {
	        LinearLayout ll = (LinearLayout) view;
	        tv = (TextView) ll.findViewById(R.id.text1);
        }
        // Labels may come back as a String or as a SpannableString. Either way they are reduced to
        // plain text and then matched against the labels set in SetMainScreen.
        CharSequence o = tv.getText();
        String  listText;
        if (o instanceof String)
        	listText = (String) tv.getText();
        else if (o instanceof SpannableString)
        {
        	SpannableString s = ((SpannableString) o);
        	listText = s.toString();
        }
        else
        	listText = "Bad type for item: " + o.getClass().toString();
        
        if (listText != null && !listText.equals(""))
        {
	        if (listText.equals("Locations")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, locations.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Devices")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, devices.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Events")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, eventsList.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Thermostats")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, thermostats.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("IR")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, irList.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Favorites")) {
	    		Intent intent = new Intent().setClass(mainScreen.this, favorites.class);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Remote Control")) {
	        	Intent intent = new Intent().setClass(mainScreen.this, remotecontrol.class);
	    		// The remote control screen is told whether the plug-in reported IR support.
	    		intent.putExtra("IR", hasIR);
	    		startActivity(intent);
	        }
	        else if (listText.equals("Voice Command")) {
		        startVoiceRecognitionActivity();
	        }
	        else if (listText.equals("Music")) {
	        	Intent intent = new Intent().setClass(mainScreen.this, Music.class);
	    		startActivity(intent);
	        }
	        else 
	        	myLog.e(tag,"Unknown list item "+ listText);
        }
    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "web_search");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Your Command Now");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
        // Request code 1 is the one onActivityResult treats as a speech result.
        startActivityForResult(intent, 1);
    }

    //instantiate the menu for our activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_prefs:
    		Intent intent = new Intent().setClass(mainScreen.this, HSDroidPreferences.class);
    		// Request code 0 makes onActivityResult rebuild the menu when preferences close.
    		startActivityForResult(intent, 0);
            break;
        case R.id.menu_help:
    		intent = new Intent().setClass(mainScreen.this, help.class);
            // The help screen is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
            break;
        case R.id.menu_DeleteFav:
    		intent = new Intent().setClass(mainScreen.this, deleteFavorites.class);
    		startActivity(intent);
        	break;
        case R.id.menu_log:
               dlg = new Dialog(this);
               dlg.setContentView(R.layout.logchoice);
               dlg.setTitle("Log Activities");
               dlg.setCancelable(true);
               Button btn = (Button) dlg.findViewById(R.id.ViewLog);
               btn.setOnClickListener(new OnClickListener() {
            	   public void onClick(View v) {
            	       // mContext is the base context, not an activity, which is why these starts
            	       // set FLAG_ACTIVITY_NEW_TASK.
            	       Intent intent = new Intent().setClass(mContext, viewLog.class);
            	       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	       mContext.startActivity(intent);
            	       dlg.cancel();
           	   }
             });

               Button btn1 = (Button) dlg.findViewById(R.id.ClearLog);
               btn1.setOnClickListener(new OnClickListener() {
                   public void onClick(View v) {
                   	 // The "Log cleared." line is written after the clear, so it becomes the first
                   	 // entry of the new log.
                   	 myLog.ClearLog();
                   	 myLog.v(tag, "Log cleared.");
                   	 dlg.cancel();
                  }
                });
               
               Button btn2 = (Button) dlg.findViewById(R.id.EmailLog);
               btn2.setOnClickListener(new OnClickListener() {
                   public void onClick(View v) {
			    	  	StringBuilder body = new StringBuilder();
			    	  	Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    	  	String subject = "Log Report from HSDroid";
			    	  	// dumpLog briefly closes and reopens the log file to read it. The mail
			    	  	// body is then built with one log line per text line.
			    	  	ArrayList<String> al = myLog.dumpLog();
			    	  	// dumpLog returns null when logging to file is off
			    	  	if (al != null)
			    	  		for(String s : al)
			    	  			body.append(s +"\n");
			    	  	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String [] {"hsdroid@support.example"});
			    	  	sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
			    	  	sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			    	  	sendIntent.setType("message/rfc822");
			    	  	sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	  	// The chooser lets the user pick which mail app sends the report.
			    	  	Intent intent2 = Intent.createChooser(sendIntent, "Sending error report via email.");
			    	  	intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	  	mContext.startActivity(intent2);
                   	   dlg.cancel();
                  }
                });
               Button btn3 = (Button) dlg.findViewById(R.id.LCDone);
               btn3.setOnClickListener(new OnClickListener() {
                   public void onClick(View v) {
                   	 dlg.cancel();
                  }
                });
               dlg.show();
               break;
        default:
        	myLog.e(tag, "Invalid menu value: " + item.getItemId());
              break;
        }
        // Returns true even for unknown items, so the event counts as handled.
        return true;
      }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After preferences close, the versions and capabilities are fetched again and the whole
        // list is rebuilt.
        if (requestCode == 0)  {  // preferences
         	// reset all the screens if prefs change.
        	SetMainScreen();
        }
        if (requestCode == 1) {
            // Only a successful recognition is sent; a cancelled one does nothing.
            if (resultCode == RESULT_OK) {
                StringBuilder sb = new StringBuilder();
                // Join the phrases the recognizer thought it could have heard
                ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                for (String s: matches)
                	sb.append(s + "\f");
                String status = Global.SendHSCmdString(this, "VoiceCommand", false, "&data=", sb.toString());
                if (status != null) {
                	// The text after the eight-character "Result: " prefix is shown, so "Result:
                	// Done" shows "Done". A null status shows no message.
                	if (status.startsWith("Result: "))
                		Toast.makeText(this, status.substring(8), Toast.LENGTH_LONG).show();
                	else if (status.startsWith("Error: "))
                		Toast.makeText(this, status, Toast.LENGTH_LONG).show();
                	else
                		Toast.makeText(this, "Did not recognize command", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

	public boolean onTouch(View v, MotionEvent event) {
		touchX = (int)event.getX();
		// Returns false so the list still handles the touch and raises the click that reads
		// touchX.
		return false;
	}    
}
