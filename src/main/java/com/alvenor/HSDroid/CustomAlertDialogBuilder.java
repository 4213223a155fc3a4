/*
 * Builds alert dialogs whose title, icon and message sit in the app's own inflated layouts, not
 * the platform's fields. The constructor inflates both layouts once and installs them. The
 * overridden setters then change only the text or image on the kept views, so they can be called
 * in any order.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An AlertDialog.Builder whose title, icon and message show in the app's own alert layouts.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {
	private TextView mTitle;
	private ImageView mIcon;
	private TextView mMessage;

	public CustomAlertDialogBuilder(Activity act) {
		super(act);
		View title = LayoutInflater.from(act).inflate(R.layout.alert_dialog_title, null);
		mTitle = (TextView) title.findViewById(R.id.alertTitle);
		mIcon = (ImageView) title.findViewById(R.id.alertIcon);
		// Once the custom title is installed, setTitle and setIcon edit this view and never the
		// platform title bar.
		setCustomTitle(title);
		View message = LayoutInflater.from(act).inflate(R.layout.alert_dialog_message, null);
		mMessage = (TextView) message.findViewById(R.id.message);
		setView(message);
	}

	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	@Override
	public AlertDialog.Builder setIcon(int iconId) {
		mIcon.setImageResource(iconId);
		return this;
	}
}
