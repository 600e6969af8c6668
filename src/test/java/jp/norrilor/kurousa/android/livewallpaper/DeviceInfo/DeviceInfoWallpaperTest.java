/*
 * Each test starts the wallpaper through WallpaperHost.start, sleeps so the GL thread can draw,
 * and then takes engine.mLastFrame, the recorded GL calls of the latest frame. rows turns those
 * calls back into text. It tracks the texture bound before each glTranslatef on z 15 and keeps
 * only calls inside one panel's box, so each panel is named by its top-left corner and the top of
 * the panel below it. Timing rests only on sleeps, so the waits must outlast the panels'
 * once-a-second refresh.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the wallpaper as WallpaperHost starts it and reads its panels from the GL calls that the
 * stand-in records: art ids 6-15 are the digits, 18-43 the letters.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoWallpaperTest {

	/**
	 * Every test must assign this before anything can fail, since stop() uses it without a null
	 * check.
	 */
	private GLWallpaperService.GLEngine engine;

	@After
	public void stop() throws Exception {
		engine.onDestroy();
		// Waits at most one second for the GL thread to end, so it does not keep drawing into the
		// next test.
		engine.mGLThread.join(1000);
	}

	@Test
	public void startDrawsTheSkyThenThePanels() throws Exception {
		engine = WallpaperHost.start();
		List<String> frame = frameAfter(300);
		// the sky comes first, at the opacity of the backlight setting 50
		assertEquals("glBindTexture(3553, 1)", frame.stream().filter(c -> c.startsWith("glBindTexture")).findFirst().get());
		assertTrue(frame.contains("glColor4f(1.0, 1.0, 1.0, 0.275)"));
		// The figures -0.095, -0.045 and -0.085 pick the RAM panel: the left column, from its top
		// down to the top of the next panel.
		assertEquals("RAM USAGE", rows(frame, -0.095f, -0.045f, -0.085f).get(0));
	}

	@Test
	public void hiddenStopsDrawingAndListenersUntilShown() throws Exception {
		WallpaperHost.addSensors();
		engine = WallpaperHost.start();
		engine.onVisibilityChanged(false);
		List<String> frame = frameAfter(100);
		// assertSame passes only when mLastFrame is the very same list object, which means no
		// frame was recorded while hidden.
		assertSame(frame, frameAfter(200));
		// While hidden, no sensor listener or broadcast receiver remains registered.
		assertTrue(shadowOf(WallpaperHost.sensorManager()).getListeners().isEmpty());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());

		engine.onVisibilityChanged(true);
		// Showing again produces a new frame list and exactly one sensor listener and one
		// receiver.
		assertNotSame(frame, frameAfter(200));
		assertEquals(1, shadowOf(WallpaperHost.sensorManager()).getListeners().size());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

		engine.onDestroy();
		engine.mGLThread.join(1000);
		// onDestroy must end the GL thread; stop() then repeats onDestroy and join on the engine
		// that is already destroyed.
		assertFalse(engine.mGLThread.isAlive());
	}

	@Test
	public void clockShowsTheDateAndTheTimeWithSeconds() throws Exception {
		engine = WallpaperHost.start();
		List<String> clock = rows(frameAfter(300), -0.095f, 0.100f, 0.02f);
		// Read after the frame, so the shown second is either now or, if a second boundary has
		// passed since, the one before.
		long now = System.currentTimeMillis();
		assertEquals("CLOCK", clock.get(0));
		// the frame was drawn within the last second
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		// The 24-hour HH pattern and the seconds in the expectation assume the settings that
		// start() leaves in place.
		String shown = clock.get(1) + " " + clock.get(2);
		assertTrue(shown, Arrays.asList(format.format(new Date(now)), format.format(new Date(now - 1000))).contains(shown));
	}

	@Test
	public void cpuShowsABusyPercent() throws Exception {
		engine = WallpaperHost.start();
		// Waiting 1100 ms guarantees at least one second change, which is when the panels refresh
		// their values.
		List<String> cpu = rows(frameAfter(1100), -0.095f, 0.02f, -0.045f);
		assertEquals("CPU USAGE", cpu.get(0));
		// Either two digits or 100.
		assertTrue(cpu.get(1), cpu.get(1).matches("\\d\\d%|100%"));
	}

	@Test
	public void ramFollowsMeminfo() throws Exception {
		engine = WallpaperHost.start();
		List<String> ram = rows(frameAfter(1100), -0.095f, -0.045f, -0.085f);
		Map<String, Long> meminfo = new HashMap<>();
		// Reads the host's own /proc/meminfo, so this test needs a system that has that file and
		// compares the panel against live figures.
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
			meminfo.put(line.split(":")[0], Long.parseLong(line.replaceAll("\\D", "")));
		long total = meminfo.get("MemTotal");
		assertEquals("TOTAL " + mbyte(total), ram.get(3));
		// USAGE and FREE add up to TOTAL, and FREE is MemFree + Buffers + Cached, within their rounding
		String[] values = ram.get(2).split(" ");
		long free = meminfo.get("MemFree") + meminfo.get("Buffers") + meminfo.get("Cached");
		// USAGE is values[1] and FREE is values[3] in "USAGE x FREE y". Each figure is cut to one
		// decimal of its unit (100,000 KB at GB scale), so the sum may fall short of TOTAL by up
		// to about 200,000 KB.
		assertEquals(total, kbyte(values[1]) + kbyte(values[3]), 300000);
		// FREE is only checked to within a tenth of TOTAL.
		assertEquals(free, kbyte(values[3]), total / 10);
	}

	@Test
	public void storageFollowsTheDataDirectory() throws Exception {
		// 4,000,000 KB in all, 1,000,000 KB available: 75% used
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 300000, 250000);
		// The third figure, free blocks, does not reach the panel, which uses the available blocks
		// from DeviceMemoryInfo.
		engine = WallpaperHost.start();
		// 3,000,000 KB used and 1,000,000 KB free print as 3.0GB and 1.0GB through mbyte's
		// cutting.
		assertEquals(Arrays.asList("STORAGE USAGE", "75%", "USAGE 3.0GB FREE 1.0GB", "TOTAL 4.0GB"),
				rows(frameAfter(1100), -0.095f, -0.085f, -0.125f));
	}

	@Test
	public void sdCardFollowsTheExternalStorageWhenMounted() throws Exception {
		// 4,000 KB in all, none free: 100% used
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		engine = WallpaperHost.start();
		// Before the mount, canUseExternalMemory gates the registered stats away, and the panel
		// shows 00% with 1.0KB figures.
		assertEquals(Arrays.asList("SD-CARD USAGE", "00%", "USAGE 0.0KB FREE 1.0KB", "TOTAL 1.0KB"),
				rows(frameAfter(1100), -0.095f, -0.125f, -0.2f));
		// Mounting alone changes what the next refresh shows: 1000 blocks come to 4,000 KB, shown
		// as 4.0MB.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Arrays.asList("SD-CARD USAGE", "100%", "USAGE 4.0MB FREE 0.0KB", "TOTAL 4.0MB"),
				rows(frameAfter(1100), -0.095f, -0.125f, -0.2f));
	}

	@Test
	public void batteryShowsItsValuesAndBlinksTheChargeMarkWhileCharging() throws Exception {
		// Sent before start, this sticky broadcast still reaches the receiver the engine registers
		// later.
		WallpaperHost.sendBattery(85, BatteryManager.BATTERY_STATUS_CHARGING, 315, 4123);
		engine = WallpaperHost.start();
		// The battery panel is in the right column, with x starting at 0.024.
		List<String> battery = rows(frameAfter(1100), 0.024f, 0.02f, -0.045f);
		// The slice skips the title row, which may carry the charge mark.
		assertEquals(Arrays.asList("85%", "31.5C", "4.123V"), battery.subList(1, 4));
		// Sampling for 3.5 seconds covers both blink phases. When the mark is drawn, it reads as
		// '!', separated from the title by a space.
		assertEquals(new HashSet<>(Arrays.asList("BATTERY", "BATTERY !")), titles(3500));
		WallpaperHost.sendBattery(85, BatteryManager.BATTERY_STATUS_DISCHARGING, 315, 4123);
		// Waits one refresh so the discharging status reaches the panel before sampling.
		frameAfter(1100);
		assertEquals(Collections.singleton("BATTERY"), titles(2200));
	}

	@Test
	public void tiltShowsTheAccelerometerAndTurnsTheDeviceImage() throws Exception {
		WallpaperHost.addSensors();
		engine = WallpaperHost.start();
		// Sent after start, because listeners exist only once the engine is visible.
		WallpaperHost.sendSensor(Sensor.TYPE_ACCELEROMETER, -3.2f, 1.5f, 9.0f);
		List<String> frame = frameAfter(300);
		assertEquals(Arrays.asList("TILT", "X -3.2", "Y 1.5", "Z 9.0"), rows(frame, 0.024f, -0.045f, -0.110f));
		// Keeps only the calls from the bind of texture 81 onward.
		List<String> image = frame.subList(frame.indexOf("glBindTexture(3553, 81)"), frame.size());
		// The expected rotations come from these formulas: (1 - z) * 10 about x gives -80, and x *
		// z about z gives about -28.8.
		assertTrue(image.contains("glRotatef(" + (1.0f - 9.0f) * 10.0f + ", 1.0, 0.0, 0.0)"));
		assertTrue(image.contains("glRotatef(" + -3.2f * 9.0f + ", 0.0, 0.0, 1.0)"));
	}

	@Test
	public void compassShowsTheHeadingWrappingNegativeAzimuths() throws Exception {
		WallpaperHost.addSensors();
		engine = WallpaperHost.start();
		WallpaperHost.sendSensor(Sensor.TYPE_ACCELEROMETER, 0.0f, 0.0f, 9.8f);
		// a flat device whose top points 90.5 degrees east of north, then 300.5 (azimuth -59.5)
		for (double heading : new double[]{90.5, 300.5}) {
			double rad = Math.toRadians(heading);
			// x = -20 sin and y = 20 cos of the heading, so 90.5 gives about (-20, -0.2).
			WallpaperHost.sendSensor(Sensor.TYPE_MAGNETIC_FIELD, (float) (-20 * Math.sin(rad)), (float) (20 * Math.cos(rad)), -40.0f);
			List<String> frame = frameAfter(300);
			// 90.5 shows as 090, since the degrees are an int, with E. 300.5 shows as 300 with NW
			// only once the negative azimuth has been wrapped into 0..359.
			assertEquals(heading < 180 ? "090 E" : "300 NW", rows(frame, 0.024f, -0.110f, -0.2f).get(1));
			List<String> needle = frame.subList(frame.indexOf("glBindTexture(3553, 76)"), frame.size());
			// (float)(int) truncates the same way, so the needle turns by 90.0 and then by 300.0.
			assertTrue(needle.contains("glRotatef(" + (float) (int) heading + ", 0.0, 0.0, 1.0)"));
		}
	}

	@Test
	public void tiltAndCompassSayNoSensorWithoutSensors() throws Exception {
		engine = WallpaperHost.start();
		List<String> frame = frameAfter(300);
		assertEquals(Arrays.asList("TILT", "NO SENSOR"), rows(frame, 0.024f, -0.045f, -0.110f));
		assertEquals(Arrays.asList("COMPASS", "NO SENSOR"), rows(frame, 0.024f, -0.110f, -0.2f));
	}

	@Test
	public void deviceInfoShowsTheModelReleaseAndNetwork() throws Exception {
		engine = WallpaperHost.start();
		// The model is upper-cased because the glyphs are capital letters only. The 80% signal
		// from start() yields eight Wi-Fi marks, which rows reads as '-'.
		assertEquals(Arrays.asList("DEVICE INFO", Build.MODEL.toUpperCase(), "ANDROID " + Build.VERSION.RELEASE, "WIFI --------"),
				rows(frameAfter(300), -0.095f, 0.155f, 0.100f));
		shadowOf(SystemInfo.mConnectman).setActiveNetworkInfo(null);
		// A null active network takes the OFFLINE branch. Its mark reads as '!' with no space,
		// because the text starts only one glyph width after it.
		assertEquals("!OFFLINE", rows(frameAfter(300), -0.095f, 0.155f, 0.100f).get(3));
	}

	@Test
	public void scrollingReachesTheEffect() throws Exception {
		engine = WallpaperHost.start();
		// renderer is a private field of the engine, read by name.
		DeviceInfoRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		frameAfter(500);
		// At offset 0 the effect's position is below -0.5; after offset 1 and another 500 ms, it
		// is above 0.5.
		assertTrue((float) ReflectionHelpers.getField(renderer.mEffect, "mOffsetPos") < -0.5f);
		engine.onOffsetsChanged(1.0f, 0.0f, 0.5f, 0.0f, 0, 0);
		frameAfter(500);
		assertTrue((float) ReflectionHelpers.getField(renderer.mEffect, "mOffsetPos") > 0.5f);
	}

	private List<String> frameAfter(long ms) throws InterruptedException {
		Thread.sleep(ms);
		// Returns whatever frame the GL thread recorded last, without waiting for a new one.
		return engine.mLastFrame;
	}

	/** The battery panel's titles seen in frames every 100 ms for ms. */
	private Set<String> titles(long ms) throws InterruptedException {
		Set<String> seen = new HashSet<>();
		// Takes ms / 100 samples, so 3500 gives 35.
		for (long t = 0; t < ms; t += 100)
			seen.add(rows(frameAfter(100), 0.024f, 0.02f, -0.045f).get(0));
		return seen;
	}

	/** DrawMByte's form of a KB figure. */
	static String mbyte(long kb) {
		// Cuts rather than rounds to one decimal: 1,999,999 KB gives 19 / 10.0 = 1.9GB. Under 1000
		// KB, the figure prints as is followed by .0KB.
		return kb >= 1000000 ? kb / 100000 / 10.0 + "GB" : kb >= 1000 ? kb / 100 / 10.0 + "MB" : kb + ".0KB";
	}

	static long kbyte(String value) {
		// Reverses mbyte: the unit letter's index in "KMG" is the power of 1000, so "3.0GB" gives
		// 3.0 * 1000^2 = 3,000,000 KB.
		return (long) (Double.parseDouble(value.substring(0, value.length() - 2)) * Math.pow(1000, "KMG".indexOf(value.charAt(value.length() - 2))));
	}

	/** The glyphs drawn on the panels' plane (z 15) of the panel at fx, fy, as rows of text. */
	static List<String> rows(List<String> frame, float fx, float fy, float nextFy) {
		// Rows are ordered by y from the top down, since GL y grows upward; each row is ordered by
		// x, left to right.
		Map<Float, TreeMap<Float, Character>> rows = new TreeMap<>(Collections.reverseOrder());
		int id = 0;
		for (String call : frame) {
			String[] a = call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
			if (call.startsWith("glBindTexture"))
				id = Integer.parseInt(a[1]);
			// Mark ids map to characters by position in this list: 72 '.', 79 ':', 58 '%', 80 '-'
			// and 78 '!'.
			int mark = Arrays.asList(72, 79, 58, 80, 78).indexOf(id);
			char c = id >= 6 && id <= 15 ? (char) ('0' + id - 6) : id >= 18 && id <= 43 ? (char) ('A' + id - 18) : mark >= 0 ? ".:%-!".charAt(mark) : 0;
			// Keeps only translations onto z 15 with a readable glyph, which leaves out the sky
			// and images on other planes.
			if (call.startsWith("glTranslatef") && a[2].equals("15.0") && c != 0) {
				float x = Float.parseFloat(a[0]), y = Float.parseFloat(a[1]);
				// Left-column panels end at x 0.024, where the right column starts, while
				// right-column panels run to 1. The panel's top y is included, and the next
				// panel's top is not.
				if (x >= fx && x < (fx < 0 ? 0.024f : 1) && y <= fy && y > nextFy)
					rows.computeIfAbsent(y, k -> new TreeMap<>()).put(x, c);
			}
		}
		List<String> text = new ArrayList<>();
		for (TreeMap<Float, Character> row : rows.values()) {
			StringBuilder sb = new StringBuilder();
			float last = Float.NaN;
			for (Map.Entry<Float, Character> e : row.entrySet()) {
				// A gap of more than 0.006 between glyph positions becomes one space. Before the
				// first glyph, last is NaN, and any comparison with NaN is false, so no leading
				// space is added.
				sb.append(e.getKey() - last > 0.006f ? " " : "").append(e.getValue());
				last = e.getKey();
			}
			text.add(sb.toString());
		}
		return text;
	}
}
