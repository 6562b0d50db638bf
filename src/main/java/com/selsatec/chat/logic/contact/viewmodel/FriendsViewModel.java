package com.selsatec.chat.logic.contact.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.friend.list.FriendIndexItem;
import app.util.ThreadUtil;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

/**
 * 通讯录好友列表的数据模型：好友缓存中有增删时重新生成按字母排序的列表，其它变动（如在线状态）只通知刷新可见条目。
 */
public class FriendsViewModel extends ViewModel {
    private static final String TAG = FriendsViewModel.class.getSimpleName();

    private final MutableLiveData<List<FriendIndexItem>> friendsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Object> liveStatusLiveData = new MutableLiveData<>();
    private final Observer friendsObserver;

    public FriendsViewModel() {
        friendsObserver = (o, arg) -> {
            if (arg instanceof ArrayListObservable.ArrayUpdateEvent
                    && ((ArrayListObservable.ArrayUpdateEvent) arg).getUpdateType() != ArrayListObservable.UpdateTypeToObserver.unknow)
                reloadFriendsData();
            else
                liveStatusLiveData.postValue(arg);
        };
        friends().addObserver(friendsObserver);
        UserEntity.addLiveStatusChangeObs(friendsObserver);
    }

    private static ArrayListObservable friends() {
        return MyApplication.getInstance().getAppComponent().getFriendsProvider().getFriendList();
    }

    public MutableLiveData<List<FriendIndexItem>> getFriendsLiveData() {
        return friendsLiveData;
    }

    public MutableLiveData<Object> getLiveStatusLiveData() {
        return liveStatusLiveData;
    }

    public void reloadFriendsData() {
        ThreadUtil.execute(() -> {
            List<FriendIndexItem> items = FriendIndexItem.fromUserInfos(new ArrayList<>(friends().getDataList()));
            Log.i(TAG, "reloadFriendsData完成，好友数：" + items.size());
            friendsLiveData.postValue(items);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        friends().deleteObserver(friendsObserver);
        UserEntity.removeLiveStatusChangeObs(friendsObserver);
    }
}
