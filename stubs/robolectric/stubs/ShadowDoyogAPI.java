/*
 * Stand-in for the camera SDK's native library (doyog_android), which cannot be had: a Robolectric shadow of
 * com.velrenor.sdk.DoyogAPI answering from a small simulated account and cameras, and calling back through
 * the real object's ...CB methods from its own threads, as the library does.
 * System properties:
 *   standin.devices  the world file (default stubs/devices.txt, which describes its format)
 *   standin.mode     the phone's network for DoyogLibInit: IP (default), AP (on the first online camera's
 *                    hotspot) or none
 * State changes last for the run; after each test the @Resetter (called by Robolectric through Provider,
 * named in src/test/resources/META-INF/services) stops its threads and reloads the world, so each test starts
 * from the data file.
 * Streams: VideoStreamData(id, frame, len, size index, type, time) 5 times a second, the frame raw RGB_565
 * (little-endian, width*height*2 bytes); type 0 live (time: ms since start), 1 card recording (ms from 0 to
 * its length, then the stream ends), 2 cloud (epoch seconds). While voice is on, each frame comes with
 * 200 ms of 8 kHz 16-bit mono PCM through AudioStreamData. QR text is "NEW#<id>"; "0" when it cannot.
 */
package stubs;

import android.os.Environment;
import com.velrenor.sdk.CurSettingValue;
import com.velrenor.sdk.DoyogAPI;
import com.velrenor.sdk.FileItem;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

@Implements(DoyogAPI.class)
public class ShadowDoyogAPI {
	static final int IP = -268374012, AP = -268374014, FRAME_MS = 200, BYTES_PER_SECOND = 16000;
	static final long CARD_BYTES = 8L << 30;
	static final int[] W = {1920, 1280, 800, 640, 2560, 640, 3840}, H = {1080, 720, 480, 480, 1440, 360, 2160};

	static class Rec {
		String name;
		int seconds;
		boolean alarm;
	}

	static class Dev {
		String id, pwd, account, alias, fw, newer, wifi;
		volatile boolean online;
		int card, battery, cloud0, light, ir, motion, rotate, recMode, size, cloud;
		List<Rec> recs = new ArrayList<>();
		List<long[]> clouds = new ArrayList<>(); // start, end in epoch ms

		void restore() {
			light = 1; ir = 0; motion = 0; rotate = 1; recMode = 1; size = 5; cloud = cloud0;
		}
	}

	static List<Dev> devs = new ArrayList<>();
	static List<String[]> nets = new ArrayList<>();
	static final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
	static final Map<String, Thread> downloads = Collections.synchronizedMap(new HashMap<>());
	/** What DoyogLibFeedbackMessage was given, in order. */
	public static final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
	static String workDir, userId, push = "";
	static Dev ap;
	static volatile boolean voice;
	static volatile Stream stream;

	@RealObject DoyogAPI real;

	static {
		load();
	}

	@Resetter
	public static void reset() {
		List<Thread> all;
		synchronized (threads) {
			all = new ArrayList<>(threads);
			threads.clear();
		}
		for (Thread t : all) {
			t.interrupt();
		}
		for (Thread t : all) {
			join(t);
		}
		downloads.clear();
		feedback.clear();
		workDir = userId = null;
		push = "";
		ap = null;
		voice = false;
		stream = null;
		load();
	}

	/** Has Robolectric call the @Resetter after each test. */
	public static class Provider implements ShadowProvider {
		@Override
		public void reset(ClassTracker tracker) {
			ShadowDoyogAPI.reset();
		}

		@Override
		public String[] getProvidedPackageNames() {
			// The empty package list and empty shadow list mean this provider instruments no
			// classes and maps no shadows of its own, so Robolectric uses it only for its reset
			// hook.
			return new String[0];
		}

		@Override
		public Collection<Map.Entry<String, String>> getShadows() {
			return Collections.emptyList();
		}
	}

