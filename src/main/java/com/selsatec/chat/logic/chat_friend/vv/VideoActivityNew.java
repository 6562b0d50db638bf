/*
 * Call screen built on the SDK's VideoActivity. onCreate reads the peer account, call type and
 * direction from the intent and resolves the friend. It builds views and surfaces, then either
 * answers (receiveAction plus audioStart) or places (requestAction) the P2P call and registers
 * itself for call events. onReceiveEvent repackages each event as a Message and posts it to
 * messageHandler. The mode checkbox and showVoiceOnlyUi/showVideoUi share suppressSwitch, so
 * checkbox changes made by code send no command. onDestroy closes the P2P action using the current
 * chatType, releases resources and stops the call timer.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.ActivityStack;
import app.common.ArrayUtil;
import app.common.BackgroundTask;

import com.selsatec.android.widget.CallTimer;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.WidgetUtils.ToastType;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.vc.sdk.AccountManager;
import com.vc.sdk.activity.VideoActivity;
import com.vc.sdk.iface.IReceiveEventListener;
import com.vc.sdk.util.NetworkUtil;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.FriendCommands;

import app.voip.VoipCallback;

import app.intent.SoundPlayer;

import ui.ScreenUtils;

/**
 * 视频聊天主页面。
 */
public class VideoActivityNew extends VideoActivity implements IReceiveEventListener, VoipCallback   {
    private final static String TAG = "VideoActivityNew";

    /**
     * 本次通话方式：1 表示语音，2 表示视频。
     */
    private int chatType = 0;
    /**
     * Resolved from toAccount in readIntentExtras; when it is null onCreate stops before
     * initViews, so the view fields, timer and wake lock stay null.
     */
    private UserEntity friend = null;
    /**
     * Set in onPause and cleared in onResume; while true, onReceiveEvent drops incoming events
     * instead of queueing them.
     */
    private boolean paused = false;

    /**
     * Peer account from the "toAccount" extra, 0 when absent; used for the friend lookup, every
     * P2P action and each mode switch.
     */
    private long toAccount;
    /**
     * True, which is also the default when the extra is missing, means answering an incoming call;
     * false means placing one.
     */
    private boolean receive;

    private PowerManager powerManager = null;
    /**
     * Full wake lock created in initViews, acquired in onResume and released in onPause, so the
     * screen is held on only while this page is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;

    /** 视频or语音切换。*/
    private CheckBox videoOrVoiceSwitch = null;
    /** 退出视频聊天页面按钮。*/
    private View exitBtn = null;

    private TextView hintView = null;
    private ImageView switchCameraBtn;

    private ViewGroup videosContainer = null;

    /** 语音or视频聊天时的仅语音提示界面。*/
    private ViewGroup voiceOnlyHint = null;
    /** 语音or视频聊天时的UI界面。*/
    private ViewGroup voiceAndVideoLayout = null;

    /** 为 true 时忽略切换按钮的下一次状态变化（由代码调用 setChecked 引起）。*/
    private boolean suppressSwitch = false;

    /** 当前页面是否已创建且尚未销毁。*/
    private static boolean active = false;


    private TextView timerView = null;
    /**
     * Started in initViews; exitCall reads its duration for the voip record.
     */
    private CallTimer timer = null;

