/*
 * Sends a friend request through FriendCommands after checking the local friend count against a
 * cap, and tells the user the outcome with a toast.
 */
package friend;

import android.app.Activity;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;

import java.text.MessageFormat;

import app.chat.dispatch.FriendCommands;

/**
 * 发起加好友请求（经IM指令5发给对方）。
 */
public class AddFriendHelper
{
	private static final String TAG = AddFriendHelper.class.getSimpleName();

	/**
	 * 好友数已达上限maxFriend时只提示，否则发出加好友请求。
	 */
	public static void addFriend(Activity activity, String friendUid, String friendNickname, int maxFriend)
	{
		int friendCount = MyApplication.from(activity).getAppComponent().getFriendsProvider().getFriendCount();
		// A count equal to the cap already blocks, so with maxFriend 100 a user who has 100
		// friends cannot add another.
		if (friendCount >= maxFriend)
		{
			WidgetUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.sns_add_friend_max_reached), maxFriend), WidgetUtils.ToastType.WARN);
			return;
		}
		// Requests started from here are logged with source type 0.
		startAddFriend(activity, friendUid, friendNickname, 0);
	}

	/**
	 * 发出加好友请求；sourceType为发起处（如临时会话的来源类型），仅记入日志。
	 */
	public static void startAddFriend(Activity activity, String friendUid, String friendNickname, int sourceType)
	{
		String desc = activity.getString(R.string.sns_add_friend_desc);
		// The description sent is the fixed string resource. Only a return code of 0 shows the
		// sent toast, and any other value shows the failure toast.
		int code = FriendCommands.addFriend(activity, friendUid, desc);
		Log.i(TAG, "加好友请求（来源类型" + sourceType + "）发往" + friendNickname + "(" + friendUid + ")，code=" + code);
		if (code == 0)
			WidgetUtils.showToast(activity, MessageFormat.format(activity.getString(R.string.sns_add_friend_sent), friendNickname), WidgetUtils.ToastType.OK);
		else
			WidgetUtils.showToast(activity, activity.getString(R.string.sns_add_friend_send_faild), WidgetUtils.ToastType.ERROR);
	}
}
