/*
 * Draws one textured quad per Draw call with fixed-function GL. It binds the object's texture by
 * name, applies translate, then rotations about x, y and z, then scale to the model-view matrix,
 * and draws a four-vertex strip. The vertices come either from a client-side array or from one
 * vertex buffer object shared by every instance. The setters only store values, so they must be
 * called before Draw to take effect.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured square of side 2 centred on the origin, so SetScale(sx, sy) gives half its width and
 * height. The texture name is the art id that DataManager3D gave it.
 */
public class Object3D {
	// x, y of the square's corners as a triangle strip, then their texture coordinates
	private static final float[] SQUARE = {-1, -1, 1, -1, -1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 0};
	/**
	 * Direct and in native order, as GL client arrays require. put leaves the position at the end,
	 * so every use resets it with position(0) or position(8).
	 */
	private static final FloatBuffer sSquare = ByteBuffer.allocateDirect(SQUARE.length * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer().put(SQUARE);
	// the vertex buffer and the GL context it was made in
	private static GL10 sBufferGl;
	/**
	 * Static, so every Object3D with the vertex buffer enabled shares one buffer. It is rebuilt
	 * whenever Draw sees a different GL10 object than the one it was made with.
	 */
	private static int sBuffer;

	/**
	 * Texture name, set by DataManager3D to the art id; it stays 0 until then.
	 */
	int mTexture;
	private boolean mbUseVertexBuffer;
	private boolean mbInitMatrix;
	/**
	 * Defaults to true, so each Draw leaves the matrix as it found it.
	 */
	private boolean mbPopMatrix = true;
	private float mX, mY, mZ;
	private float mRx, mRy, mRz;
	private float mSx = 1.0f, mSy = 1.0f;
	private float mAlpha = 1.0f;

	public void SetUseVertexBuffer(boolean b) {
		mbUseVertexBuffer = b;
	}

	public void SetPos(float x, float y, float z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	/** Degrees about x, y and z. */
	public void SetRotate(float x, float y, float z) {
		mRx = x;
		mRy = y;
		mRz = z;
	}

	public void SetScale(float x, float y) {
		mSx = x;
		mSy = y;
	}

	public void SetAlpha(float a) {
		mAlpha = a;
	}

	/** true: the transform starts from the identity instead of the current matrix. */
	public void SetInitMatrix(boolean b) {
		mbInitMatrix = b;
	}

	/** false: the matrix is neither pushed nor popped, so the transform stays for what follows. */
	public void SetPopMatrix(boolean b) {
		mbPopMatrix = b;
	}

	public void Draw(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
		// The push comes before the optional identity load, so even an identity-based transform is
		// undone by the pop.
		if (mbPopMatrix)
			gl.glPushMatrix();
		if (mbInitMatrix)
			gl.glLoadIdentity();
		// Applied in this order, translate then rotations then scale, so the quad is scaled and
		// rotated about its own centre before being moved to mX, mY, mZ.
		gl.glTranslatef(mX, mY, mZ);
		gl.glRotatef(mRx, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(mRy, 0.0f, 1.0f, 0.0f);
		gl.glRotatef(mRz, 0.0f, 0.0f, 1.0f);
		gl.glScalef(mSx, mSy, 1.0f);
		// Under GL's default modulate texture mode this colour multiplies each texel, so mAlpha
		// scales the texture's alpha.
		gl.glColor4f(1.0f, 1.0f, 1.0f, mAlpha);
		if (mbUseVertexBuffer) {
			// Requires gl to be a GL11 whenever the vertex buffer is enabled.
			GL11 gl11 = (GL11) gl;
			if (sBufferGl != gl) {
				int[] names = new int[1];
				gl11.glGenBuffers(1, names, 0);
				sBuffer = names[0];
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, sBuffer);
				// Uploads 64 bytes: 16 floats of 4 bytes each.
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, SQUARE.length * 4, sSquare.position(0), GL11.GL_STATIC_DRAW);
				sBufferGl = gl;
			}
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, sBuffer);
			// With a buffer bound, the pointer arguments are byte offsets into it: positions start
			// at 0, and texture coordinates start after the 8 position floats, at 32.
			gl11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 8 * 4);
			// The pointers stay tied to sBuffer after the unbind, and a later client-array call by
			// other code is not read from the buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		} else {
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, sSquare.position(0));
			// Position 8 skips the eight x, y values to reach the texture coordinates.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sSquare.position(8));
		}
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Pops only if it pushed, which keeps the matrix stack balanced.
		if (mbPopMatrix)
			gl.glPopMatrix();
	}
}
