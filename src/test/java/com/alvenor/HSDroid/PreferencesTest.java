/*
 * Tests the preference screens. Each row of HSDroidPreferences opens a dialog (server,
 * configurations, display, logging). Its OK button either stores values in the shared prefs,
 * server values under "configuration/key" names, or refuses with a toast and leaves them
 * unchanged. Further tests cover the first-run path from Welcome and how mainScreen picks a
 * configuration, including one rooted to the device's local IP address.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PreferencesTest extends HouseTest {
	/**
	 * Created on the first call to open and reused, so later dialogs and the intents they start
	 * all belong to one activity.
	 */
	private HSDroidPreferences preferences;

	/** Opens the preference at this position of the preferences screen and returns its dialog. */
	private AlertDialog open(int position) {
		if (preferences == null)
			preferences = start(HSDroidPreferences.class);
		// Clicks the row through the list's shadow, then idles so the dialog is showing before it
		// is fetched.
		shadowOf(preferences.getListView()).performItemClick(position);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dlg) {
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void type(AlertDialog dlg, int id, String text) {
		((EditText) dlg.findViewById(id)).setText(text);
	}

	@Test
	public void firstRunOpensWelcomeThenThePreferencesUntilAnAddressIsSaved() throws Exception {
		// Empty prefs make mainScreen go to Welcome first.
		prefs.edit().clear().commit();
		mainScreen main = start(mainScreen.class);
		Welcome welcome = (Welcome) next(main);
		welcome.findViewById(R.id.bntWelcomeOK).performClick();
		Intent first = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HSDroidPreferences.class.getName(), first.getComponent().getClassName());
		// Cancelling the preferences makes Welcome start them again, and it stays open because no
		// address was saved.
		shadowOf(welcome).receiveResult(first, Activity.RESULT_CANCELED, null);
		assertEquals(HSDroidPreferences.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertFalse(welcome.isFinishing());

		// Resets statics and prefs again so firstRun begins as on a new install.
		resetStatics();
		prefs.edit().clear().commit();
		main = firstRun("127.0.0.1", hs.port(), "admin", "secret");
		assertEquals(StartTest.ALL, labels(main.getListView()));
	}

	@Test
	public void serverPrefsSaveTheCurrentConfigurationAndRefuseABadNumber() {
		start(Welcome.class);
		AlertDialog dlg = open(0);
		assertEquals("127.0.0.1", ((EditText) dlg.findViewById(R.id.serverAddress)).getText().toString());
		type(dlg, R.id.serverAddress, "http://hs.example");
		type(dlg, R.id.serverPort, "eighty");
		ok(dlg);
		// A bad port rejects the whole dialog, so the address typed with it is not stored either.
		assertEquals("127.0.0.1", prefs.getString("default/serverAddress", null));
		assertEquals("eighty is not a valid value for Port", lastToast());

		dlg = open(0);
		type(dlg, R.id.serverAddress, "http://hs.example");
		type(dlg, R.id.serverPort, "8080");
		type(dlg, R.id.serverUsername, "me");
		ok(dlg);
		assertEquals("hs.example", prefs.getString("default/serverAddress", null));
		assertEquals(8080, prefs.getInt("default/serverPort", 0));
		assertEquals("me", prefs.getString("default/serverUsername", null));
		assertEquals(2000, prefs.getInt("default/serverTimeout", 0));
	}

	@Test
	public void ipRootedNeedsAnotherUnrootedConfigurationAndStoresTheLocalAddress() {
		start(Welcome.class);
		AlertDialog dlg = open(0);
		((CheckBox) dlg.findViewById(R.id.cbIPRooted)).setChecked(true);
		ok(dlg);
		// With only one configuration, rooting it is refused, so nothing is stored under IPRoot.
		assertNull(prefs.getString("default/IPRoot", null));
		assertEquals("At least one configuration must not be IP Rooted.  Changes not saved.", lastToast());

		// A second, unrooted configuration lets this one be rooted; the stored root equals the
		// device's local address and holds no colon.
		Global.configList.add("away");
		dlg = open(0);
		((CheckBox) dlg.findViewById(R.id.cbIPRooted)).setChecked(true);
		ok(dlg);
		assertEquals(Global.getLocalIpAddress(), prefs.getString("default/IPRoot", null));
		assertFalse(prefs.getString("default/IPRoot", null).contains(":"));
	}

	@Test
	public void configurationsAddPickTheDefaultAndDeleteWithinTheRules() {
		start(Welcome.class);
		AlertDialog dlg = open(1);
		EditText name = (EditText) dlg.findViewById(R.id.newConfig);
		name.setText("");
		dlg.findViewById(R.id.btnNewConfig).performClick();
		assertEquals("You must supply a configuration name.", lastToast());
		name.setText("default");
		dlg.findViewById(R.id.btnNewConfig).performClick();
		assertEquals("default is already a configuration", lastToast());
		name.setText("away");
		dlg.findViewById(R.id.btnNewConfig).performClick();
		// Empty and duplicate names are refused with a toast; "away" is appended after "default".
		assertEquals(Arrays.asList("default", "away"), Global.configList);

		// The default box was ticked while the new name was typed, so the new one is the default.
		dlg.findViewById(R.id.btnDeleteConfig).performClick();
		assertEquals("You must set a new default configuration before you can delete the current default.", lastToast());
		ok(dlg);
		// OK stores the names comma-joined in list order and makes the chosen default the current
		// configuration.
		assertEquals("default,away", prefs.getString("configurations", null));
		assertEquals("away", prefs.getString("defaultConfiguration", null));
		assertEquals("away", Global.currentConfiguration);

		// Rooting "away" leaves "default" as the only unrooted configuration, so deleting it is
		// refused; once the root is removed, the delete succeeds and only "away" remains.
		prefs.edit().putString("away/IPRoot", "10.9.9.9").commit();
		dlg = open(1);
		Spinner spin = (Spinner) dlg.findViewById(R.id.spinConfigs);
		spin.setSelection(0);
		dlg.findViewById(R.id.btnDeleteConfig).performClick();
		assertEquals("default was the only non-IP Rooted configuration.  It can not be deleted.", lastToast());
		prefs.edit().remove("away/IPRoot").commit();
		dlg.findViewById(R.id.btnDeleteConfig).performClick();
		ok(dlg);
		assertEquals("away", prefs.getString("configurations", null));
	}

	@Test
	public void displayPrefsKeepAtLeastOneNamePart() {
		start(Welcome.class);
		AlertDialog dlg = open(2);
		// Clearing all three name parts is refused, and displayName stays true.
		for (int id : new int[] {R.id.cbLoc1, R.id.cbLoc2, R.id.cbName})
			((CheckBox) dlg.findViewById(id)).setChecked(false);
		ok(dlg);
		assertTrue(prefs.getBoolean("displayName", true));
		assertEquals("At least one display field must be checked.  Changes not saved.", lastToast());

		dlg = open(2);
		((CheckBox) dlg.findViewById(R.id.cbLoc2)).setChecked(false);
		((CheckBox) dlg.findViewById(R.id.cbNoToggle)).setChecked(true);
		ok(dlg);
		assertFalse(prefs.getBoolean("displayLoc2", true));
		// The no-toggle box is applied to Global.noToggle as well as saved.
		assertTrue(Global.noToggle);
	}

	@Test
	public void loggingPrefsSaveLevelAndDestinationAndViewTheLog() {
		start(Welcome.class);
		// Spinner position 4 is stored as logLevel 4; choosing the Logcat radio stores
		// logToLogcat, and saveLogToFile ends up true as well.
		AlertDialog dlg = open(3);
		((Spinner) dlg.findViewById(R.id.spinLog)).setSelection(4);
		((RadioButton) dlg.findViewById(R.id.LogCat)).setChecked(true);
		ok(dlg);
		assertEquals(4, prefs.getInt("logLevel", 0));
		assertTrue(prefs.getBoolean("logToLogcat", false));
		assertTrue(prefs.getBoolean("saveLogToFile", false));

		dlg = open(3);
		dlg.findViewById(R.id.viewLog).performClick();
		assertEquals(viewLog.class.getName(), shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anIpRootedConfigurationIsUsedOnItsNetwork() {
		// The default "away" points at port 1, where nothing answers, while "home" is rooted to
		// this device's address and points at the running server, so home must be chosen for the
		// full list to appear.
		prefs.edit().putString("configurations", "away,home").putString("defaultConfiguration", "away")
				.putString("away/serverAddress", "127.0.0.1").putInt("away/serverPort", 1)
				.putString("home/serverAddress", "127.0.0.1").putInt("home/serverPort", hs.port())
				.putString("home/serverUsername", "admin").putString("home/serverPassword", "secret")
				.putString("home/IPRoot", Global.getLocalIpAddress()).commit();
		mainScreen main = start(mainScreen.class);
		assertEquals("home", Global.currentConfiguration);
		assertEquals(StartTest.ALL, labels(main.getListView()));
	}

	@Test
	public void withNoRootedMatchThePickedDefaultIsUsed() {
		// No configuration is rooted, so the app uses the default one and sends the usual three
		// startup requests.
		prefs.edit().putString("configurations", "default,away").commit();
		start(mainScreen.class);
		assertEquals(Arrays.asList("GetVersions", "SendModel", "GetCaps2"), commands());
	}
}
