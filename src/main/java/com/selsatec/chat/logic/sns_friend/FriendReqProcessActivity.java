/*
 * Shows one incoming friend request and lets the user accept or refuse it. The requester's
 * UserEntity arrives as the first intent argument, and initViews renders its nickname, uid,
 * request text and avatar. The two buttons start SendFriendRequestTask or RefuseFriendRequestTask.
 * Both tasks call back into buildProcessRequest for the command body, and on success into
 * setFriendResult and finish, which hands the requester's uid back to the calling list screen.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.CMDBody4ProcessFriendRequest;
import com.selvanor.framework.dto.DataFromServer;

import java.text.MessageFormat;

import app.intent.ActivityIntents;
import chattask.UserProfileLauncher;
import util.StringUtils;

public class FriendReqProcessActivity extends DataLoadableActivity {

    private static String TAG = "FriendReqProcessActivity";
    private TextView nicknameView = null;
    private TextView uidAndMailView = null;
    private TextView descView = null;
    private ImageView faceView = null;
    private Button agreeButton = null;
    private Button rejectButton = null;
    private LinearLayout infoLayout = null;

    /**
     * Requester shown on this screen, readable by the two task classes in this package; set in
     * parseIntent and dereferenced without a check in initViews.
     */
    UserEntity user = null;

    /**
     * 构建处理该好友请求的指令参数。
     */
    final CMDBody4ProcessFriendRequest buildProcessRequest() {
        // Pairs the logged-in user's uid and nickname with the requester's uid.
        UserEntity currentUser = MyApplication.from(this).getAppComponent().getLocalUserInfo();
        CMDBody4ProcessFriendRequest req = new CMDBody4ProcessFriendRequest();
        req.setLocalUserUid(currentUser.getUser_uid());
        req.setSrcUserUid(user.getUser_uid());
        req.setLocalUserNickName(currentUser.getNickname());
        return req;
    }

    /**
     * 设置返回给上一界面的结果（携带该用户的uid）。
     */
    final void setFriendResult() {
        Intent intent = new Intent();
        // The list screen reads this extra to drop the handled request from its rows.
        intent.putExtra("__friendInfoForInit__", this.user.getUser_uid());
        this.setResult(Activity.RESULT_OK, intent);
    }


    @Override
    protected void parseIntent() {
        // The cast expects the first argument to be a UserEntity.
        user = (UserEntity) ActivityIntents.parseFriendReqProcessArgs(this.getIntent()).get(0);
    }

    @Override
    protected void initListeners() {
        agreeButton.setOnClickListener((e) -> {
            UserEntity loginUser = MyApplication.from(FriendReqProcessActivity.this).getAppComponent().getLocalUserInfo();
            // Friend limit parsed from the logged-in user's max-friend string, with 1 as the
            // default passed to parseIntOrDefault and as the input when no user is logged in.
            int userMaxFriends = StringUtils.parseIntOrDefault(loginUser == null ? "1" : loginUser.getMaxFriend(), 1);
            // Checks run in order. An existing friendship shows an info toast and then still
            // reaches the approve task below. Otherwise a friend count at or above the limit shows
            // an alert and returns before any task starts; for example, a limit of 1 with one
            // friend gives 1 >= 1, so the alert appears.
            if (MyApplication.from(FriendReqProcessActivity.this).getAppComponent().getFriendsProvider().hasFriend(user.getUser_uid())) {
                WidgetUtils.showToast(FriendReqProcessActivity.this, MessageFormat.format(FriendReqProcessActivity.this.getResourceString(R.string.sns_friend_request_process_form_tip), FriendReqProcessActivity.this.user.getNickname()), WidgetUtils.ToastType.INFO);
            } else if (MyApplication.from(FriendReqProcessActivity.this).getAppComponent().getFriendsProvider().getFriendCount() >= userMaxFriends) {
                new AlertDialogs.AlertDialogBuilder(FriendReqProcessActivity.this)
                        .setTitle(MessageFormat.format(getResourceString(R.string.sns_friend_request_process_form_only_one_friend_tip), userMaxFriends))
                        .setMessage(MessageFormat.format(getResourceString(R.string.sns_friend_request_process_form_only_one_friend_message), userMaxFriends))
                        .setPositiveButton(R.string.general_ok, null).show();
                return;
            }
            new SendFriendRequestTask(this).execute();
        });

        rejectButton.setOnClickListener((e) -> {
            // The toast here is informational only; the refuse task starts in either case.
            if (MyApplication.from(FriendReqProcessActivity.this).getAppComponent().getFriendRequestsProvider().hasPendingRequest(user.getUser_uid())) {
                WidgetUtils.showToast(FriendReqProcessActivity.this, MessageFormat.format(FriendReqProcessActivity.this.getResourceString(R.string.sns_friend_request_process_form_tip), FriendReqProcessActivity.this.user.getNickname()), WidgetUtils.ToastType.INFO);
            }
            new RefuseFriendRequestTask(this).execute();
        });

        // Tapping the info area opens the requester's profile page.
        infoLayout.setOnClickListener(e -> UserProfileLauncher.openUserPage(this.getThisActivity(), this.user.getUser_uid(), null));
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.titleBarId = R.id.sns_friend_request_process_form_titleBar;
        setContentView(R.layout.sns_friend_request_process_form);
        nicknameView = (TextView) findViewById(R.id.sns_friend_request_process_form_nicknameView);
        uidAndMailView = (TextView) findViewById(R.id.sns_friend_request_process_form_uidAndMailView);
        descView = (TextView) findViewById(R.id.sns_friend_request_process_form_bzView);
        agreeButton = (Button) findViewById(R.id.sns_friend_request_process_form_agreeBtn);
        rejectButton = (Button) findViewById(R.id.sns_friend_request_process_form_rejectBtn);
        faceView = (ImageView) findViewById(R.id.sns_friend_request_process_form_faceView);
        infoLayout = findViewById(R.id.sns_friend_request_person_info_LL);

        setTitle(R.string.sns_friend_request_process_form_title);
        // Nothing is loaded from the server; the screen is filled from the intent's UserEntity.
        setAutoLoad(false);

        onDataLoaded(user);
        AvatarLoader.loadAvatar(this, user.getUser_uid(), user.getUserAvatarFileName(), this.faceView, 30, R.drawable.default_avatar_yuan_60_3x, true, true);
    }

    @Override
    protected DataFromServer requestData(String... params) {
        return null;
    }

    @Override
    protected void onDataLoaded(Object dateToView) {
        // Null or any non-UserEntity value only logs and shows a warning toast.
        if ((dateToView == null) || !(dateToView instanceof UserEntity)) {
            Log.w(TAG, "dateToView=" + dateToView);
            WidgetUtils.showToast(this, "dateToView=" + dateToView, WidgetUtils.ToastType.WARN);
        } else {
            UserEntity u = (UserEntity) dateToView;
            nicknameView.setText(u.getNickname());
            uidAndMailView.setText(u.getUser_uid());
            // The request text is the requester's ex1, shown only when non-empty; otherwise the
            // layout's own text stays.
            if (!StringUtils.isEmpty(user.getEx1()))
                descView.setText(String.valueOf(user.getEx1()));
        }
    }
}
