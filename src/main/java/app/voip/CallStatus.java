/*
 * Runs the screen and state of a real-time voice call. startCall either answers or requests a call
 * through P2PController and starts audio. When the SDK accepts, it shows the option layout, starts
 * the timer and registers for P2P request and login events. P2P events can arrive on any thread;
 * onReceiveEvent packs each one into a Message for the handler, which starts audio when the peer
 * accepts and tears down when the peer ends. endCall sends a call record and then calls stop,
 * which undoes the registrations, releases the base audio resources and clears the static in-call
 * flag.
 */
package app.voip;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.CallTimer;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.vc.core.P2PController;
import com.vc.sdk.AccountManager;
import com.vc.sdk.iface.ILoginEventListener;
import com.vc.sdk.iface.IReceiveEventListener;
import com.vc.sdk.util.NetworkUtil;

import java.text.MessageFormat;

import app.chat.dispatch.ChatNavigator;

/**
 * 实时语音通话的界面与状态控制
 * */
public class CallStatus extends RealTimeVoiceBase implements IReceiveEventListener, CallControl {
    private final static String TAG = "CallStatus";

    /**
     * Fixed at 1 and passed to the SDK; startCall's third argument does not change it.
     */
    private int chatType = 1;
    /**
     * Static, so it is shared by every instance; it is set only when startCall succeeds and is
     * cleared only in stop.
     */
    private static boolean inCall = false;

    private ImageView avatarView = null;
    private TextView timerView = null;
    private ViewGroup optionLayout = null;

    private View endButton = null;
    private CallTimer timer = null;
    private LoginListener loginListener = null;

    private boolean receive;
    /**
     * Parsed from the string in startCall and used for closeAction and the call record.
     */
    private long peerAccount;

    public static boolean isCallActive() {
        return inCall;
    }

    public CallStatus(Activity activity) {
        super(activity);
        this.loginListener = new LoginListener();

        // initViews must run first, because initListeners attaches the click listener to the
        // endButton that initViews looks up.
        this.initViews();
        this.initListeners();
    }

    private void initListeners() {
        // The end button asks for confirmation, and a yes also sends a close action to the peer.
        this.endButton.setOnClickListener(v -> showEndDialog(true));
    }

    private void initViews() {
        this.avatarView = (ImageView) activity.findViewById(R.id.chatting_list_view_realtime_voice_avatarView);
        this.timerView = (TextView) activity.findViewById(R.id.chatting_list_view_realtime_voice_timerView);
        this.optionLayout = (ViewGroup) activity.findViewById(R.id.chatting_list_view_realtime_voice_opr_sublayout);
        this.endButton = activity.findViewById(R.id.chatting_list_view_realtime_voice_endBtn);
        // The timer's tick text is written straight into timerView.
        this.timer = new CallTimer(activity) {

            @Override
            protected void onTick(String updateText) {
                timerView.setText(updateText);
            }
        };
    }

    private void stop(boolean willDisconnect) {
        Log.d(TAG, "RealTimeVoiceWrapper.stop begin");
        this.optionLayout.setVisibility(View.GONE);
        P2PController.getInstance().setLoginEventListener(null);
        // Only a locally ended call tells the peer; when the peer has already ended the call
        // (event 18), stop(false) skips closeAction.
        if (willDisconnect) {
            VoipManager manager = VoipManager.getInstance(activity);
            manager.getP2P().closeAction(AccountManager.myAccount, peerAccount, 1);
        }
        if (VoipManager.getInstance(activity).getP2P() != null) {
            VoipManager.getInstance(activity).getP2P().unRegistryRequestEventListener(this);
        }
        // Unregisters the headset receiver, uninitialises the controller and turns the
        // speakerphone back on.
        release();
        inCall = false;
        this.timer.stop();
        Log.d(TAG, "RealTimeVoiceWrapper.stop end");
    }

    @Override
    public boolean isInCall() {
        // Reads the static flag, so a call started by another instance also counts.
        return CallStatus.isCallActive();
    }

