/*
 * Bridges a GLView to a native renderer: Java caches display settings and lifecycle flags and
 * hands them to native methods once native init has run. surfaceCreated runs init and pushes the
 * cached brightness, contrast, saturation and rotation; onSurfaceDestroyed tears that state down,
 * and onStarted and onStoped track the activity. Redraws go from onNativeNotify through
 * notifyUpdateUI to an EventHandler message, whose handler calls requestRender. That sends any
 * stale display mode and asks the view for a frame, which onDrawFrame then draws natively on the
 * GL thread.
 */
package com.vc.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRender implements GLSurfaceView.Renderer {
    public static int MSG_FLUSH = 1;
    public static int MSG_RESET = 2;
    public static int MSG_SHOW_GLVIEW = 3;
    /**
     * No initializer, so it is 0: onNativeNotify redraws only for type 0.
     */
    public static int MSG_RENDER;
    private static String TAG = GLRender.class.getSimpleName();
    /**
     * Defaults live here before native init; surfaceCreated sends them once it runs.
     */
    public float mBrightness = 1.2f;
    public float mContrast = 1.93f;
    public float mSaturation = 1.05f;
    private boolean soloaded = false;
    private int mUIWidth = 0;
    private int mUIHeight = 0;
    boolean mfLandscape = false;
    boolean mfClip = false;
    private int mRotation = 0;
    private WeakReference<GLView> m_view;
    /**
     * False while the native display mode is stale; requestRender resends it with the view's
     * current size, and onMeasure, onStoped and setDisplayMode clear it.
     */
    boolean mSetMode = false;
    /**
     * Native setters are skipped until init has run; until then values are only cached.
     */
    boolean mfInited = false;
    boolean mfStarted = false;
    private WeakReference<GLRenderListener> mlistener;
    private EventHandler mEventHandler;

    public native void onPause();

    public native void onResume();

    public GLRender(GLView view, GLRenderListener listener) {
        // Loaded first because every native method below needs it.
        System.loadLibrary("P2PController");
        soloaded = true;
        m_view = new WeakReference<GLView>(view);

        // Uses the constructing thread's looper, else the main one; with neither, notifyUpdateUI
        // only logs.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        mlistener = new WeakReference<GLRenderListener>(listener);
    }

    private void flushQueue() {
        if (mfInited) {
            flush(false);
        }
    }

    /**
     * Any reqGlEsVersion at or above 131072 yields 2, anything lower yields 1.
     */
    public static int getGLVersion(Context paramContext) {
        return ((ActivityManager) paramContext
                .getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 131072 ? 2
                : 1;
    }

    /**
     * Posts a message so requestRender runs on the handler's looper thread; ignored unless both
     * started and inited.
     */
    private void notifyUpdateUI() {
        if (!mfStarted || !mfInited) {
            Log.e(TAG, "requestRender !init ! started");
            return;
        }
        if (mEventHandler == null) {
            Log.e(TAG, "notifyUpdateUI|mEventHandler is null");
        } else {
            Message msg = mEventHandler.obtainMessage(0, 0, 0, 0);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Ignores a null argument, a collected renderer and any type other than MSG_RENDER.
     */
    private static void onNativeNotify(Object glRender_ref, int type, Object obj) {
        if (glRender_ref == null) {
            return;
        }
        WeakReference<GLRender> ref = (WeakReference<GLRender>) glRender_ref;
        if (ref.get() == null) {
            return;
        }
        if (type == MSG_RENDER) {
            ref.get().notifyUpdateUI();
        }
    }

    private void onResetRender() {
        if (!mfInited || !mfStarted) {
            return;
        }
        if (mlistener.get() == null) {
            return;
        }
        flush(false);
        mlistener.get().onRenderReset(this);
    }

    public void flushQueueAll() {
        if (mfInited) {
            flush(true);
        }
    }

    public float getBrightness() {
        return mBrightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public int getGLRotation() {
        return mRotation;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public boolean isInited() {
        return mfInited;
    }

    public void onDrawFrame(GL10 gl) {
        if (m_view.get() == null) {
            return;
        }

        render();
    }

    /**
     * Marks the display mode stale so the next requestRender sends the newly measured size.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int nHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        if (m_view.get() == null) {
            return;
        }
        mSetMode = false;

        m_view.get().setMeasuredDimensionex(nWidth, nHeight);

        Log.d(TAG, "onMeasure" + View.MeasureSpec.toString(widthMeasureSpec) + " " + View.MeasureSpec.toString(heightMeasureSpec));
    }

    /**
     * Flushes and asks for a redraw; requestRender returns early if init has not run.
     */
    public void onStarted() {
        mfStarted = true;
        flushQueue();
        requestRender();
    }

    public void onStoped() {
        mfStarted = false;
        mSetMode = false;
        flushQueue();
    }

    /**
     * The viewport changes only with the size; onSurfaceDestroyed zeroes the stored size so a
     * recreated surface of the same size still gets its viewport.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged|width=" + width + ",height=" + height);
        if (mUIWidth == width && mUIHeight == height) {
            return;
        }
        gl.glViewport(0, 0, width, height);

        mUIWidth = width;
        mUIHeight = height;

        Log.d(TAG, "onSurfaceChanged|glViewport,width=" + width + ",height=" + height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
    }

    /**
     * The listener hears first, while native state still exists; afterwards setters only cache
     * until the next surfaceCreated.
     */
    public void onSurfaceDestroyed() {
        Log.d(TAG, "onSurfaceDestroyed");

        if (mlistener.get() != null) {
            mlistener.get().onRenderDestroyed(this);
        }
        Uninit();
        mfInited = false;
        mUIWidth = 0;
        mUIHeight = 0;
    }

    /**
     * When not started it still flushes and carries on. A stale display mode is sent before the
     * view is asked to draw.
     */
    public void requestRender() {
        if (!mfInited) {
            Log.w(TAG, "requestRender !init");
            return;
        }
        if (!mfStarted) {
            Log.w(TAG, "glRender not started");
            flush(false);
        }
        if (!mSetMode) {
            setDisplayMode(m_view.get().getWidth(), m_view.get().getHeight(), mfLandscape, mfClip);
            mSetMode = true;
        }
        if (m_view.get() != null) {
            m_view.get().onRequestRender();
            return;
        }
        Log.w(TAG, "requestRender fail");
    }

    /**
     * The flags take effect at the next requestRender; an inited renderer also flushes now.
     */
    public void setDisplayMode(boolean fLandscape, boolean fClip) {
        mSetMode = false;
        mfClip = fClip;
        mfLandscape = fLandscape;

        if (!mfInited) {
            return;
        }
        flush(false);
    }

    /**
     * Always cached, and sent to native only when inited; setGLRotation follows the same pattern.
     */
    public void setGLParams(float brightness, float contrast, float saturation) {
        mBrightness = brightness;
        mContrast = contrast;
        mSaturation = saturation;
        if (!mfInited) {
            return;
        }
        setParam(brightness, contrast, saturation);
    }

    public void setGLRotation(int rotation) {
        mRotation = rotation;
        if (!mfInited) {
            return;
        }
        setRotation(rotation);
    }

    /**
     * init gets the GL version, a weak reference back to this renderer and the view's size. The
     * flag is set before the cached settings are pushed, so later setters go straight to native.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        int nversion = getGLVersion(m_view.get().getContext());
        init(nversion, new WeakReference<GLRender>(this), m_view.get().getWidth(), m_view.get().getHeight());
        mfInited = true;
        setParam(mBrightness, mContrast, mSaturation);
        setRotation(mRotation);
        if (mlistener.get() != null) {
            mlistener.get().onRenderCreated(this);
        }
    }

    private native void Uninit();

    private native void flush(boolean isFlushAll);

    private native int getRotation();

    private native void init(int glVersion, WeakReference<GLRender> weakPointer, int width, int height);

    private native void render();

    private native void setDisplayMode(int width, int height, boolean landscape, boolean bclip);

    private native void setParam(float brightness, float contrast, float saturation);

    private native void setRotation(int rotation);

    /**
     * onRenderCreated follows init and the cached settings; onRenderDestroyed precedes Uninit.
     */
    public static interface GLRenderListener {
        void onRenderCreated(GLRender glRender);

        void onRenderDestroyed(GLRender glRender);

        void onRenderFlush(GLRender glRender);

        void onRenderInfoNotify(GLRender glRender, int infoType, int videoWidth, int videoHeight, boolean fClip);

        void onRenderReset(GLRender glRender);
    }

    /**
     * Holds the renderer weakly; every message, whatever its what value, leads to requestRender on
     * this looper's thread.
     */
    private static class EventHandler extends Handler {

        private WeakReference<GLRender> mGlRender;

        public EventHandler(GLRender paramP2pSDK, Looper paramLooper) {
            super(paramLooper);
            mGlRender = new WeakReference<GLRender>(paramP2pSDK);
        }

        public void handleMessage(Message msg) {
            GLRender render = mGlRender.get();
            if (render == null)
                return;
            render.requestRender();
        }
    }
}
