/*
 * Extends GLSurfaceView so surface and lifecycle events also reach a GLRender held weakly.
 * surfaceCreated and surfaceDestroyed call its native setup and teardown around GLSurfaceView's
 * own handling, and onPause and onResume forward to its native pause and resume. setRenderer must
 * come before these callbacks, since glRender is only assigned there.
 */
package com.vc.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public class GLView extends GLSurfaceView {
    public boolean m_bStartPaint = false;
    public int m_nglVersion = 1;
    private WeakReference<GLRender> glRender;
    private static String TAG = GLView.class.getSimpleName();

    public GLView(Context paramContext) {
        super(paramContext);
        m_nglVersion = GLRender.getGLVersion(paramContext);
        Log.d(TAG, "opengl version = " + m_nglVersion);
        init(false, 0, 0);
    }

    @SuppressLint("NewApi")
    public GLView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        m_nglVersion = GLRender.getGLVersion(paramContext);
        init(false, 0, 0);
        Log.d(TAG, "opengl version == " + m_nglVersion);
    }

    /**
     * Both constructors call this after computing m_nglVersion, because the version decides
     * whether the ES 2 factory and chooser are installed; GLSurfaceView accepts these only before
     * setRenderer.
     */
    private void init(boolean backgroundTranslucent, int redSp, int blueSpi) {
        getHolder().addCallback(this);
        if (m_nglVersion == 2) {
            setEGLContextFactory(new ContextFactory());
            setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 0, 0));
        }
        Log.d(TAG, "init GLVideoView");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        if (glRender.get() != null)
            glRender.get().onPause();
        super.onPause();
    }

    /**
     * Marks painting as started and queues one frame; with RENDERMODE_WHEN_DIRTY, this is what
     * makes onDrawFrame run.
     */
    public void onRequestRender() {
        m_bStartPaint = true;
        super.requestRender();
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        if (glRender.get() != null)
            glRender.get().onResume();
        super.onResume();
    }

    /**
     * Exposes the protected setMeasuredDimension to GLRender.onMeasure in the same package.
     */
    void setMeasuredDimensionex(int nWidth, int nHeight) {
        super.setMeasuredDimension(nWidth, nHeight);
    }

    public void setRenderer(GLRender renderer) {
        glRender = new WeakReference<GLRender>(renderer);
        super.setRenderer(renderer);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // The renderer is kept, so later surface callbacks, onPause and onResume reach it too.
        if (glRender.get() != null) {
            glRender.get().surfaceCreated(holder);
        }
        Log.d(TAG, "surfaceCreated");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        if (glRender.get() != null) {
            glRender.get().onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }

}
