/*
 * Preference dialog that edits which device fields are displayed and whether a short press toggles
 * a device. onBindDialogView fills the four checkboxes from Global each time the dialog opens.
 * onClick on the positive button copies them back into Global and saves them to the default shared
 * preferences under the same key names.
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

public class displayPrefs extends DialogPreference implements DialogInterface.OnClickListener {

	private String tag = "displayPrefs";

	private Context oContext;

	public displayPrefs(Context context, AttributeSet attrs) {
		super(context, attrs);

		oContext = context;
		setDialogLayoutResource(R.layout.displayprefs);
		setDialogIcon(R.drawable.hsdroid);

	}

	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		boolean Loc1, Loc2, Name, noToggle;
		Dialog d;
		CheckBox cb;

		// Only BUTTON1, the positive button, saves; any other button discards the checkbox
		// changes.
		if (which == DialogInterface.BUTTON1) {
			d = getDialog();
			cb = (CheckBox) d.findViewById(R.id.cbLoc1);
			Loc1 = cb.isChecked();
			cb = (CheckBox) d.findViewById(R.id.cbLoc2);
			Loc2 = cb.isChecked();
			cb = (CheckBox) d.findViewById(R.id.cbName);
			Name = cb.isChecked();
			cb = (CheckBox) d.findViewById(R.id.cbNoToggle);
			noToggle = cb.isChecked();
			

			// With all three display fields unchecked, nothing is changed or saved, including the
			// noToggle setting edited in the same dialog.
			if (!Loc1 && !Loc2 && !Name) {
				myLog.e(tag, "At least one display field must be checked.  Changes not saved.");
				return;
			}

			Global.displayLoc1 = Loc1;
			Global.displayLoc2 = Loc2;
			Global.displayName = Name;
			Global.noToggle = noToggle;

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(oContext);
			SharedPreferences.Editor editor = settings.edit();

			editor.putBoolean("displayLoc1", Global.displayLoc1);
			editor.putBoolean("displayLoc2", Global.displayLoc2);
			editor.putBoolean("displayName", Global.displayName);
			editor.putBoolean("noToggle", Global.noToggle);
			editor.commit();
		}
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		CheckBox cb;
		cb = (CheckBox) v.findViewById(R.id.cbLoc1);
		cb.setChecked(Global.displayLoc1);
		cb = (CheckBox) v.findViewById(R.id.cbLoc2);
		cb.setChecked(Global.displayLoc2);
		cb = (CheckBox) v.findViewById(R.id.cbName);
		cb.setChecked(Global.displayName);
		cb = (CheckBox) v.findViewById(R.id.cbNoToggle);
		cb.setChecked(Global.noToggle);
	}
}
