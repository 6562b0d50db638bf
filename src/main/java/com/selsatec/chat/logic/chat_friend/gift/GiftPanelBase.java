/*
 * Holds the activity and starts GiftManager's load tasks, turning each Observer callback into an
 * abstract on*Loaded hook that subclasses render. It also builds radio-button listeners that show
 * or hide a view and report the change. loadAll starts the gifts, package and score tasks in that
 * order, but they run asynchronously, so their callbacks can arrive in any order.
 */
package com.selsatec.chat.logic.chat_friend.gift;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;

import java.util.Observable;
import java.util.Observer;

/**
 * 礼品panel base的业务功能实现。
 *
 */
public abstract class GiftPanelBase
{
	private Activity activity = null;

	public GiftPanelBase(Activity c)
	{
		this.activity = c;
	}

	/**
	 * 创建checkbox事件监听，选中时显示关联的内容，未选中时隐藏。
	 *
	 * @param view
	 *            要显示的UI组件
	 * @return
	 */
	protected CompoundButton.OnCheckedChangeListener createCheckedListener(
			final View view)
	{
		// Visibility is set before onItemVisibilityChanged runs, so the hook sees the view already
		// in its new state.
		return new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				if (isChecked)
					view.setVisibility(View.VISIBLE);
				else
					view.setVisibility(View.GONE);
				onItemVisibilityChanged(view, isChecked);
			}
		};
	}

	protected abstract void onItemVisibilityChanged(View view, boolean val);

	protected abstract void dismiss();

	protected abstract View findViewById(int id);

	protected abstract void onPackageLoaded(GiftInPackageMeta gpmeta);

	protected abstract void onGiftsLoaded(GiftsMeta gmeta);

	protected abstract void onScoreLoaded(int scoreLoadResult);

	public void loadAll(GiftsMeta gmeta, GiftInPackageMeta pmeta)
	{
		this.loadGifts(gmeta);
		this.loadPackage(pmeta);
		this.loadScore();
	}

	/**
	 * 载入用户礼品包数据。
	 */
	public void loadPackage(GiftInPackageMeta pmeta)
	{
		// A null metadata object starts no task, so onPackageLoaded is not called.
		if (pmeta != null)
		{
			new GiftManager.PackageMetaLoadTask(activity).execute(pmeta, new Observer()
			{
				@Override
				public void update(Observable observable, Object data)
				{
					GiftPanelBase.this.onPackageLoaded((GiftInPackageMeta) data);
				}
			});
		}
	}

	/**
	 * 载入礼品数据。
	 */
	public void loadGifts(GiftsMeta gmtea)
	{
		// Like loadPackage, a null argument starts no task and onGiftsLoaded is not called.
		if (gmtea != null)
		{
			new GiftManager.GiftsMetaLoadTask(activity).execute(gmtea, new Observer()
			{
				@Override
				public void update(Observable observable, Object data)
				{
					GiftPanelBase.this.onGiftsLoaded((GiftsMeta) data);
				}
			});
		}
	}

	/**
	 * 载入用户积分。
	 */
	public void loadScore()
	{
		new GiftManager.ScoreLoadTask(activity, new Observer()
		{
			@Override
			public void update(Observable observable, Object data)
			{
				// ScoreLoadTask always passes an int score, so this unboxing receives a value.
				int score = (Integer) data;
				GiftPanelBase.this.onScoreLoaded(score);
			}
		}).execute();
	}
}
