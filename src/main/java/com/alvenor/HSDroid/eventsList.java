/*
 * Lists the event types the server reports and opens the events list for the chosen one.
 * GetEventTypes returns tab-separated numeric types, each mapped to its label in
 * Global.EventTypes; non-numeric or too-large values map to index 14. Tapping a row passes its
 * label as the "Type" extra to events, which converts it back to a number.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class eventsList extends ListActivity  implements AdapterView.OnItemClickListener
{
	String tag = "eventList";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ListView lv = getListView();
	    if (!Global.globalsLoaded) {
	    	Global.SetGlobals(getBaseContext(), this);		
	    }
	    String s = Global.SendHSCmdString(this,"GetEventTypes",true);
	    if (s == null) 
	    	return;
        if (s.equals("")) {
			return;
		}
        if (s.startsWith("Error:")) {
        	myLog.e(tag,"GetEventTypes failed: "+s);
        	return;
        }	        
        String[] eventTypes = s.split("\t");
        String[] eventLabels = new String[eventTypes.length];
        for (int i=0;i<eventTypes.length;i++) {
    		// E.g. "3" gives EventTypes[3], while "abc" or a number above EventTypes.length - 1
    		// gives EventTypes[14].
    		int sub = 14;
        	try {
	    	    sub = Integer.parseInt(eventTypes[i]);
    		} catch (NumberFormatException nfe) {
    			myLog.e(tag,"Invalid eventType: "+eventTypes[i]);
    			sub = 14;
    		}
    		if (sub > Global.EventTypes.length - 1) {
    			myLog.e(tag,"Invalid eventType: "+eventTypes[i]);
    			sub = 14;
    		}
    		eventLabels[i] = Global.EventTypes[sub];
        }
        lv.setCacheColorHint(Global.BGCOLOR);
        lv.setBackgroundColor(Global.BGCOLOR);
        ArrayAdapter<String>aa = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,eventLabels) {
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        TextView tv = (TextView)super.getView(position, convertView, parent);
	        // Compares the type label with Global.favorites, which onCheckedChanged fills with
	        // event names, so a row turns magenta only when a favorite has the same text as the
	        // label.
	        if (Global.favorites.contains((String)tv.getText()))
	        	tv.setTextColor(Color.MAGENTA);
	        else
	        	tv.setTextColor(Color.BLACK);
	        return tv;
	    }
		};

	    setListAdapter(aa);
	    lv.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		Intent intent = (new Intent()).setClass(this, events.class);
		intent.putExtra("Type", ((TextView)view).getText());
		// Uses startActivity rather than startActivityForResult, so this list is not refreshed
		// when events closes.
		startActivity(intent);
	}
}
