/*
 * Lists the friend requests received by the logged-in user and routes each one to the processing
 * screen. requestData fetches the raw list over HTTP, and onDataLoaded parses it into
 * FriendRequestItem rows, marking those newer than the stored last-refresh time. It also records
 * the first request in the friend-requests provider and stores that request's time as the new
 * refresh time. Tapping a row opens the processing screen with request code 1; a RESULT_OK return
 * carrying the requester's uid removes the matching rows. The adapter switches between the list
 * and an empty layout that opens the invite screen.
 */
package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ArrayListAdapter;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import java.util.ArrayList;

import chat.recent.FriendRequestItem;
import util.StringUtils;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

public class FriendsReqListActivity extends DataLoadableActivity {
    private ListView listView;
    private LinearLayout emptyLayout = null;
    private RequestListAdapter adapter;

    /**
     * Walks backwards so that removing an index does not shift rows not yet checked. Every row
     * whose user uid matches is removed, and each removal lowers the alarm count keyed by 1 and
     * the badge by one. A null uid matches nothing, because equals is called on the row's uid.
     */
    private void removeRequestByUid(String uid) {
        FriendRequestItem item;
        for (int i = adapter.getListData().size() - 1; i >= 0; i--) {
            item = (FriendRequestItem) adapter.getListData().get(i);
            if (item.getUser() != null && item.getUser().getUser_uid().equals(uid)) {
                adapter.removeItem(i);
                MyApplication.from(this).getAppComponent().getAlarmCache().setCountByKey(1, null, -1);
                MyApplication.getInstance().getAppComponent().getBadgeManager().updateBadge(-1, true);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the processing screen, is handled; any other result code leaves the
        // list unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // This is the requester uid put there by setFriendResult.
                    String uid = data.getStringExtra("__friendInfoForInit__");
                    removeRequestByUid(uid);
                }
                break;
        }
    }

