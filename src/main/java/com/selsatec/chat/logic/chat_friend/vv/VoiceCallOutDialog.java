/*
 * Shows an outgoing voice call screen for one peer, sends the call request in the background and
 * waits for the peer's answer. onCreate inflates the views, registers a P2P request listener,
 * starts the ring tone and sends the request, then attaches an observer that receives the peer's
 * answer as an Integer. Every way out ends in endCall or endCallQuietly, which detach the
 * observer, release the listener, timer and ring player, and close the dialog; only endCall also
 * sends a cancel command. Subclasses decide what accepting or rejecting means through onAccepted
 * and onRejected.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BackgroundTask;
import app.common.TimeoutTimer;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.chat.dispatch.ChatNavigator;
import app.chat.dispatch.CommandUtils;
import app.intent.SoundPlayer;
import app.voip.VoipManager;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract so that each user of the dialog supplies onAccepted and onRejected, while the dialog
 * itself drives the request lifecycle.
 */
public abstract class VoiceCallOutDialog
        extends Dialog
{
    // 日志用TAG
    private static final String TAG = "VoiceCallOutDialog";
    // 本dialog依附的actvity
    private Activity activity = null;
    // 被申请的人UID
    private String peerId = null;
    // 昵称控件
    private TextView nicknameView = null;
    // “结束通话”按钮控件
    private View endButton = null;
    // 头像控件
    private ImageView avatarView = null;
    // 拨号铃声播放器
    private MediaPlayer ringPlayer = null;
    
    public VoiceCallOutDialog(Activity activity, String peerId)
    {
        // Only the theme is set here; the views are not built until onCreate runs.
        super(activity, R.style.voice_call_dialog);
        this.activity = activity;
        this.peerId = peerId;
    }
    
    /**
     * 初始化控件引用，为之实现内容等。
     * <p>
     * <b>注：</b>此方法必须在{@link #onCreate(Bundle)}中被调用。
     */
    private void initViews()
    {
        // Inflation must come first, because bindEndButton attaches its click listener to the
        // endButton found during inflation.
        inflateViews();
        bindEndButton();
    }
    
    private void inflateViews()
    {
        setContentView(R.layout.voice_call_out_dialog);
        // Touching outside must not close the dialog, since any close goes through the overridden
        // dismiss and cancels the call request.
        this.setCanceledOnTouchOutside(false);
        
        // 信息展现控件的引用
        nicknameView = (TextView) this
                .findViewById(R.id.chatting_real_time_voice_request_out_dialog_nickNameView);
        endButton = (ViewGroup) this
                .findViewById(R.id.chatting_real_time_voice_request_out_dialog_end_btn);
        avatarView = (ImageView) this
                .findViewById(R.id.chatting_real_time_voice_request_out_dialog_target_avatarView);
        
        // When the peer is not found among friends, the avatar and nickname views keep their
        // layout defaults.
        UserEntity u = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(peerId);
        if(u != null)
        {
            AvatarLoader.loadAvatar(activity, u.getUser_uid(), u
                    .getUserAvatarFileName(), avatarView, 50,
                    R.drawable.default_avatar_yuan_100_3x, true, false);
            nicknameView.setText(u.getNickname());
        }
        // 请求服务器端转送过程中的监听器
        requestListener = new VideoCallOutActivity.P2pEventListener(activity);
        // The listener created just above is registered with the P2P layer here and stays
        // registered until release removes it.
        VoipManager.getInstance(activity).getP2P()
                .registryRequestEventListener(requestListener);
        
        // 播放拨号铃声
        ringPlayer = SoundPlayer.playCallingSecondary(activity, peerId);
        
        // The request goes out only after the listener is registered and the ring has started.
        sendRequest();
    }
    
    /**
     * 取消语音聊天请求。
     * 
     * @param notifyPeer
     *            true表示通知对方此次语音聊天已被取消，否则不通知
     */
    private void cancelRequest(final boolean notifyPeer)
    {
        new BackgroundTask()
        {
            @Override
            protected void onPostExecute(Object result)
            {
                handleResult((Integer) result);
            }
            
            @Override
            protected Integer doInBackground(Object... params)
            {
                int code = -1;
                // Runs off the main thread; the returned code is read in onPostExecute, where 0
                // means the cancel was sent.
                code = CommandUtils.sendVoiceCallCancel(activity, peerId,
                        MyApplication.from(activity).getAppComponent().getLocalUserInfo().getUser_uid());
                return code;
            }
            
            protected void handleResult(Integer code)
            {
                // Only a code of 0 counts as success; any other value, including the -1 default,
                // takes the warning branch.
                if(code == 0)
                {
                    showToast(activity
                            .getString(R.string.real_time_chat_request_canceled));
                    if(notifyPeer)
                    {
						// This record with VoipRecordMeta(0, 0) is sent only when notifyPeer is
						// true, as from dismiss via endCall(true), but not after a timeout, which
						// already sent its own record.
						ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerId, null, new VoipRecordMeta(0, 0), null);
                    }
                }
                else
                {
                    // The failure is logged under VideoCallOutActivity's class name rather than
                    // TAG.
                    Log.w(VideoCallOutActivity.class.getSimpleName(),
                            "Canceled request is failed to send.");
                    WidgetUtils
                            .showToast(activity,
                                    activity.getString(R.string.real_time_chat_request_canceled_request_send_faild),
                                    WidgetUtils.ToastType.WARN);
                }
            }
        }.execute();
    }
    
    /**
     * 发出语音聊天请求。
     */
    private void sendRequest()
    {
        new BackgroundTask()
        {
            @Override
            protected void onPostExecute(Object result)
            {
                handleResult((Integer) result);
            }

            @Override
            protected Integer doInBackground(Object... params)
            {
                int code = -1;
                // The local user's uid is taken from the app component; the last two arguments are
                // passed as false and -1.
                code = CommandUtils.sendVoiceCallRequest(activity, peerId,
                        MyApplication.from(activity).getAppComponent().getLocalUserInfo().getUser_uid(),
                        false, -1);
                return code;
            }
            
            protected void handleResult(Integer code)
            {
                // On success nothing changes on screen; the dialog keeps waiting for
                // responseObserver to receive the peer's answer.
                if(code == 0)
                {
                    Log.d(TAG, "Request has been sent out,please wait...");
                }
                else
                {
                    showToast(activity
                            .getString(R.string.real_time_chat_request_send_faild));
                    // dismiss goes through endCall(true), so a failed request still triggers a
                    // cancel command and, if that succeeds, a record to the peer.
                    dismiss();
                }
            }
        }.execute();
    }
    
    /**
     * Receives the peer's answer once attachResponseListener has set it on the IM message
     * receiver: 0 means refused, 1 means agreed, anything else is unexpected.
     */
    private Observer responseObserver = new Observer()
    {
        @Override
        public void update(Observable o, Object data)
        {
            // 此数据代表请求是否被对方同意
            Integer realCode = (Integer) data;
            // 请求被对方拒绝
            if(realCode == 0)
            {
                showToast(activity
                        .getString(R.string.real_time_chat_request_be_refused));
                onRejected();
                // endCallQuietly closes without a cancel command, because the peer has already
                // answered.
                endCallQuietly();
            }
            // 请求被对方同意
            else if(realCode == 1)
            {
                showToast(activity
                        .getString(R.string.real_time_chat_request_be_agree));
                Log.d("BBBBBBBB", "好友同意了你的实时语音聊天请求！");
                // onAccepted runs before the listener, timer and ring player are released, so the
                // subclass sees the dialog still open.
                onAccepted();
                endCallQuietly();
            }
            // 未知参数
            else
            {
                WidgetUtils.showAlertDialog(activity, MessageFormat
                        .format("Obtained the feedback,but responseCode={0},unkown parameter!",
                                data));
                // An unknown code closes through dismiss, which also sends a cancel command to the
                // peer.
                dismiss();
            }
        }
    };
    
    // 定义计时器,计划任务
    private TimeoutTimer timeoutTimer = new TimeoutTimer(
            30000)
    {
        // Called by the timer built with 30000; release cancels this timer and clears the field.
        @Override
        protected void onTimeout()
        {
            // The timeout writes a record with VoipRecordMeta(0, 2), then endCall(false) sends the
            // cancel command without adding a second record.
            ChatNavigator.sendVoipRecord(MyApplication.getInstance(), 0, peerId, null, new VoipRecordMeta(0, 2), null);
            
            String timeoutToastMSG = activity
                    .getString(R.string.real_time_chat_request_timeout);
            // 本地提示
            WidgetUtils.showToastLong(activity, timeoutToastMSG, WidgetUtils.ToastType.WARN);
            
            endCall(false);
        }
    };
    
    /**
     * 被请求对方同意了！
     */
    protected abstract void onAccepted();
    
    /**
     * 请求被对方拒绝或本方主动结束时调用。
     */
    protected abstract void onRejected();
    
    /**
     * 释放平台资源，如定时器等。
     * 
     * @param accepted
     *            true表示请求已被接受，否则请求被取消。只有该参数为false时本方法才会自动相对方发送被取消的通知。
     * @param notifyPeer
     *            取消请求成功后是否另外发消息通知对方
     */
    public void release(boolean accepted, boolean notifyPeer)
    {
        // 清除语音聊天请求的监听器
        VoipManager.getInstance(activity).getP2P()
                .unRegistryRequestEventListener(requestListener);
        
        // 取消定时器
        if(timeoutTimer != null)
        {
            timeoutTimer.cancel();
            // Clearing the field means a repeated release skips the timer instead of cancelling it
            // again.
            timeoutTimer = null;
        }
        
        try
        {
            // Errors from stop, such as a player in an invalid state, are only logged so the rest
            // of release still runs.
            if(ringPlayer != null)
                // 停止播放拨号铃声
                ringPlayer.stop();
        }
        catch (Exception e)
        {
            // 停止播放失败时忽略之就可以了
            Log.w(TAG, e);
        }
        
        // 如果是请求者发起取消的，本地需要发消息给对方通知对方此次请求已被取消
        if(accepted == false)
        {
            // Only accepted == false sends a cancel; endCallQuietly passes true because the peer
            // has already answered.
            cancelRequest(notifyPeer);
        }
    }
    
    protected void detachResponseListener()
    {
        // Clearing the observer stops further answers reaching responseObserver once the dialog
        // starts closing.
        MyApplication.from(activity).getAppComponent().getImMessageReceiver().setRealTimeVoiceCallOutObserver(null);
        
        // 会话步骤控制：标记下当前会话状态
        if(requestListener != null)
        {
            // 标记当前会话是暂停状态
            requestListener.setPaused(true);
        }
    }
    
    /**
     * Every close, including a back press or the end button, goes through endCall(true); the real
     * close is super.dismiss inside endCall.
     */
    @Override
    public void dismiss()
    {
        // 强行结束此会话
        this.endCall(true);
    }
    
    /**
     * Null until inflateViews creates it in onCreate; attach and detach check for null, while
     * release hands it to the P2P layer as it is.
     */
    private VideoCallOutActivity.P2pEventListener requestListener = null;

    protected void attachResponseListener()
    {
        // Attached after initViews, so requestListener already exists and is marked not paused
        // again.
        MyApplication.from(activity).getAppComponent().getImMessageReceiver().setRealTimeVoiceCallOutObserver(responseObserver);
             // 会话步骤控制：标记下当前会话状态
        if (requestListener != null)
        {
            // 再度标记当前会话是非暂停状态
            requestListener.setPaused(false);
        }
    }
    
    /**
     * 结束当前这次语音聊天。
     */
    protected void endCall(boolean notifyPeer)
    {
        // 清除语音聊天请求的监听器
        detachResponseListener();
        
        // 释放定时器等资源
        this.release(false, notifyPeer);
        
        // super.dismiss is called directly because this class's own dismiss would loop back into
        // endCall.
        super.dismiss();
    }
    
    public void endCallQuietly()
    {
        // 清除语音聊天请求的监听器
        detachResponseListener();
        
        // 释放定时器等资源
        this.release(true, false);
        
        super.dismiss();
    }
    
    protected void bindEndButton()
    {
        endButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 本方主动结束语音聊天
                onRejected();
                // onRejected runs first, then dismiss cancels the request and notifies the peer.
                dismiss();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 初始化视图
        this.initViews();
        
        // A failure to set the window flag is only logged, so the observer is still attached
        // below.
        try
        {
            // 允许窗口布局超出屏幕边界
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        catch (Exception e)
        {
            Log.w(TAG, e);
        }
        
        // 附加请求相关的观察者
        attachResponseListener();
    }
    
    /**
     * 用来展示提示信息。
     * 
     * @param message
     *            提示语信息
     */
    public void showToast(String message)
    {
        // Every message shown through this method is preceded by the end sound.
        SoundPlayer.playPlayEndSound(activity);
       WidgetUtils.showToast(activity, message, WidgetUtils.ToastType.INFO);
    }
    
}
