/*
 * Plays the system's part under Robolectric. start creates the engine, gives it a 480x800
 * RGBA_8888 surface and a connected Wi-Fi network at 80% signal, makes it visible, then idles the
 * main looper so posted work completes. The send helpers deliver sensor events and sticky battery
 * broadcasts. run combines them, sleeps two seconds and prints engine.mLastFrame.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host example: does the Android system's part for the wallpaper under Robolectric (a stand-in
 * for the device), lets it run about two seconds and prints the last frame's recorded GL calls.
 * Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(WallpaperHost.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		addSensors();
		sendBattery(85, BatteryManager.BATTERY_STATUS_CHARGING, 315, 4123);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 300000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1500000);
		GLWallpaperService.GLEngine engine = start();
		sendSensor(Sensor.TYPE_ACCELEROMETER, -3.2f, 1.5f, 9.0f);
		sendSensor(Sensor.TYPE_MAGNETIC_FIELD, -20.0f, 0.0f, -40.0f);
		Thread.sleep(2000);
		for (String call : engine.mLastFrame)
			System.out.println(call);
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	/** Starts the wallpaper as the system does: engine created, surface 480x800, visible. */
	static GLWallpaperService.GLEngine start() {
		DeviceInfoWallpaperService service = Robolectric.setupService(DeviceInfoWallpaperService.class);
		GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		// a Wi-Fi network at 80% signal, as a device reports it (with its type name)
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		ShadowWifiManager.setSignalLevelInPercent(0.8f);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return engine;
	}

	static SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** An accelerometer and a magnetic sensor; the engine registers them when it turns visible. */
	static void addSensors() {
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
	}

	static void sendSensor(int type, float x, float y, float z) {
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager().getDefaultSensor(type)).setValues(new float[]{x, y, z})
				.setTimestamp(System.nanoTime()).build());
	}

	/** A sticky ACTION_BATTERY_CHANGED, delivered to a receiver registered now or later. */
	static void sendBattery(int level, int status, int temperature, int voltage) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
