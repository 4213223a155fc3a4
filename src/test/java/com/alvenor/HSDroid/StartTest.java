package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends HouseTest {
	@Test
	public void mainScreenListsWhatTheServerHas() {
		mainScreen main = start(mainScreen.class);
		ListView lv = main.getListView();
		String[] labels = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((ItaData[]) lv.getAdapter().getItem(i))[0].label;
		assertEquals(Arrays.asList("Locations", "Devices", "Events", "Remote Control", "Thermostats", "IR", "Music",
				"Favorites"), Arrays.asList(labels));
		assertTrue(commands().containsAll(Arrays.asList("GetVersions", "SendModel", "GetCaps2")));
	}
}