	static void load() {
		List<Dev> ds = new ArrayList<>();
		nets = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.devices", "stubs/devices.txt")))) {
				String[] f = line.trim().split("\\s+");
				Dev d = ds.isEmpty() ? null : ds.get(ds.size() - 1);
				if (f[0].equals("net")) {
					nets.add(f);
				} else if (f[0].equals("device")) {
					d = new Dev();
					d.id = f[1]; d.pwd = f[2]; d.account = none(f[3]); d.alias = f[4]; d.online = f[5].equals("1");
					d.card = Integer.parseInt(f[6]); d.cloud0 = Integer.parseInt(f[7]); d.battery = Integer.parseInt(f[8]);
					d.fw = f[9]; d.newer = none(f[10]); d.wifi = none(f[11]);
					d.restore();
					ds.add(d);
				} else if (f[0].equals("rec")) {
					Rec r = new Rec();
					r.name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(at(f[1], f[2])) + "." + f[4];
					r.seconds = Integer.parseInt(f[3]);
					r.alarm = f.length > 5;
					d.recs.add(r);
				} else if (f[0].equals("cloud")) {
					long s = at(f[1], f[2]);
					d.clouds.add(new long[] {s, s + Integer.parseInt(f[3]) * 1000L});
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in world: " + e, e);
		}
		devs = ds;
	}

	static String none(String s) {
		return s.equals("-") ? null : s;
	}

