/*
 * Handles commands from the plus panel of a temporary chat and turns each into an action on the
 * owning TempChattingActivity. Every selection first asks the activity whether the other user is
 * already a friend; if so, the activity shows its own dialog and the command is dropped. Otherwise
 * each handled command either calls the activity's bottom bar or starts another screen for a
 * result, then closes the panel. Request codes 1006, 1011 and 1015 come back through
 * TempChattingActivity.onActivityResult, which routes them to the matching handler.
 */
package com.selsatec.chat.logic.chat_guest;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;

import chat.plus.ChatPlusMenu;

import app.filesend.FileTransferSender;

import permission.PermissionHelper;

import app.intent.ActivityIntents;

/**
 * 临时聊天界面加号面板的命令处理。
 *
 * <p>先确认对方是否已是好友，再把所选命令分发到对应的动作入口。</p>
 */
class PlusMenuHandler extends ChatPlusMenu {

	/**
	 * Owning screen, used for its bottom bar, chat type, target id and friend check.
	 */
	final TempChattingActivity chatActivity;
	
	PlusMenuHandler(TempChattingActivity chatActivity, Activity activity, FrameLayout menuHostLayout) {
		super(activity, menuHostLayout);
		this.chatActivity = chatActivity;
	}

	@Override
	protected void onItemSelected(int command) {
		// When this returns true the activity has already shown the "already a friend" dialog, so
		// nothing is dispatched and the panel stays open.
		if(!chatActivity.handleAlreadyFriend()) {
			// Any command without a case here, such as 5, does nothing and leaves the panel open.
			switch (command) {
			
			//
			// 根据命令，调用不同的动作来处理
			//
				case 1:
					chatActivity.chatBottomBar.openAlbum();
					hide();
					return;

				case 2:
					chatActivity.chatBottomBar.openCamera();
					hide();
					return;

				case 3:
					FileTransferSender.openFilePicker(
						chatActivity.getThisActivity());
					hide();
					return;

				case 4:
					// The recorder starts only in the permission callback, but hide() below runs
					// at once, whether or not permission is granted.
					PermissionHelper.requestMediaPermission(
							chatActivity.getThisActivity()
							, (t, u) -> ActivityCompat.startActivityForResult(chatActivity.getThisActivity()
							, ActivityIntents.createShortVideoRecordIntent(
								chatActivity.getThisActivity())
								, 1006
								, null)
							, null);
					hide();
					return;

				case 6:
					Intent intent = ActivityIntents.createGetLocationIntent(chatActivity);
					ActivityCompat.startActivityForResult(chatActivity.getThisActivity()
							, intent
							, 1015
							, null);
					hide();
					return;

				case 7:
					// Cases 7 and 8 share request code 1011, so both results go to
					// handleContactCardResult; case 7 also passes a friend filter built from the
					// current chat type and target.
					intent = ActivityIntents
							.createTargetChooseIntent(chatActivity.getThisActivity()
									, 2
									, null
									, TargetSourceFilterFactory.createFriendFilter(
											chatActivity.chatType
											, chatActivity.forId)
									, null
									, null
									, null
									, null);
					ActivityCompat.startActivityForResult(chatActivity.getThisActivity()
							, intent
							, 1011
							, null);
					hide();
					return;

				case 8:
					intent = ActivityIntents
							.createTargetChooseIntent(chatActivity.getThisActivity()
									, 4
									, null
									, null
									, null
									, null
									, null
									, null);
					ActivityCompat.startActivityForResult(chatActivity.getThisActivity()
							, intent
							, 1011
							, null);
					hide();
					return;
			}
		}
	}
}
