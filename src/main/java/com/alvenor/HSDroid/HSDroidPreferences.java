package com.alvenor.HSDroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences screen: server, configurations, display and logging dialogs.
 */
public class HSDroidPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
