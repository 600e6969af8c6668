/*
 * Draws the device panel: the model and Android release from Build, then a network row read
 * through the managers held by the SystemInfo passed in. The x and y of whichever row was drawn
 * last are kept, so the blinking cursor (lstAlpha 28) always lands after the final line. The
 * cursor's timing comes from ClockFrame, which flips SystemInfo.bCursorBlink once a second.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Panel showing the device model, the Android version and the network state, with a blinking
 * cursor after the last line.
 */
public class DeviceInfoFrame extends DrawFrame {

	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxDevInfo = new int[]{3, 4, 21, 8, 2, 4, -1, 8, 13, 5, 14, -2}; // "DEVICE INFO"

	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon, SettingInfo settingInfo) {
		init(x, y, w, h, ficon);
	}

	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, ArrayList<Object3D> lstMark1, SystemInfo sysinfo) {
		float s = 0.6f;
		Object3D ch;
		DrawTitle(gl, lstAlpha, mTxIdxDevInfo);
		DrawString(gl, lstNum, lstAlpha, Build.MODEL, mValueX, mValueY, s);
		// Each row sits 1.5 glyph heights below the one before.
		float y = mValueY - mTh * 1.5f;
		float x = DrawString(gl, lstNum, lstAlpha, "ANDROID " + Build.VERSION.RELEASE, mValueX, y, s);

		// network, while the engine has handed on the managers (visible)
		ConnectivityManager connectMan = sysinfo.mConnectman;
		WifiManager wifiMan = sysinfo.mWifiMan;
		// With no ConnectivityManager the network row is skipped entirely, and x and y stay on the
		// release row for the cursor.
		if (connectMan != null) {
			y -= mTh * 1.5f;
			// A null active network and a network that is not connected both take the OFFLINE
			// branch.
			NetworkInfo info = connectMan.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				x = DrawString(gl, lstNum, lstAlpha, info.getTypeName(), mValueX, y, s);
				// Wi-Fi signal level 0..10 as that many marks
				if (info.getType() == ConnectivityManager.TYPE_WIFI && wifiMan != null) {
					// calculateSignalLevel with 11 levels maps the RSSI to 0..10, and level 0
					// draws no marks. The marks start at lstMark1 1 because entry 0 is the offline
					// sign used below.
					int nLevel = WifiManager.calculateSignalLevel(wifiMan.getConnectionInfo().getRssi(), 11);
					// Leaves one glyph width of space between the type name and the first mark.
					x += mTw;
					for (int i = 1; i <= nLevel; i++)
						x = DrawGlyph(gl, lstMark1.get(i), x, y, s);
				}
			} else {
				ch = lstMark1.get(0);
				// The offline sign sits at mValueX, and the text starts one glyph width to its
				// right.
				ch.SetPos(mValueX, y, 15.0f);
				ch.Draw(gl);
				x = DrawString(gl, lstNum, lstAlpha, "OFFLINE", mValueX + mTw, y, s);
			}
		}

		// The cursor shows for one second and is hidden the next, following ClockFrame's toggle.
		if (SystemInfo.bCursorBlink) {
			ch = lstAlpha.get(28);
			ch.SetPos(x + mTw / 2, y, 15.0f);
			ch.Draw(gl);
		}
	}
}
