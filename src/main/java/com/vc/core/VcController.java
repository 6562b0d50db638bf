/*
 * Coordinates a call's local media around the P2PController singleton: a camera wrapper, an audio
 * manager and three public state flags. Camera start and close are submitted as jobs to a
 * ThreadPool built with (1, 1) instead of running on the caller's thread. init must run before the
 * audio and sendData methods, because it assigns p2pController and mAudioManager. init does not
 * call initNet. sendData passes camera frames to the native sender after mapping the pixel format.
 */
package com.vc.core;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;

import com.vc.audio.VcAudioManager;
import com.vc.sdk.thread.FutureListener;
import com.vc.sdk.thread.ThreadPool;

public class VcController {

	private static String TAG = "VcController";

	private static VcController mInstance;

	private P2PController p2pController;
	private Context appContext;

	private ThreadPool threadPool = new ThreadPool(1, 1);

	private VcCamera mVcCamera = null;

	private VcAudioManager mAudioManager = null;

	/**
	 * These public flags are cleared by init, all set to true by uninit, and changed by the switch
	 * and mute methods.
	 */
	public boolean mPauseVideo = false;// 暂停发送视频
	public boolean mSound = false;// 关闭扬声器
	public boolean mMicphone = false;// 静音

	public static VcController getInstance() {
		if (mInstance == null) {
			mInstance = new VcController();
			Log.d(TAG, "【VV】VcController.getInstance|new instance succ");
		}
		return mInstance;
	}

	private VcController() {
	}

	/**
	 * 初始化
	 * 1.p2pController
	 * 2.VcCamera
	 * 3.VcAudioManager
	 * @param appContext
	 */
	public void init(Context appContext) {
		// Creates a new audio manager on every call but keeps any existing camera wrapper. It also
		// resets all three flags to false.
		Log.i(TAG, "【VV】initVcController start...");
		this.appContext = appContext;

		p2pController = P2PController.getInstance();

		mPauseVideo = false;
		mSound = false;
		mMicphone = false;
		
		mAudioManager = new VcAudioManager();
		
		if (mVcCamera == null) {
			mVcCamera = new VcCamera(this);
		}
		
		Log.i(TAG, "【VV】initVcController end...");
	}
	
	public Context getAppContext() {
		return appContext;
	}
	
	public VcCamera getVcCamera() {
		return mVcCamera;
	}

	public void closeCamera() {
		execute(new CloseCameraRunnable());
	}
	
	public void startCamera(SurfaceHolder mSurfaceHolder) {
		execute(new StartCameraRunnable(mSurfaceHolder));
	}
	
	
	class StartCameraRunnable implements Runnable {
		SurfaceHolder mSurfaceHolder;
		
		public StartCameraRunnable(SurfaceHolder mSurfaceHolder) {
			this.mSurfaceHolder = mSurfaceHolder;
		}
		
		@Override
		public void run() {
			// Raises the priority of the pool worker thread that runs this job, and the raised
			// priority stays on that thread afterwards.
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
			// Success requires both the open and the start to succeed. Failure of either step
			// falls through to the error log.
			if (mVcCamera.openCamera()) {
				if (mVcCamera.startCamera(mSurfaceHolder)) {
					return;
				}
			}
			Log.e(TAG, "【VV】SurfaceHolderListener|camera open fail,currThread="
					+ Thread.currentThread());
		}
	}
	
	class CloseCameraRunnable implements Runnable {
		@Override
		public void run() {
			if (mVcCamera != null) {
				mVcCamera.closeCamera();
			}
		}
	}

	/**
	 * 停止通信并做相关清理工作
	 */
	public void uninit() {
		// Sets the paused and muted flags before stopping audio and queueing the camera close. The
		// native session is left untouched.
		mMicphone = true;
		mSound = true;
		mPauseVideo = true;
		stopAudio();
		closeCamera();
	}
	
	public boolean initAudio(Context context, int type){
		// Throws NullPointerException if init has not created mAudioManager yet.
		return mAudioManager.initAudio(context, type);
	}
	
	public void startAudio() {
		mAudioManager.startAudio();
	}
	
	public void stopAudio() {
		if(mAudioManager == null){
			Log.w(TAG, "【VV】stopAudio|mAudioManager is null");
			return;
		}
		mAudioManager.stopAudio();
	}
	
	public int sendData(long accountTo, byte[] data, int pixelFormat, int width, int height,
			int rotateDegree, long dwTimeStamp, boolean forcedIFrame, int index) {
		// The current time in milliseconds is sent as the sequence value. A null data array throws
		// before the native call.
		int result = p2pController.sendVideoData(accountTo, data, data.length, width, height,
			rotateDegree, dwTimeStamp, forcedIFrame, getJNIFormat(pixelFormat), index, System.currentTimeMillis());
		return result;
	}
	
	private int getJNIFormat(final int cameraFormat) {
		// JPEG, NV21 and any unlisted format map to 3, YV12 maps to 2 and RGB_565 maps to 7. For
		// example, ImageFormat.YUY2 becomes 3.
		switch (cameraFormat) {
		case ImageFormat.JPEG:
			return 3;
		case ImageFormat.NV21:
			return 3;
		case ImageFormat.YV12:
			return 2;
		case ImageFormat.RGB_565:
			return 7;
		}
		return 3;
	}
	
	/**
	 * 在线程池中执行任务
	 */
	public void execute(Runnable task) {
		// Wraps the Runnable in a Job that always returns true after the task finishes.
		threadPool.submit(new ThreadPool.Job<Boolean>() {
			@Override
			public Boolean run(ThreadPool.JobContext jc) {
				task.run();
				return true;
			}
		});
	}
	
	/**
	 * 在线程池中执行任务
	 */
	public void execute(Runnable task, FutureListener<Boolean> listener) {
		threadPool.submit(new ThreadPool.Job<Boolean>() {
			@Override
			public Boolean run(ThreadPool.JobContext jc) {
				task.run();
				return true;
			}
		}, listener);
	}

	/**
	 * Clears the video pause and the output mute before asking the native side to switch. The
	 * native result is discarded and 0 is always returned.
	 */
	public int switchVideoChat(long toAccount) {
		mPauseVideo = false;// 开启视频发送通道
		mSound = false;// 开启扬声器
		p2pController.switchVideoChat(toAccount);
		return 0;
	}

	public int switchAudioChat(long toAccount) {
		// Sets the video pause flag to true, leaving the camera running.
		mPauseVideo = true;// 关闭视频发送通道
		mSound = false;// 开启扬声器
		p2pController.switchAudioChat(toAccount);
		return 0;
	}

	public void setAudioInputMute(boolean enable) {
		// Without an audio manager, the flag is left unchanged as well.
		if (mAudioManager != null) {
			Log.i(TAG, "【VV】setAudioInputMute|enable=" + enable);
			this.mMicphone = enable;
			mAudioManager.setAudioInputMute(mMicphone);
		}
	}
	
	public void setAudioOutputMute(boolean enable) {
		if (mAudioManager != null) {
			Log.i(TAG, "【VV】setAudioOutputMute|enable=" + enable);
			this.mSound = enable;
			mAudioManager.setAudioOutputMute(mSound);
		}
	}
}
