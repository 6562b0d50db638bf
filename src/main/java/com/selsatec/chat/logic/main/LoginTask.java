/*
 * Sends the login request in doInBackgroundImpl and handles the reply in onPostExecuteImpl. On
 * success it stores the returned user and loads its alarm history. It then saves the name and
 * password with auto-login on, logs the user into the IM client and the call engine, and hands the
 * user to okObserver. On any failure it shows a reason and passes the raw reply, possibly null, to
 * failObserver.
 */
package com.selsatec.chat.logic.main;

import android.app.Activity;
import android.util.Log;

import java.util.Observer;

import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.loginimpl.LoginInfoToSave;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;

import app.im.CommandClient;
import app.intent.SharedPrefs;
import app.voip.VoipManager;

/**
 * 登录任务：HTTP登录成功后保存当前用户、保存登录信息（开启自动登录）、登录IM服务器，然后通知
 * okObserver（参数为登录用户UserEntity）；失败时提示原因并通知failObserver（可为null）。
 */
public class LoginTask extends LoadingAsyncTask
{
	private static final String TAG = LoginTask.class.getSimpleName();

	private final LoginInfo2 loginInfo;
	private final Observer failObserver;
	private final Observer okObserver;

	public LoginTask(Activity activity, LoginInfo2 loginInfo, Observer failObserver, Observer okObserver)
	{
		super(activity, activity.getString(R.string.login_form_logining));
		this.loginInfo = loginInfo;
		this.failObserver = failObserver;
		this.okObserver = okObserver;
	}

	@Override
	protected Object doInBackgroundImpl(Object... params)
	{
		return HttpRestHelper.submitLogin(loginInfo);
	}

	@Override
	protected void onPostExecuteImpl(Object result)
	{
		// User ends up null in several cases: a result that is not a DataFromServer, a reply not
		// marked successful, a non-string returnValue, or JSON that parseUserEntity cannot read.
		DataFromServer dfs = result instanceof DataFromServer ? (DataFromServer) result : null;
		UserEntity user = (dfs != null && dfs.isSuccess() && dfs.getReturnValue() instanceof String)
				? HttpRestHelper.parseUserEntity((String) dfs.getReturnValue()) : null;
		if (user == null)
		{
			Log.w(TAG, "登录失败：" + (dfs == null ? "no reply" : dfs.getReturnValue()));
			// A string returnValue is shown as the reason as-is. Otherwise, including when no
			// reply arrived at all, the generic login-failure text is used.
			String reason = (dfs != null && dfs.getReturnValue() instanceof String)
					? (String) dfs.getReturnValue() : context.getString(R.string.login_form_error_login_failed);
			WidgetUtils.showToast(context, reason, WidgetUtils.ToastType.ERROR);
			if (failObserver != null)
				failObserver.update(null, dfs);
			return;
		}

		// The local user is set before the history load and the two logins that follow; both
		// logins use this user's uid.
		MyApplication.from(context).getAppComponent().setLocalUserInfo(user);
		MyApplication.from(context).getAppComponent().getAlarmCache().loadHistory(context);
		SharedPrefs.saveLoginInfo(context, new LoginInfoToSave(loginInfo.getLoginName(), loginInfo.getLoginPsw(), true));

		// IM login. The IM listeners (connection, messages, kickout) are wired by the IM glue in app.im (CommandClient).
		CommandClient.getClient().login(user.getUser_uid(), user.getToken());
		// the call engine (voice and video calls) logs in under the same uid
		VoipManager.getInstance(context).login(user.getUser_uid());

		// Both observers receive null as the Observable argument. okObserver gets the UserEntity
		// and failObserver gets the reply.
		if (okObserver != null)
			okObserver.update(null, user);
	}
}
