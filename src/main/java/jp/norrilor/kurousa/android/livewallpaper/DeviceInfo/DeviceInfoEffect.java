/*
 * Builds and draws a live-wallpaper dashboard of device status panels with OpenGL ES 1.x. init
 * clones glyph and image objects from a DataManager3D by numeric id into shared lookup lists
 * (digits, letters, bars, marks) and creates the panel frames at fixed positions, so it must run
 * before draw. draw, called per frame, eases a scroll offset, draws the sky and every panel, and
 * only when SystemInfo.bSecChanged is set refreshes CPU, RAM, storage and battery readings. CPU
 * load comes from deltas between successive /proc/stat reads, RAM from scanning /proc/meminfo, and
 * storage from DeviceMemoryInfo, with results passed through static SystemInfo fields.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.app.ActivityManager;
import android.os.BatteryManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class DeviceInfoEffect {
	private Random mRnd;

	private Object3D mSky01;
	private Object3D mFrameIcon;
	/**
	 * Glyph tables handed to every panel's Draw; panels pick entries by index, so the slot order
	 * built in init must not change.
	 */
	private ArrayList<Object3D> mLstNum;
	/**
	 * Slots 0..25 are letters cloned from ids 18..43, then 26 slash, 27 underscore, 28 mCursor and
	 * 29 the object cloned from id 80.
	 */
	private ArrayList<Object3D> mLstAlphabet;
	private ArrayList<Object3D> mLstBars;
	/**
	 * Slot 0 is mExclam, slots 1..10 and 12 all reference one shared object cloned from id 80, and
	 * slot 11 is the period also used in mLstNum.
	 */
	private ArrayList<Object3D> mLstMark1;
	
	private boolean mShowWatch;

	private int mCounter;
	private float mWs_y;
	
	/**
	 * Busy and idle totals from the previous /proc/stat read, used by getCpuLevel as the baseline
	 * for the next delta.
	 */
	private long mPreCpuUse;
	private long mPreCpuIdle;
	
	private SettingInfo mSettingInfo;

	private Object3D mTiltGrid;
	private Object3D mCompassImage;
	private Object3D mCompassNeedle;
	private Object3D mDeviceImage;
	private Object3D mCursor;
	private Object3D mColon;
	private Object3D mExclam;
	private Object3D mPersent;


	/*
	 * Effect
	 */
	private TiltFrame mTilt;
	private CompassFrame mCompass;
	private BatteryFrame mBattery;
	private CpuFrame mCpu;
	private MemoryFrame mMemory;
	private MemoryFrame mRAM;
	private MemoryFrame mSDCard;
	private DeviceInfoFrame mDevInfo;
	private ClockFrame mClock;
	private ActivityManager mActiveMan;
	
	/**
	 * Eased toward the target derived from the wallpaper offset, moving a fixed fraction of the
	 * gap each frame.
	 */
	private float mOffsetPos = 0.0f;

	private float mRy;
	/**
	 * Counts refreshes while charging to drive the blink cycle; it is not reset when charging
	 * stops, so the cycle resumes where it left off.
	 */
	private int mStatusBlink;
	
	/**
	 * Lists stay null here; init must be called before draw or the panels receive null tables.
	 */
	public DeviceInfoEffect(){
		mLstNum = null;
		mLstAlphabet = null;
		mLstBars = null;
		mLstMark1 = null;
		mRnd = new Random();
		mSettingInfo = null; 
	}
	

	/*
	 * Initialize
	 */
	public void init(DataManager3D dm3D, SettingInfo settingInfo){
		mSettingInfo = settingInfo;
		
		mShowWatch = true;

		mRy = 3.0f;
		mCounter = 0;

		mPreCpuUse = 0;
		// Seeds the baseline so the first getCpuLevel call measures against 0 busy and 100 idle
		// ticks rather than a real prior sample.
		mPreCpuIdle = 100;

     	// Starts the total at 1 rather than 0 until GetMemoryInfo overwrites it on the first
     	// one-second refresh.
     	SystemInfo.mMemoryTotal = 1;

		/*
		 * Sky Object
		 */
        mSky01 = new Object3D();
		mSky01.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 1, mSky01 );
        mSky01.SetPos( 0.0f, 0.0f, -20.0f );
        mSky01.SetRotate( 0.0f, 0.0f, 0.0f );
        mSky01.SetScale(4.3f, 4.3f);
        // Alpha grows with the backlight setting: for mnBackBlight 100 it is 0.1 + 350 / 1000 =
        // 0.45.
        mSky01.SetAlpha( 0.1f + settingInfo.mnBackBlight * 3.5f / 1000.0f);
        mSky01.SetInitMatrix(false);

		/*
		 * Frame Icon Object
		 */
        mFrameIcon = new Object3D();
        mFrameIcon.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 44, mFrameIcon );
        mFrameIcon.SetRotate( 0.0f, 0.0f, 0.0f );
        mFrameIcon.SetScale(0.003f, 0.003f);
        mFrameIcon.SetInitMatrix(false);
        
        
        /*
         * Number Font Objects
         */
        mLstNum = new ArrayList<Object3D>();
        // mLstNum slots 0..9 hold digits 0..9, cloned from ids 6..15. Slot 10 is mColon and slot
        // 11 is the period.
        for(int i = 0; i < 10; i++){
	        final Object3D obj = new Object3D();
	        obj.SetUseVertexBuffer( true );
	        dm3D.GetObject3DClone( 6 + i, obj );
	        obj.SetRotate( 0.0f, 0.0f, 0.0f );
	        obj.SetScale(0.1f, 0.1f);
	        obj.SetInitMatrix(false);
	        mLstNum.add(i, obj);
        }
        
        /*
         * Alphabet Objects
         */
        mLstAlphabet = new ArrayList<Object3D>();
        for(int i = 0; i < 26; i++){
	        final Object3D obj = new Object3D();
	        obj.SetUseVertexBuffer( true );
	        dm3D.GetObject3DClone( 18 + i, obj );
	        obj.SetRotate( 0.0f, 0.0f, 0.0f );
	        obj.SetInitMatrix(false);
	        mLstAlphabet.add(i, obj);
        }

        /*
         * Bars Objects
         */
        mLstBars = new ArrayList<Object3D>();
        for(int i = 0; i < 20; i++){
	        final Object3D obj = new Object3D();
	        obj.SetUseVertexBuffer( true );
	        dm3D.GetObject3DClone( 100 + i, obj );
	        obj.SetRotate( 0.0f, 0.0f, 0.0f );
	        obj.SetInitMatrix(false);
	        mLstBars.add(i, obj);
        }
        
        /*
         * Marker-1 Objects
         */
        mLstMark1 = new ArrayList<Object3D>();
        
        //Slash
        final Object3D objSl = new Object3D();
        objSl.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 58, objSl );
        objSl.SetRotate( 0.0f, 0.0f, 0.0f );
        objSl.SetInitMatrix(false);
        // ArrayList.add(index, e) needs index no greater than the current size, so the 26 letters
        // must already be in place; the same ordering rule holds for every indexed add below.
        mLstAlphabet.add(26, objSl);

        //Underscore
        final Object3D objUS = new Object3D();
        objUS.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 73, objUS );
        objUS.SetRotate( 0.0f, 0.0f, 0.0f );
        objUS.SetInitMatrix(false);
        mLstAlphabet.add(27, objUS);

        // Left-column panels share x = -0.095 and step downward in y; the right column (battery,
        // tilt, compass) sits at x = 0.024.
        mDevInfo = new DeviceInfoFrame();
        mDevInfo.init( dm3D, -0.095f, 0.155f, 0.200f, 0.07f, mFrameIcon, settingInfo);
        
        mClock = new ClockFrame();
        mClock.init( dm3D, -0.095f, 0.100f, 0.200f, 0.07f, mFrameIcon, settingInfo);

        mCpu = new CpuFrame();
        mCpu.init( dm3D, -0.095f, 0.02f, 0.12f, 0.06f, mFrameIcon);

        // The three MemoryFrame instances differ only in position and the final int passed to
        // init.
        mRAM = new MemoryFrame();
        mRAM.init( dm3D, -0.095f, -0.045f, 0.12f, 0.06f, mFrameIcon, 2);
        
        mMemory = new MemoryFrame();
        mMemory.init( dm3D, -0.095f, -0.085f, 0.12f, 0.06f, mFrameIcon, 0);

        mSDCard = new MemoryFrame();
        mSDCard.init( dm3D, -0.095f, -0.125f, 0.12f, 0.06f, mFrameIcon, 1);

        mBattery = new BatteryFrame();
        mBattery.init( dm3D, 0.024f, 0.02f, 0.05f, 0.06f, mFrameIcon);
        
        mTilt = new TiltFrame();
        mTilt.init( dm3D, 0.024f, -0.045f, 0.05f, 0.06f, mFrameIcon);

        mCompass = new CompassFrame();
        mCompass.init( dm3D, 0.024f, -0.110f, 0.05f, 0.06f, mFrameIcon);

        mTiltGrid = new Object3D();
        mTiltGrid.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 74, mTiltGrid );
        mTiltGrid.SetRotate( 0.0f, 0.0f, 0.0f );
        mTiltGrid.SetScale(0.078f, 0.078f);
        mTiltGrid.SetPos(0.210f, -0.270f, 10.0f);
        mTiltGrid.SetInitMatrix(false);
        
        mCompassImage = new Object3D();
        mCompassImage.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 75, mCompassImage );
        mCompassImage.SetRotate( 0.0f, 0.0f, 0.0f );
        mCompassImage.SetScale(0.078f, 0.078f);
        mCompassImage.SetPos(0.210f, -0.500f, 10.0f);
        mCompassImage.SetInitMatrix(false);
        mCompassImage.SetPopMatrix(false);
        
        mCompassNeedle = new Object3D();
        mCompassNeedle.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 76, mCompassNeedle );
        mCompassNeedle.SetRotate( 0.0f, 0.0f, 0.0f );
        mCompassNeedle.SetPos(0.1190f, -0.2850f, 13.0f);
        mCompassNeedle.SetScale(0.008f, 0.042f);
        mCompassNeedle.SetInitMatrix(true);
        mCompassNeedle.SetPopMatrix(true);

        mDeviceImage = new Object3D();
        mDeviceImage.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 81, mDeviceImage );
        mDeviceImage.SetRotate( 0.0f, 0.0f, 0.0f );
        mDeviceImage.SetScale(0.008f, 0.017f);
        mDeviceImage.SetPos(0.1200f, -0.1500f, 13.0f);
        mDeviceImage.SetAlpha(0.3f);
        mDeviceImage.SetInitMatrix(true);
        mDeviceImage.SetPopMatrix(true);
        

        mCursor = new Object3D();
        mCursor.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 77, mCursor );
        mCursor.SetRotate( 0.0f, 0.0f, 0.0f );
        mCursor.SetScale(0.002f, 0.004f);
        mLstAlphabet.add(28, mCursor);

        mExclam = new Object3D();
        mExclam.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 78, mExclam );
        mExclam.SetRotate( 0.0f, 0.0f, 0.0f );
        mExclam.SetScale(0.0005f, 0.004f);
        mLstMark1.add(0, mExclam);
                
        mColon = new Object3D();
        mColon.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 79, mColon );
        mColon.SetRotate( 0.0f, 0.0f, 0.0f );
        mColon.SetScale(0.0005f, 0.004f);
        // Lands at slot 10 only because the ten digits were added first.
        mLstNum.add(10, mColon);
        
        final Object3D objPeriod = new Object3D();
        objPeriod.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 72, objPeriod );
        objPeriod.SetRotate( 0.0f, 0.0f, 0.0f );
        objPeriod.SetInitMatrix(false);
        mLstNum.add(11, objPeriod);
        
        
        final Object3D objPers = new Object3D();
        objPers.SetUseVertexBuffer( true );
        dm3D.GetObject3DClone( 80, objPers );
        objPers.SetRotate( 0.0f, 0.0f, 0.0f );
        objPers.SetInitMatrix(false);
        // One instance fills ten slots, so any state set on it (position, alpha) applies wherever
        // any of these slots is drawn.
        for(int i = 1; i<=10; i++)
        	mLstMark1.add(i, objPers);
        // objPeriod is shared with mLstNum slot 11, so both lists draw the same object.
        mLstMark1.add(11, objPeriod);
        mLstMark1.add(12, objPers);
        
        mLstAlphabet.add(29, objPers);
	}
	
	/*
	 * Draw
	 */
	public void draw(GL10 gl, float offset, int width, int height, SystemInfo sysinfo){
		// Maps offset 0 to -1, 0.5 to 0 and 1 to 1.
		float toPos = -1.0f + offset * 2.0f;
		// Closes 10% of the remaining gap per frame: from 0 toward 1 the position goes 0.1, 0.19,
		// 0.271, and so on.
		float d = (( toPos - mOffsetPos ) * 0.1f);
		mOffsetPos += d;

		gl.glShadeModel( GL10.GL_SMOOTH );
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		// Standard alpha blending is used only for the sky; after it the blend switches to
		// additive so the panels brighten what lies beneath.
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		gl.glEnable(GL10.GL_BLEND);

		// mRy = 3 - 6 * mOffsetPos, giving 9 at the far left (-1), 3 at centre and -3 at the far
		// right.
		mRy = 3.0f - ( mOffsetPos * 6.0f );

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// Resets the modelview so each frame starts from the same transform before the objects
		// apply their own.
		gl.glLoadIdentity();

		/*
		 * Sky
		 */
		mSky01.Draw( gl );

		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );
		
		/*
		 * Common 
		 */
		mDevInfo.Draw( gl, mLstNum, mLstAlphabet, mLstMark1, sysinfo );

		/*
		 * Clock
		 */
		if(mShowWatch)
			mClock.Draw( gl, mLstNum, mLstAlphabet );
		
		// File reads and storage queries run only on the tick when bSecChanged is set; between
		// ticks the panels keep drawing the last values passed to SetLevel.
		if(SystemInfo.bSecChanged)
		{
	        /*
	         * Get the information
	         */
	        mCpu.SetLevel( getCpuLevel() );
	        
            int nBlink = -1;
	        GetMemoryInfo();
	        // readTotalMem and readAvailMem return bytes, so dividing by 1024 gives kB; used RAM
	        // is total minus free, buffers and cached combined.
	        int nRAMTotal = (int) (readTotalMem() / 1024);
	        int nRAMUsed = nRAMTotal - (int) (readAvailMem() / 1024);
	        mRAM.SetLevel( nRAMUsed, nRAMTotal );


	        // These fields were just refilled by GetMemoryInfo with the DeviceMemoryInfo sizes
	        // divided by 1024.
	        mMemory.SetLevel( (int) SystemInfo.mMemoryUsed, (int) SystemInfo.mMemoryTotal );

	        mSDCard.SetLevel( (int) SystemInfo.mMemoryUsedEx, (int) SystemInfo.mMemoryTotalEx );

	        // While charging, nBlink runs 1, 1, 0 across successive refreshes. In every other state
	        // it stays 0.
	        if( SystemInfo.status == BatteryManager.BATTERY_STATUS_CHARGING )	// Charge
	        {
	        	mStatusBlink++;
	        	if( mStatusBlink >= 3 ){
	        		mStatusBlink = 0;
	        		nBlink = 0;
	        	}else
	        		nBlink = 1;
	        }else
	        	nBlink = 0;
	        
	        mBattery.SetLevel( SystemInfo.level, SystemInfo.temperature, SystemInfo.voltage, nBlink);

	        if(SystemInfo.mConnectman != null)
	        	SystemInfo.mConnectman.getActiveNetworkInfo();
		}
        
        /*
         * Cpu Frame
         */
        mCpu.Draw( gl, mLstNum, mLstAlphabet );

        /*
         * RAM Frame
         */
        mRAM.Draw( gl, mLstNum, mLstAlphabet, mLstBars );

        /*
         * Memory Frame
         */
        mMemory.Draw( gl, mLstNum, mLstAlphabet, mLstBars );

        /*
         * SD Card Frame
         */
        mSDCard.Draw( gl, mLstNum, mLstAlphabet, mLstBars );

		/*
		 * Battery Frame
		 */
        mBattery.Draw( gl, mLstNum, mLstAlphabet, mLstMark1 );
        
        /*
		 * Tilt Frame
		 */
        mTilt.SetLevel( SystemInfo.tilt_enable, SystemInfo.ax, SystemInfo.ay, SystemInfo.az);
        mTilt.Draw( gl, mLstNum, mLstAlphabet );
        
        /*
		 * Compass Frame
		 */
        mCompass.Draw( gl, mLstNum, mLstAlphabet );

		// Tilt becomes rotation: X by (1 - az) * 10 and Z by ax * 9, so az 1 and ax 0 leave the
		// device image unrotated.
		mDeviceImage.SetRotate((1.0f - SystemInfo.az) * 10.0f, 0.0f, (SystemInfo.ax * 9.0f));
		mDeviceImage.Draw( gl );

        /*
         * TiltGrid
         */
        mTiltGrid.Draw( gl );

        /*
         * Compass Image
         */
        mCompassImage.Draw( gl );

        /*
         * Compass Needle
         */
        mCompassNeedle.SetRotate( 0.0f, 0.0f, SystemInfo.magnetic_degree);
        mCompassNeedle.Draw( gl );

		gl.glDisable( GL10.GL_BLEND );

        // Wraps to 0 once it passes 100000 so the int never grows without bound.
        mCounter++;
        if(mCounter > 100000)
        	mCounter = 0;

    }
	
	/*
	 * On Touch
	 */
	public void onTouch(){

	}
	
    /*
     *  Get CPU info Cells
     */
    public int getCpuLevel()
    {
    	// Reads the aggregate first line of /proc/stat; splitting on single spaces leaves an empty
    	// toks[1] after the double space following "cpu", so toks[2..8] are user, nice, system,
    	// idle, iowait, irq and softirq. Load is the busy delta over the total delta since the
    	// previous call, e.g. busy 1000 to 1030 and idle 5000 to 5070 gives 30 / 100 = 30. A zero
    	// total delta reports 100, and an IOException reports a random value from 0 to 99 and
    	// leaves the baseline unchanged.
    	int ret = 0;
        float cpulevel = 1;

        try {
                RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
                String toks[] = reader.readLine().split(" ");
                long iIdle = Long.parseLong( toks[5] );

                long iCpuUse = Long.parseLong( toks[2] ) + Long.parseLong( toks[3] ) + Long.parseLong( toks[4] )
                             + Long.parseLong( toks[6] ) + Long.parseLong( toks[7] ) + Long.parseLong( toks[8] );
                reader.close();

                float a = (iCpuUse - mPreCpuUse);
                float b = ((iCpuUse + iIdle) - (mPreCpuUse + mPreCpuIdle));
                if ( b != 0 ) {
                		cpulevel = a / b;
                } else {
                		cpulevel = 1;
                }
                ret = (int)(cpulevel * 100);
                mPreCpuUse = iCpuUse;
                mPreCpuIdle = iIdle;

        } catch (IOException ex) {
                ex.printStackTrace();
                ret = mRnd.nextInt(100);
        }

        return ret;
    }

    /**
     * Resets totals to 1 and used to 0 first, so a -1 size or unusable external storage leaves
     * those defaults in place rather than stale numbers.
     */
    public void GetMemoryInfo()
    {
        SystemInfo.mMemoryTotal = 1;
        SystemInfo.mMemoryUsed = 0;
        SystemInfo.mMemoryTotalEx = 1;
        SystemInfo.mMemoryUsedEx = 0;
        
    	long lsizeTotal = DeviceMemoryInfo.getInternalMemorySize();
    	long lsizeAvail = DeviceMemoryInfo.getInternalMemoryAvailableSize();

		if (lsizeTotal != -1 && lsizeAvail != -1) {
	        SystemInfo.mMemoryTotal = lsizeTotal / 1024;
	        SystemInfo.mMemoryUsed = SystemInfo.mMemoryTotal - lsizeAvail / 1024;
		}
		
		if(DeviceMemoryInfo.canUseExternalMemory()){
	    	lsizeTotal = DeviceMemoryInfo.getExternalMemorySize();
	    	lsizeAvail = DeviceMemoryInfo.getExternalMemoryAvailableSize();
	    	if(lsizeTotal != -1 && lsizeAvail != -1){
		        SystemInfo.mMemoryTotalEx = lsizeTotal / 1024;
		        SystemInfo.mMemoryUsedEx = SystemInfo.mMemoryTotalEx - lsizeAvail / 1024;
	    	}
		}
    }
    
    /**
     * Reads at most 1024 bytes of /proc/meminfo in a single read and checks only line starts, so
     * lines beyond that chunk are never seen and stay 0. Scanning stops once all three fields are
     * nonzero, and the result is their sum in bytes. If the file cannot be opened or read, it
     * returns 0.
     */
    public static long readAvailMem() {
        byte[] buffer = new byte[1024];

        try {
            SystemInfo.mRAMFree = 0;
            SystemInfo.mRAMBuffers = 0;
            SystemInfo.mRAMCached = 0;
            
            FileInputStream input = new FileInputStream("/proc/meminfo");
            int len = input.read(buffer);
            input.close();
            int BUFLEN = buffer.length;

            for ( int i = 0; i < len && (SystemInfo.mRAMFree == 0 || SystemInfo.mRAMBuffers == 0 || SystemInfo.mRAMCached == 0); i++ ) {
                if (matchText(buffer, i, "MemFree" ) ) {
                    // Advances past the key; extractMemValue then skips forward to the first digit
                    // on the line, so the exact skip length only needs to stay within the line.
                    i += 7;
                    SystemInfo.mRAMFree = extractMemValue(buffer, i);
                }
                else if (matchText(buffer, i, "Buffers" ) ) {
                    i += 9;
                    SystemInfo.mRAMBuffers = extractMemValue(buffer, i);
                }
                else if (matchText(buffer, i, "Cached" ) ) {
                    i += 6;
                    SystemInfo.mRAMCached = extractMemValue(buffer, i);
                }
                /* Skip current line */
                for ( ; i < BUFLEN && buffer[i] != '\n' ; i++ );
            }

            return SystemInfo.mRAMFree + SystemInfo.mRAMBuffers + SystemInfo.mRAMCached;
        } catch (FileNotFoundException e) {
            // Do nothing - the result will be 0
        } catch (IOException e) {
        }
        return 0;
    }

    public static long readTotalMem() {
        byte[] buffer = new byte[1024];

        try {
            SystemInfo.mRAMTotal = 0;
            
            FileInputStream input = new FileInputStream("/proc/meminfo");
            int len = input.read(buffer);
            input.close();
            int BUFLEN = buffer.length;

            // Same line-start scan as readAvailMem, stopping at the first nonzero MemTotal.
            for ( int i = 0; i < len && SystemInfo.mRAMTotal == 0; i++ ) {
                if (matchText(buffer, i, "MemTotal" ) ) {
                    i += 8;
                    SystemInfo.mRAMTotal = extractMemValue(buffer, i);
                }
                /* Skip current line */
                for ( ; i < BUFLEN && buffer[i] != '\n' ; i++ );
            }

            return SystemInfo.mRAMTotal;
        } catch (FileNotFoundException e) {
            // Do nothing - the result will be 0
        } catch (IOException e) {
        }

        return 0;
    }

    /**
     * Compares bytes against the string's chars, which suits ASCII text. It returns false unless
     * the whole key ends before the buffer's last byte.
     */
    private static boolean matchText(byte[] buffer, int index, String text ) {
        int N = text.length();

        if ( ( index + N ) >= buffer.length ) {
            return false;
        }

        for ( int i=0 ; i < N ; i++ ) {
            if ( buffer[index + i] != text.charAt(i) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Skips to the first digit on the current line, parses the digit run, and multiplies by 1024
     * because /proc/meminfo reports kB: "MemTotal:  2048000 kB" gives 2097152000. It returns 0 if
     * the line has no digits.
     */
    private static long extractMemValue(byte[] buffer, int index ) {
        while ( index < buffer.length && buffer[index] != '\n' ) {
            if ( buffer[index] >= '0' && buffer[index] <= '9' ) {
                int start = index;
                index++;
                while ( index < buffer.length && buffer[index] >= '0' && buffer[index] <= '9' ) {
                    index++;
                }

                // This String constructor sets each char's high byte to 0, turning ASCII digit
                // bytes directly into chars.
                String str = new String( buffer, 0, start, index-start );
                return ((long) Integer.parseInt( str )) * 1024;
            }

            index++;
        }

        return 0;
    }

}
