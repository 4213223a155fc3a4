/*
 * Shows a spinner of letters from a resource array. On OK it returns the chosen letter as the char
 * extra "FirstLetter". Any other button cancels.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class selectLetter extends Activity implements View.OnClickListener {
	private Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.selectletter);
		ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(this.getBaseContext()
				, R.array.letters, android.R.layout.simple_spinner_item);
		spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = (Spinner) findViewById(R.id.letterSpinner);
        spinner.setAdapter(spinAdapter);
		Button b = (Button)findViewById(R.id.lettersSave);
		b.setOnClickListener(this);
		b = (Button)findViewById(R.id.lettersCancel);
		b.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Button b = (Button)v;
		Intent i = new Intent();
		// The button is picked by its displayed text, so any button whose text is not exactly "OK"
		// cancels.
		if (b.getText().equals("OK")){
			// ArrayAdapter uses the position as the item id, so choosing position 2 gives 'A' + 2
			// = 'C'.
			char c = (char) ('A' + spinner.getSelectedItemId());
			i.putExtra("FirstLetter", c);
			setResult(RESULT_OK, i);
		} else {
			// Cancelling still returns an empty intent.
			setResult(RESULT_CANCELED, i);
		}
		finish();
	}
}
