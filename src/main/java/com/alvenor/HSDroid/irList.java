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

// This incredibly simple list view is just used ask the user which ir list page they want to go to.
public class irList extends ListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Tag for myLog messages from this screen.
	 */
	private static final String tag="irList";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = getListView(); 
		
		// Load the shared globals only if no earlier screen has already done so.
		if(!Global.globalsLoaded) {
			Global.SetGlobals(getBaseContext(), this);
		}
		
		String[] listItems = new String[] {
			"All",
			"By Device"
		};
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// Because we don't know if this item is a favorite until runtime we just make our 
				// own decorator for the returned view here.
				TextView tv = (TextView) super.getView(position, convertView, parent);
				// Both branches set a color because convertView may be a recycled row still
				// colored for another item.
				if(Global.favorites.contains((String) tv.getText()))
				{
					tv.setTextColor(Color.MAGENTA);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				return tv;
			}
		});
		
		//There is special case code here for color higlighting on my hero.  Disable it.
		//It has no effect on non-color-higlighting phones.
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView tv = (TextView) view;
		String name = (String) tv.getText();
		// These labels must match listItems exactly; any other text is only logged and opens
		// nothing.
		if (name.equals("All"))
		{
			Intent intent = new Intent().setClass(this, irCommands.class);
			this.startActivity(intent);			
		} else if(name.equals("By Device"))	{
			Intent intent = new Intent().setClass(this, irCommandsDevices.class);
			this.startActivity(intent);
		} else {
			myLog.e(tag, "Invalid ListView Item: " + name);
		}
	}
}
