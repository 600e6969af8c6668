/*
 * Has no behaviour and no range checks; readers such as ClockFrame read the fields directly on
 * every frame.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

/**
 * Wallpaper settings that the engine fills and hands to the renderer.
 */
public class SettingInfo {
	public int mnBackColor;
	public int mnBackBlight;		// sky opacity, 0..100
	public int mnSpeed;
	public boolean mbDT12Hour;		// clock in 12-hour form with AM/PM
	public boolean mbDTShowSec;		// clock shows seconds
}
