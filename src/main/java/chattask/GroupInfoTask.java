/*
 * Opens the group-info screen for a group id, trying sources in this order: a GroupEntity passed
 * by the caller, a fresh server query when the user is logged in and local user info exists, then
 * the cached group list, and finally a warning toast. The server path runs as a LoadingAsyncTask.
 * doInBackgroundImpl stores the group id and user uid in fields and queries the server, and
 * handleResult parses the reply. If the user is still a member, the cached group is updated and
 * the info screen is started for result with request code 1007. Otherwise the cached group is
 * removed and a dialog reports that the group was not found.
 */
package chattask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.GroupOwnership;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;
import app.intent.ActivityIntents;
import account.AccountManager2;

public class GroupInfoTask extends LoadingAsyncTask {
    private static final String TAG = "GroupInfoTask";
    /**
     * Both fields are filled only in the background step, and handleResult reads them just for its
     * log lines.
     */
    private String groupId;
    private String userId;

    public GroupInfoTask(Activity context) {
        super(context, context.getString(R.string.general_loading));
        this.groupId = null;
        this.userId = null;
    }

    public static void openGroupPage(Activity srcActivity, String gid, GroupEntity group) {
        if (group != null) {
            Intent intent = ActivityIntents.createGroupInfoIntent(srcActivity, group);
            srcActivity.startActivityForResult(intent, 1007);
            return;
        }
        // When logged in with local user info, the cache is not consulted at all; the outcome
        // depends only on the server reply.
        if (AccountManager2.getInstance().isLoggedIn()) {
            UserEntity currentUser = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
            if (currentUser != null) {
                GroupInfoTask gInfoTask = new GroupInfoTask(srcActivity);
                // doInBackgroundImpl reads the arguments by position: the group id, then the current
                // user's uid.
                gInfoTask.execute(gid, currentUser.getUser_uid());
                return;
            }
        }
        // Offline fallback, reached when the user is not logged in or local user info is null.
        GroupOwnership gCache = MyApplication.getInstance().getAppComponent().getGroupsProvider();
        if (gCache != null) {
            GroupEntity _g = gCache.findGroup(gid);
            if (_g != null) {
                Intent intent2 = ActivityIntents.createGroupInfoIntent(srcActivity, _g);
                srcActivity.startActivityForResult(intent2, 1007);
                return;
            }
        }
        WidgetUtils.showToast(srcActivity, srcActivity.getResources().getString(R.string.chat_message_send_error), WidgetUtils.ToastType.WARN);
    }

    @Override // com.selsatec.android.widget.LoadingAsyncTask
    protected DataFromServer doInBackgroundImpl(Object... args) {
        this.groupId = (String) args[0];
        String str = (String) args[1];
        this.userId = str;
        return HttpRestHelper.queryGroupInfo(this.groupId, str);
    }

    @Override // com.selsatec.android.widget.LoadingAsyncTask
    protected void handleResult(Object returnValue) {
        GroupEntity g;
        // A null reply, or one that cannot be parsed into a GroupEntity, skips both branches and
        // falls through to the not-found dialog.
        if (returnValue != null && (g = HttpRestHelper.parseGroupEntity((String) returnValue)) != null) {
            if (g.myselfIsInGroup()) {
                StringBuilder sb = new StringBuilder();
                sb.append("【查询群信息】gid=");
                sb.append(this.groupId);
                sb.append(", myUserId=");
                sb.append(this.userId);
                sb.append(" 【结果：YES-我在此群内】");
                sb.append("(尝试更新群列表缓存中的信息为最新）");
                Log.i(TAG, sb.toString());
                MyApplication.from(this.context).getAppComponent().getGroupsProvider().updateGroup(g);
                Context context = this.context;
                Intent intent = ActivityIntents.createGroupInfoIntent(context, g);
                ((Activity) context).startActivityForResult(intent, 1007);
                return;
            }
            Log.i(TAG, "【查询群信息】gid=" + this.groupId + ", myUserId=" + this.userId + " 【结果：NO-我已不在此群内！】(尝试清除群列表缓存中的记录）");
            // After removing the cached entry the method does not return, so the not-found dialog
            // below is also shown.
            MyApplication.from(this.context).getAppComponent().getGroupsProvider().removeGroup(g.getG_id());
        }
        new AlertDialogs.AlertDialogBuilder(this.context).setTitle(R.string.general_tip).setMessage("没有查到该群信息，该群已解散或您已不在群内！").setNegativeButton(R.string.general_ok, null).show();
    }
}
