/*
 * Base video-call activity that ties together the remote video view, the local camera preview,
 * audio and orientation. onCreate sets window flags, initialises VcController, takes
 * P2PController, registers a headset-plug receiver and records the screen size; release undoes the
 * receiver and controller. initGLSurfaceView must run before onStart, because onStart and onStop
 * call glRender's onStarted and onStoped directly. registerOrientationListener creates the
 * listener that onResume enables and onPause disables, and each reading it delivers sets GL
 * rotation, camera rotation and the peer clip mode.
 */
package com.vc.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.vc.core.P2PController;
import com.vc.core.VcCamera;
import com.vc.core.VcController;
import com.vc.opengl.GLRender;
import com.vc.opengl.GLRender.GLRenderListener;
import com.vc.opengl.GLView;

public class VideoActivity extends Activity {
    private static final String TAG = VideoActivity.class.getSimpleName();
    protected OrientationEventListener orientationListener = null;
    protected SurfaceView localSurfaceView;
    protected P2PController p2pController;
    protected GLView bigVideo;

    protected SurfaceHolderListener mSurfaceHolderListener;
    protected BroadcastsHandler mBoardcaseHandler = null;
    protected AudioManager mAudioManager = null;
    protected VcController myController;
    protected VcCamera myCamera;

    protected int mScreenWidth = 0;
    protected int mScreenHeight = 0;

    protected boolean mRemoteHasCamera = false;                 //对端摄像头是否启动
    protected boolean mRemoteHasVideo = false;                         //对端是否有视频在传输

    protected boolean mLandscape = false;
    /**
     * Recomputed by setDisplayMode from the device rotation and mPeerAngle, then sent to the
     * renderer together with mLandscape.
     */
    protected boolean mfPeerClip = false;
    protected int mOrientation = 0;
    protected int mPeerAngle = 0;
    /**
     * True between the preview surface's created and destroyed callbacks.
     */
    protected boolean mSurfaceCreated = false;

    protected boolean isMute = false;
    protected GLRender glRender = null;

    /**
     * Audio starts only when initAudio succeeds; the result is initAudio's return value, or false
     * when there is no controller.
     */
    protected boolean audioStart() {
        if (null != myController) {
            boolean ret = myController.initAudio(getApplicationContext(), 0);

            if (ret) {
                myController.startAudio();
            }
            return ret;
        } else {
            Log.e(TAG, "【VV】audioStart fail,myController is null");
            return false;
        }
    }

