/*
 * Shows a dialog that edits the server address, username, password, port, timeout and an IP-rooted
 * flag for the configuration named by Global.currentConfiguration. Each value is stored in the
 * default shared preferences under that configuration name plus a suffix such as "/serverPort".
 * onBindDialogView loads the stored values into the layout's fields when the dialog opens. onClick
 * reads them back and writes them only when the positive button is pressed and every check passes,
 * and the fields hold the last loaded or entered values between those two calls.
 */
package com.alvenor.HSDroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class ServerPrefs extends DialogPreference implements android.content.DialogInterface.OnClickListener {
	
	private String serverAddr;
	private String serverUsername;
	private String serverPassword;
	private Integer serverTimeout;
	private Integer serverPort;
	private static final String tag = "ServerPrefs";
	/**
	 * Context that both methods read the shared preferences from; it is kept from the constructor.
	 */
	private Context oContext;

	public ServerPrefs(Context context, AttributeSet attrs) {
		super(context, attrs);
		oContext = context;
		setDialogLayoutResource(R.layout.serverprefs);
		setDialogIcon(R.drawable.hsdroid);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// BUTTON1 is the positive button; any other button leaves the stored values untouched.
		if (which == DialogInterface.BUTTON1) {
			Dialog prefDialog = getDialog();
			EditText field = (EditText) prefDialog.findViewById(R.id.serverAddress);
			CheckBox ipRootedBox = (CheckBox) prefDialog.findViewById(R.id.cbIPRooted);
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(oContext);
	    	// A configuration counts as not IP-rooted when it has no "/IPRoot" key. For example,
	    	// editing A while B lacks that key lets the save go on, but if A is the only
	    	// configuration the loop finds nothing and the save is refused.
	    	boolean foundIt = false;
	    	if (ipRootedBox.isChecked())
	    	{
	    		//make sure at least one of the other config is not iprooted
	    		if (Global.configList != null)
	    		{
			    	for (String configName : Global.configList) {
			    		if (configName.equals(Global.currentConfiguration)) continue;
			    		String configIP = settings.getString(configName + "/IPRoot", null);
			    		if (configIP == null) {
			    			foundIt = true;
			    			break;
			    		}
			    	}
			    	if (!foundIt) {
			    		myLog.e(tag, "At least one configuration must not be IP Rooted.  Changes not saved.");
			    		return;
			    	}
		
	    		} else {
	    			// When the list is missing, the check is skipped and the save continues.
	    			myLog.e(tag, "configList was null");
	    		}
	    	}
			serverAddr = field.getText().toString();
			if (serverAddr.startsWith("http://")) {
				serverAddr = serverAddr.substring(7);
			}
			field = (EditText) prefDialog.findViewById(R.id.serverUsername);
			serverUsername = field.getText().toString();
			field = (EditText) prefDialog.findViewById(R.id.serverPassword);
			serverPassword = field.getText().toString();
			field = (EditText) prefDialog.findViewById(R.id.serverPort);
			// Port and timeout are parsed before anything is written, so a non-numeric entry
			// returns with no key changed.
			try {
				serverPort = Integer.parseInt(field.getText().toString());
			} catch (NumberFormatException e) {
				myLog.e(tag, field.getText().toString() + " is not a valid value for Port");
				return;
			}
			field = (EditText) prefDialog.findViewById(R.id.serverTimeout);
			try {
				serverTimeout = Integer.parseInt(field.getText().toString());
			} catch (NumberFormatException e) {
				myLog.e(tag, field.getText().toString() + " is not a valid value for Timeout");
				return;
			}
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Global.currentConfiguration + "/serverAddress", serverAddr);
			editor.putString(Global.currentConfiguration + "/serverUsername", serverUsername);
			editor.putString(Global.currentConfiguration + "/serverPassword", serverPassword);
			editor.putInt(Global.currentConfiguration + "/serverTimeout", serverTimeout);
			editor.putInt(Global.currentConfiguration + "/serverPort", serverPort);
			// A checked box stores the device's current local address as the IPRoot value, and an
			// unchecked box deletes the key; onBindDialogView tests for that key to set the box.
			if (ipRootedBox.isChecked()) {
				editor.putString(Global.currentConfiguration + "/IPRoot", Global.getLocalIpAddress());
			} else {
				editor.remove(Global.currentConfiguration + "/IPRoot");
			}
			editor.commit();
		}		
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(oContext);
		serverAddr = settings.getString(Global.currentConfiguration + "/serverAddress", "");
		serverUsername = settings.getString(Global.currentConfiguration + "/serverUsername", "");
		serverPassword = settings.getString(Global.currentConfiguration + "/serverPassword", "");
		// When nothing is stored yet, the defaults are empty strings, a timeout of 1000 and port
		// 80.
		serverTimeout = settings.getInt(Global.currentConfiguration + "/serverTimeout", 1000);
		serverPort = settings.getInt(Global.currentConfiguration + "/serverPort", 80);
		String configIP = settings.getString(Global.currentConfiguration + "/IPRoot", null);
		TextView tv = (TextView) v.findViewById(R.id.serverTitle);
		tv.setText("Server preferences for configuration: " + Global.currentConfiguration);
		EditText field = (EditText) v.findViewById(R.id.serverAddress);
		field.setText(serverAddr);
		field = (EditText) v.findViewById(R.id.serverUsername);
		field.setText(serverUsername);
		field = (EditText) v.findViewById(R.id.serverPassword);
		field.setText(serverPassword);
		field = (EditText) v.findViewById(R.id.serverTimeout);
		field.setText(serverTimeout.toString());
		field = (EditText) v.findViewById(R.id.serverPort);
		field.setText(serverPort.toString());
		CheckBox ipRootedBox = (CheckBox) v.findViewById(R.id.cbIPRooted);
		ipRootedBox.setChecked(configIP != null);
	}

}
