/*
 * Runs at most one background check for a newer app version per presenter, started either by start
 * or by selecting the tab. When the server reports that an update is needed, it shows a toast on
 * the UI thread.
 */
package presenter;

import android.app.Activity;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.common.dto.AutoUpdateInfoFromServer;
import com.selvanor.framework.dto.DataFromServer;

import app.util.AppRestarter;

/**
 * “我的”页面的控制器：首次打开（start或切换到本页）时在后台查询一次新版本，有新版本时提示用户
 * （下载更新在“我的”页面的版本按钮中进行）。
 */
public class MyPresenter
{
	private static final String TAG = MyPresenter.class.getSimpleName();

	private final Activity activity;
	private boolean updateChecked = false;

	public MyPresenter(Activity activity)
	{
		this.activity = activity;
	}

	public void start()
	{
		if (updateChecked)
			return;
		// Set before the thread starts, so a failed check is not retried and later tab selections
		// do nothing.
		updateChecked = true;
		new Thread(() -> {
			DataFromServer dfs = HttpRestHelper.queryAutoUpdateInfo(AppRestarter.getAppVersionCode() + "");
			if (dfs == null || !dfs.isSuccess() || !(dfs.getReturnValue() instanceof String))
			{
				Log.w(TAG, "版本查询失败");
				return;
			}
			AutoUpdateInfoFromServer updateInfo = HttpRestHelper.parseAutoUpdateInfo((String) dfs.getReturnValue());
			// The toast has to be posted to the UI thread, and it is skipped if the activity is
			// finishing.
			if (updateInfo != null && updateInfo.isNeedUpdate() && !activity.isFinishing())
				activity.runOnUiThread(() -> WidgetUtils.showToast(activity, R.string.main_more_new_version_found, WidgetUtils.ToastType.INFO));
		}, "update-check").start();
	}

	public void onTabSelected()
	{
		start();
	}
}
