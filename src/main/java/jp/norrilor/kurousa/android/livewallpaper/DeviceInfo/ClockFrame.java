/*
 * Reads the time from one Calendar per frame, so the date, hour, minute and second always agree
 * with each other and with the second-change test. Because the flags it sets are static SystemInfo
 * fields, panels drawn after it in the same frame see this frame's value, and panels drawn before
 * it see the previous frame's. The 12-hour and show-seconds choices come from the SettingInfo
 * given to init, which Draw reads each frame.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing the date and time. Its first frame of each new second sets
 * SystemInfo.bSecChanged, which makes the other panels refresh their values, and toggles
 * SystemInfo.bCursorBlink.
 */
public class ClockFrame extends DrawFrame {

	private SettingInfo mSettingInfo;
	/**
	 * -1 matches no real second, so the first Draw always counts as a change.
	 */
	private int mnLastSec = -1;

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxClock = new int[]{2, 11, 14, 2, 10, -2}; // "CLOCK"

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, ficon);
		mSettingInfo = settingInfo;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		Calendar now = Calendar.getInstance();
		int nSec = now.get(Calendar.SECOND);
		// Reassigned on every frame, so it stays true only for the one frame in which the second
		// number differs from the last one seen.
		SystemInfo.bSecChanged = (nSec != mnLastSec);
		if (SystemInfo.bSecChanged) {
			mnLastSec = nSec;
			SystemInfo.bCursorBlink = !SystemInfo.bCursorBlink;
		}

		DrawTitle(gl, lstAlpha, mTxIdxClock);

		// date: year.month.day
		DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%04d.%02d.%02d", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), mValueX, mValueY, 0.6f);

		// time: hour, minute and, when shown, second, with the colon (lstNum 10) between them
		int[] nTime = new int[]{mSettingInfo.mbDT12Hour ? (now.get(Calendar.HOUR) + 11) % 12 + 1 : now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), nSec};
		// In 12-hour form, Calendar.HOUR 0 (noon or midnight) maps through (0 + 11) % 12 + 1 to
		// 12, and 5 maps to 5. nSec is the same value used for the flag above.
		float x = mValueX;
		float y = mValueY - mTh * 2;
		// Draws two fields, or three with seconds. A colon (lstNum 10) and a 1.3-glyph gap go
		// before every field but the first.
		for (int i = 0; i < (mSettingInfo.mbDTShowSec ? 3 : 2); i++) {
			if (i > 0) {
				Object3D ch = lstNum.get(10);
				ch.SetPos(x, y, 15.0f);
				ch.Draw(gl);
				x += mTw * 1.3f;
			}
			x = DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%02d", nTime[i]), x, y, 0.78f);
		}
		// Follows the x where the last field ended; the leading space in the string makes the gap.
		if (mSettingInfo.mbDT12Hour)
			DrawString(gl, lstNum, lstAlpha, now.get(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM", x, y, 0.78f);
	}
}
