/*
 * Manages the placeholder panel in a ShortVideoPlayerActivity that stands in for the video while
 * none is available or one is loading. The constructor looks up the panel, icon, progress bar and
 * text views once. Each setter then changes one of those views and returns this, so calls can be
 * chained, e.g. setHintText(text).setLoadingState(true, true).
 */
package com.selsatec.android.shortvideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsatec.chat.R;

class NoVideoHintView{
	/** 没有视频广告或者正在加载过程中的提示界面 */
	private ViewGroup noVideoLayout = null; // common_short_video_player_ac_noVideoLL

	/**
	 * 没有视频广告或者正在加载过程中的显示icon
	 */
	private ImageView hintIcon = null;

	private ProgressBar progressBar = null;

	/** 提示文字 */
	private TextView hintText = null;
	
	//============================================================= 逻辑方法开始

	private ShortVideoPlayerActivity activity = null;

		
	/**
	 * The views are looked up by id during construction, so the activity's layout must already be
	 * set; otherwise the fields stay null and every setter throws.
	 */
	public NoVideoHintView(ShortVideoPlayerActivity activity){
		this.activity = activity;
	
		// 初始化各界面组件
		initViews();
	}
		
	/**
	 * 视图初始化等
	 */
	private void initViews() {
		// 其它界面组件的初始化
		this.noVideoLayout = this.activity.findViewById(R.id.common_short_video_player_ac_noVideoLL);
		this.hintIcon = this.activity.findViewById(R.id.common_short_video_player_ac_viewHintIco);
		this.progressBar = this.activity.findViewById(R.id.common_short_video_player_ac_progressBar);
		this.hintText = this.activity.findViewById(R.id.common_short_video_player_ac_viewHintText);
	}

	/**
	 * 设置当前提示的icon。
	 * 
	 * @return 当前{@link NoVideoHintView}对象
	 */
	public NoVideoHintView setHintIcon(int resId) {
		this.hintIcon.setImageResource(resId);
		return this;
	}

	public NoVideoHintView setProgressValue(int progress) {
		this.progressBar.setProgress(progress);
		return this;
	}

    /**
     * 设置当前提示的文本。
     * 
     * @return 当前{@link NoVideoHintView}对象
     */
    public NoVideoHintView setHintText(String text){
		this.hintText.setText(text);    	
		return this;
    }	
	
	/**
	 * 设置无视频广告提示界面<u>是否应该</u>显示。<br>
	 * 
	 * @return 当前{@link NoVideoHintView}对象
	 */
	public NoVideoHintView setNoVideoVisible(boolean b){
		// Showing the panel also hides the activity's videoContainer, but hiding the panel leaves
		// the container's visibility unchanged, so the caller must show the video view again
		// itself.
		if(b){
			// 隐藏video界面、显示没有视频广告提示界面
			this.activity.videoContainer.setVisibility(View.GONE);
			this.noVideoLayout.setVisibility(View.VISIBLE);
		}
		else{
			// 隐藏无视频广告提示界面
			this.noVideoLayout.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置无视频广告提示界面的加载状态(<u>是否应该</u>显示加载动画)。
	 * 
	 * @return 当前{@link NoVideoHintView}对象
	 */
	public NoVideoHintView setLoadingState(boolean b, boolean loading){
		// b controls the whole panel and loading controls only the spinner, so
		// setLoadingState(false, true) hides the panel even though the progress bar inside it is
		// set visible.
		this.setNoVideoVisible(b);
		
		if(loading){
			this.progressBar.setVisibility(View.VISIBLE);
		}
		else{
			this.progressBar.setVisibility(View.GONE);
		}
		
		return this;
	}
		

}
