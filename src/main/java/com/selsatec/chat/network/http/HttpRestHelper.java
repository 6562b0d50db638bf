/*
 * Wraps every server call in the same shape. Parameters become a JSON string, which goes into a
 * DataFromClient together with a three-number action route, the session token and device 0. The
 * request is sent through the default service controller, and the reply comes back unchanged.
 * submitLogin records the token from a successful reply and submitLogout clears it, so later
 * requests carry whatever the last login left. The parse methods turn string return values into
 * DTOs, lists, fastjson objects or plain strings, and the single-object parsers return null
 * instead of throwing on bad JSON.
 */
package com.selsatec.chat.network.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selvanor.chat.common.dto.AutoUpdateInfoFromServer;
import com.selvanor.chat.http.logic.dto.GiftProcessResult;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.GroupMemberEntity;
import com.selvanor.chat.http.logic.dto.OfflineMsgDTO;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;
import com.selvanor.framework.dto.LoginInfo2;
import com.selvanor.framework.dto.LogoutInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本应用的REST请求入口：每个方法把参数组成JSON放进{@link DataFromClient#getNewData() newData}，
 * 按{@link RestActions}中的(processorId, jobDispatchId, actionId)发给默认服务，并原样返回
 * {@link DataFromServer}（其returnValue为字符串）；parse方法把returnValue还原为对象。
 */
public class HttpRestHelper
{
	private static final String TAG = HttpRestHelper.class.getSimpleName();

	/**
	 * A single Gson instance serves every call; Gson is thread-safe, so concurrent requests can
	 * share it.
	 */
	private static final Gson GSON = new Gson();

	/** 登录成功后服务端发给的令牌，之后的每个请求都带上它。 */
	private static String token = null;

	/**
	 * 发送一个请求。
	 *
	 * @param action {@link RestActions}中的一行
	 * @param keysAndValues 依次为参数名和参数值
	 */
	private static DataFromServer send(int[] action, Object... keysAndValues)
	{
		// Arguments are read in pairs, key then value. A trailing key with no value is dropped,
		// and a repeated key keeps its last value. For send(A, "user_uid", "7", "g_id") the body
		// is {"user_uid":"7"}. Each key must be a String, or the cast throws ClassCastException.
		Map<String, Object> params = new HashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			params.put((String) keysAndValues[i], keysAndValues[i + 1]);
		// Gson writes lists as JSON arrays and booleans and ints as JSON literals. It leaves out
		// map entries whose value is null by default.
		return sendData(action, GSON.toJson(params));
	}

	private static DataFromServer sendData(int[] action, String newDataJson)
	{
		// The action array must hold at least three numbers: processor id, job dispatch id and
		// action id, in that order.
		DataFromClient dfc = DataFromClient.n().setProcessorId(action[0]).setJobDispatchId(action[1])
				.setActionId(action[2]).setNewData(newDataJson);
		// The shared static token goes into every request; it is null before any login and after
		// logout.
		dfc.setToken(token);
		dfc.setDevice(0);
		return HttpServiceManager.getInstance().getServiceController("default_service").sendRequest(dfc);
	}

	//------------------------------------------------------------------------------ 登录与注册
	/**
	 * 登录。成功时returnValue为含token的{@link UserEntity} JSON。
	 */
	public static DataFromServer submitLogin(LoginInfo2 loginInfo)
	{
		// The body is the whole LoginInfo2 serialized by Gson, not a key-value map built by send.
		DataFromServer dfs = sendData(RestActions.LOGIN, GSON.toJson(loginInfo));
		// The token changes only on a successful reply with a value. A readable user sets it and
		// an unreadable one sets it to null. A failed login leaves the earlier token in place.
		if (dfs.isSuccess() && dfs.getReturnValue() != null)
		{
			UserEntity u = parseUserEntity((String) dfs.getReturnValue());
			token = u == null ? null : u.getToken();
		}
		return dfs;
	}

	public static DataFromServer submitLogout(LogoutInfo logoutInfo)
	{
		DataFromServer dfs = sendData(RestActions.LOGOUT, GSON.toJson(logoutInfo));
		// The token is cleared whatever the logout reply says.
		token = null;
		return dfs;
	}

	/**
	 * 注册。returnValue："-1"邮箱无效，"0"邮箱已存在，否则为新用户的uid。
	 */
	public static DataFromServer submitRegister(UserRegisterDTO registerInfo)
	{
		return sendData(RestActions.REGISTER, GSON.toJson(registerInfo));
	}

	public static DataFromServer submitForgetPassword(String mail)
	{
		return send(RestActions.FORGET_PASSWORD, "user_mail", mail);
	}

	//------------------------------------------------------------------------------ 个人资料（"1"表示成功）
	/** returnValue："1"成功，"2"原密码错误。 */
	public static DataFromServer submitUpdatePassword(String oldPsw, String newPsw, String uid)
	{
		return send(RestActions.UPDATE_PASSWORD, "old_psw", oldPsw, "user_psw", newPsw, "user_uid", uid);
	}

	public static DataFromServer submitUpdateNicknameAndSex(String nickname, String sex, String uid)
	{
		return send(RestActions.UPDATE_NICKNAME_AND_SEX, "nickname", nickname, "user_sex", sex, "user_uid", uid);
	}

	public static DataFromServer submitUpdateWhatsUp(String whatsUp, String uid)
	{
		return send(RestActions.UPDATE_WHATS_UP, "whatsUp", whatsUp, "user_uid", uid);
	}

	public static DataFromServer submitUpdateUserDesc(String userDesc, String uid)
	{
		return send(RestActions.UPDATE_USER_DESC, "userDesc", userDesc, "user_uid", uid);
	}

	public static DataFromServer queryAutoUpdateInfo(String currentVersionCode)
	{
		return send(RestActions.CHECK_UPDATE, "version_code", currentVersionCode);
	}

	//------------------------------------------------------------------------------ 好友
	/** returnValue为好友{@link UserEntity}的JSON数组。 */
	public static DataFromServer queryFriendList(String uid)
	{
		return send(RestActions.QUERY_FRIEND_LIST, "user_uid", uid);
	}

	public static DataFromServer updateFriendRemark(String remark, String mobileNum, String moreDesc, String uid, String friendUid)
	{
		return send(RestActions.UPDATE_FRIEND_REMARK, "friendRemark", remark, "friendMobileNum", mobileNum
				, "friendMoreDesc", moreDesc, "user_uid", uid, "friend_user_uid", friendUid);
	}

	public static DataFromServer deleteFriend(String uid, String friendUid)
	{
		return send(RestActions.DELETE_FRIEND, "user_uid", uid, "friend_user_uid", friendUid);
	}

	/**
	 * 按邮箱（byMail为true时）或uid查一个用户。returnValue为{@link UserEntity} JSON，查无此人时为null。
	 */
	public static DataFromServer queryUserInfo(boolean byMail, String mail, String uid)
	{
		// by_mail goes out as a JSON boolean, and a null mail or uid is left out of the body.
		return send(RestActions.QUERY_USER_INFO, "by_mail", byMail, "user_mail", mail, "user_uid", uid);
	}

	/**
	 * 随机找人。sex与online："-1"不限，"1"男/在线，"0"女/离线。returnValue为{@link UserEntity}的JSON数组。
	 */
	public static DataFromServer findFriendsRandom(String uid, String sex, String online)
	{
		return send(RestActions.FIND_FRIENDS_RANDOM, "user_uid", uid, "user_sex", sex, "online", online);
	}

	/** 发给该用户、尚未处理的加好友请求：请求者{@link UserEntity}的JSON数组（ex1为附言，ex10为请求时间）。 */
	public static DataFromServer queryFriendRequests(String uid)
	{
		return send(RestActions.QUERY_FRIEND_REQUESTS, "user_uid", uid);
	}

	/** returnValue为照片行的JSON数组，每行第0列为文件名。 */
	public static DataFromServer queryPhotosPreview(String uid)
	{
		return send(RestActions.QUERY_PHOTOS_PREVIEW, "user_uid", uid);
	}

	/** 个人相册（类型0）或个人语音（类型1）：returnValue为行的JSON数组，每行为 资源id、文件名、文件大小（可读形式）、下载次数。 */
	public static DataFromServer queryResources(String uid, int resourceType)
	{
		// The type is sent as a string, for example "0" for photos, unlike file_type in
		// queryBigFileInfo, which goes out as a JSON number.
		return send(RestActions.QUERY_RESOURCES, "user_uid", uid, "res_type", String.valueOf(resourceType));
	}

	/** 删除一个照片或个人语音资源，成功时returnValue为"1"。 */
	public static DataFromServer deleteResource(String resourceId, String fileName)
	{
		return send(RestActions.DELETE_RESOURCE, "resource_id", resourceId, "file_name", fileName);
	}

	/**
	 * 取走该用户的离线消息（临时聊天与群聊），excludeUid不为null时不取此人发来的。
	 */
	public static DataFromServer fetchOfflineMessages(String uid, String excludeUid)
	{
		// When excludeUid is null, the exclude_uid key is absent from the body rather than present
		// with a null value.
		return send(RestActions.FETCH_OFFLINE_MESSAGES, "user_uid", uid, "exclude_uid", excludeUid);
	}

	//------------------------------------------------------------------------------ 礼品与积分
	public static DataFromServer queryScore(String uid)
	{
		return send(RestActions.QUERY_SCORE, "user_uid", uid);
	}

	/** 礼品目录：行[ident,name,price,icon,dialogue]的JSON数组。 */
	public static DataFromServer queryGifts()
	{
		// With no pairs the body is the empty object {}.
		return send(RestActions.QUERY_GIFTS);
	}

	/** 礼品包：行[ident,name,price,icon,quantity]的JSON数组。 */
	public static DataFromServer queryGiftsInPackage(String uid)
	{
		return send(RestActions.QUERY_GIFTS_IN_PACKAGE, "user_uid", uid);
	}

	/** 收到的某种礼品：10列行的JSON数组。 */
	public static DataFromServer queryGiftsHistory(String uid, String giftIdent)
	{
		return send(RestActions.QUERY_GIFTS_HISTORY, "user_uid", uid, "gift_ident", giftIdent);
	}

	/** returnValue为{@link GiftProcessResult} JSON，resultValue为送出后的积分。 */
	public static DataFromServer sendGift(String fromUid, String toUid, String giftIdent)
	{
		return send(RestActions.SEND_GIFT, "user_uid", fromUid, "friend_user_uid", toUid, "gift_ident", giftIdent);
	}

	public static DataFromServer exchangeGiftsToScore(String uid)
	{
		return send(RestActions.EXCHANGE_GIFTS_TO_SCORE, "user_uid", uid);
	}

	//------------------------------------------------------------------------------ 大文件
	/**
	 * 查询大文件的断点续传信息：returnValue为{retCode:"1"已存在/"2"已传部分/"0"没有, chunkCount}。
	 */
	public static DataFromServer queryBigFileInfo(String fileMd5, String uid, int fileType)
	{
		return send(RestActions.QUERY_BIG_FILE_INFO, "file_md5", fileMd5, "user_uid", uid, "file_type", fileType);
	}

	//------------------------------------------------------------------------------ 群组
	/**
	 * 建群，members为{@link GroupMemberEntity}列表（含群主）。returnValue为新群的{@link GroupEntity} JSON。
	 */
	public static DataFromServer submitCreateGroup(String ownerUid, String ownerNickname, ArrayList members)
	{
		// Gson serializes members as a JSON array of its elements; the rows lists in the group
		// calls below go out the same way.
		return send(RestActions.CREATE_GROUP, "user_uid", ownerUid, "nickname", ownerNickname, "members", members);
	}

	public static DataFromServer updateGroupName(String newName, String gid, String uid, String nickname)
	{
		return send(RestActions.UPDATE_GROUP_NAME, "g_name", newName, "g_id", gid, "user_uid", uid, "nickname", nickname);
	}

	public static DataFromServer updateNicknameInGroup(String nicknameInGroup, String gid, String uid)
	{
		return send(RestActions.UPDATE_NICKNAME_IN_GROUP, "nickname_ingroup", nicknameInGroup, "g_id", gid, "user_uid", uid);
	}

	public static DataFromServer updateGroupNotice(String notice, String uid, String gid)
	{
		return send(RestActions.UPDATE_GROUP_NOTICE, "g_notice", notice, "user_uid", uid, "g_id", gid);
	}

	public static DataFromServer dismissGroup(String ownerUid, String ownerNickname, String gid)
	{
		return send(RestActions.DISMISS_GROUP, "user_uid", ownerUid, "nickname", ownerNickname, "g_id", gid);
	}

	/**
	 * 删除群成员（群主踢人，或自己退群），rows的每行为[g_id,user_uid,nickname]。
	 */
	public static DataFromServer submitRemoveGroupMembers(String uid, String nickname, String gid, ArrayList rows)
	{
		return send(RestActions.REMOVE_GROUP_MEMBERS, "user_uid", uid, "nickname", nickname, "g_id", gid, "rows", rows);
	}

	/**
	 * 邀请入群，rows的每行为[g_id,user_uid,nickname]。
	 */
	public static DataFromServer submitInviteGroupMembers(String inviteType, String uid, String nickname, String gid, ArrayList rows)
	{
		return send(RestActions.INVITE_GROUP_MEMBERS, "invite_type", inviteType, "user_uid", uid, "nickname", nickname, "g_id", gid, "rows", rows);
	}

	/** returnValue："1"成功，"2"已不是群主，"3"对方不在群内。 */
	public static DataFromServer submitTransferGroupOwner(String ownerUid, String newOwnerUid, String newOwnerName, String gid)
	{
		return send(RestActions.TRANSFER_GROUP_OWNER, "user_uid", ownerUid, "new_owner_uid", newOwnerUid
				, "new_owner_name", newOwnerName, "g_id", gid);
	}

	/**
	 * 扫码或点分享卡片入群，rows的每行为[g_id,user_uid,nickname]。
	 */
	public static DataFromServer submitJoinGroupToServer(String sourceType, String shareUid, String shareNickname, String gid, ArrayList rows)
	{
		return send(RestActions.JOIN_GROUP, "source_type", sourceType, "share_uid", shareUid, "share_nickname", shareNickname
				, "g_id", gid, "rows", rows);
	}

	/** returnValue为该用户所在群的{@link GroupEntity} JSON数组。 */
	public static DataFromServer queryGroupList(String uid)
	{
		return send(RestActions.QUERY_GROUP_LIST, "user_uid", uid);
	}

	/** uid不为null时，结果中带上此人在群中的昵称与是否在群内。 */
	public static DataFromServer queryGroupInfo(String gid, String uid)
	{
		return send(RestActions.QUERY_GROUP_INFO, "g_id", gid, "user_uid", uid);
	}

	public static DataFromServer queryGroupMembers(String gid)
	{
		return send(RestActions.QUERY_GROUP_MEMBERS, "g_id", gid);
	}

	//------------------------------------------------------------------------------ 结果解析
	public static UserEntity parseUserEntity(String json)
	{
		return fromJson(json, UserEntity.class);
	}

	public static GroupEntity parseGroupEntity(String json)
	{
		return fromJson(json, GroupEntity.class);
	}

	public static AutoUpdateInfoFromServer parseAutoUpdateInfo(String json)
	{
		return fromJson(json, AutoUpdateInfoFromServer.class);
	}

	public static GiftProcessResult parseGiftProcessResult(String json)
	{
		return fromJson(json, GiftProcessResult.class);
	}

	/** 用户列表（加好友请求、找人结果等）。 */
	public static ArrayList<UserEntity> parseFriendRequestList(String json)
	{
		// Gson returns null for a null or empty input, so this parser and the next fall back to an
		// empty list. Malformed JSON still throws.
		ArrayList<UserEntity> list = GSON.fromJson(json, new TypeToken<ArrayList<UserEntity>>() {}.getType());
		return list == null ? new ArrayList<UserEntity>() : list;
	}

	public static ArrayList<GroupMemberEntity> parseGroupMembers(String json)
	{
		ArrayList<GroupMemberEntity> list = GSON.fromJson(json, new TypeToken<ArrayList<GroupMemberEntity>>() {}.getType());
		return list == null ? new ArrayList<GroupMemberEntity>() : list;
	}

	public static ArrayList<OfflineMsgDTO> parseOfflineMessages(String json)
	{
		// Unlike the two parsers above, this one returns null for null input and has no empty-list
		// fallback.
		return GSON.fromJson(json, new TypeToken<ArrayList<OfflineMsgDTO>>() {}.getType());
	}

	public static JSONObject parseJSONObject(String json)
	{
		// Uses fastjson rather than Gson, giving a JSONObject that callers read by key.
		return JSON.parseObject(json);
	}

	/**
	 * 取出字符串结果：是JSON字符串时去掉引号，否则原样返回。
	 */
	public static String parseReturnValue(String returnValue)
	{
		// A null return value gives null.
		if (returnValue == null)
			return null;
		try
		{
			// A JSON primitive is unwrapped: "\"abc\"" gives abc and the number 1 gives "1".
			// Arrays, objects and text that fails to parse come back unchanged.
			JsonElement e = JsonParser.parseString(returnValue);
			if (e.isJsonPrimitive())
				return e.getAsString();
		}
		catch (Exception e)
		{
			// 不是JSON，原样返回
		}
		return returnValue;
	}

	private static <T> T fromJson(String json, Class<T> type)
	{
		try
		{
			// A null input returns null without calling Gson. A parse error is logged with the
			// offending text and also returns null, so callers must check for null.
			return json == null ? null : GSON.fromJson(json, type);
		}
		catch (Exception e)
		{
			Log.w(TAG, "无法解析为" + type.getSimpleName() + "：" + json, e);
			return null;
		}
	}
}