	static long at(String daysAgo, String hhmmss) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(daysAgo));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmmss.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmmss.substring(2, 4)));
		c.set(Calendar.SECOND, Integer.parseInt(hhmmss.substring(4, 6)));
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	static Dev dev(String id) {
		for (Dev d : devs) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}

	/** The device when the phone reaches it (online; in AP mode only the camera whose hotspot it is on). */
	static Dev up(String id) {
		Dev d = dev(id);
		return d != null && d.online && (ap == null || d == ap) ? d : null;
	}

	static Rec rec(Dev d, String name) {
		for (Rec r : d.recs) {
			if (r.name.equals(name)) {
				return r;
			}
		}
		return null;
	}

	/** The cloud recordings made so far, by start (none while cloud recording is off). */
	static List<long[]> clouds(Dev d) {
		List<long[]> l = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (long[] c : d.cloud == 1 ? d.clouds : new ArrayList<long[]>()) {
			if (c[0] < now) {
				l.add(new long[] {c[0], Math.min(c[1], now)});
			}
		}
		l.sort((a, b) -> Long.compare(a[0], b[0]));
		return l;
	}

	static Thread later(Runnable r) {
		Thread t = new Thread(r, "doyog-standin");
		threads.add(t);
		t.start();
		return t;
	}

	/** Sleeps; false when the thread was stopped. */
	static boolean nap(long ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	static void join(Thread t) {
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static int ok(boolean b) {
		return b ? 1 : 0;
	}

	String path(String name) {
		return (workDir != null ? workDir : Environment.getExternalStorageDirectory() + "/TTCam/") + "ttcam/download/" + name;
	}

	@Implementation
	protected int DoyogLibInit(String work_dir, String user_id, String local_ip, int network_mode, String versionName) {
		workDir = work_dir;
		int mode = DoyogLibGetSystemNetworkMode();
		ap = null;
		if (mode == AP) {
			for (Dev d : devs) {
				if (d.online && ap == null) {
					ap = d;
					real.RespDeviceItemCB(d.id, d.alias);
					real.RespDeviceNetworkStatusCB(d.id, 1);
				}
			}
		}
		return mode;
	}

	@Implementation
	protected String DoyogLibGetLocalUserID() {
		if (userId == null) {
			userId = "U" + Long.toHexString(System.nanoTime() ^ Double.doubleToLongBits(Math.random()));
		}
		return userId;
	}

	@Implementation
	protected String DoyogLibGetPushNotifySetting() {
		return push;
	}

	@Implementation
	protected int DoyogLibPushNotifySetting(String token, String appId, int type, int enable) {
		push = "enable=" + enable + ",type=" + type;
		return 1;
	}

	@Implementation
	protected int DoyogLibGetSystemNetworkMode() {
		String m = System.getProperty("standin.mode", "IP");
		return m.equalsIgnoreCase("AP") ? AP : m.equalsIgnoreCase("none") ? 0 : IP;
	}

	@Implementation
	protected int DoyogLibStartDecVideo(int nChannel) {
		return 1;
	}

	@Implementation
	protected int DoyogLibStopDecVideo() {
		return 1;
	}

	@Implementation
	protected int DoyogLibUserLogoffServer() {
		return 1;
	}

	@Implementation
	protected int DoyogLibGetAllDeviceItem(DoyogAPI.DevicePerItem[] devItem) {
		int n = 0;
		for (Dev d : devs) {
			if (d.account != null && n < devItem.length) {
				devItem[n] = real.new DevicePerItem();
				devItem[n].deviceId = d.id;
				devItem[n++].deviceAlias = d.alias;
			}
		}
		Arrays.fill(devItem, n, devItem.length, null);
		return n;
	}

	@Implementation
	protected int DoyogLibRefreshDevice() {
		later(() -> {
			if (!nap(300)) {
				return;
			}
			boolean any = false;
			for (Dev d : devs) {
				if (d.account != null && up(d.id) != null) {
					any = true;
					real.RespDeviceNetworkStatusCB(d.id, 1);
				}
			}
			if (!any) {
				real.RespDeviceNetworkStatusCB("NONE", 0);
			}
		});
		return 1;
	}

	@Implementation
	protected int DoyogLibCheckDeviceLinkSuccessed(String device_id) {
		return ok(up(device_id) != null);
	}

	/** Parameters here and below are named as the callers pass them, whatever the declared names. */
	@Implementation
	protected int DoyogLibBindDevice(String qrType, String id, String password) {
		Dev d = dev(id);
		if (d == null) {
			return -2;
		}
		if (!d.pwd.equals(password)) {
			return -1;
		}
		d.account = password;
		return 1;
	}

	@Implementation
	protected int DoyogLibUnBindDevice(String deviceID) {
		Dev d = dev(deviceID);
		if (d != null) {
			d.account = null;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibSetDeviceAlias(String alias, String id) {
		Dev d = dev(id);
		if (d != null) {
			d.alias = alias;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibGetDeviceExpredStatus(String deviceID) {
		Dev d = dev(deviceID);
		return ok(d != null && d.pwd.equals(d.account));
	}

	@Implementation
	protected int DoyogLibChangeDevicePassword(String deviceID, String old_password, String new_password) {
		Dev d = dev(deviceID);
		if (d == null || !d.pwd.equals(old_password)) {
			return d == null ? 0 : -1;
		}
		d.pwd = d.account = new_password;
		return 1;
	}

	@Implementation
	protected int DoyogLibQueryCurrentSetting(CurSettingValue get, String deviceID) {
		Dev d = up(deviceID);
		if (d == null) {
			return 0;
		}
		get.WorkLight_OnOff = d.light;
		get.IRLight_OnOff = d.ir;
		get.motiondetect = d.motion;
		get.rotate_OnOff = d.rotate;
		get.rec_mode = d.recMode;
		get.cloud_OnOff = d.cloud;
		get.liveview_size = d.size;
		return 1;
	}

	@Implementation
	protected int DoyogLibSetWorkLight(int enable, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.light = enable;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibSetIRLight(int enable, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.ir = enable;
		}
		return ok(d != null);
	}

	/** Switched on, the device soon sees motion and sends one alarm. */
	@Implementation
	protected int DoyogLibSetMotionDetectionOnOff(int enable, String deviceID) {
		Dev d = up(deviceID);
		if (d == null) {
			return 0;
		}
		d.motion = enable;
		if (enable != 0) {
			later(() -> {
				if (nap(1000) && d.motion != 0) {
					real.RespDevicePushNotifyCB(d.id, 1, "motion detected at " + new SimpleDateFormat("HH:mm:ss").format(new java.util.Date()));
				}
			});
		}
		return 1;
	}

	@Implementation
	protected int DoyogLibSetCloudStatus(int status, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.cloud = status;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibSetDeviceRotate(int enable, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.rotate = enable;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibSetRecordMode(int mode, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.recMode = mode;
		}
		return ok(d != null);
	}

	@Implementation
	protected int DoyogLibSetLiveViewSize(int size, String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.size = size;
		}
		return ok(d != null);
	}

	@Implementation
	protected String DoyogLibGetDeviceVersion(String deviceID) {
		Dev d = dev(deviceID);
		return d == null ? "" : d.fw;
	}

	@Implementation
	protected int DoyogLibGetDeviceNewVersion(String deviceID) {
		Dev d = dev(deviceID);
		return ok(d != null && d.newer != null);
	}

	@Implementation
	protected int DoyogLibUpdateDeviceFireware(String deviceID) {
		Dev d = up(deviceID);
		if (d == null || d.newer == null) {
			return 0;
		}
		d.fw = d.newer;
		d.newer = null;
		return 1;
	}

	@Implementation
	protected int DoyogLibRestoreDevice(String deviceID) {
		Dev d = up(deviceID);
		if (d != null) {
			d.restore();
		}
		return ok(d != null);
	}

	/** Offline (status 2) for two seconds, then back (status 1). */
	@Implementation
	protected int DoyogLibRebootDevice(String deviceID) {
		Dev d = up(deviceID);
		if (d == null) {
			return 0;
		}
		d.online = false;
		later(() -> {
			real.RespDeviceNetworkStatusCB(d.id, 2);
			nap(2000);
			d.online = true;
			real.RespDeviceNetworkStatusCB(d.id, 1);
		});
		return 1;
	}

	@Implementation
	protected int DoyogLibSetDeviceDateTime(String deviceID) {
		return ok(up(deviceID) != null);
	}

	@Implementation
	protected int DoyogLibGetDeviceBattery(String deviceID) {
		Dev d = dev(deviceID);
		return d == null ? 0 : d.battery;
	}

	@Implementation
	protected int DoyogLibGetDeviceDiskStatus(String deviceID) {
		Dev d = dev(deviceID);
		return d == null ? 0 : d.card;
	}

	@Implementation
	protected String DoyogLibGetCardFreeSpaceS(String deviceID) {
		Dev d = up(deviceID);
		if (d == null || d.card != 1) {
			return "";
		}
		long used = 0;
		for (Rec r : d.recs) {
			used += r.seconds * BYTES_PER_SECOND;
		}
		return "total=" + CARD_BYTES + ",free=" + (CARD_BYTES - used);
	}

	@Implementation
	protected int DoyogLibFormatCard(String deviceID) {
		Dev d = up(deviceID);
		if (d == null || d.card == 0) {
			return 0;
		}
		d.recs.clear();
		d.card = 1;
		later(() -> {
			if (nap(500)) {
				real.RespDeviceNotifyStatusCB(d.id, 1, 1);
			}
		});
		return 1;
	}

	/** Every type lists the recordings. */
	@Implementation
	protected int DoyogLibGetAllFiles(String unused, String folder, int type, FileItem[] result_file_list, String id) {
		Dev d = up(id);
		if (d == null) {
			return -1; // the device does not answer
		}
		if (d.card != 1) {
			return 0;
		}
		int n = 0;
		for (Rec r : d.recs) {
			if (n < result_file_list.length) {
				FileItem f = new FileItem();
				f.filename = r.name;
				f.full_filename = "/mnt/sd/DCIM/" + r.name;
				f.filesize = r.seconds * BYTES_PER_SECOND;
				f.filetype = r.alarm ? 3 : 1;
				f.create_time = r.name.substring(0, 15);
				result_file_list[n++] = f;
			}
		}
		return n;
	}

	@Implementation
	protected int DoyogLibDeleteOneFile(String filename, String id) {
		Dev d = up(id);
		return ok(d != null && d.recs.remove(rec(d, filename)));
	}

	@Implementation
	protected String DoyogLibGetRecordFileInfoS(String filename, String id) {
		Dev d = up(id);
		Rec r = d == null ? null : rec(d, filename);
		return r == null ? "" : "t=" + r.seconds + ",s=" + r.seconds * BYTES_PER_SECOND + ",alarm=" + ok(r.alarm);
	}

	/** Writes the recording to <workDir>ttcam/download/ in 64 KB chunks, reporting each. */
	@Implementation
	protected int DoyogLibDownloadFile(String deviceID, String remote_filename) {
		Dev d = up(deviceID);
		Rec r = d == null ? null : rec(d, remote_filename);
		if (r == null) {
			return 0;
		}
		String key = deviceID + "/" + remote_filename;
		File file = new File(path(remote_filename));
		int total = r.seconds * BYTES_PER_SECOND;
		downloads.put(key, later(() -> {
			file.getParentFile().mkdirs();
			byte[] b = new byte[65536];
			try (FileOutputStream out = new FileOutputStream(file)) {
				for (int sent = 0; sent < total; ) {
					if (!nap(50)) {
						return;
					}
					int n = Math.min(b.length, total - sent);
					for (int i = 0; i < n; i++) {
						b[i] = (byte) ((sent + i) * 31 + remote_filename.hashCode());
					}
					out.write(b, 0, n);
					sent += n;
					real.CurrentDownloadFileBytes(deviceID, remote_filename, total, sent);
				}
			} catch (Exception e) {
				real.CurrentDownloadFileBytes(deviceID, remote_filename, 0, 1);
			}
			downloads.remove(key);
		}));
		return 1;
	}

	@Implementation
	protected int DoyogLibStopDownload(String deviceID, String remote_filename) {
		Thread t = downloads.remove(deviceID + "/" + remote_filename);
		if (t != null) {
			join(t);
			new File(path(remote_filename)).delete();
			real.CurrentDownloadFileBytes(deviceID, remote_filename, 0, 0);
		}
		return 1;
	}

	@Implementation
	protected int DoyogLibStartLiveViewOnOff(int onOff, String deviceID) {
		Dev d = up(deviceID);
		if (onOff == 0) {
			stop(deviceID);
			return 1;
		}
		return ok(d != null && play(new Stream(real, d, 0, null)));
	}

	@Implementation
	protected int DoyogLibStartLiveVoiceOnOff(int onOff, String deviceID) {
		if (deviceID != null && up(deviceID) == null) {
			return 0;
		}
		voice = onOff != 0;
		return 1;
	}

	/** 1 play, 2 pause, 3 resume, 0 stop (with a null filename, the cloud stream). */
	@Implementation
	protected int DoyogLibPlaybackMovieFile(int action, String filename, String id) {
		Stream s = stream;
		if (action == 1) {
			return DoyogLibSetMoviePosition(filename, 0, id);
		}
		if (action == 0) {
			stop(id);
		} else if (s != null && s.dev.id.equals(id)) {
			s.paused = action == 2;
		} else {
			return 0;
		}
		return 1;
	}

	/** Seconds into the recording; with a null filename, the cloud recordings from that epoch second on. */
	@Implementation
	protected int DoyogLibSetMoviePosition(String filename, int seconds, String id) {
		Dev d = up(id);
		if (d == null) {
			return 0;
		}
		Rec r = filename == null ? null : rec(d, filename);
		List<long[]> ranges = new ArrayList<>();
		if (filename == null) {
			for (long[] c : clouds(d)) {
				if (c[1] > seconds * 1000L) {
					ranges.add(new long[] {Math.max(c[0], seconds * 1000L), c[1]});
				}
			}
		} else if (r != null && seconds <= r.seconds) {
			ranges.add(new long[] {seconds * 1000L, r.seconds * 1000L});
		}
		return ok(!ranges.isEmpty() && play(new Stream(real, d, filename == null ? 2 : 1, ranges)));
	}

	@Implementation
	protected int DoyogLibGetCloudStreamTime(String day, DoyogAPI.CloudStreamTimeItem[] cloudInfo, String id) {
		Dev d = dev(id);
		int n = 0;
		for (long[] c : d == null ? new ArrayList<long[]>() : clouds(d)) {
			if (n < cloudInfo.length && new SimpleDateFormat("yyyyMMdd").format(c[0]).equals(day)) {
				cloudInfo[n] = real.new CloudStreamTimeItem();
				cloudInfo[n].start_time = (int) (c[0] / 1000);
				cloudInfo[n++].end_time = (int) (c[1] / 1000);
			}
		}
		return n;
	}

	@Implementation
	protected int DoyogLibGetRouterWIFIInfo(String deviceID, DoyogAPI.DeviceWIFIInfo[] wifiInfo) {
		Dev d = dev(deviceID);
		if (d == null) {
			return 0;
		}
		int n = 1, count = 0;
		for (String[] net : nets) {
			int i = net[1].equals(d.wifi) ? 0 : n++;
			if (i < wifiInfo.length) {
				wifiInfo[i] = real.new DeviceWIFIInfo();
				wifiInfo[i].SSID = net[1];
				wifiInfo[i].wifi_encrypt_enum = Integer.parseInt(net[2]);
				count++;
			}
		}
		return count;
	}

	@Implementation
	protected int DoyogLibSetRouterWIFIInfo(String deviceID, String ssid_name, String password) {
		return ok(link(dev(deviceID), ssid_name));
	}

	/** Hands back the pairing tone as a WAV file's bytes. */
	@Implementation
	protected int DoyogLibStartToneLink(String id, String ssid, String password) {
		byte[] wav = tone(ssid + "#" + password);
		real.AudioStreamData(id, wav, wav.length);
		return ok(link(dev(id), ssid));
	}

	/** The device joins that network a moment later. */
	boolean link(Dev d, String ssid) {
		if (d != null) {
			later(() -> {
				if (nap(1000)) {
					d.wifi = ssid;
					d.online = true;
				}
			});
		}
		return d != null;
	}

	@Implementation
	protected String DoyogLibGetQRCodeOfAsciiString(String input_string) {
		return dev(input_string) == null ? "0" : "NEW#" + input_string;
	}

	@Implementation
	protected String DoyogLibGetAsciiStringOfQRCode(String input_qr_code) {
		return input_qr_code != null && input_qr_code.startsWith("NEW#") ? input_qr_code.substring(4) : "0";
	}

	@Implementation
	protected int DoyogLibFeedbackMessage(String message) {
		feedback.add(message);
		return 1;
	}

	static boolean play(Stream s) {
		Stream old = stream;
		stream = s;
		join(old);
		threads.add(s);
		s.start();
		return true;
	}

	static void stop(String id) {
		Stream s = stream;
		if (s != null && s.dev.id.equals(id)) {
			stream = null;
			join(s);
		}
	}

	/** 8 kHz 16-bit mono WAV: 40 ms of a tone for each character of the text. */
	static byte[] tone(String text) {
		int n = text.length() * 320;
		byte[] b = new byte[44 + n * 2];
		java.nio.ByteBuffer w = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		w.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(n * 2);
		for (int i = 0; i < n; i++) {
			w.putShort((short) (8000 * Math.sin(2 * Math.PI * (1000 + (text.charAt(i / 320) & 31) * 60) * i / 8000)));
		}
		return b;
	}

	/** A device's video (and, while voice is on, audio) stream: live when ranges is null. */
	static class Stream extends Thread {
		final DoyogAPI api;
		final Dev dev;
		final int type;
		final List<long[]> ranges;
		volatile boolean paused;

		Stream(DoyogAPI api, Dev dev, int type, List<long[]> ranges) {
			super("doyog-standin-stream");
			this.api = api; this.dev = dev; this.type = type; this.ranges = ranges;
		}

		@Override
		public void run() {
			if (type == 0) {
				api.RespDeviceNotifyStatusCB(dev.id, 2, dev.battery);
			}
			int r = 0;
			long t = ranges == null ? 0 : ranges.get(0)[0];
			byte[] pcm = new byte[FRAME_MS * 16];
			for (int n = 0; nap(FRAME_MS) && stream == this && up(dev.id) != null; ) {
				if (paused) {
					continue;
				}
				long end = ranges == null ? Long.MAX_VALUE : ranges.get(r)[1], ts = Math.min(t, end);
				byte[] f = frame(dev.size, n++, dev.id.hashCode());
				api.VideoStreamData(dev.id, f, f.length, dev.size, type, (int) (type == 2 ? ts / 1000 : ts));
				if (voice) {
					for (int i = 0; i < pcm.length / 2; i++) {
						int v = (int) (6000 * Math.sin(2 * Math.PI * 440 * (n * pcm.length / 2 + i) / 8000));
						pcm[2 * i] = (byte) v;
						pcm[2 * i + 1] = (byte) (v >> 8);
					}
					api.AudioStreamData(dev.id, pcm, pcm.length);
				}
				if (ts < end) {
					t += FRAME_MS;
				} else if (++r < ranges.size()) {
					t = ranges.get(r)[0];
				} else {
					break;
				}
			}
		}
	}

	/** Raw little-endian RGB_565: a colour ramp whose tint and bright bar move from frame to frame. */
	static byte[] frame(int size, int n, int seed) {
		int w = W[size], h = H[size], bar = n * 24 % w;
		byte[] b = new byte[w * h * 2];
		for (int x = 0; x < w; x++) {
			int p = Math.abs(x - bar) < w / 20 ? 0xFFFF
					: (x * 31 / w) << 11 | ((n * 4 + seed) & 63) << 5 | (31 - x * 31 / w);
			b[2 * x] = (byte) p;
			b[2 * x + 1] = (byte) (p >> 8);
		}
		for (int y = 1; y < h; y++) {
			System.arraycopy(b, 0, b, y * w * 2, w * 2);
		}
		return b;
	}
}
