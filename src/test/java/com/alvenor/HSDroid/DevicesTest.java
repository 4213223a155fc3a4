/*
 * Drives the location list, device list and device detail screens against the HomeSeer test
 * server, plus one extra device record that lacks a name. The tests check list content and order,
 * and how the Global display flags shape row names. They check the toggle, on and off requests
 * each row sends. They also check how favorite state set on the detail screen reaches the name's
 * colour once the list receives the detail's result.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DevicesTest extends HouseTest {
	@Override
	protected String[] extraRecords() {
		// The empty name fields get this record rejected, which the sorting test sees as the toast
		// "Bad device data: Attic||" and a blank first row.
		return new String[] {"device\tAttic\t\t\tC\t1\tLamp Module\tOn"};
	}

	/**
	 * Builds fresh row views, so each call reflects the Global display flags as they stand.
	 */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(lv))
			names.add(((TextView) row.findViewById(R.id.DevName)).getText().toString());
		return names;
	}

	@Test
	public void locationsListTheServersLocationsAndATapListsItsDevices() {
		locations locs = start(locations.class);
		ListView lv = locs.getListView();
		assertEquals(Arrays.asList("Attic", "Den", "Kitchen"), Arrays.asList(
				lv.getAdapter().getItem(0), lv.getAdapter().getItem(1), lv.getAdapter().getItem(2)));
		// The third row is Kitchen, and the devices screen it starts lists only Kitchen's two
		// devices.
		lv.performItemClick(rows(lv).get(2), 2, 2);
		devices devs = (devices) next(locs);
		assertEquals(Arrays.asList("Kitchen/Main Floor: Ceiling Light", "Kitchen/Main Floor: Coffee Maker"),
				names(devs.getListView()));
	}

	@Test
	public void devicesAreSortedByNameAndNamedAfterTheDisplayPreferences() {
		ListView lv = start(devices.class).getListView();
		assertEquals(Arrays.asList("", "Kitchen/Main Floor: Ceiling Light", "Kitchen/Main Floor: Coffee Maker",
				"Den: Floor Lamp", "Den: Radio"), names(lv));
		assertTrue(ShadowToast.showedToast("Bad device data: Attic||"));
		// Rows read the flags when they are built. With displayLoc1 off, the first location drops
		// from the name. With only displayLoc1 on, the row shows just Kitchen.
		Global.displayLoc1 = false;
		assertEquals("Main Floor: Ceiling Light", names(lv).get(1));
		Global.displayLoc2 = false;
		Global.displayLoc1 = true;
		Global.displayName = false;
		assertEquals("Kitchen", names(lv).get(1));
	}

	@Test
	public void aTapTogglesTheButtonsSwitchAndNoToggleStopsTheTap() {
		ListView lv = start(devices.class).getListView();
		View row = rows(lv).get(3);
		// A tap on the name toggles the lamp from On to Off, and the item click on the row toggles
		// it back.
		row.findViewById(R.id.DevName).performClick();
		assertEquals("DeviceSetStatus {Name=Den: Floor Lamp, State=Toggle} -> Off", last());
		lv.performItemClick(row, 3, 3);
		assertEquals("DeviceSetStatus {Name=Den: Floor Lamp, State=Toggle} -> On", last());
		row.findViewById(R.id.DevBtnOff).performClick();
		assertTrue(last().endsWith("State=Off} -> Off"));
		row.findViewById(R.id.DevBtnOn).performClick();
		assertTrue(last().endsWith("State=On} -> On"));
		// With noToggle set, the same tap must send nothing, which the unchanged log size shows.
		Global.noToggle = true;
		int before = hs.log.size();
		row.findViewById(R.id.DevName).performClick();
		assertEquals(before, hs.log.size());
	}

	@Test
	public void aLongPressOpensTheDetailWhoseFavoriteColoursTheName() {
		devices devs = start(devices.class);
		ListView lv = devs.getListView();
		// The list's long-press listener and a long press on the name view both start the detail
		// with the DeviceName extra.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(3), 3, 3);
		assertEquals("Den: Floor Lamp", shadowOf(devs).getNextStartedActivity().getStringExtra("DeviceName"));
		TextView name = (TextView) devs.getListView().getChildAt(3).findViewById(R.id.DevName);
		name.performLongClick();
		Intent i = shadowOf(devs).getNextStartedActivity();
		assertEquals("Den: Floor Lamp", i.getStringExtra("DeviceName"));
		assertNull(i.getStringExtra("Favorite"));

		devicedetail detail = start(devicedetail.class, i);
		assertEquals("Floor Lamp", ((TextView) detail.findViewById(R.id.DeviceName)).getText().toString());
		assertEquals("Den", ((TextView) detail.findViewById(R.id.DeviceLoc)).getText().toString());
		assertEquals("B1", ((TextView) detail.findViewById(R.id.DeviceAddr)).getText().toString());
		assertEquals("Lamp Module", ((TextView) detail.findViewById(R.id.DeviceType)).getText().toString());
		assertEquals(R.drawable.bulbon, shadowOf(((ImageView) detail.findViewById(R.id.imageStatus)).getDrawable()).getCreatedFromResId());
		Spinner dim = (Spinner) detail.findViewById(R.id.spinDim);
		assertEquals(3, dim.getSelectedItemPosition());

		((CheckBox) detail.findViewById(R.id.DeviceFavorite)).setChecked(true);
		assertTrue(Global.favorites.containsKey("Den: Floor Lamp"));
		// The list reads favorite state only when it gets the detail's result, so each colour
		// check follows a simulated RESULT_CANCELED.
		shadowOf(devs).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(Color.MAGENTA, name.getCurrentTextColor());
		Global.displayLoc1 = false;
		assertEquals(Color.MAGENTA, ((TextView) rows(devs.getListView()).get(3).findViewById(R.id.DevName)).getCurrentTextColor());
		((CheckBox) detail.findViewById(R.id.DeviceFavorite)).setChecked(false);
		assertTrue(Global.favorites.isEmpty());
		shadowOf(devs).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(Color.BLACK, name.getCurrentTextColor());
	}

	@Test
	public void detailSwitchesAndDimsTheDevice() {
		devicedetail detail = start(devicedetail.class, new Intent().putExtra("DeviceName", "Kitchen/Main Floor: Coffee Maker"));
		ImageView bulb = (ImageView) detail.findViewById(R.id.imageStatus);
		assertEquals(R.drawable.bulboff, shadowOf(bulb.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.btnOn).performClick();
		assertEquals(R.drawable.bulbon, shadowOf(bulb.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.btnOff).performClick();
		assertTrue(ask("GetListStatus", "Items", "Kitchen: Coffee Maker").endsWith("\tOff"));

		Spinner dim = (Spinner) detail.findViewById(R.id.spinDim);
		// The selection reaches its listener only when the looper runs, hence idle() before asking
		// the server. Index 2 is stored as Dim 40, and a newly started detail shows it selected.
		dim.setSelection(2);
		idle();
		assertTrue(ask("GetListStatus", "Items", "Kitchen: Coffee Maker").endsWith("\tDim 40"));
		devicedetail again = start(devicedetail.class, new Intent().putExtra("DeviceName", "Kitchen/Main Floor: Coffee Maker"));
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinDim)).getSelectedItemPosition());
	}
}
