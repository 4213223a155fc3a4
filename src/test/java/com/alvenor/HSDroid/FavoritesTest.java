/*
 * Tests the favorites screen and the delete-favorites screen. First, makeFavorites marks two
 * devices, a thermostat, an event and an IR command from their own screens. Each favorites row
 * shows an icon, a name and buttons that depend on its kind. The tests cover button actions, long
 * presses and the noToggle flag. They also cover a server that has lost a device and a thermostat,
 * and deleting one favorite through the content provider.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FavoritesTest extends HouseTest {
	/** Marks a device, a thermostat, an event and an IR command as favorites on their own screens. */
	private void makeFavorites() {
		// Checking the device detail's box adds the favorite immediately, with no save step.
		for (String device : new String[] {"Den: Floor Lamp", "Kitchen/Main Floor: Coffee Maker"})
			((CheckBox) start(devicedetail.class, new Intent().putExtra("DeviceName", device))
					.findViewById(R.id.DeviceFavorite)).setChecked(true);
		thermostats therms = start(thermostats.class);
		ListView tl = therms.getListView();
		// A long press on the first thermostat opens its detail, and its favorite box is checked
		// there.
		tl.getOnItemLongClickListener().onItemLongClick(tl, rows(tl).get(0), 0, 0);
		((CheckBox) next(therms).findViewById(R.id.ThermFavorite)).setChecked(true);
		((CheckBox) start(eventdetails.class, new Intent().putExtra("EventName", "Wake Up"))
				.findViewById(R.id.EventFavorite)).setChecked(true);
		ListView il = start(irCommands.class).getListView();
		// For IR commands the long press itself adds the favorite, here for the second row,
		// TV,Mute.
		il.getOnItemLongClickListener().onItemLongClick(il, rows(il).get(1), 1, 1);
	}

	private static List<String> names(List<View> rows) {
		List<String> names = new ArrayList<String>();
		for (View row : rows)
			names.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
		return names;
	}

	/**
	 * The icon resource of a row's first image tells a device's bulb on from off.
	 */
	private static int bulb(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachKindShowsWithItsButtonAndTheButtonsAct() {
		makeFavorites();
		favorites favs = start(favorites.class);
		List<View> rows = rows(favs.getListView());
		// Rows keep the order the favorites were made: two devices, thermostat Hall, event Wake
		// Up, IR command.
		assertEquals(Arrays.asList("Den: Floor Lamp", "Kitchen/Main Floor: Coffee Maker", "Hall", "Wake Up", "TV,Mute"), names(rows));
		assertEquals(R.drawable.bulbon, bulb(rows.get(0)));
		assertEquals(R.drawable.bulboff, bulb(rows.get(1)));
		// The caption names the kind: Control for a thermostat, Run for an event, Send for an IR
		// command. The IR row also hides its second button.
		assertEquals(Arrays.asList(" Control ", "    Run    ", "   Send   "), Arrays.asList(
				((Button) rows.get(2).findViewById(R.id.FavBtnOn)).getText().toString(),
				((Button) rows.get(3).findViewById(R.id.FavBtnOn)).getText().toString(),
				((Button) rows.get(4).findViewById(R.id.FavBtnOn)).getText().toString()));
		assertEquals(View.GONE, rows.get(4).findViewById(R.id.FavBtnOff).getVisibility());

		rows.get(1).findViewById(R.id.FavBtnOn).performClick();
		assertEquals(R.drawable.bulbon, bulb(rows.get(1)));
		rows.get(1).findViewById(R.id.FavBtnOff).performClick();
		assertEquals(R.drawable.bulboff, bulb(rows.get(1)));
		rows.get(3).findViewById(R.id.FavBtnOn).performClick();
		assertTrue(last().startsWith("RunEvent {EventName=Wake Up} -> OK"));
		rows.get(4).findViewById(R.id.FavBtnOn).performClick();
		assertTrue(last().startsWith("SendIRCommand {IRCommand=TV,Mute} -> OK"));
		// With noToggle set, neither Run on the event nor the first device's button reaches the
		// server.
		Global.noToggle = true;
		int before = hs.log.size();
		rows.get(3).findViewById(R.id.FavBtnOn).performClick();
		rows.get(0).findViewById(R.id.FavBtnOn).performClick();
		assertEquals(before, hs.log.size());

		rows.get(2).findViewById(R.id.FavBtnOn).performClick();
		Intent i = shadowOf(favs).getNextStartedActivity();
		thermcontrol ctl = start(thermcontrol.class, i);
		((NumberPicker) ctl.findViewById(R.id.ThermControlSetPt)).getChildAt(2).performClick();
		ctl.findViewById(R.id.ThermControlSave).performClick();
		shadowOf(favs).receiveResult(i, shadowOf(ctl).getResultCode(), shadowOf(ctl).getResultIntent());
		assertTrue(last().startsWith("SetThermostat {Name=RCS, Number=1, Mode=1, FanMode=0, SetPt=69}"));
	}

	/** A finger held on the row past the long-press time. */
	private static void longPress(ListView lv, int position) {
		// Ten pixels below the row's top keeps the touch inside that row.
		int y = lv.getChildAt(position).getTop() + 10;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the main looper by twice the long-press timeout lets the list's pending
		// long-press fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void aLongPressOpensTheDetailOrSendsTheCommand() {
		makeFavorites();
		favorites favs = start(favorites.class);
		ListView lv = favs.getListView();
		Class<?>[] details = {devicedetail.class, thermostatdetail.class, eventdetails.class};
		// Positions 1 to 3 hold the coffee maker, thermostat Hall and event Wake Up, and each
		// opens its own detail class.
		for (int i = 1; i <= details.length; i++) {
			longPress(lv, i);
			Intent started = shadowOf(favs).getNextStartedActivity();
			assertEquals(details[i - 1].getName(), started.getComponent().getClassName());
			if (i == 1)
				assertEquals("Kitchen/Main Floor: Coffee Maker", started.getStringExtra("DeviceName"));
			if (i == 3)
				assertEquals("Wake Up", started.getStringExtra("EventName"));
		}
		// Position 4, the IR command, opens no detail and sends the command instead.
		longPress(lv, 4);
		assertTrue(last().startsWith("SendIRCommand {IRCommand=TV,Mute} -> OK"));
	}

	@Test
	public void aDeviceTheServerNoLongerKnowsIsDroppedAThermostatItLacksOpensEmptyAndTheRestStillAct() throws Exception {
		makeFavorites();
		List<String> house = new ArrayList<String>();
		// Rebuilds the house without the floor lamp and without the Hall thermostat record.
		for (String line : Files.readAllLines(Paths.get("src/test/resources/homeseer/test-house.txt")))
			if (!line.contains("Floor Lamp") && !line.startsWith("thermostat\tHall"))
				house.add(line);
		useHouse(house);
		favorites favs = start(favorites.class);
		List<View> rows = rows(favs.getListView());
		// The unknown device's favorite is dropped from the provider as well, leaving four rows,
		// and the IR command now comes first.
		assertEquals(Arrays.asList("TV,Mute", "Kitchen/Main Floor: Coffee Maker", "Hall", "Wake Up"), names(rows));
		Cursor c = favs.getContentResolver().query(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, null, null, null);
		assertEquals(4, c.getCount());
		rows.get(0).findViewById(R.id.FavBtnOn).performClick();
		assertTrue(last().startsWith("SendIRCommand {IRCommand=TV,Mute} -> OK"));
		rows.get(2).findViewById(R.id.FavBtnOn).performClick();
		Intent control = shadowOf(favs).getNextStartedActivity();
		ThermostatData unread = control.getParcelableExtra("ThermData");
		// Round-trips the extra through a Parcel to read it as a receiving activity would. Hall
		// keeps its location and address but has no temperature.
		Parcel p = Parcel.obtain();
		unread.writeToParcel(p, 0);
		p.setDataPosition(0);
		ThermostatData passed = ThermostatData.CREATOR.createFromParcel(p);
		assertEquals(Arrays.asList("Hall", "RCS", 1, null), Arrays.asList(passed.mName, passed.mLocation, passed.mAddress, passed.mTemp));
		// Without thermostat data, the control screen opens without Save and the detail screen
		// without its favorite box.
		assertEquals(null, start(thermcontrol.class, control).findViewById(R.id.ThermControlSave));
		favs.getListView().getOnItemLongClickListener().onItemLongClick(favs.getListView(), rows.get(2), 2, 2);
		assertEquals(null, start(thermostatdetail.class, shadowOf(favs).getNextStartedActivity()).findViewById(R.id.ThermFavorite));
	}

	@Test
	public void deleteFavoritesListsEveryFavoriteAndATapDeletesIt() {
		makeFavorites();
		deleteFavorites del = start(deleteFavorites.class);
		ListView lv = del.getListView();
		assertEquals(Arrays.asList("Den: Floor Lamp", "Kitchen/Main Floor: Coffee Maker", "Hall", "Wake Up", "TV,Mute"),
				names(rows(lv)));
		// A tap on Hall deletes that favorite and finishes the screen. A new delete screen lists
		// the other four.
		lv.performItemClick(rows(lv).get(2), 2, 2);
		assertTrue(del.isFinishing());
		assertFalse(Global.favorites.containsKey("Hall"));
		// Hall was the only favorite stored with type 2, so no such row remains.
		Cursor c = del.getContentResolver().query(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, "type=?", new String[] {"2"}, null);
		assertEquals(0, c.getCount());
		assertEquals(Arrays.asList("Den: Floor Lamp", "Kitchen/Main Floor: Coffee Maker", "Wake Up", "TV,Mute"),
				names(rows(start(deleteFavorites.class).getListView())));
	}
}
