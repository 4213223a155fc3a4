/*
 * Lays out a minus button, a text value and a plus button in one row. Each button click adds its
 * step to value and redisplays it through setValue. setValue is the one place that keeps value and
 * valueText in step.
 */
package com.alvenor.HSDroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The thermostat set point: the value between a minus and a plus button that step it by one.
 */
public class NumberPicker extends LinearLayout {
	public int value;
	public TextView valueText;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		addView(StepButton(context, "-", -1));
		valueText = new TextView(context);
		valueText.setTextSize(24);
		valueText.setPadding(16, 0, 16, 0);
		addView(valueText);
		addView(StepButton(context, "+", 1));
		setValue(0);
	}

	/**
	 * The listener captures step: from 5, "-" gives 4 and "+" gives 6, with no lower or upper
	 * bound on the result.
	 */
	private Button StepButton(Context context, String caption, final int step) {
		Button b = new Button(context);
		b.setText(caption);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setValue(value + step);
			}
		});
		return b;
	}

	public void setValue(int v) {
		value = v;
		valueText.setText(String.format("%d", v));
	}
}
