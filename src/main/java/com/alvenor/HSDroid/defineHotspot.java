package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Edits the command of one hotspot, Global.remoteHotSpotData[deviceSub][index]. The radio buttons
 * pick the action type, the first list a subcategory, and the second list an entry. Clicking an
 * entry stores the command and finishes.
 */
public class defineHotspot extends Activity implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	String tag = "defineHotspot";             // Identifies Log messages from this class
	// For each, 0 = IR, 1 = X10, 2 = Event
	String [] lstSubCat;                      // The List of Subcategories
	String [] lstEntry;                       // List of 2nd level entries (may be in one of three categories,
	                                          // Depending on subcat and selection of radio button
	int index;                                // Which hotSpot we are looking at
	int deviceSub;                            // Screen currently being displayed
	ListView lvSubCat;
	ListView lvEntry;
	int actionType = 0;                       // 0 = IR, 1 = X10, 2 = Event.
	                                          // Set based on selected radio button
	String subCatName;
	RadioButton rb;
	Boolean decoding;                         // Getting here by decoding existing command,
	                                          // don't fill in the command
	Boolean IR;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.globalsLoaded) {
			Global.SetGlobals(this.getBaseContext(), this);
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			myLog.e(tag, "No index information supplied.");
			return;
		}
		deviceSub = extras.getInt("Device");
		index = extras.getInt("Index");
		String label = extras.getString("label");
		IR = extras.getBoolean("IR");
		
		setContentView(R.layout.hotspot);
		if (label != null) {
			EditText ev = (EditText) findViewById(R.id.txtLabel);
			ev.setText(label); 
		}
		lvSubCat = (ListView) findViewById(R.id.lvSubCat);
		lvEntry = (ListView) findViewById(R.id.lvEntry);
		
		// Fill the subcat list
		FillSubCat(0);
		// FillSubCat leaves lstSubCat null if the server reply is null or starts with "Error:".
		// The placeholder keeps the adapter and GetSubCatIndex from getting a null array.
		if (lstSubCat == null) {
			lstSubCat = new String [] {"Error"};
		}
		lvSubCat.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstSubCat));
		lvSubCat.setOnItemClickListener(this);
		lvSubCat.setSelection(0);
		
		// Set an empty list for the entry list
		lstEntry = new String [] {};
		lvEntry.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstEntry));
		lvEntry.setOnItemClickListener(this);
		decoding = true;  // In case checked changed messages are processed
		// Past these limits the stored command is not parsed and the radio group gets no listener.
		if (deviceSub > 3 || index > 43) {
			myLog.e(tag, "deviceSub = " + deviceSub + " and index = " + index);
			return;
		}
		
		 // Hide the IR button if we are not supposed to have IR
		rb = (RadioButton) findViewById(R.id.rgIR);
		// Zero-size layout params hide the IR button while leaving it in the radio group.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,0);
		if (!IR) {
			rb.setLayoutParams(param);
		}
		
		// Parse command if present
		if (Global.remoteHotSpotData[deviceSub][index] != null) {
			String cmd = Global.remoteHotSpotData[deviceSub][index].command;
			// If we are set to dummy command, just leave the screen showing nothing
			if (!cmd.equals("Dummy Command")) {
				if (cmd.startsWith("DeviceSetStatus")) {
					rb = (RadioButton) findViewById(R.id.rgX10);  // Well-named radio button
					actionType = 1;
					FillSubCat(actionType);
					// 21 is the length of "DeviceSetStatus&Name=", the prefix written in
					// onItemClick.
					cmd = cmd.substring(21);                     // Lose the beginning
					// "%3A" is the encoded ':'. The stored name is "zone: device", so i+4 also
					// skips the '+' that URLEncoder makes of the space. For example,
					// "Den%3A+Lamp&State=Toggle" leaves "Lamp&State=Toggle".
					int i = cmd.indexOf("%3A");                  // Get end of zone,
					if (i != -1) {
						String cat = URLDecoder.decode(cmd.substring(0,i));    // Get the zone and convert
						FillEntrys(cat);                         // Load up the device list for that zone
						subCatName = cat;                        // The zone a device click stores
						cmd = cmd.substring(i+4);                // Lose the zone
						i = GetSubCatIndex(cat);                 // Search through the subcat list
						if (i != -1) {
							lvSubCat.setSelection(i);            // Make the entry displayed selected
						}
						// '&' starts "&State=Toggle", which is appended when the command is
						// stored.
						i = cmd.indexOf('&');                    // Drop the state part of the string
						if (i != -1) {
							cmd = URLDecoder.decode(cmd.substring(0, i));
							i = GetEntryIndex(cmd);
							if (i != -1) {
								lvEntry.setSelection(i);
							}
						}
					}
				} else if (cmd.startsWith("SendIRCommand")) {
					rb = (RadioButton) findViewById(R.id.rgIR);
					actionType = 0;
					FillSubCat(actionType);
					// 24 is the length of "SendIRCommand&IRCommand=".
					cmd = cmd.substring(24);
					int i = cmd.indexOf("%2C");               // "," delimits device and command
					if (i != -1) {
						String cat = URLDecoder.decode(cmd.substring(0, i));
						FillEntrys(cat);
						i = GetSubCatIndex(cat);               // Select device
						if (i != -1) {
							lvSubCat.setSelection(i);
						}
						// The whole decoded remainder, device part included, must equal an entry
						// text to be selected.
						i = GetEntryIndex(URLDecoder.decode(cmd));  // Select command
						if (i != -1) {
							lvEntry.setSelection(i);
						}
					}
				} else if (cmd.startsWith("RunEvent")) {
					// Only the event types are loaded here; no type or event is selected.
					rb = (RadioButton) findViewById(R.id.rgEvent);
					actionType = 2;
					FillSubCat(actionType);
				} else {
					// An unknown command shows the IR button while actionType keeps its current
					// value.
					rb = (RadioButton) findViewById(R.id.rgIR);
					myLog.e(tag, "Invalid command: " + cmd);
				}
				// The radio group listener is attached only after this. Checking the button
				// therefore does not call FillSubCat again and clear the selections made above.
				rb.setChecked(true);
			}
		}
		
		decoding = false;
		RadioGroup rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
		rgrp.setOnCheckedChangeListener(this);
		
        DropKeyboard();

	}
	
	// Used to get keyboard dropped on entry
	private void DropKeyboard() {
		InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
		EditText ev = (EditText) findViewById(R.id.txtLabel);
		imm.hideSoftInputFromWindow(ev.getWindowToken(), 0);
	}
	
	
	// Action when one of the list items is selected
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		TextView tv = (TextView) arg1;
		EditText ev = (EditText) findViewById(R.id.txtLabel);
		
	    int id = arg0.getId();
        DropKeyboard();	    
		switch(id) {
		case R.id.lvSubCat:                // User selected the subCat
			subCatName = (String) tv.getText();
			FillEntrys(subCatName);      // Fill up with subcategories of this selection
			return;
		case R.id.lvEntry:                 // User filled in complete data and is ready to exit
			// Entry clicks are ignored while decoding is true.
			if (decoding) {
				return;                      // Getting here by decoding existing command
			}
			// Store the results
			if (Global.remoteHotSpotData[deviceSub][index] == null) {
				Global.remoteHotSpotData[deviceSub][index] = new Global.HotSpotData();
			}
			switch (actionType) {
				case 0:                        // Have IR Command
					Global.remoteHotSpotData[deviceSub][index].command = 
						"SendIRCommand&IRCommand=" + URLEncoder.encode((String) tv.getText());
					break;
				case 1:                        // Have X10 
					// This "zone: device" form is what onCreate parses back when the hotspot is
					// edited again.
					Global.remoteHotSpotData[deviceSub][index].command = "DeviceSetStatus&Name=" + 
						URLEncoder.encode(subCatName + ": " + (String) tv.getText()) + "&State=Toggle";
					break;
				case 2:                        // Have Event
					Global.remoteHotSpotData[deviceSub][index].command = "RunEvent&EventName=" + 
						URLEncoder.encode((String) tv.getText());
					break;
				default:
					myLog.e(tag, "Invalid actionType: " + actionType);
					return;
			}
			// Get the label
			String s = ev.getText().toString();
			// A result intent is set only for a non-empty label. The command is stored in Global
			// either way.
			if (!s.equals("")) {
				Intent intent = new Intent();
				intent.putExtra("label", s);
				setResult(RESULT_OK, intent);
			}
			finish();
			return;
		default:
			myLog.e(tag, "Invalid id for Listview: " + id);
			return;
		}
	}

	// Action when some other radio button is selected
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId) {
		case R.id.rgIR:
			actionType = 0;
			break;
		case R.id.rgX10:
			actionType = 1;
			break;
		case R.id.rgEvent:
			actionType = 2;
			break;
		default:
			myLog.e(tag, "Invalid ID for Radio button: " + checkedId);
			return;
		}
		FillSubCat(actionType);	
	}
	
	// Search through the subcategory strings (1st position = 0) and
	// return the index of the matching entry.  -1 if no match. 
	private int GetSubCatIndex(String s) {
		// Matching is exact and case-sensitive, and the first match wins.
		for (int i = 0; i < lstSubCat.length; i++) {
			if (lstSubCat[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}
	
	// Search through the entry strings (1st position = 0) and
	// return the index of the matching entry.  -1 if no match.
	private int GetEntryIndex(String s) {
		for (int i = 0; i < lstEntry.length; i++) {
			if (lstEntry[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}
	
	// Get the Subcategories for the parms
	// actionType:
	//   0 = IR - get all IR devices
	//   1 = X10 - get all X10 zones
	//   2 = Event = get all event categories
	public void FillSubCat(int t) {
		// On a null or "Error:" reply, both lists are left as they were. Any successful fill
		// clears the entry list.
		String s;
		switch (t) {
		case 0:		    // IR - get all IR devices
			s = Global.SendHSCmdString(this, "GetIRDevices", true);
			break;
		case 1:		    // X10 - get all X10 zones
			s = Global.SendHSCmdString(this, "GetLocations", true);
			break;
		case 2:			// Event = get all event categories
			s = Global.SendHSCmdString(this, "GetEventTypes", true);
			if (s == null) {
				return;
			}
			if (s.startsWith("Error:")) {
				myLog.e(tag,  "FillSubCat failed with: " + s);
				return;
			}
			lstSubCat = s.split("\t");
			for (int i = 0; i < lstSubCat.length; i++)
				lstSubCat[i] = Global.EventTypes[Math.min(Integer.parseInt(lstSubCat[i]), Global.EventTypes.length - 1)];
			lvSubCat.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstSubCat));
			lstEntry = new String [] {};
			lvEntry.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstEntry));
			return;
		default:
			myLog.e(tag, "Invalid parm to FillSubCat: " + t);
			return;
		}
		
		if (s == null) {
			return;
		}
		if (s.startsWith("Error:")) {
			myLog.e(tag,  "FillSubCat failed with: " + s);
			return;
		}
		lstSubCat = s.split("\t");
		// Fill the subcat list
		lvSubCat.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstSubCat));
		// Set an empty list for the entry list
		lstEntry = new String [] {};
		lvEntry.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstEntry));
		
	}

	// Fill up the list of entries for the subcategory
	// Subcategory depends on the actionType:
	//   0 = IR - entrys will be IR labels for the IR device selected a in subcat field
	//   1 = X10 - entrys will be X10 device names for the X10 zone selected in the subcat field
	//   2 = Event - entrys will be all the event names for the event type selected in the subcat field
	public void FillEntrys(String subCatName) {
		String s;
		switch (actionType) {
		case 0:                  // IR - entrys will be IR labels for the IR device selected as the subcat
			s = Global.SendHSCmdString(this, "GetIRLabelsForDevice", true, "&Device=", subCatName);
			if (s == null) {
				return;
			}
			if (s.startsWith("Error:")) {
				myLog.e(tag,  "FillEntrys failed with: " + s);
				return;
			}
			lstEntry = s.split("\t");
			break;
		case 1:                  // X10
			s = Global.SendHSCmdString(this, "GetDevicesForLocation", true, "&Location=", subCatName);
			if (s == null) {
				return;
			}
			if (s.startsWith("Error:")) {
				myLog.e(tag,  "FillEntrys failed with: " + s);
				return;
			}
			// Device records are separated by '\f' and fields by '\t'. The first two fields are
			// dropped, so "a\tb\tLamp" becomes "Lamp". A record with fewer tabs is logged and left
			// partly trimmed.
			lstEntry = s.split("\f");
			// Get rid of the first two fields in each entry
			for (int i = 0; i < lstEntry.length; i++) {
				int j = lstEntry[i].indexOf("\t");
				if (j != -1) {
					lstEntry[i] = lstEntry[i].substring(j+1);
					j = lstEntry[i].indexOf("\t");
					if (j != -1) {
						lstEntry[i] = lstEntry[i].substring(j+1);
					} else {
						myLog.e(tag,  "Invalid device entry: " + lstEntry[i]);
					}
				} else {
					myLog.e(tag,  "Invalid device entry: " + lstEntry[i]);
				}
			}
			break;
		case 2:
			// The event type name is turned back into its number for the query.
			int t = Global.EventTypeStringToType(subCatName);
			s = Global.SendHSCmdString(this, "GetEventsByType", true, "&Type=", String.format("%d", t));
			if (s == null) {
				return;
			}
			if (s.startsWith("Error:")) {
				myLog.e(tag,  "FillEntrys failed with: " + s);
				return;
			}
			lstEntry = s.split("\t");
			break;
		default:
		}
			
		lvEntry.setAdapter(new ArrayAdapter<String>(this, R.layout.mysimplelist1, lstEntry));

	}
}
