/*
 * Shows the stored favorites as a list, reading each row from the favorites content provider into
 * parallel arrays: ids holds provider row ids and itaData holds display data, with buttonLabels
 * filled afterward for the same indexes. SetScreen runs at creation and after child activities
 * return. It also asks the server for all device states in one GetListStatus call, swaps in the
 * off-bulb image and deletes favorites the server reports as Unknown. Row buttons call turnOnOff,
 * which maps the shown name back to an index through buttonLabels, while long presses in
 * onItemLongClick open detail screens. Thermostat settings returned under request code 1 are sent
 * back to the server in onActivityResult.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class favorites extends ListActivity implements AdapterView.OnItemLongClickListener {

	/**
	 * Provider row ids, indexed the same as itaData, so a list index can be turned back into a
	 * favorites row.
	 */
	private String[] ids;
	/**
	 * Per-favorite display data; only column 0 of each pair is given values, column 1 is created
	 * and left as constructed.
	 */
	ItaData[][] itaData;
	final String tag = "favorites";
	/**
	 * Names as shown on each row, with device labels reduced through Global.CreateDeviceName;
	 * turnOnOff searches this array to find a row's index.
	 */
	String[] buttonLabels;
		
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Globals such as the colors must be loaded before SetScreen and the list styling read
		// them.
		if (!Global.globalsLoaded) {
			Global.SetGlobals (getBaseContext(),this);
		}
		
		ListView lv = getListView();

		SetScreen ();
		
        lv.setCacheColorHint(Global.BGCOLOR);
        lv.setBackgroundColor(Global.BGCOLOR);
        // Long presses go to onItemLongClick; short presses reach the code through the buttons
        // each row's getView wires up.
        lv.setOnItemLongClickListener(this);

	}
	
	/**
	 * Rebuilds ids, itaData, buttonLabels and the list adapter from scratch on each call, so it
	 * can be re-run after a child activity returns.
	 */
	private void SetScreen () {

		String s;
		int i;

		// All three arrays are sized to the row count up front; rows are then written in cursor
		// order.
		Cursor c = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, null, null, null);
		ids = new String[c.getCount()];
		buttonLabels = new String[c.getCount()];
		itaData = new ItaData[c.getCount()][2];

		// Both slots are created before the loop so every element exists, even for slots the
		// switch below never fills.
		for (i=0; i<itaData.length; i++) {
			itaData[i][0] = new ItaData();
			itaData[i][1] = new ItaData();
		}

		if (c.moveToFirst()) {
			i=0;
			// i advances only for a recognized type, so a row with an unknown type is logged and
			// its slot, including ids[i], is reused by the next row; unused slots at the end keep
			// a freshly constructed ItaData.
			do {
				int type = c.getInt(c.getColumnIndex("type"));
				ids[i] = c.getString(c.getColumnIndex("_id"));	
				switch (type) {
				case Global.TYPE_DEVICE:
                    	String temp = c.getString(c.getColumnIndex("str1"));
                    	String[] tempdata;
                    	// str1 holds one or two names separated by a slash; with no slash the
                    	// second part is set empty so the label still has four tab-separated
                    	// fields.
                    	if (temp.contains("/")) {
                    		tempdata = temp.split("/");
                    	}
                    	else {
                    		tempdata = new String [2];
                    		tempdata[0] = temp;
                    		tempdata[1] = "";
                    	}

						// Example: str1 Kitchen/Main and str2 Light give the label HSDROID_DEVICE,
						// Kitchen, Main, Light joined by tabs, and fullName Kitchen/Main: Light;
						// the marker prefix is how later code tells device labels apart.
						itaData[i][0].label = "HSDROID_DEVICE"+"\t"+tempdata[0]+"\t"+tempdata[1]+"\t"+c.getString(c.getColumnIndex("str2"));
						itaData[i][0].fullName = c.getString(c.getColumnIndex("str1"))+": "+c.getString(c.getColumnIndex("str2"));
						itaData[i][0].resource = R.drawable.bulbon;
						itaData[i][0].type = Global.TYPE_DEVICE;
						i++;
					break;
				case Global.TYPE_THERMOSTAT:
					itaData[i][0].label = c.getString(c.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.thermostat;
					itaData[i][0].type = Global.TYPE_THERMOSTAT;
					i++;
					break;
				case Global.TYPE_EVENT:
					itaData[i][0].label = c.getString(c.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.events;
					itaData[i][0].type = Global.TYPE_EVENT;
					i++;
					break;			
				case Global.TYPE_IR:
					itaData[i][0].label = c.getString(c.getColumnIndex("str1"));
					itaData[i][0].resource = R.drawable.ir;
					itaData[i][0].type = Global.TYPE_IR;
					i++;
					break;						
				default:
					myLog.e(tag, "Invalid value for favorite type: "+String.format("%d", type));
					break;
				}
				
			} while (c.moveToNext());
		}
	
		// Device names are joined with form feeds so all device statuses come back from a single
		// server request.
		StringBuilder listItems = new StringBuilder();

		for (i=0; i<itaData.length; i++) {
			switch (itaData[i][0].type) {
			case Global.TYPE_DEVICE:
				String[] tempInfo = itaData[i][0].label.split("\t");
				String deviceName = Global.CreateDeviceFullName(tempInfo);
				listItems.append (deviceName+"\f");
				break;
			default:
				break;
			}
		}
		
		if (listItems.length() > 0) {
			// Drops the trailing form feed left by the append loop; for example A\fB\f becomes
			// A\fB.
			i = listItems.length()-1;
			listItems.deleteCharAt(i);
	
			s = Global.SendHSCmdString (this, "GetListStatus", false , "&Items=", listItems.toString());
	
			String[] deviceList;
			if (s != null) {
		        if (s.startsWith ("Error:")) {
					myLog.e(tag,  "GetListStatus failed with: "+s);
				}
				else {
					// The reply holds one form-feed-separated entry per device, each a name and a
					// status separated by a tab.
					deviceList = s.split("\f");
					for (i=0; i<deviceList.length; i++) {
						if (deviceList[i].startsWith("Error:")) {
							myLog.e(tag, "GetListStatus item "+i+" in error: "+deviceList[i]);
						}
						else {
							String[] statuses = deviceList[i].split("\t");
							// A malformed entry stops processing of all remaining entries, not
							// just this one.
							if (statuses.length<=1) {
								myLog.e(tag, "Poorly formed return from GetListStatus: "+s);
								break;		
							}
							// Only Off changes the image; every device starts with the on-bulb, so
							// other statuses leave it as it is.
							if (statuses[1].equals("Off")) {
								int j;
								for (j=0; j<itaData.length; j++) {
									// The reply name is compared with fullName, the str1: str2
									// form built above.
									if (itaData[j][0].type==Global.TYPE_DEVICE && itaData[j][0].fullName.equals(statuses[0])) {
										itaData[j][0].resource = R.drawable.bulboff;
										break;
									}
								}
								if (j==itaData.length) {
									myLog.e(tag,  "Could not find favorite: "+statuses[0]);
								}
							}
							else {
								if (statuses[1].equals("Unknown")) {
									myLog.e(tag, "Device "+statuses[0]+" is no long defined to Homeseer.");
									// drop the favorite and shrink itaData by moving the last entry and its id into its slot
									int j;
									// fullName is assigned above only for device favorites.
									for (j=0; j<itaData.length; j++) {
										if (itaData[j][0].fullName!=null && itaData[j][0].fullName.equals(statuses[0])) {
											// The provider row is deleted first, while ids[j]
											// still belongs to slot j.
											this.deleteFavorite(ids[j]);
											
											// The last entry and its id move into slot j so the
											// first length-1 entries hold every survivor; ids
											// keeps its length and its last slot is no longer
											// referenced.
											if (j!=itaData.length-1) {
												itaData[j] = itaData[itaData.length-1];
												ids[j] = ids[itaData.length-1];
											}
											else {
												// When j is already the last slot, the decrement
												// keeps j from equalling the new, shorter length,
												// which would trigger the not-found log below; with
												// 3 entries and j=2, j becomes 1 while the length
												// becomes 2.
												j--;
											}
											// Copies the first length-1 rows; buttonLabels is not
											// resized, so its trailing entries stay null after the
											// fill loop below.
											ItaData[][] tempItaData = new ItaData[itaData.length-1][2];
											for (int k=0; k<tempItaData.length; k++) {
												tempItaData[k][0] = itaData[k][0];
												tempItaData[k][1] = itaData[k][1];
											}
								
											itaData = tempItaData;
											break;
										}
									}
									if (j==itaData.length) {
										myLog.e(tag,  "Could not find favorite: "+statuses[0]);
									}
								}
							}
						}
					}
				}
			}
		}

		// Built after any removals so buttonLabels[i] matches itaData[i] and ids[i] for the
		// surviving entries.
		for (i=0; i<itaData.length; i++) {
			String s2 = itaData[i][0].label;
			
        	if (s2.startsWith("HSDROID_DEVICE")) {
 	        	String[] tempInfo = s2.split("\t");
 	        	String deviceName = Global.CreateDeviceName(tempInfo);
 	        	buttonLabels[i] = deviceName;
        	}
        	else {
        		buttonLabels[i] = s2;
        	}
		}

		// getView swaps device labels for display names and wires each row's buttons to turnOnOff.
		imageTextAdapter imageText = new imageTextAdapter(this, itaData, R.layout.imagetext) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int thisDeviceNumber = 0;
				
				LinearLayout ll = (LinearLayout) super.getView(position, convertView, parent);

				TextView tv1 = (TextView) ll.findViewById(R.id.text1);
				// Device labels are recognized by their marker prefix; itemName keeps the raw text
				// for the itaData lookup after the TextView is relabelled.
				String itemName = (String) tv1.getText();
				myLog.v(tag, "In On/Off button handler for item "+itemName);
				Button onBtn;
				if (itemName.startsWith("HSDROID_DEVICE")) {
					String[] tempInfo = itemName.split("\t");
					String deviceName = Global.CreateDeviceName(tempInfo);
					tv1.setText(deviceName);
					tv1.setClickable(true);
					// The row position is stored as the tag so onItemLongClick can index itaData
					// from the TextView.
					tv1.setTag (position);
					// Returning false leaves the long press unconsumed.
					tv1.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});
					Button offBtn = (Button) ll.findViewById(R.id.FavBtnOff);
					if (offBtn != null) {
						offBtn.setVisibility(View.VISIBLE);
						offBtn.setOnClickListener (new View.OnClickListener() {
							public void onClick(View v) {
								// The button's parent is the row layout, which turnOnOff searches
								// for the name and image views.
								LinearLayout ll = (LinearLayout) v.getParent();
								turnOnOff(ll, "Off");
							}
						});
					}
					else {
						myLog.e(tag,  "Off btn for "+itemName+" not found");
					}
					onBtn = (Button) ll.findViewById(R.id.FavBtnOn);
					if (onBtn != null) {
						onBtn.setText("On");
						onBtn.setOnClickListener (new View.OnClickListener() {
							public void onClick(View v) {
								LinearLayout ll = (LinearLayout) v.getParent();
								turnOnOff(ll, "On");
							}
						});
					}
					else {
						myLog.e(tag,  "On btn for "+itemName+"not found");
					}
				}
				else {
					// Non-device rows hide the Off button and give it an empty listener, replacing
					// any handler left from an earlier binding of the same view.
					Button offBtn = (Button) ll.findViewById(R.id.FavBtnOff);
					if (offBtn != null) {
						offBtn.setVisibility(View.GONE);
						offBtn.setOnClickListener (new View.OnClickListener() {
							public void onClick(View v) {
							}
						});
					}
					else {
						myLog.e(tag,  "Off btn for "+itemName+" not found");
					}
					onBtn = (Button) ll.findViewById(R.id.FavBtnOn);
					if (onBtn != null) {
						onBtn.setOnClickListener (new View.OnClickListener() {
							public void onClick(View v) {
								LinearLayout ll = (LinearLayout) v.getParent();
								turnOnOff(ll, "On");
							}
						});
					}
					else {
						myLog.e(tag,  "On btn for "+itemName+" not found");
					}
				}
				try {
					
					// Looks up by the raw label, not the display name, since itaData holds labels;
					// -1 means no entry matched.
					thisDeviceNumber = getDeviceNumberByItaData(itemName);
					if (thisDeviceNumber == -1) {
						myLog.e(tag, "Couldn't find device number for "+itemName);
					}
					else {
						// Clamped to the last entry so an index past the end of itaData still
						// reads a valid element.
						if (thisDeviceNumber>=itaData.length) {
							thisDeviceNumber = itaData.length-1;
						}
						// The On button's text follows the favorite type; device rows keep On.
						switch (itaData[thisDeviceNumber][0].type) {
						case Global.TYPE_THERMOSTAT:
							onBtn.setText(" Control ");
							break;
						case Global.TYPE_EVENT:
							onBtn.setText("    Run    ");
							break;
						case Global.TYPE_IR:
							onBtn.setText("   Send   ");
							break;
						default:
							onBtn.setText("On");
						}
					}
				}
				catch (Exception e) {
					// Any exception while looking up the entry or setting the text, such as a
					// missing On button, is logged and the row is still returned.
					myLog.e(tag, "itaData reference for deviceNumber "+thisDeviceNumber+" failed.  itaData max deviceNumber = "+itaData.length);
				}
				return ll;
			}
		};
    	setListAdapter(imageText);
	}
	
	/**
	 * Linear search of the shown names; returns the first matching index or -1, and null entries
	 * left after a shrink never match.
	 */
	private int getDeviceNumberByButton (String deviceName) {
		        			   
		for (int i=0; i<buttonLabels.length; i++) {
			if (deviceName.equals(buttonLabels[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Matches the raw label rather than the display name; returns the first match or -1.
	 */
	private int getDeviceNumberByItaData (String deviceName) {
		        			   
		for (int i=0; i<itaData.length; i++) {
			if (deviceName.equals(itaData[i][0].label)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Holds one provider row's columns as read by getFavoriteData.
	 */
	class favoriteData {
		public int type;
		public int num1;
		public String str1;
		public String str2;
	}
	
	/**
	 * Deletes one favorites row by appending its id to the content URI; a delete that removes
	 * nothing is only logged and still returns true, and false comes only from an exception.
	 */
	private boolean deleteFavorite(String ID) {

		Context mContext = this.getBaseContext();
		ContentResolver cr = mContext.getContentResolver();
		Uri uriDel = Uri.withAppendedPath(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, ID);
		int rc = 0;

		try {
			rc = cr.delete (uriDel, null, null);
			if (rc==0) {
				myLog.e(tag, "Could not delete record at "+uriDel.toString());
			}
		}
		catch (Exception e) {
			myLog.e (tag, "Could not delete record at "+uriDel.toString()+" error = "+e.getMessage());
			return false;
		}
		
		return true;
	}

	/**
	 * Fills fd from the row with the given id and returns false if there is none; the cursor is
	 * closed on both paths since it comes from a plain query rather than managedQuery.
	 */
	private boolean getFavoriteData (String ID, favoriteData fd) {
		
		Uri uriFavorite = Uri.withAppendedPath(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, ID);
		Cursor c = getContentResolver().query(uriFavorite, null, null, null, null);
	
		if (c.moveToFirst()) {
			fd.type = c.getInt(c.getColumnIndex("type"));
			fd.num1 = c.getInt(c.getColumnIndex("num1"));
			fd.str1 = c.getString(c.getColumnIndex ("str1"));
			fd.str2 = c.getString(c.getColumnIndex ("str2"));
			c.close();
			return true;
		}
		else {
			c.close();
			return false;
		}
	}

	/**
	 * Handles a row's buttons: the shown name leads to an index via buttonLabels, the index to a
	 * provider id, and that row's type decides the action; cmd is used only for devices.
	 */
	public void turnOnOff (LinearLayout ll, String cmd) {
		
		TextView tvDevice = (TextView) ll.findViewById (R.id.text1);
		favoriteData fd = new favoriteData();
		int deviceNumber = getDeviceNumberByButton((String)tvDevice.getText());
		// Guards against an index past the end of ids.
		if (deviceNumber>=ids.length) {
			deviceNumber = ids.length-1;
		}
			
		if (this.getFavoriteData(ids[deviceNumber], fd)==false) {
			myLog.e(tag, "getFavoriteData failed.");
			return;
		}

		switch (fd.type) {
		case Global.TYPE_DEVICE:
            // With Global.noToggle set, button presses on device rows do nothing.
            if (Global.noToggle) {
				myLog.v(tag, "No Toggle on Short Press enabled.  Device will not toggle.");
				return;
            }
            	
			// The server is given fullName, not the shown name.
			String deviceName = itaData[deviceNumber][0].fullName;

			String s = Global.SetDeviceStatus(this,  deviceName, cmd);
			
            if (s==null) {
				myLog.e(tag, "Null return from SetDeviceStatus");
				return;
			}
            
            if (s.startsWith ("Error:")) {
				myLog.e(tag, "SetDeviceStatus failed with: "+s);
				return;
			}

            // The image follows the status the server returned, which need not equal cmd; anything
            // other than On shows the off-bulb.
            ImageView onImage = (ImageView) ll.findViewById(R.id.image1);
			if (onImage != null) {
				if (s.equals("On")) {
					onImage.setImageResource(R.drawable.bulbon);			
				}
				else {
					onImage.setImageResource(R.drawable.bulboff);
				}
			}
            
            break;

		case Global.TYPE_THERMOSTAT:
			ThermostatData td = new ThermostatData();
			// ThermostatData is built from str1, str2 and num1, each followed by a tab.
			td.initData(this, String.format("%s\t%s\t%d\t", fd.str1,fd.str2,fd.num1));
			Intent controlintent = (new Intent()).setClass(this, thermcontrol.class);
			controlintent.putExtra("ThermData",td);
			// Request code 1 marks thermostat control, whose result onActivityResult sends to the
			// server.
			startActivityForResult(controlintent,1);

			break;
		case Global.TYPE_EVENT:
            if (Global.noToggle) {
				myLog.v(tag, "No Toggle on Short Press enabled.  Event will not be run.");
				return;
            }
            // Events are run by their shown name, which for events is the stored label unchanged.
            if (!Global.RunEvent(this, (String)tvDevice.getText())) {
				myLog.e(tag, "Running event "+(String)tvDevice.getText()+" failed.");
            }
			else
			{
				myLog.i (tag, "Event "+tvDevice
						.getText().toString()+" ran.");

			}
			break;
		case Global.TYPE_IR:
			// IR favorites send the shown label as the IR command; an Error: reply is only logged.
			String responsestring = Global.SendHSCmdString(this, "SendIRCommand", false, "&IRCommand=", (String)tvDevice.getText());
			if (responsestring!=null) {
		        if (responsestring.startsWith ("Error:")) {
					myLog.e (tag, "SendIRCommand failed: "+responsestring);
				}
			}	
			break;
		default:
			myLog.e(tag, "Bad type returned from getFavoriteData: "+fd.type);
			return;
			
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		TextView tv = (TextView) v.findViewById(R.id.text1);
		favoriteData fd = new favoriteData();
		
		if (this.getFavoriteData(ids[position], fd)==false) {
			myLog.e(tag, "getFavoriteData failed.");
			return false;
		}

		switch (fd.type) {
		case Global.TYPE_DEVICE:
			Intent intent = (new Intent()).setClass(this, devicedetail.class);
			// The tag set in getView is the row position; a null or out-of-range tag is logged and
			// nothing opens.
			Integer deviceNum = (Integer) tv.getTag();
			if (deviceNum ==null || deviceNum.intValue() >=itaData.length) {
				myLog.e(tag, "This entry has an invalid deviceNumber of "+deviceNum);
				break;
			}
			intent.putExtra("DeviceName", itaData[deviceNum.intValue()][0].fullName);
			intent.putExtra("Favorite", "true");
			startActivityForResult(intent, 0);
			break;
		case Global.TYPE_THERMOSTAT:
			ThermostatData td = new ThermostatData();
			td.initData(this, String.format("%s\t%s\t%d\t", fd.str1,fd.str2,fd.num1));
			Intent detailintent = (new Intent()).setClass(this, thermostatdetail.class);
			detailintent.putExtra("ThermData",td);
			// Request code 0 skips the thermostat handling in onActivityResult.
			startActivityForResult(detailintent,0);

			break;
		case Global.TYPE_EVENT:
			intent = (new Intent()).setClass(this, eventdetails.class);
			intent.putExtra("EventName", tv.getText());
			startActivityForResult(intent, 0);
			break;
		case Global.TYPE_IR:
			// IR favorites have no detail screen; a long press sends the command just as a button
			// press does.
			String responsestring = Global.SendHSCmdString(this, "SendIRCommand", false, "&IRCommand=", (String)tv.getText());
			if (responsestring!=null) {
		        if (responsestring.startsWith ("Error:")) {
					myLog.e (tag, "SendIRCommand failed: "+responsestring);
				}
			}	
			break;
		default:
			myLog.e(tag, "Bad type returned from getFavoriteData: "+fd.type);
			break;
			
		}
		return true;
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only thermostat control results (request code 1) that were not cancelled and carry data
        // are sent to the server.
        if (requestCode==1 && intent !=null && resultCode != RESULT_CANCELED) {		
        	Bundle bundle = intent.getExtras();
        	if (bundle==null) {
				myLog.e (tag,"Nothing to do!");
			}
			else {
	    		ThermostatData returnData = intent.getParcelableExtra("ThermData");

	        	String thermostatToSet = returnData.mLocation;
	        	// Sends location, address, mode and fan mode, plus mCoolSetPt as the single SetPt
	        	// value.
	        	String s = Global.SendHSCmdString(this, "SetThermostat", false, "&Name=", thermostatToSet, "&Number=", String.format("%d", returnData.mAddress), "&Mode=", String.format("%d", returnData.mMode), 
	        			"&FanMode=", String.format("%d", returnData.mFanMode), "&SetPt=", String.format("%d", returnData.mCoolSetPt));
	        	
	        	if (s!=null) {
	            	if (s.startsWith("Error:")) {	
	    				myLog.e(tag, "SetThermostat failed with: "+s);
	            	}
	        	} 
			}
		}
        // After any child activity returns, the list is rebuilt while Global.DeviceIsFavorite is
        // false.
        if (Global.DeviceIsFavorite==false) {
        	SetScreen();
        }
	}	
}
