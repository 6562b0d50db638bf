/*
 * Caches one gift-metadata object, one package-metadata object and the user's score in a
 * singleton, and supplies the background tasks that load them or call the gift HTTP endpoints. The
 * two metadata load tasks take the metadata object and an Observer as execute parameters. They
 * load only if the object is not yet loaded, then hand the object to the Observer after the task
 * finishes. ScoreLoadTask reports the score but does not store it, so callers write it back with
 * setScore. The exchange and send tasks parse the server's GiftProcessResult and choose an
 * abstract callback by its result code.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GiftProcessResult;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import util.StringUtils;

import java.util.Observer;

/**
 * 礼品管理器。
 * <p>
 * 本类缓存礼品元数据、礼品包元数据及用户积分，并提供相关的异步任务。<br>
 * 礼品可以被赠送给其它用户，礼品包中的礼品也可以被兑换成积分。
 *
 */
public class GiftManager
{
	private final static String TAG = "GiftManager";
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GiftManager instance = null;

	//----------------------------------------------------------------------
	private GiftsMeta giftsMeta = null;
	private GiftInPackageMeta packageMeta = null;
	//----------------------------------------------------------------------
	private int score = 0;

	public GiftManager()
	{
		giftsMeta = new GiftsMeta();
		packageMeta = new GiftInPackageMeta();
	}

	public static GiftManager getInstance()
	{
		if (instance == null)
		{
			instance = new GiftManager();
		}

		return instance;
	}

	/**
	 * 获取本地缓存的最新用户积分数。
	 *
	 * @return 本地缓存的积分值
	 */
	public int getScore()
	{
		return this.score;
	}

	/**
	 * 获得当前用户礼品包元数据对象（封装里面的信息有可能为空数据）。<br>
	 * <p>
	 * 传入的<code>freshLoad</code>为true且数据尚未载入时，将先载入数据再返回。
	 *
	 * @param freshLoad
	 *             true表示数据尚未载入时先载入
	 * @return 礼品包元数据对象
	 */
	public GiftInPackageMeta getPackageMeta(boolean freshLoad, Context context)
	{
		// With freshLoad true, an unloaded object is loaded synchronously on the calling thread
		// before it is returned; with false, the object is returned as is, possibly still empty.
		if (freshLoad)
		{
			if (packageMeta != null)
			{
				if (!packageMeta.isHasLoaded())
				{
					packageMeta.loadDatas(context);
				}
			}
		}
		return packageMeta;
	}

	/**
	 * 获得<b>礼品元数据</b>对象（封装里面的信息有可能为空数据）。<br>
	 * <p>
	 * 传入的<code>freshLoad</code>为true且数据尚未载入时，将先载入数据再返回。
	 *
	 * @param freshLoad
	 *             true表示数据尚未载入时先载入
	 * @return 礼品元数据对象
	 */
	public GiftsMeta getGiftsMeta(boolean freshLoad)
	{
		if (freshLoad)
		{
			if (giftsMeta != null)
			{
				if (!giftsMeta.isHasLoaded())
				{
					giftsMeta.loadDatas();
				}
			}
		}
		return giftsMeta;
	}

	/**
	 * 设置最新的用户积分值。
	 * <p>
	 * 在获得积分查询结果后，要立即调用本方法进行积分值更新等操作.
	 */
	public void setScore(int score)
	{
		this.score = score;
	}

	/**
	 * 异步查询当前登录用户的积分，结果通过<code>Observer</code>返回。
	 */
	public static class ScoreLoadTask extends DataLoadingAsyncTask
	{
		private Context context = null;
		private Observer observer = null;

		public ScoreLoadTask(Context context, Observer o)
		{
			super(context, false);
			this.context = context;
			this.observer = o;
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Without a local user no request is made and a failed DataFromServer is returned.
			UserEntity ue = MyApplication.from(this.context).getAppComponent().getLocalUserInfo();
			if (ue != null)
			{
				return HttpRestHelper.queryScore(ue.getUser_uid());
			}
			else
				return new DataFromServer().setSuccess(false);
		}

		@Override
		protected void onPostExecuteImpl(Object resultObj)
		{
			// The result text is parsed with 0 as the fallback value, so a result that cannot be
			// parsed reports a score of 0.
			int score = StringUtils.parseIntOrDefault((String) resultObj, 0);
			if (observer != null)
			{
				// The Observable argument is always null; the score arrives boxed as an Integer.
				observer.update(null, score);
			}
		}
	}

