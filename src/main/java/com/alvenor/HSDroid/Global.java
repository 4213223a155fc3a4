/*
 * Keeps the app's shared settings, favorites and HomeSeer access state in static fields, and sends
 * every server command through one blocking HTTP path. SetGlobals runs first: it loads preferences
 * and favorites and, if the current configuration has no server address, launches the Welcome
 * activity. Each command goes from the typed wrappers through SendHSCmdString, which URL-encodes
 * the parameters, then SendHSCmdWithParms, which scans the HTML reply. Under that, SendHSCmd picks
 * a configuration by local IP and opens the connection, and CreateWorker waits on a background
 * Worker. The connection, latch, reader and error are single static slots, so requests must not
 * overlap.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Global {
	/**
	 * Names of the stored configurations, split from the comma-separated "configurations"
	 * preference; SendHSCmd fills it on demand if SetGlobals has not run.
	 */
	public static ArrayList<String>	configList;
	public static ArrayList<String>	deviceList;
	/**
	 * Holds each favorite's display string as both key and value, so it works as a membership set;
	 * the key format is chosen per row type in SetGlobals.
	 */
	public static Hashtable<String, String>	favorites;
	/**
	 * Position in this array is the event type number that EventTypeStringToType returns, so
	 * entries must not be reordered; "Invalid" sits at index 14.
	 */
	public static final String[]	EventTypes = {"Time", "Sunrise", "Sunset",
			"X10", "Conditional", "Email", "Recurring", "Manual", "IR Match", "Security",
			"Phone", "Status Change", "Value Change", "Plug-in", "Invalid" };

	/**
	 * A rectangle given by its four edge coordinates; the no-argument constructor makes an
	 * all-zero rectangle.
	 */
	public static class button {
		float	top, left, bottom, right;
		
		public button(float t, float l, float b, float r) {
			this.top = t;
			this.left = l;
			this.bottom = b;
			this.right = r;
		}
		
		public button() {
			top = 0.0f;
			left = 0.0f;
			bottom = 0.0f;
			right = 0.0f;
		}
	}

	/**
	 * Carries the command string bound to one hotspot; the empty constructor leaves the command
	 * null.
	 */
	public static class HotSpotData {
		public String	command;

		public HotSpotData() {
		}

		public HotSpotData(String c) {
			command = c;
		}
	}

	private static final String tag = "global";
	public static String currentConfiguration;

	public static int logLevel;
	public static boolean globalsLoaded = false;
	public static boolean oldHSDroid = false;
	public static boolean welcomeMessageDisplayed = false; 
	public static String lastIPAddress;
	public static Float APKVersion, DLLVersion;
	
	public static boolean DeviceIsFavorite = false;

	/**
	 * Read by Alert to decide whether pressing OK finishes the activity; SendHSCmdWithParms sets
	 * it for the length of one request and restores it afterwards.
	 */
	private static boolean exitOnFailure = false;
	/**
	 * The activity of the most recent Alert; the OK handler reads this field when clicked, so a
	 * later Alert changes which activity it finishes.
	 */
	private static Activity mainAct = null;

	/**
	 * Set up by SendHSCmd and read by Worker on its own thread; CloseHSConnection disconnects
	 * whatever connection is stored here.
	 */
	private static HttpURLConnection urlConnection;
	private static CountDownLatch accessComplete;
	private static volatile String error;
	/**
	 * Result slot between Worker and the caller: a reader on success, null on any failure, with
	 * error holding the reason. Both are volatile because the worker thread writes them.
	 */
	private static volatile InputStreamReader in;
	
	// User Preferences
	public static boolean displayLoc1, displayLoc2, displayName, noToggle;
	
	private static float threadElapsedTime;
	private static long threadStartTime;

	/**
	 * Opens the response stream of the connection that SendHSCmd prepared. Every exit path counts
	 * down accessComplete, so CreateWorker's wait ends as soon as the worker finishes. A
	 * successful open leaves error untouched.
	 */
	public static class Worker implements Runnable {
		@Override
		public void run() {
			int 	cnt = 0;
			
			// Only a SocketTimeoutException gets another try, up to three attempts in all. With
			// the connect timeout set to ServerTimeout, that matches the ServerTimeout * 3 budget
			// in CreateWorker.
			while (cnt < 3) {
				try {
					if (logLevel >= 3)
						threadStartTime = SystemClock.elapsedRealtime();
					// getInputStream performs the connect and request, so this is the line that
					// blocks and may throw.
					Global.in = new InputStreamReader(urlConnection.getInputStream());
					Global.accessComplete.countDown();
					return;
				} catch (SocketTimeoutException e) {
					cnt++;
					if (logLevel >= 3) {
						myLog.d(tag, "Server Access attempt #" + cnt);
					}
				} catch (FileNotFoundException e) {
					// A FileNotFoundException thrown by getInputStream is reported to the user as
					// a failed server validation rather than as a missing page.
					if (logLevel >= 3)
						myLog.d(tag, "Server validation failed.");
					Global.error = "Server validation failed.";
					Global.in = null;
					Global.accessComplete.countDown();
					return;
				} catch (Exception e) {
					String msg = Log.getStackTraceString(e);
					
					if (msg == null) {
						msg = e.getMessage();
					}
					if (logLevel >= 3)
						myLog.d(tag, "Other exception in call to server: " + msg);
					Global.error = msg;
					Global.in = null;
					Global.accessComplete.countDown();
					return;
				}
			}
			// Reached only after three timeouts, so the message names the server as unavailable.
			if (cnt == 3) {
				if (logLevel >= 3)
					myLog.d(tag, "SocketTimeoutException in call to server");
				Global.error = "Homeseer not available";
				Global.in = null;
				Global.accessComplete.countDown();
			} else {
				Global.accessComplete.countDown();
			}
		}
	}

	static final int 	FAVCOLOR = 0xFFFF00FF;
	static final int 	BGCOLOR = 0xFFD3D3D3;
	static final int 	TEXTCOLOR = 0xFF000000;
	static final int	TYPE_DEVICE = 1;
	static final int	TYPE_THERMOSTAT = 2;
	static final int	TYPE_EVENT = 3;
	static final int	TYPE_IR = 4;

	static final int REMOTE_TYPE_NONE = 1;
	static final int REMOTE_TYPE_IR = 2;
	static final int REMOTE_TYPE_EVENT = 3;
	static final int REMOTE_TYPE_X10 = 4;
	/**
	 * Both arrays start with all entries null; code outside this class fills them.
	 */
	public static HotSpotData[][]	remoteHotSpotData = new HotSpotData[4][44];
	public static String[][] 		labels = new String[4][44];
	
	/**
	 * Must run before the other helpers rely on configList, favorites or the display flags, since
	 * it is what fills them. act must be able to run managedQuery and start an activity.
	 */
	public static void SetGlobals(Context mContext, Activity act) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String[]	configs;

		logLevel = settings.getInt("logLevel", 0);
		displayLoc1 = settings.getBoolean("displayLoc1", true);
		displayLoc2 = settings.getBoolean("displayLoc2", true);
		displayName = settings.getBoolean("displayName", true);
		noToggle = settings.getBoolean("noToggle", false);
		APKVersion = settings.getFloat("APKVersion", (float)0.0);
		DLLVersion = settings.getFloat("DLLVersion", (float)0.0);
		currentConfiguration = settings.getString("defaultConfiguration", "none");
		// With no "configurations" preference this gives a one-element list containing "default".
		configs = settings.getString("configurations", "default").split(",");
		configList = new ArrayList<String>();
		for (int i = 0; i < configs.length; i++) {
			configList.add(configs[i]);
		}
		// "none" means no configuration was ever chosen. The old unprefixed server settings are
		// copied under "default/" keys so later lookups by "<config>/key" find them, and the
		// timeout and port fall back to 3000 and 80.
		if (currentConfiguration.equals("none")) {
			currentConfiguration = "default";
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("defaultConfiguration", "default");
			editor.putString(currentConfiguration+"/serverAddress", settings.getString("serverAddress", null));
			editor.putString(currentConfiguration+"/serverUsername", settings.getString("serverUsername", null));
			editor.putString(currentConfiguration+"/serverPassword", settings.getString("serverPassword", null));
			editor.putInt(currentConfiguration+"/serverTimeout", settings.getInt("serverTimeout", 3000));
			editor.putInt(currentConfiguration+"/serverPort", settings.getInt("serverPort", 80));
			editor.commit();
		}
		// The cursor comes from managedQuery, so the activity manages its lifecycle and it is not
		// closed here.
		Cursor c = act.managedQuery(HomeseerMetaData.FavoritesMetaData.FAVORITES_CONTENT_URI, null, null, null, null);
		favorites = new Hashtable<String, String>(c.getCount());
		if (c.getCount() != 0) {
			if(c.moveToFirst()) {
				do {
					int		type = c.getInt(c.getColumnIndex("type"));
					String	s;
					
					// Device favorites are keyed as "str1: str2", while thermostat, event and IR
					// favorites use str1 alone. In a do-while, continue jumps to the moveToNext
					// test, so a bad row is skipped without ending the loop.
					switch (type) {
					case TYPE_DEVICE:
						s = c.getString(c.getColumnIndex("str1")) + ": " +
								c.getString(c.getColumnIndex("str2"));
						break;
					case TYPE_THERMOSTAT: case TYPE_EVENT: case TYPE_IR:
						s = c.getString(c.getColumnIndex("str1"));
						break;
					default:
						myLog.e(tag, "Bad type in favorites db: " + type);
						continue;
					}
					favorites.put(s, s);
				} while (c.moveToNext());
			}
		}
		// Check for existence of server address
		String ServerAddr = settings.getString(currentConfiguration+"/serverAddress", null);
		// Without an address no command can succeed, so the welcome screen is started for result;
		// globalsLoaded is still set to true.
		if (ServerAddr == null) {
			Intent intent = new Intent().setClass(act, Welcome.class);
			act.startActivityForResult(intent, 0);
		}
		globalsLoaded = true;
	}
	
	public static int GetLogLevel() {
		return logLevel;
	}

	/**
	 * Packs column 0 of consecutive old rows into two-column rows. For example, 5 old rows give
	 * ceil(5/2.0) = 3 new rows: [0,1], [2,3], [4, new ItaData]. Columns other than 0 of the old
	 * rows are ignored.
	 */
	public static ItaData[][] FoldITAData(ItaData[][] oldData) {
		int				old_inc = 0;
		ItaData[][]		newData = new ItaData[(int) Math.ceil(oldData.length/2.0)][2];
		
		// Initialize new array
		for (int i = 0; i < newData.length; i++) {
			newData[i][0] = new ItaData();
			newData[i][1] = new ItaData();
		}
		
		// old_inc advances twice per new row, and the bounds check keeps an odd final row from
		// reading past the end.
		for (int i = 0; i < newData.length; i++) {
			newData[i][0] = oldData[old_inc++][0];
			if (old_inc < oldData.length) {
				newData[i][1] = oldData[old_inc++][0];
			}
		}
		return newData;
	}

	/**
	 * Returns true only when an active network exists and reports connected; having no active
	 * network counts as not connected.
	 */
	public static boolean ConnectedToNetwork(Activity act) {
		boolean isConnected = false;
		ConnectivityManager connMgr = (ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			if (logLevel >= 4) {
				myLog.v(tag, "Could not find a NetworkInfo element");
			}
		} else {
			if (networkInfo.isConnected()) {
				isConnected = true;
				if (logLevel >= 4) {
					myLog.v(tag, "isConnected = true");
				}
			} else {
				if (logLevel >= 4) {
					myLog.v(tag, "isConnected = false");
				}
			}
		}
		return(isConnected);
	}

	/**
	 * Returns the first non-loopback address whose text has no colon, meaning the first IPv4
	 * address in interface enumeration order. It returns null if there is none or if enumeration
	 * throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						if (!ip.contains(":")) { // skip IPv6 addresses
							myLog.v(tag, "Local IP Address = " + ip);
							return ip;
						}
					}
				}
			}
		} catch (SocketException ex) {
			myLog.e(tag, "Failed getting local IP Address.  Error = " + Log.getStackTraceString(ex));
		}
		return null;
	}

	/**
	 * Any value passed for exit, even false, forces exitOnFailure to true, because only the length
	 * of the varargs array is checked.
	 */
	public static void Alert(Activity act, String title, String msg, boolean... exit) {
		final AlertDialog.Builder 	builder;
		final AlertDialog alertDialog;

		// Without the exit flag the caller's exitOnFailure stands. OK acts on it as it is now,
		// because SendHSCmdWithParms restores the flag once the request ends.
		if (exit.length != 0) {
			exitOnFailure = true;
		}
		final boolean exitOnOK = exitOnFailure;
		// The listener below captures exitOnOK, but it reads mainAct only when OK is clicked.
		mainAct = act;
		builder = new CustomAlertDialogBuilder(act);

		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog = builder.create();
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (exitOnOK) {
					mainAct.finish();
				}
			}
		});
		alertDialog.show();
	}

	private static Thread workerBee = null;
	/**
	 * Runs Worker on a new thread and blocks the caller until the worker finishes or the time
	 * budget runs out. It leaves its result in the static in and error fields for SendHSCmd to
	 * return.
	 */
	private static void CreateWorker(Activity act, int ServerTimeout) {
		workerBee = new Thread(new Worker(), "Worker Thread");
		accessComplete = new CountDownLatch(1);
		workerBee.start();
		// For example, ServerTimeout 1000 gives a 3000 ms budget, waited on in 250 ms slices.
		int maxWaitTime = ServerTimeout * 3;
		int x;
		// With a 3000 ms budget, x runs from 0 to 11. A completed latch or an interrupt breaks
		// with x * 250 still below the budget, so the timeout block below runs only when all 12
		// slices pass with no result.
		for (x = 0; ((x * 250) < maxWaitTime); x++) {
			try {
				if (accessComplete.await(250, TimeUnit.MILLISECONDS)) {
					if (logLevel >= 3) {
						threadElapsedTime = (SystemClock.elapsedRealtime() - threadStartTime) / 1000f;
						myLog.d(tag, String.format("Worker thread completed successfully in %f seconds", threadElapsedTime));
					}
					if (in == null) {
						myLog.d(tag, "Server access failed with: " + error);
						Alert(act, "Server Access", "Server access failed with: " + error);
					}
					break;
				}
			} catch (InterruptedException e) {
				if (logLevel >= 3) {
					myLog.d(tag, "Worker thread interrupted");
				}
				Alert(act, "Server Access", e.getMessage());
				workerBee.interrupt();
				error = "Server access failed";
				in = null;
				break;
			}
		}
		// Waited the full time without the worker finishing
		if ((x * 250) >= maxWaitTime) {
			// On timeout the worker is interrupted and the connection disconnected so its blocked
			// read can end, and the caller gets in == null.
			if (logLevel >= 3) {
				threadElapsedTime = (SystemClock.elapsedRealtime() - threadStartTime) / 1000;
				myLog.d(tag, String.format("Worker timed out after %f seconds", threadElapsedTime));
			}
			workerBee.interrupt();
			CloseHSConnection();
			Alert(act, "Server Access", "Timed out trying to access Server");
			error = "Server access timed out.";
			in = null;
			workerBee = null;
		}
	}

	/**
	 * Returns a reader on the server's reply, or null after showing an alert. Network and IP
	 * failures use the exit form of Alert, so OK finishes the activity. The connection stays open
	 * for the caller to read and then close through CloseHSConnection.
	 */
	public static InputStreamReader SendHSCmd(Activity act, String cmd) {
		// //////////////////////////////////////////////////////////////////////////////////
		// Get Configuration Information
		// //////////////////////////////////////////////////////////////////////////////////
		Context context = act.getBaseContext();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// //////////////////////////////////////////////////////////////////////////////////
		// Check and see if we can access Homeseer
		// //////////////////////////////////////////////////////////////////////////////////
		if (!ConnectedToNetwork(act)) {
			Alert(act, "No Connectivity", "No connection to network found.", true);
			return null;
		} else {
			String temp = getLocalIpAddress();
			if (temp == null) {
				Alert(act, "No Connectivity", "Could not get IP Address", true);
				return null;
			}
			// The configuration is chosen again only when the local IP changes. lastIPAddress is
			// stored before matching, so a failed match is not retried until the IP changes once
			// more.
			if (!temp.equals(lastIPAddress)) {
				String defaultConfig = null;
				String pickedConfig = settings.getString("defaultConfiguration", "none");
				boolean foundIt = false;

				lastIPAddress = temp;
				if (configList == null) {
					String configurations = settings.getString("configurations", "default");
					String[] configs = configurations.split(",");

					configList = new ArrayList<String>();
					for (int i = 0; i < configs.length; i++) {
						configList.add(configs[i]);
					}
				}
				for (String s : configList) {
					// A configuration with an "/IPRoot" equal to the local IP wins at once.
					// Configurations without one are fallback candidates, and once the candidate
					// equals the stored default name later ones cannot replace it. For example,
					// configs "home,work" with no IPRoot and default "home" keep "home"; with
					// default "none" the last one, "work", is used.
					String configIP = settings.getString(s+"/IPRoot", null);
					if (configIP == null) {
						if (!pickedConfig.equals(defaultConfig))
							defaultConfig = s;
					} else if (configIP.equals(lastIPAddress)) {
						foundIt = true;
						currentConfiguration= s;
						myLog.v(tag, "Switching to configuration "+ s + " because connected to IP address " + lastIPAddress);
						break;
					}
				}
				if (!foundIt) {
					if (defaultConfig == null) {
						myLog.e(tag, "Could not find config that matched current IP or default config.");
					} else {
						currentConfiguration = defaultConfig;
					}
				}
			}
		}
		// This covers a request made before SetGlobals when the IP did not trigger a selection
		// above.
		if (currentConfiguration == null) {
			currentConfiguration = settings.getString("defaultConfiguration", "none");
		}
		String ServerAddr = settings.getString(currentConfiguration+"/serverAddress", null);
		String UserName = settings.getString(currentConfiguration+"/serverUsername", "");
		String Password = settings.getString(currentConfiguration+"/serverPassword", "");
		int ServerTimeout = settings.getInt(currentConfiguration+"/serverTimeout", 1000);
		int ServerPort = settings.getInt(currentConfiguration+"/serverPort", 80);

		// Only the address can be null here, because the username and password lookups default to
		// empty strings.
		if (ServerAddr == null || UserName == null || Password == null) {
			Alert(act, "Homeseer Server Access", "Server info not supplied.  Go to Server Preferences.");
			return null;
		}

		// //////////////////////////////////////////////////////////////////////////////////
		// OK to make the call to Homeseer
		// //////////////////////////////////////////////////////////////////////////////////
		try {
			// cmd is placed unencoded after "?", so callers pass an already-built query such as
			// "cmd=GetPlaylists".
			URL url = new URL("http://" + ServerAddr + ":" + ServerPort + "/hsdroid2" + "?" + cmd);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Builds an HTTP Basic Authorization header from base64 of "user:password"; NO_WRAP
			// keeps the encoded value on one line, as a header needs.
			String urlParameters = UserName+":"+Password;
		    byte[] bytes = urlParameters.getBytes();
		    urlParameters = Base64.encodeToString(bytes, Base64.NO_WRAP);
		    urlConnection.addRequestProperty("Authorization", "Basic " + urlParameters);
			urlConnection.addRequestProperty("Connection", "Close");
			urlConnection.setConnectTimeout(ServerTimeout);
			// Only the connect timeout is set here, while CreateWorker bounds the total wait at
			// three times that value.
			CreateWorker(act, ServerTimeout);
			return(in);
		} catch (Exception e) {
			Alert(act, "Homeseer Server Access", "Failed accessing server with: " + e.getMessage());
		}
		return null;
	}

	/**
	 * parms come in (prefix, value) pairs. For example, "&Name=", "Porch Light" adds
	 * "&Name=Porch+Light". Pairs whose value is null are dropped, and an odd count returns null
	 * without sending anything.
	 */
	public static String SendHSCmdString(Activity act, String cmd, boolean onFailure, String ... parms) {
		String	hsParms = null, ret;
		
		StringBuilder sb = new StringBuilder();

		if ((parms != null) && (parms.length > 0)) {
			if ((parms.length % 2) != 0) {
				myLog.e(tag, "Unmatched parms passed to SendHSCmdString");
				return null;
			}
			for (int i = 0; i < parms.length; i+=2) {
				if ((parms[i+1] != null) && (parms[i+1] != "")) {
					sb.append(parms[i] + URLEncoder.encode(parms[i+1]));
				}
			}
			if (sb.length() > 0) {
				hsParms = sb.toString();
			}
		}
		// A null result becomes an error string, so apart from the odd-count case callers always
		// get a non-null string.
		ret = SendHSCmdWithParms(act, cmd, onFailure, hsParms);
		if (ret == null)
			ret = "Error: No data returned from HomeSeer";
		return(ret);
	}

	/**
	 * Sends "cmd=<cmd><hsCmd>" and returns the line that follows the server's matching span tag.
	 * It returns an "Error: ..." string on a known failure, or null when the request failed
	 * without recording an error.
	 */
	public static String SendHSCmdWithParms(Activity act, String cmd, boolean onFailure, String hsCmd) {
		InputStreamReader in;
		BufferedReader br = null;
		String s1 = null;
		// The caller's exitOnFailure is saved and put back on every return path, so Alerts raised
		// during this request use onFailure.
		boolean saveExitOnFailure = exitOnFailure;
		StringBuilder sb = new StringBuilder();
		
		exitOnFailure = onFailure;
		// Cleared so that an error left from an earlier request is not reported for this one.
		error = null;
		if (hsCmd == null) {
			in = Global.SendHSCmd(act, ("cmd=" + cmd));
		} else {
			in = Global.SendHSCmd(act, ("cmd=" + cmd + hsCmd));
		}
		// error is set only by the worker path. Failures caught earlier in SendHSCmd, such as no
		// network, leave it null, so the result is null.
		if (in == null) {
			CloseHSConnection();
			exitOnFailure = saveExitOnFailure;
			if (error != null) {
				s1 = "Error: " + error;
			}
			return(s1);
		} else {
			try {
				br = new BufferedReader(in);
				
				String	s;
				while ((s = br.readLine()) != null) {
					sb.append(s + "/n");
					// The wanted value is the line right after the opening "<span id=<cmd>>" line;
					// the scan stops at the first match.
					if (s.startsWith("<span id=" + cmd + ">")) {
						s1 = br.readLine();
						break;
					}
					if (s.contains("Guests are not authorized to access this feature")) {
						s1 = "Error: Guest accounts cannot use HSDroid.";
						break;
					}
				}
				// s is null only when the reader ran out without a match or guest message; both
				// break paths leave it non-null.
				if (s == null) {
					myLog.v(tag, "Couldn't parse webpage: " + sb.toString());
					s1 = "Error: Could not parse webpage.";
				}
			} catch (Exception e) {
				myLog.e(tag, "Failed reading from Homeseer: " + e.getMessage());
			} finally {
				try {
					CloseHSConnection();
					if (br != null)
						br.close();
					if (in != null)
						in.close();
				} catch (Exception e) {
					myLog.e(tag, "Failed closing readers: " + e.getMessage());
				}
				// Restored in finally so that read exceptions also put back the caller's setting.
				exitOnFailure = saveExitOnFailure;
			}
		}
		return(s1);
	}
	
	/**
	 * Safe to call more than once; it only disconnects the shared connection and does not clear
	 * the field.
	 */
	public static void CloseHSConnection() {
		if (Global.urlConnection != null) {
			Global.urlConnection.disconnect();
		}
	}

	public static String SetDeviceStatus (Activity act, String devName, String State) {
		return SendHSCmdString(act, "DeviceSetStatus", false, "&Name=", devName, "&State=", State);
	}

	/**
	 * Any amt of zero or below sends the step-down command. Success means a non-null reply that
	 * does not start with "Error:".
	 */
	public static boolean SetThermostat (Activity act, String name, int number, int amt) {
		String s = SendHSCmdString(act, (amt > 0) ? "ThermostatUp1" : "ThermostatDown1", false, "&Name=", 
				name, "&Number=", (String.format("%d", number)));
		if ((s != null) && !s.startsWith("Error:"))
			return true;
		else
			return false;
	}

	public static String GetThermostat(Activity act, String name, int number) {
		String s = Global.SendHSCmdString(act, "GetThermostat", true, "&Plugin=", name, "&Number=", String.valueOf(number));
		return s;
	}

	public static String GetArtists (Activity act, String Genre) {
		String s;
		if (Genre == null) {
			s = SendHSCmdString(act, "GetArtists", true);
		} else {
			s = SendHSCmdString(act, "GetArtists", true, "&Genre=", Genre);			
		}
		return s;
	}

	public static String GetAlbums (Activity act, String Artist) {
		String s;
		if (Artist == null) {
			s = SendHSCmdString(act, "GetAlbums", true);
		} else {
			s = SendHSCmdString(act, "GetAlbums", true, "&Artist=", Artist);			
		}
		return s;
	}

	public static String GetTracks (Activity act, String Artist, String Album) {
		String s;
		if (Artist == null && Album == null) {
			s = SendHSCmdString(act, "GetTracks", true);
		} else if (Artist != null && Album == null) {
			s = SendHSCmdString(act, "GetTracks", true, "&Artist=", Artist);			
		} else if (Artist == null && Album != null) {
			s = SendHSCmdString(act, "GetTracks", true, "&Album=", Album);			
		} else {
			s = SendHSCmdString(act, "GetTracks", true, "&Artist=", Artist, "&Album=", Album);
		}
		return s;
	}

	public static String GetPlaylists (Activity act) {
		String s = SendHSCmdString(act, "GetPlaylists", true);
		return s;
	}

	public static String GetPlaylistTracks(Activity act, String name) {
		String s = SendHSCmdString(act, "GetPlaylistTracks", true, "&Playlist=", name);
		return s;
	}

	/**
	 * type picks the play command. Error replies are logged and turned into null, and an unknown
	 * type returns null without contacting the server.
	 */
	public static String PlayMusic(Activity act, String type, String name) {
		String s;
		
		if (type.equals("Artist")) {
			s = SendHSCmdString(act, "PlayArtist", false, "&Artist=", name);
			if (s.startsWith("Error:")) {
				myLog.e(tag, "PlayArtist failed with: " + s);
			}
		} else if (type.equals("Album")) {
			s = SendHSCmdString(act, "PlayAlbum", false, "&Album=", name);
			if (s.startsWith("Error:")) {
				myLog.e(tag, "PlayAlbum failed with: " + s);
			}
		} else if (type.equals("Genre")) {
			s = SendHSCmdString(act, "PlayGenre", false, "&Genre=", name);
			if (s.startsWith("Error:")) {
				myLog.e(tag, "PlayGenre failed with: " + s);
			}
		} else if (type.equals("Playlist")) {
			s = SendHSCmdString(act, "PlayPlaylist", false, "&Playlist=", name);
			if (s.startsWith("Error:")) {
				myLog.e(tag, "PlayPlaylist failed with: " + s);
			}
		} else {
			myLog.e(tag, "Invalid type for PlayMusic: " + type);
			return null;
		}
		if (s.startsWith("Error:"))
			return null;
		return s;
	}

	/**
	 * Success is an "OK" reply or a null one; any other string is logged and gives false.
	 */
	public static boolean RunEvent (Activity act, String name) {
		String s = SendHSCmdString(act, "RunEvent", false, "&EventName=", name);
		if ((s != null) && (s.compareTo("OK") != 0)) {
			myLog.e(tag, s);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With exactly three fields they are location 1, location 2 and name. With more, the first
	 * field is skipped and the next three are used. Empty or "No Location" parts are left out, and
	 * the display flags choose which parts appear.
	 */
	public static String CreateDeviceName (String[] fields) {
		StringBuilder sb = new StringBuilder();
		String s;
		int base;
		
		if (fields == null) {
			myLog.e(tag, "CreateDeviceName called with null parameter");
			s = "";
		} else if (fields.length < 3) {
			myLog.e(tag,"CreateDeviceName called with only " + fields.length + " parameters");
			s = "";
		} else {
			if (fields.length == 3)
				base = 0;
			else
				base = 1;
			if (Global.displayLoc1) {
				if ((fields[base].length() != 0) && !fields[base].equals("No Location"))
					sb.append(fields[base]);
			}
			if (Global.displayLoc2) {
				if ((fields[base + 1].length() != 0) && !fields[base + 1].equals("No Location")) {
					if (sb.length() > 0) {
						sb.append("/" + fields[base + 1]);
					} else {
						sb.append(fields[base + 1]);
					}
				}
			}
			if (Global.displayName) {
				// The ": " separator follows the flags, not whether a location was written. For
				// example, displayLoc1 on with an empty location gives ": Lamp".
				if (Global.displayLoc1 || Global.displayLoc2) {
					sb.append(": " + fields[base + 2]);
				} else {
					sb.append(fields[base + 2]);
				}
			}
			if (sb.length() == 0)
				s = "No Name";
			else
				s = sb.toString();
		}
		return s;
	}

	/**
	 * Same layout as CreateDeviceName but ignores the display flags and always ends with ": name".
	 * For example, {"Kitchen", "No Location", "Lamp"} gives "Kitchen: Lamp".
	 */
	public static String CreateDeviceFullName(String[] parm) {
		StringBuilder sb = new StringBuilder();
		String s;
		int base;

		if (parm == null) {
			myLog.e(tag, "Bad parameter passed into CreateDeviceFullName.  parameter = null");
			s = "";
		} else if (parm.length < 3  || parm[0] == null || parm[1] == null || parm[2] == null) {
			myLog.e(tag, "Bad parameter passed into CreateDeviceFullName.  Array length = " + parm.length);
			s = "";
		} else {
			// Only a length of exactly 4 shifts the base to 1; a length of 3, or of 5 or more,
			// reads from index 0.
			if (parm.length == 4) {
				base = 1;
				if (parm[3] == null) {
					myLog.e(tag, "Bad parameter passed into CreateDeviceFullName.  Array length = " + parm.length);
					return "";
				}
			} else
				base = 0;
			if ((parm[base].length() != 0) && !parm[base].equals("No Location"))
				sb.append(parm[base]);
			if ((parm[base + 1].length() != 0) && !parm[base + 1].equals("No Location")) {
				if (sb.length() > 0) {
					sb.append("/" + parm[base + 1]);
				} else {
					sb.append(parm[base + 1]);
				}
			}
			sb.append(": " + parm[base + 2]);
			if (sb.length() == 0)
				s = "No Name";
			else
				s = sb.toString();
		}
		return s;
	}

	/**
	 * Returns the index into EventTypes of an exact, case-sensitive match, or -1 if none matches.
	 * A null parm would throw rather than return -1.
	 */
	public static int EventTypeStringToType(String parm) {
		for (int i=0; i<EventTypes.length; i++) {
			if (parm.equals(EventTypes[i])) {
				return i;
			}
		}
		myLog.e(tag, "Couldn't find index for EventType " + parm);
		return -1;
	}
}
