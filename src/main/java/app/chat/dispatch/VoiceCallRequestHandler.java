/*
 * Observer for an incoming voice-call request that turns away duplicates and busy states, then
 * shows an accept dialog for an online friend. Checks run in order: no activity, a call dialog
 * already showing (warning toast), a call in progress (alert), then the caller's online status.
 * The dialog subclass ties the call flow to the shared container view and CallControl: accepting
 * shows the container, a successful agree starts the call, and a failed agree ends it and hides
 * the container again.
 */
package app.chat.dispatch;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.common.BaseObserver;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_friend.vv.VoiceCallComeDialog;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.text.MessageFormat;
import java.util.Observable;

import app.voip.CallControl;

public class VoiceCallRequestHandler extends BaseObserver {

    private static final String TAG = "VoiceCallRequestHandler";

    private Activity activity;
    /**
     * View made visible when the call is accepted and hidden when agreeing fails.
     */
    private ViewGroup container;
    private CallControl callControl;

    public VoiceCallRequestHandler(Activity activity, ViewGroup container, CallControl callControl) {
        this.activity = activity;
        this.container = container;
        this.callControl = callControl;
    }

    @Override
    public void onUpdate(Observable o, Object arg) {

        if(this.activity == null) {
            return;
        }

        // Only one incoming-call dialog is shown at a time; a second request gets a toast instead.
        if(VoiceCallComeDialog.isDialogShowing()) {
            WidgetUtils.showToast(this.activity, this.activity.getString(R.string.real_time_chat_be_request_from_notification_duplicate_be_calling), WidgetUtils.ToastType.WARN);
            return;
        }

        String A_UID = (String) arg;
        UserEntity u = MyApplication.from(this.activity).getAppComponent().getFriendsProvider().findFriend(A_UID);

        // A null callControl skips this busy check.
        if(this.callControl != null && this.callControl.isInCall()) {
            new AlertDialogs.AlertDialogBuilder(this.activity)
                    .setTitle(this.activity.getString(R.string.general_prompt))
                    .setMessage(MessageFormat.format(this.activity.getString(R.string.real_time_chat_request_at_real_time_voice_chating)
                            , u != null?u.getNickNameWithRemark() + " ":"")
                    )
                    .setPositiveButton(this.activity.getString(R.string.general_got_it), null).show();
            return;
        }

        // This parse throws NumberFormatException for a non-numeric uid, after the busy checks but
        // before the online check.
        System.out.println(">>>>Integer.parseInt(A_UID)="+Integer.parseInt(A_UID));

        if(u != null && u.isOnline()) {
            Log.i(TAG, "！接收到的视频请求用户的UID是："+A_UID+",user_id="+u.getUser_uid());

            new VoiceCallComeDialog(this.activity, A_UID){
                @Override
                protected void onAgreeFailed() {
                    super.onAgreeFailed();
                    // Ends the call with false and hides the container that onAcceptClicked made
                    // visible.
                    callControl.endCall(false);
                    container.setVisibility(View.GONE);
                }

                @Override
                protected void onAcceptClicked() {
                    super.onAcceptClicked();
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onAgreeSucceeded() {
                    super.onAgreeSucceeded();
                    callControl.startCall(false, A_UID, -1);
                }

                @Override
                protected void onRejectClicked() {
                    super.onRejectClicked();
                }
            }.show();
        }
        else {
            Log.w(TAG, "！接收到的实时语音聊天请求用户的UID是："+A_UID+"，但他现在不在线，实时语音聊天取消！");
        }
    }
}
