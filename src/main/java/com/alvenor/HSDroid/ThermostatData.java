/*
 * Holds one thermostat's name, location, model, address, temperatures, set points, modes and
 * favorite flag, and is passed between components as a Parcelable. initData fills it from a
 * tab-separated list line plus a GetThermostatDetail request to the server. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, and CREATOR uses that constructor.
 * A field added to one must therefore be added at the same position in the other.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class ThermostatData implements Parcelable {

	public String mName;
	public String mLocation;
	public String mModel;
	public Integer mAddress;
	public Float mTemp;
	public Float mOutsideTemp;
	public Integer mCoolSetPt;
	public Integer mHeatSetPt;
	public Integer mMode;
	public Integer mFanMode;
	public Integer mFavorite;
	public static final int MODE_OFF = 0;
	public static final int MODE_HEAT = 1;
	public static final int MODE_COOL = 2;
	public static final int MODE_AUTO = 3;
	public static final int MODE_AUX = 4;
	public static final int FANMODE_AUTO = 0;
	public static final int FANMODE_ON = 1;
	public static final int FANMODE_ON2 = 2;
	private final String tag = "ThermostatData";
	
	
	public ThermostatData () {
	}
	public ThermostatData (Parcel in) {
		mName = in.readString();
		mLocation = in.readString();
		mModel = in.readString();
		// The numbers are read as values, so a field left null by a failed detail request stays null.
		mAddress = (Integer) in.readValue(null);
		mTemp = (Float) in.readValue(null);
		mOutsideTemp = (Float) in.readValue(null);
		mCoolSetPt = (Integer) in.readValue(null);
		mHeatSetPt = (Integer) in.readValue(null);
		mMode = (Integer) in.readValue(null);
		mFanMode = (Integer) in.readValue(null);
		mFavorite = (Integer) in.readValue(null);
	}
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Stops at the first failure, so fields set before it keep their new values while later ones
	 * stay as they were; mFavorite is set only after every number parses.
	 */
	public void initData(Activity act, String line) {
		// Format of line = Name, Plugin, Address
		
		String s;
		// Only exactly three tab-separated fields are accepted; a line with two or four fields is
		// logged and ignored.
		String[] data = line.split("\t");
		if (data.length != 3) {
			myLog.e(tag, "Incorrect number of fields to initData: " + line);
			return;
		}
		mName = data[0];
		// Validate
		try {
			mAddress = Integer.parseInt(data[2]);
		} catch (NumberFormatException e) {
			myLog.e(tag, "GetThermostatDetail returned invalid data: " + line);
			myLog.e(tag, "Therm name = " + data[0]);
			myLog.e(tag, "Therm type = " + data[1]);
			myLog.e(tag, "Therm address = " + data[2]);
			return;
		}
		mModel = "RCS X10 Thermostat";
		mLocation = data[1];

		// Asks the server for this thermostat's details, passing the second and third fields of
		// the line.
		s = Global.SendHSCmdString(act, "GetThermostatDetail", true, "&Plugin=", data[1], "&Number=", data[2]);
		if (s != null) {
			if (s.startsWith("Error:")) {
				myLog.e(tag, "GetThermostatDetail failed with: " + s);
			} else {
				data = s.split("\t");
				
				// Globals are loaded here if needed, because the DLL version and favorites read
				// below come from them.
				if (!Global.globalsLoaded) {
					Global.SetGlobals(act.getApplicationContext(), act);
				}
				// Version 1.04 or later sends six fields with the outside temperature last.
				// Earlier or unknown versions send five, and mOutsideTemp is set to -100 in place
				// of a reading.
				if (Global.DLLVersion != null && Global.DLLVersion >= 1.04f) {
					if (data.length != 6) {
						myLog.e(tag, "GetThermostatDetail returned invalid data: " + line);
						return;
					}
					try {
						mTemp = Float.parseFloat(data[0]);
						mCoolSetPt = Integer.parseInt(data[1]);
						mHeatSetPt = Integer.parseInt(data[2]);
						mMode = Integer.parseInt(data[3]);
						mFanMode = Integer.parseInt(data[4]);
						mOutsideTemp = Float.parseFloat(data[5]);
					} catch (NumberFormatException e) {
						myLog.e(tag, "GetThermostatDetail returned invalid data: " + line);
						return;
					}

				} else {
					// earlier DLL version (no outside temp)
					if (data.length != 5) {
						myLog.e(tag, "GetThermostatDetail returned invalid data: " + line);
						return;
					}
					try {
						mTemp = Float.parseFloat(data[0]);
						mCoolSetPt = Integer.parseInt(data[1]);
						mHeatSetPt = Integer.parseInt(data[2]);
						mMode = Integer.parseInt(data[3]);
						mFanMode = Integer.parseInt(data[4]);
						mOutsideTemp = -100f;
					} catch (NumberFormatException e) {
						myLog.e(tag, "GetThermostatDetail returned invalid data: " + line);
						return;
					}

				}
				// Marks the thermostat as a favorite (1) or not (0) by its name.
				if (Global.favorites.contains(mName)) {
					mFavorite = 1;
				} else {
					mFavorite = 0;
				}				
			}
		}
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The three strings come first, then the eight numeric fields, matching the read order of
		// the Parcel constructor.
		out.writeString(mName);
		out.writeString(mLocation);
		out.writeString(mModel);
		out.writeValue(mAddress);
		out.writeValue(mTemp);
		out.writeValue(mOutsideTemp);
		out.writeValue(mCoolSetPt);
		out.writeValue(mHeatSetPt);
		out.writeValue(mMode);
		out.writeValue(mFanMode);
		out.writeValue(mFavorite);
	}
	
	public static final Parcelable.Creator<ThermostatData> CREATOR = new Parcelable.Creator<ThermostatData>() {
		@Override
		public ThermostatData createFromParcel(Parcel in) {
			return new ThermostatData(in);
		}
		
		@Override
		public ThermostatData[] newArray(int size) {
			return new ThermostatData[size];
		}
	};

}
