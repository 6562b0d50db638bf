/*
 * Turns group-chat bodies into local chat state. A revoke command goes to the revoke handler. Any
 * other body becomes a stored message, with optional sound, notification and unread counting. Both
 * paths end by updating the alarm cache, split between the world chat and ordinary groups. The
 * send helpers compose local text for actions the user took, such as rename, join, invite, remove
 * and owner transfer. They feed it through sendGroupSystemMessage, which wraps it in a system body
 * and reuses the same incoming path.
 */
package chat.group.notice;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.chat.im.dto.QuoteMeta;

import java.util.ArrayList;

import app.chat.dispatch.ChatMessageBuilder;
import app.intent.CommonUtil;
import app.intent.NotificationHelper2;
import app.intent.SharedPrefs;
import app.intent.SoundPlayer;
import util.StringUtils;
import app.voice.RevokeManager;

/**
 * 本类用来专门构建群聊中的一些系统消息，如：你已将群名改为xxx
 *
 */
public abstract class GroupSystemMessages extends ChatMessageBuilder
{
	/**
	 * Tag for the revoke trace log below.
	 */
	private static final String logTag = "a";


	/**
	 * Needs ctx, gid and bodyMore to be non-null. fingerPrint and quoteMeta may be null, since the
	 * system-message path passes null for both.
	 */
	public static void sendIncomingGroupMessage(Context ctx, String fingerPrint, String gid, String ownerId, MsgBody4Group bodyMore, long last_time
			, boolean resortChatListWhenComming, boolean playSoundWhenComming, QuoteMeta quoteMeta)
	{		
		int chatMsgType = bodyMore.getTy();
	    // 91 表示消息撤回指令
	    if(chatMsgType == 91) {
            Log.i(logTag, "【这是消息撤回指令，马上处理撤回逻辑】 ==> msgType=" + chatMsgType
                    + "，fingerPrint = " + fingerPrint + "，messageContent=" + bodyMore.getM());
            // Type 91 is a revoke: the body text and fingerprint go to the revoke handler. No
            // message is stored, no sound plays, and the unread count given to the alarm cache is
            // 0.
            RevokeManager.processIncomingRevoke(2
                            , fingerPrint, gid, bodyMore.getM());

            // World chat entries take the whole body. Ordinary groups pass gid, ownerId and sender
            // details separately, with the at-me flag false.
            if (GroupEntity.isWorldChat(gid)) {
                MyApplication.from(ctx).getAppComponent().getAlarmCache().addWorldChatMessage(bodyMore, 0);
            } else {
                MyApplication.from(ctx).getAppComponent().getAlarmCache()
                        .addGroupChatMessage(bodyMore.getTy(), gid, ownerId,
                                bodyMore.getNickName(), bodyMore.getM(), last_time, 0, false);
            }
        }
        else {
            // 加入消息数据
            Message ccd = MessageExt.prepareChatMessageData_incoming(bodyMore.getF()
                    , bodyMore.getNickName(), bodyMore.getM()
                    , ctx, last_time <= 0 ? CommonUtil.getCurrentTime() : last_time, bodyMore.getTy());
            // A last_time of 0 or less is replaced with the current time for the stored message.
            // When the builder returns null nothing is stored, but the sound and alarm-cache steps
            // still run.
            if (ccd != null) {
                ccd.setFingerPrintOfProtocal(fingerPrint);
                ccd.setFingerPrintOfParent(bodyMore.getParentFp());
                ccd.setQuoteMeta(quoteMeta);

                MyApplication.from(ctx).getAppComponent().getGroupChatMessages().addMessage(ctx, gid, ccd);
            }

            // 声音播放的时机 本分支为收进消息时
            if (playSoundWhenComming && SharedPrefs.isGroupSoundEnabled(ctx, gid))
                SoundPlayer.playMsgSound(ctx);

            // When this group is the one in front, unread stays 0 and no at-me flag or
            // notification is raised. Otherwise the entry counts as one unread message.
            int unReadCount = 0;
            boolean isAtMe = false;
            // 群内时，不作任何未读和提示处理
            if (MyApplication.from(ctx).getAppComponent().getCurrentFrontGroupId() == null
                    || !MyApplication.from(ctx).getAppComponent().getCurrentFrontGroupId().equals(gid)) {
                isAtMe = CommonUtil.isUidInList(bodyMore.getAt());

                unReadCount = 1;

                // A notification also needs resortChatListWhenComming to be true, and it uses the
                // per-group sound setting as its switch.
                if (resortChatListWhenComming && SharedPrefs.isGroupSoundEnabled(ctx, gid))
                    NotificationHelper2.showBbsChatMessageNotification(ctx, GroupEntity.isWorldChat(gid), bodyMore.getTy(),
                            bodyMore.getM(), bodyMore.getNickName(), gid, ownerId);
            }

            // Unlike the stored message, the alarm cache gets last_time as passed, so the 0 sent
            // by the system-message helpers reaches it unchanged.
            if (GroupEntity.isWorldChat(gid)) {
                MyApplication.from(ctx).getAppComponent().getAlarmCache().addWorldChatMessage(bodyMore, unReadCount);
            } else {
                MyApplication.from(ctx).getAppComponent().getAlarmCache()
                        .addGroupChatMessage(bodyMore.getTy(), gid, ownerId,
                                bodyMore.getNickName(), bodyMore.getM(), last_time
                                , unReadCount, isAtMe);
            }

        }
	}
	