    @Override
    protected void initListeners() {
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            FriendRequestItem item = (FriendRequestItem) adapter.getItem(position);
            // Rows without a user entity cannot be processed, so they get a non-cancelable notice
            // instead.
            if (item.getUser() != null)
                startActivityForResult(ActivityIntents.createFriendReqProcessIntent(this, item.getUser()), 1);
            else {
                new AlertDialogs.AlertDialogBuilder(this).setCancelable(false)
                        .setTitle(getResourceString(R.string.general_prompt))
                        .setMessage(getResourceString(R.string.verification_reminders_goto_friendinfo_invalid_data))
                        .setPositiveButton(getResourceString(R.string.general_got_it), null).show();
            }
        });
        // The empty placeholder doubles as a shortcut to the invite-friends screen.
        emptyLayout.setOnClickListener((e) -> startActivity(ActivityIntents.createInviteFriendIntent(FriendsReqListActivity.this)));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.titleBarId = R.id.main_verification_reminders_list_titleBar;

        setContentView(R.layout.sns_friends_req_list_activity);

        emptyLayout = findViewById(R.id.main_verification_reminders_list_noAlarmsLL);
        this.listView = (ListView) this.findViewById(R.id.main_verification_reminders_list_listView);
        this.adapter = new RequestListAdapter(this);
        listView.setAdapter(adapter);

        setTitle(R.string.verification_reminders_title);
    }

    @Override
    protected DataFromServer requestData(String... params) {
        // Requires a logged-in user, since its uid identifies whose requests to fetch.
        return HttpRestHelper.queryFriendRequests(MyApplication.from(this).getAppComponent().getLocalUserInfo().getUser_uid());
    }

    @Override
    protected void onDataLoaded(Object dateToView) {
        if (dateToView != null) {
            // dateToView is expected to be the raw request list string returned by queryFriendRequests.
            ArrayList<UserEntity> users = HttpRestHelper.parseFriendRequestList((String) dateToView);
            ArrayList<FriendRequestItem> items = new ArrayList<>();
            // The first user's time becomes the new last-refresh value, so on the next load only
            // rows with a later time are marked new. For example, with a stored time of 1000, rows
            // at 1500 and 900 are marked true and false, and equal times are not marked.
            if (users.size() > 0) {
                long lastTime = SharedPrefs.getLastRefreshTime(MyApplication.getInstance());
                long time;
                String content;

                for (UserEntity u : users) {
                    time = StringUtils.parseLong(u.getEx10());
                    content = u.getEx1();
                    // Empty request text falls back to a default line.
                    if (StringUtils.isEmpty(content, true))
                        content = this.getResourceString(R.string.verification_reminders_list_item_content);
                    items.add(new FriendRequestItem(content, time, time > lastTime, u));
                }
                UserEntity highestR = users.get(0);
                long highestTime = StringUtils.parseLong(highestR.getEx10());
                MyApplication.from(this).getAppComponent().getFriendRequestsProvider().addRequest(highestR.getUser_uid(), highestR.getNickname(), highestTime, 0, true, false);
                // After a load that found requests, the badge is set to 0.
                MyApplication.from(this).getAppComponent().getBadgeManager().setBadge(0, true);
                SharedPrefs.setLastRefreshTime(this, highestTime);
            } else {
                // With no requests, the provider's add-friend count is reset instead.
                MyApplication.from(this).getAppComponent().getFriendRequestsProvider().resetAddFriendCount();
                MyApplication.from(this).getAppComponent().getBadgeManager().setBadgeVisible(true);
            }

            adapter.setListData(items);
        }
    }

    /**
     * Rows reuse convertView when one is given, so every field, visibility and avatar is set again
     * on each call to keep state from a previous row out.
     */
    private class RequestListAdapter extends ArrayListAdapter {
        public RequestListAdapter(Activity activity) {
            super(activity, R.layout.sns_friends_req_list_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            boolean isCreation = (convertView == null);
            FriendRequestItem item = (FriendRequestItem) this.listData.get(position);

            if (isCreation)
                view = this.layoutInflater.inflate(this.layoutResId, null);

            TextView titleView = (TextView) view.findViewById(R.id.main_verification_reminders_list_item_titleView);
            TextView msgView = (TextView) view.findViewById(R.id.main_verification_reminders_list_item_msgView);
            TextView dateView = (TextView) view.findViewById(R.id.main_verification_reminders_list_item_dateView);
            ImageView iconView = (ImageView) view.findViewById(R.id.main_verification_reminders_list_item_iconView);
            ImageView rightArrowView = (ImageView) view.findViewById(R.id.multi_chatting_list_view_arrowIco);
            Button agreeBtn = (Button) view.findViewById(R.id.multi_chatting_list_view_agreeBtn);
            titleView.setText(item.getUser().getNickname());
            msgView.setText(item.getText());
            dateView.setText(item.getTimeString());

            // Enabled rows show the agree button and hide the arrow and date; other rows show the
            // arrow and date instead.
            if (item.isEnabled()) {
                agreeBtn.setVisibility(View.VISIBLE);
                rightArrowView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            } else {
                agreeBtn.setVisibility(View.GONE);
                rightArrowView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
            }

            // Clears any pending Glide load on a recycled view and sets the default avatar first.
            // This stops a late load for an earlier row from overwriting this one, and rows
            // without an avatar file keep the default.
            Glide.with(context).clear(iconView);
            iconView.setImageResource(R.drawable.default_avatar_yuan_50_3x);
            String faceUserUid = null;
            String faceFileName = null;
            if (item.getUser() != null) {
                faceFileName = item.getUser().getUserAvatarFileName();
                faceUserUid = item.getUser().getUser_uid();
            }

            if (!StringUtils.isEmpty(faceFileName)) {
                AvatarLoader.loadAvatar(this.context, faceUserUid, faceFileName, iconView, 25, R.drawable.default_avatar_yuan_50_3x, false, false);
            }

            return view;
        }

        /**
         * Each data change re-checks the count: zero rows shows the empty layout and hides the
         * list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (this.getCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }
}
