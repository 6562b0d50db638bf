/*
 * Observer for an incoming video-call request: given the caller's uid, it refuses with an alert
 * while an audio call or a video screen is active, and otherwise opens the incoming-call screen
 * only when the caller is a friend shown as online. The audio check runs first, so when both are
 * active only the audio-call alert appears.
 */
package app.chat.dispatch;

import android.app.Activity;
import android.util.Log;

import app.common.BaseObserver;

import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.vv.VideoActivityNew;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.text.MessageFormat;
import java.util.Observable;

import app.voip.CallStatus;

import app.intent.ActivityIntents;

public class VideoCallRequestHandler extends BaseObserver {

    private static final String TAG = "VideoCallRequestHandler";

    private Activity activity;

    public VideoCallRequestHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Observable o, Object arg) {
        String A_UID = (String) arg;

        // The caller may not be in the friends list; u is then null and the alerts omit the name.
        UserEntity u = MyApplication.from(this.activity).getAppComponent().getFriendsProvider().findFriend(A_UID);

        // Integer.parseInt throws NumberFormatException for a non-numeric uid, and it runs before
        // any of the checks below.
        System.out.println(">>>>Integer.parseInt(A_UID)="+Integer.parseInt(A_UID));

        // 正在音频聊天中时...
        if(CallStatus.isCallActive()) {
            // The name argument is the nickname with remark followed by a space, or an empty
            // string when the friend is unknown.
            new AlertDialogs.AlertDialogBuilder(this.activity)
                    .setTitle(this.activity.getString(R.string.general_prompt))
                    .setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_real_time_chating)
                            , u != null?u.getNickNameWithRemark() + " ":"")
                    )
                    .setPositiveButton(this.activity.getString(R.string.general_got_it), null).show();
            return;
        }

        // 正在视频聊天中时...
        if(VideoActivityNew.isActive()) {
            new AlertDialogs.AlertDialogBuilder(this.activity)
                    .setTitle(this.activity.getString(R.string.general_prompt))
                    .setMessage(MessageFormat.format(this.activity.getString(R.string.video_chat_request_at_video_chating)
                            , u != null?u.getNickNameWithRemark() + " ":"")
                    )
                    .setPositiveButton(this.activity.getString(R.string.general_got_it), null).show();
            return;
        }

        if(u != null && u.isOnline()) {
            Log.i(TAG, "！接收到的视频请求用户的UID是："+A_UID+",user_id="+u.getUser_uid());
            this.activity.startActivity(ActivityIntents.createVideoCallComeIntent(activity, u.getUser_uid()));
        }
        else {
            Log.w(TAG, "！！！！！！！！！接收到的视频请求用户的UID是："+A_UID+"，但他现在不在线，视频聊天取消！");

        }
    }
}
