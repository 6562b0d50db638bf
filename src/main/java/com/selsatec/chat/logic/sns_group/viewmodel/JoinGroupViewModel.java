/*
 * Backs the join-group flow with three independent server operations, each run on a background
 * thread and reported through its own LiveData: group info fetched by group id, user info fetched
 * by share code, and the local user's join request. Each operation pairs its LiveData with a
 * counter that skips a call while a previous call of the same kind is scheduled but has not yet
 * started. The constructor creates all three LiveData objects, so callers can observe them before
 * triggering any load.
 */
package com.selsatec.chat.logic.sns_group.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import app.util.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JoinGroupViewModel extends ViewModel {
    private static final String TAG = JoinGroupViewModel.class.getSimpleName();

    private MutableLiveData groupInfoLiveData = null;
    /**
     * Becomes 1 when a group-info load is scheduled and returns to 0 as soon as its task starts,
     * before the network call. The other two counters follow the same pattern for their
     * operations.
     */
    private final AtomicInteger groupInfoLoadingCount = new AtomicInteger(0);

    private MutableLiveData sharedByUserLiveData = null;
    private final AtomicInteger sharedByUserLoadingCount = new AtomicInteger(0);

    private MutableLiveData joinResultLiveData = null;
    private final AtomicInteger joinLoadingCount = new AtomicInteger(0);

    public JoinGroupViewModel() {
        super();
        initLiveData();
    }

    private void initLiveData() {
        Log.i(TAG, "@@@@【" + TAG + "】initLiveData被调用了！");
        if(this.groupInfoLiveData == null) {
            this.groupInfoLiveData = new MutableLiveData();
        }
        if(this.sharedByUserLiveData == null) {
            this.sharedByUserLiveData = new MutableLiveData();
        }
        if(this.joinResultLiveData == null) {
            this.joinResultLiveData = new MutableLiveData();
        }
    }

    public MutableLiveData getGroupInfoLiveData(){
        return this.groupInfoLiveData;
    }

    public MutableLiveData getJoinResultLiveData(){
        return this.joinResultLiveData;
    }

    public MutableLiveData getSharedByUserLiveData(){
        return this.sharedByUserLiveData;
    }

    public void loadGroupInfo(final String groupId) {
        Log.i(TAG, "@@@@【" + TAG + "】loadGroupInfo。。。。");
        if (groupInfoLoadingCount.get() > 0) return;
        groupInfoLoadingCount.incrementAndGet();
        // The DataFromServer returned by the query is posted without inspection. Observers must
        // check it themselves.
        ThreadUtil.execute(()->{
            long start = System.currentTimeMillis();
            groupInfoLoadingCount.decrementAndGet();

            DataFromServer groupInfo = HttpRestHelper.queryGroupInfo(groupId,null);
            if (groupInfoLiveData != null) {
                groupInfoLiveData.postValue(groupInfo);

                long end = System.currentTimeMillis();
                Log.i(TAG, "@@@@【" + TAG + "】loadGroupInfo完成，耗时："+(end-start)+"ms");
            }
        });
    }

    public void loadSharedByUserInfo(final String shareCode ) {
        Log.i(TAG, "@@@@【" + TAG + "】loadSharedByUserInfo。。。。");
        if (sharedByUserLoadingCount.get() > 0) return;
        sharedByUserLoadingCount.incrementAndGet();
        ThreadUtil.execute(()->{
            long start = System.currentTimeMillis();
            sharedByUserLoadingCount.decrementAndGet();

            DataFromServer sharedByUser = HttpRestHelper.queryUserInfo(false,null,shareCode);
            if (sharedByUserLiveData != null) {
                sharedByUserLiveData.postValue(sharedByUser);

                long end = System.currentTimeMillis();
                Log.i(TAG, "@@@@【" + TAG + "】loadSharedByUserInfo完成，耗时："+(end-start)+"ms");
            }
        });
    }

    /**
     * shareUid and shareNickname are passed unchanged into the request. The joining user's uid and
     * nickname come from the local user info, not from the parameters.
     */
    public void submitJoinGroup(String shareCode, String shareUid, String shareNickname, final int sourceType){
        Log.i(TAG, "@@@@【" + TAG + "】submitJoinGroup。。。。");
        if (joinLoadingCount.get() > 0) return;
        joinLoadingCount.incrementAndGet();
        ThreadUtil.execute(()->{
            long start = System.currentTimeMillis();
            joinLoadingCount.decrementAndGet();

            // 提交入群的用户信息
            UserEntity joinUserInfo = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
            // Without a local user, no request is sent. Observers receive a default failed result
            // instead, and no timing log is written on this path.
            if(joinUserInfo == null) {
                if (joinResultLiveData != null) {
                    DataFromServer failResult = DataFromServer.createDefaultFailed();
                    joinResultLiveData.postValue(failResult);
                }
            }
            else {
                // Builds a single row of shareCode, local uid and nickname. The request takes a
                // list of rows, which here always holds exactly one.
                final ArrayList<ArrayList<String>> rows = new ArrayList<>();
                final ArrayList<String> row = new ArrayList<>();
                row.add(shareCode);
                row.add(joinUserInfo.getUser_uid());
                row.add(joinUserInfo.getNickname());
                rows.add(row);

                // sourceType 0 sends "1" and every other value sends "2"; for example, sourceType
                // 3 sends "2".
                DataFromServer joinResult = HttpRestHelper.submitJoinGroupToServer(sourceType == 0 ? "1" : "2",shareUid, shareNickname,shareCode,rows);
                if (joinResultLiveData != null) {
                    joinResultLiveData.postValue(joinResult);

                    long end = System.currentTimeMillis();
                    Log.i(TAG, "@@@@【" + TAG + "】submitJoinGroup完成，耗时：" + (end - start) + "ms");
                }
            }
        });
    }
}
