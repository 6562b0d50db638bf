/*
 * Relays this activity's start, stop and destroy callbacks to each registered LifecycleListener by
 * calling the matching hook with the activity. The base hooks do nothing, so a listener overrides
 * only the hooks it needs.
 */
package com.selsatec.android.widget.cropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 会把自身的启动、停止与销毁通知给各LifecycleListener的Activity（用于后台任务的进度框随界面隐藏、显示与清理）。
 */
public class MonitoredActivity extends Activity
{
	/** 界面生命周期的监听器。 */
	public static abstract class LifecycleListener
	{
		/** 界面onStart时。 */
		public void showProgress(MonitoredActivity activity)
		{}

		/** 界面onStop时。 */
		public void hideProgress(MonitoredActivity activity)
		{}

		/** 界面onDestroy时。 */
		public void cleanUp(MonitoredActivity activity)
		{}
	}

	/**
	 * Kept in registration order, so hooks run in the order listeners were added.
	 */
	private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

	public void addLifecycleListener(LifecycleListener listener)
	{
		// Adding is idempotent by equals, so a listener added twice still gets one call per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeLifecycleListener(LifecycleListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Iterates over a copy so a listener can remove itself or another listener inside its hook
		// without a ConcurrentModificationException. The framework's super call always runs first.
		for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners))
			l.showProgress(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners))
			l.hideProgress(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (LifecycleListener l : new ArrayList<LifecycleListener>(listeners))
			l.cleanUp(this);
	}
}
