/*
 * Exposes the app-wide group list to the UI through one LiveData. On construction, an observer is
 * registered on the groups provider's groups object; whenever that object notifies, the observer
 * posts null. loadGroupsData reads the current list on a background thread and posts it. onCleared
 * unregisters the observer.
 */
package com.selsatec.chat.logic.sns_group.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.MyApplication;

import app.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupsViewModel  extends ViewModel {
    private static final String TAG = GroupsViewModel.class.getSimpleName();

    private MutableLiveData groupsLiveData = null;
    private Observer listDatasObserver = null;

    /**
     * Guards loadGroupsData. It is nonzero only between scheduling a load and the start of the
     * background task, because the task decrements it before reading the list.
     */
    private final AtomicInteger loadingCount = new AtomicInteger(0);

    public GroupsViewModel() {
        super();
        initLiveData();
    }

    private void initLiveData(){
        Log.i(TAG, "@@@@2【GroupsViewModel】initLiveData被调用了！");
        if(this.groupsLiveData == null) {
            this.groupsLiveData = new MutableLiveData();
        }

        // The observer posts null, not the list. UI observers therefore see null after a provider
        // change, and a list only after loadGroupsData runs.
        listDatasObserver = (o,arg)->{
            Log.i(TAG, "@@@@2【GroupsViewModel】全局数据模型中数据已发生改动，马上通过postValue通知ui层！");
            groupsLiveData.postValue(null);
        };
        MyApplication.getInstance().getAppComponent().getGroupsProvider().getGroups().addObserver(listDatasObserver);

        Log.i(TAG, "@@@@2【GroupsViewModel】initLiveData中..getGroupsListData().addObserver(this.listDatasObserver)！");

    }


    public MutableLiveData getGroupsLiveData(){
        return this.groupsLiveData;
    }

    public void loadGroupsData(){
        Log.i(TAG, "@@@@2【GroupsViewModel】loadGroupsData。。。。");

        // A call that arrives while an earlier load is queued but not yet started returns without
        // scheduling another.
        if (loadingCount.get() > 0) return;
        loadingCount.incrementAndGet();
        ThreadUtil.execute(()->{
            long start = System.currentTimeMillis();
            loadingCount.decrementAndGet();

            ArrayList groupsData =  MyApplication.getInstance().getAppComponent().getGroupsProvider().getGroups().getDataList();

            if (this.groupsLiveData != null) {
                this.groupsLiveData.postValue(groupsData);

                long end = System.currentTimeMillis();
                Log.i(TAG, "@@@@2【GroupsViewModel】loadGroupsData完成，耗时："+(end-start)+"ms");
            }
        });
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        Log.i(TAG, "@@@@2【GroupsViewModel】onCleared被调用了！");

        // Removes the observer added in initLiveData, so the provider stops referring to this
        // ViewModel's LiveData after it is cleared.
        if(this.listDatasObserver != null){
            // 释放observer
            MyApplication.getInstance().getAppComponent().getGroupsProvider().getGroups().deleteObserver(this.listDatasObserver);
        }
    }
}