    /**
     * 将 P2P 事件转交给主线程的 handler 处理
     * */
    @Override
    public void onReceiveEvent(int method, long fromAccount, byte[] detail) {
        // The handler belongs to the looper of the thread that built this object, so the switch
        // below runs there and not on the SDK's thread.
        Message msg = new Message();
        msg.what = method;
        Bundle data = new Bundle();
        data.putLong("fromAccount", fromAccount);
        data.putByteArray("detail", detail);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void startCall(boolean receive, String peerAccount, int companion) {
        this.receive = receive;
        // A null or non-numeric id throws NumberFormatException here, before setup, so nothing has
        // been registered yet.
        this.peerAccount = Long.parseLong(peerAccount);
        // Must run before startAudio, because startAudio fails while the controller is still null.
        super.setup();
        int action = 0;
        if (receive) {
            // The callee answers and starts audio at once, while the caller waits for event 8 in
            // the handler.
            action = VoipManager.getInstance(activity).getP2P().receiveAction(AccountManager.myAccount, this.peerAccount, NetworkUtil.getApn(activity), chatType, 0);
            if (!startAudio()) {
                Toast.makeText(activity, "audioStart fail!", Toast.LENGTH_LONG).show();
            }
        } else {
            action = VoipManager.getInstance(activity).getP2P().requestAction(AccountManager.myAccount, this.peerAccount, NetworkUtil.getApn(activity), chatType);

            controller.mMicphone = true;
            controller.mSound = true;
        }
        // A nonzero result is an SDK error code; release undoes setup, and inCall stays false, so
        // a later endCall does nothing.
        if (action != 0) {
            Log.e(TAG, "Request or receive fail,errorCode=" + action);
            Log.e(TAG, "action fail, chatType=" + this.chatType);
            super.release();
        } else {
            CallStatus.inCall = true;
            this.optionLayout.setVisibility(View.VISIBLE);

            // Here peerAccount is the String parameter, which hides the long field, so the lookup
            // uses the original id string.
            UserEntity user = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(peerAccount);
            if (user != null) {
                // The image loader must be started on the UI thread (the callee starts the call from a background task).
                activity.runOnUiThread(() -> AvatarLoader.loadAvatar(activity, user.getUser_uid(), user.getUserAvatarFileName(),
                        avatarView, 40, R.drawable.default_avatar_yuan_40_3x, true, false));
            }

            // The timer and listeners start only on success, so a failed start leaves nothing for
            // stop to undo.
            timer.start();
            P2PController.getInstance().setLoginEventListener(loginListener);
            VoipManager.getInstance(activity).getP2P().registryRequestEventListener(this);
        }
    }


    @Override
    public void endCall(boolean willDisconnect) {
        // Returns early when no call is active, so a repeated endCall sends no second record.
        if (!this.isInCall()) {
            return;
        }
        // The record is sent before stop, while the timer still holds this call's duration.
        ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, String.valueOf(peerAccount), null, new VoipRecordMeta(0, 3, timer.getDuration()), null);
        this.stop(willDisconnect);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handler.handleMessage|current thread=" + Thread.currentThread());
            long fromAccount = msg.getData().getLong("fromAccount", 0);
            // Only events 8 and 18 change state; the other cases only log.
            switch (msg.what) {
                case 8:// 请求被接受
                    CallStatus.this.startAudio();

                    controller.mMicphone = false;
                    controller.mSound = false;

                    Log.d(TAG, "DEBUG：" + fromAccount + "接受了请求，语音通话中...");

                    break;
                case 18:// 通话已被结束
                    // fromAccount falls back to 0 when the bundle lacks it and is turned into a
                    // string for the friend lookup.
                    UserEntity user = MyApplication.from(activity).getAppComponent().getFriendsProvider().findFriend(fromAccount + "");

                    WidgetUtils.showToast(activity,
                            MessageFormat.format(activity.getString(R.string.real_time_chat_has_been_end), user != null ? user.getNickname() + " " : ""),
                            WidgetUtils.ToastType.INFO);

                    // This path sends no call record; only endCall does.
                    stop(false);

                    break;

                case 20:
                    android.util.Log.d(TAG, "Promt: P2P is ok, enjoy it.");
                    break;

                case 29:
                    android.util.Log.d(TAG, fromAccount + "已切换到语音通话！");
                    break;

                case -2:

                    Log.d(TAG, "DEBUG: 与对方p2p连接失败!");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public ViewGroup getOptionLayout() {
        return this.optionLayout;
    }

    /**
     * 通话期间的 P2P 登录事件监听
     *
     */
    private class LoginListener implements ILoginEventListener {
        @Override
        public void onLoginFail(long userName, byte[] extendInfo) {
            android.util.Log.e(TAG,
                    "【VV1_for_RealtimeVoice】上报服务器失败（后台登陆重试）!");
        }

        @Override
        public void onLoginSucc(long userName, byte[] extendInfo) {
            android.util.Log.i(TAG,
                    "【VV1_for_RealtimeVoice】上报服务器成功（后台登陆重试）.");
            // A background re-login during the call updates the global account id.
            AccountManager.myAccount = userName;

            if (CallStatus.isCallActive()) {
                // 检测网络是否可用
                NetworkUtil.isNetSupport(activity);
            }
        }
    }

    /**
     * Does nothing when no call is active; otherwise the yes button runs endCall with the given
     * flag, and no just closes the dialog.
     */
    public void showEndDialog(boolean willDisconnect) {
        if (!isInCall()) {
            return;
        }
        new AlertDialogs.AlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.general_prompt))
                .setMessage(activity.getString(R.string.real_time_chat_end_chatting))
                .setPositiveButton(R.string.general_yes, (d, w) -> endCall(willDisconnect))
                .setNegativeButton(activity.getString(R.string.general_no), null)
                .show();
    }

}
