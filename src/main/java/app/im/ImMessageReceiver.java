/*
 * Receives IM data and SDK events and routes them. onReceiveMessage picks a handler in
 * ImCommandHandler by the integer type and passes in the registered observers for call-related
 * types, logging and swallowing any exception. onReceiveEvent packs an SDK event into a Message
 * and posts it to a Handler. That Handler, for event codes 1 and 2, reads the caller account and
 * notifies the video or voice agree observer. Observers start null and are set through the
 * setters; the agree paths only log when theirs is null.
 */
package app.im;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.callback.MessageCallback;
import app.intent.NotificationHelper2;

import com.vc.sdk.iface.IReceiveEventListener;

import java.util.Observer;

public class ImMessageReceiver implements MessageCallback, IReceiveEventListener
{
    private static final String TAG = "ImMessageReceiver";

    /** typeu=17 的观察者 */
    private Observer typeSeventeenObserver = null;
    /** 实时视频聊天“同意”指令的观察者，也用于typeu=20 */
    private Observer videoCallOutObserver = null;
    /** 实时语音聊天“同意”指令的观察者，也用于typeu=34 */
    private Observer realTimeVoiceCallOutObserver = null;
    /** typeu=32 的观察者 */
    private Observer typeThirtyTwoObserver = null;
    /** typeu=18 的观察者 */
    private Observer typeEighteenObserver = null;
    /** typeu=3 的观察者 */
    private Observer typeThreeObserver = null;
    /**
     * Second observer for type 3, passed together with typeThreeObserver.
     */
    private Observer typeThreeSecondObserver = null;

    /** typeu=31 的观察者 */
    private Observer typeThirtyOneSecondObserver = null;
    /**
     * Main observer for type 31, passed together with typeThirtyOneSecondObserver.
     */
    private Observer typeThirtyOneObserver = null;

    private Context context = null;

    public ImMessageReceiver(Context context)
    {
        this.context = context;
    }

