/*
 * Fetches the logged-in user's offline messages from the server in the background and replays each
 * one into the chat UI on the main thread. fetchOfflineMessages takes an optional first string as
 * a room id to exclude. When no local user info exists, it shows an unrecoverable-error screen and
 * returns a default failure. dispatchMessages parses the reply into OfflineMsgDTO items and routes
 * each one by chat type. Type 2 goes to group message handling, and any other value goes to
 * one-to-one chat notification, including an unparsable one that becomes -1.
 */
package chattask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.config.AppComponents;
import app.chat.dispatch.ChatNotifier;
import app.intent.CommonUtil;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.cache.FriendCache;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.OfflineMsgDTO;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.MsgBody4Group;
import com.selvanor.framework.dto.DataFromServer;

import chat.group.notice.GroupSystemMessages;

import java.util.ArrayList;
import java.util.Iterator;

import util.StringUtils;

public class OfflineMessageLoader extends AsyncTask {
    private static final String TAG = "OfflineMessageLoader";
    private Context context;

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        // Copies the Object[] into a String[] so the varargs method can be called; a non-String
        // argument makes the copy throw ArrayStoreException.
        return fetchOfflineMessages(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        dispatchMessages((DataFromServer) result);
    }

    public OfflineMessageLoader(Context context) {
        this.context = context;
    }

    protected DataFromServer fetchOfflineMessages(String... excludeRoomidAndXxx) {
        AppComponents appComponent = MyApplication.getInstance().getAppComponent();
        String excludeRoomid = null;
        // Arguments after the first are ignored, and with none the request is sent with a null
        // exclusion.
        if (excludeRoomidAndXxx != null && excludeRoomidAndXxx.length > 0) {
            excludeRoomid = excludeRoomidAndXxx[0];
        }
        if (appComponent.getLocalUserInfo() == null) {
            CommonUtil.showUnrecoverableError(this.context);
            return DataFromServer.createDefaultFailed();
        }
        String currentUid = appComponent.getLocalUserInfo().getUser_uid();
        DataFromServer dataFromServer = HttpRestHelper.fetchOfflineMessages(currentUid, excludeRoomid);
        return dataFromServer;
    }

    protected void dispatchMessages(DataFromServer dataFromServer) {
        // A null result does nothing, while a result that is not successful is only logged.
        if (dataFromServer != null) {
            if (dataFromServer.isSuccess()) {
                AppComponents appComponent = MyApplication.getInstance().getAppComponent();
                ArrayList<OfflineMsgDTO> offlineMessageList = HttpRestHelper.parseOfflineMessages((String) dataFromServer.getReturnValue());
                // An empty or unparsable list produces no notifications and no log line.
                if (offlineMessageList != null && offlineMessageList.size() > 0) {
                    String str = TAG;
                    Log.d(str, "离线消息读取成功，共有消息条数：" + offlineMessageList.size());
                    Iterator<OfflineMsgDTO> it = offlineMessageList.iterator();
                    while (it.hasNext()) {
                        OfflineMsgDTO offlineMsgDTO = it.next();
                        Log.i(TAG, "正在处理离线消息数据DTO->" + offlineMsgDTO);
                        // For example, a chat_type of "2" becomes 2 and takes the group path,
                        // while null or "abc" becomes -1 and takes the private path.
                        int chatType = StringUtils.parseIntOrDefault(offlineMsgDTO.getChat_type(), -1);
                        if (chatType == 2) {
                            MsgBody4Group msgBody = MsgBody4Group.constructGroupChatMsgBody(offlineMsgDTO.getMsg_type(), offlineMsgDTO.getUser_uid(), offlineMsgDTO.getNickName(), offlineMsgDTO.getGroup_id(), offlineMsgDTO.getMsg_content(), offlineMsgDTO.getParent_fp(), offlineMsgDTO.getBe_at());
                            // The history_time2 string is parsed to a long, and the DTO itself is
                            // passed along, as in both private-chat calls below.
                            GroupSystemMessages.sendIncomingGroupMessage(this.context, offlineMsgDTO.getMsg_content2(), offlineMsgDTO.getGroup_id(), offlineMsgDTO.getGroup_name(), msgBody, StringUtils.parseLong(offlineMsgDTO.getHistory_time2()), false, false, offlineMsgDTO);
                        } else {
                            FriendCache fCache = appComponent.getFriendsProvider();
                            // A sender found in the friend cache is shown with 0 as the int
                            // argument and the cached nickname with remark. Any other sender,
                            // including every sender when the cache is null, gets 1 and the
                            // nickname carried in the DTO.
                            if (fCache != null && fCache.isCached(offlineMsgDTO.getUser_uid())) {
                                UserEntity loginUser = fCache.getCachedUser(offlineMsgDTO.getUser_uid());
                                // If the cache reports the uid as cached but returns no user, the
                                // name is built from a fixed prefix followed by the uid.
                                String loginUserNickname = loginUser != null ? loginUser.getNickNameWithRemark() : "用户" + offlineMsgDTO.getUser_uid();
                                ChatNotifier.showChatMessage(this.context, 0, offlineMsgDTO.getMsg_content2(), offlineMsgDTO.getUser_uid(), loginUserNickname, offlineMsgDTO.getMsg_type(), offlineMsgDTO.getMsg_content(), StringUtils.parseLong(offlineMsgDTO.getHistory_time2()), false, false, offlineMsgDTO);
                            } else {
                                ChatNotifier.showChatMessage(this.context, 1, offlineMsgDTO.getMsg_content2(), offlineMsgDTO.getUser_uid(), offlineMsgDTO.getNickName(), offlineMsgDTO.getMsg_type(), offlineMsgDTO.getMsg_content(), StringUtils.parseLong(offlineMsgDTO.getHistory_time2()), false, false, offlineMsgDTO);
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "离线消息从服务端获取失败.");
            }
        }
    }
}
