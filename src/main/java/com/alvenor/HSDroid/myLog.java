/*
 * Provides static, app-wide logging with five levels. Each message can go to logcat or a toast,
 * and also to a private file. The first call to any logging method loads the level and output
 * choices from shared preferences and opens a new log file. Later, setDefaults can change those
 * choices, dumpLog reads the file back, and ClearLog empties it. All of them share one static
 * writer, and the methods that touch it are synchronized.
 */
package com.alvenor.HSDroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

public class myLog {
    /**
     * Levels run from ERROR at 0 to VERBOSE at 4. A message is kept when the current level is at
     * least the message's level, so level DEBUG (3) keeps e, w, i and d but not v.
     */
    final static int ERROR = 0, WARNING = ERROR+1, INFO = WARNING+1, DEBUG = INFO+1;
    final static int VERBOSE = DEBUG+1;
    /**
     * -1 marks the level as not yet loaded; getLogLevel reads preferences only while it holds this
     * value.
     */
    private static int logLevel = -1;	// set value to be unknown to start so can initialize
    private static boolean logToLogcat;
    final static String logFilename = "HSDroid.log";
    public static boolean msgLogged, errorLogged;
    private static boolean saveLogToFile;
    private static FileOutputStream fOut = null;
    private static OutputStreamWriter osw = null;
    private static Context context = null;

    /**
     * Toasts are shown only when this returns true, so messages from background threads reach only
     * logcat or the file.
     */
    private static boolean IsUIThread() {
    	return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }
    
    public static void silent (String s) {
    	getLogLevel();
    	// The message is written to the file whatever the level, and nothing is shown on screen.
    	writeToFile("Notify: ", s);
    }
    
    public static void i(String tag, String s) {
    	getLogLevel();
        if (logLevel >= INFO) {
        	// Tabs, which plug-in replies use as separators, are turned into "|" so each entry
        	// stays on one readable line.
        	s = s.replace("\t", "|");
        	if (logToLogcat)
        		Log.i(tag, s);
        	else if (IsUIThread())
        	{
            	Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
            	toast.show();        	
        	}
           	msgLogged = true;
            writeToFile(tag, s);
        }
    }

    public static void v(String tag, String s) {
    	getLogLevel();
        if (logLevel >= VERBOSE) {
        	s = s.replace("\t", "|");
        	if (logToLogcat)
        		Log.v(tag, s);
        	else if (IsUIThread())
        	{
            	Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
            	toast.show();        	
        	}
           	msgLogged = true;
            writeToFile(tag, s);
        }
    }

    public static void d(String tag, String s) {
    	getLogLevel();
        if (logLevel >= DEBUG) {
        	s = s.replace("\t", "|");
        	if (logToLogcat)
        		Log.d(tag, s);
        	else if (IsUIThread())
        	{
            	Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
            	toast.show();        	
        	}
           	msgLogged = true;
            writeToFile(tag, s);
        }
    }

    public static void w(String tag, String s) {
    	getLogLevel();
        if (logLevel >= WARNING) {
        	s = s.replace("\t", "|");
        	if (logToLogcat)
        		Log.w(tag, s);
        	else if (IsUIThread())
        	{
            	Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
            	toast.show();        	
        	}
           	msgLogged = true;
            writeToFile(tag, s);
        }
    }

    public static void trace(String tag, String s) {
    	getLogLevel();
    	// Writes to the file whatever the level, sets errorLogged and shows nothing.
    	s = s.replace("\t", "|");
    	errorLogged = true;
        writeToFile(tag, s);
    }
    public static void e(String tag, String s) {
    	getLogLevel();
    	// ERROR is 0, so errors pass at every level of zero or more, including the preference
    	// default.
    	if (logLevel >= ERROR) {
	    	s = s.replace("\t", "|");
	    	if (logToLogcat)
	    		Log.e(tag, s);
        	else if (IsUIThread())
        	{
            	Toast toast=Toast.makeText(context, s, Toast.LENGTH_LONG);
            	toast.show();        	
        	}
	    	errorLogged = true;
	    	writeToFile(tag, s);
    	}
    }
    
    public static synchronized void getLogLevel() {
    	if (context == null)
    		context = MyApp.getContext();
	    // Preferences are read only once. After that, setDefaults is the only thing that changes
	    // these values.
	    if (logLevel == -1) {	// Need to initialize from the preferences
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	        logLevel = settings.getInt("logLevel", ERROR);
	        logToLogcat = settings.getBoolean("logToLogcat", false);
	        saveLogToFile = settings.getBoolean("saveLogToFile", true);
	    }
    	// Open the log if it hasn't been opened yet.
    	if (saveLogToFile && fOut == null) {
    		// The previous file is deleted before opening, so each process starts a new log.
    		context.deleteFile(logFilename);
    		try {
    			fOut = context.openFileOutput(logFilename,Context.MODE_PRIVATE);
    			osw = new OutputStreamWriter(fOut);
    		}
    		catch (Exception e) {
            	if (IsUIThread())
            	{
	        		Toast toast=Toast.makeText(context, "Creating file failed.", Toast.LENGTH_LONG);
	        		toast.show();
            	}
    		}
    	}
	}
    
