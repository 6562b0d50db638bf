/*
 * Maps plus-panel positions to group chat actions: choosing a photo, taking one, picking a file,
 * recording video, sharing a location, sending a friend or group card, and starting a mention.
 * Activities it launches directly use request codes 1006, 1015 and 1011, which
 * GroupChattingActivity.onActivityResult handles. Every listed case hides the panel afterwards.
 */
package com.selsatec.chat.logic.chat_group;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import app.chat.common.ChatPlusPanel;
import app.filesend.FileTransferSender;
import app.intent.ActivityIntents;
import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;

import permission.PermissionHelper;

class ToolBoxActionHandler extends ChatPlusPanel {
    final GroupChattingActivity owner;

    ToolBoxActionHandler(GroupChattingActivity owner, Activity activity, FrameLayout homeFragment) {
        super(activity, homeFragment);
        this.owner = owner;
    }

    @Override
    protected boolean isGroupChat() {
        return this.owner.isWorldChat();
    }

    @Override
    protected void onItemSelected(int position) {
        // Positions without a case, such as 5, do nothing and leave the panel open.
        switch (position) {
            case 1:
                this.owner.mediaHelper.openAlbum(); /** start open album activity to select a photo and wait for return result... */
                hide(); break;
            case 2:
                this.owner.mediaHelper.openCamera(); /** start open camera activity to take a picture and wait for return result... */
                hide(); break;
            case 3:
                FileTransferSender.openFilePicker(this.owner);
                hide(); break;
            case 4:
                // The recorder opens only inside the permission callback, while hide() runs right
                // away whatever the permission outcome.
                PermissionHelper.requestMediaPermission(this.owner, (o, arg) -> {
                Intent intent = ActivityIntents.createShortVideoRecordIntent(owner.getThisActivity());
                ActivityCompat.startActivityForResult(owner.getThisActivity(), intent, 1006, null);
                }, null);
                hide(); break;
            case 6:
                Intent location = ActivityIntents.createGetLocationIntent(this.owner.getThisActivity());
                ActivityCompat.startActivityForResult(this.owner.getThisActivity(), location, 1015, null);
                hide(); break;
            case 7:
                // Cases 7 and 8 both return on 1011, which onActivityResult hands to
                // handleContactCardResult; 7 passes a friend filter and 8 a group filter, each
                // built from this chat's type and id.
                Intent contact = ActivityIntents.createTargetChooseIntent(this.owner.getThisActivity(), 2, null,
                        TargetSourceFilterFactory
                                .createFriendFilter(this.owner.chatType, this.owner.forId), null, null, null, null);
                ActivityCompat.startActivityForResult(this.owner.getThisActivity(), contact, 1011, null);
                hide(); break;
            case 8:
                Intent contact2 = ActivityIntents.createTargetChooseIntent(this.owner.getThisActivity(), 4, null,
                        null, TargetSourceFilterFactory
                                .createGroupFilter(this.owner.chatType, this.owner.forId), null, null, null);
                ActivityCompat.startActivityForResult(this.owner.getThisActivity(), contact2, 1011, null);
                hide(); break;
            case 9:
                // In world chat, where no mention helper exists, this case only closes the panel.
                if (owner.mentionHelper != null) {
                    owner.mentionHelper.startMention(true);
                }
                hide(); break;
            default: break;
        }
    }
}
