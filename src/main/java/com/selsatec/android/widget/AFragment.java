/*
 * Base fragment that builds its view in a fixed sequence and then loads data off the UI thread.
 * onCreateView inflates through the subclass, calls onInflated and initViews, then starts a worker
 * thread that runs initInBackground and posts a message. The handler receives that message on its
 * own thread and calls onLoadSuccess through successCallback. The base initInBackground is what
 * assigns successCallback, so an override has to call super before the message is handled.
 */
package com.selsatec.android.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.SoftReference;

/**
 * Fragment基类（初始化的共性功能处理统一放在此处）。
 */
public abstract class AFragment extends Fragment implements View.OnClickListener
{
	/**
	 * 固定的消息ID。
	 */
	private static final int LOCAL_MSG_INITDATA = 233864;
	
	/**
	 * 根据布局文件填充的view。
	 */
	protected View rootView;
	/**
	 * Created with the fragment, this handler binds to the Looper of the constructing thread,
	 * which is where onLoadSuccess later runs.
	 */
	private FragmentHandler handler = new FragmentHandler(this);

	/**
	 * 界面布局填充view的处理（相当于继承自Activity的子类中的setContentView()）。
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = createView(inflater, container, savedInstanceState);
		
		// --------------------------------
		// 可以认为布局填充完成了，此方法通知子类。
		onInflated();

		initViews(rootView);
		
		// 在另一个线程中初始化数据，完成后通过handler回到UI线程。
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs on the worker thread; the message is sent only after it returns, so
				// onLoadSuccess sees the finished work.
				initInBackground();
				handler.sendEmptyMessage(LOCAL_MSG_INITDATA);
			}
		}).start();

		return rootView;
	}

	/**
	 * 实际的布局填充。
	 */
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	
	/**
	 * 布局填充完后执行的回调，子类可以在此完成与此事件相关的工作。
	 */
	protected void onInflated()
	{}
	
	/**
	 * 初始化viewer对象的回调。
	 * 
	 * 注意：此方法在（此类的）onCreateView()中被调用，执行完毕后会自动启动另一个线程来执行initInBackground()。
	 * 
	 * @param rootView 画面元素的根视图。
	 */
	protected void initViews(View rootView)
	{}

	/**
	 * 初始化数据的回调。
	 * <p> 
	 * 注意：此方法中执行的内容不能涉及UI组件中UI相关的操作，因为本方法不在UI线程中执行。
	 */
	protected void initInBackground()
	{
		this.successCallback = new SuccessCallback()
		{
			@Override
			public void onSuccess()
			{
				onLoadSuccess();
			}
		};
	}

	/**
	 * 数据初始化成功后的UI处理（被handler消息处理函数执行）。
	 */
	protected void onLoadSuccess()
	{}

	/**
	 * 本类（包括其子类）实现的View事件统一处理的回调。
	 * 
	 * @param v 发生事件的View。
	 */
	protected void onViewClick(View v)
	{}

	@Override
	public void onClick(View v)
	{
		onViewClick(v);
	}

	private interface SuccessCallback
	{
		void onSuccess();
	}

	private SuccessCallback successCallback;

	private static class FragmentHandler extends Handler
	{
		/**
		 * Held softly so a pending message does not keep the fragment alive; if the reference has
		 * been cleared, the message is dropped.
		 */
		private final SoftReference fragmentRef;

		FragmentHandler(AFragment mFragment)
		{
			fragmentRef = new SoftReference(mFragment);
		}

		public void handleMessage(Message msg)
		{
			AFragment mFragment = (AFragment) fragmentRef.get();
			if (msg.what == LOCAL_MSG_INITDATA && mFragment != null)
			{
				// Relies on successCallback having been assigned by the base initInBackground
				// before this message arrives.
				mFragment.successCallback.onSuccess();
			}
		}
	}
}
