/*
 * Deletes one friend on the server off the UI thread, then updates local state on the UI thread.
 * deleteInBackground takes the first UserEntity argument, stores it in target and asks
 * HttpRestHelper to delete it for the logged-in user's uid. onPostExecute passes the server reply
 * to onDeleteResult, which reads that same target field. On success the friend's alarm entry and
 * friend-cache record are removed, a success toast appears when the cache removal returns true,
 * and an activity named from the TCP process name is started. Otherwise a warning toast shows the
 * reply value.
 */
package chattask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.common.BackgroundTask;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.text.MessageFormat;

public class DeleteFriendTask extends BackgroundTask {
    private static final String TAG = "DeleteFriendTask";
    private final Context context;
    /**
     * Set during the background step and read in onDeleteResult, so onDeleteResult relies on
     * deleteInBackground having run first with a non-empty argument.
     */
    private UserEntity target = null;

    public DeleteFriendTask(Context context) {
        this.context = context;
    }

    /**
     * A null target returns null without any request, and onDeleteResult takes the failure branch
     * for that.
     */
    private DataFromServer requestDelete(UserEntity target) {
        if (target != null) {
            MyApplication myApplication = MyApplication.from(this.context);
            String currentUid = myApplication.getAppComponent().getLocalUserInfo().getUser_uid();
            return HttpRestHelper.deleteFriend(currentUid, target.getUser_uid());
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return deleteInBackground((UserEntity[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleteResult((DataFromServer) result);
    }

    protected DataFromServer deleteInBackground(UserEntity... params) {
        // A missing or empty argument list gives null, the same result as a request that was never
        // made.
        if (params == null || params.length <= 0) {
            return null;
        }
        UserEntity target = params[0];
        this.target = target;
        return requestDelete(target);
    }

    protected void onDeleteResult(DataFromServer dataFromServer) {
        try {
            if (dataFromServer != null && dataFromServer.isSuccess()) {
                // Looks up the index of the friend's entry in the alarm cache by uid, then removes
                // the entry at that index.
                int friendIndex = MyApplication.from(this.context).getAppComponent().getAlarmCache().indexOf(4, this.target.getUser_uid());
                MyApplication.from(this.context).getAppComponent().getAlarmCache().removeAlarmAt(this.context, friendIndex, true, true, true);
                FriendCache messageCache = MyApplication.from(this.context).getAppComponent().getFriendsProvider();
                if (messageCache != null && messageCache.removeFriend(this.target.getUser_uid())) {
                    Context context = this.context;
                    String okMsg = MessageFormat.format(context.getString(R.string.roster_list_delete_return_success), this.target.getNickNameWithRemark());
                    WidgetUtils.showToast(context, okMsg, WidgetUtils.ToastType.OK);
                }
                Intent intent = new Intent(MyApplication.getInstance().getTcpProcessName() + ".main");
                this.context.startActivity(intent);
            } else {
                Context context2 = this.context;
                String failMsg = MessageFormat.format(context2.getString(R.string.roster_list_delete_return_failure), this.target.getNickNameWithRemark(), dataFromServer.getReturnValue());
                WidgetUtils.showToast(context2, failMsg, WidgetUtils.ToastType.WARN);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }
}
