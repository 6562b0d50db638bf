/*
 * Holds the logged-in user and the per-session caches, and at construction connects the shared IM
 * command client's message, connection and QoS listeners to handlers bound to the application
 * context. release swaps the session caches for fresh instances, so a reference taken before
 * release keeps pointing at the old data. The face, upload, download and mall helpers are built
 * under the instance lock on first request. release drops only the upload manager, while the
 * faces, downloads, mall, badge and gift holders survive it.
 */
package app.config;

import android.app.Activity;
import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.cache.BadgeManager;
import com.selsatec.chat.cache.FaceDataProvider;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.cache.FriendRequestsProvider;
import com.selsatec.chat.cache.GiftsProvider;
import com.selsatec.chat.cache.GroupMessageCache;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.cache.MessageCache;
import com.selsatec.chat.network.http.bigfile.BigFileDownloadManager;
import com.selsatec.chat.logic.chat_friend.vv.VideoActivityNew;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selsatec.mall.MallContext;
import com.selsatec.mall.MallService;

import app.im.CommandClient;
import app.im.ConnectionEventHandler;
import app.im.ImMessageReceiver;
import app.im.MessageQoSHandler;
import app.upload.UploadManager;
import app.voice.RevokeManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The application-wide holder of the logged-in user and of the in-memory caches (friends, groups,
 * chat messages, recent chats, faces, uploads). One instance lives in MyApplication.
 */
public class AppComponents implements MallContext.MallContextProvider
{
	/**
	 * The application context, where one exists, so that long-lived caches do not hold on to an
	 * Activity.
	 */
	private final Context context;

	/** 当前登录用户的完整信息（登录成功后设置，退出登录时清空） */
	private UserEntity localUserInfo = null;

	/**
	 * release replaces these six fields with new objects instead of clearing them.
	 */
	private FriendCache friendsProvider = new FriendCache();
	private GroupOwnership groupsProvider = new GroupOwnership();
	private MessageCache singleChatMessages = new MessageCache();
	private GroupMessageCache groupChatMessages = new GroupMessageCache();
	private AlarmCache alarmCache = new AlarmCache();
	private FriendRequestsProvider friendRequestsProvider = new FriendRequestsProvider();
	/**
	 * These are final, so they survive release unchanged.
	 */
	private final BadgeManager badgeManager = new BadgeManager();
	private final GiftsProvider giftsProvider = new GiftsProvider();
	/** IM通道收到的数据与音视频SDK事件的接收者（各界面在此设置自己的观察者） */
	private final ImMessageReceiver imMessageReceiver;
	/**
	 * These are null until their getter first runs.
	 */
	private FaceDataProvider faceDataProvider = null;
	private UploadManager uploadManager = null;
	private BigFileDownloadManager downloadManager = null;
	/** 已发出、等待服务端应答的撤回指令（key为撤回指令的指纹码） */
	private final ConcurrentHashMap<String, RevokeManager.PendingRevoke> pendingRevokes = new ConcurrentHashMap<>();
	/** 当前在前台的音视频通话界面（没有时为null） */
	private Activity currentActivity = null;
	private MallContext mallContext = null;
	/** 当前在前台的好友聊天界面的对方uid（没有时为null） */
	private String currentChattingUid = null;
	/** 当前在前台的群聊界面的群id（没有时为null） */
	private String currentFrontGroupId = null;

	public AppComponents(Context context)
	{
		// Falls back to the given context when it returns no application context.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		imMessageReceiver = new ImMessageReceiver(this.context);
		// From here on, IM events on the shared client reach the handlers created in this
		// constructor.
		CommandClient.getClient().setMessageListener(imMessageReceiver);
		CommandClient.getClient().setConnectionListener(new ConnectionEventHandler(this.context));
		CommandClient.getClient().setQoSListener(new MessageQoSHandler(this.context));
	}

	public ImMessageReceiver getImMessageReceiver()
	{
		return imMessageReceiver;
	}

	public UserEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(UserEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}

	/** @return true when uid is the logged-in user's uid */
	public boolean isCurrentUser(String uid)
	{
		// Returns false when nobody is logged in or uid is null; the comparison is an exact,
		// case-sensitive equals.
		return localUserInfo != null && uid != null && uid.equals(localUserInfo.getUser_uid());
	}

