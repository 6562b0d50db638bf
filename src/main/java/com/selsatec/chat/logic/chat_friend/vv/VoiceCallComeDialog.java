/*
 * Shows an incoming voice-call dialog and sends the user's answer to the caller. On first show,
 * onCreate sets the static showing flag, builds the views, starts the secondary ring and registers
 * cancelObserver with the IM receiver. show() then asks for audio permission; if it is denied, the
 * reject button is clicked programmatically. dismiss() runs cleanup(false), which sends an abort
 * to the caller. finishWithoutReject() runs cleanup(true), which does not, and is used after the
 * user accepts. Subclasses get hooks for the clicks and for the accept outcome.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.common.BackgroundTask;
import app.common.TimeoutTimer;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observer;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.CommandUtils;

import app.intent.SoundPlayer;

import app.config.FileLimits;

import permission.PermissionHelper;

/**
 * 语音通话呼入对话框。
 */
public class VoiceCallComeDialog extends AppCompatDialog {
	private static final String TAG = "VoiceCallComeDialog";

	private TextView nickNameView = null;

	private ViewGroup rejectBtn = null;
	private ViewGroup acceptBtn = null;

	private ImageView avatarView = null;

	/**
	 * Every string, toast, avatar load and command in this dialog uses this activity as its
	 * context.
	 */
	private Activity activity = null;
	private String peerUid = null;

	private MediaPlayer ringPlayer = null;

	/*** 来电超时定时器 ***/
	private TimeoutTimer timeoutTimer = new TimeoutTimer(30*1000) {
		@Override
		protected void onTimeout() {
			// On timeout the dialog closes through dismiss(), so an abort is also sent to the
			// caller.
			WidgetUtils.showToastLong(activity, activity.getString(R.string.real_time_chat_be_request_timeout), WidgetUtils.ToastType.WARN);
			dismiss();
		}
	};

	/**
	 * Created in the constructor and attached only between onCreate and dismissal.
	 */
	private Observer cancelObserver;

	// 标记对话框是否正在显示
	private static boolean showing = false;
	
	public VoiceCallComeDialog(Activity activity, String peerUid) {
		super(activity, R.style.voice_call_dialog);

		// The lambda reads this.activity when it fires, not when it is created, so assigning
		// activity after the lambda is built is fine.
		cancelObserver = (o,arg)->{
			showToast(this.activity.getString(R.string.real_time_chat_be_request_cancel));

			dismiss();
		};

		this.activity = activity;
		this.peerUid = peerUid;
	}

	@Override
	public void show() {
		// Permission is requested only after super.show(), which runs onCreate on first show. That
		// means rejectBtn exists by the time the deny path clicks it.
		super.show();
		listenPermissionDenied();
	}
	
	/**
	 * 关闭对话框，并向对方发送中止请求。
	 *
	 * @see #finishWithoutReject()
	 */
	@Override
	public void dismiss() {
		// The observer is removed first, so a remote cancel cannot re-enter dismiss while cleanup
		// is running.
		clearEventListener();
		cleanup(false);

		super.dismiss();
	}

