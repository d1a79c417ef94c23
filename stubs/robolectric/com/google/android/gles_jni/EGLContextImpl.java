package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Part of the device's EGL stand-in (see javax.microedition.khronos.egl.EGLContext): the platform's
 * class links native GL at load, which cannot happen here. It only stands for EGL_NO_CONTEXT.
 */
public class EGLContextImpl extends EGLContext {
	final long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		// Null here, unlike Android's, which returns the context's GL object.
		return null;
	}
}
