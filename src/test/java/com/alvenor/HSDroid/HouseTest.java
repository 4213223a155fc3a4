package com.alvenor.HSDroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import homeseer.HomeSeer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app in Robolectric against the HomeSeer stand-in, started on a free port with the test
 * house (src/test/resources/homeseer/test-house.txt) and any extra records a test adds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HouseTest {
	protected HomeSeer hs;
	protected SharedPreferences prefs;

	/** Extra data records for this test class, added after the test house. */
	protected String[] extraRecords() {
		return new String[0];
	}

	@Before
	public void startHouse() throws Exception {
		resetStatics();
		List<String> lines = new ArrayList<String>(Files.readAllLines(Paths.get("src/test/resources/homeseer/test-house.txt")));
		lines.addAll(Arrays.asList(extraRecords()));
		useHouse(lines);
	}

	/** Starts the stand-in on these records, in place of any earlier one, and points the default configuration at it. */
	protected void useHouse(List<String> lines) throws Exception {
		if (hs != null)
			hs.stop();
		hs = new HomeSeer(lines, new PrintStream(new ByteArrayOutputStream()));
		hs.start(0);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("defaultConfiguration", "default").putString("configurations", "default")
				.putString("default/serverAddress", "127.0.0.1").putInt("default/serverPort", hs.port())
				.putString("default/serverUsername", "admin").putString("default/serverPassword", "secret")
				.putInt("default/serverTimeout", 2000).putFloat("DLLVersion", 1.05f).commit();
	}

	@After
	public void stopHouse() {
		hs.stop();
	}

	/** The app keeps its state in statics, which outlive one test in Robolectric's sandbox. */
	static void resetStatics() throws Exception {
		Global.globalsLoaded = false;
		Global.configList = null;
		Global.deviceList = null;
		Global.currentConfiguration = null;
		Global.lastIPAddress = null;
		Global.oldHSDroid = false;
		Global.DeviceIsFavorite = false;
		Global.remoteHotSpotData = new Global.HotSpotData[4][44];
		Global.labels = new String[4][44];
		for (String name : new String[] {"context", "fOut", "osw"}) {
			Field f = myLog.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field level = myLog.class.getDeclaredField("logLevel");
		level.setAccessible(true);
		level.set(null, -1);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		T act = c.setup().get();
		idle();
		return act;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the given one started, created and resumed. */
	protected static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list's row views, laid out by the adapter. */
	protected static List<View> rows(ListView lv) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(lv.getAdapter().getView(i, null, lv));
		return rows;
	}

	/** The commands the stand-in answered, in order. */
	protected List<String> commands() {
		List<String> cmds = new ArrayList<String>();
		synchronized (hs.log) {
			for (String line : hs.log)
				cmds.add(line.substring(0, line.indexOf(' ')));
		}
		return cmds;
	}

	protected String ask(String cmd, String... params) {
		java.util.Map<String, String> p = new java.util.LinkedHashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
			p.put(params[i], params[i + 1]);
		return hs.answer(cmd, p);
	}

	/**
	 * A new user's first start: the main screen opens Welcome, OK opens the preferences, the server
	 * dialog gets the address, port, user and password, and both screens return to the main screen.
	 */
	static mainScreen firstRun(String address, int port, String user, String password) {
		mainScreen main = start(mainScreen.class);
		Intent welcomeIntent = shadowOf(main).peekNextStartedActivity();
		Welcome welcome = (Welcome) next(main);
		welcome.findViewById(R.id.bntWelcomeOK).performClick();
		Intent prefsIntent = shadowOf(welcome).peekNextStartedActivity();
		HSDroidPreferences preferences = (HSDroidPreferences) next(welcome);
		shadowOf(preferences.getListView()).performItemClick(0);
		idle();
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.serverAddress)).setText(address);
		((EditText) dlg.findViewById(R.id.serverPort)).setText(String.valueOf(port));
		((EditText) dlg.findViewById(R.id.serverUsername)).setText(user);
		((EditText) dlg.findViewById(R.id.serverPassword)).setText(password);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		preferences.finish();
		shadowOf(welcome).receiveResult(prefsIntent, Activity.RESULT_CANCELED, null);
		shadowOf(main).receiveResult(welcomeIntent, Activity.RESULT_CANCELED, null);
		idle();
		return main;
	}

	/** The labels of the main screen's (or the music menu's) rows, both columns. */
	static List<String> labels(ListView lv) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			for (ItaData cell : (ItaData[]) lv.getAdapter().getItem(i))
				if (cell.label != null)
					labels.add(cell.label);
		return labels;
	}

	static List<String> items(ListAdapter a) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			items.add((String) a.getItem(i));
		return items;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stand-in's line for the latest request. */
	protected String last() {
		return hs.log.get(hs.log.size() - 1);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
