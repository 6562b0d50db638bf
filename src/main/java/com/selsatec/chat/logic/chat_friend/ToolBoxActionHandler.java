/*
 * Maps taps on the chat plus panel (items 1 to 10) to actions on the owning
 * FriendChattingActivity. Items include album and camera through its quote controller, voice and
 * video calls, the gift popup, file picking, and screens started for a result. The request codes
 * used here (1006, 1015 and 1011) are the ones onActivityResult dispatches on, so both sides must
 * change together. Every handled item hides the panel after starting its action, and other numbers
 * do nothing.
 */
package com.selsatec.chat.logic.chat_friend;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import app.filesend.FileTransferSender;
import app.intent.ActivityIntents;

import com.selsatec.chat.logic.chat_root.targetchoose.TargetSourceFilterFactory;

import toolbox.ToolBoxMenu;

import permission.PermissionHelper;

/**
 * 聊天输入加号展开面板动作响应处理器
 *
 */
class ToolBoxActionHandler extends ToolBoxMenu {
    
	/**
	 * Gives package access to the activity's quoteController, chatType and forId.
	 */
	final FriendChattingActivity chattingActivity;

	ToolBoxActionHandler(FriendChattingActivity chattingActivity, Activity context, FrameLayout bottomContentLayout) {
	    super(context, bottomContentLayout);
	    this.chattingActivity = chattingActivity;
    }
	
	@Override
	protected void onItemSelected(int which) {
		switch (which) {
			 //----------------------------------------------------------------------------------------【【加号】照片】
			case 1:
				chattingActivity.quoteController.openAlbum();
				hide();
				break;
			 //----------------------------------------------------------------------------------------【【加号】拍照】
			case 2:
				chattingActivity.quoteController.openCamera();
				hide();
				break;
			 //----------------------------------------------------------------------------------------【【加号】语音通话】
			case 3:
				chattingActivity.checkAndStartVoiceCall();
				hide();
				break;
			 //----------------------------------------------------------------------------------------【【加号】视频通话】
			case 4:
				// Goes through checkAndSendText, which after media permission opens the outgoing
				// video-call screen.
				chattingActivity.checkAndSendText();
				hide();
				break;
			 //----------------------------------------------------------------------------------------【【加号】礼物】
			case 5:
				chattingActivity.showGiftPopup();
				hide();
				break;
			 //----------------------------------------------------------------------------------------【【加号】文件】
			case 6:
				FileTransferSender.openFilePicker(chattingActivity);
				hide();
			    break;
			//----------------------------------------------------------------------------------------【【加号】拍摄】
			case 7:
				// The panel hides right away while the permission may still be pending. The
				// recording result returns with 1006 to handleVideoRecorded.
				PermissionHelper.requestMediaPermission(chattingActivity, (o, arg) -> {
                           ActivityCompat.startActivityForResult(chattingActivity.getThisActivity(),
                                   ActivityIntents.createShortVideoRecordIntent(chattingActivity),
                                   1006, null);
                       }, null);
				hide();
			    break;
             //----------------------------------------------------------------------------------------【【加号】位置】
			case 8:
				Intent intent = ActivityIntents.createGetLocationIntent(chattingActivity);
				// The location result returns with 1015 to handleLocationResult.
				ActivityCompat.startActivityForResult(chattingActivity.getThisActivity(), intent,
						1015, null);
				hide();
			    break;
			//----------------------------------------------------------------------------------------【【加号】选择目标】
			case 9:
				// Mode 2 with a friend filter built from this chat's type and id. The result
				// returns with 1011 to handleContactCardResult.
				Intent intent2 = ActivityIntents.createTargetChooseIntent(chattingActivity.getThisActivity(),
						2,
						null,
						TargetSourceFilterFactory.createFriendFilter(chattingActivity.chatType, chattingActivity.forId),
						null, null, null, null);
				ActivityCompat.startActivityForResult(chattingActivity.getThisActivity(), intent2,
						1011, null);
				hide();
			    break;
			// Mode 4 with no filter, but the same code 1011, so its result goes through the same
			// contact-card handler.
			case 10:
				Intent intent1 = ActivityIntents.createTargetChooseIntent(chattingActivity.getThisActivity(),
						4,
						null, null, null, null, null, null);
				ActivityCompat.startActivityForResult(chattingActivity.getThisActivity(), intent1,
						1011, null);
				hide();
				break;
			default:
				break;
		}
	}
}
