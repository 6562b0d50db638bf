/*
 * Builds explicit Intents that open the app's screens and reads their arguments back out. Each
 * create method stores values under fixed string keys, and a matching parse method reads the same
 * keys in a fixed order into an untyped ArrayList. The key names, value types and list positions
 * together form the contract between the caller and the receiving screen, so changing one side
 * means changing the other. Some image screens are routed through ActivityIntentBuilder instead of
 * direct extras. Several builders set FLAG_ACTIVITY_CLEAR_TOP so an existing instance is reused
 * rather than stacked.
 */
package app.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.common.ActivityIntentBuilder;

import com.selsatec.android.shortvideo.ShortVideoRecordActivity;
import com.selsatec.android.widget.CommonWebActivity2;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_friend.FriendChattingActivity;
import com.selsatec.chat.logic.chat_friend.gift.GiftsHistoryActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallComeActivity;
import com.selsatec.chat.logic.chat_friend.vv.VideoCallOutActivity;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.chat_guest.TempChattingActivity;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.sendfile.BigFileViewerActivity;
import com.selsatec.chat.logic.chat_root.sendimg.PreviewAndSendActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.GetLocationActivity;
import com.selsatec.chat.logic.chat_root.sendlocation.ViewLocationActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetChooseActivity;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Friend;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4Group;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4GroupMember;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilter4LatestChatting;
import com.selsatec.chat.logic.main.LoginActivity;
import com.selsatec.chat.logic.main.MainActivity;
import com.selsatec.chat.logic.more.HelpActivity;
import com.selsatec.chat.logic.profile.photo.PhotosViewActivity;
import com.selsatec.chat.logic.profile.photo.PreviewAndUploadActivity;
import com.selsatec.chat.logic.profile.photo.ViewPhotoActivity;
import com.selsatec.chat.logic.profile.voice.PVoiceViewActivity;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.logic.qrcode.QRCodeScanActivity;
import com.selsatec.chat.logic.register.ForgetPassWordActivity;
import com.selsatec.chat.logic.register.RegisterActivity;
import com.selsatec.chat.logic.register.RegisterSuccessActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.logic.sns_friend.FindFriendFormActivity;
import com.selsatec.chat.logic.sns_friend.FindFriendResultActivity2;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendRemarkEditActivity;
import com.selsatec.chat.logic.sns_friend.FriendReqProcessActivity;
import com.selsatec.chat.logic.sns_friend.FriendsReqListActivity;
import com.selsatec.chat.logic.sns_friend.InviteFriendActivity;
import com.selsatec.chat.logic.sns_group.GroupInfoActivity;
import com.selsatec.chat.logic.sns_group.GroupMemberActivity;
import com.selsatec.chat.logic.sns_group.GroupsActivity;
import com.selsatec.chat.logic.sns_group.JoinGroupActivity;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

import shortvideo.StorageDirs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Declared abstract and holding only static methods, so callers use it without creating an
 * instance.
 */
public abstract class ActivityIntents
{
	/**
	 * Delegates to ActivityIntentBuilder.createIntent with two -1 slots and the index converted to
	 * text, e.g. 3 becomes "3"; the receiving screen must parse it back to an int.
	 */
	public static Intent createPreviewAndSendIntent(Context context, int localType, String from, String imgDirName, int currentIndex) {
		return ActivityIntentBuilder.createIntent(context, localType, from, PreviewAndSendActivity.class, -1, -1, imgDirName, String.valueOf(currentIndex), null, null, null, null);
	}

	/**
	 * Same builder call as createPreviewAndSendIntent, but the slot that carries the index there
	 * is null here.
	 */
	public static Intent createPreviewAndUploadIntent(Context context, int localType, String from, String imgDirName) {
		return ActivityIntentBuilder.createIntent(context, localType, from, PreviewAndUploadActivity.class, -1, -1, imgDirName, null, null, null, null, null);
	}

	public static Intent createJoinGroupQrIntent(Context ctx, String gid) {
		// 自已定义的二维码内容，此内容的前缀用来标识此内容要表达的含义
		String scheme = "52im_rainbowchat://join_group/";
		// The prefix and the group id are not joined here; they travel as separate extras through
		// createQrGenerateIntent.
		return createQrGenerateIntent(ctx, scheme, gid);
	}

