/*
 * Background task that approves one friend request through FriendCommands, using the body from
 * buildProcessRequest. A result of 0 returns the requester's uid to the list screen and closes the
 * processing screen without a toast. Any other value shows a failure toast and leaves the screen
 * open.
 */
package com.selsatec.chat.logic.sns_friend;

import app.common.BackgroundTask;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;

import app.chat.dispatch.FriendCommands;

class SendFriendRequestTask extends BackgroundTask {
    final FriendReqProcessActivity requestActivity;

    SendFriendRequestTask(FriendReqProcessActivity f) {
        super();
        requestActivity = f;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleSendResult((Integer) result);
    }

    @Override
    protected Integer doInBackground(Object... objects) {
        return FriendCommands.approveFriendRequest(requestActivity, requestActivity.buildProcessRequest());
    }

    protected void handleSendResult(Integer success) {
        if (success == 0) {
            requestActivity.setFriendResult();
            requestActivity.finish();
        } else {
            WidgetUtils.showToast(requestActivity, requestActivity.getResourceString(R.string.sns_friend_request_process_form_send_request_failure_tip), WidgetUtils.ToastType.WARN);
        }
    }
}
