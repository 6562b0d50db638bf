/*
 * Activity that shows one video chosen by intent parameters, either playing the given source
 * directly or downloading it to a local folder first. parseIntent fills sourceType, videoDataSrc
 * and savedDir, initViews builds the views and the player, and onDataLoaded picks the path by
 * sourceType. For type 2, VideoLoadTask updates the status view during the download and calls
 * showVideo once playUrl holds the local path. Every failure is reported through showError on the
 * same status view.
 */
package com.selsatec.android.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.FileDownloader;
import app.common.MainIntents;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

import ui.ScreenUtils;

import java.util.ArrayList;

public class ShortVideoPlayerActivity extends DataLoadableActivity
{
	private final static String TAG = "ShortVideoPlayerActivity";

	// Intent传入的参数 BEGIN
	/**数据来源类型：0 表示直接播放{@see #videoDataSrc}，2 表示先从网络下载到{@see #savedDir}后再播放 */
	protected int sourceType = 0;
	/** 待播放的数据源。可能是 网络地址、Sd卡上的文件地址。{@see #sourceType}的值不同时，此参数的意义也不同*/
	protected String videoDataSrc = null;
	/**当{@see #sourceType}为网络视频地址时，本地保存的文件夹. */
	protected String savedDir = null;
	// Intent传入的参数  END

	/**要真正播放的视频文件URL，可能是网络地址、也可能是本地文件地址。{@see #videoDataSrc}播放成功， 此处将得到正确的值，否则仍然为null*/
	protected String playUrl = null; //当网络地址下载到本地后，这里会缓存本地的数据文件，如果是本地的视频文件播发，也会赋上


	/** 播放器控件实例 */
	private VideoPlayWrapper videoPlayer = null;

	/** 包含播放器视图的容器*/
	protected ViewGroup videoContainer = null;

	/** 播放失败或加载中时，因为没有视频画面而要显示的内容*/
	protected NoVideoHintView videoStatusView = null;

	/**关闭按钮*/
	protected Button closeButton = null;




	@Override
	public void finish()
	{
		// Releases the player created in initViews, so finish relies on initViews having run
		// first.
		videoPlayer.release();

		super.finish();
	}

	@Override
	protected void parseIntent()
	{
		// Reads the list by position: index 0 must hold an Integer and indexes 1 and 2 Strings, or
		// the casts throw ClassCastException.
		ArrayList videoPlayInfos = MainIntents.parseVideoPlayInfos(getIntent());
		sourceType = (Integer) videoPlayInfos.get(0);
		videoDataSrc = (String) videoPlayInfos.get(1);
		savedDir = (String) videoPlayInfos.get(2);
	}

	@Override
	protected void initListeners()
	{
		// closeButton is only assigned in initViews, so initViews must run before this method.
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShortVideoPlayerActivity.this.finish();
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.common_short_video_player_activity);

		ScreenUtils.applyStatusBarPadding(this, findViewById(R.id.toolbar), 0.0F);

		videoContainer = (ViewGroup) findViewById(R.id.common_short_video_player_ac_viewVideoFL);
		closeButton =  (Button) findViewById(R.id.common_short_video_player_ac_closeBtn);

		// The anonymous subclass keeps the base end-of-play handling and adds an error message
		// only when playback ended with an error.
		videoPlayer = new VideoPlayWrapper(this)
		{
			@Override
			protected void onPlayEnded(boolean playError)
			{
				super.onPlayEnded(playError);
				if(playError){
					showError("视频播放出错，请稍后再试！");
				}
			}

		};

		//无视频图像时 显示的“状态栏”
		this.videoStatusView = new NoVideoHintView(this);
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		return null; //直接在onDataLoaded中启动异步任务即可，不需要在这里处理数据
	}

	@Override
	protected void onDataLoaded(Object nullData)
	{
		// Checked before the switch because both paths need the source: case 0 plays it and case 2
		// downloads it.
		if(this.videoDataSrc == null)
		{
			showError("参数错误，无法播放！");
			return;
		}

		try
		{
			// A source type other than 0 or 2 matches no case, so nothing plays and no error is
			// shown.
			switch (sourceType)
			{
				// 直接播放传入的数据源
				case 0:
					this.playUrl = this.videoDataSrc;
					showVideo();
					break;
				//播放一个网络的视频文件 ,先缓存到本地，然后再播放
				case 2:
					// The download runs asynchronously. Playback begins only in onDownloaded,
					// once playUrl is set.
					new VideoLoadTask(this, videoDataSrc, savedDir).execute();
					break;
			}
		}
		catch (OutOfMemoryError e)
		{
			Log.e(TAG, e.getMessage(), e);
			showError("内存不足，请重启程序后再试。");
		}
		catch (Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
			showError("需要打开的视频数据不正确，请关闭后再试！");
		}
	}


	/** 显示加载到的视频 */
	private void showVideo()
	{
		// Shows the container and hides the no-video hint before playing, so a previous loading
		// display does not stay on screen.
		videoContainer.setVisibility(View.VISIBLE);
		videoStatusView.setNoVideoVisible(false);

		// 准备并开始播放指定的视频
		videoPlayer.play(playUrl);
	}

	protected void showError(String errMsg)
	{
		// Switches the status view to its error display with the error icon and the given message;
		// used for bad parameters, download failure and playback errors.
		this.videoStatusView.setLoadingState(true, false)
				.setHintIcon(R.drawable.common_short_video_player_error_icon).setHintText(errMsg);
	}




	/** 视频文件的下载任务（即从网络下载到本地，供播放器播放时使用） */
	private class VideoLoadTask extends FileDownloader.VoiceDownloadTask
	{
		public VideoLoadTask(Context context, String videoDataSrc,
							 String savedDir)
		{
			// The cast requires the context to be an Activity; the only shown caller passes this
			// activity.
			super((Activity) context, videoDataSrc, savedDir);
		}

		@Override
		protected void onFailed(Exception e)
		{
			Log.w(TAG, "【查看视频界面】从网络加载视频" + videoDataSrc
					+ "发生了异常，原因：" + e.getMessage(), e);
			showError("视频已失效或被移除，载入失败");
		}

		@Override
		protected void onDownloaded(String path)
		{
			Log.i(TAG, "【查看视频界面】从网络加载视频" + videoDataSrc
					+ "成功完成！【OK】");
			try
			{
				// 当前播放的实际视频文件（是本地文件，但视频所代表的含义与传进来的参数videoDataSrc是一样的）
				playUrl = path;
				// On the download path, playback starts only here, after playUrl has been set to
				// the downloaded file, because showVideo plays whatever playUrl holds.
				showVideo();
			}
			catch (Exception e)
			{
				Log.e(TAG, "【查看视频界面】从网络加载视频时失败：videoDataSrc=" + videoDataSrc + ", mSavedDir=" + savedDir + "：", e);
				showError("视频已失效或被移除，载入失败");
			}
		}

		@Override
		protected void onProgressUpdate(Object... progresses)
		{
			// Shows the first progress value as the download progress; that value must be an
			// Integer or the cast throws.
			videoStatusView.setProgressValue((Integer) progresses[0]);
		}

		@Override
		protected void onPreExecute()
		{
			Log.d(TAG, "【查看视频界面】马上开始从网络加载视频" + videoDataSrc + "。。。。");
			// Puts the status view into its loading display before the download starts, where it
			// stays until a progress update or a result callback changes it.
			videoStatusView.setLoadingState(true, true)
					.setHintIcon(R.drawable.null_pic).setHintText("视频加载中 ...");
		}
	}
}
