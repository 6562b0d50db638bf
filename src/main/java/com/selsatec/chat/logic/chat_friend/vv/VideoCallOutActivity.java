/*
 * Runs the outgoing video-call screen. When its views are built it shows the friend's avatar and
 * nickname, registers a P2P event listener, starts the calling ring and sends the invite in the
 * background. While the screen is resumed, responseObserver is attached to the IM receiver and
 * handles the peer's answer. The screen closes in one of two ways. finish(), used by the end
 * button, runs cleanup(false) and so also sends a cancel to the peer. endCall() runs
 * cleanup(true), skipping the cancel, and is used once the peer has answered, the invite failed or
 * the timer fired.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BackgroundTask;
import app.common.BaseObserver;
import app.common.TimeoutTimer;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import com.vc.sdk.iface.IReceiveEventListener;

import ui.ScreenUtils;

import java.text.MessageFormat;
import java.util.Observable;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.FriendCommands;

import app.intent.ActivityIntents;
import app.intent.SoundPlayer;

import app.voip.VoipManager;

/**
 * 视频呼出界面。
 */
public class VideoCallOutActivity extends DataLoadableActivity {

	private static final String TAG = "VideoCallOutActivity";

	/**
	 * Set from the intent in parseIntent. On acceptance it goes through Long.parseLong, so a
	 * non-numeric value would throw NumberFormatException there.
	 */
	private String peerUid = null;
			
	private TextView friendNickNameView = null;

	private TextView hintView = null;
	private View endBtn = null;
	private ImageView avatarView = null; 

	/**
	 * Returned by SoundPlayer.playCalling and stopped in cleanup. It may be null, which is why the
	 * stop is guarded.
	 */
	private MediaPlayer ringPlayer = null;

	/**
	 * 实现接收好友端响应VoIP请求的UI视图更新的处理。
	 */
	private BaseObserver responseObserver = new BaseObserver() {
		@Override
		public void onUpdate(Observable o, Object arg)	{
			// The observer's argument is taken as an Integer answer code: a non-Integer throws
			// ClassCastException, and null throws at intValue().
			Integer responeObj = (Integer)arg;
			int respone = responeObj.intValue();

			if(respone == 1) {
				// 说明对方同意了你的请求，开始视频通话
				Log.d(TAG, "好友同意了你的视频请求！");
				// A friend no longer in the friends provider is passed on with no nickname.
				UserEntity friend = getAppComponent().getFriendsProvider().findFriend(peerUid);
				// The peer uid string is converted to a long for VoipManager. A friend found in
				// the provider supplies its nickname.
				VoipManager.startVideoCall(VideoCallOutActivity.this, 2, Long.parseLong(peerUid), friend != null ? friend.getNickname() : null);
			} else if(respone == 0) {
				// 说明对方拒绝了你的请求
				showHint(getResourceString(R.string.video_call_out_invite_refused), true);
				WidgetUtils.showToast(VideoCallOutActivity.this, getResourceString(R.string.video_call_out_invite_refused), WidgetUtils.ToastType.INFO);
			}else{
				// Any code other than 1 or 0 is shown in an alert, with the raw value substituted
				// into the resource pattern by MessageFormat.
				WidgetUtils.showAlertDialog(getThisActivity(), MessageFormat.format(getResourceString(R.string.video_call_out_respone_unkown), responeObj));
			}

			// Every branch ends here. endCall uses cleanup(true), so no cancel is sent to a peer
			// that has already answered.
			endCall();
		}
	};