	/**
	 * Shared by both QR builders; the scheme and id go under "__scheme__" and "__id__", which
	 * parseQrCodeArgs reads back as elements 0 and 1.
	 */
	public static Intent createQrGenerateIntent(Context ctx, String scheme, String id) {
		Intent qrGenerateIntent = new Intent(ctx, QRCodeGenerateActivity.class);
		qrGenerateIntent.putExtra("__scheme__", scheme);
		qrGenerateIntent.putExtra("__id__", id);
		// With CLEAR_TOP, if this screen is already in the task, the activities above it are
		// finished instead of a second copy being pushed.
		qrGenerateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return qrGenerateIntent;
	}

	public static Intent createMyQrIntent(Context ctx) {
		UserEntity thisUser;{
			// The local user info may be null; in that case no QR intent is built.
			thisUser = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		}

		// 自已定义的二维码内容，此内容的前缀用来标识此内容要表达的含义
		if(thisUser != null){
				final String scheme = "52im_rainbowchat://add_user/";
				return createQrGenerateIntent(ctx, scheme, thisUser.getUser_uid());
		}

		// Callers must check for null before starting the result.
		return null;
	}

	public static Intent createQrScanIntent(Context ctx) {
		Intent qrScanIntent = new Intent(ctx, QRCodeScanActivity.class);
		// Clears any activities above an existing scan screen rather than stacking a new one.
		qrScanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return qrScanIntent;
	}

	public static Intent createRegisterIntent(Activity ctx) {
		Intent registerIntent = new Intent(ctx, RegisterActivity.class);
		return registerIntent;
	}

	public static Intent createRegisterSuccessIntent(Activity ctx, UserRegisterDTO userRegisterDTO) {
		Intent registerSuccessIntent = new Intent(ctx, RegisterSuccessActivity.class);
		// Stored as a Serializable extra; parseRegisterSuccessDto reads the same key and casts it
		// back.
		registerSuccessIntent.putExtra("__UserRegisterDTO__", userRegisterDTO);
		return registerSuccessIntent;
	}

	public static Intent createShortVideoRecordIntent(Context ctx) {
		Intent video = new Intent(ctx, ShortVideoRecordActivity.class);
		// The save directory is resolved when the intent is built, not when the recording screen
		// starts.
		video.putExtra("__saveDir__", StorageDirs.getShortVideoSaveDir());
		return video;
	}


	/**
	 * Only the filters, extra object and gid that are non-null are written, so a missing one comes
	 * back as null from parseTargetChooseArgs; the source type is always written and reads as -1
	 * only if absent.
	 */
	public static Intent createTargetChooseIntent(Context ctx, int supportedTargetSource_EnumTargetSourceType, TargetSourceFilter4LatestChatting filterLatestChatting,
			TargetSourceFilter4Friend filterFriend, TargetSourceFilter4Group filterGroup, TargetSourceFilter4GroupMember filterGroupMember, Serializable extraObj, String gid) {
		Intent targetChooseIntent = new Intent(ctx, TargetChooseActivity.class);
		// 本次要求支持可支持选择的目标包括：
		targetChooseIntent.putExtra("__supportedTargetSource__", supportedTargetSource_EnumTargetSourceType);

		if(filterLatestChatting != null)
			targetChooseIntent.putExtra("__targetSourceFilterLatestChatting__", filterLatestChatting);
		if(filterFriend != null)
			targetChooseIntent.putExtra("__targetSourceFilterFriend__", filterFriend);
		if(filterGroup != null)
			targetChooseIntent.putExtra("__targetSourceFilterGroup__", filterGroup);
		if(filterGroupMember != null)
			targetChooseIntent.putExtra("__targetSourceFilterGroupMembers__", filterGroupMember);

		// 关联的临时数据1
		if(extraObj != null)
			targetChooseIntent.putExtra("__extraObj__", extraObj);

		if(gid != null)
			targetChooseIntent.putExtra("__gid__", gid);

		return targetChooseIntent;
	}

	public static Intent createTempChattingIntent(Context ctx, String fromUserUid, String chattingTitle) {
		// Passes 0 for maxFriend, which is also the default parseTempChattingArgs uses, so the
		// receiver sees the same value either way.
		return createTempChattingIntent(ctx, fromUserUid, chattingTitle, 0);
	}

