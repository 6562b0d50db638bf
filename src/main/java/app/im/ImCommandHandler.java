/*
 * Turns incoming IM commands into local state changes and alerts for the user, with one static
 * handler for each kind of command. Every handler takes the shared AppComponents from
 * MyApplication and parses its payload, either with Gson or with CommandUtils. It then updates the
 * friend, friend-request or group providers and shows a notification or system message, or
 * forwards the event to an Observer the caller supplies. Call handlers act on the screen returned
 * by getCurrentCall or on the given observers, and fall back to notifications when the app has no
 * active activities or no observer is set. Group handlers first resolve the target gid to the
 * world channel or a locally known group, and drop the message when neither matches.
 */
package app.im;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.logic.chat_friend.gift.GiftManager;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftInPackageMeta;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.CMDBody4GroupNameChangedNotification;
import com.selvanor.chat.im.dto.CMDBody4MyselfBeInvitedGroupResponse;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.MsgBody4Guest;
import com.selvanor.chat.im.dto.MsgBodyRoot;
import com.google.gson.Gson;

import app.config.AppComponents;

import com.selsatec.chat.logic.chat_friend.vv.VideoActivityNew;

import app.chat.dispatch.ChatNotifier;
import app.chat.dispatch.CommandUtils;

import app.intent.BroadcastHelper;
import app.intent.NotificationHelper2;
import app.intent.SoundPlayer;

import chat.group.notice.GroupSystemMessages;

import chattask.OfflineMessageLoader;

import util.StringUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * IM指令处理者。
 */
public abstract class ImCommandHandler {
    /**
     * Log tag shared by every handler in this class.
     */
    private final static String TAG = "ImCommandHandler";

    /** 群名被修改的通知 */
    public static void handleGroupNameChanged(Context context, String cmd)  {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();

        // Gson returns null when cmd is null or empty, so the logging line below guards for null
        // before calling toString.
        CMDBody4GroupNameChangedNotification cmd4gr = new Gson()
                .fromJson(cmd, CMDBody4GroupNameChangedNotification.class);
        Log.d(TAG, cmd4gr != null ? cmd4gr.toString() : null);

        String gid = cmd4gr.getGid();

        // Only groups already in the local provider are renamed; a gid the provider does not know
        // ends in the warning branch and nothing is shown.
        GroupEntity ge = appComponents.getGroupsProvider().findGroup(gid);
        if(ge != null) {
            // 更新本地群名称
            if(!StringUtils.isEmpty(cmd4gr.getNnewGroupName(), true))  {
                // The entity is changed in place, so the system message and broadcast below both
                // carry the new name. An empty new name leaves the stored name as it was, and both
                // still go out.
                ge.setG_name(cmd4gr.getNnewGroupName());
            }


            // 显示Notification
            String notificationContent = cmd4gr.getNotificationContent();
            // Writes the server-supplied notification text into the group's message list under the
            // group's id and current name.
            GroupSystemMessages.sendGroupSystemMessage(context
                    , ge.getG_id(), ge.getG_name(), notificationContent
                    , 0
                    , true, true);
            // The broadcast tells any listening screens about the rename; it is sent only after
            // the entity has been updated.
            BroadcastHelper.sendGroupNameChanged(MyApplication.getInstance(), ge.getG_id(), ge.getG_name());
        }
        else {
            Log.w(TAG, "来自gid=" + gid + "的群名被改通知，但ge==null，本条通知将被忽略！！");
        }
    }

    /**
     * 好友上线通知指令。
     *
     * 注意：本方法里有个关键步骤：需要更新本地好友信息中的 “在线/离线”状态！
     *
     *  @param context  context
     * @param changeOnlineForUid 状态变化的目标用户uid
     * */
    public static void handleFriendOnline(Context context, String changeOnlineForUid) {
        // Marking the friend online only works for a uid in the friend list. For any other uid
        // that step is skipped, but the offline message loader below still runs for that uid.
        UserEntity ue = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(changeOnlineForUid);
        if(ue != null){
            // 更新用户的在线状态为在线
            ue.online();
        }

        // 实时同步好友的未发送消息
        new OfflineMessageLoader(context).execute(changeOnlineForUid);
    }

