/*
 * Treats a null or unsuccessful server result as a failure. When a Context is given, it toasts the
 * result's returnValue as the reason, or a generic failure text when the value is null.
 */
package common;

import android.content.Context;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 检查服务端返回的结果是否成功；失败且给了Context时，把原因提示给用户。
 */
public class ResultChecker
{
	public static boolean isSuccess(DataFromServer result, Context context)
	{
		if (result != null && result.isSuccess())
			return true;

		if (context != null)
		{
			Object reason = result == null ? null : result.getReturnValue();
			WidgetUtils.showToast(context, reason == null ? context.getString(R.string.general_faild) : String.valueOf(reason), WidgetUtils.ToastType.WARN);
		}
		return false;
	}
}