    @Override
    public void onBackPressed() {
        this.confirmExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScreenUtils.setStatusBarTranslucent(this, true);
        ScreenUtils.setStatusBarLightMode(this, true);

        super.onCreate(savedInstanceState);
        // Paired with removeActivity at the end of onDestroy.
        ActivityStack.getInstance().addActivity(this);

        active = true;

        // 开启硬件加速
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Must run before initViews, because initViews reads friend for the title.
        // readIntentExtras may call finish() but does not return early, so a null friend is
        // checked here before initViews.
        readIntentExtras();
        if (friend == null) {
            return;
        }
        initViews();

        initGLSurfaceView(R.id.surface_remote);
        initLocalSurfaceView(R.id.surface_local);

        // The camera-switch button is made visible only on devices with more than one camera;
        // otherwise its visibility stays as the layout sets it.
        if (Camera.getNumberOfCameras() > 1) {
            switchCameraBtn.setVisibility(View.VISIBLE);
        }

        if (myController == null) {
            Log.e(TAG, "【VV】" + "myController is null");
            finish();
        }
        // The camera comes from the SDK controller; if it cannot be opened, the screen finishes
        // before any P2P action is sent.
        this.myCamera = myController.getVcCamera();
        if (myCamera == null) {
            Log.e(TAG, "【VV】" + "Create video failed because camera open failed.");
            finish();
            return;// 异常时，提前结束本方法
        }

        // start the P2P connect
        int errorCode;
        // Answering: receiveAction is sent and audio starts at once. A failed audio start toasts
        // and finishes the screen.
        if (receive) {
            errorCode = p2pController.receiveAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(this), chatType, 0);
            if (!audioStart()) {
                Toast.makeText(this, "audioStart fail!", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        } else {
            // Placing: only the request is sent and the mic and sound flags are switched on; audio
            // is started later by messageHandler on event 7 or 8.
            errorCode = p2pController.requestAction(AccountManager.myAccount, toAccount, NetworkUtil.getApn(this), chatType);
            myController.mMicphone = true;
            myController.mSound = true;
        }

        // A non-zero code from either action ends the screen. The event listener is registered
        // only after a successful action, and onDestroy unregisters it.
        if (errorCode != 0) {
            Toast.makeText(this, "request or receive fail,errorCode="
                    + errorCode, Toast.LENGTH_LONG).show();
            Log.e(TAG, "action fail, chatType=" + chatType);
            finish();
            return;
        } else {
            p2pController.registryRequestEventListener(this);
        }

        // Registers the SDK orientation listener; onResume starts it on every resume.
        registerOrientationListener();

        Log.d(TAG, "VideoChatActivity.onCreate...");
    }

    /**
     * Runs the switch command off the UI thread. Whatever the result, the video UI is shown with
     * false, so the switch is not set again by code.
     */
    private void requestSwitchToVideo() {
        new BackgroundTask() {
            @Override
            protected Integer doInBackground(Object... paramos) {
                // Sends the switch command for the friend's uid off the UI thread; onResult treats
                // any non-zero result as a failed send.
                return FriendCommands.sendVideoChatToVideo(VideoActivityNew.this, friend.getUser_uid());
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((Integer) result);
            }

            protected void onResult(Integer code) {
                if (code != 0) {
                    // 指令发送失败的提示
                    WidgetUtils.showToast(VideoActivityNew.this, getFormattedString(R.string.video_call_send_voice_video_instruct_failure, friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), ToastType.WARN);
                }

                // Passing false clears suppressSwitch and leaves the checkbox alone, since the
                // user already toggled it; the local UI switches even when the command failed.
                showVideoUi(false);
            }
        }.execute();
    }

    /**
     * Mirror of requestSwitchToVideo: sends the audio-only command off the UI thread, warns on a
     * non-zero result, and then moves the local UI to voice-only with false either way.
     */
    private void requestSwitchToVoice() {
        new BackgroundTask() {
            @Override
            protected Integer doInBackground(Object... paramos) {
                return FriendCommands.sendVideoChatToAudioOnly(VideoActivityNew.this, friend.getUser_uid());
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((Integer) result);
            }

            protected void onResult(Integer code) {
                if (code != 0) {
                    // 指令发送失败的提示
                    WidgetUtils.showToast(VideoActivityNew.this, getFormattedString(R.string.video_call_send_voice_instruct_failure, friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), ToastType.WARN);
                }
                showVoiceOnlyUi(false);
            }
        }.execute();
    }

    /**
     * 格式化字符串资源。
     *
     * @param variantValues 格式化命令中的变量占位符对应的变量值
     */
    private String getFormattedString(int stringResource, Object... variantValues) {
        return ArrayUtil.getFormattedString(this, stringResource, variantValues);
    }

    /**
     * 对按钮等UI控件进行事件监听绑定。
     */
    private void setupListeners() {
        // 退出视频聊天页面
        this.exitBtn.setOnClickListener(v -> confirmExit());
        // 点击此按钮，可在音/视频模式之间进行切换
        this.videoOrVoiceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Swallows the one change fired by setChecked inside
            // showVoiceOnlyUi/showVideoUi(true), so a switch made by code doesn't send a command
            // back to the peer.
            if (suppressSwitch) {
                suppressSwitch = false;
                return;
            }

            // 选中时切换到语音
            if (isChecked) {
                requestSwitchToVoice();
                return;
            }
            // 取消选中时切换到视频
            requestSwitchToVideo();
        });

