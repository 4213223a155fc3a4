/*
 * Lists the devices of one location, or of all locations when no Location extra is given, and
 * controls them from the list. onCreate fetches GetDevicesForLocation and splits the reply into
 * entries separated by form feeds, each with tab-separated fields. It normalizes each entry to
 * three tab-separated fields, sorts them by name and shows each in a row with On and Off buttons.
 * Each row's name view carries the device's full name in its tag, which the buttons, a short click
 * (toggle) and a long click (detail screen) all use. After the detail screen returns, the
 * long-pressed row is recolored from Global.DeviceIsFavorite.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class devices extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	final String tag = "devices";
	/**
	 * The name view of the last long-pressed row, recolored in onActivityResult.
	 */
	TextView lastDevice;
	Activity act;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String s, devices[];
		super.onCreate(savedInstanceState);

		ListView lv = getListView();
		act = this;
		
		if (!Global.globalsLoaded)
			Global.SetGlobals(getBaseContext(), this);

		String Location = null;
		
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			Location = null;
		else
			Location = extras.getString("Location");
		
		if (Location == null) {
			s = Global.SendHSCmdString(this, "GetDevicesForLocation", true);
		} else {
			s = Global.SendHSCmdString(this, "GetDevicesForLocation", true,
					"&Location=", Location);
		}
		
		

		if (s == null) {
			return;
		}

		// An empty reply means no devices, and the list is left without an adapter.
		if (s.equals("")) {
			return;
		}

		if (s.startsWith("Error:")) {
			myLog.e(tag, "GetDevicesForLocation failed with: " + s);
			return;
		}

		String f[] = s.split("\f");
		devices = new String[f.length];
		for (int i = 0; i < f.length; i++) {
			String field[] = f[i].split("\t");
			if (Global.oldHSDroid) {
				// Old HSDroid sends only two fields; leave the middle one empty.
				if (field.length < 2) {
					myLog.e(tag, "Bad device data: " + f[i]);
					devices[i] = "Bad Device";
				} else {
					devices[i] = field[0] + "\t\t" + field[1];
				}
			} else {
				// Entries with too few fields are kept as "Bad Device", so the array length always
				// matches the number of form-feed pieces. Fields past the third are dropped.
				if (field.length < 3) {
					myLog.e(tag, "Bad device data: " + f[i]);
					devices[i] = "Bad Device";
				} else {
					devices[i] = field[0] + "\t" + field[1] + "\t" + field[2];
				}
			}
		}

		if (devices.length == 1 && devices[0] == null) {
			myLog.e(tag, "No devices found.");
			return;
		}

		// Sort the items ignoring the location.
		Arrays.sort(devices, new Comparator<String>() {
			@Override
			public int compare(String entry1, String entry2) {
				String s;
				// Only the name, the text after the last tab, is compared, trimmed and ignoring
				// case. Entries without a tab are compared whole.
				int i = entry1.lastIndexOf('\t');
				if (i != -1) {
					s = entry1.substring(i+1).trim();
				} else {
					s = entry1;
				}
				i = entry2.lastIndexOf('\t');
				if (i != -1) {
					entry2 = entry2.substring(i+1).trim();
				}
				// For example, "Kitchen\t\tLamp" and "Hall\tUp\tbulb" compare as "Lamp" against
				// "bulb", so the bulb entry sorts first.
				return s.compareToIgnoreCase(entry2);
			}});
		
		// Rows come from buttonListAdapter with the sorted entries. getView then replaces each
		// row's raw tab-separated text with its display name.
		setListAdapter(new buttonListAdapter(this, devices, R.layout.simple_list_item_1) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Call superclass to create the row
				LinearLayout ll = (LinearLayout)super.getView(position, convertView, parent);

				// Extract text value
				TextView tv = (TextView) ll.findViewById(R.id.DevName);
				String s;
				CharSequence o = tv.getText();

				if (o instanceof String) {
					s = (String) tv.getText();
				} else if (o instanceof SpannableString) {
					SpannableString ss = (SpannableString) o;
					s = ss.toString();
				} else {
					s = "Bad type for item: " + o.getClass().toString();
				}

				// Save name of device in tag
				String f[] = s.split("\t");
				s = Global.CreateDeviceFullName(f);
				tv.setTag(Global.CreateDeviceFullName(f));
				s = Global.CreateDeviceName(f);
				tv.setText(s);
			
				// Long clicks on the TextView are not consumed here.
				tv.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View arg0) {
						return false;
					}
				});

				Button btn = (Button) ll.findViewById(R.id.DevBtnOn);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// The button's parent row is searched for the name view, so the command
						// uses the name that getView stored for the row this button belongs to.
						LinearLayout ll = (LinearLayout) arg0.getParent();
						TextView tv = (TextView) ll.findViewById(R.id.DevName);
						String Name = (String) tv.getTag();
						Global.SetDeviceStatus(act, Name, "On");
					}});

				btn = (Button) ll.findViewById(R.id.DevBtnOff);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						LinearLayout ll = (LinearLayout) arg0.getParent();
						TextView tv = (TextView) ll.findViewById(R.id.DevName);
						String Name = (String) tv.getTag();
						Global.SetDeviceStatus(act, Name, "Off");
					}});			
				
				// Favorite rows are drawn magenta, matched on the full name in the tag.
				if (Global.favorites.contains((String) tv.getTag()))
					tv.setTextColor(Color.MAGENTA);
				else
					tv.setTextColor(Color.BLACK);
				
				// Return viewgroup to caller
				return ll;
			}});
		// The cache color hint matches the background, so rows are drawn over the same color while
		// scrolling.
		lv.setCacheColorHint(Global.BGCOLOR);
		lv.setBackgroundColor(Global.BGCOLOR);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		TextView tv = (TextView) arg1.findViewById(R.id.DevName);
		// When noToggle is set in the display preferences, a short press only logs.
		if (!Global.noToggle) {
			Global.SetDeviceStatus(this, (String) tv.getTag(), "Toggle");
		} else {
			myLog.v(tag, "No toggle on short press is enabled, so device is not toggled.");
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long id) {

		TextView tv = (TextView) arg1.findViewById(R.id.DevName);
		// The detail screen gets the full name and, for favorites, a Favorite extra, which makes
		// its checkbox start checked.
		Intent i = new Intent().setClass(this, devicedetail.class);

		if (Global.favorites.contains(tv.getTag())) {
			i.putExtra("Favorite", "true");
			Global.DeviceIsFavorite = true;
		} else {
			Global.DeviceIsFavorite = false;
		}
		i.putExtra("DeviceName", (String) tv.getTag());
		lastDevice = tv;
		startActivityForResult(i, 0);

		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are ignored. Only the shared favorite flag set by the detail
        // screen decides the color.
        if (lastDevice != null) {
        	if (Global.DeviceIsFavorite)
        		lastDevice.setTextColor(Color.MAGENTA);
        	else
        		lastDevice.setTextColor(Color.BLACK);
        }
	}

}
