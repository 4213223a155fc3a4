/*
 * Tests the remote-control screen. A long press on a button starts defineHotspot, whose result is
 * passed back with receiveResult; a tap then sends the defined device, IR or event command.
 * Definitions are still there after the activity is destroyed and Global.remoteHotSpotData and
 * Global.labels are emptied. Other tests cover renaming the spinner's devices, hiding the IR
 * choice when the intent's IR extra is false, and snapping the scroll to a page.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

public class RemoteTest extends HouseTest {
	/** An event type past the app's list, which the Event choice shows as Invalid. */
	@Override
	protected String[] extraRecords() {
		return new String[] {"event\tBroken\t99\ttrue\t\tx"};
	}

	private static Intent remoteIntent(boolean ir) {
		// The boolean IR extra decides whether defineHotspot offers the IR type.
		return new Intent().putExtra("IR", ir);
	}

	private static Button button(Activity a, int id) {
		return (Button) a.findViewById(id);
	}

	/** Long-presses the button, then in defineHotspot picks the type, the group and the entry, with a label. */
	private void define(remotecontrol remote, int buttonId, int typeId, String group, String entry, String label) {
		button(remote, buttonId).performLongClick();
		Intent i = shadowOf(remote).getNextStartedActivity();
		defineHotspot def = start(defineHotspot.class, i);
		((RadioButton) def.findViewById(typeId)).setChecked(true);
		ListView groups = (ListView) def.findViewById(R.id.lvSubCat);
		// Group and entry positions are looked up in the activity's own arrays, so list order does
		// not matter. The label is typed before the entry click because that click finishes the
		// activity.
		int g = Arrays.asList(def.lstSubCat).indexOf(group);
		groups.performItemClick(groups.getAdapter().getView(g, null, groups), g, g);
		((EditText) def.findViewById(R.id.txtLabel)).setText(label);
		ListView entries = (ListView) def.findViewById(R.id.lvEntry);
		int e = Arrays.asList(def.lstEntry).indexOf(entry);
		entries.performItemClick(entries.getAdapter().getView(e, null, entries), e, e);
		assertTrue(def.isFinishing());
		// Passes defineHotspot's result code and intent back to the remote, which applies the
		// definition to the button.
		shadowOf(remote).receiveResult(i, shadowOf(def).getResultCode(), shadowOf(def).getResultIntent());
	}

	@Test
	public void buttonsDefinedAsDeviceOrEventSendTheirCommandAndAreKeptInTheIniFile() {
		ActivityController<remotecontrol> c = Robolectric.buildActivity(remotecontrol.class, remoteIntent(true)).setup();
		// Idles so the startup "Remote Control" alert is showing before it is read.
		idle();
		remotecontrol remote = c.get();
		assertEquals("Remote Control", ((android.widget.TextView) org.robolectric.shadows.ShadowAlertDialog
				.getLatestAlertDialog().findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(Arrays.asList("Satellite", "Apple TV", "DVD", "Tuner"), Global.deviceList);
		assertEquals("On", button(remote, R.id.btn00).getText().toString());
		int before = hs.log.size();
		button(remote, R.id.btn00).performClick();
		// The undefined button shows "On" but sends nothing, so the log size is unchanged.
		assertEquals(before, hs.log.size());

		define(remote, R.id.btn00, R.id.rgX10, "Kitchen", "Coffee Maker", "Coffee");
		assertEquals("Coffee", button(remote, R.id.btn00).getText().toString());
		button(remote, R.id.btn00).performClick();
		assertTrue(last().endsWith("State=Toggle} -> On"));
		define(remote, R.id.btn01, R.id.rgIR, "TV", "TV,Mute", "");
		button(remote, R.id.btn01).performClick();
		assertTrue(last().startsWith("SendIRCommand {IRCommand=TV,Mute} -> OK"));

		button(remote, R.id.btn00).performLongClick();
		// Reopening a defined button preselects its type and label and lists the entries of its
		// saved group.
		defineHotspot again = start(defineHotspot.class, shadowOf(remote).getNextStartedActivity());
		assertTrue(((RadioButton) again.findViewById(R.id.rgX10)).isChecked());
		assertEquals("Coffee", ((EditText) again.findViewById(R.id.txtLabel)).getText().toString());
		assertEquals(Arrays.asList("Ceiling Light", "Coffee Maker"), Arrays.asList(again.lstEntry));
		ListView entries = (ListView) again.findViewById(R.id.lvEntry);
		// Picking entry 0 redefines the button as Ceiling Light with the same label, and the next
		// tap toggles that device Off.
		entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
		button(remote, R.id.btn00).performClick();
		assertTrue(last().startsWith("DeviceSetStatus {Name=Kitchen: Ceiling Light, State=Toggle} -> Off"));
		((Spinner) remote.findViewById(R.id.remoteSpinner)).setSelection(3);
		idle();
		define(remote, R.id.btnUD32, R.id.rgEvent, "Manual", "All Off", "Lights");

		// Destroying the activity and replacing both Global arrays with empty 4 by 44 ones means
		// the new remotecontrol must load the definitions again.
		c.pause().stop().destroy();
		Global.remoteHotSpotData = new Global.HotSpotData[4][44];
		Global.labels = new String[4][44];
		remotecontrol back = start(remotecontrol.class, remoteIntent(true));
		assertEquals("Coffee", button(back, R.id.btn00).getText().toString());
		((Spinner) back.findViewById(R.id.remoteSpinner)).setSelection(3);
		idle();
		assertEquals("Lights", button(back, R.id.btnUD32).getText().toString());
		button(back, R.id.btnUD32).performClick();
		assertTrue(last().startsWith("RunEvent {EventName=All Off} -> OK"));
	}

	@Test
	public void theSpinnersLongPressRenamesTheDevicesAndIrHidesWithoutIr() {
		remotecontrol remote = start(remotecontrol.class, remoteIntent(false));
		Spinner spin = (Spinner) remote.findViewById(R.id.remoteSpinner);
		spin.performLongClick();
		Intent i = shadowOf(remote).getNextStartedActivity();
		remoteDefineDevice names = start(remoteDefineDevice.class, i);
		assertEquals("Satellite", ((EditText) names.findViewById(R.id.remoteDevice1)).getText().toString());
		((EditText) names.findViewById(R.id.remoteDevice2)).setText("Blu-ray");
		names.findViewById(R.id.remoteDeviceButtonDone).performClick();
		shadowOf(remote).receiveResult(i, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
		// The edited second name replaces position 1 in the spinner.
		assertEquals("Blu-ray", spin.getAdapter().getItem(1));

		button(remote, R.id.btn10).performLongClick();
		defineHotspot def = start(defineHotspot.class, shadowOf(remote).getNextStartedActivity());
		// With the IR extra false, the IR radio stays in the layout but with zero width.
		assertEquals(0, def.findViewById(R.id.rgIR).getLayoutParams().width);
	}

	@Test
	public void theRemoteOpensOnPageOneAndSnapsToTheNearestPage() {
		remotecontrol remote = start(remotecontrol.class, remoteIntent(true));
		ScrollView sv = (ScrollView) remote.findViewById(R.id.scroll_view);
		android.view.ViewGroup content = (android.view.ViewGroup) remote.findViewById(R.id.content);
		// The remote opens scrolled to the content's top padding, where page one begins.
		assertEquals(content.getPaddingTop(), sv.getScrollY());
		int page2 = remote.findViewById(R.id.Page2).getTop();
		assertTrue(page2 > 0);
		// Scrolling to 40 pixels short of page 2 and then lifting the finger snaps exactly to page
		// 2's top.
		sv.scrollTo(0, page2 - 40);
		shadowOf(sv).getOnTouchListener().onTouch(sv, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals(page2, sv.getScrollY());
	}
}
