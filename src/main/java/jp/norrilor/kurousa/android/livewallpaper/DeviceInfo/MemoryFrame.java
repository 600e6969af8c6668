/*
 * Draws one memory panel: a frame icon, one of three titles chosen by a flag, a two-digit usage
 * percentage, "USAGE" and "FREE" values on one row, a "TOTAL" value on the next row, and a level
 * bar. init must run first to set the layout and flag. SetLevel stores the numbers that Draw shows
 * on every frame. Glyphs come from the number, alphabet and bar lists passed to Draw; DrawMByte
 * places each value with one decimal digit and a unit, and returns its width so the next label can
 * follow it.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MemoryFrame extends DrawFrame {

	/**
	 * 0 selects the storage title, 1 the SD card title, and any other value the RAM title.
	 */
	private int mnFlag;
	private Object3D mFrmIcon;
	private int mMemoryTotal, mMemoryUsed, mMemoryUsedLevel;	
	private Object3D mMemBar1;
	private Object3D mMemBar2;
	
	// text index (alphabet index, -1: space, -2: end)
	private int[] mTxIdxStorage = new int[]{18, 19, 14, 17, 0, 6, 4, -1, 20, 18, 0, 6, 4, -2}; // "STORAGE USAGE"
	/**
	 * Same encoding as the other title arrays: alphabet indices, -1 for a space, and -2 to end.
	 */
	private int[] mTxIdxSDCard = new int[]{18, 3, 29, 2, 0, 17, 3, -1, 20, 18, 0, 6, 4, -2};
	private int[] mTxIdxRAM = new int[]{17, 0, 12, -1, 20, 18, 0, 6, 4, -2}; // "RAM USAGE"
	private int[] mTxIdxUsage = new int[]{20, 18, 0, 6, 4}; // "USAGE"
	private int[] mTxIdxFree = new int[]{5, 17, 4, 4}; // "FREE"
	private int[] mTxIdxTotal = new int[]{19, 14, 19, 0, 11}; // "TOTAL"
	
    // position for draw
	private float mTw, mTh;
	private float mTitleX, mTitleY;
	private float mValueX, mValueY;
	private float mLevelX,mLevelY;
	private float mTitleSx, mTitleSy;
	private float mValueSx, mValueSy;
	private float mLevelSx, mLevelSy;
	
	public void init(DataManager3D dm3D, float x, float y, float w, float h, Object3D ficon, int nFlag) {
		init(x, y, w, h);
		mTw = 0.004f;
		mTh = 0.007f;
    	mFrmIcon = ficon;
    	// Draw moves the icon again on every frame, so this position holds only until the first
    	// draw.
    	mFrmIcon.SetPos(fx+mTw/2, fy+mTh/2, 15.0f);
		mnFlag = nFlag;
    	
	    // levels
		mMemBar1 = new Object3D();
		mMemBar1.SetUseVertexBuffer(true);
		dm3D.GetObject3DClone(59, mMemBar1);
		mMemBar1.SetRotate(0, 0, 0);
		// Both bars are sized to 47% of the panel width and 0.36 of a cell height.
		mMemBar1.SetScale(w * 0.47f, mTh * 0.36f);
		mMemBar1.SetInitMatrix(false);
		mMemBar2 = new Object3D();
		mMemBar2.SetUseVertexBuffer(true);
		dm3D.GetObject3DClone(60, mMemBar2);
		mMemBar2.SetRotate(0, 0, 0);
		mMemBar2.SetScale(w * 0.47f, mTh * 0.36f);
		mMemBar2.SetInitMatrix(false);
				
		// default position for draw
		mTitleX = fx + mTw / 2 + mTw * 2;
		mTitleY = fy - mTh * 0.6f / 2;
		mTitleSx = mTw * 0.6f;
		mTitleSy = mTh * 0.6f;
		mLevelX = fx + mTw / 2;
		mLevelY = fy - mTh / 2;
		mLevelSx = mTw * 0.6f * 1.3f;
		mLevelSy = mTh * 0.6f * 1.3f;
		mValueX = fx + mTw / 2 + mTw * 2;
		mValueY = fy - mTh / 2 - mTh * 1.5f;
		mValueSx = mTitleSx;
		mValueSy = mTitleSy;
	}
	
	public void SetLevel(int nUsed, int nTotal) {
		// Percentage truncated toward zero: 300 used of 1200 total gives 25.
		mMemoryUsedLevel = (int)(((float)nUsed / nTotal) * 100.0f);
		mMemoryUsed = nUsed;
		mMemoryTotal = nTotal;
	}
	
	public void Draw(GL10 gl, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, ArrayList<Object3D> lstBars) {
		mFrmIcon.SetPos(fx, fy-0.0005f, 15.0f);
    	mFrmIcon.Draw(gl);
		
		float s = 0.6f;		
		int i;
		Object3D ch;
		
	    // title
        for (i=0; i<13; i++) {
        	int idx;
        	if (mnFlag == 0) {
        		idx = mTxIdxStorage[i];
        	} else if (mnFlag == 1) {
        		idx = mTxIdxSDCard[i];
        	} else  {
        		idx = mTxIdxRAM[i];
        	}
        	if (idx == -2) {
        		break;
        	}
           	if (idx >= 0) {
            	ch = lstAlpha.get(idx);
            	ch.SetScale(mTitleSx, mTitleSy);
            	ch.SetPos(mTitleX + i*mTw, mTitleY, 15.0f);
            	ch.Draw(gl);        		           		
           	}
       	}

        // level
        int dig2 = 0;
        // 100 or more draws a leading 1 in the extra column; dig2 stays 0, so 100 shows as "100".
        // Below 10, a leading 0 is drawn, so 7 shows as "07".
        if (mMemoryUsedLevel >= 100) {
        	ch = lstNum.get(1);
        	ch.SetScale(mLevelSx, mLevelSy);
      		ch.SetPos(mLevelX + mTw*16, mLevelY, 15.0f);
            ch.Draw(gl);
        } else if (mMemoryUsedLevel >= 10) {
        	dig2 = safeOneNum(mMemoryUsedLevel / 10);
        }
    	ch = lstNum.get(dig2);
    	ch.SetScale(mLevelSx, mLevelSy);
  		ch.SetPos(mLevelX + mTw*17.3f, mLevelY, 15.0f);
        ch.Draw(gl);
        ch = lstNum.get(safeOneNum(mMemoryUsedLevel % 10));
    	ch.SetScale(mLevelSx, mLevelSy);
  		ch.SetPos(mLevelX + mTw*18.6f, mLevelY, 15.0f);
        ch.Draw(gl);
    	ch = lstAlpha.get(26);
    	ch.SetScale(mLevelSx, mLevelSy);
  		ch.SetPos(mLevelX + mTw*19.9f, mLevelY, 15.0f);
        ch.Draw(gl);
		
        // values
		for(i=0; i<5; i++) {
			ch = lstAlpha.get(mTxIdxUsage[i]);
        	ch.SetScale(mValueSx, mValueSy);
      		ch.SetPos(mValueX + i*mTw, mValueY, 15.0f);
            ch.Draw(gl);
		}
		int nCnt = DrawMByte(mMemoryUsed, mValueX + mTw * 6, mValueY, lstNum, lstAlpha, s, gl);
		for(i=0; i<4; i++) {
			ch = lstAlpha.get(mTxIdxFree[i]);
        	ch.SetScale(mValueSx, mValueSy);
      		ch.SetPos(mValueX + mTw*(nCnt+8) + i*mTw, mValueY, 15.0f);
            ch.Draw(gl);
		}
		DrawMByte(mMemoryTotal-mMemoryUsed, mValueX + mTw * (nCnt+13), mValueY, lstNum, lstAlpha, s, gl);
		for(i=0; i<5; i++) {
			ch = lstAlpha.get(mTxIdxTotal[i]);
        	ch.SetScale(mValueSx, mValueSy);
      		// The "TOTAL" row sits two cell heights below the first row.
      		ch.SetPos(mValueX + i*mTw, mValueY - mTh * 2, 15.0f);
            ch.Draw(gl);
		}
		DrawMByte(mMemoryTotal, mValueX + mTw * 6, mValueY - mTh * 2, lstNum, lstAlpha, s, gl);
				
		// level bar
	    int nIdx;
	    // Each bar covers 5 percentage points: 25 gives 25/5-1 = 4, levels from 100 to 104 give
	    // 19, and levels below 10 give 0.
	    if((mMemoryUsedLevel / 5) == 20)
	    {
	    	nIdx = 19;
	    }
	    else if((mMemoryUsedLevel / 5) == 0)
	    {
	    	nIdx = 0;
	    }
	    else
	    {
	    	nIdx = (mMemoryUsedLevel / 5) - 1;
	    }
		ch = lstBars.get(nIdx);
		ch.SetPos(fx + mTw / 2 + mTw * 14.4f, mValueY -mTh, 15.0f);
		ch.SetScale(0.051f, mTh * 0.28f);
        ch.Draw(gl);		
   
	}

	/**
	 * Draws a value with one decimal digit and a unit, picked by the thresholds 1000 and 1000000,
	 * and returns the number of cells used, digits plus the two unit letters.
	 */
	private int DrawMByte(int nValue, float mx, float my, ArrayList<Object3D> lstNum, ArrayList<Object3D> lstAlpha, float s, GL10 gl) {
		int i;
	    int nUnit = 0; //0:KB, 1:MB, 2:GB
	    Object3D ch;
		
	    // keep one decimal digit
	    if (nValue >= 1000 * 1000) {
	    	nUnit = 2;
	    	// The division leaves tenths of the unit: 1536 becomes 15 with unit 1, which is later
	    	// drawn as "1.5".
	    	nValue /= 100000;
	    } else if (nValue >= 1000) {
	    	nUnit = 1;
	    	nValue /= 100;
	    } else {
	    	nValue *= 10;
	    }
	    	
        int nCount = 0;
        int nTemp = nValue;
    	int[] dnum = new int[10];
       	// Collects digits least-significant first and puts the period (number glyph 11) in slot 1,
       	// so exactly one digit follows the point; at most 7 slots are filled.
       	for(i=0; i<7; i++) {
       		if(i == 1) {
       			dnum[i] = 11;
       		} else {
	       		if(nTemp >= 10) {
	       			dnum[i] =  safeOneNum(nTemp % 10);
	       			nTemp /= 10;
	       		} else {
	       			dnum[i] = nTemp;
	       			nCount++;
	       			break;
	       		}
       		}
       		nCount++;
       	}
       	// A scaled value below 10 gets a ".0"-style ending so it keeps a leading integer digit: 0
       	// is stored as 0, 11, 0 and drawn as "0.0", and 5 KB is scaled to 50 and drawn as "5.0".
       	if(nValue < 10) {
       		dnum[nCount++] = 11;
       		dnum[nCount++] = 0;
       	}
        for (i=0; i<nCount; i++) {
        	// Reads the slots in reverse, so the most significant digit is drawn first.
        	ch = lstNum.get(dnum[nCount - i - 1]);
        	ch.SetScale(mTw * s, mTh * s);
      		ch.SetPos(mx + i*mTw, my, 15.0f);
            ch.Draw(gl); 
        }
        if(nUnit == 0)
        {
			ch = lstAlpha.get(10);
        }
        else if(nUnit == 1)
        {
			ch = lstAlpha.get(12);
        }
        else
        {
			ch = lstAlpha.get(6);
        }

        // unit
    	ch.SetScale(mTw * s, mTh * s);
      	ch.SetPos(mx + nCount*mTw, my, 15.0f);
        ch.Draw(gl);
    	// Alphabet glyph 1 is drawn right after the unit letter as the unit's second character.
    	ch = lstAlpha.get(1);
    	ch.SetScale(mTw * s, mTh * s);
      	ch.SetPos(mx + nCount*mTw + mTw, my, 15.0f);
        ch.Draw(gl);
        nCount += 2;
		return nCount;
	}
	
}
