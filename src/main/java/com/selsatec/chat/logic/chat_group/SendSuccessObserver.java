/*
 * Clears the group chat composer when notified after a text send: empties the input, drops any
 * quote preview, tells the group session a message went out, and clears mentions outside world
 * chat.
 */
package com.selsatec.chat.logic.chat_group;

import app.chat.common.GroupSessionCache;
import app.common.BaseObserver;

import java.util.Observable;

class SendSuccessObserver extends BaseObserver {
    final GroupChattingActivity owner;
    SendSuccessObserver(GroupChattingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onUpdate(Observable o, Object arg) {  //清空编辑框
        this.owner.msgEdit.setText("");
        if (this.owner.quotePreview != null) this.owner.quotePreview.clear();
        GroupSessionCache.getInstance().getSession(this.owner.forId).onMessageSent();
        if (!this.owner.isWorldChat() && this.owner.mentionHelper != null) {
            this.owner.mentionHelper.clear();
        }
    }
}
