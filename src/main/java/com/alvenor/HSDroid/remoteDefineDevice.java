/*
 * Lets the user rename four devices: the labels arrive as intent extras "Device1" to "Device4",
 * are shown in four editable fields, and are sent back under the same keys when Done is pressed.
 * The caller reads these keys from the result intent.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class remoteDefineDevice extends Activity implements View.OnClickListener {
	String tag = "remoteDefineDevice";
	String dev1;
	String dev2;
	String dev3;
	String dev4;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global setup runs here only while Global.globalsLoaded is false.
        if (!Global.globalsLoaded){
			Global.SetGlobals(getBaseContext(), this);
		}
        setContentView(R.layout.remotecontroldefinedevice);

        Bundle extras = getIntent().getExtras();
		// With no extras the fields stay blank and the Done button is left without a listener.
		if (extras == null){
        	myLog.e(tag, "No device labels supplied.");
        } else {
			// fill in the screen widgets with the information passed from the calling screen
        	dev1 = extras.getString("Device1");
        	dev2 = extras.getString("Device2");
        	dev3 = extras.getString("Device3");
        	dev4 = extras.getString("Device4");
        	EditText myET = (EditText)findViewById(R.id.remoteDevice1);
        	myET.setText(dev1);
        	myET = (EditText)findViewById(R.id.remoteDevice2);
        	myET.setText(dev2);
        	myET = (EditText)findViewById(R.id.remoteDevice3);
        	myET.setText(dev3);
        	myET = (EditText)findViewById(R.id.remoteDevice4);
        	myET.setText(dev4);
        	// The listener is attached only after the fields are filled, so pressing Done always
        	// reads text that started from the passed-in labels.
        	Button doneButton = (Button) findViewById(R.id.remoteDeviceButtonDone);
	        doneButton.setOnClickListener(this);
        }
	}

	 /**
	  * Reads each field's current text rather than dev1 to dev4, so the user's edits are what go
	  * back. An emptied field is returned as "", not null.
	  */
	 @Override
    public void onClick(View arg0) {
		//pass the device label information back to the calling screen in an intent
    	Intent i = new Intent();
    	String s;
    	
    	EditText myET = (EditText)findViewById(R.id.remoteDevice1);
    	s = myET.getText().toString();
		i.putExtra("Device1", s);

		myET = (EditText)findViewById(R.id.remoteDevice2);
    	s = myET.getText().toString();
		i.putExtra("Device2", s);

		myET = (EditText)findViewById(R.id.remoteDevice3);
    	s = myET.getText().toString();
		i.putExtra("Device3", s);

		myET = (EditText)findViewById(R.id.remoteDevice4);
    	s = myET.getText().toString();
		i.putExtra("Device4", s);

		// The result must be set before finish() so the calling screen's onActivityResult receives
		// this intent.
		setResult(RESULT_OK, i);
		finish();
	}

}