	/**
	 * The value of the HTTP "Authorization" header for the file servers: the logged-in user's token,
	 * or "" when nobody is logged in.
	 */
	public static String getAuthorization()
	{
		// Because the method is static, it reads the user through the application's instance
		// rather than this object.
		UserEntity u = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		// A logged-in user without a token also yields "".
		return (u != null && u.getToken() != null) ? u.getToken() : "";
	}

	/**
	 * Drops the logged-in user's session state (退出登录或重启应用时调用): the user, the friend and group
	 * lists, the chat message caches, the recent chats, pending revokes and uploads.
	 */
	public synchronized void release()
	{
		localUserInfo = null;
		friendsProvider = new FriendCache();
		groupsProvider = new GroupOwnership();
		singleChatMessages = new MessageCache();
		groupChatMessages = new GroupMessageCache();
		alarmCache = new AlarmCache();
		friendRequestsProvider = new FriendRequestsProvider();
		// Cleared in place, because the map is final and callers may hold it from
		// getPendingRevokes.
		pendingRevokes.clear();
		// Set to null so that the next getUploadManager builds a new one.
		uploadManager = null;
		currentActivity = null;
		currentChattingUid = null;
		currentFrontGroupId = null;
	}

	public String getCurrentChattingUid()
	{
		return currentChattingUid;
	}

	public void setCurrentChattingUid(String currentChattingUid)
	{
		this.currentChattingUid = currentChattingUid;
	}

	public String getCurrentFrontGroupId()
	{
		return currentFrontGroupId;
	}

	/** 群聊界面进入前台时设为该群id，离开时设为null */
	public void setCurrentFrontId(String currentFrontGroupId)
	{
		this.currentFrontGroupId = currentFrontGroupId;
	}

	public ConcurrentHashMap<String, RevokeManager.PendingRevoke> getPendingRevokes()
	{
		return pendingRevokes;
	}

	/** @return 当前在前台的音视频通话界面，没有时为null */
	public VideoActivityNew getCurrentCall()
	{
		// Returns null when the stored activity is any other screen or nothing was set.
		return currentActivity instanceof VideoActivityNew ? (VideoActivityNew) currentActivity : null;
	}

	public void setCurrentActivity(Activity currentActivity)
	{
		this.currentActivity = currentActivity;
	}

	public FriendCache getFriendsProvider()
	{
		return friendsProvider;
	}

	public GroupOwnership getGroupsProvider()
	{
		return groupsProvider;
	}

	/** 单聊（好友和临时聊天）消息缓存 */
	public MessageCache getSingleChatMessages()
	{
		return singleChatMessages;
	}

	/** 群聊（含世界频道）消息缓存 */
	public GroupMessageCache getGroupChatMessages()
	{
		return groupChatMessages;
	}

	/** 首页“消息”（最近聊天）列表 */
	public AlarmCache getAlarmCache()
	{
		return alarmCache;
	}

	/** 加好友请求（尚未处理的请求与未读数） */
	public FriendRequestsProvider getFriendRequestsProvider()
	{
		return friendRequestsProvider;
	}

	/** 首页好友请求角标 */
	public BadgeManager getBadgeManager()
	{
		return badgeManager;
	}

	/** 收到礼物时通知的界面观察者 */
	public GiftsProvider getGiftsProvider()
	{
		return giftsProvider;
	}

	/** 表情数据在首次使用时从assets读取 */
	public synchronized FaceDataProvider getFaceDataProvider()
	{
		if (faceDataProvider == null)
			faceDataProvider = new FaceDataProvider(context);
		return faceDataProvider;
	}

	public synchronized UploadManager getUploadManager()
	{
		if (uploadManager == null)
			uploadManager = new UploadManager(context);
		return uploadManager;
	}

	/** 大文件断点下载：整个应用共用一个下载任务 */
	public synchronized BigFileDownloadManager getDownloadManager()
	{
		if (downloadManager == null)
			downloadManager = new BigFileDownloadManager(context);
		return downloadManager;
	}

	/** 商城运行时信息：商城的服务请求发往应用服务端的根地址 */
	public synchronized MallContext getMallContext()
	{
		// Created once, from FileLimits.serverBaseUrl, and kept across release.
		if (mallContext == null)
			mallContext = new MallService(FileLimits.serverBaseUrl);
		return mallContext;
	}
}
