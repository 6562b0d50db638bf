/*
 * Specializes MessageCache for group chats. Messages live in per-group observable lists held by
 * the base class and are persisted through GroupMessageDao, keyed by the local user's uid and the
 * group id. addMessage caps the in-memory list before handing off to the base class. The
 * overridden hooks each open the DAO, run their calls and close it in finally, logging failures
 * instead of throwing. Loading history first marks revoked messages in the database, then decides
 * which rows show a time header; world-chat messages are never persisted.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;

import app.database.GroupMessageDao;

/**
 * 群聊消息缓存类，继承自消息缓存基类
 * 但该类用于处理群聊消息
 * */
public class GroupMessageCache extends MessageCache{

    /**
     * Log tag shared by every message in this class.
     */
    private static String TAG6 = "e";

    /**
     * 判断临时的群聊消息cache是否需要trim：每页10条，超过5页时即为溢出。
     * */
    private boolean isOverflowing(Context context, String userUID)
    {
        // Integer division into pages of ten: 59 messages give 5 pages and no overflow, while 60
        // give 6 and overflow, so trimming starts once the list holds 60.
        int k = getObservable(context, userUID).getDataList().size() / 10;
        return k > 5;
    }

    /**
     * 对临时缓存里的队列进行trim处理，只保留最新的50条.
     * @param userUID 只在查表逻辑里使用此参数
     */
    private void trimMessages(Context context, String userUID) {
        ArrayListObservable cacheData = getObservable(context, userUID);

        Log.d(TAG6, "【群聊】trim前的消息总数=" + getObservable(context, userUID).getDataList().size() + "[1]");

        // 直接保留cacheList最后的50条数据
        int shouldRemoveCount = cacheData.getDataList().size() - 50;
        if(shouldRemoveCount > 0) {
            // The backing list is changed directly, not through the observable (subList().clear()
            // is removeRange, which a JVM does not let reflection reach).
            cacheData.getDataList().subList(0, shouldRemoveCount).clear();
        }

        Log.d(TAG6, "【群聊】trim后的消息总数=" + getObservable(context, userUID).getDataList().size() + "[2]");
    }


    @Override
    protected void clearHistory(Context context, String friendUID) {
        UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
        // Does nothing without a signed-in user or a group id.
        if(currentUser == null || friendUID == null)
            return;

        GroupMessageDao db = null;
        try
        {
            db = GroupMessageDao.getInstance(context);
            db.open();
            db.countByGroup(currentUser.getUser_uid(), friendUID);
        }
        catch (Exception e)
        {
            Log.w(TAG6, e);
        }
        finally
        {
            // Closing runs even after a failure, and an exception from close itself is swallowed.
            try
            {
                if(db != null)
                    db.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void clearHistoryOfUser(Context context, String fromUserUID) {
        UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
        if(currentUser == null || fromUserUID == null)
            return;

        GroupMessageDao db = null;
        try
        {
            db = GroupMessageDao.getInstance(context);
            db.open();
            db.countByFingerPrint(currentUser.getUser_uid(), fromUserUID);
        }
        catch (Exception e)
        {
            Log.w(TAG6, e);
        }
        finally
        {
            try
            {
                if(db != null)
                    db.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    protected void loadLocalHistory(Context context, final ArrayListObservable data, String groupOrFriendUID) {
        // A null target list or a missing local user returns with the list unchanged.
        if(data == null)
        {
            return;
        }

        UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
        if(currentUser == null)
            return;

        GroupMessageDao db = null;
        try
        {
            db = GroupMessageDao.getInstance(context);
            db.open();
            // 加载之前将消息进行预处理，把是已撤回的消息进行标记
            db.markGroupRevoked(currentUser.getUser_uid(), groupOrFriendUID);
            ArrayList<Message> chatHistoryList = db.getGroupMessages(currentUser.getUser_uid(), groupOrFriendUID);
            if(chatHistoryList != null && chatHistoryList.size() > 0)
            {
                // 逐条与其后一条消息比较，决定是否显示时间
                for(int i = chatHistoryList.size() - 1; i >= 0; i--)
                {
                    markShowTopTime(chatHistoryList.get(i),
                            i==chatHistoryList.size()-1?null:chatHistoryList.get(i+1));
                }

                // 将历史数据加到cache data里
                int pos = 0;
                for(Message c : chatHistoryList)
                {
                    data.add(pos, c, false);
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG6, e);
        }
        finally
        {
            try
            {
                if(db != null)
                    db.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public void addMessage(Context context, String UID, Message chatinfo) {
        // The check comes before the add, so the list can reach 60 entries; the next add trims it
        // to 50 before the base class adds the new message.
        boolean isOverflow = isOverflowing(context, UID);
        Log.d(TAG6, "【群聊】当前消息总数=" + getObservable(context, UID).getDataList().size() + ", 允许的每页行数=10, 最大页数=5, 是否溢出？" + isOverflow);

        if(isOverflow) {
            trimMessages(context, UID);
        }

        super.addMessage(context, UID, chatinfo);
    }

    @Override
    protected void saveMessage(Context context, String UID, Message chatinfo) {
        // World-chat messages skip the database entirely.
        if(!GroupEntity.isWorldChat(UID))
        {
            UserEntity currentUser = MyApplication.from(context).getAppComponent().getLocalUserInfo();
            if(currentUser == null)
                return;

            GroupMessageDao db = null;
            try
            {
                db = GroupMessageDao.getInstance(context);
                db.open();
                db.insertGroupMessage(currentUser.getUser_uid(), UID, chatinfo);
            }
            catch (Exception e)
            {
                Log.w(TAG6, e);
            }
            finally
            {
                try
                {
                    if(db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 根据父消息指纹查询消息。
     * @param toUserUID
     * @param fingerPrint
     * @return
     */
    public Message findMessageByFingerprint(String toUserUID, String fingerPrint)
    {
        if (fingerPrint != null) {

            // Reads observablesByUid directly instead of getObservable and scans only that
            // in-memory list. It returns the first message whose parent fingerprint matches, or
            // null.
            ArrayListObservable de = (ArrayListObservable) observablesByUid.get(toUserUID);
            if(de != null && de.getDataList().size() > 0)
            {
                for (Object chatinfo: de.getDataList())
                {
                    if(fingerPrint.equals(((Message)chatinfo).getFingerPrintOfParent()))
                    {
                        return (Message)chatinfo;
                    }
                }
            }
        }
        return null;
    }
}