	public static Intent createTempChattingIntent(Context ctx, String fromUserUid, String chattingTitle, int maxFriend) {
		Intent tempChattingActivity = new Intent(ctx, TempChattingActivity.class);

		tempChattingActivity.putExtra("__fromUserUid__", fromUserUid);
		// The chat title is stored under the nickname key, and parseTempChattingArgs returns it as
		// element 1.
		tempChattingActivity.putExtra("__fromUserNickName__", chattingTitle);
		tempChattingActivity.putExtra("__maxFriend__", maxFriend);
		// Reuses an existing temporary chat screen in the task instead of opening another on top.
		tempChattingActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return tempChattingActivity;
	}

	public static Intent createFriendsReqListIntent(Context ctx) {
		Intent requestListIntent = new Intent(ctx, FriendsReqListActivity.class);
		return requestListIntent;
	}

	/**
	 * The uid is written only when non-null; parseVideoCallComeUid returns null when it is absent.
	 */
	public static Intent createVideoCallComeIntent(Context ctx, String friendUIDForInit) {
		Intent vc = new Intent(ctx, VideoCallComeActivity.class);
		if(friendUIDForInit != null)
			vc.putExtra("__friendUIDForInit__", friendUIDForInit);

		return vc;
	}

	/**
	 * Uses the same key as the incoming call screen, so parseVideoCallOutUid and
	 * parseVideoCallComeUid read it identically.
	 */
	public static Intent createVideoCallOutIntent(Context ctx, String friendUIDForInit) {
		Intent vc = new Intent(ctx, VideoCallOutActivity.class);
		if(friendUIDForInit != null)
			vc.putExtra("__friendUIDForInit__", friendUIDForInit);

		return vc;
	}

	public static Intent createViewLocationIntent(Context ctx, LocationMeta locationMeta) {
		Intent viewLocationIntent = new Intent(ctx, ViewLocationActivity.class);
		viewLocationIntent.putExtra("__locationMeta__", locationMeta);
		return viewLocationIntent;
	}

	public static Intent createViewPhotoIntent(Context ctx, int localType, String from, String fileName, boolean forSafe, String forSafeFileEnBase64, String forSafeFileEnBase64Key) {
		// The flag is passed as text in a builder slot, e.g. true becomes "1" and false becomes
		// "0".
		String _forSafe = forSafe ? "1":"0";
		return ActivityIntentBuilder.createIntent(ctx, localType, from, ViewPhotoActivity.class, -1, -1, fileName, _forSafe, forSafeFileEnBase64, forSafeFileEnBase64Key, null, null);
	}

	/**
	 * Element 0 is the group id and element 1 the group name, as written by
	 * createGroupChattingIntent; a missing extra gives null in its slot.
	 */
	public static ArrayList parseGroupChattingArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__gid__"));
		_resultList.add(intent.getSerializableExtra("__gname__"));

