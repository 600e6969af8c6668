/*
 * Decodes every drawable image once at construction and keeps the Bitmaps keyed by art id, so
 * LoadTextures can upload them again for each new GL surface. Texture names are never generated;
 * the id is used directly, so Object3D needs nothing but the id to bind. release recycles the
 * Bitmaps, after which LoadTextures has nothing left to upload.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.SparseArray;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the image of each art id, res/drawable-nodpi/obj[id].png, and uploads it as the texture
 * whose name is the art id itself.
 */
public class DataManager3D {
	private final SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

	public DataManager3D(Resources res) {
		// Probes ids 1 to 119 only; an id outside that range never gets an image.
		for (int id = 1; id < 120; id++) {
			int resId = res.getIdentifier("obj" + id, "drawable", DataManager3D.class.getPackage().getName());
			// A missing drawable gives resId 0 and is skipped, so the map can have gaps between
			// ids.
			if (resId != 0)
				mBitmaps.put(id, BitmapFactory.decodeResource(res, resId));
		}
	}

	/**
	 * Gives obj the art id's texture. It is bound by name when obj is drawn, so a clone made before
	 * LoadTextures draws with it once it is loaded.
	 */
	public void GetObject3DClone(int id, Object3D obj) {
		obj.mTexture = id;
	}

	/** Uploads every image to the current GL context; called once per surface. */
	public void LoadTextures(GL10 gl) {
		for (int i = 0; i < mBitmaps.size(); i++) {
			// In GL ES 1.x, binding a name that was never generated creates the texture object,
			// which is why no glGenTextures call is needed.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mBitmaps.keyAt(i));
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// Uploads level 0 only, with no mipmaps, which is why the minifying filter is plain
			// GL_LINEAR rather than a mipmap mode.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmaps.valueAt(i), 0);
		}
	}

	public void release() {
		for (int i = 0; i < mBitmaps.size(); i++)
			mBitmaps.valueAt(i).recycle();
		// Emptied so that a second release does not recycle the same Bitmaps again.
		mBitmaps.clear();
	}
}
