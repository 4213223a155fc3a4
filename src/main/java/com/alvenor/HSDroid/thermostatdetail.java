/*
 * Shows a read-only summary of one thermostat from a ThermostatData parcel and lets the user mark
 * it as a favourite. onCreate fills the labels and the favourite checkbox. onCheckedChanged then
 * inserts or deletes the matching row in the favourites content provider and mirrors the change in
 * Global.favorites and Global.DeviceIsFavorite. thermostats reads that flag to recolour its list
 * row when this screen closes. No result is set.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

public class thermostatdetail extends Activity implements CompoundButton.OnCheckedChangeListener
{
	final String tag = "thermostatdetail";
	/**
	 * Filled from the intent in onCreate; onCheckedChanged reuses its name, location and address.
	 */
	private ThermostatData td = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (!Global.globalsLoaded)
	    	Global.SetGlobals(getBaseContext(), this);

	    Bundle extras = getIntent().getExtras();
	    // Both early returns leave the activity open without a layout and without the checkbox
	    // listener.
	    if (extras == null)
	    {
	    	myLog.e(tag, "themostatdetail called with no thermdata.");
	    	return;
	    }
	            
	    td = extras.getParcelable("ThermData");
	    // mFavorite is set only once the thermostat's detail was read whole.
	    if (td == null || td.mFavorite == null)
	    {
	    	myLog.e(tag, "themostatdetail called with no thermdata.");
	    	return;
	    }

	    setContentView(R.layout.thermdetails);
	    setTitleColor(Color.WHITE);
	    TextView tv = (TextView) findViewById(R.id.ThermName);
	    tv.setText(td.mName);
	        
	    tv = (TextView) findViewById(R.id.ThermAddr);
	    tv.setText(td.mAddress.toString());
	    	
	    tv = (TextView) findViewById(R.id.ThermLoc);
	    tv.setText(td.mLocation);
	    	
	    // A set point is shown only for heat, cool and auto: heat uses mHeatSetPt, while cool and
	    // auto use mCoolSetPt. Off shows no set point. Any other mode, aux included, is only
	    // logged and leaves both labels unset.
	    tv = (TextView) findViewById(R.id.ThermMode);
	    if (td.mMode == ThermostatData.MODE_HEAT)
	    {
	    	tv.setText("Heat");
	    	tv = (TextView) findViewById(R.id.ThermSetPt);
	    	tv.setText(td.mHeatSetPt.toString());
	    }
	    else if (td.mMode == ThermostatData.MODE_COOL)
	    {
	    	tv.setText("Cool");
	    	tv = (TextView) findViewById(R.id.ThermSetPt);
	    	tv.setText(td.mCoolSetPt.toString());
	    }
	    else if (td.mMode == ThermostatData.MODE_AUTO)
	    {
	    	tv.setText("Auto");
	    	tv = (TextView) findViewById(R.id.ThermSetPt);
	    	tv.setText(td.mCoolSetPt.toString());
	    }
	    else if (td.mMode == ThermostatData.MODE_OFF)
	    	tv.setText("Off");
	    else
	    	myLog.e(tag, "Unknown mode " + td.mMode);
	    
	    // Only FANMODE_ON and FANMODE_AUTO get a label; other values, FANMODE_ON2 included, are
	    // logged and leave it blank.
	    tv = (TextView) findViewById(R.id.ThermFanMode);
	    if (td.mFanMode == ThermostatData.FANMODE_ON)
	    	tv.setText("On");
	    else if (td.mFanMode == ThermostatData.FANMODE_AUTO)
	    	tv.setText("Auto");
	    else
	    	myLog.e(tag, "Unknown fan mode " + td.mFanMode);
	    	
	    tv = (TextView) findViewById(R.id.ThermTemp);
	    tv.setText(td.mTemp.toString());
	    	
	    // At or below -100, the whole outside-temperature row is emptied instead of showing a
	    // value.
	    if (td.mOutsideTemp > -100)
	    {
	    	tv = (TextView) findViewById(R.id.ThermOutsideTemp);
	    	tv.setText(td.mOutsideTemp.toString());
	    }
	    else
	    {
	    	TableRow tr = (TableRow) findViewById(R.id.ThermOutsideTempRow);
	    	tr.removeAllViews();
	    }

	    
        CheckBox fav = (CheckBox) findViewById(R.id.ThermFavorite);
        
        // The checkbox is set before the listener is attached, so this initial state does not
        // insert or delete a favourite.
        if (td.mFavorite == 1)
        	fav.setChecked(true);
        else
        	fav.setChecked(false);
        
        fav.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{	
		Context ctx = getBaseContext();
		ContentResolver cr = ctx.getContentResolver();
		ContentValues cv = new ContentValues();
		Uri uri = HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI;

		// Checking inserts a row under the thermostat type, with the name in str1, the location in
		// str2 and the address in num1.
		if (isChecked)
		{			
			cv.put("type", Global.TYPE_THERMOSTAT);
			cv.put("str1", td.mName);
			cv.put("str2", td.mLocation);
			cv.put("num1", td.mAddress);
			cr.insert(uri, cv);
			Global.DeviceIsFavorite = true;		//TODO fix global
			Global.favorites.put(td.mName, td.mName);
			buttonView.setChecked(true);
		}
		else
		{
			//query cursor by thermostat name for record id
			Cursor rs = managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, "str1=?",
					new String[] { td.mName }, null);
			// Unchecking needs exactly one favourites row with this name. Zero or several rows are
			// only logged; the provider and Global state stay unchanged while the box stays
			// unchecked.
			if (rs.getCount() != 1)
			{
				myLog.e(tag, "No unique value for eventname");
			}
			else if (rs.moveToFirst())
			{
				String ID = rs.getString(rs.getColumnIndex("_id"));
				// The row id is appended to the favourites URI so that delete addresses that
				// single record.
				Uri uridel = Uri.withAppendedPath(uri, ID);
				if (cr.delete(uridel, null, null) != 1)
					myLog.e(tag, "Could not delete record");
				// Global state is cleared even when delete reports a count other than one.
				Global.DeviceIsFavorite = false;
				Global.favorites.remove(td.mName);
				// Setting a state the button already has does not fire this listener again.
				buttonView.setChecked(false);
			}
		}
	}
	
}
