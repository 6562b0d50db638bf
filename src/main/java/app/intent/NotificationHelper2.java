/*
 * Builds and clears the app's system notifications for friend requests, friend rejections, server
 * errors, group joins, chat messages and call requests. Each show method builds a tap Intent
 * through ActivityIntents, formats its texts from string resources with MessageFormat, and passes
 * everything to NotificationHelper.buildNotification. The first argument is a fixed numeric id per
 * kind, and cancelAllNotifications clears by those same ids.
 */
package app.intent;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.text.MessageFormat;

import util.StringUtils;

/**
 * 用于显示和清理各类【通知/推送】的辅助类。
 */
public abstract class NotificationHelper2
{
    /**
     * 清理所有通知。
     */
    public static void cancelAllNotifications(Context context)
    {
        // getSystemService can return null, in which case nothing is cancelled.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null)
        {
            // Ids are cancelled one by one rather than with cancelAll, so only notifications
            // posted under these ids are removed. The list includes every id the show methods
            // below use (1, 2, 4, 5, 7, 9, 11, 12), plus 3.
            nm.cancel(1);
            nm.cancel(2);
            nm.cancel(3);
            nm.cancel(4);
            nm.cancel(5);
            nm.cancel(7);
            nm.cancel(9);
            nm.cancel(11);
            nm.cancel(12);
        }
    }

