/*
 * Confirmation dialog for forwarding an existing message to a chosen target. It loads the target's
 * avatar and, on send, passes the stored message to MessageResender.dispatchResend with the target
 * id. The Observer it builds marks the resent message as forwarded and outgoing, then opens the
 * target's chat. clearInput shows a completion toast instead of clearing anything.
 */
package com.selsatec.chat.logic.chat_root;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetConfirmDialog;

import java.util.Observer;

import app.chat.dispatch.MessageResender;

import app.intent.CommonUtil;

import util.StringUtils;

/**
 * 转发消息时确认转发目标的对话框。
 */
class ForwardTargetDialog extends TargetConfirmDialog
{
    final int chatType;
    final Activity activity;
    final String toId;
    final String avatarFileName;
    final String targetId;
    final String targetName;
    final Message message;

    /**
     * The first five arguments go to the base dialog. The rest are stored for loadAvatar and
     * onSend.
     */
    ForwardTargetDialog(Activity activity, String title, String fromText, String fromAvatar,
                        String previewText, int chatType, Activity activity1, String toId,
                        String avatarFileName, String targetId, String targetName, Message message)
    {
        super(activity, title, fromText, fromAvatar, previewText);

        this.chatType = chatType;
        this.activity = activity1;
        this.toId = toId;
        this.avatarFileName = avatarFileName;
        this.targetId = targetId;
        this.targetName = targetName;
        this.message = message;
    }

    @Override
    protected Observer createObserver(final Activity activity, final int chatType,
            final String toId, final String toName, final String contentPreview) {
        return (o, data) -> {
            // data is updated only when it is a Message. It gets secondary send status 3 and the
            // forwarded-outgoing flag; openChat runs whatever data holds.
            if(data != null && data instanceof Message) {
                Message m = (Message)data;
                m.setSendStatusSecondary(3);
                m.setForwardOutgoing(true);	// 标识这是一条“转发出去”的消息
            }
            openChat(activity, chatType, toId, toName, contentPreview);
        };
    }

    @Override
    protected void loadAvatar(ImageView toAvatarIv) {
        // The base constructor calls this before the fields above are set: load once they are.
        toAvatarIv.post(() -> {
            if(chatType == 2) {
                AvatarLoader.loadGroupAvatar(Glide.with(activity), toId, toAvatarIv, 0, true, -1);
            } else {
                boolean isFriend = StringUtils.isEmpty(avatarFileName, true);
                AvatarLoader.loadAvatar(activity, targetId, avatarFileName, toAvatarIv, 25,
                        R.drawable.default_avatar_yuan_50_3x, isFriend, false);
            }
        });
    }

    @Override
    protected void onCancel(EditText inputEt) {
    }

    @Override
    protected void onSend(String textToSend) {
        Observer o = createObserver(activity, chatType, toId, targetName, textToSend);
        // Only chatType 1 passes targetName to dispatchResend; 0 and 2 pass null, and any other
        // type sends nothing.
        if (chatType == 0) {
            MessageResender.dispatchResend(activity, true, chatType, message, toId, null, o);
        } else if (chatType == 1) {
            MessageResender.dispatchResend(activity, true, chatType, message, toId, targetName, o);
        } else if (chatType == 2) {
            MessageResender.dispatchResend(activity, true, chatType, message, toId, null, o);
        }
    }

    @Override
    protected void clearInput(EditText inputEt) {
        CommonUtil.showToastMessage(activity, true, activity.getResources().getString(R.string.abstract_chat_message_forward_complete), 0);
    }
}
