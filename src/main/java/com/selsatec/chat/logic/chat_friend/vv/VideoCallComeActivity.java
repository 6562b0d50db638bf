/*
 * Incoming video-call screen: shows the caller's avatar and name, plays a ring and asks for the
 * needed permissions when shown. Accept runs AcceptCallTask. Reject, a denied permission, or any
 * other call of finish() stops ringing and sends a refusal through refuseBusy. finishCall stops
 * ringing without refusing; it is used after accepting, on the timeout and when the caller
 * cancels. While resumed, the screen registers remoteCancelObserver with the IM receiver to learn
 * of that cancellation.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BackgroundTask;
import app.common.TimeoutTimer;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import ui.ScreenUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.FriendCommands;

import app.intent.ActivityIntents;
import app.intent.SoundPlayer;

import permission.PermissionHelper;

import app.config.FileLimits;

public class VideoCallComeActivity extends DataLoadableActivity {
    static final String TAG = "VideoCallComeActivity";

    private TextView friendNameView = null;
    private TextView hintView = null;
    private View acceptBtn = null;
    private View rejectBtn = null;
    private ImageView avatarView = null;

    /** 来电铃声播放器，用于之后停止铃声。*/
    MediaPlayer ringPlayer = null;
    /**
     * Caller uid string from the intent; used for the friend lookup, the ringtone, the accept call
     * (parsed as a long) and the refusal.
     */
    String peerAccount = null;

    @Override
    protected void parseIntent() {
        peerAccount = ActivityIntents.parseVideoCallOutUid(this.getIntent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScreenUtils.setStatusBarTranslucent(this, true);
        ScreenUtils.setStatusBarLightMode(this, true);

        super.onCreate(savedInstanceState);
    }

    protected void releaseResources() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and set again on resume, so caller cancellations are observed only
        // while this screen is in the foreground.
        getAppComponent().getImMessageReceiver().setTypeEighteenObserver(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppComponent().getImMessageReceiver().setTypeEighteenObserver(remoteCancelObserver);
    }

    @Override
    protected void initListeners() {
        acceptBtn.setOnClickListener(v -> {
            // While this flag is on, accept only shows a warning and the call keeps ringing.
            if (FileLimits.AV_SERVICE_NOT_DEPLOYED) {
                WidgetUtils.showToast(getThisActivity(), "因测试条件有限，目前实时音视频服务尚未部署，与此相关的功能可能无法正确响应，请原谅！", WidgetUtils.ToastType.WARN);
                return;
            }
            new AcceptCallTask(VideoCallComeActivity.this).execute();
        });

        // Rejecting is just finish(), whose override stops ringing and sends the refusal.
        rejectBtn.setOnClickListener(v ->
                finish()
        );
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.video_call_come_activity_v9);

        setTitle(getResourceString(R.string.video_call_come_asking));

        this.friendNameView = (TextView) findViewById(R.id.video_call_come_friendNickNameView);
        this.hintView = (TextView) findViewById(R.id.video_call_come_hintView);
        this.acceptBtn = findViewById(R.id.video_call_come_acceptBtn);
        this.rejectBtn = findViewById(R.id.video_call_come_rejectBtn);
        this.avatarView = (ImageView) findViewById(R.id.voipcall_avatarView);

        // Avatar and name are filled only for a known friend; otherwise they keep the layout's
        // defaults.
        UserEntity u = getAppComponent().getFriendsProvider().findFriend(this.peerAccount);
        if (u != null) {
            AvatarLoader.loadAvatar(this, u.getUser_uid(), u.getUserAvatarFileName(), avatarView, 60, R.drawable.default_avatar_yuan_50_3x, true, false);
            friendNameView.setText(u.getNickname());
        }
        setHint(getResourceString(R.string.video_call_come_invite_to), false);

        // The returned player is kept so stopRinging and AcceptCallTask.onCancelled can stop the
        // ring.
        this.ringPlayer = SoundPlayer.playCalling(this, peerAccount);

        // Auto-load is off; requestData returns null and onDataLoaded does nothing, so no data
        // load is involved here.
        this.setAutoLoad(false);
        // 界面弹出时即申请必需的权限
        requestPermissions();
    }

    private void requestPermissions() {
        Observer onDenied = (o, arg) -> {
            // 有权限被拒绝时提示并拒接
            List<String> permissions2Deny = (List<String>) arg;
            String deniedText = MessageFormat.format(getResourceString(R.string.rb_permission_fail_to_cancel), permissions2Deny);
            Log.w(TAG, "[动态权限onDenied]" + deniedText);
            WidgetUtils.showToast(getThisActivity(), deniedText, WidgetUtils.ToastType.WARN);

            // Goes through the reject button, that is finish(), so the caller receives a refusal.
            rejectBtn.performClick();
        };
        // Nothing extra on grant; the screen keeps ringing until the user acts.
        Observer onGranted = (o, arg) -> {
        };
        PermissionHelper.requestPermissions(getThisActivity(), onGranted, onDenied);
    }

    @Override
    protected DataFromServer requestData(String... params) {
        return null;
    }

    @Override
    protected void onDataLoaded(Object refObj) {
    }

    /**
     * 停止超时计时和铃声。
     *
     * @param exceptionOrRefuseOrAccept true表示不发送拒接指令，false表示同时向对方发送拒接指令
     */
    public void stopRinging(boolean exceptionOrRefuseOrAccept) {
        // 停止铃声等
        if (this.timeoutTimer != null) {
            // Nulling the field makes later stopRinging calls skip the cancel.
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        try {
            if (this.ringPlayer != null) {
                this.ringPlayer.stop();
            }
        } catch (Exception eee) {
            Log.w(TAG, eee);
        }

        // Only false sends a refusal: finish() passes false, while finishCall passes true.
        if (!exceptionOrRefuseOrAccept) {
            refuseBusy();
        }
    }

    public void finishCall() {
        stopRinging(true);
        // super.finish() bypasses this class's finish override, so no refusal is sent on this
        // path.
        super.finish();
    }

    /**
     * Built with 30 * 1000. On timeout it warns and closes through finishCall, so a missed call
     * sends no refusal.
     */
    private TimeoutTimer timeoutTimer = new TimeoutTimer(30 * 1000) {
        @Override
        protected void onTimeout() {
            WidgetUtils.showToast(getThisActivity(), getResourceString(R.string.video_call_come_ask_time_out), WidgetUtils.ToastType.WARN);
            finishCall();
        }
    };

    public void setHint(String theHint, boolean playHintSound) {
        if (playHintSound) {
            SoundPlayer.playPlayEndSound(this.getThisActivity());
        }
        hintView.setText(theHint);
    }

    /**
     * 拒接视频聊天时本类对应的处理方法。
     */
    private void refuseBusy() {
        new BackgroundTask() {
            @Override
            protected Integer doInBackground(Object... paramos) {
                // Addressed by peerAccount, so a caller no longer in the friends provider is refused too.
                return FriendCommands.sendVideoCallReject(getThisActivity(), peerAccount, getAppComponent().getLocalUserInfo().getUser_uid());
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((Integer) result);
            }

            protected void onResult(Integer code) {
                // 服务器返回"成功"
                if (code == 0) {
                    // A successful refusal also sends a voip record for this call to the caller.
                    setHint(getResourceString(R.string.video_call_come_refuse_invite), false);
                    ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerAccount, null, new VoipRecordMeta(1, 1), null);
                }
                // 服务器返回"失败"
                else {
                    // 拒接指令发送失败的提示
                    setHint(getResourceString(R.string.video_call_come_send_refuse_failure), false);
                }
            }
        }.execute();
    }

    /**
     * 对方取消呼叫时被回调的观察者。
     */
    private Observer remoteCancelObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Sets the hint and then closes through finishCall, so no refusal goes back to a
            // caller who has already cancelled.
            setHint(getResourceString(R.string.video_call_come_cancle_ask), false);

            finishCall();
        }
    };


    @Override
    public void finish() {
        // stopRinging(false) means every call of this method sends a refusal; paths that must not
        // refuse use finishCall instead.
        this.stopRinging(false);
        super.finish();
    }
}
