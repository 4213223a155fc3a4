/*
 * Tests the music screens against the house data served through HouseTest. The menu opens Artists,
 * a letter picker, Genres, Playlists, the current track, and a search dialog. In the lists, a tap
 * sends a Play request and starts TrackDetail, while a long press drills down to the next list
 * (artist to albums to tracks, genre to artists, playlist to tracks). TrackDetail is driven by
 * main-looper time and its buttons, and the player state is checked with GetTrackDetail requests.
 */
package com.alvenor.HSDroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MusicTest extends HouseTest {
	/**
	 * Clicks the row view at that position, passing the position as the id too.
	 */
	private static void tap(ListView lv, int position) {
		lv.performItemClick(rows(lv).get(position), position, position);
	}

	/**
	 * Calls the list's long-click listener directly with the row view at that position, as a real
	 * long press would.
	 */
	private static void press(ListView lv, int position) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, rows(lv).get(position), position, position);
	}

	/**
	 * Reads TimeRemaining as minutes:seconds and returns total seconds; for example "9:02" gives 9
	 * * 60 + 2 = 542.
	 */
	private static int secondsLeft(Activity td) {
		String[] time = text(td, R.id.TimeRemaining).split(":");
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	/** Opens Search in the music menu, types the three fields and presses OK. */
	private static void search(Music music, String artist, String album, String track) {
		ListView lv = music.getListView();
		// Position 5 is Search, the sixth and last menu label.
		tap(lv, 5);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.srchArtist)).setText(artist);
		((EditText) dlg.findViewById(R.id.srchAlbum)).setText(album);
		((EditText) dlg.findViewById(R.id.srchTrack)).setText(track);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run so the toast, dialog or started screen exists before the caller
		// checks it.
		idle();
	}

	@Test
	public void theMenuOpensEachScreen() {
		Music music = start(Music.class);
		ListView lv = music.getListView();
		assertEquals(Arrays.asList("Artists", "Artists by Letter", "Genres", "Playlists", "Current Track", "Search"), labels(lv));
		// Only the first five rows start a screen; Search opens a dialog instead, so it is left
		// out of the loop.
		Class<?>[] screens = {Artists.class, selectLetter.class, Genres.class, Playlists.class, TrackDetail.class};
		for (int i = 0; i < screens.length; i++) {
			tap(lv, i);
			assertEquals(screens[i].getName(), shadowOf(music).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void artistsPlayOnATapAndListTheirAlbumsAlbumsAndTracksLikewise() {
		Artists artists = start(Artists.class);
		ListView lv = artists.getListView();
		assertEquals(Arrays.asList("Miles Davis", "Nina Simone", "The Beatles"), items(lv.getAdapter()));
		tap(lv, 1);
		// A tap on an artist both sends PlayArtist and starts the track screen.
		assertTrue(last().startsWith("PlayArtist {Artist=Nina Simone} -> OK"));
		assertEquals(TrackDetail.class.getName(), shadowOf(artists).getNextStartedActivity().getComponent().getClassName());
		press(lv, 0);
		Albums albums = (Albums) next(artists);
		ListView al = albums.getListView();
		assertEquals(Arrays.asList("Bitches Brew", "Kind of Blue"), items(al.getAdapter()));
		tap(al, 1);
		assertTrue(last().startsWith("PlayAlbum {Album=Kind of Blue, Artist=Miles Davis} -> OK"));
		// Takes the TrackDetail intent from the tap off the queue of started activities, leaving
		// the next one to the long press below.
		shadowOf(albums).getNextStartedActivity();
		press(al, 1);
		Tracks tracks = (Tracks) next(albums);
		ListView tl = tracks.getListView();
		assertEquals(Arrays.asList("Blue in Green", "So What"), items(tl.getAdapter()));
		// The Tracks title joins artist and album with " - ".
		assertEquals("Miles Davis - Kind of Blue", tracks.getTitle().toString());
		tap(tl, 1);
		assertTrue(last().startsWith("PlayTrack {Artist=Miles Davis, Album=Kind of Blue, Track=So What} -> OK"));
		assertEquals(TrackDetail.class.getName(), shadowOf(tracks).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void byLetterOpensTheArtistsAtThatLetterAndCancelReturnsNothing() throws Exception {
		// Builds 26 tracks, one per letter, with artists "Ax Band" to "Zx Band", so each letter
		// has exactly one artist.
		List<String> house = new ArrayList<String>();
		for (char c = 'A'; c <= 'Z'; c++)
			house.add("track\t" + c + "x Band\tAlbum\tSong\tRock\t100");
		useHouse(house);
		Music music = start(Music.class);
		tap(music.getListView(), 1);
		Intent i = shadowOf(music).getNextStartedActivity();
		selectLetter letters = start(selectLetter.class, i);
		((Spinner) letters.findViewById(R.id.letterSpinner)).setSelection(25);
		letters.findViewById(R.id.lettersSave).performClick();
		assertEquals('Z', shadowOf(letters).getResultIntent().getCharExtra("FirstLetter", ' '));
		// Hands the picker's result back to Music, which then opens Artists at that letter.
		shadowOf(music).receiveResult(i, shadowOf(letters).getResultCode(), shadowOf(letters).getResultIntent());
		ListView lv = ((Artists) next(music)).getListView();
		// With 'Z' picked, the list scrolls so the last artist (index 25) is visible and the first
		// is off screen.
		assertEquals(25, lv.getLastVisiblePosition());
		assertTrue(lv.getFirstVisiblePosition() > 0);

		letters = start(selectLetter.class, i);
		letters.findViewById(R.id.lettersCancel).performClick();
		shadowOf(music).receiveResult(i, shadowOf(letters).getResultCode(), shadowOf(letters).getResultIntent());
		// After Cancel, Music starts no screen.
		assertEquals(null, shadowOf(music).getNextStartedActivity());
	}

	@Test
	public void genresAndPlaylistsPlayOnATapAndDrillDownOnALongPress() {
		Genres genres = start(Genres.class);
		ListView gl = genres.getListView();
		// Jazz is found by its label, not by a fixed position, so the genre order does not matter.
		int jazz = items(gl.getAdapter()).indexOf("Jazz");
		tap(gl, jazz);
		assertTrue(last().startsWith("PlayGenre {Genre=Jazz} -> OK"));
		shadowOf(genres).getNextStartedActivity();
		press(gl, jazz);
		Artists artists = (Artists) next(genres);
		assertEquals(Arrays.asList("Miles Davis", "Nina Simone"), items(artists.getListView().getAdapter()));
		assertEquals("Jazz", artists.getTitle().toString());

		Playlists playlists = start(Playlists.class);
		ListView pl = playlists.getListView();
		assertEquals(Arrays.asList("Evening"), items(pl.getAdapter()));
		tap(pl, 0);
		assertTrue(last().startsWith("PlayPlaylist {Playlist=Evening} -> OK"));
		shadowOf(playlists).getNextStartedActivity();
		press(pl, 0);
		Tracks tracks = (Tracks) next(playlists);
		assertEquals(Arrays.asList("Blue in Green", "Something"), items(tracks.getListView().getAdapter()));
	}

	@Test
	public void searchRefusesNoCriteriaAndGoesToTracksArtistsOrAlbums() throws Exception {
		Music music = start(Music.class);
		search(music, "", "", "So");
		// A track alone is refused; the search needs an artist or an album.
		assertEquals("You must supply either artist or album to search", lastToast());
		search(music, "zz", "", "");
		// A search that matches nothing shows an alert dialog rather than a toast.
		assertEquals("No results for search criteria",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString());

		// The screen that follows depends on the matches: the album search "abbey" gives Tracks
		// directly, "i" matches two artists and gives Artists, and "miles" gives that artist's
		// Albums.
		search(music, "", "abbey", "");
		Tracks one = (Tracks) next(music);
		assertEquals(Arrays.asList("Something"), items(one.getListView().getAdapter()));

		search(music, "i", "", "");
		Artists artists = (Artists) next(music);
		assertEquals(Arrays.asList("Miles Davis", "Nina Simone"), items(artists.getListView().getAdapter()));
		press(artists.getListView(), 1);
		// A long press on a found artist sends GetMatches for that artist, and the matching tracks
		// are listed.
		assertTrue(last().startsWith("GetMatches {Artist=Nina Simone"));
		Tracks nina = (Tracks) next(artists);
		assertEquals(Arrays.asList("Sinnerman"), items(nina.getListView().getAdapter()));

		search(music, "miles", "", "");
		Albums albums = (Albums) next(music);
		// The order here differs from the Albums list that the artist long press gave above.
		assertEquals(Arrays.asList("Kind of Blue", "Bitches Brew"), items(albums.getListView().getAdapter()));
		press(albums.getListView(), 0);
		Tracks kind = (Tracks) next(albums);
		assertEquals(Arrays.asList("So What", "Blue in Green"), items(kind.getListView().getAdapter()));

		// With one of the artist's two albums blank, the artist search goes straight to both
		// tracks instead of an albums list.
		useHouse(Arrays.asList("track\tNina Simone\tPastel Blues\tSinnerman\tJazz\t622", "track\tNina Simone\t \tLive\tJazz\t300"));
		search(music, "nina", "", "");
		assertEquals(Arrays.asList("Sinnerman", "Live"), items(((Tracks) next(music)).getListView().getAdapter()));
	}

	@Test
	public void theTrackScreenCountsDownAndSendsTheControls() {
		TrackDetail none = start(TrackDetail.class);
		assertEquals("No track playing", text(none, R.id.Track));

		// Starts an album on the server first, so TrackDetail has a current track to show.
		ask("PlayAlbum", "Album", "Kind of Blue");
		TrackDetail td = start(TrackDetail.class);
		assertEquals("Miles Davis", text(td, R.id.Artist));
		assertEquals("Kind of Blue", text(td, R.id.Album));
		assertEquals("So What", text(td, R.id.Track));
		int left = secondsLeft(td);
		assertTrue(left > 550);
		// Idles 1.5 seconds before reading, so the reading falls between ticks; one more second
		// must then lower the count by exactly 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		left = secondsLeft(td);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(left - 1, secondsLeft(td));

		td.findViewById(R.id.Next).performClick();
		assertEquals("Blue in Green", text(td, R.id.Track));
		td.findViewById(R.id.Prev).performClick();
		assertEquals("So What", text(td, R.id.Track));
		View stop = td.findViewById(R.id.Stop);
		stop.performClick();
		// Stop turns the button into Play (its tag becomes "Play") and the server reports state 2;
		// a second press plays again, giving state 1.
		assertEquals("Play", stop.getTag());
		assertTrue(ask("GetTrackDetail").startsWith("2\t"));
		stop.performClick();
		assertEquals("Stop", stop.getTag());
		assertTrue(ask("GetTrackDetail").startsWith("1\t"));
		View pause = td.findViewById(R.id.Pause);
		pause.performClick();
		// Pause disables its own button, and the server reports state 3.
		assertFalse(pause.isEnabled());
		assertTrue(ask("GetTrackDetail").startsWith("3\t"));
		stop.performClick();
		// Pressing Stop/Play while paused sends MusicPlayIfPaused, checked as the entry just
		// before the last one in hs.log, and then a refreshing GetTrackDetail.
		assertTrue(last().startsWith("GetTrackDetail") && hs.log.get(hs.log.size() - 2).startsWith("MusicPlayIfPaused"));
		assertTrue(ask("GetTrackDetail").startsWith("1\t"));
		View mute = td.findViewById(R.id.Mute);
		mute.performClick();
		// Mute sets the button tag to "unmute" and the mute flag in the track detail to true; a
		// second press sets the flag back to false.
		assertEquals("unmute", mute.getTag());
		assertTrue(ask("GetTrackDetail").contains("\ttrue\t"));
		mute.performClick();
		assertTrue(ask("GetTrackDetail").contains("\tfalse\t"));
		td.findViewById(R.id.VolUp).performClick();
		assertTrue(last().startsWith("MusicVolUp"));
		td.findViewById(R.id.VolDown).performClick();
		assertTrue(last().startsWith("MusicVolDown"));
	}
}
