/*
 * Drives the IR screens through the shared HouseTest setup. In irList, the first row opens every
 * command and the second opens a device list whose rows open that device's commands. On a command
 * list a tap sends the command to the server, and a long press toggles the row as a favourite,
 * shown by its text colour.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class IrTest extends HouseTest {
	@Test
	public void allAndByDeviceListTheLabelsATapSendsALongPressMakesAFavorite() {
		irList menu = start(irList.class);
		ListView lv = menu.getListView();
		// Row 0 opens the combined list, so the commands of every device appear in one list.
		lv.performItemClick(rows(lv).get(0), 0, 0);
		irCommands all = (irCommands) next(menu);
		assertEquals(Arrays.asList("TV,Power", "TV,Mute", "Tuner,Power"), items(all.getListAdapter()));

		lv.performItemClick(rows(lv).get(1), 1, 1);
		irCommandsDevices devs = (irCommandsDevices) next(menu);
		ListView dl = devs.getListView();
		assertEquals(Arrays.asList("TV", "Tuner"), items(dl.getAdapter()));
		dl.performItemClick(rows(dl).get(0), 0, 0);
		irCommands tv = (irCommands) next(devs);
		ListView cl = tv.getListView();
		assertEquals(Arrays.asList("TV,Power", "TV,Mute"), items(cl.getAdapter()));

		View mute = rows(cl).get(1);
		cl.performItemClick(mute, 1, 1);
		assertTrue(last().startsWith("SendIRCommand {IRCommand=TV,Mute} -> OK"));
		// The first long press marks Mute. Both the held view and a freshly fetched row must carry
		// the favourite colour, while the Power row keeps the plain one.
		cl.getOnItemLongClickListener().onItemLongClick(cl, mute, 1, 1);
		assertEquals(0xffff00ff, ((TextView) mute).getCurrentTextColor());
		assertEquals(0xffff00ff, ((TextView) rows(cl).get(1)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) rows(cl).get(0)).getCurrentTextColor());
		// A second long press on the same row undoes the favourite and restores the plain colour.
		cl.getOnItemLongClickListener().onItemLongClick(cl, mute, 1, 1);
		assertEquals(0xff000000, ((TextView) rows(cl).get(1)).getCurrentTextColor());
	}
}