	/**
	 * 关闭窗口时，本方法统一处理界面还原工作。
	 * 是否向对方发送中止请求，由triggeredByRemoteCancel决定。
	 *
	 * @param triggeredByRemoteCancel 为true时不向对方发送中止请求
	 * @see #finishWithoutReject()
	 */
	public void cleanup(boolean triggeredByRemoteCancel) {
		//停止倒计时定时器
		if(timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		//停止播放铃声
		try {
			if(ringPlayer != null)
				ringPlayer.stop();
		} catch (Exception e) {
			Log.w(TAG, e);
		}

        // False is the local-close path, and it tells the caller the request was aborted.
        if(!triggeredByRemoteCancel) {			
        	// 发送中止请求给对方
			sendAbortRequest();
        }
        
        System.out.println("DDDDDDDDDDDD_finish时finishNotSendReject？" + triggeredByRemoteCancel);

		// Reset here so isDialogShowing() reports false after either kind of close.
		showing = false;
	}

	private void sendAbortRequest() {
		new BackgroundTask() {
			@Override
			protected Integer doInBackground(Object... params) {
				return CommandUtils.sendVoiceCallReject(activity, peerUid, MyApplication.from(activity).getAppComponent().getLocalUserInfo().getUser_uid(), false, -1);
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResult((Integer)result);
			}
			protected void handleResult(Integer result) {
				// A result of 0 means the abort was sent. Either outcome plays the end sound
				// through showToast.
				if (result == 0){
					showToast(activity.getString(R.string.real_time_chat_be_request_abort));
				}else{
					showToast(activity.getString(R.string.real_time_chat_be_request_abort_faild));
				}
			}
		}.execute();
	}

	private void initUi() {
		initViews();
		bindButtons();
	}

	
	private void bindButtons() {
		// Order on reject: respondToRequest(false) dismisses the dialog, which sends the abort.
		// Then the subclass hook runs, and then the rejected call is recorded.
		rejectBtn.setOnClickListener((v)->{
			respondToRequest(false);
			onRejectClicked();
			ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerUid, null, new VoipRecordMeta(0, 1), null);
		});

		acceptBtn.setOnClickListener((v)->{
			// When the flag is set, the user is only warned; acceptance continues anyway.
			if (FileLimits.AV_SERVICE_NOT_DEPLOYED) {
				WidgetUtils.showToastLong(activity, "因测试条件有限，目前实时音视频服务尚未部署，与此相关的功能可能无法正确响应，请原谅！", WidgetUtils.ToastType.WARN);
			}

			respondToRequest(true);
			onAcceptClicked();
		});
	}
	
	private void initViews() {
		setContentView(R.layout.voice_call_come_dialog);

		// This keeps an outside tap from closing the dialog without an explicit answer.
		this.setCanceledOnTouchOutside(false);

		nickNameView =  (TextView) findViewById(R.id.chatting_real_time_voice_request_come_dialog_nickNameView);

		rejectBtn =  (ViewGroup) findViewById(R.id.chatting_real_time_voice_request_come_dialog_rejectBtn);
		acceptBtn =  (ViewGroup) findViewById(R.id.chatting_real_time_voice_request_come_dialog_acceptBtn);

		avatarView = (ImageView) findViewById(R.id.chatting_real_time_voice_request_come_dialog_target_avatarView);

		//根据peerUid，设置界面数据
		UserEntity friend = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(peerUid);
		if(friend != null){
			AvatarLoader.loadAvatar(activity
					, friend.getUser_uid()
					, friend.getUserAvatarFileName()
					, avatarView
					, 50
					, R.drawable.default_avatar_yuan_100_3x
					, true
					, false);

			nickNameView.setText(friend.getNickname());
		}

		//播放呼叫铃声
		ringPlayer = SoundPlayer.playCallingSecondary(activity, peerUid);
	}

	/**
	 * The flag is static, so it is shared by all instances. It is true from onCreate until
	 * cleanup.
	 */
	public static boolean isDialogShowing(){return showing;}

