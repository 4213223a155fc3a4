package com.alvenor.HSDroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page that ships in the app's assets.
 */
public class help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpscreen);
		WebView wv = (WebView) findViewById(R.id.webview);
		wv.loadUrl("file:///android_asset/help.html");
	}
}
