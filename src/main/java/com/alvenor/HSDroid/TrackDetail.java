/*
 * Shows the track playing on the server with its artist, album, a countdown of time remaining and
 * playback buttons. onCreate can start a track named in the intent extras, and onResume calls
 * SetTrack to query GetTrackDetail and fill the views. While the server reports playing, SetTrack
 * posts the updateTime runnable once a second. The cancelled flag stops that runnable, paused
 * records whether play should resume rather than restart, and the static view, activity and
 * minute/second counters are shared between the activity and the runnable. Button clicks send
 * music commands, and track changes or play call SetTrack again to refresh the display.
 */
package com.alvenor.HSDroid;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class TrackDetail extends Activity implements OnClickListener {
	/**
	 * Checked at the start of each tick; onPause, onDestroy and SetTrack set it so that no further
	 * tick reposts itself.
	 */
	private volatile boolean cancelled;
	private volatile boolean paused;
	private String track;
	private String album;
	private String artist;
	/**
	 * The time-remaining view that the countdown writes to and posts itself on; SetTrack sets it,
	 * so it is null until the first successful query.
	 */
	static TextView mtv;
	static Activity mActivity;
	static int minutes;
	static int seconds;
	static int totSeconds;
	static final String tag = "TrackDetail";
	private static final int statePlaying = 1;
	private static final int stateStopped = 2;
	private static final int statePaused = 3;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.globalsLoaded)
		{
			Global.SetGlobals(getBaseContext(), this);
		}
		mActivity = this;
		setContentView(R.layout.trackdetail);
		this.setTitleColor(Color.WHITE);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			track = null;
			album = null;
			artist = null;
		} else {
			artist = extras.getString("Artist");
			album = extras.getString("Album");
			track = extras.getString("Track");
		}
		// A play request is sent only when at least one extra is present; Tracks starts this
		// activity with no extras, so in that case it only shows what is already playing.
		if (!(artist == null && album == null && track == null)) {
			String result = Global.SendHSCmdString(this, "PlayTrack", false, "&Album=", album, "&Artist=", artist, "&Track=", track);
			if (result != null && result.startsWith("Error:")) {
				myLog.e(tag, "PlayTrack failed with: " + result);				
			}
		}
		// Blocks for 250 ms, so the track query in onResume comes at least that long after the
		// play command.
		try {
			Thread.sleep(250);
		} catch (Exception e) {}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SetTrack();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelled = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancelled = true;
	}
	
	// Counts the remaining time down once a second
	private Runnable updateTime = new Runnable() {
		@Override
		public void run() {
			if (cancelled) return;
			seconds--;
			// A tick at 3:00 wraps to 2:59. While minutes stay above zero, the wrap also asks the
			// server again and resets the counters from the sixth field, so 185 becomes 3 minutes
			// 5 seconds.
			if (seconds < 0) {
				seconds = 59;
				minutes--;
				if (minutes > 0) {
					String result = Global.SendHSCmdString(mActivity, "GetTrackDetail", false);
					if (result != null) {
						if (result.startsWith("Error:")) {
							myLog.e(tag, "GetTrackDetail failed with: " + result);
							return;
						}
						String[] data = result.split("\t");
						// An error or a short reply returns without reposting, so the countdown
						// stops until SetTrack runs again.
						if (data.length < 6)
						{	
							myLog.e(tag, "Bad data from GetTrackDetail: " + result);
							return;
						}
						try {
							totSeconds = (int) Float.parseFloat(data[5]);
							minutes = totSeconds / 60;
							seconds = totSeconds - (minutes * 60); 
						} catch (NumberFormatException e) {
							myLog.e(tag, "Non-numeric duration returned from GetTrackDetail: " + data[5]); 
						}
					}
				}
			}
			// Minutes go negative only when a tick passes 0:00; the display is then refreshed on
			// the UI thread after a 500 ms pause instead of ticking again.
			if (minutes < 0) {
				
                mActivity.runOnUiThread(new Runnable() {

            		@Override
            		public void run() {
            			try {
        					Thread.sleep(500);
        				} catch (Exception e) {}
            			SetTrack();
            		}
                	
                });               
				
			} else {
				// The "%d:%02d" format pads seconds, so 2 minutes 5 seconds shows as "2:05".
				mtv.setText(String.format("%d:%02d", minutes, seconds));
				mtv.postDelayed(updateTime, 1000);
			}
		}
	};
	
	/**
	 * Rebuilds the display from one GetTrackDetail reply of six tab-separated fields: state,
	 * artist, album, track, muted flag and duration in seconds. It also rebinds every button to
	 * this activity and restarts the countdown only in the playing state.
	 */
	public void SetTrack() {
		// Stop any running countdown before querying the track again.
		cancelled = true;
		// The if statement is because the initial invocation has not run yet
		// at which time there was nothing to cancel
		if (mtv != null) mtv.removeCallbacks(updateTime);
		String result = Global.SendHSCmdString(this, "GetTrackDetail", false);
		String[] data;
		if (result == null || result.startsWith("Error:")) {
			if (result != null) myLog.e(tag, "GetTrackDetail failed with: " + result);
			cancelled = true;
			// With no usable reply, a stopped state and zero duration are shown, so the countdown
			// is not restarted.
			data = new String[] {"2","No track playing", "No track playing", "No track playing", "false", "0"};
		} else {
			data = result.split("\t");
		}	
		// Any other field count only logs the reply and leaves the views as they were.
		if (data.length != 6) {
			myLog.e(tag, result);
		} else {
			TextView tv = (TextView) findViewById(R.id.Artist);
			tv.setText(data[1]);
			tv = (TextView) findViewById(R.id.Album);
			tv.setText(data[2]);
			tv = (TextView) findViewById(R.id.Track);
			tv.setText(data[3]);
			try {
				totSeconds = (int) Float.parseFloat(data[5]);
				
			} catch (NumberFormatException e) {
				myLog.e(tag, "Non-numeric duration returned from GetTrackDetail: " + data[5]);
				// might as well initialize minutes and seconds here
				minutes = 0;
				seconds = 0;
				totSeconds = 0;
			}
			// Splits the whole seconds into minutes and seconds, so 185 gives 3 and 5.
			minutes = totSeconds / 60;
			seconds = totSeconds - (minutes * 60); 
			tv = (TextView) findViewById(R.id.TimeRemaining);
			tv.setText(String.format("%d:%02d", minutes, seconds));
			mtv = tv;
			ImageButton button = (ImageButton) findViewById(R.id.VolUp);
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.VolDown);
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.Mute);
			
			boolean isMuted;
			try {
				isMuted = Boolean.parseBoolean(data[4]);
			} catch (Exception e) {
				myLog.e(tag, "Bad value for muted: " + data[4]);
				isMuted = false;
			}
			// The mute button's tag records which command its next press sends.
			if (isMuted) {
				button.setImageResource(R.drawable.unmute);
				button.setTag("unmute");
			} else {
				button.setTag("mute");
			}
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.Prev);
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.Stop);
			int state;
			try {
				state = Integer.parseInt(data[0]);	
			} catch (NumberFormatException e) {
				myLog.e(tag, "Invalid state returned from GetTrackDetail: " + data[0]);
				state = stateStopped;
			}
			
			// A state other than the three known values is only logged, leaving the stop button's
			// image, its tag and the flags as they were.
			switch (state) {
				case stateStopped:
					cancelled = true;
					paused = false;
					button.setImageResource(R.drawable.play);
					button.setTag("Play");
					break;
				case statePlaying:
					paused = false;
					button.setTag("Stop");
					button.setImageResource(R.drawable.stop);
					cancelled = false;
					// Playing is the only state that starts the countdown, and cancelled is
					// cleared first so the first tick runs.
					mtv.postDelayed(updateTime, 1000);
					break;
				case statePaused:
					cancelled = true;
					paused = true;
					button.setImageResource(R.drawable.play);
					button.setTag("Play");
					break;
				default:
					myLog.e(tag, "Invalid state returned from GetTrackDetail: " + state);
			}
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.Pause);
			if (paused) {
				button.setEnabled(false);
			}
			button.setOnClickListener(this);
			button = (ImageButton) findViewById(R.id.Next);
			button.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		ImageButton b = (ImageButton) v;
		int id = b.getId();
		switch (id) {
			case R.id.Prev:
				// Don't need to check result, because SetTrack will handle any error
				Global.SendHSCmdString(mActivity, "MusicPrev", false);
				SetTrack();
				break;
			case R.id.VolDown:
				Global.SendHSCmdString(mActivity, "MusicVolDown", false);
				break;
			case R.id.Mute:
				if (b.getTag().equals("mute")) {
					Global.SendHSCmdString(mActivity, "MusicMute", false);
					b.setImageResource(R.drawable.unmute);
					b.setTag("unmute");
				} else {
					Global.SendHSCmdString(mActivity, "MusicUnMute", false);
					b.setImageResource(R.drawable.mute);
					b.setTag("mute");
				}
				break;
			case R.id.VolUp:
				Global.SendHSCmdString(mActivity, "MusicVolUp", false);
				break;
			case R.id.Stop:
				if (b.getTag().equals("Play")) {
					if (paused) {
						// A paused track is resumed; otherwise play starts from the server's
						// current track.
						Global.SendHSCmdString(mActivity, "MusicPlayIfPaused", false);
					} else {
						Global.SendHSCmdString(mActivity, "MusicPlay", false);
					}
					b.setImageResource(R.drawable.stop);
					if (!cancelled) {
						myLog.e(tag, "Tried to restart updateTime and it was still running");
					} else {
						mtv.postDelayed(updateTime, 1000);
					}
					b = (ImageButton) mActivity.findViewById(R.id.Pause);
					b.setEnabled(true);
					// SetTrack removes the tick posted above and posts a new one only if the
					// server now reports playing. The tag and flags are then set to the playing
					// state whatever the server reported.
					SetTrack();
					b.setTag("Stop");
					cancelled = false;
					paused = false;
				} else {
					Global.SendHSCmdString(mActivity, "MusicStop", false);
					b.setImageResource(R.drawable.play);
					paused = false;
					// Stopping zeroes the counters and stops the countdown, while the time text
					// keeps its last value.
					cancelled = true;
					minutes = 0;
					seconds = 0;
					b.setTag("Play");
				}
				break;
			case R.id.Pause:
				Global.SendHSCmdString(mActivity, "MusicPauseIfPlaying", false);
				// Pause disables itself and turns the stop button into a play button tagged
				// "Play", so the next press on that button sends MusicPlayIfPaused.
				b.setEnabled(false);
				b = (ImageButton) mActivity.findViewById(R.id.Stop);
				b.setImageResource(R.drawable.play);
				b.setTag("Play");
				paused = true;
				cancelled = true;
				break;
			case R.id.Next:
				Global.SendHSCmdString(mActivity, "MusicNext", false);
				SetTrack();
				break;
			default:
				myLog.e(tag, "Invalid button id: " + id);
		}
	}
}
