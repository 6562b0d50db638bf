package chattask;

import android.content.Context;
import android.util.Log;

import app.common.BackgroundTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.chat.cache.FriendCache;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

/**
 * Loads the logged-in user's friend list from the server in the background and hands the parsed
 * UserEntity list to onLoadComplete on the UI thread. A failed request gives no callback.
 */
public abstract class UserLoadTask extends BackgroundTask {
    private static final String TAG = "UserLoadTask";
    protected Context context;

    public UserLoadTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return FriendCache.fetchFriends(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null or unsuccessful result is only logged, and onLoadComplete is not called.
        DataFromServer dfs = (DataFromServer) result;
        if (dfs != null && dfs.isSuccess()) {
            // The return value is JSON text of a UserEntity array. Malformed JSON makes Gson throw
            // here.
            ArrayList<UserEntity> list = new Gson().fromJson((String) dfs.getReturnValue(), new TypeToken<ArrayList<UserEntity>>(){}.getType());
            // A null parse result becomes an empty list, so onLoadComplete never receives null.
            onLoadComplete(list != null ? list : new ArrayList<UserEntity>());
        } else {
            Log.w(TAG, "好友列表加载失败！");
        }
    }

    /**
     * The elements are UserEntity, and the list is never null.
     */
    protected abstract void onLoadComplete(ArrayList entitys);
}
