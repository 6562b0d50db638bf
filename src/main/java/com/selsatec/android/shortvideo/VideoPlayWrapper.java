/*
 * Plays a local video file into a SurfaceView and keeps a progress bar, two time labels and a
 * continue button in step with a single MediaPlayer. The constructor finds the views, creates the
 * player and attaches one click handler that starts, pauses or resumes playback depending on
 * playStatus. play resets the player and prepares it asynchronously; onPrepared starts playback,
 * sets the bar's range and starts a Handler loop that refreshes the position. Normal completion,
 * player errors and setup failures all end in onPlayEnded, which subclasses can override. When the
 * surface is destroyed the player is released, and a later play creates a new one.
 */
package com.selsatec.android.shortvideo;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.ArrayUtil;

import com.selsatec.chat.R;

import java.io.File;

public abstract class VideoPlayWrapper {
	private static final String TAG = VideoPlayWrapper.class.getSimpleName();
	private Activity activity = null;
	private String videoFilePath = null;
	private Handler handler = null;
	private Runnable progressUpdater = null;
	private boolean progressUpdateScheduled = false;


	/**
	 * NONE covers never started, finished, failed and released; the click handler and resume
	 * choose their action from this value.
	 */
	private PlayStatus playStatus = PlayStatus.NONE;

	private MediaPlayer mediaPlayer;

	private ProgressBar progressBar;
	private SurfaceView surfaceView;
	private TextView currentPlayTimeView;
	private TextView videoDurationView;
	private ImageView continuePlayImageView;

	//============================================================= 逻辑方法开始

	public VideoPlayWrapper(Activity activity) {
		// Field initializers, surfaceCallback among them, have already run at this point, so
		// initViews can register that callback. initViews must run before setupClickListener,
		// because setupClickListener attaches listeners to views that initViews looks up.
		this.activity = activity;

		// 界面视图初始化（先）
		initViews();

		// 设定单击surfaceView时停止/播放功能的监听器
		setupClickListener();
	}

