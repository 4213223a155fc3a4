/*
 * Lists the thermostats reported by the server and sends each one to an editor or a detail screen.
 * onCreate fetches one form-feed-separated record per thermostat, each a tab-separated name,
 * location and address, and shows the names. A tap opens thermcontrol with request 0, and a long
 * press opens thermostatdetail with request 1. onActivityResult sends a saved thermcontrol result
 * with SetThermostat, or recolours the long-pressed row. With a single thermostat, the editor
 * opens at once and this list finishes when the editor returns.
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

public class thermostats extends ListActivity implements AdapterView.OnItemClickListener,
														AdapterView.OnItemLongClickListener
{
	final String tag = "thermostats";
	/**
	 * Last tapped or long-pressed row, kept so that onActivityResult can recolour it.
	 */
	private TextView lastTherm;
	/**
	 * True when onCreate found exactly one record; every request 0 result path then finishes this
	 * activity too.
	 */
	private boolean justOne;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ListView lv = getListView();

        if (!Global.globalsLoaded)
        	Global.SetGlobals(getBaseContext(), this);
                
    	// An "Error:" reply stops onCreate before any adapter or listeners are set, leaving an
    	// empty list.
    	String response = Global.SendHSCmdString(this, "GetThermostats", true);	
        if (response.startsWith("Error:"))
        {
        	myLog.e(tag, "GetThermostats failed with: " + response);
        	return;
        }
		// A reply without a form feed yields a single element and takes the single-thermostat path
		// below.
		String thermstats[] = response.split("\f");	

		// The list is still built after the editor is started, so it is ready underneath it.
		if (thermstats.length == 1)
		{
			justOne = true;
			ThermostatData td = new ThermostatData();			
			td.initData(this, thermstats[0]);

			Intent thermcontrol = new Intent().setClass(thermostats.this, thermcontrol.class);
			thermcontrol.putExtra("ThermData", td);
			startActivityForResult(thermcontrol, 0);	
		}
	        
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);

		
		setListAdapter(new ArrayAdapter<String>(
				thermostats.this,
				android.R.layout.simple_list_item_1,
				thermstats)
				{
					@Override
					public View getView(int position, View convertView, ViewGroup parent)
					{
						TextView thermtv = (TextView) super.getView(position, convertView, parent);
						/*
						 * Each array element is of the form: "Thermostat Name\tfoo\tbar" where foo =
						 * the room name, and bar = the thermostat address 
						 * The thermostat name is what is displayed, and the whole string is 
						 * stored as the tag so that it can be parsed later
						 */
						String thermdata = (String) thermtv.getText();						
						String s[] = thermdata.split("\t");
						// Rows that do not split into exactly three fields keep the raw line as
						// their tag but show a placeholder, which onItemClick ignores.
						if (s.length != 3)
						{
							myLog.e(tag, "Invalid line: " + thermdata);
							thermtv.setTag(thermdata);
							thermtv.setText("Invalid Thermostat");
							return thermtv;
						}
						thermtv.setText(s[0]);

						// Favourites are matched by the displayed name, the same key
						// thermostatdetail stores in Global.favorites.
						if (Global.favorites.contains(s[0]))
							thermtv.setTextColor(Global.FAVCOLOR);
						else
							thermtv.setTextColor(Global.TEXTCOLOR);
						
						thermtv.setTag(thermdata);
						return thermtv;
					}
				});		

		//listen for item clicks and long clicks
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> av, View iv, int position, long id) 
	{
		ThermostatData td = new ThermostatData();
		TextView tv = (TextView) iv;
		String s = (String) tv.getText();

		if (s.equals("Invalid Thermostat"))
			return;
			
		lastTherm = tv;
		
		// The tag holds the full tab-separated line, which initData receives whole.
		td.initData(this, (String) tv.getTag());
		
		Intent thermcontrol = new Intent().setClass(thermostats.this, thermcontrol.class);
		thermcontrol.putExtra("ThermData", td);
		startActivityForResult(thermcontrol, 0);	
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View iv, int position, long id) 
	{
		TextView tv = (TextView) iv;
		lastTherm = tv;
		ThermostatData td = new ThermostatData();
		td.initData(this, (String) tv.getTag());
		// Set before the detail screen opens, which may change it for onActivityResult.
		Global.DeviceIsFavorite = Integer.valueOf(1).equals(td.mFavorite);
		Intent thermdetail = new Intent().setClass(thermostats.this, thermostatdetail.class);
		thermdetail.putExtra("ThermData", td);
		startActivityForResult(thermdetail, 1);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0)
		{	
			if ((data == null) || (resultCode == RESULT_CANCELED))
			{	
				//user backed out of form for some reason
				if (justOne)
					finish();
				return;	
			}
			
			Bundle extras = data.getExtras();
			if (extras == null)
			{
				myLog.e(tag, "Nothing to do!");
				if (justOne)
					finish();
				return;
			}
		
			ThermostatData td = data.getParcelableExtra("ThermData");
			if (td == null)
			{
				myLog.e(tag, "No thermostat returned from thermControl");
				if (justOne)
					finish();
				return;
			}
			
			String room = td.mLocation;
		
			if (room == null)
			{
				myLog.e(tag, "No thermostat location");
				if (justOne)
					finish();
				return;
			}
		
			// The location is sent as Name, and mCoolSetPt is sent as SetPt whatever the mode.
			// Because thermcontrol copies the picker into mCoolSetPt on Save, heat at 70 sends
			// SetPt=70. Numeric fields are formatted with %d.
			String response = Global.SendHSCmdString(this, "SetThermostat", false,
					"&Name=", room,
					"&Number=", String.format("%d", td.mAddress), 
					"&Mode=", String.format("%d", td.mMode),
					"&FanMode=", String.format("%d", td.mFanMode),
					"&SetPt=", String.format("%d", td.mCoolSetPt));
		
			// An error reply is only logged; the list is not refreshed.
			if ((response != null) && response.startsWith("Error:"))
			{
				myLog.e(tag, "SetThermostat failed with: " + response);
			}
			
			if (justOne)
				finish();

		}
		else
		{
			// For the detail screen, resultCode is ignored and the colour follows
			// Global.DeviceIsFavorite as onItemLongClick or thermostatdetail left it.
			if (Global.DeviceIsFavorite)
				lastTherm.setTextColor(Global.FAVCOLOR);
			else
				lastTherm.setTextColor(Global.TEXTCOLOR);
		}
	}
}
