/*
 * Shows a scrollable welcome text with a clickable link and an OK button that opens
 * HSDroidPreferences for a result. When that screen returns, the activity checks that a server
 * address was stored for the current configuration; if none was, it reopens preferences, and it
 * repeats this until one exists. It then loads the log level into Global and closes.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Welcome extends Activity implements View.OnClickListener {
	
	final String tag = "Welcome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared globals are loaded once by whichever activity starts first, so this screen works
		// as an entry point.
		if (!Global.globalsLoaded) {
			Global.SetGlobals(this.getBaseContext(), this);
		}
		
		setContentView(R.layout.welcome);
		TextView tv = (TextView) findViewById(R.id.welcomeText);
		tv.setText(this.getString(R.string.Welcome));
		ScrollingMovementMethod sm = new ScrollingMovementMethod();
		tv.setMovementMethod(sm);
		tv = (TextView) findViewById(R.id.welcomeLink);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		Button btn = (Button) findViewById(R.id.bntWelcomeOK);
		btn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		// Launch the Preferences activity so user can input configuration
        Intent i = new Intent().setClass(this, HSDroidPreferences.class);
        // Request code 0 is not checked on return, so any return from preferences triggers the
        // server address check.
        this.startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Context context = this.getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is prefixed with the current configuration name, so each configuration keeps its
		// own server address.
		String ServerAddr = settings.getString(Global.currentConfiguration + "/serverAddress", null);
		// Only a key that was never written gives null; a stored empty string would pass this
		// check.
		if (ServerAddr == null) {
			// They didn't set the server address
			myLog.e("Welcome", "You must set the server parameters to run HSDroid");
			// Back to the Preferences screen
	        Intent i = new Intent().setClass(this, HSDroidPreferences.class);
	        this.startActivityForResult(i, 0);
		} else {
			// The log level defaults to 0 when it was never saved.
			Global.logLevel = settings.getInt("logLevel", 0);
			this.finish();
		}
	}
}
