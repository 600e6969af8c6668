/*
 * Draws the compass panel by reading the static SystemInfo fields directly each frame, since
 * nothing is stored on the panel itself. It shows the heading as three digits followed by one of
 * eight direction names.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing SystemInfo.magnetic_degree and its direction of eight, or NO SENSOR while
 * SystemInfo.magnetic_enable is 0.
 */
public class CompassFrame extends DrawFrame {

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxCompass = new int[]{2, 14, 12, 15, 0, 18, 18, -2}; // "COMPASS"
	// each direction is 45 degrees wide, centred on its heading
	private String[] mDirections = new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon) {
		init(x, y, w, h, ficon);
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		DrawTitle(gl, lstAlpha, mTxIdxCompass);
		if (SystemInfo.magnetic_enable == 0) {
			DrawString(gl, lstNum, lstAlpha, "NO SENSOR", mValueX, mValueY, 0.6f);
			return;
		}
		// Read once, so the digits and the direction name both come from the same value.
		int nDegree = SystemInfo.magnetic_degree;
		float x = DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%03d", nDegree), mValueX, mValueY, 0.78f);
		// Adding 22 before the integer division centres each 45-degree bin on its heading. For
		// example, 22 gives 44 / 45 = 0 (N), 23 gives 1 (NE), and 300 gives 322 / 45 = 7 (NW). 338
		// gives 8, which % 8 wraps back to N. The name goes one glyph width past the digits.
		DrawString(gl, lstNum, lstAlpha, mDirections[((nDegree + 22) / 45) % 8], x + mTw, mValueY, 0.78f);
	}
}