    /**
     * GLSurfaceView allows setRenderMode only after setRenderer. In RENDERMODE_WHEN_DIRTY, frames
     * are drawn only when GLRender.requestRender asks for one.
     */
    protected void initGLSurfaceView(int resid) {
        bigVideo = (GLView) findViewById(resid);
        GLRenderListener_impl listener_impl = new GLRenderListener_impl();
        glRender = new GLRender(bigVideo, listener_impl);
        bigVideo.setRenderer(glRender);
        bigVideo.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * Media-overlay and on-top Z order keep the camera preview above the window's other surfaces,
     * including the GL view; the listener starts and closes the camera as the surface comes and
     * goes.
     */
    protected void initLocalSurfaceView(int resid) {
        Log.i(TAG, "【VV】initCameraPreview...");
        mSurfaceHolderListener = new SurfaceHolderListener();
        localSurfaceView = (SurfaceView) findViewById(resid);
        SurfaceHolder localHolder = localSurfaceView.getHolder();
        localHolder.addCallback(mSurfaceHolderListener);
        localHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        localSurfaceView.setZOrderMediaOverlay(true);
        localSurfaceView.setZOrderOnTop(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAudioManager = (AudioManager) super.getSystemService(super.AUDIO_SERVICE);

        // Window features have to be requested before any content is added to the window.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myController = VcController.getInstance();
        myController.init(getApplicationContext());
        p2pController = P2PController.getInstance();
        mBoardcaseHandler = new BroadcastsHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        // Stays registered until release unregisters it.
        super.registerReceiver(mBoardcaseHandler, intentFilter);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "【VV】onPause...");
        stopOrientationListener();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "【VV】onResume...");
        startOrientationListener();
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "【VV】onStart...");
        glRender.onStarted();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "【VV】onStop...");
        glRender.onStoped();
        super.onStop();
    }

    /**
     * Creates the listener only once, so repeat calls keep the first; it stays off until onResume
     * enables it.
     */
    protected void registerOrientationListener() {
        if (null == orientationListener) {
            orientationListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Nulling the receiver field makes a second call skip unregisterReceiver, which would
     * otherwise throw for a receiver that is no longer registered.
     */
    protected void release() {
        Log.i(TAG, "【VV】VideoActivity.release begin...");

        if (null != mBoardcaseHandler) {
            super.unregisterReceiver(mBoardcaseHandler);
            mBoardcaseHandler = null;
        }

        if (null != myController) {
            myController.uninit();
        }
        Log.i(TAG, "【VV】VideoActivity.release end...");
    }

    /**
     * Clip is true when exactly one of the two is sideways: a device rotation of 90 or 270, or an
     * angle other than 0 and 2. Example: rotation 0 with angle 1 clips, while rotation 90 with
     * angle 1 does not.
     */
    protected void setDisplayMode(int rotation, int angle) {
        if (rotation == 0 || rotation == 180) {
            if (angle == 0 || angle == 2) {
                mfPeerClip = false;
            } else {
                mfPeerClip = true;
            }
        } else if (angle == 0 || angle == 2) {
            mfPeerClip = true;
        } else {
            mfPeerClip = false;
        }

        glRender.setDisplayMode(mLandscape, mfPeerClip);
    }

    protected void startOrientationListener() {
        if (null != orientationListener) {
            orientationListener.enable();
        }
    }

    protected void stopOrientationListener() {
        if (null != orientationListener) {
            orientationListener.disable();
        }
    }

    /**
     * 屏幕方向变更监听器
     */
    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context, int rate) {
            super(context, rate);
        }

        /**
         * Readings above 314 or below 45 count as upright, and this includes ORIENTATION_UNKNOWN
         * (-1) when the device lies flat; 45 to 134, 135 to 224 and the rest each get their own
         * branch. GL rotation is always the camera rotation plus 90, modulo 360: a reading of 100
         * gives camera 90, GL 180 and display rotation 90.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation > 314 || orientation < 45) {
                // 竖屏(正)
                glRender.setGLRotation(90);
                myCamera.setRotation(0);
                setDisplayMode(0, mPeerAngle);
            } else if (orientation > 44 && orientation < 135) {
                // 横屏（左）
                glRender.setGLRotation(180);
                myCamera.setRotation(90);
                setDisplayMode(90, mPeerAngle);
            } else if (orientation > 134 && orientation < 225) {
                // 竖屏(反)
                glRender.setGLRotation(270);
                myCamera.setRotation(180);
                setDisplayMode(180, mPeerAngle);
            } else {
                // 横屏（右）
                glRender.setGLRotation(0);
                myCamera.setRotation(270);
                setDisplayMode(270, mPeerAngle);
            }
        }


    }

    public class BroadcastsHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(android.content.Intent.ACTION_HEADSET_PLUG)) {
                // 采集音频输入设备是否为耳机，扬声器 默认使用扬声器
                if (intent.getIntExtra("state", 0) == 1) {
                    Log.d(TAG, "【VV】broadcasts speakerphone off");
                    mAudioManager.setSpeakerphoneOn(false); //使用耳机声音
                } else {
                    Log.d(TAG, "【VV】broadcasts speakerphone on");
                    mAudioManager.setSpeakerphoneOn(true); //使用扬声器外放
                }
            }
        }
    }

    //surfaceview 监听器
    public class SurfaceHolderListener implements SurfaceHolder.Callback {

        /**
         * Starts the camera on this holder through the controller as soon as the preview surface
         * exists.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "【VV】SurfaceHolderListener.surfaceCreated...");

            mSurfaceCreated = true;

            if (null != myController) {
                myController.startCamera(holder);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() == null) {
                return;
            }

            Log.i(TAG, "【VV】SurfaceHolderListener.surfaceChanged... format=" + format + ",width=" + width
                    + ",height=" + height);
            // Locks the surface buffer to the size just reported.
            holder.setFixedSize(width, height);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "【VV】SurfaceHolderListener.surfaceDestroyed...");

            // The camera is closed only when both the controller and myCamera exist; the flag is
            // cleared either way.
            if (null != myController && null != myCamera) {
                myController.closeCamera();
            }

            mSurfaceCreated = false;
        }
    }

    //切换摄像头线程
    public class SwitchCameraRunnable implements Runnable {

        int surfaceViewId;

        public SwitchCameraRunnable(int id) {
            super();
            surfaceViewId = id;
        }

        /**
         * Starts the new camera only if the switch succeeded, using the holder of the view with
         * the stored id, and registers the preview listener on that holder; a failed start is only
         * logged.
         */
        @Override
        public void run() {
            Log.i(TAG, "【VV】switch camera run begin...");
            boolean result = myCamera.switchCamera();
            if (result) {
                SurfaceHolder localHolder = ((SurfaceView) findViewById(surfaceViewId)).getHolder();
                localHolder.addCallback(mSurfaceHolderListener);
                boolean ret = myCamera.startCamera(localHolder);
                if (!ret) {
                    Log.e(TAG, "【VV】SwitchCameraRunnable|camera open fail,currThread=" + Thread.currentThread());
                }
            }
            Log.i(TAG, "【VV】switch camera run end...result=" + result);
        }
    }

    public class GLRenderListener_impl implements GLRenderListener {
        /**
         * Asks for the first frame right after the renderer's native init and cached settings are
         * in place.
         */
        @Override
        public void onRenderCreated(GLRender glRender) {
            glRender.requestRender();
        }

        @Override
        public void onRenderDestroyed(GLRender glRender) {
        }

        @Override
        public void onRenderFlush(GLRender glRender) {

        }

        /**
         * Forces GL rotation to 180 when the last flag is false; otherwise rotation is left alone.
         */
        @Override
        public void onRenderInfoNotify(GLRender glRender, int width, int height, int type, boolean isSupportFrameBuffer) {
            if (!isSupportFrameBuffer) {
                glRender.setGLRotation(180);
            }
        }

        @Override
        public void onRenderReset(GLRender glRender) {
        }
    }
}
