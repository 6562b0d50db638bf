/*
 * Runs a keyword search across a list of result handlers on a private background looper, and
 * publishes each non-empty result to a LiveData on the main thread. search() records the keyword,
 * increments a sequence number and posts the work to the worker thread. For each handler that
 * returns hits, a SearchResult is posted back to the main thread, where it is set only if its
 * sequence still equals the latest one, so a superseded search cannot overwrite newer results. If
 * no handler returns anything, null is published to mean "no results", and onCleared quits the
 * worker thread.
 */
package com.selsatec.chat.logic.search.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.logic.search.model.SearchResult;

import java.util.List;

import app.search.result.SearchResultHandler;

import util.StringUtils;

/**
 * 数据源ViewModel.
 */
public class DataSourceViewModel extends ViewModel
{
	private static final String TAG = DataSourceViewModel.class.getSimpleName();

	/** 搜索结果：当前搜索出来的有效的结果.*/
	private MutableLiveData resultLiveData = null;

	/**
	 * Keyword of the search that is queued or running; it is written on the caller's thread and
	 * cleared by the worker task when it finishes, so the same keyword can be searched again once
	 * that search has ended.
	 */
	private String keyword = null;

	/** 每次提交搜索时递增，用于在UI线程丢弃已被新搜索取代的结果.*/
	private int searchSeq = 0;

	private Handler searchHandler = null;

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the ViewModel, and
	 * setValue below must run on the main thread, so the ViewModel has to be created there.
	 */
	private Handler mainHandler = new Handler();

	private HandlerThread workerThread = null;

	/**
	 * 构造方法.
	 */
	public DataSourceViewModel()
	{
		resultLiveData = new MutableLiveData();
		if(searchHandler == null)
		{
			workerThread = new HandlerThread("search");
			// The thread must be started before getLooper, which waits until the thread's looper
			// exists.
			workerThread.start();
			searchHandler = new Handler(workerThread.getLooper());
		}
	}

	/**
	 * 搜索消息.
	 * <p>
	 * 本方法一般在用户输入了足够的搜索关键词后回调.
	 * 
	 * @param k 搜索关键词
	 * @param searchEngineList 搜索引擎列表
	 */
	public void search(final String k , final List searchEngineList)
	{
		// An empty or null keyword publishes nothing, so whatever the LiveData last held stays on
		// screen.
		if(StringUtils.isEmpty(k))
		{
			Log.w(TAG, "无效的搜索关键字，k=null !");
			return;
		}
		//过滤重复的关键字搜索请求
		if(this.keyword != null && this.keyword.equals(k))
		{
			Log.w(TAG, "重复的关键字搜索，本次搜索任务被忽略（k="+k+"） !");
			return;
		}

		//记录本次搜索的关键字，用于过滤重复的请求和过期的结果
		this.keyword = k;
		// Example: searching "a" then "ab" gives seq 1 and 2; any post carrying seq 1 that runs
		// after the second call fails the check below and is dropped.
		final int seq = ++this.searchSeq;

		//把底层搜索的工作放到工作线程中，防止卡住UI线程
		this.searchHandler.post(() -> {
			boolean hasValidResult = false;
			for(SearchResultHandler h : (List<SearchResultHandler>) searchEngineList)
			{
				// Handlers are queried one after another on the worker thread, and each one's hits
				// are posted separately, so the UI receives one SearchResult per handler that
				// found something.
				List results = h.search(k, h.isAutoFocus());

				//只有当真正检索出了有效的结果才会更新UI
				if(k.equals(keyword) && results != null && results.size() > 0)
				{
					hasValidResult = true;

					mainHandler.post(() -> {
						if(seq == searchSeq)
							resultLiveData.setValue(new SearchResult(h, results));
					});
				}
			}

			//没找到有效的搜索结果时通知UI画面
			if(k.equals(DataSourceViewModel.this.keyword) && !hasValidResult)
			{
				//注意：null表示当前没有有效的搜索结果返回
				mainHandler.post(() -> {
					if(seq == searchSeq)
						resultLiveData.setValue(null);
				});
			}

			//只清除本次任务对应的关键字，不影响之后提交的新搜索
			if(k.equals(DataSourceViewModel.this.keyword))
				DataSourceViewModel.this.keyword = null;
		});
	}

	public MutableLiveData getResults()
	{
		return this.resultLiveData;
	}

	@Override
	protected void onCleared()
	{
		super.onCleared();

		Log.i(TAG, "@@@@【搜索功能-DataSourceViewModel】onCleared被调用了！");

		// Quitting the looper drops any search tasks still queued on it.
		if(this.workerThread != null)
		{
			//结束搜索工作线程
			this.workerThread.quit();
		}
	}
}
