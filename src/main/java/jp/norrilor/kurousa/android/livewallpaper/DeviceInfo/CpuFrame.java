/*
 * Draws the CPU panel: the title, and on the same top row to the right, the busy percent last
 * given to SetLevel.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing the CPU busy percent.
 */
public class CpuFrame extends DrawFrame {

	private int mCpuLevel;

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxCpu = new int[]{2, 15, 20, -1, 20, 18, 0, 6, 4, -2}; // "CPU USAGE"

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon) {
		init(x, y, w, h, ficon);
	}

	public void SetLevel(int nLevel) {
		mCpuLevel = nLevel;
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha) {
		DrawTitle(gl, lstAlpha, mTxIdxCpu);

		// level, placed as in MemoryFrame: a leading 1 only at 100, then two digits and the mark
		float x = fx + mTw / 2 + mTw * (mCpuLevel >= 100 ? 16.0f : 17.3f);
		// The x above starts 1.3 glyph widths further left at 100 (16.0 against 17.3) to make room
		// for the third digit. y sits half a glyph height below the panel's top, fy.
		float y = fy - mTh / 2;
		x = DrawString(gl, lstNum, lstAlpha, String.format(Locale.US, "%02d", mCpuLevel), x, y, 0.78f);
		DrawGlyph(gl, lstAlpha.get(26), x, y, 0.78f);
	}
}