    /**
     * 好友下线通知指令。
     *
     * @param changeOfflineForUid 状态变化的目标用户uid
     * */
    public static void handleFriendOffline(String changeOfflineForUid) {
        // An unknown uid is ignored without logging; only a listed friend's status is set to
        // offline.
        UserEntity ue = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(changeOfflineForUid);
        if(ue != null){
            // 更新用户的在线状态为离线
            ue.offline();
        }
    }

    /**
     * 一对一的聊天会话消息
     *
     * @param context  context
     * @param fromUserId 消息发送者UID
     * @param messageId 消息id
     * @param one2oneChatMsgJson 消息内容
     * */
    public static void handleOneToOneMessage(Context context
            , String fromUserId, String messageId
            , String one2oneChatMsgJson
            , final Observer newMessageObserver
            , final Observer chatPageNewMessageSendOrReceivedObserver) {

        // Messages from senders outside the friend list are dropped with a warning. The friend
        // entity also supplies the display name used in every notification below.
        UserEntity ue = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(fromUserId);
        if(ue != null)
        {
            // A null parse result drops the message silently, with no warning logged.
            MsgBodyRoot msgBody = MsgBodyRoot.parseFromSender(one2oneChatMsgJson);

            if(msgBody != null) {
                // 礼物消息（类型3）
                if (msgBody.getTy() == 3) {
                    // For type 3 the m field carries the gift id, which is later looked up in the
                    // gifts metadata.
                    final String giftId = msgBody.getM();
                    // The chat entry is shown at once, before any gift data is loaded. The three
                    // observers are told about the gift only later, from the load task's callback.
                    ChatNotifier.showChatMessage(context,
                            0,
                            messageId,
                            fromUserId,
                            ue.getNickNameWithRemark(),
                            msgBody.getTy(),
                            msgBody.getM(),
                            0,
                            true, true,
                            msgBody
                            );

                    // 本地礼物数据处理
                    GiftInPackageMeta packageMeta = GiftManager.getInstance().getPackageMeta(false, context);
                    // The screen that watches received gifts (gift panel, friend list), if one is showing.
                    final Observer giftsObserver = MyApplication.getInstance().getAppComponent().getGiftsProvider().getGiftReceivedObserver();
                    // Two paths are possible. If the package metadata was never loaded, it is
                    // loaded in full and the observers are then notified. If it was loaded, only
                    // the gifts metadata is fetched, and the new gift is added to the package
                    // before the observers are notified.
                    if(!packageMeta.isHasLoaded()) {
                        // Completion callback for PackageMetaLoadTask. No receivedNewGift call is
                        // made on this path; the observers get packageMeta exactly as the load
                        // task leaves it.
                        Observer ob = new Observer() {
                            @Override
                            public void update(Observable observable, Object arg) {
                                // Each of the up to three observers gets the same Object[]{giftId,
                                // packageMeta} pair, and any null observer is skipped.
                                if(newMessageObserver != null) {
                                    newMessageObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                                if(chatPageNewMessageSendOrReceivedObserver != null) {
                                    chatPageNewMessageSendOrReceivedObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                                if(giftsObserver != null) {
                                    giftsObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                            }
                        };
                        // The task runs without a progress indicator and is handed both the
                        // package metadata to fill and the callback above.
                        new GiftManager.PackageMetaLoadTask(context).setShowProgress(false)
                                .execute(packageMeta, ob);
                    }
                    else {
                        Observer ob = new Observer() {
                            @Override
                            public void update(Observable observable, Object arg) {
                                // The arg is cast to GiftsMeta, so the load task must deliver a
                                // GiftsMeta as its update argument, or the cast throws.
                                GiftsMeta giftsMeta = (GiftsMeta)arg;
                                Gift gift = giftsMeta.getGift(giftId);
                                // The gift found by id in the gifts catalogue is recorded in the
                                // local package before the observers read packageMeta.
                                packageMeta.receivedNewGift(gift);

                                if(newMessageObserver != null) {
                                    newMessageObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                                if(chatPageNewMessageSendOrReceivedObserver != null) {
                                    chatPageNewMessageSendOrReceivedObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                                if(giftsObserver != null) {
                                    giftsObserver.update(observable, new Object[]{giftId, packageMeta});
                                }
                            }
                        };
                        // The current gifts metadata, taken with getGiftsMeta(false), is passed to
                        // the task, which calls back into the observer above.
                        new GiftManager.GiftsMetaLoadTask(context).setShowProgress(false)
                                .execute(GiftManager.getInstance().getGiftsMeta(false), ob);
                    }
                }
                else {
                    // Every non-gift type is only displayed; no observers are notified here.
                    ChatNotifier.showChatMessage(context,
                            0,
                            messageId,
                            fromUserId,
                            ue.getNickNameWithRemark(),
                            msgBody.getTy(),
                            msgBody.getM(),
                            0,
                            true, true,
                            msgBody);
                }
            }
        }
        else {
            // Covers only the unknown-sender case; unparsable bodies are dropped earlier without a
            // log.
            Log.w(TAG, "来自userid="+fromUserId+"的一对一聊天消息虽收到，但此此人不在好友列表中，本条消息处将被忽略！");
        }
    }

    /**
     * 加好友请求。
     *
     * @param jsonFormatNewFriendIntroduce 加好友发起人的用户信息（JSON）
     * */
    public static void handleFriendRequest(Context context
            , String jsonFormatNewFriendIntroduce) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson gson = new Gson();
        // The payload is the requesting user's profile; a null parse result would fail on the log
        // line that follows.
        UserEntity ue4Joker = gson.fromJson(jsonFormatNewFriendIntroduce, UserEntity.class);
        Log.d(TAG, "收到了来自" + ue4Joker.getNickname() + "("+ue4Joker.getUser_uid()+")的加好友请求！！！");

        NotificationHelper2.showAddFriendRequestNotification(context
                , ue4Joker);

        // 显示到“新好友”列表里
        long longServerTime = StringUtils.parseLong(ue4Joker.getEx10());
        // The request time comes from the profile's ex10 field, parsed as a long, so a sender that
        // leaves ex10 out still gets the value StringUtils.parseLong returns for it. The entry is
        // keyed by the sender's uid.
        appComponents.getFriendRequestsProvider().addRequest(
                ue4Joker.getUser_uid()
                , ue4Joker.getNickname()
                , longServerTime
                , 1
                , true
                , true);
        // Turns the badge on so the pending request stays visible after the notification is
        // dismissed.
        appComponents.getBadgeManager().setBadgeVisible(true);
    }

    /**
     * 新好友添加成功消息。
     *
     * @param agreeedUserForUserJSON 新好友的用户信息（JSON）
     * */
    public static void handleFriendRequestAccepted(Context context
            , String agreeedUserForUserJSON) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson gson = new Gson();
        UserEntity ue4Joker = gson.fromJson(agreeedUserForUserJSON, UserEntity.class);
        String agreeedUserUid = ue4Joker.getUser_uid();
        // The notification title uses the remark-aware name, while the log uses the plain
        // nickname. The accepted user is added to the friend list before the "request accepted"
        // text notification is shown.
        String title4agreeedUserUid = ue4Joker.getNickNameWithRemark();

        Log.d(TAG, "新好友" + ue4Joker.getNickname()+"("+ue4Joker.getUser_uid()+")已成功添加在好友列表中，可以聊天了！");

        //-------将好友添加到好友列表中
        appComponents.getFriendsProvider().addFriend(ue4Joker);

        // 显示Notification
        ChatNotifier.showTextMessage(context,
                0,
                agreeedUserUid,
                title4agreeedUserUid,
                context.getString(R.string.sns_friend_request_process_form_agree_request_complete),
                0,
                true,
                true);
    }

    /**
     * 您的好友申请被拒绝（好友没有同意）
     *
     * @param rejectedUserForUserJSON 被拒的好友
     * */
    public static void handleFriendRequestRejected(Context context
            , String rejectedUserForUserJSON) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();

        Gson g = new Gson();
        // The payload is the profile of the user who declined; only its uid and plain nickname are
        // used after parsing.
        UserEntity ue4rejectedUser = g.fromJson(rejectedUserForUserJSON, UserEntity.class);
        String rejectedUserUid = ue4rejectedUser.getUser_uid();
        String title4rejectedUser = ue4rejectedUser.getNickname();

        Log.d(TAG, title4rejectedUser+"("+rejectedUserUid+")拒绝了你的加好友请求哦！");

        //*** 提示用户
        // 声音
        SoundPlayer.playPromptSound(context);
        // The prompt sound plays first, then the system notification. After that the matching
        // entry in the new-friends list is marked rejected, by uid and name.
        NotificationHelper2.showAddFriendRejectNotification(context, ue4rejectedUser);
        // 通知新好友列表
        appComponents.getFriendRequestsProvider().markRejected(rejectedUserUid
                , title4rejectedUser);
    }


    /**
     * 实时视频聊天的”对方已经结束通话。“
     *  */
    public static void handleVideoChatEnd(Context context
            , String friendCurrentInVideoChatUid) {
        VideoActivityNew vcc = MyApplication.getInstance().getAppComponent().getCurrentCall();
        // End-of-call handling needs an active call screen. Without one, the command is only
        // logged.
        if(vcc != null) {
            // The hint is shown through the call screen itself, and the screen is then finished.
            // Any ongoing call, video or voice, is closed the same way.
            vcc.showHint(context
                    .getString(R.string.partnet_exit_talk), true);
            vcc.finish();
        }
        else {
            Log.d(TAG, "收到了来自" + friendCurrentInVideoChatUid + "的视频聊天：结束本次音视频聊天指令.");
        }
    }

    /** 实时视频聊天切换到纯音频聊天模式 */
    public static void handleVideoChatToAudioOnly(Context context, String friendCurrentInVideoChatUid) {
        VideoActivityNew vcc = MyApplication.getInstance().getAppComponent().getCurrentCall();
        if(vcc != null) {
            // Switching to voice-only UI only affects an open call screen; without one the command
            // is just logged.
            vcc.showVoiceOnlyUi(true);
        }
        else {
            Log.d(TAG, "收到了来自" + friendCurrentInVideoChatUid + "的视频聊天：切换到纯音频聊天模式.");
        }
    }

    /**
     * 实时视频聊天模式切换回视频聊天模式啦！
     *  */
    public static void handleVideoChatToVideo(Context context, String friendCurrentInVideoChatUid) {
        VideoActivityNew vcc = MyApplication.getInstance().getAppComponent().getCurrentCall();
        if(vcc != null) {
            // Restores the video UI on the current call screen, the counterpart of the audio-only
            // switch above.
            vcc.showVideoUi(true);
        }
        else {
            Log.d(TAG, "收到了来自" + friendCurrentInVideoChatUid + "的视频聊天：切换回音视频聊天模式.");
        }
    }

    /**
     * 实时视频聊天的“来视频聊天请求哦！”。
     *
     * @param fromToVideoFriendUidId 来自于的好友UID
     * @param videoCallComeObserver 通知的目标UI界面。如果目标UI界面存在，那么直接通过UI界面告诉用户，如果不存在
     *                              则只能采用Notification的方式通知用户了
     * */
    public static void handleVideoCallRequest(Context context
            , String fromToVideoFriendUidId
            , Observer videoCallComeObserver){
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        // A null uid is logged as an error case and nothing is shown.
        if(fromToVideoFriendUidId != null) {
            // The in-app observer is used only when the app has active activities and an observer
            // was given. Any other combination falls back to a system notification.
            boolean isAppInForeground = MyApplication.getInstance().hasActiveActivities();
            if(isAppInForeground && videoCallComeObserver != null) {
                Log.w(TAG, "！！！收到了好友的[实时视频]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");
                // The observable argument is null, and the caller's uid is the update payload.
                videoCallComeObserver.update(null, fromToVideoFriendUidId);
            }
            else {
                Log.w(TAG, "！！！收到了好友的[实时视频]聊天请求，但聊天观察者对象为null，只能用Notification的方式通知用户了（isAppInForeground="+isAppInForeground+"）！");
                // The notification title falls back when the caller is not a friend, for example
                // uid "u1" gives "null(u1)".
                UserEntity f = appComponents.getFriendsProvider().findFriend(fromToVideoFriendUidId);

                NotificationHelper2.showVideoChatRequestNotification(context
                        , fromToVideoFriendUidId
                        , f != null ? f.getNickNameWithRemark() : "null("+fromToVideoFriendUidId+")");
            }
        }
        else {
            Log.w(TAG, "收到了好友的[实时视频]聊天请求，但传过来的UID="+fromToVideoFriendUidId+",这中间肯定出错了！");
        }
    }

    /**
     * 对方取消了视频通话请求。
     *  */
    public static void handleVideoCallCancel(final Context context
            , String cancelForUid
            , Observer videoCallOutObserver) {
        // The canceller's uid is forwarded unchanged to the outgoing-call screen.
        if(videoCallOutObserver != null) {
            videoCallOutObserver.update(null, cancelForUid);
        } else {
            Log.d(TAG, "收到了来自" + cancelForUid + "的取消视频聊天请求，但videoCallOutObserver==null，无法通知上层界面!");
        }
    }

    /**
     * 对方拒绝了我的实时视频音频聊天请求哦
     *  */
    public static void handleVideoCallRejected(final Context context, String rejectedFromUid, Observer videoCallOutObserver) {

        System.out.println("NTMD:收到拒绝了！！！！！！！！！！！！！！");

        if(videoCallOutObserver != null) {
            // The observer receives the integer 0 rather than the uid; rejectedFromUid is only
            // used in the log branch.
            videoCallOutObserver.update(null, 0);
        } else {
            Log.d(TAG, "收到了来自" + rejectedFromUid + "的同意视频聊天请求，但videoCallOutObserver==null，无法进入视频聊天!");
        }
    }

    /**
     * 实时语音聊天的“来语音聊天请求哦！”。
     * <br>
     * 同{@link #handleVideoCallRequest(Context, String, Observer)}雷同
     * */
    public static void handleVoiceCallRequest(Context context
            , String requestVoiceCallBody
            , Observer realTimeVoiceCallComeObserverFronNewFriendRoster
            , Observer realTimeVoiceCallComeObserverFronBaseChatRoot){
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        // The caller uid is derived from the command body through CommandUtils before any checks.
        String fromToVideoFriendUidId = CommandUtils.stringOf(requestVoiceCallBody);
        if(fromToVideoFriendUidId != null) {
            boolean isAppInForeground = MyApplication.getInstance().hasActiveActivities();
            // In the foreground the roster observer takes priority over the chat-root observer,
            // and each branch returns after notifying, so at most one observer hears the request.
            // In the background, or with both observers null, control falls through to the
            // notification.
            if(isAppInForeground) {
                if(realTimeVoiceCallComeObserverFronNewFriendRoster != null) {
                    Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");
                    realTimeVoiceCallComeObserverFronNewFriendRoster.update(null, fromToVideoFriendUidId);
                    return;
                }
                if(realTimeVoiceCallComeObserverFronBaseChatRoot != null){
                    Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，聊天观察者对象不为null，直接通过弹出ui界面通知用户了。");
                    realTimeVoiceCallComeObserverFronBaseChatRoot.update(null, fromToVideoFriendUidId);
                    return;
                }
            }
            // 没有可用的观察者时用Notification通知
            Log.w(TAG, "！！收到了好友的[实时语音]聊天请求，但聊天观察者对象为null，只能用Notification的方式通知用户了（isAppInForeground="+isAppInForeground+"）！");
            // As with video requests, a caller outside the friend list is shown as "null(uid)" in
            // the notification title.
            UserEntity f = appComponents.getFriendsProvider().findFriend(fromToVideoFriendUidId);

            NotificationHelper2.showRealTimeChatRequestNotification(context
                    , fromToVideoFriendUidId
                    , f != null ? f.getNickNameWithRemark() : "null("+fromToVideoFriendUidId+")");
        }
        else {
            Log.w(TAG, "收到了好友的[实时语音]聊天请求，但传过来的UID="+fromToVideoFriendUidId+",这中间肯定出错了！");
        }
    }

    /**
     * 对方取消了实时语音聊天请求。
     * */
    public static void handleVoiceCallCancel(final Context context
            , String cancelFormUid
            , Observer realTimeVoiceCallComeObserver) {

        // The uid is read from the body through CommandUtils.rawText and forwarded to the
        // observer.
        String fromToVideoFriendUidId = CommandUtils.rawText(cancelFormUid);
        if(realTimeVoiceCallComeObserver != null) {
            realTimeVoiceCallComeObserver.update(null, fromToVideoFriendUidId);
        } else {
            Log.d(TAG, "收到了来自" + fromToVideoFriendUidId
                    + "的取消实时语音聊天请求，但realTimeVoiceCallComeObserver==null，无法通知上层界面!");
        }
    }

    /**
     * 对方同意了我的实时语音聊天请求哦
     * <br>
     * 同{@link #handleVideoCallRejected(Context, String, Observer)}雷同
     * */
    public static void handleVoiceCallRejected(final Context context, String rejectVoiceCallBody,
                                               Observer realTimeVoiceCallOutObserver) {
        // The uid is used only in the log message; the observer itself receives 0.
        String rejectedFromUid = CommandUtils.textOf(rejectVoiceCallBody);
        if(realTimeVoiceCallOutObserver != null) {
            realTimeVoiceCallOutObserver.update(null, 0);
        } else {
            Log.d(TAG, "收到了来自" + rejectedFromUid
                    + "的同意实时语音聊天请求，但realTimeVoiceCallOutObserver==null，无法进入实时语音聊天!");
        }
    }

    /**
     * 实时语音的“结束通话”指令啦。
     * <br>
     * 同{@link #handleVideoChatEnd(Context, String)}雷同
     *  */
    public static void handleVoiceChatEnd(Context context, String endVoiceCallBody) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        String friendCurrentInRealTimeVoiceChatUid =  CommandUtils.plainText(endVoiceCallBody);
        // Voice calls share the same current-call screen as video calls, so ending one is handled
        // exactly as in handleVideoChatEnd.
        VideoActivityNew vcc = appComponents.getCurrentCall();
        if(vcc != null) {
            vcc.showHint(context
                    .getString(R.string.partnet_exit_talk), true);
            vcc.finish();
        }
        else {
            Log.d(TAG, "收到了来自" + friendCurrentInRealTimeVoiceChatUid + "的实时语音聊天：结束本次实时语音聊天指令.");
        }
    }

    /** 游客状态下收到了消息 */
    public static void handleGuestMessage(Context context
            , String fromUserId
            , String guestMessage) {
        Gson g = new Gson();
        // 游客聊天消息并解析
        MsgBody4Guest msgBody4Guest = g.fromJson(guestMessage, MsgBody4Guest.class);

        // A null parse result would fail here, before anything is shown.
        Log.d(TAG, msgBody4Guest.toString());

        // Guests are not looked up in the friend list; the display name comes from the nickname in
        // the message body. The first mode argument is 1 here, where friend messages pass 0.
        ChatNotifier.showChatMessage(context,
                1,
                fromUserId,
                msgBody4Guest.getF(),
                msgBody4Guest.getNickName(),
                msgBody4Guest.getTy(),
                msgBody4Guest.getM(),
                0,
                true, true, msgBody4Guest);
    }

    /** 群中有人发来了消息 */
    public static void handleGroupChatMessage(Context context
            , String receiverUserid
            , String one2groupChatMsgJson) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        // Group payloads parse into MsgBody4Group, whose t field names the target group.
        MsgBody4Group msgBody = g.fromJson(one2groupChatMsgJson, MsgBody4Group.class);

        Log.d(TAG, msgBody.toString());

        //用发送者发来的消息体里的群目标id共同组成成来定位本地群聊天界面
        String targetGid = msgBody.getT();

        // 用来存放真正的目标群id对象
        GroupEntity realGroup = null;
        // 如果是“群公聊（世界聊天）”
        if (GroupEntity.isWorldChat(targetGid)) {
            // The world chat needs no membership; a channel object from GroupOwnership stands for
            // it in place of a provider lookup.
            realGroup = GroupOwnership.createWorldChannel();
        }
        else // 真正的群聊
        {
            // 根据群id获得我的群对象
            realGroup = appComponents.getGroupsProvider()
                    .findGroup(targetGid);
        }

        if(realGroup != null) {
            // The receiver uid is passed through, and the parsed body is given twice, once as the
            // message and once as the last argument.
            GroupSystemMessages
                    .sendIncomingGroupMessage(context,
                            receiverUserid,
                            realGroup.getG_id(),
                            realGroup.getG_name(),
                            msgBody,
                            0, true, true, msgBody);
        } else {
            // A group missing from the local list means the message is dropped and only the sender
            // uid and gid are logged.
            Log.w(TAG, "来自userid="+msgBody.getF()+"的群聊消息虽收到，但目标群"
                    +targetGid+"并不在我的群列表里，本条群消息将被忽略！！");
        }
    }

