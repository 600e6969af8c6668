/*
 * Draws the tilt panel from the values SetLevel last stored: three rows, X, Y and Z. Each row
 * shows its axis letter, a separate sign glyph and the magnitude to one decimal.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing the accelerometer's x, y and z, or NO SENSOR while nEnable is 0.
 */
public class TiltFrame extends DrawFrame {

	private int mnEnable;
	/**
	 * Holds x, y and z at indexes 0, 1 and 2. SetLevel overwrites it in place, so the array itself
	 * is never replaced.
	 */
	private float[] mValues = new float[3];

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxTilt = new int[]{19, 8, 11, 19, -2}; // "TILT"

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon) {
		init(x, y, w, h, ficon);
	}

	public void SetLevel(int nEnable, float ax, float ay, float az) {
		mnEnable = nEnable;
		mValues[0] = ax;
		mValues[1] = ay;
		mValues[2] = az;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		DrawTitle(gl, lstAlpha, mTxIdxTilt);
		if (mnEnable == 0) {
			DrawString(gl, lstNum, lstAlpha, "NO SENSOR", mValueX, mValueY, 0.6f);
			return;
		}
		// one row each for X, Y and Z; a negative value is led by the separator glyph
		for (int i = 0; i < 3; i++) {
			// Rows step down 1.5 glyph heights each: row 0 sits at mValueY and row 2 at mValueY -
			// 3 mTh.
			float y = mValueY - mTh * 1.5f * i;
			DrawString(gl, lstNum, lstAlpha, "XYZ".substring(i, i + 1), mValueX, y, 0.6f);
			// The sign gets its own glyph, two widths in, with the number one width further, so
			// the digits sit in the same place with or without a sign. A value such as -0.04 still
			// gets the sign and shows as 0.0.
			if (mValues[i] < 0)
				DrawGlyph(gl, lstAlpha.get(29), mValueX + mTw * 2, y, 0.6f);
			// Uses Math.abs because the sign has already been drawn: -3.2 appears as the sign
			// glyph followed by 3.2.
			DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%.1f", Math.abs(mValues[i])), mValueX + mTw * 3, y, 0.6f);
		}
	}
}
