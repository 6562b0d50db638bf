/*
 * Lets a user join a group from a scanned code or a shared link, whose intent data has the form
 * "groupId_sharerUid". parseIntent splits that data, and initViews either shows a closing error
 * dialog for missing ids or calls refreshJoinState. For a group that is already known locally, the
 * button opens its chat. Otherwise auto-load is switched on, group info comes back through
 * onDataLoaded, and the button sends a join request through JoinGroupViewModel. The sharer's
 * profile is taken from the local user, the friends list or the network, and handleJoinResult
 * saves the group, sends a join system message and opens the chat.
 */
package com.selsatec.chat.logic.sns_group;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.common.ArrayUtil;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.DataLoadableActivity2;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs.AlertDialogBuilder;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.sns_group.viewmodel.JoinGroupViewModel;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

import app.intent.ActivityIntents;

import chat.group.notice.GroupSystemMessages;

import util.StringUtils;

/**
 * 通过二维码或分享加入群聊的页面。
 */
public class JoinGroupActivity extends DataLoadableActivity2
{
    private static final String logTag = JoinGroupActivity.class.getSimpleName();
    /**
     * 扫描二维码（或者是通过从二维码生成的分享链接）过来的群id.
     */
    private String groupId = null;
    /**
     * Taken from the text after the last underscore in the intent data.
     */
    private String sharedByUid = null;
    /**
     * Read from intent argument 1 and passed on unchanged to submitJoinGroup and
     * sendGroupJoinByScan.
     */
    private int joinBy = 0;
    /**
     * 请求服务器返回、绑定到本界面的group对象。
     */
    private GroupEntity groupInfo = null;
    /**
     * 分享者的用户信息。
     */
    private UserEntity sharedByUser = null;

    private ImageView groupImageView = null;
    private TextView groupNameView = null;
    private TextView groupDescView = null;
    private Button okButton = null;

    private JoinGroupViewModel viewModel;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBarId = R.id.groupchat_join_group_title_bar;
        setContentView(R.layout.groupchat_join_group_activity);

        this.groupImageView = (ImageView) findViewById(R.id.groupchat_join_group_imageView);
        this.groupNameView = (TextView) findViewById(R.id.groupchat_join_group_nameView);
        this.groupDescView = (TextView) findViewById(R.id.groupchat_join_group_descView);
        this.okButton = (Button) findViewById(R.id.groupchat_join_group_okBtn);

        setTitle(getResourceString(R.string.join_group_activity_title));
        // Keeps loading off until refreshJoinState finds that the user is not yet a member.
        setAutoLoad(false);