	/**
	 * 发送群内显示的系统消息结果（这是一条只显示在群内的系统消息，不通知给群内的任何成员）。
	 * 
	 */
	public static void sendGroupSystemMessage(Context ctx, String gid, String ownerId, String message, long last_time
			, boolean resortChatListWhenComming, boolean playSoundWhenComming)
	{	
		// 构建消息内容协议
		MsgBody4Group bodyMore = MsgBody4Group.constructGroupSystenMsgBody(gid, message);
		// System text runs the normal incoming path with no fingerprint or quote. Every helper
		// below passes last_time 0, so the message gets the current time. They also pass false for
		// both flags, so there is no sound or notification, though unread still becomes 1 when the
		// group is not in front.
		sendIncomingGroupMessage(ctx, null, gid, ownerId, bodyMore, last_time, resortChatListWhenComming, playSoundWhenComming, null);
	}
	
	/**
	 * 群名已修改...的系统消息的发送（会显示在群中的消息列表中）。
	 * 
	 * @param ctx
	 * @param gid
	 * @param curAdminNickName
	 */
	public static void sendGroupRenamed(Context ctx, String gid, String curAdminNickName)
	{
		// The same argument is used both as the quoted text and as ownerId.
		String msg = "你已将群名修改为\""+curAdminNickName+"\"";
		GroupSystemMessages.sendGroupSystemMessage(ctx, gid, curAdminNickName, msg, 0, false, false);
	}
	
	/**
	 * 群内产生加入通知的系统消息的发送（本消息会显示在群中的消息列表中）。
	 * 
	 * @param ctx
	 * @param joinInOrQuit 0表示通过扫描二维码加入，否则表示通过群名片加入
	 * @param curAdminNickName
	 */
	public static void sendGroupJoinByScan(Context ctx, int joinInOrQuit, String ownerName
			, String gid, String curAdminNickName, int groupMemberCount)
	{
		// Example: joinInOrQuit 1, ownerName "A" and groupMemberCount 5 give
		// 你通过"A"分享的群名片加入群聊，当前群聊参与者共5人。 An empty ownerName drops the sharer clause, and a count of
		// 0 or less drops the count clause.
		String msg = joinInOrQuit == 0
			?
			"你通过扫描"
				+(StringUtils.isEmpty(ownerName, true)
			 		?""
			 		:"\""+ownerName+"\"分享的")
			 	+"二维码加入群聊"
			 	+(groupMemberCount > 0?"，当前群聊参与者共"+groupMemberCount+"人":"")
			 	+"。"
			:
			"你通过"
				+(StringUtils.isEmpty(ownerName, true)
			 		?""
			 		:"\""+ownerName+"\"分享的")
				+"群名片加入群聊"
			 	+(groupMemberCount > 0?"，当前群聊参与者共"+groupMemberCount+"人":"")
			 	+"。";
		GroupSystemMessages.sendGroupSystemMessage(ctx, gid, curAdminNickName, msg, 0, false, false);
	}	

	/**
	 * 本群发出群成员被邀请加入通知的系统消息的发送（本消息会显示在群中的消息列表中）。
	 * 
	 * @param ctx
	 * @param members
	 * @param gid
	 * @param curAdminNickName
	 */
	public static void sendMembersInvited(Context ctx, ArrayList<GroupMemberEntity> members
			, String gid, String curAdminNickName)
	{
		int totalMemberCount = members.size();
		if(totalMemberCount <= 0)
			return;
		
		// One member gives 你邀请"A"加入了群聊. Three members whose first is A give 你邀请"A 等" 3人加入了群聊,
		// which names only the first entry. An empty list sends nothing.
		String msg = "你邀请"
				+(totalMemberCount > 1?"\""+members.get(0).getNickname()+" 等\" "+totalMemberCount+"人":"\""+members.get(0).getNickname()+"\"")
			 	+"加入了群聊";
		GroupSystemMessages.sendGroupSystemMessage(ctx, gid, curAdminNickName, msg, 0, false, false);
	}

	/**
	 * 你将”XX“等”XX“人移出了本群的系统消息发送（本消息会显示在群中的消息列表中）。
	 * @param ctx
	 * @param members
	 * @param gid
	 * @param curAdminNickName
	 */
	public static void sendMembersRemoved(Context ctx, ArrayList<GroupMemberEntity> members
			, String gid, String curAdminNickName)
	{
		int totalMemberCount = members.size();
		if(totalMemberCount <= 0)
			return;
		
		// Same wording rule as the invite message, with the removal phrase instead.
		String msg = "你将"
				+(totalMemberCount > 1?"\""+members.get(0).getNickname()+" 等\" "+totalMemberCount+"人":"\""+members.get(0).getNickname()+"\"")
			 	+"移出了本群";
		GroupSystemMessages.sendGroupSystemMessage(ctx, gid, curAdminNickName, msg, 0, false, false);
	}
	
	/**
	 * 你已将群主权限转让给”XX“的系统消息发送（本消息会显示在群中的消息列表中）。
	 * 
	 * @param ctx
	 * @param newOwnerNickName
	 * @param gid
	 * @param curAdminNickName
	 */
	public static void sendOwnerTransferred(Context ctx, String newOwnerNickName
			, String gid, String curAdminNickName)
	{
		// A null nickname sends nothing, while an empty one is still sent.
		if(newOwnerNickName != null)
		{
			String msg = "你已将群主权限转让给\""
				+newOwnerNickName+"\"";
			GroupSystemMessages.sendGroupSystemMessage(ctx, gid, curAdminNickName, msg, 0, false, false);
		}
	}
}
