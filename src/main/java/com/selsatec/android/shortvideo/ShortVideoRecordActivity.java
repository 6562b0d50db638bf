/*
 * Records a short video from the device camera into a directory passed in by the starting intent,
 * then returns the file path, duration and a max-length flag as the activity result. The camera is
 * opened and previewed when the preview surface is created, and released when that surface is
 * destroyed. Pressing the control button unlocks the camera for a newly configured MediaRecorder
 * and starts it; pressing it again stops recording and reports the result. The recording flag,
 * recordStartTime, outputPath, camera and mediaRecorder are shared state: startRecording sets them
 * and cancelRecording clears them. Recording ends by the button, the recorder's max-duration
 * event, the confirmed exit dialog or onDestroy; the first two return the file unless stopping
 * fails, and the last two delete it.
 */
package com.selsatec.android.shortvideo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.android.widget.alert.AlertDialogs.AlertDialogBuilder;
import com.selsatec.chat.R;

import app.config.FileLimits;
import ui.ScreenUtils;
import app.util.FileHashUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录制短视频画面。
 */
public class ShortVideoRecordActivity extends BaseActivity
{
	private final static String TAG = ShortVideoRecordActivity.class
			.getSimpleName();

	/**
	 * 记录视频保存文件的路径地址
	 */
	private String outputPath;

	/**
	 * Read from the "__saveDir__" extra. It is joined directly to the file name with no separator
	 * added, so it is a full path prefix.
	 */
	private String saveDir = null;

	// 页面UI
	private ImageView recordControlButton;// 录制的"开始"、"停止"控制按钮
	private TextView maxTimeText;// 显示允许的最大录制时长文本
	private Chronometer recordChronometer;// 显示录制时长用
	private ImageView recordAnimView;// 录制控制按钮旁边的指示录制的动画view
	private SurfaceView recordSurfaceView;// 显示视频录制预览用的view
	private Button closeButton;// 以返回形式结束录制时调用
	// --end UI

	/**
	 * 视频录制标识，为ture表示启用了录制、否则false标识处于录制暂停状态。
	 */
	private boolean recording = false;

	/**
	 * 视频录制Camera实例
	 */
	private Camera camera;
	/**
	 * 录制视频类
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * 开始录制录视频时Surface持有者
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * 开始录制时的时间戳
	 */
	private long recordStartTime = 0L;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null directory only shows a dialog here. The views are still built below so the layout
		// is usable until the user confirms.
		saveDir = getIntent().getStringExtra("__saveDir__");

		setContentView(R.layout.common_short_video_record_activity);
		ScreenUtils.applyStatusBarPadding(this, findViewById(R.id.toolbar), 0.0F);

		if (saveDir == null)
		{
			new AlertDialogBuilder(this)
					.setTitle(
							getResources().getString(R.string.general_prompt))
					.setMessage(
							getResources().getString(
									R.string.short_video_dir_not_prepared))
					.setPositiveButton(
							getResources().getString(R.string.general_ok),
							(dialog, which) -> {
								// 函数结束当前画面
								ShortVideoRecordActivity.super.finish();
							}).show();
		}

		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy()
	{
		// 界面销毁时仍在录制则取消录制，释放录制资源并删除不完整的视频文件
		cancelRecording(true);
		super.onDestroy();
	}

