package com.alvenor.HSDroid;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are mailed. The notification, then the dialog, uses the string and icon resources
 * below.
 */
@ReportsCrashes(
		formKey = "",
		mailTo = "crash-reports@mail.example",
		mode = ReportingInteractionMode.NOTIFICATION,
		resNotifTickerText = R.string.crash_notif_ticker_text,
		resNotifTitle = R.string.crash_notif_title,
		resNotifText = R.string.crash_notif_text,
		resNotifIcon = android.R.drawable.stat_notify_error, // optional. default is a warning sign
		resDialogTitle = R.string.crash_dialog_title, // optional. default is your application name
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info, //optional. default is a warning sign
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, // optional. when defined, adds a user text field input with this text resource as a label
		resDialogOkToast = R.string.crash_dialog_ok_toast, // optional. displays a Toast message when the user accepts to send a report.
		resToastText = R.string.ACRA
		)

public class MyApp extends Application {

	/**
	 * Set in the constructor, so it is available before onCreate runs.
	 */
	private static MyApp instance;
    
    public MyApp(){
        instance = this;
    }
    
    /**
     * Returns null if called before the Application object is constructed.
     */
    public static Context getContext(){
        return instance;
    }
    
	@Override
	public void onCreate() {
		// The following line triggers the initialization of ACRA
		ACRA.init(this);
		// ACRA.init runs before super.onCreate, so crash reporting is installed first.
		super.onCreate();
	}
}
