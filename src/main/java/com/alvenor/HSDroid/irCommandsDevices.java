/*
 * Lists IR devices from the server's GetIRDevices reply and opens irCommands for the tapped one,
 * passing its name as the Device extra so only that device's labels are shown.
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

public class irCommandsDevices extends ListActivity implements AdapterView.OnItemClickListener {

	String tag = "irCommandsDevices";
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ListView lv = getListView();

		if (!Global.globalsLoaded) {
			Global.SetGlobals (getBaseContext(),this);
		}
		
		String s = Global.SendHSCmdString (this,  "GetIRDevices", true);
		
		// When the request returns null, no adapter or click listener is set, so the list stays
		// empty.
		if (s != null)  {
			String[] irDevices = s.split("\t");
		
			ArrayAdapter<String> irDeviceText = new ArrayAdapter<String>
				(this,
				 android.R.layout.simple_list_item_1,
				 irDevices)
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					// Rows whose name is in Global.favorites are drawn in the favorite color.
					if (Global.favorites.contains ((String)tv.getText())) {
								tv.setTextColor(Global.FAVCOLOR);
					}
					else {
						tv.setTextColor(Global.TEXTCOLOR);
					}
					
					return tv;
				}
			};
			setListAdapter(irDeviceText);
			lv.setCacheColorHint(Global.BGCOLOR);
			lv.setBackgroundColor(Global.BGCOLOR);
	
			lv.setOnItemClickListener(this);
		}
	}
	
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
        TextView tv = (TextView)v;
	
        Intent intent = (new Intent()).setClass(this, irCommands.class);
        // irCommands takes this Device extra as its cue to ask the server for that device's
        // labels.
        intent.putExtra("Device", tv.getText());
        startActivity(intent);
	}
	
}