	/**
	 * 异步载入礼品包元数据，执行参数为礼品包元数据对象和<code>Observer</code>，结果通过该<code>Observer</code>返回。
	 */
	public static class PackageMetaLoadTask extends DataLoadingAsyncTask
	{
		private Context context = null;
		private Observer observer = null;

		public PackageMetaLoadTask(Context context)
		{
			super(context, false);
			this.context = context;
		}

		@Override
		protected GiftInPackageMeta doInBackground(Object... params)
		{
			// Parameters must be exactly the metadata object followed by the Observer; any other
			// shape returns null and leaves observer null, so onPostExecuteImpl delivers nothing.
			if (params != null && params.length == 2)
			{
				GiftInPackageMeta meta = (GiftInPackageMeta) params[0];
				// Stored here on the worker thread and read later in onPostExecuteImpl.
				this.observer = (Observer) params[1];

				// An already loaded object is returned without reloading, so repeated tasks on the
				// same object reuse its data.
				if (!meta.isHasLoaded())
				{
					meta.loadDatas(this.context);
				}

				return meta;
			}
			else
				return null;
		}

		@Override
		protected void onPostExecuteImpl(Object resultObj)
		{
			GiftInPackageMeta meta = (GiftInPackageMeta) resultObj;
			if (this.observer != null)
			{
				this.observer.update(null, meta);
			}
		}
	}

	/**
	 * 异步载入礼品元数据，执行参数为礼品元数据对象和<code>Observer</code>，结果通过该<code>Observer</code>返回。
	 */
	public static class GiftsMetaLoadTask extends DataLoadingAsyncTask
	{
		private Context context = null;
		private Observer observer = null;

		public GiftsMetaLoadTask(Context context)
		{
			super(context, false);
			this.context = context;
		}

		@Override
		protected GiftsMeta doInBackground(Object... params)
		{
			if (params != null && params.length == 2)
			{
				GiftsMeta meta = (GiftsMeta) params[0];
				this.observer = (Observer) params[1];

				// As with the package task, loading is skipped once the object reports it has been
				// loaded.
				if (!meta.isHasLoaded())
				{
					meta.loadDatas();
				}

				return meta;
			}
			else
				return null;
		}

		@Override
		protected void onPostExecuteImpl(Object resultObj)
		{
			GiftsMeta meta = (GiftsMeta) resultObj;
			if (this.observer != null)
			{
				this.observer.update(null, meta);
			}
		}
	}

	/**
	 * 礼品兑换成积分的异步任务。<br>
	 * <p>
	 * 调用方应实现<code>onExchangeSucceeded()</code>和<code>onExchangeFailed()</code>方法处理结果。
	 */
	public static abstract class ExchangeScoreTask extends DataLoadingAsyncTask
	{
		public ExchangeScoreTask(Context context)
		{
			// Passes a progress message to the base class, where the load tasks pass false.
			super(context, context.getString(R.string.chatting_gift_score_exchanging));
		}

		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			// Uses the context field inherited from DataLoadingAsyncTask, since this class
			// declares none.
			UserEntity ue = MyApplication.from(context).getAppComponent().getLocalUserInfo();
			if (ue != null)
			{
				return HttpRestHelper.exchangeGiftsToScore(ue.getUser_uid());
			}
			else
				return new DataFromServer().setSuccess(false);
		}

		/**
		 * 礼品转积分成功时调用。
		 *
		 * @param score
		 *            服务端返回的积分值
		 */
		protected abstract void onExchangeSucceeded(int score);

		/**
		 * 礼品转积分失败时调用。
		 *
		 * @param score
		 *            服务端返回的积分值
		 */
		protected abstract void onExchangeFailed(int score);

