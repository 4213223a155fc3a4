package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class remotecontrol extends Activity implements View.OnClickListener, View.OnLongClickListener {
	 String tag = "remotecontrol";
	 boolean dataDirty = false;
	 /**
	  * Only 32 defaults for 44 buttons. Buttons past index 31 with no stored label show blank
	  * text.
	  */
	 String[]  defaultLabels = {"On","Off","Vol Up","Mute","Ch Up","Vol Down","Stop","Ch Down","Rew","Up","FF","Left","Enter","Right","Play","Down","Pause","Guide","Prev Ch","Menu","1","2","3","4","5","6","7","8","9","Exit","0","Enter"};
	 Context mContext;
	 Activity mActivity;
	 private boolean IR;
	 int deviceSub;
	 int spotSub;
	String fn = "HSDroidRemote.ini";
	/**
	 * A button's position in this array is its hot spot index into Global.labels,
	 * Global.remoteHotSpotData and the ini file. Reordering it remaps every saved label and
	 * command.
	 */
	int[] buttons = {
			R.id.btn00,R.id.btn01, R.id.btn10,R.id.btn11,R.id.btn12
			, R.id.btn20, R.id.btn21,R.id.btn22,R.id.btn30,R.id.btn31
			, R.id.btn32, R.id.btn40, R.id.btn41, R.id.btn42, R.id.btn50
			, R.id.btn51, R.id.btn52, R.id.btn60, R.id.btn61, R.id.btn62
			, R.id.btn70, R.id.btn71, R.id.btn72, R.id.btn80, R.id.btn81
			, R.id.btn82, R.id.btn90, R.id.btn91, R.id.btn92, R.id.btnA0
			, R.id.btnA1, R.id.btnA2, R.id.btnUD00, R.id.btnUD01, R.id.btnUD02
			, R.id.btnUD10, R.id.btnUD11, R.id.btnUD12, R.id.btnUD20, R.id.btnUD21
			, R.id.btnUD22, R.id.btnUD30, R.id.btnUD31, R.id.btnUD32};
	private ViewGroup contentView;
	private ScrollView scrollView;
	private Spinner spinner;
	private ArrayAdapter<String> spinAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.globalsLoaded){
			Global.SetGlobals(getBaseContext(), this);
		}
		mContext = this.getBaseContext();
		mActivity = this;
		setContentView(R.layout.remote);

		//read the command line parameters
		Bundle extras = getIntent().getExtras();
		if (extras == null){
			myLog.e(tag, "No index information supplied.");
		} else {
			IR = extras.getBoolean("IR");
			scrollView = (ScrollView)findViewById(R.id.scroll_view);
			contentView = (ViewGroup)findViewById(R.id.content);
			scrollView.setOnTouchListener(new ScrollPager(scrollView, contentView));

			// The scroll is posted so it runs after layout. It starts on the first page below the
			// content's top padding.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, contentView.getPaddingTop());
				}
			});

			Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();  
			//adjust the size of the screen to match the actual size of the device
			TableLayout tl = (TableLayout)findViewById(R.id.Page1);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tl.getLayoutParams();
			// Each page table is stretched to one full display height so the scroll view shows one
			// page at a time.
			lp.height = d.getHeight();
			tl.setLayoutParams(lp);

			tl = (TableLayout)findViewById(R.id.Page2);
			lp = (LinearLayout.LayoutParams)tl.getLayoutParams();
			lp.height = d.getHeight();
			tl.setLayoutParams(lp);

			tl = (TableLayout)findViewById(R.id.Page3);
			lp = (LinearLayout.LayoutParams)tl.getLayoutParams();
			lp.height = d.getHeight();
			tl.setLayoutParams(lp);

			Button b = null;

			//if the button mapping hasn't been loaded yet, read it from the file
			if (Global.remoteHotSpotData[0][0] == null){
				if (!getHotSpotData()){
					// On a read failure the spinner and buttons are left without listeners.
					return;
				}
			}
			//if this is the first time defining the device
			if (Global.deviceList.size() == 0){
				//create some dummy devices
				Global.deviceList.add("Satellite");
				Global.deviceList.add("Apple TV");
				Global.deviceList.add("DVD");
				Global.deviceList.add("Tuner");
			}
			//get the on screen spinner ready to choose a device
			spinAdapter = new ArrayAdapter<String>(this.getBaseContext(), android.R.layout.simple_spinner_item, Global.deviceList);
			spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner = (Spinner)findViewById(R.id.remoteSpinner);
			spinner.setAdapter(spinAdapter);
			spinner.setOnItemSelectedListener(new spinnerListener());
			spinner.setOnLongClickListener(this);
			//get the on screen buttons ready
			for (int ctr = 0; ctr < buttons.length; ctr++){
				b = (Button) findViewById(buttons[ctr]);
				b.setOnClickListener(this);
				b.setOnLongClickListener(this);
			}
		}
	}

	/**
	 * File format, repeated per device: one name line, then one label line per hot spot (blank
	 * means no label), then one command line per hot spot. It returns true when the file is
	 * missing, leaving the device list empty.
	 */
	private boolean getHotSpotData(){
		//read the HS configuration file and get the information
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String s = null;
		Global.deviceList = new ArrayList<String>();
		deviceSub = 0;
		//index of the device being read from the file
		int dSub = 0;
		int spotSub;
		try {
			fIn = mContext.openFileInput(fn);
			isr = new InputStreamReader(fIn);
			br = new BufferedReader(isr);
		} catch (FileNotFoundException e){
			Global.Alert(this, "Remote Control", "First use of Remote.  You must define the buttons.");
			return true;
		} catch (Exception e) {
			myLog.e(tag, "Coult not open HSDroidRemote.ini");
			return false;
		}
		try {
			s = br.readLine(); // the first deviceName
			while (s != null){
				Global.deviceList.add(s);
				spotSub = 0;
				s = br.readLine(); // the first hot spot label
				while (s != null){
					// A blank line leaves the slot as it was, matching the blank line onPause
					// writes for a null label.
					if (!s.equals("")){
						Global.labels[dSub][spotSub] = s;
					}
					if (++spotSub >= Global.remoteHotSpotData[0].length){
						break;
					}
					s = br.readLine(); // the next hot spot label
				}
				spotSub = 0;
				s = br.readLine(); // the first hot spot command
				while (s != null){
					// Every command line, "Dummy Command" included, becomes an object. onClick
					// skips "Dummy Command" as unlearned.
					Global.remoteHotSpotData[dSub][spotSub] = new Global.HotSpotData(s);
					if (++spotSub >= Global.remoteHotSpotData[dSub].length){
						break;
					}
					s = br.readLine(); // the next hot spot command
				}
				++dSub;
				s = br.readLine();
			}
		} catch (Exception e) {
			myLog.e(tag, "Failed processing remote line: " + s + ", with error " + e.getMessage());
			return false;
		} finally {
			try{
				if (br != null) br.close();
				if (isr != null) isr.close();
				if (fIn != null) fIn.close();
			} catch (Exception ex){
				// failed to close the streams
			}
		}
		//the file was read successfully
		return true;
	}

	/**
	 * Returns -1 for a view id not in buttons.
	 */
	private int getHotSpotIndex(int id){
		//find the index of the button pressed in the local array
		for (int i = 0; i < buttons.length; i++){
			// look for the id in the stored array
			if (id == buttons[i]){
				//return the index in the stored array
				return i;
			}
		}
		//if the button wasn't found
		return -1;
	}

	@Override
	public void onClick(View v) {
		//a button has been clicked
		Button b = (Button) v;
		int id = b.getId();
		//first verify that a button on this screen was pressed
		int i = getHotSpotIndex(id);
		if ((i == -1) || (i >= Global.remoteHotSpotData[deviceSub].length)){
			//an incorrect button id was found
			myLog.e(tag, "Invalid button id: " + id);
			return;
		}
		//check to ensure data has been learned for the button pressed
		if (Global.remoteHotSpotData[deviceSub][i] == null
			|| Global.remoteHotSpotData[deviceSub][i].command.equals("Dummy Command")){
			//no data learned for this button
			myLog.e(tag, "No data learned for this button.");
			return;
		}
		//extract the parms from the configuration file string
		int j = Global.remoteHotSpotData[deviceSub][i].command.indexOf('&');
		if (j != -1){
			String cmd = Global.remoteHotSpotData[deviceSub][i].command.substring(0, j);
			String parms = Global.remoteHotSpotData[deviceSub][i].command.substring(j);
			Global.SendHSCmdWithParms(mActivity, cmd, false, parms);
		}
	}

	@Override
	public boolean onLongClick(View v){
		//a button has had a long click happen - that means open up the screen to associate a learned IR signal with the button
		if (v.toString().startsWith("android.widget.Spinner")){
			Intent i = new Intent().setClass(this, remoteDefineDevice.class);
			i.putExtra("Device1", Global.deviceList.get(0));
			i.putExtra("Device2", Global.deviceList.get(1));
			i.putExtra("Device3", Global.deviceList.get(2));
			i.putExtra("Device4", Global.deviceList.get(3));
			startActivityForResult(i,1);
		} else {
			Button b = (Button) v;
			int id = b.getId();
			//ensure a button on this page was pressed
			spotSub = getHotSpotIndex(id);
			if (spotSub == -1){
				// invalid index found
				myLog.e(tag, "Wasn't clicked on a defined button");
			} else {
	
				//call new screen to associate device patterns with hot spots
				//go to the screen in "define" mode
				Intent i = new Intent().setClass(this, defineHotspot.class);
				i.putExtra("Device", deviceSub);
				i.putExtra("Index", spotSub);
				i.putExtra("IR", IR);
				// The limits 3 and 43 match four devices and 44 buttons. Outside them the define
				// screen still opens, just without a label.
				if ((deviceSub > 3) || (spotSub > 43)){
					myLog.e(tag, "deviceSub = " + deviceSub + " and spotSub = " + spotSub);
				} else if (Global.labels[deviceSub][spotSub] != null){
					i.putExtra("label", Global.labels[deviceSub][spotSub]);
				}
				startActivityForResult(i,0);
				// other stuff to do is done from the onActivityResult function
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//get all the buttons on the form ready to go
		for (int ctr = 0; ctr < buttons.length; ctr++){
			Button b = (Button) findViewById(buttons[ctr]);
			//use the stored label if there is one for this button
			if (Global.labels[deviceSub][ctr] != null){
				b.setText(Global.labels[deviceSub][ctr]);
			}
		}
	}
	
	class spinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// This selects the device row that click, long click and label results use.
			deviceSub = position;
			//change all the labels to the appropriate ones
			for (int spotSub = 0; spotSub < buttons.length; spotSub++){
				Button b = (Button) findViewById(buttons[spotSub]);
				if (Global.labels[deviceSub][spotSub] != null){
					b.setText(Global.labels[deviceSub][spotSub]);
				} else if (spotSub < defaultLabels.length){
					b.setText(defaultLabels[spotSub]);
				} else {
					b.setText("");
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		//copy data back to the HS configuration file
		if (dataDirty){
			OutputStreamWriter osw = null;
			FileOutputStream fOut = null;
			try {
				// The old file is removed first, so a failed write leaves it partly written or
				// missing.
				mContext.deleteFile(fn);
			} catch (Exception ioErr){
				myLog.e(tag, "Could not delete old ini file.  Error = " + ioErr.getMessage());
			}
			try{
				// write out the data files
				fOut = mContext.openFileOutput(fn, Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fOut);
				for (int device = 0; device < Global.deviceList.size(); device++){
					//write out the device name
					osw.write(Global.deviceList.get(device) + "\n");
					//write out all the hot spot labels
					for (int hsSub = 0; hsSub < Global.remoteHotSpotData[device].length; hsSub++){
						if (Global.labels[device][hsSub] == null){
							osw.write("\n");
						} else {
							osw.write(Global.labels[device][hsSub] + "\n");
						}
					}
					//write out all the hot spot commands
					for (int hsSub = 0; hsSub < Global.remoteHotSpotData[device].length; hsSub++){
						if (Global.remoteHotSpotData[device][hsSub] == null){
							osw.write("Dummy Command\n");
						} else {
							osw.write(Global.remoteHotSpotData[device][hsSub].command + "\n");
						}
					}
				}
			} catch (Exception e) {
				myLog.e(tag, "Creating remote datafile failed with " + e.getMessage() + "\nChanges lost.");
			} finally {
				try{
					if (osw != null) osw.close();
					if (fOut != null) fOut.close();
				} catch (Exception ex){
					//failed to close the output streams
				}					
			}
			// Cleared even when the write failed, so those changes aren't retried.
			dataDirty = false;
		}
	}  /*  end of onPause */
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0){// the button was defined with this call
			//update the requesting button to the passed in label
			if (data != null){
				Bundle b = data.getExtras();
				if (b != null){
					//declare the local variables needed to hold the results
					String s = data.getStringExtra("label");
					// Stored at the device and button captured when the define screen was opened.
					Global.labels[deviceSub][spotSub] = s;
					//adjust the label of the appropriate button
					Button btn = (Button) findViewById(buttons[spotSub]);
					btn.setText(s);
				}
			}
		} else { // long click on the spinner - call to change device names
			if (data != null){
				Bundle extras = data.getExtras();
				Global.deviceList.set(0, extras.getString("Device1"));
				Global.deviceList.set(1, extras.getString("Device2"));
				Global.deviceList.set(2, extras.getString("Device3"));
				Global.deviceList.set(3, extras.getString("Device4"));
				// The adapter is reset so the spinner redraws the renamed devices.
				spinner.setAdapter(spinAdapter);
			}
		}
		// This is set for every result, including cancels with no data, so the next pause always
		// rewrites the file.
		dataDirty = true;
	} /* end of onActivityResult */

	}
