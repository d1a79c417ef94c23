/*
 * Drives a hand-managed EGL display, context and window surface on a SurfaceView so that the
 * native core can render OpenGL ES 2 frames into it. surfaceCreated builds the display, config and
 * context, surfaceChanged attaches a window surface of the view's size and has the core refresh
 * its document, and surfaceDestroyed or onDestroy tear it down. A null mEglSurface means no
 * surface exists, and update and swapBuffers then do nothing.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MGLSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	SurfaceHolder mHolder;

	Activity mActivity;

	String mContentPath;

	int mContentWidth;
	int mContentHeight;

	/**
	 * Set by startContent and cleared by the next update that finds a surface, which starts the
	 * document in the core.
	 */
	boolean mTriggerContentStart;
	/**
	 * Starts true, so even the first surfaceChanged has the core refresh and initialize its
	 * document.
	 */
	boolean mContentLoaded;
	int mWidth;
	int mHeight;
	/**
	 * Makes the first update after a resize return true, so one frame gets drawn even if the core
	 * reports no change.
	 */
	private boolean mSurfaceChanged;
	float mDpiScale;
	boolean mAntiAliasing;

	EGL10 mEgl;
	EGLDisplay mEglDisplay;
	EGLSurface mEglSurface;
	EGLContext mEglContext;
	EGLConfig mEglconfig;

	long startTime;

	public MGLSurfaceView(Context context, MTopLayout topLayout, float dpiScale) {
		super(context);

		mWidth = 0;
		mHeight = 0;

		mTriggerContentStart = false;
		mContentLoaded = true;

		mSurfaceChanged = false;
		mAntiAliasing = false;

		mEgl = null;
		mEglDisplay = null;
		mEglSurface = null;
		mEglContext = null;
		mEglconfig = null;

		startTime = 0;

		mActivity = (Activity) context;

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);

		mDpiScale = dpiScale;
	}

	/**
	 * Drains every pending EGL error and logs each in hex; errors are only logged, so setup goes
	 * on after a failed call.
	 */
	private void checkEglError() {
		int error;
		while ((error = mEgl.eglGetError()) != EGL10.EGL_SUCCESS) {
			ULog.e("EGL", String.format("EGL error: 0x%x", error));
		}
	}

	// 화면을 끝낼때 반드시 이 메소드를 호출해 주어야 한다.
	public void onDestroy() {
		// The core is torn down first, while the EGL objects still exist; uninit then releases
		// those.
		CoreLib.uninitDocument();
		CoreLib.uninit();
		uninit();
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	public boolean isContentLoaded() {
		return mContentLoaded;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		ULog.e("LOG!!!!!콘텐츠02", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
		long curTime = System.currentTimeMillis();
		// Only the display, config and context are made here; the window surface waits for
		// surfaceChanged, which the framework calls after creation with the size.
		init();
		ULog.e("LOG!!!!!콘텐츠02", "curTime 2: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - curTime) / 1000.0f + ":" + "MGLSurfaceView.init");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Afterwards mEglSurface is null, so update returns false and swapBuffers does nothing
		// until a new surface arrives.
		uninit();
	}

	void createSurface() {
		ULog.e("FPS", "mGlView.swapBuffers3");
		// The old surface is unbound and destroyed first, since a window can back only one EGL
		// window surface at a time.
		if (mEglSurface != null) {
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
		}

		mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglconfig, mHolder, null);

		mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		ULog.e("LOG!!!!!콘텐츠02-4", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
		createSurface();

		GL10 gl = (GL10) mEglContext.getGL();

		gl.glEnable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		mWidth = width;
		mHeight = height;
		
		ULog.e("LOG!!!!!콘텐츠02-5", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
		long startTime = System.currentTimeMillis();

		if (mContentLoaded) {
			CoreLib.refreshContent(mWidth, mHeight, mDpiScale);
			CoreLib.initDocument();
		}
		
		mSurfaceChanged = true;
		ULog.e("LOG!!!!!콘텐츠02-6", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - startTime) / 1000.0f + ": surfaceChanged");
	}

	public void setAntialiasing(boolean aa) {
		// The EGL config is fixed once the context exists, so the flag takes effect only by
		// rebuilding everything: drop the document, tear down EGL, choose a config again, attach a
		// surface and re-create the document.
		mAntiAliasing = aa;
		CoreLib.uninitDocument();
		uninit();
		init();
		createSurface();
		CoreLib.initDocument();
	}

	public boolean isAntialiasing() {
		return mAntiAliasing;
	}

	private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		int value[] = new int[1];
		// A failed query returns defaultValue; the callers pass 0, which makes that config fail
		// the size checks.
		if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
			return value[0];
		}
		return defaultValue;
	}

	public void init() {
		mEgl = (EGL10) EGLContext.getEGL();
		checkEglError();

		mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		checkEglError();

		int version[] = new int[2];
		final long startTime = System.currentTimeMillis();
		ULog.e("LOG!!!!!콘텐츠02-1-1", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
		mEgl.eglInitialize(mEglDisplay, version);
		ULog.e("LOG!!!!!콘텐츠02-1", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - startTime) / 1000.0f + ": mEgl.eglInitialize");
		checkEglError();

		final int OPENGL_ES2_BIT = 0x04;
		// NV_coverage_sample attributes
		final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
		final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

		// Attribute lists in order of preference: with antialiasing, 2-sample multisampling and
		// then the NV coverage sampling list, and in every case the plain fallback last. The index
		// of the list that yields a config goes to resultNum.
		ArrayList<int[]> eglConfig = new ArrayList<int[]>();

		if (mAntiAliasing) {
			eglConfig.add(new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, OPENGL_ES2_BIT, EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 2, EGL10.EGL_NONE });
			eglConfig.add(new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, OPENGL_ES2_BIT, EGL_COVERAGE_BUFFERS_NV, 1, EGL_COVERAGE_SAMPLES_NV, 2, EGL10.EGL_NONE });
		}
		// Fallback configuration without multisampling.
		eglConfig.add(new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_STENCIL_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, OPENGL_ES2_BIT, EGL10.EGL_NONE });

		EGLConfig[] eglConfigs = null;

		mEglconfig = null;

		int resultNum = -1;
		// Each list is queried twice, first with no array to count the matches and then to fetch
		// them. The first config with exactly 8 bits each of red, green and blue, at least 16
		// depth bits and at least 8 stencil bits wins, and later lists are then skipped.
		for (int i = 0; i < eglConfig.size(); ++i) {
			int[] val = eglConfig.get(i);
			int[] tBufNum = new int[1];
			mEgl.eglChooseConfig(mEglDisplay, val, null, 0, tBufNum);
			checkEglError();

			eglConfigs = new EGLConfig[tBufNum[0]];

			mEgl.eglChooseConfig(mEglDisplay, val, eglConfigs, tBufNum[0], tBufNum);
			for (int j = 0; j < eglConfigs.length; ++j) {
				EGLConfig config = eglConfigs[j];
				int depth = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_DEPTH_SIZE, 0);
				int stencil = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_STENCIL_SIZE, 0);
				int red = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_RED_SIZE, 0);
				int green = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_GREEN_SIZE, 0);
				int blue = findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_BLUE_SIZE, 0);
				findConfigAttrib(mEgl, mEglDisplay, config, EGL10.EGL_ALPHA_SIZE, 0);

				if (red == 8 && green == 8 && blue == 8) {
					if (depth >= 16 && stencil >= 8) {
						mEglconfig = config;
						resultNum = i;
						break;
					}
				}
			}

			if (mEglconfig != null) {
				break;
			}
		}

		int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

		ULog.e("LOG!!!!!콘텐츠02-2", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
		final long startTime2 = System.currentTimeMillis();
		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglconfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		ULog.e("LOG!!!!!콘텐츠02-3", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - startTime2) / 1000.0f + ": mEgl.eglCreateContext");
		checkEglError();

		if (mAntiAliasing) {
			// Index 1 is the NV list only when antialiasing is on: if the multisample list yields
			// nothing but the NV list does, resultNum is 1 and setIsTegra gets true, while a
			// fallback pick at index 2 gets false.
			if (resultNum == 1) {
				// The NV coverage sampling configuration was chosen.
				CoreLib.setIsTegra(true);
				ULog.i("Antialiasing", "antialiasing, tegra");
			} else {
				CoreLib.setIsTegra(false);
				ULog.i("Antialiasing", "antialiasing, non tegra");
			}
		} else {
			CoreLib.setIsTegra(false);
			ULog.i("Antialiasing", "No antialiasing");
		}
	}

	public void uninit() {
		// Acts only while a surface exists: it unbinds it, destroys the surface and the context,
		// and terminates the display. Nulling the fields makes a second call do nothing, and mEgl
		// is kept for the next init.
		if (mEgl != null && mEglDisplay != null && mEglSurface != null) {
			ULog.e("LOG!!!!!콘텐츠99", "MGLSurfaceView.uninit");
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
			mEglSurface = null;
			mEglContext = null;
		}
	}

	public void startContent(String path) {
		mContentPath = path;
		mTriggerContentStart = true;
	}

	public void swapBuffers() {
		if (mEglSurface == null) {
			return;
		}
		mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
	}

	/**
	 * Returns false with no surface. Otherwise it first starts a pending document, returns true
	 * once right after a surface change, and from then on returns the core's own update result.
	 */
	public boolean update() {
		if (mEglSurface == null) {
			return false;
		}

		if (mTriggerContentStart == true) {
			long startTime = System.currentTimeMillis();
			CoreLib.startDocument();
			ULog.e("LOG!!!!!콘텐츠09", "curTime 8: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - startTime) / 1000.0f + ": CoreLib.startDocument");
			mContentLoaded = true;
			mTriggerContentStart = false;
		}

		if (mSurfaceChanged) {
			mSurfaceChanged = false;
			return true;
		}

		return CoreLib.update();
	}

	@Override
	public void onDraw(Canvas canvas) {

	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void draw() {
		CoreLib.draw();
	}

	public String screenCapture() throws IOException {
		return screenCapture(0, 0, mWidth, mHeight);
	}

	/**
	 * Saves the frame, or its region x, y, w, h, as a JPEG in the public DCIM folder and returns
	 * the file's path, or null when no context exists.
	 */
	public String screenCapture(int x, int y, int w, int h) throws IOException {
		// uninit clears the context when the surface goes.
		GL10 gl = mEglContext == null ? null : (GL10) mEglContext.getGL();
		if (gl != null) {
			// glReadPixels writes RGBA bytes, the in-memory order an ARGB_8888 bitmap uses; 1080
			// by 1920 pixels need 1080*1920*4 = 8,294,400 bytes.
			int size = mWidth * mHeight;
			ByteBuffer buf = ByteBuffer.allocateDirect(size * 4);

			gl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);

			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, conf);

			bmp.copyPixelsFromBuffer(buf);

			Matrix matrix = new Matrix();
			matrix.setScale(1f, -1f);

			Bitmap captureBitmap = null;
			try {
				// GL rows run bottom-up, so the region is cut from the unflipped bitmap and then
				// mirrored vertically, which makes y count from the bottom edge of the screen.
				captureBitmap = Bitmap.createBitmap(bmp, x, y, w, h, matrix, false);
			} catch (Exception e) {
				e.printStackTrace();

				// A region that does not fit the bitmap throws, and the whole flipped frame is
				// saved instead.
				captureBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
			}

			CharSequence currentDate = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis());
			ULog.e("test", "currentDate : " + currentDate);
			int nameResId = getResources().getIdentifier("screen_capture_filename", "string", mActivity.getPackageName());
			String fileName = getResources().getString(nameResId);

			File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName + "_" + currentDate + ".jpg");
			FileOutputStream fos = new FileOutputStream(tempFile);
			captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.close();
			bmp.recycle();

			// The broadcast asks the media scanner to index the new file; the core is then told
			// that the save finished.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(tempFile));
			mActivity.sendBroadcast(intent);

			CoreLib.photoSaveComplete();
			return tempFile.getPath();
		}

		return null;
	}

	public void pause() {
	}

	public void resume() {
	}

}
