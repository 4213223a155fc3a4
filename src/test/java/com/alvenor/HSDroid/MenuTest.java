/*
 * Exercises the options menu of mainScreen. The log item opens a dialog whose buttons view, email
 * or clear the log, or just close the dialog. The help, delete-favourites and preferences items
 * each start their own screen, and those started activities are read back from Robolectric's
 * shadows.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends HouseTest {
	/**
	 * Clicks the log menu item and returns the newest dialog, so callers reopen the menu before
	 * each button they press.
	 */
	private Dialog logMenu(mainScreen main) {
		shadowOf(main).clickMenuItem(R.id.menu_log);
		return ShadowDialog.getLatestDialog();
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void logMenuViewsClearsAndEmailsTheLog() {
		mainScreen main = start(mainScreen.class);
		// The tab in the message is expected back as a pipe in the stored line, both in the viewed
		// log and in the emailed text.
		myLog.e("test", "first\tline");
		Dialog dlg = logMenu(main);
		dlg.findViewById(R.id.ViewLog).performClick();
		Intent view = started();
		assertEquals(viewLog.class.getName(), view.getComponent().getClassName());
		ListAdapter lines = start(viewLog.class, view).getListAdapter();
		assertTrue(((String) lines.getItem(lines.getCount() - 1)).endsWith(": test: first|line"));
		// Choosing View Log also dismisses the dialog.
		assertFalse(dlg.isShowing());

		logMenu(main).findViewById(R.id.EmailLog).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent, so the log text is checked in that inner
		// intent's EXTRA_TEXT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("test: first|line"));

		logMenu(main).findViewById(R.id.ClearLog).performClick();
		// After Clear, dumpLog returns no lines at all.
		assertEquals(0, myLog.dumpLog().size());

		dlg = logMenu(main);
		// LCDone only closes the dialog and starts nothing.
		dlg.findViewById(R.id.LCDone).performClick();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void helpAndDeleteFavoritesOpenTheirScreens() {
		mainScreen main = start(mainScreen.class);
		shadowOf(main).clickMenuItem(R.id.menu_help);
		help h = (help) next(main);
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) h.findViewById(R.id.webview)).getLastLoadedUrl());
		shadowOf(main).clickMenuItem(R.id.menu_DeleteFav);
		assertEquals(deleteFavorites.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menu_prefs);
		assertEquals(HSDroidPreferences.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
