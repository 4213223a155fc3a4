/*
 * Shows one device's details fetched from the server and lets the user switch it on or off, set a
 * dim level and mark it as a favorite. onCreate sends GetDeviceDetail for the name passed in the
 * intent, splits the tab-separated reply into six fields, and fills the views, the status image
 * and the dim spinner from them. The fields loc, dev and addr keep parsed values for the
 * listeners: addr feeds DeviceDim commands, while loc and dev key the favorites row and the
 * Global.favorites entry. Global.DeviceIsFavorite is updated on each favorite change so the
 * calling list can recolor its row.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class devicedetail extends Activity implements CompoundButton.OnCheckedChangeListener {

	final String tag = "devicedetail";
	String fav;
	String DeviceName;
	String dev, loc, addr;
	ImageView iv;
	Activity act;
	/**
	 * Set while the spinner selection is restored from the device status, so that the first
	 * selection callback is not sent to the server as a dim command.
	 */
	boolean decoding = false;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!Global.globalsLoaded)
			Global.SetGlobals(getBaseContext(), this);
		act = this;
		
		// Holds the raw reply; the parsed location goes into the field this.loc, which this local
		// shadows.
		String loc;
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			myLog.e(tag, "No extras passed in.");
			return;
		}

		DeviceName = extras.getString("DeviceName");
		if (DeviceName == null) {
			myLog.e(tag, "No DevicName specified.");
			return;
		}
		
		fav = extras.getString("Favorite");

		// Names given with the 13-character "No Location: " prefix are sent without it.
		if (DeviceName.startsWith("No Location: ")) {
			DeviceName = DeviceName.substring(13);
		}
		
		loc = Global.SendHSCmdString(this, "GetDeviceDetail", true, "&Name=", DeviceName);
		
		if (loc == null) {
			return;
		}
		if (loc.startsWith("Error:")) {
			myLog.e(tag, "GetDeviceDetail failed with: " + loc);
			return;
		}
		
		// Parse the device info.
		
		String f[] = loc.split("\t");
		// The reply must have exactly six tab-separated fields: location, name, two address parts,
		// type and status. Otherwise the layout is never set.
		if (f.length != 6) {
			myLog.e(tag, "GetDeviceDetail invalid device line: " + loc);
			return;
		}
		
		setContentView(R.layout.devicedetail);
		setTitleColor(Color.WHITE);
		TextView t = (TextView) findViewById(R.id.DeviceName);
		t.setText(f[1]);
		dev = f[1];
		t = (TextView) findViewById(R.id.DeviceAddr);
		// The two address parts are joined with nothing between them, and this joined value is the
		// Addr sent with dim commands.
		addr = f[2] + f[3];
		t.setText(addr);
		t = (TextView) findViewById(R.id.DeviceLoc);
		t.setText(f[0]);
		this.loc = f[0];
		t = (TextView) findViewById(R.id.DeviceType);
		t.setText(f[4]);
		
		iv = (ImageView) findViewById(R.id.imageStatus);
		TextView tv = (TextView) findViewById(R.id.textStatus);
		// Off shows the dark bulb, and On or any Dim status shows the lit bulb. Any other status
		// is shown as text in place of the image.
		if (f[5].compareToIgnoreCase("off") == 0) {
			iv.setImageResource(R.drawable.bulboff);
			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.INVISIBLE);
		} else if (f[5].compareToIgnoreCase("on") == 0 || f[5].startsWith("Dim")) {
			iv.setImageResource(R.drawable.bulbon);
			iv.setVisibility(View.VISIBLE);
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setText(f[5]);
			tv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.INVISIBLE);
		}

		CheckBox cb = (CheckBox) findViewById(R.id.DeviceFavorite);
		if (fav != null)
			cb.setChecked(true);
		else
			cb.setChecked(false);
		cb.setOnCheckedChangeListener(this);
		
		decoding = true; // Don't send dim command when spinner is being set
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.dimLevels, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spin = (Spinner) findViewById(R.id.spinDim);
		spin.setAdapter(adapter);
		
		// The level is read from four characters after "Dim" up to the first "&", then divided by
		// 20 to pick a spinner row. For "Dim 60&x" the text is "60", giving row 3. A missing "&"
		// or a non-number selects row 0.
		if (f[5].contains("Dim")) {
			int db = f[5].indexOf("Dim");
			if (db != -1) {
				String s = f[5].substring(db + 4);
				db = s.indexOf("&");
				if (db != -1) {
					String dim = s.substring(0, db);
					try {
						db = Integer.parseInt(dim);
						db = db / 20;
						spin.setSelection(db);
					} catch (NumberFormatException ex) {
						myLog.e(tag, "Could not read dim level: " + f[5]);
						spin.setSelection(0);
					}
				} else {
					myLog.e(tag, "Could not read dim level: " + f[5]);
					spin.setSelection(0);
				}
			}
		} else {
			// A plain On status selects row 5, the row for level 100, since rows step by 20.
			if (f[5].compareToIgnoreCase("on") == 0) {
				spin.setSelection(5);
			}
		}
		
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				// The first callback, from the restored selection, only clears the flag. Later
				// ones send the row times 20 as the amount, so row 3 sends 60.
				if (decoding) {
					decoding = false;
					return;
				}
				Global.SendHSCmdString(act, "DeviceDim", false, "&Addr=", addr
						,"&Amt=",String.valueOf(pos * 20));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}});

		Button b = (Button) findViewById(R.id.btnOn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the image is changed here; the status text view is left as it was.
				Global.SetDeviceStatus(act, DeviceName, "On");
				iv.setImageResource(R.drawable.bulbon);
			}
		});
		
		b = (Button) findViewById(R.id.btnOff);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Global.SetDeviceStatus(act, DeviceName, "Off");
				iv.setImageResource(R.drawable.bulboff);
			}
		});
		

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Context ctxt = getBaseContext();
		ContentResolver cr = ctxt.getContentResolver();
		ContentValues cv;
		Uri u;

		u = HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI;
		// Checking inserts a favorites row keyed by location (str1) and device name (str2). It
		// also adds "loc: dev" to Global.favorites, the key the device list uses to color favorite
		// rows.
		if (isChecked) {
			// Add to favorites
			cv = new ContentValues();
			cv.put("type", Global.TYPE_DEVICE);
			cv.put("str1", loc);
			cv.put("str2", dev);
			cr.insert(u, cv);

			fav = "true";
			Global.DeviceIsFavorite = true;
			Global.favorites.put(loc + ": " + dev, loc + ": " + dev);
			buttonView.setChecked(true);
		} else {
			// Remove from favorites.
			Cursor c = managedQuery(
					HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null,
					"str1=? AND str2=?", new String[] { loc, dev }, null);
			// Unchecking deletes only when exactly one row matches the location and name.
			// Otherwise the error is logged, and fav, Global.DeviceIsFavorite and Global.favorites
			// stay unchanged.
			if (c.getCount() != 1) {
				myLog.e(tag, "No unique value for location and devicename");
			} else {
				if (c.moveToFirst()) {
					int i = c.getColumnIndex("_id");
					String ID = c.getString(i);
					// The row is deleted through its _id appended to the favorites URI.
					Uri ud = Uri.withAppendedPath(u, ID);
					if (cr.delete(ud, null, null) != 1) {
						myLog.e(tag, "Could not delete record");
					}
					fav = null;
					Global.DeviceIsFavorite = false;
					Global.favorites.remove(loc + ": " + dev);
					buttonView.setChecked(false);
				}
			}
		}

	}
}