	/**
	 * 视频尺寸变化时，根据surfaceView的大小及屏幕方向按比例动态缩放视频的显示尺寸。
	 */
	private MediaPlayer.OnVideoSizeChangedListener createVideoSizeListener() {
		return new MediaPlayer.OnVideoSizeChangedListener() {
			public void applyVideoSize() {
				try {
					// 获取视频本身的宽高尺寸
					int videoWidth = mediaPlayer.getVideoWidth();
					int videoHeight = mediaPlayer.getVideoHeight();

					// 根据显示比例进行动态缩放
					int screenWidth = surfaceView.getWidth();
					int screenHeight = surfaceView.getHeight();
					float divisor = 0f;	// 屏幕宽适应时的缩放因子
					Configuration config = activity.getResources().getConfiguration();
					boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
					if (isPortrait) {// 竖屏
						// The larger of the two ratios is the scale that makes the whole video fit
						// inside the surface while keeping its aspect ratio. For example, a
						// 640x360 video on a 1280x1440 surface gives max(0.5, 0.25) = 0.5, so the
						// layout becomes 1280x720.
						divisor = Math.max((float) videoWidth / (float) screenWidth, (float) videoHeight / (float) screenHeight);
					} else {// 横屏
						divisor = Math.max((float) videoWidth / (float) screenWidth, (float) videoHeight / (float) screenHeight);
					}
					int finalVideoWidth = (int) Math.ceil(videoWidth / divisor);
					int finalVideoHeight = (int) Math.ceil(videoHeight / divisor);
					Log.d(TAG, "【播放短视频时自动计算视频显示大小】 [videoWidth=" + finalVideoWidth + ", videoHeight=" + finalVideoHeight + "]"
							+ ", [surfaceWidth=" + screenWidth + ", surfaceHeight=" + screenHeight + "]"
							+ ", max=" + divisor + ", 计算结果=> [videoWidth=" + finalVideoWidth + ", videoHeight=" + finalVideoHeight + "]");

					ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
					lp.width = finalVideoWidth;
					lp.height = finalVideoHeight;
					surfaceView.setLayoutParams(lp);
				} catch (Exception e) {
					Log.w(TAG, "【播放短视频时自动计算视频显示大小】发生了异常：" + e.getMessage(), e);
				}
			}

			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				applyVideoSize();
			}
		};
	}

	/**
	 * 设置surfaceView的单击播放回调函数
	 */
	private void setupClickListener() {
		View.OnClickListener surfaceViewOnClickProc = new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "【视频播放器】正在点击surfaceView，当前playStatus=" + playStatus);

				// In NONE, a click replays the last path passed to play. That path is null until
				// play has been called at least once.
				switch (playStatus){
					case NONE:
						if(videoFilePath != null)
							VideoPlayWrapper.this.play(videoFilePath);
						else
							Log.d(TAG, "【视频播放器】正在点击surfaceView，且playStatus=NONE，但videoFilePath==null，无法播放视频！");
						break;
					case PLAYING:
						VideoPlayWrapper.this.pause();
						break;
					case PAUSED:
						VideoPlayWrapper.this.resume();
						break;
				}
			}
		};

		// 单击surfaceView时的作用是：当正在播放时为暂停功能，当暂停时则为继续播放功能
		this.surfaceView.setOnClickListener(surfaceViewOnClickProc);
		// “继续”按钮的单击事件绑定起来
		this.continuePlayImageView.setOnClickListener(surfaceViewOnClickProc);
	}

	/**
	 * 视图初始化等
	 */
	private void initViews() {
		// 初始化媒体播放器实例
		this.mediaPlayer = new MediaPlayer();
		// 初始化进度条
		this.progressBar = this.activity.findViewById(R.id.common_short_video_player_ac_progressView);
		// 初始化视频View
		this.surfaceView = this.activity.findViewById(R.id.common_short_video_player_ac_videoView);
		// 初始化进度条信息View
		this.currentPlayTimeView = this.activity.findViewById(R.id.common_short_video_player_ac_currentPlayTimeView);
		this.videoDurationView = this.activity.findViewById(R.id.common_short_video_player_ac_videoDurationView);
		this.continuePlayImageView = this.activity.findViewById(R.id.common_short_video_player_ac_continuePlayImageView);

		// 设置surfaceView回调
		this.surfaceView.getHolder().addCallback(this.surfaceCallback);
		// 设置播放时屏幕保持常亮
		this.surfaceView.getHolder().setKeepScreenOn(true);

		// 自适应视频尺寸的回调函数
		this.mediaPlayer.setOnVideoSizeChangedListener(createVideoSizeListener());

		// 创建播放进度更新使用的Handler
		this.handler = new Handler();
		// 进度更新的具体执行Runnable
		this.progressUpdater = new Runnable() {
			public void run() {
				// Shows the time label in whole seconds and the bar position in milliseconds,
				// matching the bar maximum taken from getDuration. It reposts itself every 500 ms,
				// and the chain ends once the player stops playing or stopProgressUpdates removes
				// it.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					int currentPosition = mediaPlayer.getCurrentPosition();// 当前播放位置的毫秒数

					// 显示当前已播放位置
					currentPlayTimeView.setText(ArrayUtil.formatSeconds((currentPosition / 1000)));
					// 显示进度条当前位置
					progressBar.setProgress(currentPosition);


					if (!progressUpdateScheduled) {
						progressUpdateScheduled = false;
						handler.postDelayed(this, 500);// 每0.5秒钟向handler队列中加入一条延时为0.5秒的message
					}
				}
			}
		};
	}

	/**
	 * 更改“继续播放”按钮的可见性<br>
	 * 此方法应当在同步界面的相关函数中首先调用
	 */
	private void updateContinueButton(){
		switch (playStatus) {
			case PLAYING:
				// 播放时，隐藏继续播放按钮
				this.continuePlayImageView.setVisibility(View.GONE);
				break;
			case PAUSED:
			case NONE:
				this.continuePlayImageView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 暂停视频播放。
	 */
	public void pause() {
		// Does nothing unless the player is actually playing, so calling pause while paused,
		// stopped or after release leaves playStatus unchanged.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.pause();

			this.playStatus = PlayStatus.PAUSED;
			this.stopProgressUpdates();
			this.updateContinueButton();

			Log.d(TAG, "【视频播放器】播放已被暂停。");
		}
	}

	/**
	 * 播放指定的短视频文件
	 */
	public void play(String videoFilePath){
		// 记录最新播放的视频文件路径
		this.videoFilePath = videoFilePath;

		try {
			// 视频文件具体路径
			final File file = new File(this.videoFilePath);
			// A missing file is turned into an exception so that it reaches the same catch block
			// and ends the attempt through onPlayEnded(true).
			if (!file.exists()) {
				Log.w(TAG, "【视频播放器】视频文件" + this.videoFilePath + "不存在!");
				throw new Exception("【视频播放器】[play]视频文件不存在，本次播放不能继续！(file="+file.getAbsolutePath()+")");
			}

			if(this.mediaPlayer == null) {
				Log.w(TAG, "【视频播放器】[play]mediaPlayer居然=null，它不是在initViews里就实例化好了吗？");
				this.mediaPlayer = new MediaPlayer();
			}else{
				// reset returns a reused player to its idle state, which setDataSource requires.
				// The null branch covers a player that release has already freed.
				this.mediaPlayer.reset();
			}

			// 播放前重置进度条位置
			this.progressBar.setProgress(0);

			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setDataSource(file.getAbsolutePath());
			Log.i(TAG, "【视频播放器】[play]mediaPlayer开始装载视频文件\"" + file.getAbsolutePath() + "\"");
			this.mediaPlayer.prepareAsync();
			this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					try {
						Log.i(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\"" + file.getAbsolutePath() + "\" 完成.");
						mediaPlayer.setDisplay(surfaceView.getHolder());
						Log.i(TAG, "【视频播放器】[play_onPrepared]mediaPlayer装载视频文件\"" + file.getAbsolutePath() + "\" 马上开始播放(起始位置0ms)...");
						mediaPlayer.start();

						// 更新播放状态
						playStatus = PlayStatus.PLAYING;
						updateContinueButton();

						mediaPlayer.seekTo(0);
						// The maximum is the duration in milliseconds, the same unit
						// progressUpdater writes. For example, a 95000 ms clip passes 95 to
						// formatSeconds for the duration label.
						progressBar.setMax(mediaPlayer.getDuration());

						Log.i(TAG, "【视频播放器】>>>>>>>>>>> mediaPlayer.getDuration()=" + mediaPlayer.getDuration());
						// A duration of zero or less is handled as a failed playback, not left as
						// a bar with no range.
						if(mediaPlayer.getDuration() > 0){
							videoDurationView.setText(ArrayUtil.formatSeconds(mediaPlayer.getDuration()/1000));
							startProgressUpdates();
						}else{
							Log.e(TAG, "【视频播放器】[play_onPrepared]本次竟然mediaPlayer.getDuration()="+mediaPlayer.getDuration()+"！赶紧调用delayToPlayForErrorEtc()，不然视频就不往下播放了！");
							// 视频时长无效，按出错结束本次播放
							onPlayEnded(true);
						}
					} catch (Exception ex) {
						Log.e(TAG, "【视频播放器】[play_onPrepared]出错了，", ex);
						// 播放出错，结束本次播放
						onPlayEnded(true);
					}
				}
			});
			this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						Log.i(TAG, "【视频播放器】[play_onCompletion]视频文件\"" + file.getAbsolutePath() + "\" 播放完毕.");
						// The player can already be null here if release ran before this callback.
						if(mediaPlayer != null)
							mediaPlayer.stop();

						// 播放正常完成
						onPlayEnded(false);
					}
					catch (Exception ex) {
						Log.e(TAG, "【视频播放器】[play_onCompletion]出错了，", ex);
						// 播放出错，结束本次播放
						onPlayEnded(true);
					}
				}
			});

			// 播放出错时的回调
			this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "【视频播放器】[play_onError]onError中的回调：播放出错，马上自动重播，what="+what+",extra="+extra);

					// 播放出错，结束本次播放
					onPlayEnded(true);

					// Returning false makes MediaPlayer call the completion listener afterwards,
					// so onCompletion can also run for the same error.
					return false;
				}
			});
		}
		catch (Exception e) {
			Log.e(TAG, "【视频播放器】[play]播放视频广告时发生了未知错误，"+e.getMessage(), e);

			// 播放出错，结束本次播放
			onPlayEnded(true);
		}
	}

	/**
	 * 当播放结束后的回调方法（无论是自然播放完成还是因出错导致播放终止）。
	 *
	 * @param withError 是否是因为播放错误导致播放的视频没播完.
	 */
	protected void onPlayEnded(boolean withError) {
		// Runs at the end of every play attempt, including a missing file or a failed prepare, so
		// the status always returns to NONE and the continue button reappears.
		Log.d(TAG, "播放完成，到这里来了吗？？？withError="+withError);

		// 更新播放状态
		playStatus = PlayStatus.NONE;
		stopProgressUpdates();
		updateContinueButton();

		// 有错误的视频不将进度条显示为满格
		if(!withError){
			// Only a normal finish fills the bar to its maximum. After an error the bar keeps the
			// position it last showed, which is 0 if play had just reset it.
			this.progressBar.setProgress(this.progressBar.getMax());
		}


	}

	/**
	 * 恢复原来的视频播放。
	 */
	public void resume() {
		// Only a paused session continues from its current position. In any other state, including
		// after release, the last file is played again from the start. With a null path that
		// replay fails inside play and ends through onPlayEnded(true).
		if(this.playStatus == PlayStatus.PAUSED) {
			this.mediaPlayer.start();

			this.playStatus = PlayStatus.PLAYING;
			this.startProgressUpdates();

			Log.d(TAG, "【视频播放器】播放已被恢复。。");
		}
		else {
			this.play(this.videoFilePath);

			Log.d(TAG, "【视频播放器】播放已重新开始。。。");
		}
		// In the replay branch, playStatus keeps its old value until onPrepared sets PLAYING, so
		// from NONE the button stays visible while the file is preparing.
		this.updateContinueButton();
	}

	// Call this method in resume()
	public void startProgressUpdates() {
		// Removing any queued run first keeps a single update chain, so repeated starts do not
		// multiply the 500 ms refreshes.
		this.stopProgressUpdates();
		handler.postDelayed(progressUpdater, 0);
	}

	/**
	 * 释放视频播放器资源。<br>
	 * 用户整个视频活动退出前必须调用一次。
	 */
	public void release(){
		// 停止进度条更新
		this.stopProgressUpdates();

		// 视频播放器资源释放
		if(this.mediaPlayer != null && this.mediaPlayer.isPlaying()){
			this.mediaPlayer.stop();
		}
		// The player is released and the field nulled. pause and progressUpdater check for null,
		// and play builds a new player when it needs one.
		if(this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}

		// 更新播放状态
		this.playStatus = PlayStatus.NONE;
		this.updateContinueButton();
	}

	// Call this method in pause()
	public void stopProgressUpdates() {
		// removeCallbacks drops any pending progressUpdater post on this handler, which ends the
		// refresh loop until startProgressUpdates posts it again.
		handler.removeCallbacks(progressUpdater);
		progressUpdateScheduled = false;
	}


	//============================================================= 内嵌类开始

	/** 视频播放状态枚举 */
	enum PlayStatus{
		NONE, PLAYING, PAUSED;
	}

	//============================================================= 回调及监听器定义开始

	/** 视频播放显示SurfaceView的回调实现实例 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		/**
		 * 第二：surfaceView里的surface大小被改变时触发。
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 大小被改变【2】.");
		}

		/**
		 * 第一：surfaceView里的surface被创建时触发。
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 被创建【1】.");
		}
		/**
		 * 最后：surfaceView里的surface被销毁时触发。
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing here means a surface destroyed mid-video loses its position: playStatus
			// becomes NONE, so a later click or resume plays the file from the start.
			Log.i(TAG, "【视频播放器】[callback]SurfaceHolder 被销毁【3】!");

			// surface已销毁，释放视频播放器资源
			release();
		}
	};



}
