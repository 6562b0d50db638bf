/*
 * Abstract base Application that sets up process-wide services at startup and tracks whether any
 * activity is visible. onCreate records the static instance and installs a crash handler that
 * logs, requests an app restart, then passes the crash to the previously installed handler. It
 * then starts the crash-report SDK, builds the AppComponents and registers a callback that counts
 * started activities. When the server root URL is HTTPS, Glide's URL loading is switched to an
 * OkHttp client from HttpClientFactory. Subclasses supply the TCP process name.
 */
package com.selsatec.chat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import app.common.HttpClientFactory;
import app.common.UploadUtils;

import app.config.AppComponents;
import app.config.FileLimits;

import app.upload.UploadManager;

import app.util.AppRestarter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;

public abstract class MyApplication extends MultiDexApplication {
	private static final String TAG = "ActivityLifeCallback";
	public static int defaultState = -1;

	/**
	 * 返回本应用TCP进程的名称。
	 */
	public abstract String getTcpProcessName();

	/*
    * 捕获运行时异常，目的：当应用程序意外退出时，去重启应用。
    */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler=null;
	/**
	 * Uses the handler captured in onCreate; the restart is requested before the crash is passed
	 * on to it.
	 */
	private Thread.UncaughtExceptionHandler crashHandler = (Thread paramThread, Throwable paramThrowable) -> {
		String excepInfo = null;
		if(paramThrowable!=null)
		{
			excepInfo=paramThrowable.getMessage();
			Log.e("_unCaughtExHandler", excepInfo,paramThrowable);
		}

		// 将APP重启
		AppRestarter.restart(MyApplication.this, true);
		// 再把异常交给系统默认的异常处理类处理
		defaultExceptionHandler.uncaughtException(paramThread, paramThrowable);
	};

	private static MyApplication instance;

	public static MyApplication from(Context paramContext) {
		// The cast fails with ClassCastException if the process's Application is not a
		// MyApplication subclass.
		return (MyApplication) paramContext.getApplicationContext();
	}

	public static MyApplication getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	private AppComponents appComponent = null;

	public AppComponents getAppComponent() {
		return appComponent;
	}

	public boolean hasActiveActivities() {
		// True while at least one activity is between onStart and onStop.
		return lifecycleTracker != null && lifecycleTracker.getActivityCount() > 0;
	}
	
	private ActivityCountCallbacks lifecycleTracker = new ActivityCountCallbacks();

	/** 
	 * 本Application级对象实例创建时要干的事儿 。
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 增加应用异常时重启设置
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 将默认的异常处理类设为指定的处理类，从而实现应用异常时的重启
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		CrashReport.initCrashReport(getApplicationContext(), "????????????", false);

		// Built after the crash handler is in place, so an uncaught failure here goes through the
		// restart path.
		appComponent = new AppComponents(this);

		registerActivityLifecycleCallbacks(lifecycleTracker);

		if(UploadUtils.isHttpsUrl(FileLimits.SERVER_ROOT_URL)){
			try {
				Log.i(UploadManager.class.getSimpleName(), "【HTTPS】将为Glide启用https设置，HTTP_SERVER_ROOT_URL="+FileLimits.SERVER_ROOT_URL);
				Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
						new OkHttpUrlLoader.Factory(HttpClientFactory.createClient()));
			}catch (Exception e){
				Log.e(MyApplication.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}

  private class ActivityCountCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Only onStarted and onStopped change this count; the other callbacks just log its current
     * value.
     */
    private int activityCount = 0;
    
    public int getActivityCount() {
    	return activityCount;
    }
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    	Log.d(TAG, "【检测APP前后台状态】onActivityCreated （mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
    	Log.d(TAG, "【检测APP前后台状态】onActivityDestroyed （mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
    	Log.d(TAG, "【检测APP前后台状态】onActivityPaused （mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
    	Log.d(TAG, "【检测APP前后台状态】onActivityResumed （mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    	Log.d(TAG, "【检测APP前后台状态】onActivitySaveInstanceState （mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
      ++activityCount;
    	Log.d(TAG, "【检测APP前后台状态】onActivityStarted【注意】（mActivityCount="+activityCount+"）");
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
      --activityCount;
    	Log.d(TAG, "【检测APP前后台状态】onActivityStopped【注意】（mActivityCount="+activityCount+"）");
    }
  }
	
}
