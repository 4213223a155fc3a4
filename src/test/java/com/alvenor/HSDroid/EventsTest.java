/*
 * Exercises the event type list, the per-type event list and the event detail screen, with three
 * extra event records that are malformed or incomplete. The checks cover ordering, and running an
 * event on tap unless noToggle is set. They cover favorites stored through the content provider
 * and shown as a magenta name. They also cover how a bad type, missing actions or too few fields
 * appear on the detail screen.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class EventsTest extends HouseTest {
	@Override
	protected String[] extraRecords() {
		// Broken has type 99 and trigger x, Alarm has type 0 and no actions, and Bare ends after
		// its enabled field.
		return new String[] {"event\tBroken\t99\ttrue\t\tx", "event\tAlarm\t0\ttrue\t\t08:00", "event\tBare\t7\ttrue"};
	}

	private static eventdetails detail(String name) {
		return start(eventdetails.class, new Intent().putExtra("EventName", name));
	}

	@Test
	public void typesShowByNameAndATapListsThatTypesEventsSorted() {
		eventsList types = start(eventsList.class);
		ListView lv = types.getListView();
		// Records of an unknown type such as Broken fall under Invalid. The Time list shows Alarm
		// before Wake Up, sorted by name.
		assertEquals(Arrays.asList("Time", "Sunset", "Manual", "IR Match", "Invalid"), items(lv.getAdapter()));
		lv.performItemClick(rows(lv).get(0), 0, 0);
		events evs = (events) next(types);
		assertEquals(Arrays.asList("Alarm", "Wake Up"), items(evs.getListView().getAdapter()));
	}

	@Test
	public void aTapRunsTheEventAndALongPressOpensItsDetail() {
		events evs = start(events.class, new Intent().putExtra("Type", "Manual"));
		ListView lv = evs.getListView();
		View row = rows(lv).get(0);
		assertEquals("All Off", ((TextView) row).getText().toString());
		lv.performItemClick(row, 0, 0);
		assertTrue(last().startsWith("RunEvent {EventName=All Off} -> OK"));
		Global.noToggle = true;
		int before = hs.log.size();
		lv.performItemClick(row, 0, 0);
		assertEquals(before, hs.log.size());

		// The flag is forced true, yet the name stays black until the detail's favorite box is
		// checked. The colour follows the box, not this flag.
		Global.DeviceIsFavorite = true;
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		Intent i = shadowOf(evs).getNextStartedActivity();
		assertEquals("All Off", i.getStringExtra("EventName"));
		eventdetails d = start(eventdetails.class, i);
		shadowOf(evs).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(Color.BLACK, ((TextView) row).getCurrentTextColor());
		((CheckBox) d.findViewById(R.id.EventFavorite)).setChecked(true);
		shadowOf(evs).receiveResult(i, Activity.RESULT_CANCELED, null);
		assertEquals(Color.MAGENTA, ((TextView) row).getCurrentTextColor());
	}

	@Test
	public void detailShowsTriggerAndActionsAndSetsEnabledRunAndFavorite() {
		eventdetails d = detail("Wake Up");
		assertEquals("Time", text(d, R.id.EventType));
		assertEquals("07:00 weekdays", text(d, R.id.EventTrigger));
		assertEquals(Arrays.asList("Kitchen lights on", "Coffee maker on", "Radio on"),
				items(((ListView) d.findViewById(R.id.EventAction)).getAdapter()));
		CheckBox enabled = (CheckBox) d.findViewById(R.id.EventEnabled);
		assertTrue(enabled.isChecked());
		enabled.setChecked(false);
		// Unchecking Enabled reaches the server at once, and its detail answer then shows false in
		// the third field.
		assertTrue(ask("GetEventDetail", "EventName", "Wake Up").startsWith("Wake Up\t0\tfalse"));
		d.findViewById(R.id.btnRunEvent).performClick();
		assertTrue(last().startsWith("RunEvent {EventName=Wake Up} -> OK"));

		CheckBox fav = (CheckBox) d.findViewById(R.id.EventFavorite);
		fav.setChecked(true);
		// The favorite is stored in the provider with type 3 and the event name in str1.
		// Unchecking the box removes it from the provider and from Global.favorites.
		android.database.Cursor c = d.getContentResolver().query(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI,
				null, "type=? AND str1=?", new String[] {"3", "Wake Up"}, null);
		assertEquals(1, c.getCount());
		fav.setChecked(false);
		assertFalse(Global.favorites.containsKey("Wake Up"));
		c = d.getContentResolver().query(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
	}

	@Test
	public void anIrTriggerShowsItsLabelAndMissingPartsShowPlainly() {
		assertEquals("TV,Mute", text(detail("TV Mode"), R.id.EventTrigger));
		assertEquals("Sunset", text(detail("Dusk"), R.id.EventTrigger));
		eventdetails alarm = detail("Alarm");
		assertEquals(Arrays.asList("No Action"), items(((ListView) alarm.findViewById(R.id.EventAction)).getAdapter()));
		eventdetails broken = detail("Broken");
		assertEquals("Invalid", text(broken, R.id.EventType));
		assertEquals(Arrays.asList("No Action"), items(((ListView) broken.findViewById(R.id.EventAction)).getAdapter()));
		eventdetails bare = detail("Bare");
		// With too few fields the detail's views are not shown, so EventName is absent, and a
		// toast quotes the reply.
		assertNull(bare.findViewById(R.id.EventName));
		assertEquals("Invalid data returned from GetEventDetail: Bare|7|true", lastToast());
	}
}
