/*
 * Edits the logging preferences in a dialog and keeps them in the default shared preferences. When
 * the dialog is bound, it fills the destination radio buttons, the save-to-disk checkbox and the
 * level spinner from the stored values. Confirming with the positive button writes the three
 * values back and passes them to myLog.setDefaults, so the logger changes at once.
 */
package com.alvenor.HSDroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

// This class handles preferences related to myLog
public class loggingPrefs extends DialogPreference implements DialogInterface.OnClickListener {
	/**
	 * Constructor context, used later for the shared preferences and to start the log viewer.
	 */
	private Context oContext;
	public loggingPrefs(Context context, AttributeSet attrs) {
		super(context, attrs);
		oContext = context;
		setDialogLayoutResource(R.layout.logpreferences);
		setDialogIcon(R.drawable.icon);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		
		// Cancelling or dismissing leaves both the stored values and myLog unchanged.
		if(which != DialogInterface.BUTTON_POSITIVE)
		{
			//We didn't choose to save changes
			return;
		}
		
		Dialog d = getDialog();
		RadioGroup rgrp = (RadioGroup) d.findViewById(R.id.rgLogDest);
		boolean logToLogcat = (rgrp.getCheckedRadioButtonId() == R.id.LogCat);	
		Spinner spin = (Spinner) d.findViewById(R.id.spinLog);
		// An ArrayAdapter's item id is its position, so the spinner index is stored as the level;
		// the third entry gives 2.
		int logLevel = (int) spin.getSelectedItemId();
		
		CheckBox cb = (CheckBox) d.findViewById(R.id.saveToDisk);
		boolean saveLogToFile = cb.isChecked();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(oContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("logLevel",logLevel);
		editor.putBoolean("logToLogcat",logToLogcat);
		editor.putBoolean("saveLogToFile", saveLogToFile);
		// Commit the edits!
		editor.commit();
		
		// Runs after the commit, so the stored settings and the running logger hold the same
		// values.
		myLog.setDefaults(logLevel, saveLogToFile, logToLogcat);
	}
	
	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(oContext);
		// With nothing stored, the dialog shows level 0, Toast output and saving to disk on.
		int logLevel = settings.getInt("logLevel", 0);
		boolean logToLogcat = settings.getBoolean("logToLogcat", false);
		boolean saveLogToFile = settings.getBoolean("saveLogToFile", true);
		RadioButton rbtn;
		
		if(logToLogcat)
		{
			
			rbtn = (RadioButton) v.findViewById(R.id.LogCat);
		} else {
			rbtn = (RadioButton) v.findViewById(R.id.Toast);
		}
		rbtn.setChecked(true);
		Button btn = (Button) v.findViewById(R.id.viewLog);
		
		if(saveLogToFile)
		{
			CheckBox cb = (CheckBox) v.findViewById(R.id.saveToDisk);
			cb.setChecked(true);
			
		} else {
			// The log viewer button is enabled only when saving to a file was on when the dialog
			// opened.
			btn.setEnabled(false);
		}
		
		ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(this.getContext(), R.array.logLevel, android.R.layout.simple_spinner_item);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) v.findViewById(R.id.spinLog);
		spinner.setAdapter(spinAdapter);
		// The stored level is used as a spinner index, so it must lie within the logLevel array.
		spinner.setSelection(logLevel);
		
		btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(oContext, viewLog.class);
				oContext.startActivity(intent);
			}
		});
	}
}
