package com.alvenor.HSDroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences screen: server, configurations, display and logging dialogs.
 */
public class HSDroidPreferences extends PreferenceActivity {
	final String tag = "HSDroidPreferences";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.globalsLoaded)
			Global.SetGlobals(getBaseContext(), this);
		addPreferencesFromResource(R.xml.preferences);
	}
}
