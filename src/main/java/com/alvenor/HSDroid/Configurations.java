/*
 * Provides a preference dialog for managing the named configurations held in Global.configList.
 * The user can select the current configuration, mark one as the default, add names and delete
 * names. onBindDialogView wires a spinner, a default checkbox and new and delete buttons. Adding
 * and deleting change Global.configList while the dialog is open. Only the OK button stores the
 * default name and the comma-joined list in shared preferences and makes the spinner's selection
 * the current configuration. The decoding flag tells the checkbox listener to ignore changes the
 * code makes itself.
 */
package com.alvenor.HSDroid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class Configurations extends DialogPreference implements DialogInterface.OnClickListener {

	private ArrayAdapter<String> spinAdapter;
	private SharedPreferences settings;
	private Context oContext;
	private String defaultConfig;
	/**
	 * True while code sets the checkbox itself, so defaultCheckChanged does not treat those
	 * changes as user edits.
	 */
	private Boolean decoding;
	private String tag = "Configurations";
	private View dlgView;
	
	public Configurations(Context context, AttributeSet attrs) {
		super(context, attrs);
		oContext = context;
		setDialogLayoutResource(R.layout.configurations);
		setDialogIcon(R.drawable.hsdroid);
	}
	
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		
		dlgView = v;
		// Raised before any widget is filled, so the checkbox updates made during binding are
		// ignored.
		decoding = true;
		
		settings = PreferenceManager.getDefaultSharedPreferences(this.oContext);
		
		spinAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, Global.configList);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Spinner spinner = (Spinner)v.findViewById(R.id.spinConfigs);
		
		if (spinner == null) 
			myLog.e(tag, "spinner was null");
		else if (Global.configList == null)
			myLog.e(tag, "configList was null");
		else {
			spinner.setAdapter(spinAdapter);
			
			spinner.setOnItemSelectedListener(new spinnerListener());
			
			// Falls back to the name "default" when no default has been stored yet; the current
			// configuration starts as the default if none is set.
			defaultConfig = settings.getString("defaultConfiguration", "default");
			if (Global.currentConfiguration == null)
				Global.currentConfiguration = defaultConfig;
			
			CheckBox cb = (CheckBox)v.findViewById(R.id.defaultConfiguration);
			cb.setOnCheckedChangeListener(new defaultCheckChanged());
			
			// Selects the current configuration in the spinner and ticks the checkbox only if it
			// is also the default.
			decodeConfig(Global.currentConfiguration);
			
			Button btn = (Button)v.findViewById(R.id.btnNewConfig);
			btn.setOnClickListener(new newConfig());
			
			btn = (Button)v.findViewById(R.id.btnDeleteConfig);
			btn.setOnClickListener(new deleteConfig());
			
			decoding = false;
		}
	}
	
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		// Only the positive button persists anything.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			StringBuilder sb = new StringBuilder();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("defaultConfiguration", defaultConfig);
			
			// Joins the names, for example ["default", "away"] becomes "default,away," and then
			// loses its trailing comma.
			for (String config : Global.configList) {
				sb.append(config + ",");
			}
			
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			
			editor.putString("configurations", sb.toString());
			Spinner spinner = (Spinner)dlgView.findViewById(R.id.spinConfigs);
			Global.currentConfiguration = spinner.getSelectedItem().toString();
			
			editor.commit();
		}
	}
	
	/**
	 * Linear search returning the index, or -1 when absent; used for the duplicate check and for
	 * removal.
	 */
	private int getConfig(String config) {
		for (int i=0; i<Global.configList.size(); i++)
			if (Global.configList.get(i).equals(config))
				return i;
		
		return -1;
	}
	
	private void decodeConfig(String config) {
		Spinner spinner = (Spinner)dlgView.findViewById(R.id.spinConfigs);
		
		// A name not in the list leaves the spinner's selection unchanged.
		for (int i=0; i < Global.configList.size(); i++)
			if (config.equals(Global.configList.get(i))) {
				spinner.setSelection(i);
				break;
			}
		
		CheckBox cb = (CheckBox)dlgView.findViewById(R.id.defaultConfiguration);
		cb.setChecked(config.equals(defaultConfig));
	}
	
	class newConfig implements View.OnClickListener {
		public void onClick(View v) {
			EditText et = (EditText)dlgView.findViewById(R.id.newConfig);
			String newConfig = et.getText().toString();
			// Rejections here are only logged; no message is shown in the dialog.
			if (newConfig.equals("")) {
				myLog.e(tag, "You must supply a configuration name.");
				return;
			}
			
			if (getConfig(newConfig) != -1) {
				myLog.e(tag, newConfig + " is already a configuration");
				return;
			}
			
			// While a new name is being typed, the checkbox means "make the new one the default",
			// so its state is read before the name is added.
			decoding = true;
			CheckBox cb = (CheckBox)dlgView.findViewById(R.id.defaultConfiguration);
			if (cb.isChecked())
				defaultConfig = newConfig;
			decoding = false;
			
			Global.configList.add(newConfig);
			et.setText("");
			
			decodeConfig(newConfig);
		}
	}
	
	class deleteConfig implements View.OnClickListener {
		public void onClick(View v) {
			Spinner spinner = (Spinner)dlgView.findViewById(R.id.spinConfigs);
			String config = spinner.getSelectedItem().toString();
			if (config.equals("")) {
				myLog.e(tag, "Spinner was empty.");
				return;
			}
			
			// The default must be moved elsewhere before it can be deleted.
			if (config.equals(defaultConfig)) {
				myLog.e(tag, "You must set a new default configuration before you can delete the current default.");
				return;
			}
			
			// Deletion is allowed only if some other configuration has no "<name>/IPRoot" setting.
			// For example, with {home, away} where only away has one, home cannot be deleted but
			// away can.
			Boolean foundIt = false;
			for(String c : Global.configList) {
				if (c.equals(config))
					continue;
				String configIP = settings.getString(c + "/IPRoot", null);
				if (configIP == null) {
					foundIt = true;
					break;
				}
			}
			if (! foundIt) {
				myLog.e(tag, config + " was the only non-IP Rooted configuration.  It can not be deleted.");
				return;
			}
			int i = getConfig(config);
			if (i != -1) 
				Global.configList.remove(i);
			else
				myLog.e(tag, "Could not find configuration " + config);
			try {
				spinAdapter.remove(config);
			} 
			catch (Exception e) {
				myLog.e(tag, e.getMessage());
			}
			
			spinAdapter.notifyDataSetChanged();			
		}
	}	
	
	class spinnerListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The view can be null, so only real selections sync the checkbox to whether the
			// chosen name is the default.
			if (view != null) {
				TextView tv = (TextView) view;
				String configName = (String) tv.getText();
				decoding = true;
				CheckBox cb = (CheckBox)dlgView.findViewById(R.id.defaultConfiguration);
				cb.setChecked(configName.equals(defaultConfig));
				decoding = false;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}		
	}
	
	class defaultCheckChanged implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			EditText et = (EditText)dlgView.findViewById(R.id.newConfig);
			// User changes are handled only while the new-name box is empty; otherwise the
			// checkbox just records the choice that newConfig reads.
			if (! decoding && et.getText().toString().equals("")) {
				// Unticking is undone, so the default can only move by ticking it on another
				// configuration.
				if (! isChecked) {
					myLog.e(tag, "To remove this as the default, set a new default.");
					buttonView.setChecked(true);
				}
				else {
					Spinner spinner = (Spinner)dlgView.findViewById(R.id.spinConfigs);
					String config = spinner.getSelectedItem().toString();
					// Ticking makes the spinner's selected configuration the default; it is saved
					// only on OK.
					defaultConfig = config;
				}
			}
		}
	}
}