	/**
	 * 响应对方的通话请求。
	 * <p>
	 * 本方法默认在主UI线程中执行。
	 * 
	 * @param agree <true>同意，否则表示拒绝对方的请求
	 */
	private void respondToRequest(boolean agree) {
		// A friend missing from the provider is handled like an online one; only a known offline
		// friend blocks the response.
		final UserEntity friend = MyApplication.from(activity).getAppComponent().getFriendsProvider().findFriend(peerUid);
		// 日志标记
		final String logFlag = agree?"[Accepted.]":"[Refused.]";
		
		// A friend known to be offline only produces a toast. The dialog stays open and the ring
		// keeps playing.
		if(friend == null || friend.isOnline()) {
			if(agree) {
				new BackgroundTask() {
					@Override
					protected Integer doInBackground(Object... params) {
						// The friend sync and the onAgreeSucceeded hook both run on the background
						// thread.
						MyApplication.from(activity).getAppComponent().getFriendsProvider().syncFriend(peerUid);

						onAgreeSucceeded();
						return 0;
					}
					@Override
					protected void onPostExecute(Object result) {
						handleResult((Integer)result);
					}
					@Override
					protected void onPreExecute() {
						// The ring is stopped on the UI thread before the background work begins.
						try {
							// 停止播放呼叫铃声
							if(ringPlayer != null)
								ringPlayer.stop();
						} catch (Exception e) {
							Log.w(TAG, e);
						}
					}
					protected void handleResult(Integer result) {
						if (result == 0){
							Log.d(TAG, logFlag);

                            // Accepting closes the dialog without sending an abort to the caller.
                            finishWithoutReject();
						}else{
							showToast(activity.getString(R.string.real_time_chat_be_request_agree_faild));

							finishWithoutReject();
							onAgreeFailed();
						}
					}
                }.execute();
			}
			else{
				// 拒绝时直接关闭
				dismiss();
			}
		}
		else
			WidgetUtils.showToast(activity, nickNameView.getText() + " is offline.", WidgetUtils.ToastType.INFO);
	}

	/**
	 * 拒绝按钮点击后回调。
	 * <p>
	 * 本方法默认在主UI线程中执行。
	 */
	protected void onRejectClicked(){};
	
	/**
	 * 接受按钮点击后回调。
	 * <p>
	 * 本方法默认在主UI线程中执行。
	 */
	protected void onAcceptClicked(){};
	
	/**
	 * 同意好友远程请求后回调。
	 * <p>
	 * 本方法在后台线程中执行。
	 */
	protected void onAgreeSucceeded(){};
	
	/**
	 * 同意好友远程请求失败时回调。
	 * <p>
	 * 本方法默认在主UI线程中执行。
	 */
	protected void onAgreeFailed(){};
	
	protected void clearEventListener() {
		// 移除监听器
		MyApplication.from(activity).getAppComponent().getImMessageReceiver().setTypeThirtyTwoObserver(null);
	}
	
	protected void registerEventListener() {
		// 侦听对方取消请求
		MyApplication.from(activity).getAppComponent().getImMessageReceiver().setTypeThirtyTwoObserver(cancelObserver);
	}
	
	/**
	 * Same teardown as dismiss(), except cleanup(true) skips the abort to the caller.
	 */
	public void finishWithoutReject() {
		clearEventListener();
		cleanup(true);

		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The flag is set before the UI is built, so isDialogShowing() is already true while the
		// views load.
		showing = true;

		initUi();
		
		try {        
			Window win = getWindow();

			// Lets the window extend past the screen bounds. Any failure is logged and the dialog
			// stays usable.
			win.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		// Registered last, so a remote cancel can only arrive once the views exist.
		registerEventListener();
	}

	/**
	 * 申请动态权限，权限被拒绝时自动拒绝来电。
	 */
	private void listenPermissionDenied(){
		Observer grantedObserver = (o,arg)->{
		};

		Observer deniedObserver = (o,arg)->{
			// The denied permissions are taken as a List and formatted into the hint.
			List ps = (List)arg;
			String hint = MessageFormat.format(activity.getResources().getString(R.string.rb_permission_fail_to_cancel), ps);
			Log.w(TAG, "[动态权限onDenied]"+ hint);
			WidgetUtils.showToastLong(activity, hint, WidgetUtils.ToastType.WARN);
			// The deny path runs the same listener as a user's reject tap: abort, hook, then call
			// record.
			rejectBtn.performClick();
		};

		PermissionHelper
				.requestAudioPermission(activity
						,grantedObserver
						,deniedObserver);
	}

	/**
	 * Every toast from this dialog is preceded by the end-of-call sound.
	 */
	public void showToast(String msg){
		SoundPlayer.playPlayEndSound(activity);

		WidgetUtils.showToast(activity, msg, WidgetUtils.ToastType.INFO);
	}
}
