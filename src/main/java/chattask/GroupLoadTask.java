package chattask;

import android.content.Context;
import android.util.Log;

import app.common.BackgroundTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.chat.cache.GroupOwnership;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * Loads the logged-in user's group list from the server in the background and hands the parsed
 * GroupEntity list to onLoadComplete on the UI thread. A failed request gives no callback.
 */
public abstract class GroupLoadTask extends BackgroundTask {
    private static final String TAG = "GroupLoadTask";
    protected Context context;

    public GroupLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return GroupOwnership.fetchGroups(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null or unsuccessful result is only logged, and onLoadComplete is not called.
        DataFromServer dfs = (DataFromServer) result;
        if (dfs != null && dfs.isSuccess()) {
            // The return value is JSON text of a GroupEntity array. Malformed JSON makes Gson
            // throw here.
            ArrayList<GroupEntity> list = new Gson().fromJson((String) dfs.getReturnValue(), new TypeToken<ArrayList<GroupEntity>>(){}.getType());
            // A null parse result becomes an empty list, so onLoadComplete never receives null.
            onLoadComplete(list != null ? list : new ArrayList<GroupEntity>());
        } else {
            Log.w(TAG, "群组列表加载失败！");
        }
    }

    /**
     * The elements are GroupEntity, and the list is never null.
     */
    protected abstract void onLoadComplete(ArrayList groupList);
}
