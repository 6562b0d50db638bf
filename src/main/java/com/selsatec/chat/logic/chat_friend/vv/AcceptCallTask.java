/*
 * Background work for the incoming-call screen's accept button. It looks up the caller among
 * friends and hands the call to VoipManager as a video call. Then, on the UI thread, it sets the
 * screen's hint and closes the ringing screen through finishCall.
 */
package com.selsatec.chat.logic.chat_friend.vv;

import android.util.Log;

import app.common.BackgroundTask;

import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserEntity;

import app.voip.VoipManager;

class AcceptCallTask extends BackgroundTask {
    final VideoCallComeActivity activity;

    AcceptCallTask(VideoCallComeActivity videoCallComeActivity) {
        activity = videoCallComeActivity;
    }

    @Override
    protected Integer doInBackground(Object... paramos) {
        // A caller who is not in the friends provider is still accepted; only the nickname passed
        // on becomes null.
        UserEntity u = activity.getAppComponent().getFriendsProvider().findFriend(activity.peerAccount);
        // 2 表示视频通话
        VoipManager.acceptCall(activity.getThisActivity(), 2, Long.parseLong(activity.peerAccount), u != null ? u.getNickname() : null);
        // When acceptCall returns normally the result is 0, so onResult shows the received hint.
        return 0;
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Integer) result);
    }

    protected void onResult(Integer code) {
        // 成功
        if (code == 0) {
            activity.setHint(activity.getResourceString(R.string.video_call_come_received), false);
        }
        // 失败
        else {
            activity.setHint(activity.getResourceString(R.string.video_call_come_receive_failure), false);

        }
        // Runs on both branches; finishCall stops ringing and closes without sending a refusal,
        // unlike this activity's finish().
        activity.finishCall();
    }

    @Override
    protected void onCancelled() {
        // 停止铃声
        try {
            if (activity.ringPlayer != null) {
                activity.ringPlayer.stop();
            }
        } catch (Exception eee) {
            Log.w(VideoCallComeActivity.TAG, eee);
        }
    }
}