	/*** 呼叫邀请超时定时器 ***/
	private TimeoutTimer timeoutTimer = new TimeoutTimer(30*1000) {
		@Override
		protected void onTimeout() {
			// Records the unanswered call for peerUid before closing, so the chat history reflects
			// the timeout.
			ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerUid, null, new VoipRecordMeta(1, 2), null);

			WidgetUtils.showToastLong(VideoCallOutActivity.this, getResourceString(R.string.video_call_out_invite_time_out), WidgetUtils.ToastType.WARN);

			endCall();
		}
	};

	/**
	 * Created in initViews and null until then, which is why onPause and onResume check it before
	 * use.
	 */
	private P2pEventListener eventListener = null;

	/**
	 * Bridges P2P SDK events, which may arrive on another thread, onto the Handler's thread. Only
	 * the connection results are logged; no screen state changes here.
	 */
	public static class P2pEventListener implements IReceiveEventListener{
		/**
		 * Toggled by the activity's onPause and onResume. Events received while it is true are
		 * dropped, not queued.
		 */
		private boolean paused = false;
        private Handler handler = null;
        private Activity activity = null;
        
        public void setPaused(boolean paused) {
			this.paused = paused;
		}
        
        public P2pEventListener(Activity activity) {
        	this.activity = activity;
        	
            // The no-argument Handler binds to the Looper of the constructing thread. Here that is
            // the UI thread, because the listener is built in initViews.
            handler = new Handler(){
    			@Override
    			public void handleMessage(Message msg) {
    				msg.getData().getLong("fromAccount", 0L);
    				
    				// Event types -2 and 20 are only logged; every other type is ignored.
    				switch (msg.what) {
    				case -2:
    					Log.d(TAG, "DEBUG: 与对方p2p连接失败!");
    					break;
    				case 20:
						Log.d(TAG, "DEBUG: 与对方p2p连接成功!");
    					break;
    				default:
    					break;
    				}
    			}
    		};
        }
        
		@Override
		public void onReceiveEvent(int eventType, long fromAccount, byte[] detail) {
			// A paused listener returns before building a Message, so nothing reaches the handler.
			if(paused)
				return;
			
			// 发送一条消息给ui线程去处理
			Message message = new Message();
			message.what = eventType;
			Bundle data = new Bundle();
			data.putLong("fromAccount", fromAccount);
			data.putByteArray("detail", detail);
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	
	@Override
	protected void parseIntent() {
		// peerUid must be set here before initViews, which uses it for the friend lookup, the ring
		// and the invite.
		peerUid = ActivityIntents.parseVideoCallComeUid(getIntent());
	}
	
	protected void initData() {}

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		ScreenUtils.setStatusBarTranslucent(this, true);
		ScreenUtils.setStatusBarLightMode(this, true);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		// Detaching the observer while paused means answers that arrive meanwhile are not handled
		// by this screen. onResume attaches it again.
		getAppComponent().getImMessageReceiver().setVideoCallOutObserver(null);

		// 暂停期间不再处理p2p事件
		if(eventListener != null)
			eventListener.setPaused(true);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		getAppComponent().getImMessageReceiver().setVideoCallOutObserver(responseObserver);
		
		if(eventListener != null)
			eventListener.setPaused(false);
		
		super.onResume();
	}

	@Override
	protected void onDataLoaded(Object data) {
	}

	@Override
	protected DataFromServer requestData(String... params) {
		// No server data is loaded, and initViews turns off auto-loading.
		return null;
	}

	@Override
	public void finish() {
		// User-initiated close: cleanup(false) also sends the cancel to the peer.
		cleanup(false);
		super.finish();
	}

	/**
	 * Unregisters the P2P listener, cancels the timer, stops the ring, and sends a cancel only
	 * when the argument is false. Because the timer is nulled, a second call skips the cancel step
	 * for it.
	 */
	public void cleanup(boolean triggeredByRemoteRefuse) {
		// 注销p2p请求响应事件事件监听器
		VoipManager.getInstance(this).getP2P().unRegistryRequestEventListener(eventListener);

		if(timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		
		try {
			if(ringPlayer != null)
				ringPlayer.stop();
		} catch (Exception e) {
			Log.w(TAG, e);
		}

        // When true, the peer has already answered or the invite failed, so no cancel is sent.
        if(!triggeredByRemoteRefuse) {
			cancelInvite();
        }
	}

	public void endCall() {
		// 全局清除
		cleanup(true);
		// Calling super.finish() bypasses this class's finish(), so cleanup does not run a second
		// time and no cancel is sent.
		super.finish();
	}

	private void cancelInvite() {
		new BackgroundTask() {
			@Override
			protected Integer doInBackground(Object... params) {
				// Runs off the UI thread; addressed by peerUid, so a friend no longer in the provider is reached too.
				return FriendCommands.sendVideoCallCancel(getThisActivity(), peerUid, getAppComponent().getLocalUserInfo().getUser_uid());
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResult((Integer)result);
			}
			protected void handleResult(Integer result) {
				// A result of 0 is treated as sent. A null result would throw when it is unboxed
				// for the comparison.
				if (result == 0){
					// 更新hintView
					showHint(getResourceString(R.string.video_call_out_cancle_invite), false);

					// The cancelled call is recorded only after the cancel is confirmed.
					ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerUid, null, new VoipRecordMeta(1, 0), null);
				}else{
					Log.w(VideoCallOutActivity.class.getSimpleName(), getResourceString(R.string.video_call_out_send_cancle_failure));
					WidgetUtils.showToast(VideoCallOutActivity.this, getResourceString(R.string.video_call_out_send_cancle_failure), WidgetUtils.ToastType.WARN);
				}
			}
		}.execute();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.video_call_out_activity_v9);

		//设置标题
		setTitle(getResourceString(R.string.video_call_out_inviting));

		friendNickNameView =  (TextView) findViewById(R.id.video_call_out_friendNickNameView);
		hintView =  (TextView) findViewById(R.id.video_call_out_hintView);
		endBtn =  (View) findViewById(R.id.video_call_out_endBtn);
		avatarView = (ImageView) findViewById(R.id.voipcall_avatarView);

		//根据peerUid，设置界面数据
		UserEntity friend = getAppComponent().getFriendsProvider().findFriend(peerUid);
		// For an unknown uid the nickname and avatar are left as the layout defaults.
		if(friend != null) {
			AvatarLoader.loadAvatar(this, friend.getUser_uid(), friend.getUserAvatarFileName(), avatarView, 60, R.drawable.default_avatar_yuan_100_3x, true, false);
			friendNickNameView.setText(friend.getNickname());
		}
		
		
		//注册一个p2p请求响应事件的监听器
		eventListener = new P2pEventListener(this);
		// cleanup later unregisters this same instance.
		VoipManager.getInstance(this).getP2P().registryRequestEventListener(eventListener);

		//播放呼叫铃声
		ringPlayer = SoundPlayer.playCalling(this, peerUid);
		// 发送视频通话邀请
		sendInvite();

		// requestData returns null, so auto-loading stays off.
		setAutoLoad(false);
	}

	@Override
	protected void initListeners() {
		// Routes through finish(), so pressing end cancels the invite with the peer.
		endBtn.setOnClickListener(v -> finish());
	}

	private void sendInvite() {
		new AsyncTask(){
			@Override
			protected Object doInBackground(Object[] params) {
				return FriendCommands.sendVideoCallRequest(getThisActivity(), peerUid, getAppComponent().getLocalUserInfo().getUser_uid());
			}
			@Override
			protected void onPostExecute(Object result) {
				handleResult((Integer)result);
			}
			protected void handleResult(Integer result) {
				// A result of 0 means the invite went out; the screen then waits for
				// responseObserver or the timer.
				if(result == 0)
					showHint(getResourceString(R.string.video_call_out_wait_respone), false);
				else{
					showHint(getResourceString(R.string.video_call_out_send_invite_failure), false);

					WidgetUtils.showToast(getThisActivity(), getResourceString(R.string.video_call_out_send_invite_failure), WidgetUtils.ToastType.WARN);
					// The invite never reached the peer, so endCall closes without also sending a
					// cancel.
					VideoCallOutActivity.this.endCall();
				}
			}
		}.execute();
	}

	/**
	 * Despite the parameter name, a true value plays the short end-of-call sound before the hint
	 * is set.
	 */
	public void showHint(String text, boolean clearMic) {
		if(clearMic) {
			// 播放通话结束一小段提示音
			SoundPlayer.playPlayEndSound(VideoCallOutActivity.this);
		}

		hintView.setText(text);
	}
}
