package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

//This class displays the location list.
public class locations extends ListActivity implements AdapterView.OnItemClickListener {
	static final String tag = "locations";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = getListView(); 
		
		if(!Global.globalsLoaded) {
			Global.SetGlobals(getBaseContext(), this);
		}

		// A null or empty reply leaves this screen with no adapter and no click listener.
		String s = Global.SendHSCmdString(this, "GetLocations", true);
		
		if(s == null || s.equals(""))
		{
			return;	
		}
		// A reply starting with "Error:" is logged and never shown as a list.
		if(s.startsWith("Error:")) {
			myLog.e(tag, "GetLocations failed with: " + s);
		} else {
			// The reply is tab-separated. String sort is case-sensitive, so "Zone" sorts before
			// "attic".
			String[] locs = s.split("\t");
			Arrays.sort(locs);	
			setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, locs) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					if(tv == null)
					{
						myLog.e(tag, "Could not find view at position " + position);
					} else
					{
						// Each missing piece is logged and the row is returned uncolored instead
						// of failing.
						if(Global.favorites == null)
						{
							myLog.e(tag, "Favorites was null");
						} else if(tv.getText() == null){
							myLog.e(tag, "getText was null");
						} else {		
							CharSequence o;
							String listText;
							o = tv.getText();
							
							// Depending on the view type the text is either a String or a SpannableString,
							// so it has to be explicitly converted to a string.
							if(o instanceof String) {
								listText = (String) tv.getText();
							} else if (o instanceof SpannableString) {
								listText = ((SpannableString) o).toString();
							} else {
								// This placeholder never matches a favorite, so such a row is
								// drawn black.
								listText = "Bad type for item: " + o.getClass().toString(); 
							}
							if(Global.favorites.contains(listText))
							{
								// Both branches set a color because convertView may be a recycled
								// row still colored for another item.
								tv.setTextColor(Color.MAGENTA);
							} else {
								tv.setTextColor(Color.BLACK);
							}
						}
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
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		TextView tv = (TextView) view;
		// The devices screen gets the chosen location name in the "Location" extra.
		Intent intent = new Intent().setClass(this, devices.class);
		
		CharSequence o;
		String listText;
		o = tv.getText();
		
		// Depending on the view type the text is either a String or a SpannableString,
		// so it has to be explicitly converted to a string.
		if(o instanceof String) {
			listText = (String) tv.getText();
		} else if (o instanceof SpannableString) {
			listText = ((SpannableString) o).toString();
		} else {
			// The placeholder text, not a real location, is what gets passed on here.
			listText = "Bad type for item: " + o.getClass().toString(); 
		}
		intent.putExtra("Location", listText);
		startActivityForResult(intent, 0);
	}
}
