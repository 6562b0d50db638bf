package com.selsatec.chat.logic.contact.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.MyApplication;

/**
 * 未读好友请求数：通讯录“新的朋友”头部条目（getUnreadCountLiveData）和首页底部角标（getUnreadCountChangedLiveData）共用。
 */
public class FriendsReqViewModel extends ViewModel {

    private final MutableLiveData<Integer> unreadCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> unreadCountChangedLiveData = new MutableLiveData<>();

    public int getUnreadCount() {
        return MyApplication.getInstance().getAppComponent().getFriendRequestsProvider().getUnreadCount();
    }

    public MutableLiveData<Integer> getUnreadCountLiveData() {
        return unreadCountLiveData;
    }

    public MutableLiveData<Integer> getUnreadCountChangedLiveData() {
        return unreadCountChangedLiveData;
    }

    /** 通讯录页面重新读取未读数 */
    public void reloadUnreadCountData() {
        unreadCountLiveData.postValue(getUnreadCount());
    }

    /** 首页重新读取未读数（用于角标及通讯录头部条目） */
    public void refreshUnreadCount() {
        int unread = getUnreadCount();
        unreadCountChangedLiveData.postValue(unread);
        // 通讯录的“新的朋友”条目同时更新（该页可见时新请求到达）
        unreadCountLiveData.postValue(unread);
    }
}
