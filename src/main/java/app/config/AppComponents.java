package app.config;

import android.app.Activity;
import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.AlarmCache;
import com.selsatec.chat.cache.FaceDataProvider;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.cache.GroupMessageCache;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.cache.MessageCache;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selsatec.mall.MallContext;
import com.selsatec.mall.MallService;

import app.upload.UploadManager;
import app.voice.RevokeManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The application-wide holder of the logged-in user and of the in-memory caches (friends, groups,
 * chat messages, recent chats, faces, uploads). One instance lives in MyApplication.
 */
public class AppComponents implements MallContext.MallContextProvider
{
	private final Context context;

	/** 当前登录用户的完整信息（登录成功后设置，退出登录时清空） */
	private UserEntity localUserInfo = null;

	private final FriendCache friendsProvider = new FriendCache();
	private final GroupOwnership groupsProvider = new GroupOwnership();
	private final MessageCache singleChatMessages = new MessageCache();
	private final GroupMessageCache groupChatMessages = new GroupMessageCache();
	private final AlarmCache alarmCache = new AlarmCache();
	private FaceDataProvider faceDataProvider = null;
	private UploadManager uploadManager = null;
	/** 已发出、等待服务端应答的撤回指令（key为撤回指令的指纹码） */
	private final ConcurrentHashMap<String, RevokeManager.PendingRevoke> pendingRevokes = new ConcurrentHashMap<>();
	/** 当前在前台的音视频通话界面（没有时为null） */
	private Activity currentActivity = null;
	private MallContext mallContext = null;

	public AppComponents(Context context)
	{
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public UserEntity getLocalUserInfo()
	{
		return localUserInfo;
	}

	public void setLocalUserInfo(UserEntity localUserInfo)
	{
		this.localUserInfo = localUserInfo;
	}

	/**
	 * The value of the HTTP "Authorization" header for the file servers: the logged-in user's token,
	 * or "" when nobody is logged in.
	 */
	public static String getAuthorization()
	{
		UserEntity u = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
		return (u != null && u.getToken() != null) ? u.getToken() : "";
	}

	public ConcurrentHashMap<String, RevokeManager.PendingRevoke> getPendingRevokes()
	{
		return pendingRevokes;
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

	/** 商城运行时信息：商城的服务请求发往应用服务端的根地址 */
	public synchronized MallContext getMallContext()
	{
		if (mallContext == null)
			mallContext = new MallService(FileLimits.serverBaseUrl);
		return mallContext;
	}
}
