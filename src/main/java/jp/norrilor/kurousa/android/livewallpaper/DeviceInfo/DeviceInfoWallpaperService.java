/*
 * Runs a live wallpaper whose engine draws continuously through DeviceInfoRenderer and feeds it
 * device readings via SystemInfo. While the wallpaper is visible, the engine registers a battery
 * broadcast receiver and listeners for the first accelerometer and magnetic sensors. When hidden
 * or destroyed, it releases them and clears the cached connectivity and Wi-Fi managers. The sensor
 * listener combines the two readings into a compass heading in degrees. Settings are pushed to the
 * renderer on construction and again on surface size changes.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.List;

//Live Wallpaper Service
public class DeviceInfoWallpaperService extends GLWallpaperService {
	
	/**
	 * Name of the preferences file that each engine opens in its constructor and listens to for
	 * changes.
	 */
	public final static String SHARED_PREFS_NAME="jp.norrilor.kurousa.android.livewallpaper.DeviceInfo.DeviceInfoWallpaperSettings";		//Settings prefs name
   /**
    * Handler on the thread that created the service; the drawer runnable re-posts itself here.
    */
   private final Handler handler = new Handler();
   
   //Create View
   @Override
   public Engine onCreateEngine() {
       // Each call builds a new engine, and each engine registers its own preference listener and,
       // while visible, its own receiver and sensors.
       return new DeviceInfoEffectEngine();
   }

   //View class 
   class DeviceInfoEffectEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * True only between registerReceiver and unregisterReceiver, so the receiver is never
     * registered twice or unregistered when absent; unregistering an unknown receiver throws
     * IllegalArgumentException.
     */
    private boolean bRegistReceiver = false;
    /**
     * Every field of SystemInfo is static, so what the receiver and sensor listener write through
     * this reference is what the renderer reads through its own reference.
     */
    public SystemInfo mSystemInfo = null;
    public SettingInfo mSettingInfo = null;
    private DeviceInfoRenderer renderer;
    /**
     * Non-null only while the wallpaper is visible; setting it back to null on hide or destroy
     * keeps the listener from being unregistered twice.
     */
    public SensorManager mSensorManager = null;
    SharedPreferences prefs;
  	 
    //Constructor
    public DeviceInfoEffectEngine(){
   	 super();
   	 
   	    mSystemInfo = new SystemInfo();
        mSettingInfo = new SettingInfo();
   	    // Zero means no listener is registered yet, so the first onVisibilityChanged(true)
   	    // searches for sensors.
   	    mSystemInfo.tilt_enable = 0;
        mSystemInfo.magnetic_enable = 0;
   	    
    	 // The renderer is built before setRenderer, and onSharedPreferenceChanged below calls
    	 // into it, so it must exist before that call.
    	 renderer = new DeviceInfoRenderer(getResources(), mSystemInfo);
    	 setRenderer(renderer); 
    	 // continuous rendering
    	 setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    	 
    	 prefs = DeviceInfoWallpaperService.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    	 prefs.registerOnSharedPreferenceChangeListener(this);
    	 // A null key pushes the settings once at construction, before any change event arrives.
    	 onSharedPreferenceChanged(prefs, null);
    }
    
    //onCreate
      @Override
      public void onCreate(SurfaceHolder surfaceHolder) {
          super.onCreate(surfaceHolder);
          // By default we want touch events. We should do this.          
          setTouchEventsEnabled(true);
          
      }
    
      //onDestroy 
      @Override
      public void onDestroy() {
          super.onDestroy();
        
          // Releases the renderer first, then drops the listeners and the receiver so no callback
          // writes into SystemInfo after destruction.
          renderer.release();
          prefs.unregisterOnSharedPreferenceChangeListener(this);
          
          // unregister broadcast receiver
          if (bRegistReceiver) {
          	DeviceInfoWallpaperService.this.unregisterReceiver(mBroadcastReceiver);
          	bRegistReceiver = false;
          }
          
          // unregister sensor listener
          if (mSensorManager != null) {
        	  mSensorManager.unregisterListener(mSensorListener);
        	  mSensorManager = null;
          }
      }
      
      //Surface created
      @Override
      public void onSurfaceCreated(SurfaceHolder holder) {
      	 super.onSurfaceCreated(holder);
      }
      
      //Surface change with size
      @Override
      public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
          super.onSurfaceChanged(holder, format, width, height);
          // Re-sends the settings after each size change, so the renderer gets them again with the
          // new surface.
          onSharedPreferenceChanged(prefs, null);
      }
      
      //Surface destroy
      @Override
      public void onSurfaceDestroyed(SurfaceHolder holder) {
          super.onSurfaceDestroyed(holder);
          // Lets the drawer runnable fall back to its slow poll once the surface is gone.
          visible = false;
      }
      
      @Override
      public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
      	 onSharedPreferenceChanged(prefs, null);
      }
      
      //offsets changed
      @Override
      public void onOffsetsChanged(float xOffset, float yOffset,
              float xOffsetStep, float yOffsetStep,
              int xPixelOffset, int yPixelOffset) {
          // The renderer gets only the fractional offsets, which range from 0 to 1 across the home
          // screens; the pixel offsets and steps are dropped.
          renderer.OffsetsChanged(xOffset, yOffset);
      }
    
      //Visible change 
      private boolean visible;
      @Override
      public void onVisibilityChanged(boolean visible) {
          // Stored for the drawer runnable, which reads it to pick its polling interval.
          this.visible = visible;
          renderer.onVisibilityChanged(visible);
          if (visible) {
        	  
        	  // init sensor
        	  mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        	  
        	  // Detect sensor
        	  List<Sensor> sensors;
          	  // The flag guards against double registration: it is set on success and reset to 0
          	  // on hide, so each time the wallpaper is shown the sensors are registered exactly
          	  // once.
          	  if (mSystemInfo.tilt_enable == 0) {
	        	  sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	        	  if ((sensors != null) && (sensors.size() > 0)) {
	        		  mSystemInfo.tilt_enable = 1;
	        		  Sensor s = sensors.get(0);
	        		  // Only the first sensor of the type is used, sampled at the SENSOR_DELAY_UI
	        		  // rate.
	        		  mSensorManager.registerListener(mSensorListener, s, SensorManager.SENSOR_DELAY_UI);
	        	  }	      
          	  }
          	  if (mSystemInfo.magnetic_enable == 0) {
	        	  sensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
	        	  if ((sensors != null) && (sensors.size() > 0)) {
	        		  mSystemInfo.magnetic_enable = 1;
	        		  Sensor s = sensors.get(0);
	        		  mSensorManager.registerListener(mSensorListener, s, SensorManager.SENSOR_DELAY_UI);	
	        	  }
          	  }

        	  if (!bRegistReceiver) {
	        	  // regist broadcast receiver  
		          IntentFilter i = new IntentFilter();            
		          i.addAction(Intent.ACTION_BATTERY_CHANGED);
		          DeviceInfoWallpaperService.this.registerReceiver(mBroadcastReceiver, i);
		          bRegistReceiver = true;
        	  }
        	  
              // The managers are cached in the static SystemInfo fields on show and set back to
              // null on hide, so they are non-null only while the wallpaper is visible.
              if (mSystemInfo.mConnectman == null) {
            		// get connectivity manager
            		mSystemInfo.mConnectman = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
              }
              if (mSystemInfo.mWifiMan == null) {
                 	// get Wifi manager
                 	mSystemInfo.mWifiMan = (WifiManager)getSystemService(WIFI_SERVICE);
              }
          
          } else {

              if (bRegistReceiver) {
              	DeviceInfoWallpaperService.this.unregisterReceiver(mBroadcastReceiver);
              	bRegistReceiver = false;
              }
	          
              // unregister sensor listener
	          if (mSensorManager != null) {
	        	  mSensorManager.unregisterListener(mSensorListener);
	        	  mSensorManager = null;
	          }
	          
	          mSystemInfo.mConnectman = null;
	          mSystemInfo.mWifiMan = null;
	          
	       	  // Resetting both flags makes the next show search for and register the sensors
	       	  // again.
	       	  mSystemInfo.tilt_enable = 0;
        	  mSystemInfo.magnetic_enable = 0;
          }
          
          // The base class is told last, after this engine has set up or torn down its listeners.
          super.onVisibilityChanged(visible);
      }

      //Draw thread
      private final Runnable drawer = new Runnable() {
          public void run() {
        	  // While visible, the runnable re-posts every 100 ms; once hidden, it clears any
        	  // pending copy of itself and checks again every 1000 ms, so only one copy stays
        	  // queued.
        	  if (visible)
                  handler.postDelayed(this, 100);
        	  else {
                  handler.removeCallbacks(this);
                  //To stop drawing update check each 1000ms
                  handler.postDelayed(this, 1000);
                  
              }   
          }
      };
      
      //Receive broadcast
      private BroadcastReceiver mBroadcastReceiver	= new BroadcastReceiver() {
      	@Override
      	public void onReceive(Context context, Intent intent) {
      		// Each extra falls back to 0 when missing, except scale, which falls back to 100.
      		if ( intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED) ) {
      			mSystemInfo.level		= intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      			mSystemInfo.status		= intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
      			mSystemInfo.health		= intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
      			mSystemInfo.scale		= intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      			mSystemInfo.plugged		= intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);	
      			mSystemInfo.voltage		= intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
      	        mSystemInfo.temperature	= intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
      		}
      	}
      };
      //Receive broadcast
      
      // Sensor event listener
      SensorEventListener mSensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	}
    	public void onSensorChanged(SensorEvent event) {
       		switch (event.sensor.getType()) {
        		case Sensor.TYPE_ACCELEROMETER: {
            		// Only three-axis events are taken; the array is cloned so the stored copy
            		// does not change with later events.
            		if (event.values.length == 3) {
            			mSystemInfo.ax = event.values[0];
            			mSystemInfo.ay = event.values[1];
            			mSystemInfo.az = event.values[2];
            			mSystemInfo.tilt_value = event.values.clone();
            		}
        		}	
        		break;
        		case Sensor.TYPE_MAGNETIC_FIELD: {
        			mSystemInfo.mag_value = event.values.clone();
        		}
        		break;
        	}
        		
        	// The heading is computed only once both an accelerometer and a magnetic reading have
        	// been stored.
        	if (mSystemInfo.tilt_value != null && mSystemInfo.mag_value != null) {
        		float[] inR = new float[16];
        		float[] inclR = new float[16];
        		float[] outR = new float[16];
        		float[] gravity = mSystemInfo.tilt_value;
        		float[] geomag = mSystemInfo.mag_value; 
        		SensorManager.getRotationMatrix(inR, inclR, gravity, geomag);
        		
        		// X : axis along the landscape direction, with positive direction towards the east
        		// Y : axis along the ground direction, whose direction is consistent with the earth's magnetic meridian
        		// Z : axis towards the sky perpendicular to the ground plane
        		SensorManager.remapCoordinateSystem(inR,
        			SensorManager.AXIS_X, SensorManager.AXIS_Y,
        			outR);	  
        		float[] results = new float[3];
        		// results[0] is the azimuth in radians, in the range -π to π.
        		SensorManager.getOrientation(outR, results);
        		mSystemInfo.magnetic_degree = toOrientationDegrees(results[0]);
        	}
    	}
      	
    	private int toOrientationDegrees(float x) {
    		// Maps radians to whole degrees from 0 to 359: 1.0 rad gives 57.29°, which becomes 57,
    		// and -0.5 rad gives -28.65° + 360 = 331.35°, which becomes 331.
    		return (int)Math.floor((x >= 0)? Math.toDegrees(x): 360 + Math.toDegrees(x));

    	}	
      	      	
      };
      
      //Receive setting change
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	// Fixed values are applied whatever the key is, and nothing is read from
    	// sharedPreferences.
    	mSettingInfo.mnBackColor = 0;
    	mSettingInfo.mnBackBlight = 50;
    	mSettingInfo.mnSpeed = 1;
    	mSettingInfo.mbDT12Hour = false;
    	mSettingInfo.mbDTShowSec = true;
    	     	
    	// Called from the constructor, onSurfaceChanged, onDesiredSizeChanged and preference
    	// change events.
    	renderer.onChangePreference(getResources(), mSettingInfo);
      }
      //Receive setting change
      
   }
  //View class 
}
