/*
 * Answers each EGL10 call by name in egl, and eglCreateContext yields a SurfaceContext whose own
 * GL10 proxy keeps the clear colour.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL and GL (there is no GPU here, and Robolectric loads this package
 * outside its sandbox, where the platform's EGL cannot link). It comes before the platform's class
 * on the test class path. Its display offers one RGBA8888 config with 16-bit depth and 8-bit
 * stencil; a surface holds only its clear colour: drawing does nothing and glReadPixels reads back
 * the last glClearColor.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> egl(method, args));

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

	static Object egl(Method method, Object[] a) {
		switch (method.getName()) {
			case "eglGetDisplay":
				return new EGLDisplay() {
				};
			case "eglChooseConfig":
				if (a[2] != null && (Integer) a[3] > 0) ((EGLConfig[]) a[2])[0] = new EGLConfig() {
				};
				((int[]) a[4])[0] = 1;
				return true;
			case "eglGetConfigAttrib": {
				int attribute = (Integer) a[2];
				if (attribute == EGL10.EGL_DEPTH_SIZE) ((int[]) a[3])[0] = 16;
				else if (attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE || attribute == EGL10.EGL_BLUE_SIZE
						|| attribute == EGL10.EGL_ALPHA_SIZE || attribute == EGL10.EGL_STENCIL_SIZE) ((int[]) a[3])[0] = 8;
				else return false;
				return true;
			}
			case "eglCreateContext":
				return new SurfaceContext();
			case "eglCreateWindowSurface":
			case "eglCreatePbufferSurface":
				return new EGLSurface() {
				};
			case "eglGetError":
				return EGL10.EGL_SUCCESS;
			default:
				// Any other EGL call does nothing and reports success with true or null, where the
				// real EGL can fail.
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
		}
	}

	static class SurfaceContext extends EGLContext {
		final float[] clear = {0f, 0f, 0f, 1f};
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glClearColor")) {
						for (int i = 0; i < 4; i++) clear[i] = (Float) args[i];
					} else if (method.getName().equals("glReadPixels")) {
						ByteBuffer pixels = (ByteBuffer) args[6];
						// Ignores x, y, format and type, and writes RGBA bytes from the buffer's
						// current position, where the real glReadPixels reads the asked rectangle.
						for (int i = (Integer) args[2] * (Integer) args[3]; i > 0; i--)
							for (float c : clear) pixels.put((byte) Math.round(c * 255));
						pixels.rewind();
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == float.class) return 0f;
					return null;
				});

		@Override
		public GL getGL() {
			return gl;
		}
	}
}
