/*
 * Lists the event names of one type and runs or opens them. onCreate turns the "Type" extra into a
 * number with Global.EventTypeStringToType, or -1 when there are no extras, and requests
 * GetEventsByType. The tab-separated names are shown sorted, in magenta when Global.favorites
 * holds them. A tap runs the event unless Global.noToggle is set. A long press opens eventdetails,
 * and on return onActivityResult recolours the pressed row from Global.DeviceIsFavorite.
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

import java.util.Arrays;

public class events  extends ListActivity  implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	String tag = "events";
	TextView lastEvent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    ListView lv = getListView();
	    if (!Global.globalsLoaded) {
	    	Global.SetGlobals(getBaseContext(), this);		
	    }
	    Integer eventTypeNum;
	    String eventType;
	    Bundle extras = getIntent().getExtras(); 
		if(extras ==null) {
			eventTypeNum = -1;
		} else {
			eventType = extras.getString("Type");
			eventTypeNum = Global.EventTypeStringToType(eventType);
		}			
	    // The numeric type is sent as a decimal query value, e.g. -1 becomes "&Type=-1".
	    String s = Global.SendHSCmdString(this,"GetEventsByType",true,"&Type=",String.format("%d", eventTypeNum));
	    if (s == null) 
	    	return;
        // An empty reply leaves the list without an adapter, so nothing is shown.
        if (s.equals("")) {
			return;
		}
        if (s.startsWith("Error:")) {
        	myLog.e(tag,"GetEventsByType failed with: "+s);
        	return;
        }	        
        String[] eventNames = s.split("\t");
        // Sorting uses String natural order, so uppercase names come before lowercase ones.
        Arrays.sort(eventNames);
	    ArrayAdapter<String>aa = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,eventNames) {
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Rows are recoloured on every getView because ArrayAdapter reuses views, and a
	        // recycled row must not keep an earlier row's colour.
	        TextView tv = (TextView)super.getView(position, convertView, parent);
	        if (tv != null) {
		        if (Global.favorites.contains((String)tv.getText()))
		        	tv.setTextColor(Color.MAGENTA);
		        else
		        	tv.setTextColor(Color.BLACK);
	        }
	        return tv;
	    }
		};
	    setListAdapter(aa);
   	    lv.setCacheColorHint(Global.BGCOLOR);
        lv.setBackgroundColor(Global.BGCOLOR);
	    lv.setOnItemClickListener(this);
	    lv.setOnItemLongClickListener(this);
   }
	@Override
	public void onItemClick(AdapterView<?> list, View view, int index, long id) {
		TextView tv = (TextView)view;
		if (!Global.noToggle) {
			if (!Global.RunEvent(this,tv.getText().toString())) {
				myLog.e(tag,"Run event failed.");
			} else {
				myLog.i(tag,"Event "+tv.getText().toString()+" ran.");				
			}
		} else {
			myLog.v(tag,"No toggle on short press is enabled, so event was not run.");			
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Intent intent;
		TextView tv = (TextView)arg1;
		// Remembers the pressed row so onActivityResult can recolour just that view.
		lastEvent = tv;
		// Set before the detail screen opens, which may change it for onActivityResult.
		Global.DeviceIsFavorite = Global.favorites.contains(tv.getText().toString());
		intent = (new Intent()).setClass(this, eventdetails.class);
		intent.putExtra("EventName",tv.getText());
		startActivityForResult(intent,0);

		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    if (lastEvent == null) {
	    	myLog.e(tag,"Could not set favorite color.");
	    	return;
	    }
		// Global.DeviceIsFavorite is as onItemLongClick or eventdetails left it; the result code is not used.
		if (Global.DeviceIsFavorite)
			lastEvent.setTextColor(Color.MAGENTA);
		else
			lastEvent.setTextColor(Color.BLACK);
	}

}
