/*
 * Builds a fragment view that holds a loading layout and a content layout in one inflated frame,
 * with the content hidden at first. createView fills both stubs from the layout ids the subclass
 * gives, and showContent later swaps which of the two is visible, so showContent depends on
 * createView having run first.
 */
package com.selsatec.android.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.selsatec.chat.R;

/**
 * 一个加载数据并在视图中显示加载状态的抽象 Fragment类，其特点如下：<br/>
 * 1. 子类在 {@link #getLoadingLayoutRes()}和{@link #getContentLayoutRes()}方法中指定显示加载状态（即：加载中）和显示实际内容的布局 <br/>
 * 2. 加载数据后请调用 {@link #showContent()}方法来完成加载过程的视图切换（从加载显示到实际内容视图显示）<br/>
 * <br/>
 * 【注意】 本类设计初衷在于数据加载，如果没有数据加载处理，请不要继承此类<br/>
 */
public abstract class DataLoadableFragment extends BaseFragment{
	
	protected View loadingView = null; //加载过程中视图
	protected View contentView = null; //数据加载完毕后显示的视图
	
	/**
	 * create view here,dont call {@link LayoutInflater#inflate(int, ViewGroup)}
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup parent) {
		
		// attachToRoot is false, so the caller decides where the returned root is attached.
		View root = inflater.inflate(R.layout.common_fragment_loading_layout, parent, false);
		ViewStub loadingViewStub = (ViewStub)root.findViewById(R.id.loadingViewStub);
		ViewStub contentViewStub = (ViewStub)root.findViewById(R.id.contentViewStub);
		// The layout must be set before inflate, since inflate replaces the stub with that layout.
		loadingViewStub.setLayoutResource(this.getLoadingLayoutRes());
		loadingView = loadingViewStub.inflate();
		contentViewStub.setLayoutResource(this.getContentLayoutRes());
		contentView = contentViewStub.inflate();
		// GONE rather than INVISIBLE, so the content takes no space while the loading view shows.
		contentView.setVisibility(View.GONE);
		
		return root;
	}
	
	/**
	 * 返回加载时的显示布局，默认实现为圆形进度栏。子类可Override此方法来自定义
	 * @return 加载时的布局资源id
	 */
	protected int getLoadingLayoutRes(){
		return R.layout.common_fragment_loading_progress;
	}
	
	/**
	 * 返回数据加载之后实际的显示内容所用到的视图布局（子类必需实现）
	 * @return 内容布局资源id
	 */
	protected abstract int getContentLayoutRes();
	
	/**
	 * 加载完数据后，切换至实际内容显示视图（即：执行该方法之后，显示加载结果内容，而不是显示加载过程视图）<br/>
	 * 注意：请勿在UI线程以外的方法中调用此方法
	 */
	protected void showContent(){
		
		//避免重复显示
		if(contentView.getVisibility() == View.VISIBLE) {
			// Returning here makes repeated calls harmless once the content is showing.
			return;
		}
		
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}
}