    private static synchronized void writeToFile(String tag, String s) {
    	if (saveLogToFile) {
    		try {
	    		// The time uses a 12-hour clock with no date, so entries from different days or
	    		// from AM and PM can look the same.
	    		String now = (String) DateFormat.format("hh:mm:ss", new Date());
    			osw.write(now +": " + tag + ": " + s + "\n" );
	    		// Each entry is flushed at once, so dumpLog can read everything written so far.
	    		osw.flush();
	    	}
	    	catch (Exception e) {
	        	if (IsUIThread())
	        	{
		    		Toast toast=Toast.makeText(context, "Creating file failed.", Toast.LENGTH_LONG);
		    		toast.show();
	        	}
	    	}
    	}
    }
    
    public static synchronized void setDefaults(int level, boolean saveToFile, boolean logcat) {
    	// The file is touched only when file logging changes. Switching it on deletes and
    	// recreates the log; switching it off closes the streams.
    	if (saveLogToFile != saveToFile) {		// need to do something with the file
    		if (saveLogToFile) {	// user no longer wants to save file
    			try {
	    			osw.close();
	    			fOut.close();
    			}
    			catch (Exception e) {
    	        	if (IsUIThread())
    	            {
    	            	Toast toast=Toast.makeText(context, "Could not close log files.  Error = " + e.getMessage(),
    	            			Toast.LENGTH_LONG);
    	            	toast.show();        	
    	            }
    			}
    		}
    		else {	// need to open it
        		if (context == null)
        			context = MyApp.getContext();
        		context.deleteFile(logFilename);
        		try {
        			fOut = context.openFileOutput(logFilename,Context.MODE_PRIVATE);
        			osw = new OutputStreamWriter(fOut);
        		}
        		catch (Exception e) {
                	if (IsUIThread())
                	{
    	        		Toast toast=Toast.makeText(context, "Creating file failed.", Toast.LENGTH_LONG);
    	        		toast.show();
                	}
        		}
    		}
    	}
    	// Setting the level here also ends the -1 state, so preferences are not read again after
    	// this call.
    	logLevel = level;
    	saveLogToFile = saveToFile;
    	logToLogcat = logcat;
    }
    
    public static synchronized ArrayList<String> dumpLog() {
    	ArrayList<String>lines = new ArrayList<String>();
		FileInputStream fIn = null;
		InputStreamReader isr = null;
    	BufferedReader br = null;
    	String line = null;
    	if (!saveLogToFile) {
    		// A null return means file logging is off, which callers check for.
    		lines = null;
    	}
    	else {
	    	try {
	    		// The writer is closed before reading so all buffered text is on disk. The file is
	    		// reopened in append mode afterwards so writing can continue where it stopped.
	    		osw.close();
	    		fOut.close();
	    		fIn = context.openFileInput(logFilename);
	    		isr = new InputStreamReader(fIn);
				br = new BufferedReader(isr);
			}
			catch (Exception e) {
	        	if (IsUIThread())
	            {
	            	Toast toast=Toast.makeText(context, "Failed closing log file and re-opening for read.  Logging to file disabled.",
	            			Toast.LENGTH_LONG);
	            	toast.show();        	
	            }
	        	saveLogToFile = false;
			}
	    	try {
	    		line = br.readLine();
	    		// The loop adds the previous line while more input is ready. For a file "a\nb\n",
	    		// it adds "a" in the loop, then "b" is added after the loop.
	    		while (br.ready()) {
		    		lines.add(line);
		    		line = br.readLine();
	    		}
	    	}
	    	catch (Exception e) {
	        	if (IsUIThread())
	        	{
	        		Toast toast=Toast.makeText(context, "Failed reading log file.", Toast.LENGTH_LONG);
	        		toast.show();  
	        	}
	    	}
	    	// Still need to handle the last line which probably didn't return when readline was called
	    	if (line != null) {
	    		lines.add(line);
	    	}
	    	// Close the file and reopen for write.
    		try {
    			br.close();
    			isr.close();
    			fIn.close();
    			// MODE_APPEND keeps the lines just read, so dumping leaves the log as it was.
    			fOut = context.openFileOutput(logFilename,Context.MODE_APPEND);
    			osw = new OutputStreamWriter(fOut);
    		}
    		catch (Exception e) {
	        	if (IsUIThread())
	            {
	            	Toast toast=Toast.makeText(context, "Failed closing log file and re-opening for write.  Logging to file disabled.",
	            			Toast.LENGTH_LONG);
	            	toast.show();        	
	            }
	        	saveLogToFile = false;
    		}
    	}
    	return(lines);
    }
    
    public static synchronized void ClearLog() {
    	try {
    		osw.close();
    		fOut.close();
    		// Reopening without append truncates the file, which is what empties the log.
    		fOut = context.openFileOutput(logFilename,Context.MODE_PRIVATE);
    		osw = new OutputStreamWriter(fOut);
    	}
    	catch (Exception e) {
        	if (IsUIThread())
            {
            	Toast toast=Toast.makeText(context, "Failed closing and re-opening file: " + e.getMessage(),
            			Toast.LENGTH_LONG);
            	toast.show();        	
            }
    		
    	}
    }
}
