package com.alvenor.HSDroid;

import homeseer.HomeSeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: starts the HomeSeer stand-in on -Dhouse (default
 * stubs/homeseer/house.txt) and -Dport (default 8088), then runs the app as a new user would (with
 * -Duser and -Dpassword where the data file has users) and prints what the main screen lists. The
 * stand-in prints its own line for each request.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		HomeSeer hs = HomeSeer.load(System.getProperty("house", "stubs/homeseer/house.txt"), System.out);
		hs.start(Integer.getInteger("port", 8088));
		try {
			System.out.println("HomeSeer stand-in listening on 127.0.0.1:" + hs.port());
			HouseTest.resetStatics();
			mainScreen main = HouseTest.firstRun("127.0.0.1", hs.port(), System.getProperty("user", ""),
					System.getProperty("password", ""));
			if (main.getListView().getAdapter() == null) {
				System.out.println("The main screen lists nothing: the server refused or failed (see the lines above).");
				return;
			}
			System.out.println("Main screen:");
			for (String label : HouseTest.labels(main.getListView()))
				System.out.println("  " + label);
		} finally {
			hs.stop();
		}
	}
}
