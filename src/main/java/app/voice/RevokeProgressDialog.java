/*
 * Shows a non-cancelable, indeterminate progress dialog while a recall is pending. It closes when
 * a result for the same fingerprint arrives or on timeout, and subclasses override onClosed to
 * react to a timeout.
 */
package app.voice;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 消息撤回进度弹窗：撤回指令发出后显示，收到该消息的撤回结果（或超时）时关闭。
 */
public class RevokeProgressDialog
{
	private final Activity activity;
	private ProgressDialog dialog = null;
	/** 正在撤回的消息指纹 */
	private String fpForMessage = null;

	public RevokeProgressDialog(Activity activity)
	{
		this.activity = activity;
	}

	/** 显示弹窗，等待指定消息的撤回结果 */
	public void startRevoke(String fpForMessage)
	{
		// The fingerprint is stored even when the activity is finishing, so a later result still
		// matches it.
		this.fpForMessage = fpForMessage;
		if (activity.isFinishing())
			return;
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.show();
	}

	/**
	 * 关闭弹窗：超时、未指定指纹或指纹与正在撤回的消息相同时关闭；超时关闭时调用 {@link #onClosed()}。
	 */
	public void dismissIfMatches(boolean timeout, String fpForMessage)
	{
		if (!timeout && fpForMessage != null && !fpForMessage.equals(this.fpForMessage))
			return;
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
		if (timeout)
			onClosed();
	}

	/** 弹窗因超时（撤回结果未知）关闭后调用 */
	protected void onClosed()
	{
	}
}