        switchCameraBtn.setOnClickListener(v ->
                switchCamera()
        );
    }

    /**
     * Needs friend to be non-null, because the title uses it. It builds and starts the call timer,
     * looks up every view, wires listeners, and creates the wake lock that onResume and onPause
     * use.
     */
    private void initViews() {
        setContentView(R.layout.video_chatting_activity);
        setTitle(getFormattedString(R.string.video_call_title, friend.getNickNameWithRemark()));

        this.timerView = (TextView) findViewById(R.id.video_room_timerView);
        // Each tick writes the formatted elapsed time into timerView.
        this.timer = new CallTimer(this) {
            @Override
            protected void onTick(String timeDesc) {
                timerView.setText(timeDesc);
            }
        };
        timer.start();

        this.videoOrVoiceSwitch = (CheckBox) findViewById(R.id.video_room_videoOrOnlyVoiceSwitchBtn);
        this.exitBtn = findViewById(R.id.video_room_exitChattingBtn);
        this.hintView = (TextView) findViewById(R.id.video_room_hintView);
        this.videosContainer = (ViewGroup) findViewById(R.id.video_room_videosAndSoOnMainLL);
        this.voiceOnlyHint = (ViewGroup) findViewById(R.id.video_room_voiceOnlyHintRL);
        this.voiceAndVideoLayout = (ViewGroup) findViewById(R.id.video_room_voiceAndVideoRL);
        this.switchCameraBtn = (ImageView) this.findViewById(R.id.image_switch_camera);
        // 添加其它事件监听（比如各种setOnXX）
        this.setupListeners();

        this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "RainbowChat:My Lock " + TAG);
    }

    /**
     * @see #active
     */
    public static boolean isActive() {
        return active;
    }

    public void switchCamera() {
        // Runs the SDK's camera-switch runnable directly on the calling thread instead of posting
        // it.
        new VideoActivity.SwitchCameraRunnable(R.id.surface_local).run();
    }

    /**
     * 显示提示信息。
     */
    @Override
    public void showHint(String text, boolean showToastAndPlaySound) {
        // Goes through showStatus with the toast always off; the flag only decides whether the end
        // sound plays.
        showStatus(text, false, showToastAndPlaySound);
    }

    /**
     * 转入到“纯语音聊天”模式（纯语音聊天UI）。
     */
    @Override
    public void showVoiceOnlyUi(boolean isNeedRequestSwitch) {
        // With true, the flag makes the checkbox listener ignore the setChecked(true) at the end.
        // With false, the flag is cleared and the checkbox is not touched.
        suppressSwitch = isNeedRequestSwitch;
        this.localSurfaceView.setVisibility(View.GONE);

        // Tells the controller to go audio-only and records chatType 1, which onDestroy later
        // passes to closeAction.
        switchChatMode(false);

        // With true the hint says video was closed; with false it shows the plain voice-running
        // text.
        showHint(getString(isNeedRequestSwitch ? R.string.video_call_voice_video_close : R.string.video_call_voice_running), false);
        this.videosContainer.setBackgroundColor(getResources().getColor(R.color.voip_video_chatting_onlyvoice_bg));
        this.voiceOnlyHint.setVisibility(View.VISIBLE);
        this.voiceAndVideoLayout.setVisibility(View.GONE);

        if (isNeedRequestSwitch) {
            this.videoOrVoiceSwitch.setChecked(true);
        }
    }

    /**
     * 转入到“语音+视频聊天”模式（语音+视频聊天UI）。
     */
    @Override
    public void showVideoUi(boolean isNeedRequestSwitch) {
        // Same suppression rule as showVoiceOnlyUi, here guarding setChecked(false).
        suppressSwitch = isNeedRequestSwitch;
        this.localSurfaceView.setVisibility(View.VISIBLE);

        // Records chatType 2, so a call switched back to video is closed as video.
        switchChatMode(true);

        showHint(getString(R.string.video_call_common_hint), false);

        this.videosContainer.setBackgroundColor(getResources().getColor(R.color.voip_video_chatting_main_bg));
        this.voiceOnlyHint.setVisibility(View.GONE);
        this.voiceAndVideoLayout.setVisibility(View.VISIBLE);

        if (isNeedRequestSwitch) {
            this.videoOrVoiceSwitch.setChecked(false);
        }
    }

    /**
     * 切换聊天模式。
     *
     * @param toVideoOrAudio true表示视频聊天，否则语音聊天
     */
    private void switchChatMode(boolean toVideoOrAudio) {
        // chatType follows the current mode. For example, a video call (2) switched to voice
        // becomes 1, and onDestroy then closes it with type 1.
        if (toVideoOrAudio) {
            myController.switchVideoChat(this.toAccount);
            this.chatType = 2;
        } else {
            myController.switchAudioChat(this.toAccount);
            this.chatType = 1;
        }
    }

    /**
     * 界面退出提示
     */
    public void confirmExit() {
        // Only the positive button ends the call; cancel just dismisses the dialog.
        new AlertDialogs.AlertDialogBuilder(this)
                .setTitle(this.getResources().getString(R.string.general_prompt))
                .setMessage(getResources().getString(R.string.video_call_exit_talking_confirm))
                .setPositiveButton(getResources().getString(R.string.general_ok), (dialog, id) -> exitCall())
                .setNegativeButton(getResources().getString(R.string.general_cancel), null).show();

    }

    public void exitCall() {
        try {
            // The end command runs directly in the dialog's click callback, unlike the switch
            // commands, which use BackgroundTask.
            int code = FriendCommands.sendVideoChatEnd(this, friend.getUser_uid(), MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid());
            // 服务器返回"成功"
            if (code == 0) {
                // Only on success is a voip record with the timer's duration sent to the friend.
                ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, friend.getUser_uid(), null, new VoipRecordMeta(1, 3, timer.getDuration()), null);

                WidgetUtils.showToast(this, getFormattedString(R.string.video_call_send_exit_instruct, friend.getNickNameWithRemark()), ToastType.OK);

                SoundPlayer.playPlayEndSound(this);
            }
            // 服务器返回"失败"
            else {
                // 指令发送失败的提示
                WidgetUtils.showToast(this, getFormattedString(R.string.video_call_send_exit_instruct_failure, friend.getNickNameWithRemark(), friend.getUser_uid(), friend.getUser_mail()), ToastType.WARN);
            }
            // The screen finishes for both a success and a failure code; only an exception keeps
            // it open, showing the exception message as a toast.
            finish();
        } catch (Exception e) {
            WidgetUtils.showToast(this, e.getMessage(), ToastType.WARN);
        }
    }

    protected void readIntentExtras() {
        // Missing extras default to receive=true, toAccount=0 and type=0, and type 0 is rejected
        // just below.
        receive = super.getIntent().getBooleanExtra("receive", true);
        toAccount = super.getIntent().getLongExtra("toAccount", 0);
        chatType = super.getIntent().getIntExtra("type", 0);

        Log.d(TAG, "【VV】" + "@@@ myAccount=" + AccountManager.myAccount
                + ",toAccount=" + toAccount + ",mReceive=" + receive
                + ",chatType=" + chatType);

        // Only 1 (voice) and 2 (video) are accepted; anything else shows a toast and calls
        // finish().
        if (chatType != 2 && chatType != 1) {
            WidgetUtils.showToast(this, "无效的通话方式！", ToastType.ERROR);
            Log.e(TAG, "无效的通话方式，chatType=" + chatType);
            finish();
        }

        // Friends are keyed by the account's decimal string, e.g. 10086 becomes "10086".
        friend = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(toAccount+"");
        if (friend==null) {
            WidgetUtils.showToast(this, "无效的好友信息！", ToastType.ERROR);
            Log.e(TAG, "无效的好友信息，toFriend=" + friend);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "VideoChatActivity.onDestroy begin");

        // When p2pController exists, the listener is removed and the call is closed with whatever
        // chatType the last mode switch left.
        if (p2pController != null) {
            p2pController.unRegistryRequestEventListener(this);
            if (chatType == 2) {
                p2pController.closeAction(AccountManager.myAccount, toAccount, 2);
            } else if (chatType == 1) {
                p2pController.closeAction(AccountManager.myAccount, toAccount, 1);
            }
        }
        // 释放资源
        release();
        // Cleared even when onCreate returned early, so isActive() reports false after any
        // destroy.
        active = false;
        // The timer is null when onCreate returned before initViews because friend was missing.
        if (this.timer != null) {
            this.timer.stop();
        }

        super.onDestroy();
        Log.d(TAG, "VideoChatActivity.onDestroy end");
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        this.paused = true;
        super.onPause();
        // Mirrors setCurrentActivity(this) in onResume, so the app component only points at this
        // screen while it is resumed.
        MyApplication.getInstance().getAppComponent().setCurrentActivity(null);
        this.wakeLock.release();
    }

    @Override
    public void onReceiveEvent(int event, long userId, byte[] data) {
        // Events that arrive while paused are lost and are not replayed on resume.
        if (paused) {
            return;
        }

        // The event code becomes msg.what, and the sender and payload go into the bundle as
        // fromAccount and detail; handleMessage reads only fromAccount.
        Message msg = new Message();
        msg.what = event;
        Bundle bundle = new Bundle();
        bundle.putLong("fromAccount", userId);
        bundle.putByteArray("detail", data);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        this.paused = false;

        this.startOrientationListener();

        super.onResume();
        MyApplication.getInstance().getAppComponent().setCurrentActivity(this);
        // 让屏幕唤醒
        this.wakeLock.acquire();
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructed the activity.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handler.handleMessage|current thread=" + Thread.currentThread());
            long fromAccount = msg.getData().getLong("fromAccount", 0);
            switch (msg.what) {
                // Events 7 and 8 both start audio and clear the mic and sound flags; only case 7
                // checks myController for null first.
                case 7:
                    if (myController != null) {
                        audioStart();
                        myController.mMicphone = false;
                        myController.mSound = false;
                    } else {
                        Log.e(TAG, "》myController为Null？？");
                    }
                    break;
                case 8:
                    audioStart();
                    myController.mMicphone = false;
                    myController.mSound = false;
                    break;
                // Events 10 and 11 close the screen; the other listed events are only logged.
                case 10:
                    Log.d(TAG, fromAccount + "拒绝了视频请求！");
                    VideoActivityNew.this.finish();
                    break;
                case 11:
                    Log.d(TAG, fromAccount + "拒绝了语音请求！");
                    VideoActivityNew.this.finish();
                    break;
                case 18:
                    Log.d(TAG, fromAccount + "关闭了语音通话！");
                    break;
                case 30:
                    Log.d(TAG, fromAccount + "已切换到视频通话！");
                    break;
                case 29:
                    Log.d(TAG, fromAccount + "已切换到语音通话！");
                    break;
                case -2:
                    Log.d(TAG, "【VV】" + "与对方连接建立失败，通话结束...");
                    break;
                case 13:
                    Log.d(TAG, fromAccount + "暂停了视频！");
                    break;
                case 14:
                    Log.d(TAG, fromAccount + "已继续视频！");
                    break;
                case 15:
                    Log.d(TAG, fromAccount + "关闭了视频通话！");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 显示状态文字，并可选地弹出提示和播放提示音。
     */
    public void showStatus(String text, boolean showToast, boolean playSound) {
        // Requires initViews to have run, since hintView is looked up there.
        hintView.setText(text);
        if (showToast) {
            WidgetUtils.showToast(this, text, ToastType.INFO);
        }
        if (playSound) {
            SoundPlayer.playPlayEndSound(this);
        }
    }

}
