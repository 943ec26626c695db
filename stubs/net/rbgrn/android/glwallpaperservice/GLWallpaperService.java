/*
 * Plain stand-in for net.rbgrn's GLWallpaperService (a live wallpaper drawn with OpenGL ES). There
 * is no GL thread and no EGL surface: the engine calls its renderer with NO_GL, a GL10 that does
 * nothing, when the engine's surface is created, changed and redrawn.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	/** A GL10 whose every call does nothing and returns 0, false or null. */
	public static final GL10 NO_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> type = method.getReturnType();
					if (type == void.class || !type.isPrimitive()) {
						return null;
					}
					// the default value of the primitive type: 0 or false
					return Array.get(Array.newInstance(type, 1), 0);
				}
			});

	public class GLEngine extends Engine {

		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private GLSurfaceView.Renderer renderer;

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			this.renderer = renderer;
		}

		/** There is no GL thread: a frame is drawn when the surface is redrawn, in any mode. */
		public void setRenderMode(int renderMode) {
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderer.onSurfaceCreated(NO_GL, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(NO_GL, width, height);
		}

		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
			super.onSurfaceRedrawNeeded(holder);
			renderer.onDrawFrame(NO_GL);
		}
	}
}