		@Override
		protected void onPostExecuteImpl(Object resultObj)
		{
			// A null result only logs a warning, and neither callback runs.
			if (resultObj == null)
			{
				Log.w(TAG, "result.getReturnValue()是空的，不是合法的返回数据！");
				return;
			}
			GiftProcessResult gpr = HttpRestHelper
					.parseGiftProcessResult((String) resultObj);
			// Code 0 calls onExchangeSucceeded and code 3 calls onExchangeFailed, each with the
			// result value parsed to an int, defaulting to 0. Any other code is only logged, and
			// exceptions thrown by parsing or the callbacks are caught and logged.
			try
			{
				// 礼品转积分成功了
				if (gpr.getResultCode() == 0)
				{
					int score = StringUtils.parseIntOrDefault((gpr.getResultValue()), 0);
					this.onExchangeSucceeded(score);
				}
				// 礼品转积分失败了
				else if (gpr.getResultCode() == 3)
				{
					int score = StringUtils.parseIntOrDefault((gpr.getResultValue()), 0);
					this.onExchangeFailed(score);
				}
				else
				{
					Log.e(TAG, "服务端在礼品转积分时出错了，gpr.getResultCode()="
							+ gpr.getResultCode());
				}
			}
			catch (Exception e)
			{
				// 日志
				Log.e(GiftManager.class.getSimpleName(), e.getMessage(), e);
			}
		}
	}

	/**
	 * 类功能说明: 赠送礼品给用户
	 * <p>
	 * 调用方应在<b>onSuccess()</b>、<b>onPending()</b>、<b>onError()</b>方法中处理各返回结果。
	 */
	public static abstract class SendGiftTask
			extends
			AsyncTask
	{
		// 赠送者用户的uid
		private String from = null;
		// 接受礼品的用户的uid
		private String to = null;
		// 礼品code
		private String giftCode = null;

		private Context context = null;

		public SendGiftTask(Context context, String from, String to, String giftCode)
		{
			this.context = context;
			this.from = from;
			this.to = to;
			this.giftCode = giftCode;
		}

		/**
		 * Runs on a plain AsyncTask, so no progress UI is attached. The local user only has to
		 * exist; the sender sent is the from value given to the constructor.
		 */
		@Override
		protected DataFromServer doInBackground(Object... params)
		{
			UserEntity ue = MyApplication.from(this.context).getAppComponent()
					.getLocalUserInfo();
			if (ue != null)
			{
				return HttpRestHelper.sendGift(from, to,
						giftCode);
			}
			else
				return new DataFromServer().setSuccess(false);
		}

		@Override
		protected void onPostExecute(Object o)
		{
			handleResult((DataFromServer) o);
		}

		/**
		 * 访问http返回结果的处理。
		 *
		 * @param result
		 */
		protected void handleResult(DataFromServer result)
		{
			// A null or unsuccessful result returns without calling any callback.
			if (result != null && result.isSuccess())
			{
				if (result.getReturnValue() == null)
				{
					Log.w(TAG, "result.getReturnValue()是空的，不是合法的返回数据！");
					return;
				}
				// Dispatch by code: 0 calls onSuccess, 2 calls onPending, 3 calls onError, and 1
				// or any other code is only logged. For example, code 2 with value "5" calls
				// onPending(5).
				GiftProcessResult gpr = HttpRestHelper.parseGiftProcessResult((String) result
						.getReturnValue());
				// 礼品赠送成功了
				if (gpr.getResultCode() == 0)
				{
					onSuccess(StringUtils.parseIntOrDefault(gpr.getResultValue(), 0));
				}
				// 服务器端更新数据时出错了
				else if (gpr.getResultCode() == 1)
				{
					Log.e(TAG, "收到用户" + this.from + "发过来的礼品" + this.giftCode
							+ ", 但服务端在更新相关数据时出错了，gpr.getResultCode()="
							+ (gpr.getResultCode()));
				}
				// 处理中，交由调用方处理
				else if (gpr.getResultCode() == 2)
				{
					onPending(StringUtils.parseIntOrDefault(gpr.getResultValue(), 0));
				}
				// 处理失败
				else if (gpr.getResultCode() == 3)
				{
					onError(StringUtils.parseIntOrDefault(gpr.getResultValue(), 0));
				}
				// 其它非预期的返回代码
				else
				{
					Log.e(TAG, "收到用户" + this.from + "发过来的礼品" + this.giftCode
							+ ", 但服务端在更新相关数据时出错了，gpr.getResultCode()="
							+ gpr.getResultCode());
				}
			}
		}

		/**
		 * 返回代码为0（成功）时调用。
		 *
		 * @param score
		 *            服务端返回的值
		 */
		protected abstract void onSuccess(int score);

		/**
		 * 返回代码为3（失败）时调用。
		 *
		 * @param code
		 *            服务端返回的值
		 */
		protected abstract void onError(int code);

		/**
		 * 返回代码为2时调用。
		 *
		 * @param score
		 *            服务端返回的值
		 */
		protected abstract void onPending(int score);
	}
}