    /**
     * 收到通知：我受邀加入的群聊已成功！
     * */
    public static void handleGroupInvitationAccepted(Context context
            , String cmd) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        // The command body itself is stored as the new group, so its group id and name feed both
        // the provider and the notifications.
        CMDBody4MyselfBeInvitedGroupResponse cmd4bir = g.fromJson(cmd, CMDBody4MyselfBeInvitedGroupResponse.class);

        Log.d(TAG, cmd4bir != null ? cmd4bir.toString() : null);

        if(cmd4bir != null)
        {
            // 保存到本地群数据列表中
            appComponents.getGroupsProvider().addGroup(cmd4bir);

            // 显示Notification
            NotificationHelper2.showJoinGroupNotification(context
                    , cmd4bir.getG_name(), cmd4bir.getG_id());

            // 在消息列表中显示
            String notificationContent = "\"" + cmd4bir.getInitveBeNickName() + "\"" + "邀请您加入了群聊";
            // The list entry names the inviter, for example an inviter nicknamed X gives
            // "\"X\"邀请您加入了群聊".
            GroupSystemMessages.sendGroupSystemMessage(context
                    , cmd4bir.getG_id(), cmd4bir.getG_name(), notificationContent, 0, true, true);
        }
        else {
            // In this branch there is no parsed body, so the gid is logged as the literal null.
            Log.w(TAG, "来自gid=" + null + "的加群成功后通知，但ge==null，本条通知将被忽略！！");
        }
    }

    /**
     * 群聊系统MT47指令/通知。
     * */
    public static void handleGroupSystemMt47(Context context
            , String fromUserId
            , String one2groupChatMsgJson) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        // A null parse result is guarded in the log line below but not in the getT call that
        // follows it.
        MsgBody4Group msgBody = g.fromJson(one2groupChatMsgJson, MsgBody4Group.class);

        Log.d(TAG, msgBody != null ? msgBody.toString() : null);

        //用发送者发来的消息体里的群目标id共同组成成来定位本地群聊天界面
        String targetGid = msgBody.getT();
        GroupEntity realGroup = null;

        if (GroupEntity.isWorldChat(targetGid)) {
            realGroup = GroupOwnership.createWorldChannel(); ///< 世界公聊一共就一个群，特殊处理之
        }
        else {
            realGroup = appComponents.getGroupsProvider()
                    .findGroup(targetGid);
        }

        // MT47 only shows the message, with a null receiver, and changes no local group data.
        if (realGroup != null) {
            // 显示Notification
            GroupSystemMessages
                    .sendIncomingGroupMessage(context,
                            null,
                            realGroup.getG_id(),
                            realGroup.getG_name(),
                            msgBody,
                            0, true, true, msgBody);
        }
        else {
            Log.w(TAG, "来自userid="+fromUserId+"的群聊系统MT47指令/通知虽收到，但目标群"
                    +targetGid+"并不在我的群列表里，本条群消息将被忽略！！");
        }
    }

    /**  群聊系统MT48指令/通知。 */
    public static void handleGroupSystemMt48(Context context
            , String fromUserId
            , String one2groupChatMsgJson) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        MsgBody4Group msgBody = g.fromJson(one2groupChatMsgJson, MsgBody4Group.class);

        Log.d(TAG, msgBody != null ? msgBody.toString() : null);

        //用发送者发来的消息体里的群目标id共同组成成来定位本地群聊天界面
        String targetGid = msgBody.getT();
        GroupEntity realGroup = null;

        if(GroupEntity.isWorldChat(targetGid)) {
            realGroup = GroupOwnership.createWorldChannel(); ///< 世界公聊一共就一个群，特殊处理之
        }
        else {
            // Resolution follows the same world-chat-or-provider rule as the other group handlers.
            realGroup = appComponents.getGroupsProvider().findGroup(targetGid);
        }

        if(realGroup != null) {
            // 显示Notification
            GroupSystemMessages
                    .sendIncomingGroupMessage(context,
                            null,
                            realGroup.getG_id(),
                            realGroup.getG_name(),
                            msgBody,
                            0, true, true, msgBody);

            // 根据id从我的群数据源中清除这个群
            appComponents.getGroupsProvider().removeGroup(realGroup.getG_id());
        } else {
            Log.w(TAG, "来自userid="+fromUserId+"的群聊系统MT48指令/通知虽收到，但目标群"
                    +targetGid+"并不在我的群列表里，本条群消息将被忽略！！");
        }
    }

    /**
     * 群聊系统MT49指令/通知。
     * */
    public static void handleGroupSystemMt49(Context context
            , String fromUserId
            , String one2groupChatMsgJson) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        MsgBody4Group msgBody = g.fromJson(one2groupChatMsgJson, MsgBody4Group.class);

        Log.d(TAG, msgBody != null ? msgBody.toString() : null);

        //用发送者发来的消息体里的群目标id共同组成成来定位本地群聊天界面
        String targetGid = msgBody.getT();
        GroupEntity realGroup = null;

        // 世界公聊时
        if(GroupEntity.isWorldChat(targetGid))
        {
            realGroup = GroupOwnership.createWorldChannel(); ///< 世界公聊一共就一个群，特殊处理之
        }
        // 非世界聊天的普通群时
        else
        {
            realGroup = appComponents.getGroupsProvider().findGroup(targetGid);
        }

        if(realGroup != null) {
            // 显示Notification
            GroupSystemMessages
                    .sendIncomingGroupMessage(context,
                            null,
                            realGroup.getG_id(),
                            realGroup.getG_name(),
                            msgBody,
                            0, true, true, msgBody);

            // 根据id从我的群数据源中清除该群
            MyApplication.from(context).getAppComponent().getGroupsProvider().removeGroup(realGroup.getG_id());
        } else {
            Log.w(TAG, "来自userid="+fromUserId+"的群聊系统MT49指令/通知虽收到，但目标群"
                    +targetGid+"并不在我的群列表里，本条群消息将被忽略！！");
        }
    }

    /** 群聊系统MT50指令/通知。 */
    public static void handleGroupSystemMt50(Context context
            , String fromUserId
            , String one2groupChatMsgJson) {
        AppComponents appComponents = MyApplication.getInstance().getAppComponent();
        Gson g = new Gson();
        MsgBody4Group msgBody = g.fromJson(one2groupChatMsgJson, MsgBody4Group.class);

        Log.d(TAG, msgBody != null ? msgBody.toString() : null);

        //用发送者发来的消息体里的群目标id共同组成成来定位本地群聊天界面
        String targetGid = msgBody.getT();
        GroupEntity realGroup = null;

        if (GroupEntity.isWorldChat(targetGid)) {
            realGroup = GroupOwnership.createWorldChannel(); ///< 世界公聊一共就一个群，特殊处理之
        }
        else {
            realGroup = appComponents.getGroupsProvider()
                    .findGroup(targetGid);
        }

        if(realGroup != null) {
            // 显示Notification
            GroupSystemMessages
                    .sendIncomingGroupMessage(context,
                            null,
                            realGroup.getG_id(),
                            realGroup.getG_name(),
                            msgBody,
                            0, true, true, msgBody);

            // 更新自己当前的本地群数据
            MyApplication.getInstance().getAppComponent().getGroupsProvider().updateGroup(realGroup);
        } else {
            Log.w(TAG, "来自userid="+fromUserId+"的群聊系统MT50指令/通知虽收到，但目标群"
                    +targetGid+"并不在我的群列表里，本条群消息将被忽略！！");
        }
    }
}