		return _resultList;

	}

	/**
	 * Five elements in the order written by createBigFileViewerIntent; the length and download
	 * flag are boxed into Long and Boolean, defaulting to 0 and false when absent.
	 */
	public static ArrayList parseBigFileArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__fileName__"));
		_resultList.add(intent.getSerializableExtra("__fileDir__"));
		_resultList.add(intent.getSerializableExtra("__fileMd5__"));
		_resultList.add(intent.getLongExtra("__fileLength__", 0));
		_resultList.add(intent.getBooleanExtra("__canDownload__", false));

		return _resultList;

	}

	/**
	 * Element 0 is the uid and element 1 the nickname, matching createChatInfoIntent.
	 */
	public static ArrayList parseChatInfoArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__uid__"));
		_resultList.add(intent.getStringExtra("__nickname__"));

		return _resultList;

	}

	/**
	 * Element 0 is the friend uid, read as Serializable so callers cast it to String; element 1 is
	 * a Boolean defaulting to false and element 2 a Long defaulting to 0.
	 */
	public static ArrayList parseFriendChattingArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__selected$friend__"));
		_resultList.add(intent.getBooleanExtra("__startupRealTimeVoiceBeCallingForInit__", false));
		_resultList.add(intent.getLongExtra("__startupRealTimeVoiceBeCallingTimeForInit__", 0));

		return _resultList;

	}

	/**
	 * The safe flag was stored as a boolean, so element 2 comes back as a boxed Boolean, or null
	 * when absent.
	 */
	public static ArrayList parseCommonWebArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__url__"));
		_resultList.add(intent.getSerializableExtra("__title__"));
		_resultList.add(intent.getSerializableExtra("__for_safe__"));

		return _resultList;

	}

	/**
	 * Returns a one-element list holding the UserEntity written by createFriendInfoIntent.
	 */
	public static ArrayList parseFriendInfoArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__friendInfo__"));

		return _resultList;

	}

	/**
	 * Both values were stored as strings by createFindFriendResultIntent; element 0 is online
	 * status and element 1 the gender value.
	 */
	public static ArrayList parseFindFriendResultArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__onlineStatus__"));
		_resultList.add(intent.getSerializableExtra("__male__"));

		return _resultList;

	}

	/**
	 * One element, the uid written by createFriendRemarkEditIntent.
	 */
	public static ArrayList parseFriendRemarkArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__friend_uid__"));

		return _resultList;

	}

	/**
	 * Uses the same key as parseFriendInfoArgs, so both friend screens read the user the same way.
	 */
	public static ArrayList parseFriendReqProcessArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__friendInfo__"));

		return _resultList;

	}

	/**
	 * The length must stay a long and the flag a boolean, because parseBigFileArgs reads them with
	 * getLongExtra and getBooleanExtra, which fall back to 0 and false for a value of another
	 * type.
	 */
	public static Intent createBigFileViewerIntent(Context activity, String fileName, String fileDir, String fileMd5,
			long fileLength, boolean canDownload) {
		Intent bigFileViewerIntent = new Intent(activity, BigFileViewerActivity.class);
		bigFileViewerIntent.putExtra("__fileName__", fileName);
		bigFileViewerIntent.putExtra("__fileDir__", fileDir);
		bigFileViewerIntent.putExtra("__fileMd5__", fileMd5);
		bigFileViewerIntent.putExtra("__fileLength__", fileLength);
		bigFileViewerIntent.putExtra("__canDownload__", canDownload);
		return bigFileViewerIntent;
	}

	/**
	 * Element 0 is the local uid and element 1 the gift identifier.
	 */
	public static ArrayList parseGiftsHistoryArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__local_uid__"));
		_resultList.add(intent.getStringExtra("__gift_ident__"));

		return _resultList;

	}

	/**
	 * Writes the two keys parseChatInfoArgs reads.
	 */
	public static Intent createChatInfoIntent(Context activity, String chattingFriendUid, String chattingFriendNickName) {
		Intent chattingFriendInfoIntent = new Intent(activity, ChatInfoActivity.class);
		chattingFriendInfoIntent.putExtra("__uid__", chattingFriendUid);
		chattingFriendInfoIntent.putExtra("__nickname__", chattingFriendNickName);
		return chattingFriendInfoIntent;
	}

	/**
	 * One element, the GroupEntity written by createGroupInfoIntent.
	 */
	public static ArrayList parseGroupInfoArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__groupInfo__"));

		return _resultList;

	}

	public static Intent createFriendChattingIntent(Context activity, String selectedFriendUid) {
		// Passes false and 0, the same defaults parseFriendChattingArgs falls back to.
		return createFriendChattingIntent(activity, selectedFriendUid, false, 0);
	}

	/**
	 * Four elements; usedFor defaults to -1 and isGroupOwner to false when absent, while the gid
	 * and selected uid come back null.
	 */
	public static ArrayList parseGroupMemberArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getIntExtra("__usedFor__", -1));
		_resultList.add(intent.getStringExtra("__gid__"));
		_resultList.add(intent.getBooleanExtra("__isGroupOwner__", false));
		_resultList.add(intent.getStringExtra("__defaultSelectedUid__"));

		return _resultList;

	}

	/**
	 * The voice-call flag and time are always written, even when false and 0, so the receiver
	 * never relies on defaults for them.
	 */
	public static Intent createFriendChattingIntent(Context activity, String selectedFriendUid, boolean startupRealTimeVoiceBeCallingForInit, long startupRealTimeVoiceBeCallingTimeForInit) {
		Intent chattingIntent = new Intent(activity, FriendChattingActivity.class);
		// 当前选择需要聊天的好友对象UID存放到intent中
		chattingIntent.putExtra("__selected$friend__", selectedFriendUid);

		chattingIntent.putExtra("__startupRealTimeVoiceBeCallingForInit__", startupRealTimeVoiceBeCallingForInit);
		chattingIntent.putExtra("__startupRealTimeVoiceBeCallingTimeForInit__", startupRealTimeVoiceBeCallingTimeForInit);

		// 设置成属于当前task，并在以后拉起时直接调用前一个activity
		chattingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return chattingIntent;
	}

	/**
	 * Defaults to true, so an intent without the extra behaves as if the user should go home on
	 * back.
	 */
	public static ArrayList parseGroupsArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getBooleanExtra("__goHomeOnBackPressed__", true));

		return _resultList;

	}

	/**
	 * The safe flag is stored as a primitive boolean; parseCommonWebArgs reads it back as a boxed
	 * Boolean.
	 */
	public static Intent createCommonWebIntent(Activity activity, String url, String title, boolean for_safe) {
		Intent commonWeb = new Intent(activity, CommonWebActivity2.class);
		commonWeb.putExtra("__url__", url);
		commonWeb.putExtra("__title__", title);
		commonWeb.putExtra("__for_safe__", for_safe);
		return commonWeb;
	}

	/**
	 * Element 0 is the finish action, defaulting to -1, and element 1 the boolean flag, defaulting
	 * to false; these keys are written by createHelpIntent.
	 */
	public static ArrayList parseHelpArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getIntExtra("finish_action", -1));
		_resultList.add(intent.getBooleanExtra("isJiaocheng", false));

		return _resultList;

	}

	public static Intent createFindFriendFormIntent(Activity activity) {
		Intent findFriendFormIntent = new Intent(activity, FindFriendFormActivity.class);
		return findFriendFormIntent;
	}

	public static String parseSendToMail(Intent intent) {
		// Returns null for intents built by createInviteFriendIntent, which writes no mail
		// address.
		return intent.getStringExtra("__sendToMail__");
	}

	public static Intent createForgetPasswordIntent(Context activity) {
		Intent intent = new Intent(activity, ForgetPassWordActivity.class);
		return intent;
	}

	/**
	 * Element 0 is the join value string and element 1 the join method, defaulting to 0.
	 */
	public static ArrayList parseJoinGroupArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__qrv__"));
		_resultList.add(intent.getIntExtra("__join_by__", 0));

		return _resultList;

	}

	public static Intent createFriendInfoIntent(Context activity, UserEntity friendInfo) {
		Intent friendInfoIntent = new Intent(activity, FriendInfoActivity.class);
		friendInfoIntent.putExtra("__friendInfo__", friendInfo);
		// Reuses an existing friend info screen rather than stacking another.
		friendInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return friendInfoIntent;
	}

	/**
	 * Both elements are null when the intent came from createLoginIntentAfterLogout, which writes
	 * neither key.
	 */
	public static ArrayList parseLoginArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__loginUidOrEmail__"));
		_resultList.add(intent.getSerializableExtra("__loginPassword__"));

		return _resultList;


	}

	/**
	 * Stores the two search values as strings; parseFindFriendResultArgs returns them in the same
	 * order.
	 */
	public static Intent createFindFriendResultIntent(Activity activity, String onlineStatus, String male) {
		Intent findFriendResultIntent = new Intent(activity, FindFriendResultActivity2.class);
		findFriendResultIntent.putExtra("__onlineStatus__", onlineStatus);
		findFriendResultIntent.putExtra("__male__", male);
		return findFriendResultIntent;
	}

	/**
	 * PhotosView and PVoiceView use the same two keys, so both parse methods give the uid at 0 and
	 * the manage flag at 1.
	 */
	public static ArrayList parsePhotosViewArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__photoOfUid__"));
		_resultList.add(intent.getBooleanExtra("__canMgr__", false));

		return _resultList;

	}

	/**
	 * Writes the single key parseFriendRemarkArgs reads.
	 */
	public static Intent createFriendRemarkEditIntent(Context activity, String friend_uid) {
		Intent friendRemarkEditIntent = new Intent(activity, FriendRemarkEditActivity.class);
		friendRemarkEditIntent.putExtra("__friend_uid__", friend_uid);
		return friendRemarkEditIntent;
	}

	/**
	 * Same layout as parsePhotosViewArgs: uid at index 0, manage flag at index 1 defaulting to
	 * false.
	 */
	public static ArrayList parsePVoiceViewArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__photoOfUid__"));
		_resultList.add(intent.getBooleanExtra("__canMgr__", false));

		return _resultList;

	}

	/**
	 * Stores the user under the same key as createFriendInfoIntent and also reuses an existing
	 * screen via CLEAR_TOP.
	 */
	public static Intent createFriendReqProcessIntent(Context activity, UserEntity friendInfo) {
		Intent friendReqProcessIntent = new Intent(activity, FriendReqProcessActivity.class);
		friendReqProcessIntent.putExtra("__friendInfo__", friendInfo);
		friendReqProcessIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return friendReqProcessIntent;
	}

	/**
	 * Element 0 is the scheme prefix and element 1 the id, as written by createQrGenerateIntent.
	 */
	public static ArrayList parseQrCodeArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getStringExtra("__scheme__"));
		_resultList.add(intent.getStringExtra("__id__"));

		return _resultList;

	}

	public static Intent createGetLocationIntent(Activity activity) {
		Intent getLocationIntent = new Intent(activity, GetLocationActivity.class);
		return getLocationIntent;
	}

	public static UserRegisterDTO parseRegisterSuccessDto(Intent intent) {
		// The cast succeeds on null, so a missing extra returns null rather than failing.
		return (UserRegisterDTO) intent.getSerializableExtra("__UserRegisterDTO__");
	}

	/**
	 * Writes the two keys parseGiftsHistoryArgs reads.
	 */
	public static Intent createGiftsHistoryIntent(Activity activity, String local_uid, String gift_ident) {
		Intent giftsHistoryIntent = new Intent(activity, GiftsHistoryActivity.class);
		giftsHistoryIntent.putExtra("__local_uid__", local_uid);
		giftsHistoryIntent.putExtra("__gift_ident__", gift_ident);
		return giftsHistoryIntent;
	}

	/**
	 * Seven elements in a fixed order: source type as Integer defaulting to -1, the four filters,
	 * the extra object and the gid, each null when not written.
	 */
	public static ArrayList parseTargetChooseArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getIntExtra("__supportedTargetSource__", -1));
		_resultList.add(intent.getSerializableExtra("__targetSourceFilterLatestChatting__"));
		_resultList.add(intent.getSerializableExtra("__targetSourceFilterFriend__"));
		_resultList.add(intent.getSerializableExtra("__targetSourceFilterGroup__"));
		_resultList.add(intent.getSerializableExtra("__targetSourceFilterGroupMembers__"));
		_resultList.add(intent.getSerializableExtra("__extraObj__"));
		_resultList.add(intent.getSerializableExtra("__gid__"));

		return _resultList;

	}

	/**
	 * Writes the gid and name keys that parseGroupChattingArgs reads as elements 0 and 1.
	 */
	public static Intent createGroupChattingIntent(Context activity, String gid, String gname) {
		Intent chattingIntent = new Intent(activity, GroupChattingActivity.class);

		chattingIntent.putExtra("__gid__", gid);
		chattingIntent.putExtra("__gname__", gname);

		// 设置成属于当前task，并在以后拉起时直接调用前一个activity
		chattingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return chattingIntent;
	}

	/**
	 * Element 2 is the friend limit, defaulting to 0 when absent.
	 */
	public static ArrayList parseTempChattingArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__fromUserUid__"));
		_resultList.add(intent.getSerializableExtra("__fromUserNickName__"));
		_resultList.add(intent.getIntExtra("__maxFriend__", 0));

		return _resultList;

	}

	/**
	 * Writes the key parseGroupInfoArgs reads.
	 */
	public static Intent createGroupInfoIntent(Context activity, GroupEntity groupInfo) {
		Intent groupInfoIntent = new Intent(activity, GroupInfoActivity.class);
		groupInfoIntent.putExtra("__groupInfo__", groupInfo);
		return groupInfoIntent;
	}

	public static String parseVideoCallOutUid(Intent intent) {
		// Returns null when the caller passed a null uid, since createVideoCallOutIntent then
		// writes nothing.
		String friendUIDForInit = intent.getStringExtra("__friendUIDForInit__");
		return friendUIDForInit;
	}

	/**
	 * Writes the four keys parseGroupMemberArgs reads, in the same order.
	 */
	public static Intent createGroupMemberIntent(Context activity, int usedFor, String gid, boolean isGroupOwner, String defaultSelectedUid) {
		Intent groupMemberIntent = new Intent(activity, GroupMemberActivity.class);
		groupMemberIntent.putExtra("__usedFor__", usedFor);
		groupMemberIntent.putExtra("__gid__", gid);
		groupMemberIntent.putExtra("__isGroupOwner__", isGroupOwner);
		groupMemberIntent.putExtra("__defaultSelectedUid__", defaultSelectedUid);
		return groupMemberIntent;
	}

	public static String parseVideoCallComeUid(Intent intent) {
		// Same key as parseVideoCallOutUid; null when absent.
		String friendUIDForInit = intent.getStringExtra("__friendUIDForInit__");
		return friendUIDForInit;
	}

	public static Intent createGroupsIntent(Context activity, boolean goHomeOnBackPressed) {
		Intent groupsIntent = new Intent(activity, GroupsActivity.class);
		// Always written here, so the true default in parseGroupsArgs applies only to intents from
		// elsewhere.
		groupsIntent.putExtra("__goHomeOnBackPressed__", goHomeOnBackPressed);
		return groupsIntent;
	}

	/**
	 * One element, the LocationMeta written by createViewLocationIntent.
	 */
	public static ArrayList parseViewLocationArgs(Intent intent) {
		ArrayList _resultList = new ArrayList();

		_resultList.add(intent.getSerializableExtra("__locationMeta__"));

		return _resultList;

	}

	/**
	 * Writes the two keys parseHelpArgs reads.
	 */
	public static Intent createHelpIntent(Context activity, int finish_action, boolean isJiaocheng) {
		Intent helpIntent = new Intent(activity, HelpActivity.class);
		helpIntent.putExtra("finish_action", finish_action);
		helpIntent.putExtra("isJiaocheng", isJiaocheng);
		return helpIntent;
	}

	/**
	 * Carries no mail address, so parseSendToMail returns null for it.
	 */
	public static Intent createInviteFriendIntent(Activity activity) {
		Intent inviteFriendsIntent = new Intent(activity, InviteFriendActivity.class);
		return inviteFriendsIntent;
	}

	public static Intent createInviteFriendByMailIntent(Activity activity, String sendToMail) {
		// Opens the same screen as createInviteFriendIntent, adding the address parseSendToMail
		// reads.
		Intent inviteFriendsIntent = new Intent(activity, InviteFriendActivity.class);
		inviteFriendsIntent.putExtra("__sendToMail__", sendToMail);
		return inviteFriendsIntent;
	}

	/**
	 * Writes the two keys parseJoinGroupArgs reads.
	 */
	public static Intent createJoinGroupIntent(Context activity, String joinGroupQrv, int join_by) {
		Intent joinGroupIntent = new Intent(activity, JoinGroupActivity.class);
		joinGroupIntent.putExtra("__qrv__", joinGroupQrv);
		joinGroupIntent.putExtra("__join_by__", join_by);
		return joinGroupIntent;
	}

	/**
	 * The credentials are stored as plain string extras and read back by parseLoginArgs.
	 */
	public static Intent createLoginIntent(Activity activity, String loginUidOrEmail, String loginPassword) {
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		loginIntent.putExtra("__loginUidOrEmail__", loginUidOrEmail);
		loginIntent.putExtra("__loginPassword__", loginPassword);
		return loginIntent;
	}

	public static Intent createLoginIntentAfterLogout(Context activity) {
		// Runs the app component's release() as a side effect, so build this intent only when
		// actually logging out.
		MyApplication.getInstance().getAppComponent().release();

		Intent loginIntent = new Intent(activity, LoginActivity.class);
		return loginIntent;
	}

	/**
	 * Writes the same keys as createPhotosViewIntent for a different screen.
	 */
	public static Intent createPVoiceViewIntent(Context activity, String photoOfUid, boolean canMgr) {
		Intent pVoiceViewIntent = new Intent(activity, PVoiceViewActivity.class);
		pVoiceViewIntent.putExtra("__photoOfUid__", photoOfUid);
		pVoiceViewIntent.putExtra("__canMgr__", canMgr);
		return pVoiceViewIntent;
	}

	/**
	 * Writes the keys parsePhotosViewArgs reads.
	 */
	public static Intent createPhotosViewIntent(Context activity, String photoOfUid, boolean canMgr) {
		Intent photosViewIntent = new Intent(activity, PhotosViewActivity.class);
		photosViewIntent.putExtra("__photoOfUid__", photoOfUid);
		photosViewIntent.putExtra("__canMgr__", canMgr);
		return photosViewIntent;
	}

	public static Intent createMainIntent(Context context) {
		// Opens the main screen; CLEAR_TOP finishes any screens above an existing main screen in
		// the task.
		Intent mainIntent = new Intent(context, MainActivity.class);
		// 设置成属于当前task，并在以后拉起时直接调用前一个activity
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return mainIntent;
	}

}
