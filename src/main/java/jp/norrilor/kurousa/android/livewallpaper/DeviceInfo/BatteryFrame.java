/*
 * Draws the battery panel from the values that SetLevel last stored. It shows the BATTERY title, a
 * charge mark while nBlink is 1, the level as a large percent, and then temperature and voltage on
 * two smaller rows below. SetLevel only stores its arguments, so each Draw shows whatever the last
 * call left.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing the battery level, temperature and voltage, with a charge mark while nBlink is 1.
 */
public class BatteryFrame extends DrawFrame {

	/**
	 * Kept in the raw units SetLevel receives; Draw converts temperature and voltage only while
	 * formatting.
	 */
	private int mnLevel, mnTemperature, mnVoltage, mnBlink;

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxBattery = new int[]{1, 0, 19, 19, 4, 17, 24, -2}; // "BATTERY"

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon) {
		init(x, y, w, h, ficon);
	}

	/**
	 * nLevel in percent, nTemperature in tenths of a degree Celsius, nVoltage in millivolts.
	 */
	public void SetLevel(int nLevel, int nTemperature, int nVoltage, int nBlink) {
		mnLevel = nLevel;
		mnTemperature = nTemperature;
		mnVoltage = nVoltage;
		mnBlink = nBlink;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, ArrayList<Object3D> lstMark1) {
		DrawTitle(gl, lstAlpha, mTxIdxBattery);
		Object3D ch;

		// charge mark after the title
		if (mnBlink == 1) {
			ch = lstMark1.get(0);
			// Eight glyph widths right of mValueX, which is past the seven letters of the title
			// plus a gap, and 0.3 of a glyph height below fy.
			ch.SetPos(mValueX + mTw * 8, fy - mTh * 0.6f / 2, 15.0f);
			ch.Draw(gl);
		}

		// %02d pads to two digits but does not cut, so 5 shows as 05 and 100 as 100. The x that
		// DrawString returns, just past the digits, is where the percent glyph (lstAlpha 26) goes.
		float x = DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%02d", mnLevel), mValueX, mValueY, 0.78f);
		DrawGlyph(gl, lstAlpha.get(26), x, mValueY, 0.78f);
		// Tenths of a degree to degrees: 315 gives 31.5C.
		DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%.1fC", mnTemperature / 10.0f), mValueX, mValueY - mTh * 1.5f, 0.6f);
		// Millivolts to volts with three decimals: 4123 gives 4.123V.
		DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%.3fV", mnVoltage / 1000.0f), mValueX, mValueY - mTh * 3, 0.6f);
	}
}