	/**
	 * 主动取消短视频录制，并清理录制环境。
	 * <p>
	 * <b>特别注意</b>：本方法只支持处于<b>正在录制</b>状态时调用才真正执行业务（否则什么都没做）。
	 *
	 * @param deleteFile 为true时删除已录制的视频文件
	 */
	public void cancelRecording(boolean deleteFile)
	{
		if (recording)
		{
			Log.d(TAG, "【视频录制】当前正在录制中，cancelRecording时需先停止录制相关逻辑。。。");
			try
			{
				// This can throw when the recorder's stop fails. releaseRecorder still frees the
				// recorder in its finally block, and the catch below then clears the camera, flags
				// and the unusable file.
				releaseRecorder();

				// 停止后才可算录制结束，重置开始录制时间戳
				this.recordStartTime = 0;

				// The camera was unlocked for the MediaRecorder in startRecorder. It is locked
				// back to this process before it is released.
				camera.lock(); // lock camera for later use

				// 释放Camera资源
				releaseCamera();

				// 录制状态
				this.recording = false;

				updateRecordingUi();

				// 如果被取消了则将录制好的视频文件删除
				if (deleteFile && this.outputPath != null)
					FileHashUtils.deleteFile(outputPath);
			}
			catch (Exception e)
			{
				Log.w(TAG,
						"【视频录制】cancelRecording时发生异常，原因：" + e.getMessage(),
						e);
				this.recordStartTime = 0;
				releaseCamera();
				this.recording = false;
				updateRecordingUi();
				// 录制未正常结束，视频文件不可用
				if (this.outputPath != null)
					FileHashUtils.deleteFile(outputPath);
				// A null outputPath tells finishWithResult that nothing usable was recorded.
				this.outputPath = null;
				return;
			}
		}
		else
		{
			// 如果当前不是“正在录制”状态则不做任何处理
			Log.d(TAG, "【视频录制】当前未在录制中，cancelRecording时直接通出当前界面即可。");
		}
	}

	/**
	 * 录制中时先弹出确认框，确认后取消录制再退出。
	 */
	@Override
	public void finish()
	{
		// 处于录制状态则阻止用户直接退出，并先停止录制再退出当前视频
		if (this.recording)
		{
			// The dialog holds the exit. Only its positive button stops the recording, deletes the
			// file and really finishes; the negative button leaves recording running.
			new AlertDialogBuilder(this)
					.setTitle(
							getResources().getString(R.string.general_prompt))
					.setMessage(
							"视频正在录制中，点击\"确认\"将取消本次录制并退出当前界面。")
					.setPositiveButton(
							getResources().getString(R.string.general_ok),
							(dialog, which) -> {
								// 退出时停止掉录制并删除临时文件
								cancelRecording(true);
								// 函数结束当前画面
								ShortVideoRecordActivity.super.finish();
							})
					.setNegativeButton(
							getResources().getString(R.string.general_cancel),
							null).show();

		}
		// 否则直接退出当前界面
		else
		{
			super.finish();
		}
	}