    /**
     * 收到了来自对方的实时语音聊天同意指令时的处理。
     *
     */
    private void notifyRealTimeVoiceAgree(String uid)
    {
        // A null uid returns silently; otherwise uid is used only in the log line.
        if (null == uid) {
            return;
        }

        if (realTimeVoiceCallOutObserver != null)
        {
            // The observer receives 1 as its data argument.
            realTimeVoiceCallOutObserver.update(null, 1);
        }
        else
        {
            Log.d(TAG, "收到了来自" + uid + "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
        }
    }

    /**
     * 收到了来自对方的实时视频聊天同意指令时的处理。
     */
    private void notifyVideoAgree(String uid)
    {
        // Same checks as the voice case; reached from message type 19 and from event code 1.
        if (null == uid) {
            return;
        }

        if (videoCallOutObserver != null)
        {
            videoCallOutObserver.update(null, 1);
        }
        else
        {
            Log.d(TAG, "收到了来自" + uid + "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
        }
    }

    /**
     * Built with the looper of the thread that constructs this receiver, so handleMessage runs on
     * that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message m){

            Bundle bundle = m.getData();
            // Defaults to 0 when the key is absent, and 0 is then treated as invalid below.
            long callerId = bundle.getLong("fromAccount", 0);

            // Other event codes are ignored, and the detail bytes are never read here.
            switch (m.what){
                case 1:// 对方同意了实时视频聊天
                {
                    System.out.println("NTMD:2\u540c\u610f\u4e86\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");

                    Log.d(TAG, "《VV》《VEDEO》收到来自" + callerId +"的实时视频聊天\"同意\"指令。。。");
                    // A non-zero account is turned into a decimal string uid, for example 10086
                    // becomes "10086".
                    if (0 != callerId)
                    {
                        String callerUid = String.valueOf(callerId);
                        ImMessageReceiver.this.notifyVideoAgree(callerUid);
                    }
                    else
                    {
                        Log.e(TAG, "《VV》《VEDEO》收到来自" + callerId +"的实时视频聊天\"同意\"指令，可是fromAccount=0！");
                    }
                }
                    break;
                case 2:// 对方同意了实时语音聊天
                {
                    Log.d(TAG, "《VV》《VOICE》收到来自" + callerId +"的实时语音聊天\"同意\"指令。。。");
                    // Voice agreement reaches notifyRealTimeVoiceAgree only through this event
                    // path, not through onReceiveMessage.
                    if (0 != callerId)
                    {
                        String callerUid = String.valueOf(callerId);
                        ImMessageReceiver.this.notifyRealTimeVoiceAgree(callerUid);
                    }
                    else
                    {
                        Log.e(TAG, "《VV》《VOICE》收到来自" + callerId +"的实时语音聊天\"同意\"指令，可是fromAccount=0！");
                    }
                }
                    break;

            }
        }
    };

    /**
     * 按typeu分发IM通道收到的数据。
     *
     * @param fingerPrintOfProtocal 该条消息的协议指纹
     * @param fromId 发送方的uid
     * @param dataContent 消息内容
     * @param type 消息类型（typeu）
     */
    @Override
    public void onReceiveMessage(String fingerPrintOfProtocal, String fromId, String dataContent, int type)
    {
        try {

            Log.d(TAG, "[typeu=" + type + "] IM通道收到来自对象" + fromId + "的数据dataContent=" + dataContent +
                    "，fingerPrintOfProtocal=" + fingerPrintOfProtocal);
            // Types are checked in turn; the order of checks does not matter because each type
            // value appears only once.
            if (type == 1) {
                ImCommandHandler.handleFriendOnline(context, dataContent);
            } else if (type == 2)
            {
                ImCommandHandler.handleFriendOffline(dataContent);
            }
            else if (type == 43) {
                ImCommandHandler.handleGuestMessage(context, fingerPrintOfProtocal, dataContent);
            }

            // 45：群聊消息
            else if (type == 45) {
                ImCommandHandler.handleGroupChatMessage(context, fingerPrintOfProtocal, dataContent);
            }

            else if (type == 46) {
                ImCommandHandler.handleGroupInvitationAccepted(context, dataContent);
            }

            else if (type == 47) {
                ImCommandHandler.handleGroupSystemMt47(context, fromId, dataContent);
            }

            else if (type == 48) {
                ImCommandHandler.handleGroupSystemMt48(context, fromId, dataContent);
            }

            else if (type == 49) {
                ImCommandHandler.handleGroupSystemMt49(context, fromId, dataContent);
            }

            else if (type == 50) {
                ImCommandHandler.handleGroupSystemMt50(context, fromId, dataContent);
            }

            else if (type == 51) {
                ImCommandHandler.handleGroupNameChanged(context, dataContent);
            }

            else if (type == 6) {
                // Type 6 logs the raw content at error level before showing the notification.
                Log.e(TAG, dataContent);
                NotificationHelper2.showFriendResponseErrorNotification(context, dataContent);
            }

            else if (type == 7) {
                ImCommandHandler.handleFriendRequest(context, dataContent);
            }

            else if (type == 10) {
                ImCommandHandler.handleFriendRequestAccepted(context, dataContent);
            }

            else if (type == 12) {
                ImCommandHandler.handleFriendRequestRejected(context, dataContent);
            }

            else if (type == 14) {
                ImCommandHandler.handleVideoChatEnd(context, dataContent);
            }
            else if (type == 15) {
                ImCommandHandler.handleVideoChatToAudioOnly(context, dataContent);
            }
            else if (type == 16) {
                ImCommandHandler.handleVideoChatToVideo(context, dataContent);
            }

            else if (type == 17) {
                // Types 17, 18 and 20 each pass their observer, and type 20 shares the video agree
                // observer.
                ImCommandHandler.handleVideoCallRequest(context, dataContent, this.typeSeventeenObserver);
            }
            else if (type == 18) {
                ImCommandHandler.handleVideoCallCancel(context, dataContent, this.typeEighteenObserver);
            }
            else if (type == 20) {
                ImCommandHandler.handleVideoCallRejected(context, dataContent, this.videoCallOutObserver);
            }
            // 收到对方发回的"同意实时视频聊天请求"
            else if (type == 19) {
                // For type 19 the raw dataContent is used as the uid, so the only check is that it
                // is non-null.
                notifyVideoAgree(dataContent);
            }
            else if (type == 35) {
                ImCommandHandler.handleVoiceChatEnd(context, dataContent);
            }
            else if (type == 34) {
                // Type 34 uses the same observer as voice agreement.
                ImCommandHandler.handleVoiceCallRejected(context, dataContent, this.realTimeVoiceCallOutObserver);
            }

            else if (type == 31) {
                // Type 31 is the only type besides 3 that receives two observers.
                ImCommandHandler.handleVoiceCallRequest(context, dataContent, this.typeThirtyOneObserver, this.typeThirtyOneSecondObserver);
            }
            else if (type == 32) {
                ImCommandHandler.handleVoiceCallCancel(context, dataContent, this.typeThirtyTwoObserver);
            }

            else if (type == 3) {
                ImCommandHandler.handleOneToOneMessage(
                        context,
                        fromId,
                        fingerPrintOfProtocal,
                        dataContent,
                        typeThreeObserver,
                        typeThreeSecondObserver);
            } else {
                // Unknown types are only logged and cause no other effect.
                Log.e(TAG, "【非法】来自" + fromId + "的未定义typeu=" + type + "数据包，无法继续处理，请核实协议定义！！！");
            }

        } catch (Exception e) {
            // Any exception from a handler is logged as a warning and swallowed, so the caller
            // always sees a normal return.
            Log.w(TAG, e);
        }
    }

    /**
     * Errors are logged only; no observer is notified.
     */
    @Override
    public void onError(int errorCode, String errorMsg)
    {
        Log.e(TAG, "收到了服务端返回的错误信息：errorCode=" + errorCode +", errorMsg=" + errorMsg);
    }

    /**
     * Each setter replaces the stored observer, and passing null turns off that callback.
     */
    public void setTypeThirtyTwoObserver(Observer typeThirtyTwoObserver) {
        this.typeThirtyTwoObserver = typeThirtyTwoObserver;
    }

    public void setRealTimeVoiceCallOutObserver(Observer realTimeVoiceCallOutObserver) {
        this.realTimeVoiceCallOutObserver = realTimeVoiceCallOutObserver;
    }

    public void setTypeThirtyOneSecondObserver(Observer typeThirtyOneSecondObserver) {
        this.typeThirtyOneSecondObserver = typeThirtyOneSecondObserver;
    }

    public void setTypeThirtyOneObserver(Observer typeThirtyOneObserver) {
        this.typeThirtyOneObserver = typeThirtyOneObserver;
    }

    public void setTypeThreeSecondObserver(Observer typeThreeSecondObserver) {
        this.typeThreeSecondObserver = typeThreeSecondObserver;
    }

    public void setTypeThreeObserver(Observer typeThreeObserver) {
        this.typeThreeObserver = typeThreeObserver;
    }

    public void setTypeEighteenObserver(Observer typeEighteenObserver) {
        this.typeEighteenObserver = typeEighteenObserver;
    }

    public void setVideoCallOutObserver(Observer videoCallOutObserver) {
        this.videoCallOutObserver = videoCallOutObserver;
    }

    public void setTypeSeventeenObserver(Observer typeSeventeenObserver) {
        this.typeSeventeenObserver = typeSeventeenObserver;
    }

    /**
     * 把收到的事件转到handler所在线程处理。
     */
    @Override
    public void onReceiveEvent(int event, long fromAccount, byte[] message) {
        // The event code becomes msg.what, which handleMessage switches on, for example 1 for
        // video agreement and 2 for voice.
        Message msg = new Message();
        msg.what = event;
        Bundle bundle = new Bundle();
        bundle.putLong("fromAccount", fromAccount);
        // The event bytes travel with the message under "detail", but the handler reads only
        // "fromAccount".
        bundle.putByteArray("detail", message);
        msg.setData(bundle);
        // Returns at once; handleMessage runs later on the handler's looper thread.
        handler.sendMessage(msg);
    }

}
