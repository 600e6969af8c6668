/*
 * Holds the values shared between the wallpaper engine's callbacks and the renderer. Every field
 * is static, so all SystemInfo instances see the same values. The battery receiver writes the
 * battery fields, the sensor listener writes the tilt, magnetic and heading fields, and the engine
 * sets the sensor flags and manager references while the wallpaper is visible.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class SystemInfo {
	
	    //Public variables defined for transfering data between threads
	    public static int level				= 0;
	    public static int status			= 0;
	    public static int health			= 0;
	    public static int scale				= 0;
	    public static int plugged			= 0;
	    public static int voltage			= 0;   
	    public static int temperature		= 0;
	    
	    public static float ax				= 0;   
	    public static float ay				= 0;   
	    public static float az				= 0;   
	    public static boolean bSecChanged	= false;
	    public static boolean bCursorBlink	= false;
	    /**
	     * Compass heading in whole degrees from 0 to 359, written by the engine's sensor listener.
	     */
	    public static int magnetic_degree	= 0;   
	    /**
	     * 0 or 1; set to 1 once a listener is registered, and reset to 0 when the wallpaper is
	     * hidden.
	     */
	    public static int tilt_enable		= 0;
	    public static int magnetic_enable	= 0;
	    /**
	     * Latest accelerometer and magnetic vectors; the heading is computed only once both are
	     * non-null.
	     */
	    public static float[] tilt_value	= null;
	    public static float[] mag_value		= null;
	    
	    public static boolean bRegistReceiver = false;
	    public static boolean bQuickDraw	= false;   

	    public static long mMemoryTotal = 1;		// don't set 0, side effect
	    public static long mMemoryUsed = 0;

	    public static long mMemoryTotalEx = 1;		// don't set 0, side effect
	    public static long mMemoryUsedEx = 0;

	    //for RAM
	    public static long mRAMTotal = 1;	// don't set 0, side effect
	    public static long mRAMFree = 0;
	    public static long mRAMCached = 0;
	    public static long mRAMBuffers = 0;
	    
	    /**
	     * Set when the wallpaper becomes visible and cleared to null when it is hidden.
	     */
	    public static ConnectivityManager mConnectman = null;	// getConnectivityManager
	    public static WifiManager mWifiMan = null;				// getWifiManager
	    
	    
}
