/*
 * Keeps an in-memory message list for each chat, each wrapped in an ArrayListObservable so views
 * can observe it, and stores messages in SearchDatabase. getObservable builds a chat's list on
 * first use by loading stored history. addMessage goes through getObservable, sets the top-time
 * flag against the current tail, appends the message, records it in the ghost map by fingerprint
 * and then writes it to the database. Lookups scan a chat's list by fingerprint, and removal works
 * by index and reports neighbouring messages in a RemoveResult. Each database helper returns early
 * when no local user exists, otherwise opens the shared SearchDatabase instance, makes its calls,
 * logs any exception and closes it in finally.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.util.Log;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.config.FileLimits;
import app.database.SearchDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCache {
    private static final String TAG = "MessageCache";

    /**
     * Maps chatId to that chat's observable message list. Entries are created only by
     * getObservable and are never removed here; refreshObservable empties a list but keeps its
     * entry.
     */
    protected ConcurrentHashMap<String, ArrayListObservable> observablesByUid;
    /**
     * Messages keyed by getFingerPrintOfProtocal(), called the ghost list in the QoS logs.
     * addMessage fills it, and removeGhost or removeTimedOutGhost removes entries.
     */
    protected ConcurrentHashMap<String, Message> ghostMessages;

    public MessageCache() {
        observablesByUid = new ConcurrentHashMap<>();
        ghostMessages = new ConcurrentHashMap<>();
    }

    /**
     * Returns without touching the database when there is no local user or chatId is null.
     * Otherwise it calls countByUid with the local user's uid and chatId and discards the result.
     * Any failure is only logged.
     */
    protected void clearHistory(Context context, String chatId) {
        UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
        if (user == null || chatId == null) return;

        SearchDatabase dbListenner = null;
        try {
            dbListenner = SearchDatabase.getInstance(context);
            dbListenner.open();
            dbListenner.countByUid(user.getUser_uid(), chatId);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            try {
                if (dbListenner != null) {
                    dbListenner.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Uses the same open, call and close pattern as clearHistory, passing the local user's uid and
     * the given user_uid to countByFingerPrint. removeMessage calls it with a message fingerprint
     * as the second argument.
     */
    protected void clearHistoryOfUser(Context context, String user_uid) {
        UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
        if (user == null || user_uid == null) return;
        SearchDatabase dbListenner = null;
        try {
            dbListenner = SearchDatabase.getInstance(context);
            dbListenner.open();
            dbListenner.countByFingerPrint(user.getUser_uid(), user_uid);
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            try {
                if (dbListenner != null) {
                    dbListenner.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Returns -1 when the fingerprint is null, the chat has no list or no message matches;
     * removeAt treats -1 as an invalid index.
     */
    public int indexOfMessage(String chatId, String fingerPrint) {
        IndexedMessage m = findMessageEntry(chatId, fingerPrint);
        return (m != null ? m.getIndex() : -1);
    }

    public Message getMessage(String chatId, String fingerPrint) {
        IndexedMessage m = findMessageEntry(chatId, fingerPrint);
        return (m != null ? m.getMessage() : null);
    }

    /**
     * Scans from index 0 and returns the first match, so with duplicate fingerprints the earliest
     * entry wins. The index describes the list at scan time only.
     */
    public IndexedMessage findMessageEntry(String chatId, String fingerPrint) {
        if (fingerPrint == null) return null;
        ArrayListObservable ao = observablesByUid.get(chatId);
        if (ao != null && ao.getDataList().size() > 0) {
            for (int i = 0; i < ao.getDataList().size(); i++) {
                Message m = (Message) ao.getDataList().get(i);
                if (fingerPrint.equals(m.getFingerPrintOfProtocal())) {
                    return new IndexedMessage(m, i);
                }
            }
        }
        return null;
    }

    /**
     * Collects every message whose getQuote_fp() equals the fingerprint, in list order. It never
     * returns null: a null fingerprint or unknown chat gives an empty list.
     */
    public ArrayList<Message> getQuoteMessages(String chatId, String fingerPrint) {
        ArrayList<Message> quoted = new ArrayList<>();
        if (fingerPrint == null) return quoted;
        ArrayListObservable ao = observablesByUid.get(chatId);
        if (ao != null && ao.getDataList().size() > 0) {
            for (Object o : ao.getDataList()) {
                Message m = (Message) o;
                if (fingerPrint.equals(m.getQuote_fp())) {
                    quoted.add(m);
                }
            }
        }
        return quoted;
    }

    /**
     * Logs only when an entry was actually removed, while removeTimedOutGhost logs whether or not
     * one existed.
     */
    public void removeGhost(String fingerPrint) {
        if (fingerPrint != null) {
            // 从ghost里移除
            if (ghostMessages.remove(fingerPrint) != null) {
                Log.w(TAG, "【QoS------------R1】fingerPrint=" + fingerPrint
                        + "已收到应答，已从ghost中删除！" + ghostMessages.size());
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so callers share the entries that addMessage and
     * the remove methods change.
     */
    public ConcurrentHashMap<String, Message> getGhostMessages() {
        return ghostMessages;
    }

    /**
     * On the first request for a chatId, the list is filled from the database before it is put
     * into the map, so callers receive it with history already loaded. A null chatId makes the
     * ConcurrentHashMap lookup throw NullPointerException.
     */
    public ArrayListObservable getObservable(Context context, String chatId) {
        // 若当前不存在该chatId的记录列表则先初始化它
        if (observablesByUid.get(chatId) == null) {
            ArrayListObservable ao = new ArrayListObservable();
            loadLocalHistory(context, ao, chatId);
            observablesByUid.put(chatId, ao);
        }
        return observablesByUid.get(chatId);
    }

    protected void loadLocalHistory(Context context, ArrayListObservable ao, String chatId) {
        if (ao != null) {
            UserEntity user = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
            if (user != null) {
                SearchDatabase dbListenner = null;
                try {
                    dbListenner = SearchDatabase.getInstance(context);
                    dbListenner.open();
                    // 先删除超出存储期限的老消息
                    long rows = dbListenner.countExpiredByUid(user.getUser_uid(), chatId);
                    Log.i(TAG, "删除与uid:" + chatId + "的超出存储期限的老聊天消息完成，影响的行数为：" + rows);
                    ArrayList<Message> data = dbListenner.getMessagesByUid(user.getUser_uid(), chatId);
                    if (data != null && data.size() > 0) {
                        // 从最后一条往前，设置每条信息是否需要显示时间
                        for (int i = data.size() - 1; i >= 0; i--) {
                            markShowTopTime(data.get(i), (i == data.size() - 1) ? null : data.get(i + 1));
                        }
                        // 开始真正的把数据添加到列表中
                        for (Message message : data) {
                            ao.add(0, message, false);// 不立即通知界面
                        }
                        Log.i(TAG, "与uid:" + chatId + "本地历史记录读取完成，读取的行数为：" + data.size());
                    } else {
                        Log.i(TAG, "与uid:" + chatId + "本地历史记录读取完成，但没有数据记录.");
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                } finally {
                    try {
                        if (dbListenner != null) {
                            dbListenner.close();
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    // 通知所有正在使用的ArrayListObservable刷新界面
    public void notifyAllObservers() {
        // The key iterator of ConcurrentHashMap is weakly consistent, so a chat added during the
        // loop may or may not be notified. Each list gets an event of type unknow with null data.
        Iterator<String> iter = observablesByUid.keySet().iterator();
        while (iter.hasNext()) {
            String uid = iter.next();
            ArrayListObservable ao = observablesByUid.get(uid);
            if (ao != null) {
                ao.notifyUpdate(new ArrayListObservable.ArrayUpdateEvent(ArrayListObservable.UpdateTypeToObserver.unknow, null));
            }
        }
    }

    public void addMessage(Context context, String chatId, Message message) {
        // 若当前不存在该user的记录列表则先初始化它
        ArrayListObservable ao = getObservable(context, chatId);
        if (ao != null) {
            // 判断是否需要显示时间：只有当本条记录与它上条消息记录相差超过设定的间隔才显示
            {
                Message lastMessage = null;
                // With an empty list, lastMessage stays null and the message always shows its
                // time; otherwise it is compared with the current last element.
                int sz = ao.getDataList().size();
                if (sz > 0) {
                    lastMessage = (Message) ao.get(sz - 1);
                }
                markShowTopTime(message, lastMessage);
            }
            // 加入到缓存中
            ao.add(message);// 这里只负责新消息加入到缓存哦
        }
        // 加入到"QoS机制的ghost队列"中进行质量保证
        if (message.getFingerPrintOfProtocal() != null) {
            ghostMessages.put(message.getFingerPrintOfProtocal(), message);
            Log.w(TAG, "【QoS------------A0】fingerPrint=" + message.getFingerPrintOfProtocal()
                    + "已发出，正在放入ghost列表中哦." + ghostMessages.size());
        }
        // 保存消息到本地数据库
        saveMessage(context, chatId, message);
    }

    public RemoveResult removeMessage(Context context, String chatId, String fingerPrint, boolean pullIfNeed) {
        // A fingerprint that is not found gives index -1, which removeAt rejects, so the warning
        // below is logged. The database call runs only when the in-memory removal succeeded and
        // pullIfNeed is true.
        int index = indexOfMessage(chatId, fingerPrint);
        RemoveResult removeReslt = removeAt(chatId, index);
        if (removeReslt.isDeletedSuccess()) {// 内存中删除成功
            // 同时从本地数据库中删除该消息
            if (pullIfNeed) {
                clearHistoryOfUser(context, fingerPrint);
            }
        } else {
            Log.w(TAG, "removeMessage时，removeResult.isDeletedSucess()?" + removeReslt.isDeletedSuccess() + ".");
        }
        return removeReslt;
    }

    /**
     * Only one neighbour is filled: the previous message when the removed item was last, the next
     * message otherwise. Example: with size 3, index 2 gives isLast true and previous = item 1,
     * while index 0 gives next = item 1 and previous null. An unknown chatId leaves ao null, and
     * the resulting exception is logged. A default result with deletedSuccess false is then
     * returned.
     */
    public synchronized RemoveResult removeAt(String chatId, int index) {
        RemoveResult result = new RemoveResult();
        try {
            if (index >= 0) {
                ArrayListObservable ao = observablesByUid.get(chatId);
                int length = ao.getDataList().size();
                if (length > 0) {
                    int lastIndex = length - 1;
                    if (index <= (lastIndex)) {
                        Message m = null;
                        Message next = null;
                        boolean isLast = index == (lastIndex);
                        if (isLast) {
                            m = index - 1 >= 0 ? (Message) ao.get(index - 1) : null;
                        } else {
                            int nextIndex = index + 1;
                            next = nextIndex <= lastIndex ? (Message) ao.get(nextIndex) : null;
                        }
                        // 真正的操作删除
                        Message removedM = (Message) ao.remove(index, true);
                        if (removedM != null) {
                            result.setDeletedSuccess(true).setDeletedMessage(removedM)
                                    .setLast(isLast).setPreviousMessage(m).setNextMessage(next);
                        }
                    }
                }
            } else {
                Log.w(TAG, "removeMessage时，无效的index=" + index + "，无法完成删除操作！");
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return result;
    }

    /**
     * Clears the list but keeps its map entry, so later getObservable calls do not reload history.
     * When clearDb is true it also runs clearHistory for the chat.
     */
    public void refreshObservable(Context context, String chatId, boolean clearDb, boolean doNotify) {
        ArrayListObservable ao = observablesByUid.get(chatId);
        if (ao != null) {
            ao.clear(doNotify);
        }
        if (clearDb) {
            clearHistory(context, chatId);
        }
    }

    /**
     * Inserts the message under the local user's uid, with uid as the chat key. It does nothing
     * when there is no local user.
     */
    protected void saveMessage(Context context, String uid, Message message) {
        UserEntity user = MyApplication.from(context).getAppComponent().getLocalUserInfo();
        if (user != null) {
            SearchDatabase dbListenner = null;
            try {
                dbListenner = SearchDatabase.getInstance(context);
                dbListenner.open();
                dbListenner.insertMessage(user.getUser_uid(), uid, message);
            } catch (Exception e) {
                Log.w(TAG, e);
            } finally {
                try {
                    if (dbListenner != null) {
                        dbListenner.close();
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Only ever sets the flag to true and never clears it, and a null message is ignored. The gap
     * must be strictly greater than FileLimits.SHOW_TOP_TIME_INTERVAL; a gap exactly equal to it
     * leaves the flag unchanged.
     */
    public static void markShowTopTime(Message message, Message lastMessage) {
        if (message != null) {
            if (lastMessage == null) {
                message.setShowTopTime(true);
            } else if (message.getDate() - (lastMessage.getDate()) > FileLimits.SHOW_TOP_TIME_INTERVAL) {
                message.setShowTopTime(true);
            }
        }
    }

    public void removeTimedOutGhost(String fingerPrint) {
        if (fingerPrint != null) {
            // 从ghost里清除
            ghostMessages.remove(fingerPrint);
            Log.w(TAG, "【QoS------------R2】fingerPrint=" + fingerPrint
                    + "未收到应答且超时了，已从ghost中删除！" + ghostMessages.size());
        }
    }

    /**
     * Pairs a message with its list position as found by findMessageEntry.
     */
    public static class IndexedMessage {
        private Message message;
        private int index;

        public IndexedMessage(Message message, int index) {
            this.message = message;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * Outcome of removeAt. By default it reports not deleted, not last and null messages. Every
     * setter except setNextMessage returns this for chaining.
     */
    public static class RemoveResult {
        private boolean deletedSuccess = false;
        private Message deletedMessage;
        private Message previousMessage;
        private Message nextMessage;

        public Message getNextMessage() {
            return nextMessage;
        }

        public void setNextMessage(Message nextMessage) {
            this.nextMessage = nextMessage;
        }

        /**
         * True when the removed index was the list's final position.
         */
        private boolean wasLast = false;

        public Message getDeletedMessage() {
            return deletedMessage;
        }

        public Message getPreviousMessage() {
            return previousMessage;
        }

        public boolean isDeletedSuccess() {
            return deletedSuccess;
        }

        public boolean isLast() {
            return wasLast;
        }

        public RemoveResult setDeletedMessage(Message deletedMessage) {
            this.deletedMessage = deletedMessage;
            return this;
        }

        public RemoveResult setDeletedSuccess(boolean deletedSucess) {
            this.deletedSuccess = deletedSucess;
            return this;
        }

        public RemoveResult setLast(boolean last) {
            this.wasLast = last;
            return this;
        }

        public RemoveResult setPreviousMessage(Message previousMessage) {
            this.previousMessage = previousMessage;
            return this;
        }
    }
}
