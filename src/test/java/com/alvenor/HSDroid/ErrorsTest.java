/*
 * Checks where server failures surface. An unreachable server and a rejected password end in the
 * Server Access alert. An error answer from the server and a malformed device line end in a toast.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorsTest extends HouseTest {
	/**
	 * Fails the test unless the latest dialog has the Server Access title, then returns its
	 * message text.
	 */
	private static String alert() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Server Access", ((TextView) dlg.findViewById(R.id.alertTitle)).getText().toString());
		return ((TextView) dlg.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void aServerThatIsDownEndsInTheAlert() {
		// Stopping the server before the first request leaves nothing listening on the configured
		// port.
		hs.stop();
		start(locations.class);
		assertTrue(alert().contains("Connection refused"));
	}

	@Test
	public void aWrongPasswordEndsInTheAlert() {
		prefs.edit().putString("default/serverPassword", "wrong").commit();
		start(locations.class);
		assertTrue(alert().contains("401"));
	}

	@Test
	public void aGuestAccountAnErrorAnswerAndAShortAnswerEndInTheLog() throws Exception {
		// The server answers this account with an error line, and each screen reports it as a
		// toast naming the failed command.
		prefs.edit().putString("default/serverUsername", "visitor").putString("default/serverPassword", "guest").commit();
		start(locations.class);
		assertEquals("GetLocations failed with: Error: Guest accounts cannot use HSDroid.", lastToast());
		assertNull(shadowOf(start(thermostats.class)).getNextStartedActivity());
		assertEquals("GetThermostats failed with: Error: Guest accounts cannot use HSDroid.", lastToast());
		prefs.edit().putString("default/serverUsername", "admin").putString("default/serverPassword", "secret").commit();
		start(devicedetail.class, new android.content.Intent().putExtra("DeviceName", "Nowhere: Nothing"));
		assertEquals("GetDeviceDetail failed with: Error: Unknown device Nowhere: Nothing", lastToast());
		// Replaces the whole house with one device record whose last field is empty. The toast
		// shows the reply's fields joined by bars.
		useHouse(java.util.Arrays.asList("device\tDen\t\tRadio\tB\t2\tAppliance Module\t"));
		start(devicedetail.class, new android.content.Intent().putExtra("DeviceName", "Den: Radio"));
		assertEquals("GetDeviceDetail invalid device line: Den|Radio|B|2|Appliance Module|", lastToast());
	}
}
