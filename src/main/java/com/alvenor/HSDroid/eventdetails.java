/*
 * Shows one event named by the "EventName" intent extra. onCreate fetches its tab-separated record
 * with GetEventDetail and maps the numeric type to a label. GetTriggerAction then picks the
 * trigger and action fields for that type, and the form-feed-separated actions are listed. The
 * Enabled and Favorite check boxes feed onCheckedChanged, which sends SetEventEnable or edits the
 * favorites content provider, Global.favorites and Global.DeviceIsFavorite. The firstTime flag
 * stays true while onCreate sets the boxes' initial states, so those changes are not acted on. The
 * Run button calls Global.RunEvent with the stored EventName.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class eventdetails extends Activity implements CompoundButton.OnCheckedChangeListener {
	String tag = "eventdetails";
	String EventName;
	boolean firstTime;
	Activity activity;
	
	/**
	 * Holder that GetTriggerAction fills; Action may hold several actions joined by form feeds,
	 * which onCreate splits into list rows.
	 */
	class ActionTrigger {
		public String Action;
		public String Trigger;
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ActionTrigger at = new ActionTrigger();
	   
	    if (!Global.globalsLoaded) {
	    	Global.SetGlobals(getBaseContext(), this);		
	    }
	    activity = this;
	    Bundle extras = getIntent().getExtras(); 
		if(extras ==null) {
			myLog.e(tag,"No extras in intent.");
			return;
		}
		EventName = extras.getString("EventName");
		if (EventName == null) {
			myLog.e(tag,"No EventName in extras in intent.");
			return;
		}
	    String s = Global.SendHSCmdString(this,"GetEventDetail",true,"&EventName=",EventName);
	    if (s == null) {
	    	myLog.e(tag,"No data returned from GetEventDetail");
	    	return;
	    }
		int eventType;
		if (s.startsWith("Error: ")) {
			myLog.e(tag,"GetEventDetail failed with: "+s);
			return;
	    }
		// At least five fields are required here; index 1 is the numeric type, index 2 the enabled
		// flag, and trigger and action fields start at index 3 or later depending on the type.
		String EventData[] = s.split("\t");
		if (EventData.length < 5) {
			myLog.e(tag,"Invalid data returned from GetEventDetail: "+s);
			return;
		}
	    setContentView(R.layout.eventdetail);
	    setTitleColor(Color.WHITE);
	    TextView tvName = (TextView) findViewById(R.id.EventName);
	    tvName.setText(EventName);
	    TextView tvType = (TextView)findViewById(R.id.EventType);
	    try {
	    	eventType = Integer.parseInt(EventData[1]);
		} catch (NumberFormatException nfe) {
			myLog.e(tag,"Invalid value for type: "+EventData[1]);
			// A type that is not a number falls back to 14, the case GetTriggerAction treats as
			// having no trigger.
			eventType = 14;
		}
		// Values at or past the end of Global.EventTypes get the same fallback, e.g. a type equal
		// to EventTypes.length is shown as EventTypes[14].
		if (eventType >= Global.EventTypes.length) {
			myLog.e(tag,"Invalid value for type: "+EventData[1]);
			eventType = 14;
		}
	    tvType.setText(Global.EventTypes[eventType]);
	    TextView tvTrigger = (TextView) findViewById(R.id.EventTrigger);
	    GetTriggerAction(eventType,EventData,at);
	    if (eventType == 8) {
	    	// for type 8 the trigger is an IR slot, so look up its label
	    	s = Global.SendHSCmdString(this,"GetIRLabelForSlot",true,"&Slot=",at.Trigger);
		    if (s == null) 
		    	return;
		    if (s.startsWith("Error:")) {
		    	myLog.e(tag,"GetIRLabelForSlot failed with: "+s);
		    	return;
		    }
	    	tvTrigger.setText(s);	    	
	    } else 
	    	tvTrigger.setText(at.Trigger);
	    // Keeps onCheckedChanged from acting while the initial states are set below; the Favorite
	    // box gets its listener before setChecked, so without this flag opening the screen would
	    // insert or delete a favorite.
	    firstTime = true;
	    CheckBox cb = (CheckBox) findViewById(R.id.EventEnabled);
	    // Only the exact string "true" counts as enabled; any other value, including "True",
	    // leaves the box unchecked.
	    if (EventData[2].equals("true")) {
	    	cb.setChecked(true);
	    }
	    else
	    	cb.setChecked(false);
	    cb.setOnCheckedChangeListener(this);
	    cb = (CheckBox) findViewById(R.id.EventFavorite);
	    cb.setOnCheckedChangeListener(this);
	    if (Global.favorites.contains(EventName)) {
	    	cb.setChecked(true);
	    }
	    else
	    	cb.setChecked(false);
	    cb.setOnCheckedChangeListener(this);	    
	    Button btn = (Button)findViewById(R.id.btnRunEvent);
	    btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Global.RunEvent(activity, EventName))
					myLog.e(tag,"Run event failed.");				
			}   
	    });
	    // From here on, check box changes come from the user and are sent to the server or the
	    // favorites store.
	    firstTime = false;
	    // Each form-feed-separated part becomes one row; for type 14 or unknown types the list
	    // holds the single row "No Action".
	    String []actions = at.Action.split("\f");
	    ListView lv = (ListView)findViewById(R.id.EventAction);
	    // add our adapter to the ListView
	    lv.setAdapter(new ArrayAdapter<String>(this,android.R.layout.test_list_item,actions));
	}
	/**
	 * Returns fields[sub], or defaultString when sub is past the end of the array or the entry is
	 * null; e.g. for a five-field record, CheckForNull(fields,5,"No Action") gives "No Action".
	 */
	public String CheckForNull(String fields[],int sub,String defaultString) {
		if (sub >= fields.length)
			return defaultString;
		if (fields[sub] == null)
			return defaultString;
		return fields[sub];
	}
	/**
	 * Most types read the trigger at index 4 and the action at 5. Types 1 and 2 shift both down
	 * one. Type 3 joins indexes 4 and 5 with a space and reads the action at 6. Types 4, 7 and 9
	 * use fixed trigger text. Trigger indexes are read without a length check, so the record must
	 * reach them; only the action read goes through CheckForNull.
	 */
	private void GetTriggerAction(int type,String fields[],ActionTrigger at) {
    	switch (type) {
		case 0:
		    at.Trigger = fields[4];//trigger
		    at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 1:
			at.Trigger = fields[3];
			at.Action = CheckForNull(fields,4,"No Action");
			break;
		case 2:
			at.Trigger = fields[3];
			at.Action = CheckForNull(fields,4,"No Action");
			break;
		case 3:
			at.Trigger = fields[4] + " " + fields[5];
			at.Action = CheckForNull(fields,6,"No Action");
			break;
		case 4://condition change
			at.Trigger = "Condition";
			at.Action = CheckForNull(fields,4,"No Action");
			break;
		case 5://receive email to HS
			at.Trigger = "Email from "+fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 6:
			at.Trigger = "Every "+fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 7://manual
			at.Trigger = "Manual";
			at.Action = CheckForNull(fields,4,"No Action");
			break;
		case 8:
			at.Trigger = fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 9://napco security panel
			at.Trigger = "Napco Security Panel";
			at.Action = CheckForNull(fields,4,"No Action");
			break;
		case 10:
			at.Trigger = fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 11:
			at.Trigger = fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
		case 12:
			at.Trigger = fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		case 13:
			at.Trigger = fields[4];
			at.Action = CheckForNull(fields,5,"No Action");
			break;
		// Only the action gets a value, so the list shows "No Action".
		case 14:
		default:
			myLog.e(tag,"Invalid Event type"+type);
			at.Action = "No Action";
			break;
    	}
	}
	/**
	 * Sends SetEventEnable with "On" or "Off" and returns false only when SendHSCmdString returns
	 * null; an "Error:" reply still counts as success.
	 */
	private boolean SetEventStatus(boolean status) {
		String state;
		if (status)
			state = "On";
		else
			state = "Off";
		if (null==Global.SendHSCmdString(this,"SetEventEnable",false,"&EventName=",EventName,"&Status=",state))
			return false;
		return true;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    Context context = getBaseContext();
	    ContentResolver cr = context.getContentResolver();
	    ContentValues cv = new ContentValues();
	    Uri uri = HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI;
		// Ignores the changes onCreate makes while firstTime is true.
		if (firstTime)
			return;
		// The box is identified by its visible label, so changing the "Enabled" or "Favorite" text
		// in the layout sends its changes to the unknown-button branch.
		if (buttonView.getText().equals("Enabled")) {
			SetEventStatus(isChecked);
		} else if (buttonView.getText().equals("Favorite")) {
			if (isChecked) {
				cv.put("type", Global.TYPE_EVENT);
				cv.put("str1", EventName);
				// Adding a favorite writes a provider row with type TYPE_EVENT and str1 holding
				// the name, then updates the in-memory map and DeviceIsFavorite, which
				// events.onActivityResult reads to recolour the row.
				cr.insert(uri, cv);
				Global.DeviceIsFavorite = true;
				Global.favorites.put(EventName, EventName);
				buttonView.setChecked(true);
			} else { 
				// The row is found by str1 alone; unless exactly one row matches, nothing is
				// deleted and the in-memory favorite stays.
				Cursor c = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI,null, "str1=?",new String[] {EventName},null);
				if (c.getCount() != 1) {
					myLog.e(tag,"No unique value for eventname");
				}
				else {
					if (c.moveToFirst()) {
						String ID = c.getString(c.getColumnIndex("_id"));
						// Deletes by appending the row's _id to the favorites URI; a delete count
						// other than 1 is logged, but the in-memory state is still cleared.
						Uri uriDel = Uri.withAppendedPath(uri, ID);
						int id = cr.delete(uriDel,null,null);
						if (id != 1)
							myLog.e(tag,"Could not delete record");
						Global.DeviceIsFavorite = false;
						Global.favorites.remove(EventName);
						buttonView.setChecked(false);
					}
				}
				
			}			
		} else {
			myLog.e(tag,"Unknown button: "+buttonView.getText());
		}
	}
}