        // Both ids come from parseIntent; if parsing failed they are still null, so this branch
        // shows the error dialog, whose OK button closes the page.
        if (StringUtils.isEmpty(groupId, true) || StringUtils.isEmpty(sharedByUid, true))
        {
            Log.w(logTag, "无效的群id="+groupId+"、sharedByUid="+sharedByUid+"(joinBy="+joinBy+")！");
            showErrorDialog(getResourceString(R.string.join_group_activity_invalid_qrcode));
        }
        else
        {
            refreshJoinState();
        }
    }

    @Override
    protected void parseIntent() {
        // Index 0 holds the raw "groupId_sharerUid" string and index 1 holds the joinBy code.
        ArrayList<Object> args = ActivityIntents.parseJoinGroupArgs(getIntent());
        String data = (String) args.get(0);
        if (data != null)
        {
            try
            {
                // "g100_u7" gives groupId "g100" and sharedByUid "u7", and "a_b_c" gives "a_b" and
                // "c". With no underscore, lastIndexOf returns -1 and substring(0, -1) throws, so
                // both ids stay null.
                this.groupId = data.substring(0, data.lastIndexOf("_"));
                this.sharedByUid = data.substring(data.lastIndexOf("_") + 1);

                Log.v(logTag, "initDataFromIntent中：gid=" + groupId + ", sharedByUid=" + sharedByUid);
            }
            catch (Exception e)
            {
                Log.w(logTag, e);
            }
        }
        // Read whether or not data was present.
        this.joinBy = (Integer) args.get(1);
    }

    @Override
    protected void initListeners() {
        this.okButton.setOnClickListener(v -> {
            // Membership is checked again at click time rather than taken from the button state
            // set earlier.
            GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(groupId);
            if(g != null) {
                //已是群成员，点后直接进入群聊天
                final Intent i = ActivityIntents.createGroupChattingIntent(getThisActivity(), g.getG_id(), g.getG_name());
                startActivity(i);
                finish();
            } else {
                //非群成员，走加群流程
                showProgress(getResourceString(R.string.join_group_activity_join_loading));

                // If the sharer's profile has not loaded yet, the sharer's uid is sent in place of
                // a nickname.
                viewModel.submitJoinGroup(groupId, sharedByUid, sharedByUser == null ? sharedByUid : sharedByUser.getNickname(), joinBy);
            }
        });
    }

    @Override
    protected void onPreSetup() {
        // Scoped to this activity alone.
        viewModel = new ViewModelProvider(this).get(JoinGroupViewModel.class);
    }

    @Override
    protected void showProgressIf(boolean flag, String msg) {
        super.showProgressIf(flag, msg);
        // Each call, whatever the flag, also asks the view model to load the group info for
        // groupId.
        viewModel.loadGroupInfo(groupId);
    }


    @Override
    protected void onDataLoaded(String jsonOfResult) {
        // A null result gives a null group, and so the "group does not exist" dialog.
        GroupEntity g = jsonOfResult == null ? null : HttpRestHelper.parseGroupEntity(jsonOfResult);
        if (g != null)
        {
            // groupInfo is only set here; handleJoinResult treats a null value as a failed join.
            groupInfo = g;
            showGroupInfo(g);
        }
        else
        {
            showErrorDialog(getResourceString(R.string.join_group_activity_group_not_exists));
        }
    }

    /**
     * Called only from initViews, and only once both ids are present.
     */
    protected void refreshJoinState()
    {
        //显示群头像
        loadGroupImage();

        // Looks in the locally held groups; a hit means the user is already a member.
        final GroupEntity g = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(groupId);
        if (g != null)
        {
            okButton.setText(getResourceString(R.string.join_group_activity_btn_text1));
            okButton.setBackgroundResource(R.drawable.common_btn_lightgray_weixin_2019);
            okButton.setTextColor(getResources().getColor(R.color.common_list_light_red_for_text));
            showGroupInfo(g);
        }
        else
        {
            // For non-members the button asks them to join, and setAutoLoad(true) below reverses
            // the false set in initViews.
            okButton.setText(getResourceString(R.string.join_group_activity_btn_text2));
            okButton.setBackgroundResource(R.drawable.common_btn_lightred_2019);
            okButton.setTextColor(getResources().getColor(R.color.white));

            //请求服务端加载群信息
            setAutoLoad(true);
        }

        //分享者信息
        if (sharedByUid != null && sharedByUid.equals(getAppComponent().getLocalUserInfo().getUser_uid()))
        {
            // The code was shared by the local user themselves.
            this.sharedByUser = getAppComponent().getLocalUserInfo();

            Log.v(logTag, "分享者正是本地用户自已：sharedByUid="+sharedByUid);
        }
        else if (MyApplication.getInstance().getAppComponent().getFriendsProvider().hasFriend(sharedByUid))
        {
            // The sharer is a friend, so the cached profile is used.
            this.sharedByUser = MyApplication.getInstance().getAppComponent().getFriendsProvider().findFriend(sharedByUid);

            Log.v(logTag, "分享者是好友：sharedByUid="+sharedByUid+"，sharedByUser="+sharedByUser);
        }
        else
        {
            Log.v(logTag, "分享者是陌生人，马上开始从网络加载......");
            // The result comes back through handleSharedByUserInfo; until then sharedByUser stays
            // null.
            viewModel.loadSharedByUserInfo(sharedByUid);
        }

        // LiveData hands its latest value to a newly active observer, so results posted before
        // these lines ran still reach the handlers.
        viewModel.getGroupInfoLiveData().observe(this, (result) -> handleResult((DataFromServer) result));
        viewModel.getSharedByUserLiveData().observe(this, (result) -> handleSharedByUserInfo((DataFromServer) result));
        viewModel.getJoinResultLiveData().observe(this, (result) -> handleJoinResult((DataFromServer) result));
    }

    /**
     * 显示群信息。
     *
     * @param group 群信息对象，为null时不做处理
     */
    private void showGroupInfo(GroupEntity group)
    {
        if (group != null)
        {
            groupNameView.setText(group.getG_name());
            // Formats the member count into a string resource.
            groupDescView.setText(ArrayUtil.getFormattedString(getThisActivity(), R.string.join_group_activity_group_member_count, group.getG_member_count()));
        }
    }
    /**
     * 处理从服务器加载到的分享者用户信息。
     *
     * @param dataFromServer 服务器返回的原始信息
     */
    private void handleSharedByUserInfo(DataFromServer dataFromServer)
    {
        // Only a successful response with a non-null value replaces sharedByUser; otherwise it
        // keeps its current value and the case is logged.
        if (dataFromServer != null && dataFromServer.isSuccess())
        {
            String json2 = (String) dataFromServer.getReturnValue();
            if (json2 != null)
            {
                sharedByUser = HttpRestHelper.parseUserEntity(json2);
            }
            else
            {
                Log.w(logTag, "processLoadedSharedByUserInfo中jsonOfResult=null!");
            }
        }
        else
        {
            Log.w(logTag, "processLoadedSharedByUserInfo中无法解析result内容，因为dataFromServer="+dataFromServer
                    +"， dataFromServer.isSuccess()?"+(dataFromServer != null ? dataFromServer.isSuccess() : null));
        }
    }

    /**
     * 处理加群请求的服务端返回结果。
     *
     * @param dataFromServer 服务器返回的原始信息
     */
    private void handleJoinResult(DataFromServer dataFromServer)
    {
        // The progress dialog is closed first, even when the result is null.
        this.dismissProgress();

        if (dataFromServer != null)
        {
            if(checkResult(dataFromServer)){
                System.out.println("--成功");
                final String r = (String)dataFromServer.getReturnValue();
                // Only the exact string "1" counts as a successful join; null or any other value
                // counts as failure.
                boolean joinSucess = "1".equals(r);

                // Even when the server returns "1", a join with no group info loaded shows the
                // failure toast.
                if (joinSucess && groupInfo != null)
                {
                    //本地存一份群信息
                    MyApplication.getInstance().getAppComponent().getGroupsProvider().addGroup(groupInfo);
                    GroupMemberActivity.updateGroupMemberCount(getThisActivity(), groupId, 1);
                    GroupSystemMessages.sendGroupJoinByScan(getThisActivity(),
                            joinBy,
                            sharedByUser == null?null:sharedByUser.getNickname(),
                            groupId,
                            groupInfo.getG_name(), StringUtils.parseIntOrDefault(groupInfo.getG_member_count(), 0));

                    WidgetUtils.showToast(this, getResourceString(R.string.join_group_activity_join_sucess),
                            WidgetUtils.ToastType.OK);
                    // 进入群聊天界面
                    startActivity(ActivityIntents
                            .createGroupChattingIntent(getThisActivity(),
                                    groupId, groupInfo.getG_name()));
                    // Finishing means Back from the chat does not return to this page.
                    finish();
                }
                else
                {
                    Log.w(logTag, "扫码加群失败，原因是：joinSucess="+joinSucess+"， groupInfo="+groupInfo);
                    WidgetUtils.showToast(this, R.string.join_group_activity_join_fail, WidgetUtils.ToastType.WARN);
                }
            }
        }
    }

    /**
     * 显示错误提示对话框，确认后关闭本页面。
     *
     * @param message 显示的错误消息
     */
    private void showErrorDialog(String message)
    {
        // Not cancelable, so the user can only leave through OK, which finishes the activity.
        new AlertDialogBuilder(this).setTitle(getResources().getString(R.string.general_error)).
            setMessage(message).
            setPositiveButton(getResources().getString(R.string.general_ok), (dialog, which) -> getThisActivity().finish()).
            setCancelable(false).
            show();
    }

    /**
     * 加载群头像。
     */
    public void loadGroupImage()
    {
        // Uses groupId from the intent, so the avatar can load before the group info arrives.
        AvatarLoader.loadGroupAvatar(
                Glide.with(this),
                groupId,
                groupImageView,
                7,
                false,
                R.drawable.groupchat_groups_icon_default_r21px);
    }
}