	/**
	 * Android Mediarecorder 异常监听类。
	 */
	private MediaRecorder.OnErrorListener errorListener = (mr, what, extra) -> {
		if (mr != null)
		{
			try
			{
				// just restart the media recorder
				mr.reset();
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Android Mediarecorder 信息监听类。
	 */
	private MediaRecorder.OnInfoListener infoListener = (mr, what, extra) -> {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
		{
			Log.v(TAG, "【视频录制】到达了最大录制时长（" + FileLimits.videoMaxRecordTime
					+ "ms）");
			// The configured limit is passed as the duration instead of -1, so the reported length
			// is exactly the limit rather than a measured time.
			finishWithResult(true, FileLimits.videoMaxRecordTime);
		}
	};

	/**
	 * 开始录制短视频。
	 */
	public void startRecording()
	{
		// The file name has second resolution. For example, a saveDir of "/x/" gives
		// "/x/shortvideo_yyyyMMdd_HHmmss.mp4" with the digits filled in from the current time.
		this.outputPath = saveDir + createOutputFileName();
		File recordPath = new File(saveDir);

		if (!recordPath.exists())
		{
			recordPath.mkdirs();
		}

		// 开始录制
		boolean status = startRecorder();
		if (!status)
		{
			new AlertDialogBuilder(this)
					.setTitle(
							getResources().getString(R.string.general_prompt))
					.setMessage("视频录制启动时出错了，请稍后再试！")
					.setPositiveButton(
							getResources().getString(R.string.general_ok),
							(dialog, which) -> {
								// 函数结束当前画面
								ShortVideoRecordActivity.super.finish();
							}).show();
			// On failure the recording flag stays false, so the superclass finish in the dialog
			// closes without the exit confirmation.
			return;
		}

		/////// 开始录制时的逻辑

		// 录制状态
		this.recording = true;
		// 录制开始时间记录
		this.recordStartTime = System.currentTimeMillis();

		updateRecordingUi();
	}

	/**
	 * 停止录制并通知interface当前最终结果。
	 *
	 * @param reachedMaxRecordTime 因为此函数有可能在录制结束自动回调时被调用，所以需要给出本次录制是否实际上已达到最大时长的标识
	 * @param duration 录制时长，为-1时按开始录制时间实时计算
	 */
	public void finishWithResult(boolean reachedMaxRecordTime, long duration)
	{
		// 未给出时长时，以当前时间实时计算出实际时长
		duration = duration == -1 ? System.currentTimeMillis()
				- this.recordStartTime : duration;
		// The duration must be computed before this call, because cancelRecording resets
		// recordStartTime to 0. For example, a start at 1000 and a stop at 6500 gives 5500 ms. The
		// false argument keeps the file so its path can be returned.
		cancelRecording(false);

		// This is reached when stopping failed and the file was deleted, or when cancelRecording
		// found nothing recording.
		if (outputPath == null)
		{
			setResult(RESULT_CANCELED);
			super.finish();
			return;
		}

		Log.i(TAG, "【视频录制】视频录制完成(时长:" + duration + "ms)，保存路径是：" + outputPath);

		Intent intent = new Intent();

		// 录制完成时将当前输出视频文件路径保存过去
		intent.putExtra("path", outputPath);
		// 录制完成时将当前输出视频时长保存过去
		intent.putExtra("duration", duration);
		// 录制完成时将”是否达到最大录制时长“标识保存过去
		intent.putExtra("reachedMaxRecordTime", reachedMaxRecordTime);

		// Activity finished ok, return the data
		// 返回录制结果码、包括视频输出路径
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * 视频录制逻辑实现代码，包括录制初始化和启动。
	 *
	 * @return ture表示成功，否则false
	 */
	private boolean startRecorder()
	{
		try
		{
			// 解锁相机以供MediaRecorder使用
			camera.unlock();
			// The order matters: the camera is unlocked, the recorder is configured, then prepare,
			// then start. Any exception along the way is turned into a false return.
			prepareRecorder();
			// 准备即初始化
			mediaRecorder.prepare();

			// 开始录制
			mediaRecorder.start();

			return true;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return false;
		}
	}

	/**
	 * 释放掉视频录制环境。
	 */
	private void releaseRecorder()
	{
		// The listeners and preview are detached before stop, so a late error callback does not
		// reset a recorder that is being torn down.
		mediaRecorder.setOnErrorListener(null);
		mediaRecorder.setPreviewDisplay(null);
		try
		{
			mediaRecorder.stop();
		}
		finally
		{
			mediaRecorder.reset();
			mediaRecorder.release();

			// Nulling the recorder means each start builds a new instance in prepareRecorder.
			mediaRecorder = null;
		}
	}

	/**
	 * 初始化录制画面。
	 */
	private void initViews()
	{
		recordSurfaceView = (SurfaceView) findViewById(R.id.common_short_video_record_ac_record_surfaceView);
		recordControlButton = (ImageView) findViewById(R.id.common_short_video_record_ac_record_control);
		recordChronometer = (Chronometer) findViewById(R.id.common_short_video_record_ac_record_time);
		maxTimeText = (TextView) findViewById(R.id.common_short_video_record_ac_record_maxtime);
		recordAnimView = (ImageView) findViewById(R.id.common_short_video_record_ac_record_anim);
		closeButton = (Button) findViewById(R.id.common_short_video_record_ac_record_closeBtn);

		// 根据允许的最长时长显示出来
		maxTimeText
				.setText("(最长" + FileLimits.videoMaxRecordTime / 1000 + "秒)");

		// 录制预览
		surfaceHolder = recordSurfaceView.getHolder();// 取得holder

		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置Surface类型

		// This fixes the surface buffer at 320 by 280, whatever size the view is laid out at.
		surfaceHolder.setFixedSize(320, 280);
		// 这是保持屏幕常亮
		surfaceHolder.setKeepScreenOn(true);
		// 在回调中开启和释放摄像头
		surfaceHolder.addCallback(surfaceCallback);
	}

	/**
	 * 设置录制相关控件的监听器。
	 */
	private void setListeners()
	{
		recordControlButton.setOnClickListener((view) -> {
			// 录制控制按钮
			if (view.getId() == R.id.common_short_video_record_ac_record_control)
			{
				// 如果当前处于录制暂停状态，则点击后要开始录制
				if (!recording)
				{
					// 开始录制的逻辑（Recording计时器的开始、Camera开始等）
					startRecording();
				}
				else
				{
					// Passing -1 asks finishWithResult to measure the duration from
					// recordStartTime.
					finishWithResult(false, -1L);
				}
			}
		});

		// 关闭返回按钮
		closeButton.setOnClickListener((view) -> {
			finish();
		});
	}

	/**
	 * 获取SurfaceView回调函数 SurfaceHolder.Callback
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height)
		{
			// Make sure that we have a preview surface, otherwise return.
			if (surfaceHolder.getSurface() == null)
			{
				return;
			}
		}

		/**
		 * 当View被创建后调用此函数。<b>此函数并不意味着开始录制了视频</b>，只是<b>初始化了录制体</b>的必要组件实例。
		 *
		 * @param holder
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			initCamera();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			releaseCamera();
		}
	};

	private void initCamera()
	{
		try
		{
			// 重新初始化时需要先释放前面的资源
			if (camera != null)
			{
				releaseCamera();
			}

			// Camera.open() with no argument opens the first back-facing camera. It returns null
			// when there is none, which is handled below.
			camera = Camera.open();

			// 为null时说明未能开启相机
			if (camera == null)
			{
				Toast.makeText(this, "未能获取到相机！", Toast.LENGTH_SHORT).show();
				return;
			}

			camera.setPreviewDisplay(surfaceHolder);

			configureCameraParameters();

			// The Surface has been created, now tell the camera where to
			// draw the preview.
			camera.startPreview();

		}
		catch (Exception e)
		{
			// Failures here are only logged. A camera that opened before the failure stays
			// assigned, and startRecorder will later fail if camera is null.
			Log.w(TAG, "【视频录制】Error initCamera: " + e.getMessage(), e);
		}
	}

	/**
	 * 更新“正在录制”的相关动画和按钮状态等逻辑
	 *
	 */
	private void updateRecordingUi()
	{
		if (recording)
		{
			// 设置chronometer实时标记开始的时间，这时chronometer自己会实时更新的
			recordChronometer.setBase(SystemClock.elapsedRealtime());
			recordChronometer.start();

			// 录制中，取消录制按钮的可按钮功能（录制中一定要防止乱点别的录制功能）
			recordControlButton
					.setImageResource(R.drawable.common_short_video_recordvideo_stop);
			// Disabling the button for one second stops a quick second tap from stopping the
			// recording right after it starts.
			recordControlButton.setEnabled(false);
			// 开始到录制状态后，start就开始活动动画图片变化
			recordAnimView
					.setImageResource(R.drawable.common_short_video_recording_animation);
			AnimationDrawable recordAnim = ((AnimationDrawable) recordAnimView
					.getDrawable());
			recordAnim.start();

			// 控制按钮先设为不可点击，延时一秒后再开启按钮点击功能
			new Handler().postDelayed(() -> {
				// 延时后恢复控制按钮可点击
				recordControlButton.setEnabled(true);

			}, 1 * 1000);
		}
		else
		{
			// 结束chronometer计时
			recordChronometer.stop();
			// 已停止，将录制控制按钮切回录制图标
			recordControlButton
					.setImageResource(R.drawable.common_short_video_recordvideo_start);
			// 停止！--！即动画停留在第一帧
			recordAnimView
					.setImageResource(R.drawable.common_short_video_recordvideo_start_amination_normal);
		}
	}

	/**
	 * 释放Camera资源
	 *
	 */
	private void releaseCamera()
	{
		if (camera != null)
		{
			// 先停止回调后再释放资源
			camera.setPreviewCallback(null);
			// 停止预览
			camera.stopPreview();
			// Releasing the camera ends its use by this activity. It is only opened again through
			// initCamera when a surface is next created.
			camera.release();

			camera = null;
		}
	}

	private void prepareRecorder()
	{
		mediaRecorder = new MediaRecorder();
		// Calls must follow MediaRecorder's state order: camera and sources first, then output
		// format, then encoders, sizes and rates, and the output file last before prepare.
		mediaRecorder.reset();
		mediaRecorder.setCamera(camera);

		mediaRecorder.setOnErrorListener(errorListener);
		mediaRecorder.setOnInfoListener(infoListener);

		mediaRecorder.setMaxDuration(FileLimits.videoMaxRecordTime);

		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		// 音视频源须在setOutputFormat之前设置
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		CamcorderProfile mProfile = null;
		try
		{
			// If the 480p profile lookup throws, the lowest-quality profile is used instead. The
			// profile supplies only the frame size and frame rate; the bit rates are set here.
			mProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_480P);
		}
		catch (Exception e)
		{
			// 不支持QUALITY_480P时使用最低质量进行录制
			Log.w(TAG, "【视频录制】此手机不支持QUALITY_480P录制，为保兼容性将使用最低质量进行录制。", e);
			mProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_LOW);
		}

		Log.i(TAG, "【视频录制】预定义录制参数中，mProfile.videoFrameWidth="
				+ mProfile.videoFrameWidth + ", mProfile.videoFrameHeight="
				+ mProfile.videoFrameHeight);
		// The audio bit rate is 44100 bits per second.
		mediaRecorder.setAudioEncodingBitRate(44100);
		// 限制视频码率
		if (mProfile.videoBitRate > 2 * 1024 * 1024)
			mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		else
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mediaRecorder.setVideoFrameRate(mProfile.videoFrameRate);
		// 设置输出视频的旋转角度
		mediaRecorder.setOrientationHint(90);

		mediaRecorder.setVideoSize(mProfile.videoFrameWidth,
				mProfile.videoFrameHeight);

		mediaRecorder.setOutputFile(outputPath);
	}

	/**
	 * 设置best camera parameters和contiguous focus
	 *
	 */
	private void configureCameraParameters()
	{
		Camera.Parameters parameters = camera.getParameters();

		// Any configuration that is not landscape, including undefined, is treated as portrait and
		// rotates the preview by 90 degrees.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{ // 如果是竖屏
			parameters.set("orientation", "portrait");
			camera.setDisplayOrientation(90);
		}
		else
		{// 如果是横屏
			parameters.set("orientation", "landscape");
			camera.setDisplayOrientation(0);
		}

		// 支持时使用连续聚焦
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
		{
			parameters
					.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}

		// This hint can be used to speed up MediaRecorder.start()
		parameters.setRecordingHint(true);

		// 如果支持，则尽量使用防抖功能
		applyVideoStabilization(parameters);

		// None of the changes to the parameters take effect until this call pushes them back to
		// the camera.
		camera.setParameters(parameters);
	}

	/**
	 * 如果支持，则激活防抖功能。
	 *
	 */
	private void applyVideoStabilization(Camera.Parameters parameters)
	{
		// Check if video stabilization is supported on this platform
		if (parameters.isVideoStabilizationSupported())
		{
			parameters.setVideoStabilization(true);
		}
	}

	private String createOutputFileName()
	{
		// The timestamp uses the default locale and time zone. Two recordings started within the
		// same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return "shortvideo_" + sdf.format(new Date()) + ".mp4";
	}
}
