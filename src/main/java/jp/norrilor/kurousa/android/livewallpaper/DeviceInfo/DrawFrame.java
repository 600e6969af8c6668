package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for a panel; fx, fy, fw and fh hold its position and size.
 */
public class DrawFrame {
	
    float fx;
    float fy;
    float fw;
    float fh;
    
    public void init(float x, float y, float w, float h) {
    	fx = x;
    	fy = y;
    	fw = w;
    	fh = h;
    }
    
    /**
     * Keeps a value usable as a 0..9 digit glyph index, so 12 becomes 9 and -3 becomes 0.
     */
    public int safeOneNum(int n) {
    	// clamp to a single digit index (0..9)
    	if (n >= 10) {
    		n = 9;
    	} else if (n < 0) {
    		n = 0;
    	}
    	return n;
    }

    // For the panels that use the helpers below: one character cell, the frame icon and the
    // first value row, placed as in MemoryFrame.
    float mTw, mTh;
    float mValueX, mValueY;
    Object3D mFrmIcon;

    public void init(float x, float y, float w, float h, Object3D ficon) {
    	init(x, y, w, h);
    	mTw = 0.004f;
    	mTh = 0.007f;
    	mFrmIcon = ficon;
    	mValueX = fx + mTw / 2 + mTw * 2;
    	mValueY = fy - mTh / 2 - mTh * 1.5f;
    }

    /**
     * Draws one glyph at s times the cell (0.6 for text, 0.78 for levels, as in MemoryFrame) on the
     * panels' plane and returns the x of the next glyph, s / 0.6 cells on.
     */
    public float DrawGlyph(GL10 gl, Object3D ch, float x, float y, float s) {
    	ch.SetScale(mTw * s, mTh * s);
    	ch.SetPos(x, y, 15.0f);
    	ch.Draw(gl);
    	return x + mTw * s / 0.6f;
    }

    /**
     * Draws the frame icon and the title (alphabet index, -1: space, -2: end) where MemoryFrame
     * draws them.
     */
    public void DrawTitle(GL10 gl, ArrayList<Object3D> lstAlpha, int[] txt) {
    	mFrmIcon.SetPos(fx, fy-0.0005f, 15.0f);
    	mFrmIcon.Draw(gl);
    	for (int i = 0; txt[i] != -2; i++) {
    		if (txt[i] >= 0)
    			DrawGlyph(gl, lstAlpha.get(txt[i]), fx + mTw / 2 + mTw * (2 + i), fy - mTh * 0.6f / 2, 0.6f);
    	}
    }

    /**
     * Draws letters of either case as the alphabet glyphs, digits, the period (lstNum 11) and any
     * other character as a space, and returns the x after the text.
     */
    public float DrawString(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, String str, float x, float y, float s) {
    	for (char c : str.toUpperCase(Locale.US).toCharArray()) {
    		if (c >= 'A' && c <= 'Z') {
    			x = DrawGlyph(gl, lstAlpha.get(c - 'A'), x, y, s);
    		} else if (c >= '0' && c <= '9') {
    			x = DrawGlyph(gl, lstNum.get(c - '0'), x, y, s);
    		} else if (c == '.') {
    			x = DrawGlyph(gl, lstNum.get(11), x, y, s);
    		} else {
    			x += mTw * s / 0.6f;
    		}
    	}
    	return x;
    }

}
