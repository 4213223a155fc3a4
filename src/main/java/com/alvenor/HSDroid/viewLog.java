/*
 * Shows the lines returned by myLog.dumpLog as a plain text list, loading globals first. When
 * dumpLog returns null, no adapter is attached and only an error is logged.
 */
package com.alvenor.HSDroid;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class viewLog extends ListActivity
{
	final String tag = "viewLog";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        if (!Global.globalsLoaded)
        	Global.SetGlobals(getBaseContext(), this);

		ArrayList<String> loglines = myLog.dumpLog();
		if (loglines == null)
		{			
			myLog.e(tag, "No log records to display.");
		}
		else
		{
			setListAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1,
					loglines));
		}

	}
}