    /**
     * 添加好友被拒绝时，显示此通知内容。
     */
    public static void showAddFriendRejectNotification(Context context, UserEntity friendInfo)
    {
        // Tapping opens the rejecting user's profile. The nickname fills the {0} placeholder of
        // the ticker and the body. As with any MessageFormat pattern, a single apostrophe in the
        // resource text starts a quoted section.
        Intent contentIntent = ActivityIntents.createFriendInfoIntent(context, friendInfo);
        NotificationHelper.buildNotification(
                4
                , context
                , contentIntent
                , R.drawable.main_alarms_sns_addfriendreject2r_message_icon
                , MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reject_ticker_text), friendInfo.getNickname())
                , context.getResources().getString(R.string.notification_sns_add_friend_reject_info_title)
                , MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reject_info_text), friendInfo.getNickname())
                , true
                , true
                , false);
    }

    /**
     * 显示“有用户请求添加自己时”的系统通知。
     */
    public static void showAddFriendRequestNotification(Context context, UserEntity userInfo)
    {
        // Tapping opens the screen that handles this user's friend request. The nickname is
        // formatted into the ticker and body the same way as for a rejection.
        Intent contentIntent = ActivityIntents.createFriendReqProcessIntent(context, userInfo);
        NotificationHelper.buildNotification(
                1
                , context
                , contentIntent
                , R.drawable.main_alarms_sns_addfriendrequest_message_icon
                , MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reauest_ticker_text), userInfo.getNickname())
                , context.getResources().getString(R.string.notification_sns_add_friend_reauest_info_title)
                , MessageFormat.format(context.getResources().getString(R.string.notification_sns_add_friend_reauest_info_text), userInfo.getNickname())
                , true
                , true
                , false);
    }

    /**
     * 显示“添加好友时，收到服务器错误提示”的系统通知。
     */
    public static void showFriendResponseErrorNotification(Context context
            , String errorMsg)
    {
        // The tap Intent is a bare Intent with no component or action. The server's message is
        // shown unchanged as the body text.
        Intent contentIntent = new Intent();
        NotificationHelper.buildNotification(
                2
                , context
                , contentIntent
                , R.drawable.main_alarms_system_message_icon
                , context.getResources().getString(R.string.notification_sns_add_friend_response_from_server_error_ticker_text)
                , context.getResources().getString(R.string.notification_sns_add_friend_response_from_server_error_info_title)
                , errorMsg
                , true
                , true
                , false);
    }

    /**
     * 显示“加入群聊成功”的提示通知。
     */
    public static void showJoinGroupNotification(Context context, String gname, String gid)
    {
        Intent contentIntent = ActivityIntents.createGroupChattingIntent(context
                , gid
                , gname);
        // The ticker, title and body are hard-coded strings with the group name in quotes, not
        // resources.
        NotificationHelper.buildNotification(
                12
                , context
                , contentIntent
                , R.drawable.main_alarms_sns_addgroupok_cmd_icon, "您已加入群聊\"" + gname + "\""
                , "已加入群聊"
                , "您已加入群聊\"" + gname + "\"，点击进入..."
                , true
                , true
                , false);
    }

    /**
     * 显示出“实时语音/视频”聊天请求通知消息的系统通知。
     */
    public static void showRealTimeChatRequestNotification(
            Context context
            , String friendUid
            , String friendNickName)
    {
        // Unlike the text-message path, this uses the overload with a boolean and the current
        // time. It also passes true for the last buildNotification flag, as the video request
        // does.
        Intent contentIntent = ActivityIntents.createFriendChattingIntent(
                context
                , friendUid
                , true
                , System.currentTimeMillis());

        NotificationHelper.buildNotification(
                9
                , context
                , contentIntent
                , R.drawable.main_alarms_chat_opr_realtime_voice_icon
                , MessageFormat.format(context.getResources().getString(R.string.notification_real_time_chat_request_ticker_text), friendNickName)
                , context.getResources().getString(R.string.notification_real_time_chat_request_info_title)
                , MessageFormat.format(context.getResources().getString(R.string.notification_real_time_chat_request_info_text), friendNickName)
                , true
                , true
                , true);
    }

    /**
     * 显示出“收到文本消息”的系统通知。
     */
    public static void showTextChatMessageNotification(
            Context context
            , String friendUid
            , String friendNickName
            , String messageText)
    {
        Intent contentIntent = ActivityIntents.createFriendChattingIntent(
                context
                , friendUid);

        // The ticker formats both the nickname ({0}) and the message text ({1}). The title gets
        // the nickname, and the body shows the raw text. The second-to-last flag is false here,
        // unlike every other kind in this class.
        NotificationHelper.buildNotification(
                7
                , context
                , contentIntent
                , R.drawable.main_alarms_chat_message_icon
                , MessageFormat.format(context.getResources().getString(R.string.notification_text_chatting_message_ticker_text), friendNickName, messageText)
                , MessageFormat.format(context.getResources().getString(R.string.notification_text_chatting_message_info_title), friendNickName)
                , messageText
                , true
                , false
                , false);
    }

    /**
     * 显示出“实时语音/视频”聊天请求通知消息的系统通知。
     */
    public static void showVideoChatRequestNotification(
            Context context
            , String friendUid
            , String friendNickName)
    {
        // Opens the plain chat screen rather than the flagged, timestamped one used by the
        // real-time request, and posts under id 5 instead of 9.
        Intent contentIntent = ActivityIntents.createFriendChattingIntent(
                context
                , friendUid);

        NotificationHelper.buildNotification(
                5
                , context
                , contentIntent
                , R.drawable.main_alarms_chat_opr_realtime_video_icon
                , MessageFormat.format(context.getResources().getString(R.string.notification_video_and_voice_chat_request_ticker_text), friendNickName)
                , context.getResources().getString(R.string.notification_video_and_voice_chat_request_info_title)
                , MessageFormat.format(context.getResources().getString(R.string.notification_video_and_voice_chat_request_info_text), friendNickName)
                , true
                , true
                , true);
    }

    /**
     * 显示出“收到群聊消息”的系统通知。
     */
    public static void showBbsChatMessageNotification(
            Context context
            , boolean isBbsChatVoice
            , int contentType
            , String content
            , String senderNickname
            , String gid
            , String gname)
    {
        // The raw content goes through MessageExt together with its content type to produce the
        // preview shown in the body.
        String pcontent = MessageExt.parseMessageContentPreview(context, content, contentType);
        boolean isEmptyNickname = StringUtils.isEmpty(senderNickname, true);   // 是否是空的（无/不存在）群聊消息昵称

        Intent contentIntent = ActivityIntents.createGroupChattingIntent(
                context
                , gid
                , gname);

        // When isBbsChatVoice is true, all three texts come from resources, with the nickname as
        // {0} and the preview as {1}. Otherwise the title is the group name and the body is
        // "nickname 说:preview". For example, sender Ann and preview hi give "Ann 说:hi", and an
        // empty nickname gives just "hi".
        NotificationHelper.buildNotification(
                11
                , context
                , contentIntent
                , R.drawable.main_alarms_bbschat_message_icon
                , (isBbsChatVoice ? context.getResources().getString(R.string.notification_bbs_text_chatting_message_ticker_text) : "收到1条群聊消息!")
                , (isBbsChatVoice ? context.getResources().getString(R.string.notification_bbs_text_chatting_message_info_title) : gname)
                , (isBbsChatVoice
                        ? MessageFormat.format(context.getResources().getString(R.string.notification_bbs_text_chatting_message_info_text), senderNickname, pcontent)
                        : (isEmptyNickname ? "" : (senderNickname + " 说:")) + pcontent)
                , true
                , true
                , false);
    }
}
