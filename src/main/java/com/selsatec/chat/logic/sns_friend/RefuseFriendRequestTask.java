/*
 * Background task that sends the refusal of one friend request and reports the outcome on the
 * processing screen. doInBackground builds the command body from the activity and passes it to
 * FriendCommands. A result of 0 shows a success toast, sets the uid result and closes the screen;
 * any other value shows a failure toast and keeps the screen open.
 */
package com.selsatec.chat.logic.sns_friend;

import app.common.BackgroundTask;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;

import java.text.MessageFormat;

import app.chat.dispatch.FriendCommands;

class RefuseFriendRequestTask extends BackgroundTask {
    final FriendReqProcessActivity requestActivity;

    RefuseFriendRequestTask(FriendReqProcessActivity f) {
        super();
        requestActivity = f;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleRefuseResult((Integer) result);
    }

    @Override
    protected Integer doInBackground(Object... objects) {
        return FriendCommands.rejectFriendRequest(requestActivity, requestActivity.buildProcessRequest());
    }

    protected void handleRefuseResult(Integer success) {
        if (success == 0) {
            // Format arguments are the requester's nickname first and uid second, in both the
            // success and failure messages.
            WidgetUtils.showToast(requestActivity, MessageFormat.format(requestActivity.getResourceString(R.string.sns_friend_request_process_form_refuse_friend_request),
                    new Object[]{requestActivity.user.getNickname(), requestActivity.user.getUser_uid()}), WidgetUtils.ToastType.OK);
            requestActivity.setFriendResult();
            requestActivity.finish();
        } else {
            WidgetUtils.showToast(requestActivity, MessageFormat.format(requestActivity.getResourceString(R.string.sns_friend_request_process_form_refuse_friend_request_failure),
                    new Object[]{requestActivity.user.getNickname(), requestActivity.user.getUser_uid()}), WidgetUtils.ToastType.WARN);
        }
    }
}
