/*
 * Runs a render thread that waits for a visible, sized surface, then drives the renderer with a GL
 * proxy that records each frame's calls as text instead of drawing.
 */
package jp.norrilor.kurousa.android.livewallpaper.DeviceInfo;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GLWallpaperService library and the device's OpenGL ES, which cannot be had
 * here. A render thread drives the renderer as the library does; the GL is a proxy that records
 * the calls of each frame as text (glTranslatef(0.1, 0.2, 15.0)) instead of drawing.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private GLSurfaceView.Renderer mRenderer;
		private int mRenderMode;
		private boolean mbHasSurface, mbNewSurface, mbSizeChanged, mbVisible, mbDone;
		private int mWidth, mHeight;
		private List<String> mCalls = new ArrayList<String>();
		/** The calls of the last whole frame. */
		volatile List<String> mLastFrame = Collections.emptyList();
		Thread mGLThread;

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			mRenderer = renderer;
			mGLThread = new Thread(this::guardedRun, "GLThread");
			mGLThread.start();
		}

		/** 1: frame after frame; 0: a frame after each surface change only. */
		public void setRenderMode(int mode) {
			mRenderMode = mode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			update(() -> mbHasSurface = mbNewSurface = true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			update(() -> {
				mWidth = width;
				mHeight = height;
				mbSizeChanged = true;
			});
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			update(() -> mbHasSurface = false);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			update(() -> mbVisible = visible);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			update(() -> mbDone = true);
		}

		private synchronized void update(Runnable change) {
			change.run();
			notifyAll();
		}

		private void guardedRun() {
			GL11 gl = null;
			try {
				while (true) {
					boolean bCreated, bChanged;
					int width, height;
					synchronized (this) {
						while (!mbDone && !(mbHasSurface && mWidth > 0 && mbVisible && (mRenderMode == 1 || mbSizeChanged)))
							wait();
						if (mbDone)
							return;
						bCreated = mbNewSurface;
						bChanged = mbSizeChanged || bCreated;
						width = mWidth;
						height = mHeight;
						mbNewSurface = mbSizeChanged = false;
					}
					if (bCreated) {
						gl = newGL();	// a new surface has a new GL context
						// Passes a null EGLConfig, whereas GLSurfaceView hands the renderer the
						// chosen config.
						mRenderer.onSurfaceCreated(gl, null);
					}
					if (bChanged)
						mRenderer.onSurfaceChanged(gl, width, height);
					mRenderer.onDrawFrame(gl);
					mLastFrame = mCalls;
					mCalls = new ArrayList<String>();
					Thread.sleep(16);
				}
			} catch (InterruptedException e) {
				// ends the thread
			}
		}

		/** Records each call; glGen* fill their arrays with fresh names. */
		private GL11 newGL() {
			int[] nextName = {1000};
			return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[]{GL11.class}, (proxy, m, args) -> {
				StringBuilder sb = new StringBuilder(m.getName()).append('(');
				for (int i = 0; args != null && i < args.length; i++)
					sb.append(i > 0 ? ", " : "").append(args[i]);
				mCalls.add(sb.append(')').toString());
				if (m.getName().startsWith("glGen") && args[1] instanceof int[]) {
					for (int i = 0; i < (Integer) args[0]; i++)
						((int[]) args[1])[(Integer) args[2] + i] = nextName[0]++;
				}
				Class<?> type = m.getReturnType();
				// Every query gives false, 0 or null, so glGetError always reports no error and
				// glGetString gives null, unlike a real GL context.
				return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null;
			});
		}
	}
}
