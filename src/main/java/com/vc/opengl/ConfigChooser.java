/*
 * Chooses an EGL config for a GLSurfaceView. It asks EGL for every config that renders OpenGL ES 2
 * with at least 4 bits per colour, and skips any whose depth or stencil size is below the
 * requested one. It returns the first remaining config whose red, green, blue and alpha sizes
 * match exactly. Without an exact match it returns the first config that met the depth and stencil
 * minimums, or null if none did.
 */
package com.vc.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2 config with at least the given depth and stencil sizes, preferring one whose
 * colour sizes match exactly.
 */
class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static int EGL_OPENGL_ES2_BIT = 4;
    /**
     * This is only a minimum spec for eglChooseConfig, and exact colour sizes are checked
     * afterwards, so a request for 5/6/5 bits still finds configs with those sizes.
     */
    private static int[] s_configAttribs2 = {
            EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

    protected int mRedSize, mGreenSize, mBlueSize, mAlphaSize, mDepthSize, mStencilSize;
    /**
     * Scratch out-parameter reused by every attr call, so one chooser must not run on two threads
     * at once.
     */
    private int[] mValue = new int[1];

    public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
        mRedSize = r;
        mGreenSize = g;
        mBlueSize = b;
        mAlphaSize = a;
        mDepthSize = depth;
        mStencilSize = stencil;
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num = new int[1];
        // The first call passes a null array only to learn how many configs match.
        egl.eglChooseConfig(display, s_configAttribs2, null, 0, num);
        if (num[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[num[0]];
        // The second call fills an array of exactly that size.
        egl.eglChooseConfig(display, s_configAttribs2, configs, num[0], num);
        EGLConfig fallback = null;
        for (EGLConfig config : configs) {
            if (attr(egl, display, config, EGL10.EGL_DEPTH_SIZE) < mDepthSize
                    || attr(egl, display, config, EGL10.EGL_STENCIL_SIZE) < mStencilSize) {
                continue;
            }
            // Keep the first config that meets the depth and stencil minimums as the fallback.
            if (fallback == null) {
                fallback = config;
            }
            if (attr(egl, display, config, EGL10.EGL_RED_SIZE) == mRedSize
                    && attr(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreenSize
                    && attr(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlueSize
                    && attr(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlphaSize) {
                return config;
            }
        }
        return fallback;
    }

    private int attr(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        // A failed attribute query counts as 0, so that config fails any positive minimum and
        // matches only a requested size of 0.
        return egl.eglGetConfigAttrib(display, config, attribute, mValue) ? mValue[0] : 0;
    }
}
