/*
 * Bridges two threads: the engine's setters only write volatile fields, and onDrawFrame reads them
 * at the start of each frame, so no locks are needed. Textures are uploaded on each surface
 * creation, the projection is rebuilt on each size change, and the effect is initialised lazily on
 * the GL thread whenever preferences change. While hidden, frames are still cleared to black but
 * nothing is drawn.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders DeviceInfoEffect on the GL thread. Calls from the engine's thread only leave values
 * that the next frame picks up.
 */
public class DeviceInfoRenderer implements GLSurfaceView.Renderer {
	private final DataManager3D mDm3D;
	/**
	 * Not private; the test reads it from the renderer.
	 */
	final DeviceInfoEffect mEffect = new DeviceInfoEffect();
	private final SystemInfo mSystemInfo;
	/**
	 * Written on the engine thread and read on the GL thread; volatile makes the new reference
	 * visible there.
	 */
	private volatile SettingInfo mSettingInfo;
	private volatile boolean mbInitEffect;
	private volatile boolean mbVisible = true;
	private volatile float mXOffset;
	/**
	 * Only touched on the GL thread, so these need no volatile.
	 */
	private int mWidth, mHeight;

	public DeviceInfoRenderer(Resources res, SystemInfo sysinfo) {
		mDm3D = new DataManager3D(res);
		mSystemInfo = sysinfo;
	}

	/** The effect is initialised with the settings on the GL thread before the next frame. */
	public void onChangePreference(Resources res, SettingInfo settingInfo) {
		mSettingInfo = settingInfo;
		// Written after mSettingInfo. Under Java's volatile ordering, a GL thread that sees true
		// here also sees the new settings.
		mbInitEffect = true;
	}

	public void onVisibilityChanged(boolean visible) {
		mbVisible = visible;
	}

	/** x is the home screen's scroll position, 0..1. */
	public void OffsetsChanged(float x, float y) {
		mXOffset = x;
	}

	public void release() {
		mDm3D.release();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs for every new surface, because GL objects from an earlier context are gone; every
		// texture is uploaded again.
		mDm3D.LoadTextures(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// With no depth test, draw order alone decides what ends up on top.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		// Object3D always sets both the vertex and texture-coordinate pointers, so both arrays are
		// enabled once and left on.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		gl.glViewport(0, 0, width, height);
		// draw() resets the model-view each frame, so the camera, on the z axis at 16 looking
		// toward -z, goes in the projection.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Uses a 20-degree vertical field of view, with the aspect ratio taken from the surface,
		// so a width or height change reshapes the view.
		GLU.gluPerspective(gl, 20.0f, (float) width / height, 0.1f, 100.0f);
		gl.glTranslatef(0.0f, 0.0f, -16.0f);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mbInitEffect) {
			// Cleared before init runs, so a preference change that arrives during init sets the
			// flag again and is not lost.
			mbInitEffect = false;
			mEffect.init(mDm3D, mSettingInfo);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// A hidden frame is still cleared but draws nothing.
		if (mbVisible)
			mEffect.draw(gl, mXOffset, mWidth, mHeight, mSystemInfo);
	}
}
