/*
 * Integer message type codes for the chat protocol, grouped by feature: presence, chat messages,
 * the add-friend exchange, video and voice calls, voice-only calls, temporary chat and group chat
 * with server notices. In the names, A is the sender, B the receiver and SERVER the relay between
 * them. No code uses 4, 13, 21 to 30 or 36 to 41.
 */
package com.selvanor.chat.common.dto.cnst;

/**
 * 定义各协议消息类型
 */

public interface UserProtocalsType {
	
	int MT01_OF_ONLINE_NOTIVICATION = 1;// 好友上线通知提醒
	int MT02_OF_OFFLINE_NOTIVICATION = 2; //好友下线通知提醒

	
	int MT03_OF_CHATTING_MESSAGE = 3; //客户端聊天消息

// ==================================================================
// 添加好友协议
// ==================================================================
	int MT05_OF_ADD_FRIEND_REQUEST_A$TO$SERVER = 5;	//A发起添加好友请求发送给server 

	/**
	 * After A sends 5, the server answers A with 6 on failure or forwards the request to B as 7. B
	 * replies with 8 or 9, 10 returns the processed result, 11 reports an error to B and 12 passes
	 * a rejection back to A.
	 */
	int	MT06_OF_ADD_FRIEND_REQUEST_RESPONSE$FOR$ERROR_SERVER$TO$A = 6; //服务器处理异常，添加好友失败给A

		int	MT07_OF_ADD_FRIEND_REQUEST_INFO_SERVER$TO$B = 7; 		//B接收对方添加好友的信息
	int	MT08_OF_PROCESS_ADD$FRIEND$REQ_B$TO$SERVER_AGREE = 8;//B对添加的好友请求处理，包括同意与拒绝
	int	MT09_OF_PROCESS_ADD$FRIEND$REQ_B$TO$SERVER_REJECT = 9;

	int	MT10_OF_PROCESS_ADD$FRIEND$REQ_FRIEND$INFO$SERVER$TO$CLIENT = 10; //返回处理信息
	int	MT11_OF_PROCESS_ADD$FRIEND$REQ_RESPONSE$FOR$ERROR_SERVER$TO$B=11; //处理错误

	int	MT12_OF_PROCESS_ADD$FRIEND$REQ_SERVER$TO$A_REJECT_RESULT=12; //服务器将被拒绝的结果发给A
// ==================================================================
// 添加好友协议
// ==================================================================

// ==================================================================
// 点对点视频与语音
// ==================================================================
	
	int	MT14_OF_VIDEO$VOICE_END$CHATTING =14; //结束某个视频语音
	
	
	//通知语音与视频通话切换
	int	MT15_OF_VIDEO$VOICE_SWITCH$TO$VOICE$ONLY =15; 		//切换成语音
	int	MT16_OF_VIDEO$VOICE_SWITCH$TO$VOICE$AND$VIDEO =16;	//切换成视频
	
	
	//发送视频语音请求（请求中，请求中断，请求接受，请求拒绝）
	int MT17_OF_VIDEO$VOICE$REQUEST_REQUESTING$FROM$A=17;  //A发送私聊点击语音消息
	int MT18_OF_VIDEO$VOICE$REQUEST_ABRORT$FROM$A=18; //中断语音与视频
	int MT19_OF_VIDEO$VOICE$REQUEST_ACCEPT$TO$A=19; //接受当前的语音与视频通话
	int MT20_OF_VIDEO$VOICE$REQUEST_REJECT$TO$A=20; //拒绝当前的通话请求
// ==================================================================
// 点对点语音
// ==================================================================
	int MT31_OF_REAL$TIME$VOICE$REQUEST_REQUESTING$FROM$A=31;  //A发送私聊点击语音消息
	/**
	 * Codes 31 to 35 repeat the request, abort, accept, reject and end steps of 17 to 20 and 14,
	 * but for voice-only calls.
	 */
	int MT32_OF_REAL$TIME$VOICE$REQUEST_ABRORT$FROM$A=32; //中断语音
	int MT33_OF_REAL$TIME$VOICE$REQUEST_ACCEPT$TO$A=33; //接受当前的语音通话
	int MT34_OF_REAL$TIME$VOICE$REQUEST_REJECT$TO$A=34; //拒绝当前的通话请求
	
	int MT35_OF_REAL$TIME$VOICE_END$CHATTING =35; //结束某个语音
// ==================================================================
// 点对点语音
// ==================================================================

	
	
	int	MT42_OF_TEMP$CHAT$MSG_A$TO$SERVER =42;//A发送临时聊天消息到服务器
	int	MT43_OF_TEMP$CHAT$MSG_SERVER$TO$B =43;//服务器将临时聊天消息转发给B
	
	int MT44_OF_GROUP$CHAT$MSG_A$TO$SERVER = 44; //A发送群聊天内容给服务器
	int MT45_OF_GROUP$CHAT$MSG_SERVER$TO$B = 45; //服务器将A消息发送给群内其它的好友

	/**
	 * Codes 46 to 51 flow only from the server and tell a client about group changes: an
	 * invitation, a general change, the group being dissolved, its own removal, another member's
	 * removal and a rename.
	 */
	int MT46_OF_GROUP$SYSCMD_MYSELF$BE$INVITE_FROM$SERVER = 46;//服务器通知,被邀加群 
	int MT47_OF_GROUP$SYSCMD_COMMON$INFO_FROM$SERVER = 47;//服务器通知, 用来通知客户端在所在的群中发生了变化
	int MT48_OF_GROUP$SYSCMD_DISMISSED_FROM$SERVER = 48;//服务器通知, 群被解散
	int MT49_OF_GROUP$SYSCMD_YOU$BE$KICKOUT_FROM$SERVER = 49;//服务器通知, 你被踢了
	int MT50_OF_GROUP$SYSCMD_SOMEONEB$REMOVED_FROM$SERVER = 50;//服务器通知, 某人被移出群
	int MT51_OF_GROUP$SYSCMD_GROUP$NAME$CHANGED_FROM$SERVER = 51;//服务器通知, 群名称修改了
	
	
}
