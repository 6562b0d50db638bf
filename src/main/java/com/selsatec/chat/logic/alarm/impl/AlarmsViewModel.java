package com.selsatec.chat.logic.alarm.impl;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.android.ArrayListObservable;
import com.selsatec.chat.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import alarm.AlarmItem;

/**
 * 首页“消息”列表的数据模型：提醒缓存（AlarmCache）有变动时发布新的列表（getAlarmsLiveData），
 * refreshUnreadCount发布所有提醒的未读数之和（用于底部角标和标题）。
 */
public class AlarmsViewModel extends ViewModel {

    private final MutableLiveData<List<AlarmItem>> alarmsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> alarmsUnreadLoadedLiveData = new MutableLiveData<>();
    private final Observer alarmsObserver;

    public AlarmsViewModel() {
        alarmsObserver = (o, arg) -> reloadAlarms();
        alarms().addObserver(alarmsObserver);
    }

    private static ArrayListObservable<AlarmItem> alarms() {
        return MyApplication.getInstance().getAppComponent().getAlarmCache().getAlarmsData();
    }

    public MutableLiveData<List<AlarmItem>> getAlarmsLiveData() {
        return alarmsLiveData;
    }

    public MutableLiveData<Integer> getAlarmsUnreadLoadedLiveData() {
        return alarmsUnreadLoadedLiveData;
    }

    public void reloadAlarms() {
        alarmsLiveData.postValue(new ArrayList<>(alarms().getDataList()));
    }

    public void refreshUnreadCount() {
        alarmsUnreadLoadedLiveData.postValue(MyApplication.getInstance().getAppComponent().getAlarmCache().getUnreadCount());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        alarms().deleteObserver(alarmsObserver);
    }
}
