/*
 * Robolectric tests of the thermostat screens. Each test starts the list, then reaches the control
 * or detail activity by a tap, a long press or a single-thermostat start. It hands that activity's
 * result back to the list with receiveResult and checks the request that followed, or the row's
 * colour. The tests use HouseTest helpers such as start, rows, text and last.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ThermostatsTest extends HouseTest {
	@Test
	public void aTapOpensTheControlWhoseSaveSetsTheThermostat() {
		thermostats list = start(thermostats.class);
		ListView lv = list.getListView();
		List<View> rows = rows(lv);
		// The default house lists Hall before Attic, so row 0 is Hall and row 1 is Attic in the
		// tests that use it.
		assertEquals("Hall", ((TextView) rows.get(0)).getText().toString());
		assertEquals("Attic", ((TextView) rows.get(1)).getText().toString());
		lv.performItemClick(rows.get(0), 0, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		thermcontrol ctl = start(thermcontrol.class, i);
		assertEquals("Hall", text(ctl, R.id.ThermControlName));
		assertEquals("Current temperature: 71.5", text(ctl, R.id.ThermControlTemp));
		assertEquals("Outside temperature: 45.0", text(ctl, R.id.ThermControlOutsideTemp));
		assertTrue(((RadioButton) ctl.findViewById(R.id.ThermModeRGHeat)).isChecked());
		assertTrue(((RadioButton) ctl.findViewById(R.id.ThermFanModeRGAuto)).isChecked());
		NumberPicker np = (NumberPicker) ctl.findViewById(R.id.ThermControlSetPt);
		assertEquals("68", np.valueText.getText().toString());
		// The expected 69 works out as 68 + 1 + 1 − 1: the two clicks on child 2 raise the point,
		// and the one click on child 0 lowers it.
		np.getChildAt(2).performClick();
		np.getChildAt(2).performClick();
		np.getChildAt(0).performClick();
		((RadioButton) ctl.findViewById(R.id.ThermFanModeRGOn)).setChecked(true);
		ctl.findViewById(R.id.ThermControlSave).performClick();
		assertTrue(ctl.isFinishing());
		// The command is checked only after the control's result has been handed back to the list
		// by hand with receiveResult.
		shadowOf(list).receiveResult(i, shadowOf(ctl).getResultCode(), shadowOf(ctl).getResultIntent());
		assertTrue(last().startsWith("SetThermostat {Name=RCS, Number=1, Mode=1, FanMode=1, SetPt=69}"));
	}

	@Test
	public void coolModeShowsTheCoolPointRefreshReloadsAndCancelSendsNothing() {
		thermostats list = start(thermostats.class);
		ListView lv = list.getListView();
		lv.performItemClick(rows(lv).get(1), 1, 1);
		Intent i = shadowOf(list).getNextStartedActivity();
		thermcontrol ctl = start(thermcontrol.class, i);
		// A maximum height of 0 means the outside-temperature line is collapsed for Attic.
		assertEquals(0, ((TextView) ctl.findViewById(R.id.ThermControlOutsideTemp)).getMaxHeight());
		assertTrue(((RadioButton) ctl.findViewById(R.id.ThermModeRGCool)).isChecked());
		NumberPicker np = (NumberPicker) ctl.findViewById(R.id.ThermControlSetPt);
		assertEquals(78, np.value);
		ask("SetThermostat", "Name", "RCS", "Number", "2", "Mode", "2", "FanMode", "1", "SetPt", "74");
		ctl.findViewById(R.id.ThermControlRefresh).performClick();
		assertEquals("74", np.valueText.getText().toString());
		np.getChildAt(2).performClick();
		// Counting the requests before Cancel lets the test show that handing back the canceled
		// result adds none.
		int before = hs.log.size();
		ctl.findViewById(R.id.ThermControlCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ctl).getResultCode());
		shadowOf(list).receiveResult(i, shadowOf(ctl).getResultCode(), shadowOf(ctl).getResultIntent());
		assertEquals(before, hs.log.size());
	}

	@Test
	public void withOneThermostatItsControlOpensAtOnceAndTheListClosesAfter() throws Exception {
		useHouse(Arrays.asList("thermostat\tOnly\tRCS\t5\t70\t75\t65\t3\t0\t50"));
		thermostats list = start(thermostats.class);
		// With a single thermostat the list starts the control by itself, without any tap.
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(thermcontrol.class.getName(), i.getComponent().getClassName());
		thermcontrol ctl = start(thermcontrol.class, i);
		assertEquals(75, ((NumberPicker) ctl.findViewById(R.id.ThermControlSetPt)).value);
		ctl.findViewById(R.id.ThermControlSave).performClick();
		shadowOf(list).receiveResult(i, shadowOf(ctl).getResultCode(), shadowOf(ctl).getResultIntent());
		assertTrue(list.isFinishing());
		assertTrue(last().startsWith("SetThermostat {Name=RCS, Number=5, Mode=3, FanMode=0, SetPt=75}"));
	}

	@Test
	public void aLongPressShowsTheDetailWhoseFavoriteColoursTheName() {
		thermostats list = start(thermostats.class);
		ListView lv = list.getListView();
		TextView row = (TextView) rows(lv).get(1);
		Global.DeviceIsFavorite = true;
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1);
		Intent i = shadowOf(list).getNextStartedActivity();
		thermostatdetail d = start(thermostatdetail.class, i);
		// A canceled result while the favorite box is unchecked leaves the row text black.
		shadowOf(list).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(0xff000000, row.getCurrentTextColor());
		assertEquals(Arrays.asList("Attic", "2", "RCS", "Cool", "On", "78", "80.0"), Arrays.asList(text(d, R.id.ThermName),
				text(d, R.id.ThermAddr), text(d, R.id.ThermLoc), text(d, R.id.ThermMode), text(d, R.id.ThermFanMode),
				text(d, R.id.ThermSetPt), text(d, R.id.ThermTemp)));
		assertEquals(0, ((android.widget.TableRow) d.findViewById(R.id.ThermOutsideTempRow)).getChildCount());
		CheckBox fav = (CheckBox) d.findViewById(R.id.ThermFavorite);
		fav.setChecked(true);
		// Checking the favorite box and handing back another result recolours the row magenta.
		shadowOf(list).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(0xffff00ff, row.getCurrentTextColor());
		// Row views fetched again from the list keep the magenta colour too.
		assertEquals(0xffff00ff, ((TextView) rows(lv).get(1)).getCurrentTextColor());
		fav.setChecked(false);
		// Unchecking the box empties the favorites at once, with no result handed back.
		assertTrue(Global.favorites.isEmpty());
	}
}
