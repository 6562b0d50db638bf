/*
 * Base fragment that runs a fixed setup sequence and offers helpers for app components, the
 * current user and RecyclerView refresh. onCreate calls onPreCreate after the platform onCreate.
 * onCreateView reads arguments if any, builds the view through createView, then calls initViews
 * and initData before returning it. initViews takes no view, so a subclass keeps its own reference
 * from createView.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.AppComponents;

/**
 * 本项目中Fragment基类。
 */
public abstract class BaseFragment extends Fragment
{
	private static final String TAG = BaseFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		onPreCreate();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = this.getArguments();

		//按规则接收参数
		if (bundle != null)
		{
			// readArguments runs only when arguments were supplied, and before the view exists.
			readArguments(bundle);
		}
		
		View ret = createView(inflater, container);

		// Runs after createView but before the view is returned to the fragment manager, so the
		// view is not yet attached.
		initViews();
		
		initData();

		return ret;
	}

	/**
	 * 读取fragment参数。
	 * 
	 * @param bundle 参数的bundle对象。
	 */
	protected void readArguments(Bundle bundle)
	{}
	
	/**
	 * 初始化views等。
	 * 
	 */
	protected void initViews()
	{}

	/**
	 * 初始化数据。
	 * 
	 */
	protected void initData() 
	{}

	/**
	 * 创建视图。
	 */
	protected abstract View createView(LayoutInflater inflater, ViewGroup container);

	/**
	 * 创建前的准备工作。
	 */
	protected void onPreCreate()
	{
	}

	/**
	 * 获得对应id的字符串。
	 * 
	 * @param rid 字符串的id。
	 * @return 对应id的字符串。
	 */
	public String getString2(int rid)
	{
		return getResources().getString(rid);
	}
	
	/**
	 * 即getActivity()方法。
	 * 
	 * <p>本方法仅仅作为方便使用，外部可以直接使用getActivity()方法获取所在的Activity。</p>
	 * 
	 * @return 所在的Activity。
	 */
	public Activity getHostActivity()
	{
		return this.getActivity();
	}
	
	/**
	 * 即getContext()方法。
	 * 
	 * <p>本方法仅仅作为方便使用，外部可以直接使用getContext()方法获取上下文。</p>
	 * 
	 * @return 上下文对象。
	 */
	public Context getHostContext()
	{
		return this.getContext();
	}
	
	/**
	 * 拦截touch事件的回调，默认不拦截。
	 */
	public boolean onInterceptTouch(MotionEvent event)
	{
		return false;
	}
	
	/**
	 * 获取AppService。
	 * 
	 * @return AppService对象的应用组件。
	 */
	protected AppComponents getAppService() {
		return MyApplication.getInstance().getAppComponent();
	}
	
	/**
	 * 获取当前用户信息。
	 * 
	 * @return 当前用户信息。
	 */
	protected UserEntity getCurrentUser() {
		
		// Any exception from the application or component lookup is logged and turned into a null
		// result, so callers must handle null.
		try {

			//从应用组件中获取。
			return MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return null;
		}
	}
	
	/**
	 * 重新绑定界面上可见的RecyclerView表项。
	 * 
	 * @param layoutManager RecyclerView对应的LayoutManager对象。
	 * @param adapter RecyclerView对应的Adapter对象。
	 */
	public void refreshVisibleItems(LinearLayoutManager layoutManager, RecyclerView.Adapter adapter)
	{
		try
		{
			// Null arguments only log a warning; any exception from the layout manager or adapter
			// is also logged and swallowed.
			if (layoutManager != null && adapter != null)
			{
				// decide which to start by layoutManager of recycleview
				int start = layoutManager.findFirstVisibleItemPosition();
				// For first visible 3 and last visible 7, count is 4 and the notified range is
				// start 3 with 5 items, hence count + 1; the non-null payload marks the change as
				// partial for those rows.
				int count = layoutManager.findLastVisibleItemPosition() - start;

				// 只更新可见的这几个表项
				adapter.notifyItemRangeChanged(start, count + 1, "any");
			} 
			else
			{
				Log.w(TAG, "无效的参数：layoutManager=" + layoutManager + "， adapter="
						+ adapter);
			}
		} catch (Exception e)
		{
			Log.w(TAG, e);
		}
	}
}
