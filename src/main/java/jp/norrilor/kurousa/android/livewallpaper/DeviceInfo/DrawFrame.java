package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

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
    

}
