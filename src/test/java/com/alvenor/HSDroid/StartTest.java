/*
 * Tests the main screen. After the startup requests GetVersions, SendModel and GetCaps2, it lists
 * the rows the server's data supports, and each row starts its screen. It also covers the
 * landscape two-column layout, where the touched side picks the item, and the Voice Command row,
 * which appears once a speech recognizer resolves.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends HouseTest {
	/**
	 * The full row list for the default house data, also used by PreferencesTest.
	 */
	static final List<String> ALL = Arrays.asList("Locations", "Devices", "Events", "Remote Control", "Thermostats", "IR",
			"Music", "Favorites");

	@Test
	public void mainScreenListsWhatTheServerHasAndEachRowOpensItsScreen() {
		mainScreen main = start(mainScreen.class);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
		// Starting the app installs ACRA's ErrorReporter as the default uncaught-exception
		// handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof org.acra.ErrorReporter);
		ListView lv = main.getListView();
		assertEquals(ALL, labels(lv));
		assertEquals(Arrays.asList("GetVersions", "SendModel", "GetCaps2"), commands());
		Class<?>[] screens = {locations.class, devices.class, eventsList.class, remotecontrol.class, thermostats.class,
				irList.class, Music.class, favorites.class};
		List<View> rows = rows(lv);
		for (int i = 0; i < screens.length; i++) {
			lv.performItemClick(rows.get(i), i, i);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void optionalRowsFollowTheServersCapabilities() throws Exception {
		// A house with only one device record lacks Thermostats, IR and Music, so those rows are
		// dropped.
		useHouse(Arrays.asList("device\tKitchen\t\tLamp\tA\t1\tLamp\tOn"));
		mainScreen main = start(mainScreen.class);
		assertEquals(Arrays.asList("Locations", "Devices", "Events", "Remote Control", "Favorites"), labels(main.getListView()));
	}

	@Test
	public void sidewaysTheRowsFoldIntoTwoColumnsAndATapPicksTheSideTouched() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Rotating before start folds the eight labels into four two-cell rows.
		shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		mainScreen main = start(mainScreen.class);
		ListView lv = main.getListView();
		assertEquals(4, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(1, null, lv);
		assertTrue(row instanceof TableLayout);
		int width = wm.getDefaultDisplay().getWidth();
		long t = SystemClock.uptimeMillis();
		// onTouch records where the finger went down. Near the right edge, row 1 opens its right
		// item, Remote Control (label 3); near the left edge, it opens Events (label 2).
		main.onTouch(lv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, 10, 0));
		lv.performItemClick(row, 1, 1);
		assertEquals(remotecontrol.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onTouch(lv, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.performItemClick(row, 1, 1);
		assertEquals(eventsList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void voiceCommandShowsWithARecognizerAndShowsTheServersAnswer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new android.content.pm.ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.speech";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		mainScreen main = start(mainScreen.class);
		List<String> labels = labels(main.getListView());
		// With a recognizer registered, Voice Command takes index 7, ahead of Favorites.
		assertEquals("Voice Command", labels.get(7));
		ListView lv = main.getListView();
		lv.performItemClick(rows(lv).get(7), 7, 7);
		Intent speech = shadowOf(main).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The first result matches no command and the second runs Wake Up, so one unmatched result
		// does not stop the rest.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("we cup", "run wake up")));
		shadowOf(main).receiveResult(speech, android.app.Activity.RESULT_OK, heard);
		idle();
		assertEquals("Ran event Wake Up", lastToast());
		shadowOf(main).receiveResult(speech, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("hello"))));
		// A result list with no known command produces an error toast.
		assertTrue(lastToast().startsWith("Error: No command recognized"));
	}
}
