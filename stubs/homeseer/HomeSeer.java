/*
 * Stand-in for the home-automation server that HSDroid talks to. The real server is a host program
 * that commands other machines and is not rebuilt here: this one keeps the state read from a data
 * file in memory, changes it as commands arrive, and answers the HSDroid plug-in's commands from
 * that state. Started as: java stubs/homeseer/HomeSeer.java DATAFILE PORT (listens on 127.0.0.1).
 */
package homeseer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HomeSeer {
	static class Device {
		String location, location2, name, houseCode, unit, type, status;
	}

	static class Event {
		String name;
		int type;
		boolean enabled;
		List<String> fields = new ArrayList<String>();
	}

	static class Thermostat {
		String name, plugin;
		int number, coolSetPt, heatSetPt, mode, fanMode;
		String temp, outsideTemp;
	}

	static class Track {
		String artist, album, title, genre;
		int seconds;
	}

	String dllVersion = "1.05", latestDll = "1.05", latestApk = "1.05";
	final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final List<Device> devices = new ArrayList<Device>();
	final List<Event> events = new ArrayList<Event>();
	final List<Thermostat> thermostats = new ArrayList<Thermostat>();
	final Map<String, String> irSlots = new LinkedHashMap<String, String>();
	final List<Track> tracks = new ArrayList<Track>();
	final Map<String, List<String>> playlists = new LinkedHashMap<String, List<String>>();
	/** Each request as "command params -> answer", in order. */
	public final List<String> log = new ArrayList<String>();

	// The player: the queue, the current track and its time left.
	final List<Track> queue = new ArrayList<Track>();
	int current = -1, state = 2, volume = 50;
	boolean muted;
	long startedAt, secondsLeft;

	private HttpServer server;
	private PrintStream out;

	public HomeSeer(List<String> lines, PrintStream out) {
		this.out = out;
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.replace("\\f", "\f").split("\t", -1);
			switch (f[0]) {
			case "version":
				dllVersion = f[1];
				latestDll = f[2];
				latestApk = f[3];
				break;
			case "user":
				users.put(f[1], new String[] {f[2], f[3]});
				break;
			case "device":
				Device d = new Device();
				d.location = f[1];
				d.location2 = f[2];
				d.name = f[3];
				d.houseCode = f[4];
				d.unit = f[5];
				d.type = f[6];
				d.status = f[7];
				devices.add(d);
				break;
			case "event":
				Event e = new Event();
				e.name = f[1];
				e.type = Integer.parseInt(f[2]);
				e.enabled = Boolean.parseBoolean(f[3]);
				e.fields.addAll(Arrays.asList(f).subList(4, f.length));
				events.add(e);
				break;
			case "thermostat":
				Thermostat t = new Thermostat();
				t.name = f[1];
				t.plugin = f[2];
				t.number = Integer.parseInt(f[3]);
				t.temp = f[4];
				t.coolSetPt = Integer.parseInt(f[5]);
				t.heatSetPt = Integer.parseInt(f[6]);
				t.mode = Integer.parseInt(f[7]);
				t.fanMode = Integer.parseInt(f[8]);
				t.outsideTemp = f[9];
				thermostats.add(t);
				break;
			case "ir":
				irSlots.put(f[1], f[2] + "," + f[3]);
				break;
			case "track":
				Track tr = new Track();
				tr.artist = f[1];
				tr.album = f[2];
				tr.title = f[3];
				tr.genre = f[4];
				tr.seconds = Integer.parseInt(f[5]);
				tracks.add(tr);
				break;
			case "playlist":
				playlists.put(f[1], new ArrayList<String>(Arrays.asList(f).subList(2, f.length)));
				break;
			default:
				throw new IllegalArgumentException("Unknown record: " + line);
			}
		}
	}

	public static HomeSeer load(String dataFile, PrintStream out) throws IOException {
		return new HomeSeer(Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8), out);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/homeseer/HomeSeer.java DATAFILE PORT");
			System.exit(2);
		}
		HomeSeer hs = load(args[0], System.out);
		hs.start(Integer.parseInt(args[1]));
		System.out.println("HomeSeer stand-in listening on 127.0.0.1:" + hs.port());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String page;
		if (!ex.getRequestURI().getPath().equals("/hsdroid2")) {
			code = 404;
			page = "Not found";
		} else {
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String cmd = p.getOrDefault("cmd", "");
			String role = role(ex.getRequestHeaders().getFirst("Authorization"));
			String answer;
			if (role == null) {
				code = 401;
				answer = "401 Unauthorized";
				page = answer;
			} else if (role.equals("guest")) {
				answer = "Guests are not authorized to access this feature";
				page = "<html><body>\n<p>" + answer + "</p>\n</body></html>\n";
			} else {
				answer = answer(cmd, p);
				page = "<html><head><title>HSDroid</title></head><body>\n<span id=" + cmd + ">\n" + answer
						+ "\n</span>\n</body></html>\n";
			}
			p.remove("cmd");
			String line = cmd + " " + p + " -> " + answer.replace("\t", "|").replace("\f", "\\f");
			synchronized (log) {
				log.add(line);
			}
			out.println(line);
		}
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** The user's role, or null when the credentials are wrong. With no users anyone is admin. */
	private String role(String authorization) {
		if (users.isEmpty())
			return "admin";
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String[] up = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()),
				StandardCharsets.UTF_8).split(":", 2);
		String[] user = users.get(up[0]);
		if (user == null || up.length < 2 || !user[0].equals(up[1]))
			return null;
		return user[1];
	}

	/** The answer to one command, computed from the state, which it may change. */
	public synchronized String answer(String cmd, Map<String, String> p) {
		switch (cmd) {
		case "GetVersions":
			return dllVersion + "\t" + latestDll + "\t" + latestApk;
		case "SendModel":
			return "OK";
		case "GetCaps2":
			return caps() + "\t" + dllVersion;
		case "GetCaps":
			return caps();
		case "VoiceCommand":
			// Reports "Ran event" for the first event whose name appears in a phrase, but runs
			// nothing. A real server would carry out that event.
			for (String phrase : p.getOrDefault("data", "").split("\f"))
				for (Event e : events)
					if (phrase.trim().toLowerCase().contains(e.name.toLowerCase()))
						return "Result: Ran event " + e.name;
			return "Error: No command recognized in " + p.getOrDefault("data", "").replace("\f", "|");
		case "GetLocations": {
			TreeSet<String> locs = new TreeSet<String>();
			for (Device d : devices)
				locs.add(d.location);
			return String.join("\t", locs);
		}
		case "GetDevicesForLocation": {
			List<String> recs = new ArrayList<String>();
			String loc = p.get("Location");
			for (Device d : devices)
				if (loc == null || loc.equals(d.location))
					recs.add(d.location + "\t" + d.location2 + "\t" + d.name);
			return String.join("\f", recs);
		}
		case "GetDeviceDetail": {
			Device d = device(p.get("Name"));
			if (d == null)
				return "Error: Unknown device " + p.get("Name");
			return place(d) + "\t" + d.name + "\t" + d.houseCode + "\t" + d.unit + "\t" + d.type + "\t"
					+ d.status.replaceAll("^Dim (\\d+)$", "Dim $1&nbsp;%");
		}
		case "DeviceSetStatus": {
			Device d = device(p.get("Name"));
			if (d == null)
				return "Error: Unknown device " + p.get("Name");
			String state = p.getOrDefault("State", "");
			if (state.equals("Toggle"))
				state = d.status.equals("Off") ? "On" : "Off";
			if (!state.equals("On") && !state.equals("Off"))
				return "Error: Invalid state " + state;
			d.status = state;
			return d.status;
		}
		case "DeviceDim": {
			for (Device d : devices) {
				if ((d.houseCode + d.unit).equals(p.get("Addr"))) {
					int amt = Integer.parseInt(p.getOrDefault("Amt", "0"));
					d.status = amt <= 0 ? "Off" : amt >= 100 ? "On" : "Dim " + amt;
					return d.status;
				}
			}
			return "Error: Unknown address " + p.get("Addr");
		}
		case "GetListStatus": {
			List<String> recs = new ArrayList<String>();
			for (String item : p.getOrDefault("Items", "").split("\f")) {
				Device d = device(item);
				recs.add(item + "\t" + (d == null ? "Unknown" : d.status));
			}
			return String.join("\f", recs);
		}
		case "GetEventTypes": {
			TreeSet<Integer> types = new TreeSet<Integer>();
			for (Event e : events)
				types.add(e.type);
			List<String> s = new ArrayList<String>();
			for (Integer t : types)
				s.add(t.toString());
			return String.join("\t", s);
		}
		case "GetEventsByType": {
			List<String> names = new ArrayList<String>();
			for (Event e : events)
				if (String.valueOf(e.type).equals(p.get("Type")))
					names.add(e.name);
			return String.join("\t", names);
		}
		case "GetEventDetail": {
			Event e = event(p.get("EventName"));
			if (e == null)
				return "Error: Unknown event " + p.get("EventName");
			List<String> detail = new ArrayList<String>(Arrays.asList(e.name, String.valueOf(e.type), String.valueOf(e.enabled)));
			detail.addAll(e.fields);
			return String.join("\t", detail);
		}
		case "SetEventEnable": {
			Event e = event(p.get("EventName"));
			if (e == null)
				return "Error: Unknown event " + p.get("EventName");
			e.enabled = "On".equals(p.get("Status"));
			return "OK";
		}
		case "RunEvent":
			// Only checks that the event name exists: nothing runs and no state changes, whereas a
			// real server would carry out the event's actions.
			return event(p.get("EventName")) == null ? "Error: Unknown event " + p.get("EventName") : "OK";
		case "GetIRLabelForSlot": {
			String label = irSlots.get(p.get("Slot"));
			return label == null ? "Error: No IR command in slot " + p.get("Slot") : label;
		}
		case "GetThermostats": {
			List<String> recs = new ArrayList<String>();
			for (Thermostat t : thermostats)
				recs.add(t.name + "\t" + t.plugin + "\t" + t.number);
			return String.join("\f", recs);
		}
		case "GetThermostatDetail": {
			Thermostat t = thermostat(p.get("Plugin"), p.get("Number"));
			if (t == null)
				return "Error: Unknown thermostat " + p.get("Plugin") + " " + p.get("Number");
			return t.temp + "\t" + t.coolSetPt + "\t" + t.heatSetPt + "\t" + t.mode + "\t" + t.fanMode + "\t"
					+ t.outsideTemp;
		}
		case "SetThermostat": {
			Thermostat t = thermostat(p.get("Name"), p.get("Number"));
			if (t == null)
				return "Error: Unknown thermostat " + p.get("Name") + " " + p.get("Number");
			t.mode = Integer.parseInt(p.get("Mode"));
			t.fanMode = Integer.parseInt(p.get("FanMode"));
			int setPt = Integer.parseInt(p.get("SetPt"));
			if (t.mode == 2 || t.mode == 3)
				t.coolSetPt = setPt;
			else
				t.heatSetPt = setPt;
			return "OK";
		}
		case "GetIRDevices": {
			TreeSet<String> devs = new TreeSet<String>();
			for (String label : irSlots.values())
				devs.add(label.substring(0, label.indexOf(',')));
			return String.join("\t", devs);
		}
		case "GetIRLabels":
			return String.join("\t", irSlots.values());
		case "GetIRLabelsForDevice": {
			List<String> labels = new ArrayList<String>();
			for (String label : irSlots.values())
				if (label.startsWith(p.get("Device") + ","))
					labels.add(label);
			return String.join("\t", labels);
		}
		case "SendIRCommand":
			// Only checks that the label is in a slot; no infrared signal is sent, unlike a real
			// server driving the hardware.
			return irSlots.containsValue(p.get("IRCommand")) ? "OK" : "Error: Unknown IR command " + p.get("IRCommand");
		case "GetArtists":
			return distinct(matching(null, null, null, p.get("Genre")), 0);
		case "GetAlbums":
			return distinct(matching(p.get("Artist"), null, null, null), 1);
		case "GetTracks":
			return distinct(matching(p.get("Artist"), p.get("Album"), null, null), 2);
		case "GetPlaylists":
			return String.join("\t", playlists.keySet());
		case "GetPlaylistTracks": {
			List<String> titles = playlists.get(p.get("Playlist"));
			return titles == null ? "Error: Unknown playlist " + p.get("Playlist") : String.join("\t", titles);
		}
		case "GetMatches": {
			List<String> recs = new ArrayList<String>();
			for (Track t : tracks)
				if (like(t.artist, p.get("Artist"), p.containsKey("ExactArtist"))
						&& like(t.album, p.get("Album"), p.containsKey("ExactAlbum")) && like(t.title, p.get("Track"), false))
					recs.add(t.artist + "\t" + t.album + "\t" + t.title);
			return String.join("\f", recs);
		}
		case "PlayArtist":
			return play(matching(p.get("Artist"), null, null, null));
		case "PlayAlbum":
			return play(matching(p.get("Artist"), p.get("Album"), null, null));
		case "PlayGenre":
			return play(matching(null, null, null, p.get("Genre")));
		case "PlayTrack":
			return play(matching(p.get("Artist"), p.get("Album"), p.get("Track"), null));
		case "PlayPlaylist": {
			List<String> titles = playlists.get(p.get("Playlist"));
			List<Track> list = new ArrayList<Track>();
			if (titles != null)
				for (String title : titles)
					list.addAll(matching(null, null, title, null));
			return play(list);
		}
		case "GetTrackDetail":
			if (current < 0)
				return "Error: No track playing";
			Track t = queue.get(current);
			return state + "\t" + t.artist + "\t" + t.album + "\t" + t.title + "\t" + muted + "\t" + timeLeft();
		case "MusicPlay":
			if (queue.isEmpty())
				return "Error: Nothing to play";
			startTrack(Math.max(current, 0));
			return "OK";
		case "MusicPlayIfPaused":
			if (state == 3) {
				state = 1;
				startedAt = System.currentTimeMillis();
			}
			return "OK";
		case "MusicPauseIfPlaying":
			if (state == 1) {
				secondsLeft = timeLeft();
				state = 3;
			}
			return "OK";
		case "MusicStop":
			if (current >= 0) {
				state = 2;
				secondsLeft = queue.get(current).seconds;
			}
			return "OK";
		case "MusicNext":
			if (current >= 0)
				startTrack((current + 1) % queue.size());
			return "OK";
		case "MusicPrev":
			if (current >= 0)
				startTrack((current + queue.size() - 1) % queue.size());
			return "OK";
		case "MusicMute":
			muted = true;
			return "OK";
		case "MusicUnMute":
			muted = false;
			return "OK";
		case "MusicVolUp":
			volume = Math.min(100, volume + 10);
			return "OK";
		case "MusicVolDown":
			volume = Math.max(0, volume - 10);
			return "OK";
		default:
			return "Error: Unknown command " + cmd;
		}
	}

	private String caps() {
		return !thermostats.isEmpty() + "\t" + !irSlots.isEmpty() + "\t" + !tracks.isEmpty();
	}

	/** The location part of a device's full name: its non-empty locations other than "No Location". */
	private static String place(Device d) {
		List<String> parts = new ArrayList<String>();
		for (String l : new String[] {d.location, d.location2})
			if (!l.isEmpty() && !l.equals("No Location"))
				parts.add(l);
		return String.join("/", parts);
	}

	/** A device named "LOCATION/LOCATION2: NAME", "LOCATION: NAME" or NAME. */
	private Device device(String name) {
		if (name == null)
			return null;
		for (Device d : devices)
			if (name.equals(place(d) + ": " + d.name) || name.equals(d.location + ": " + d.name) || name.equals(d.name))
				return d;
		return null;
	}

	private Event event(String name) {
		for (Event e : events)
			if (e.name.equals(name))
				return e;
		return null;
	}

	private Thermostat thermostat(String plugin, String number) {
		for (Thermostat t : thermostats)
			if (t.plugin.equals(plugin) && String.valueOf(t.number).equals(number))
				return t;
		return null;
	}

	private List<Track> matching(String artist, String album, String title, String genre) {
		List<Track> list = new ArrayList<Track>();
		for (Track t : tracks)
			if ((artist == null || artist.equals(t.artist)) && (album == null || album.equals(t.album))
					&& (title == null || title.equals(t.title)) && (genre == null || genre.equals(t.genre)))
				list.add(t);
		return list;
	}

	private static String distinct(List<Track> list, int field) {
		TreeSet<String> s = new TreeSet<String>();
		for (Track t : list)
			s.add(field == 0 ? t.artist : field == 1 ? t.album : t.title);
		return String.join("\t", s);
	}

	private static boolean like(String value, String wanted, boolean exact) {
		if (wanted == null || wanted.isEmpty())
			return true;
		return exact ? value.equals(wanted) : value.toLowerCase().contains(wanted.toLowerCase());
	}

	private String play(List<Track> list) {
		if (list.isEmpty())
			return "Error: Nothing matches";
		queue.clear();
		queue.addAll(list);
		startTrack(0);
		return "OK";
	}

	private void startTrack(int index) {
		current = index;
		state = 1;
		secondsLeft = queue.get(index).seconds;
		startedAt = System.currentTimeMillis();
	}

	private long timeLeft() {
		if (state != 1)
			return secondsLeft;
		return Math.max(0, secondsLeft - (System.currentTimeMillis() - startedAt) / 1000);
	}
}
