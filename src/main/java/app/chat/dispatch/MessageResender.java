/*
 * Routes a stored chat message to the sender that matches its type, either to send it again or to
 * forward it to another target. Both paths go through dispatchResend, which reads the message type
 * and payload and hands them to the type-specific sender with the target ids, chat type and an
 * optional observer; unsupported types and unusable input end in an alert dialog instead of a
 * send.
 */
package app.chat.dispatch;

import android.app.Activity;

import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.ContactMeta;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.sendimg.PreviewAndSendActivity;

import java.util.Observer;

import app.filesend.FileSender;

import shortvideo.ShortVideoSender;

import chat.voice.AudioMessageSender;

public abstract class MessageResender {

    /**
     * Resending is dispatchResend with isForwarding false and no observer; receiverId fills
     * targetUserId and senderId fills targetGroupId.
     */
    public static void resend(Activity context, int chatType, Message message, String receiverId, String senderId){
        dispatchResend(context, false, chatType, message, receiverId, senderId, null);
    }

    /**
     * 进行重发或转发。
     *
     * @param isForwarding
     *            是否转发，否即重发
     */
    public static void dispatchResend(Activity context, boolean isForwarding, int targetChatType, Message message,
			String targetUserId, String targetGroupId, Observer observer) {

		// Forwarding accepts any message, but resending requires an outgoing one; a null message,
		// or an incoming one being resent, falls to the else alert.
		if (message != null && (isForwarding || message.isOutgoing())) {
			switch (message.getMsgType()) {

				case 0: {
					ChatNavigator.sendTextMessage(context, targetChatType,
							targetUserId, targetGroupId, message.getText(),
							isForwarding ? null: message, null, observer);
					break;
				}

				case 1: {
					PreviewAndSendActivity.sendImageMessage(context, isForwarding,
							targetUserId, targetGroupId, targetChatType,
							message.getText(), observer);
					break;
				}

				case 2: {
					AudioMessageSender.deliverVoiceMessage(context, isForwarding,
							targetUserId, targetGroupId, targetChatType,
							message.getText(), observer);
					break;
				}

				case 3: {
					ChatNavigator.sendGiftMessage(context, targetChatType,
							targetUserId, targetGroupId, message.getText(), observer);
					break;
				}

				case 4: {
					ChatNavigator.sendWantGiftMessage(context, targetChatType,
							targetUserId, targetGroupId, message.getText(), observer);
					break;
				}

				case 5: {
					// Types 5 and 6 keep a FileMeta as the text object; its path and MD5 are sent,
					// and type 5 also sends the length.
					FileMeta fm = (FileMeta) message.getTextObject();
					FileSender.sendFileWithObserver(context, isForwarding,
							targetUserId, targetGroupId, targetChatType, fm.getFilePath(), fm.getFileMd5(),
							fm.getFileLength(), observer);
					break;
				}

				case 6: {
					FileMeta fm = (FileMeta) message.getTextObject();
					ShortVideoSender.sendShortVideoMessage(context, isForwarding,
							targetUserId, targetGroupId, targetChatType, fm.getFilePath(), fm.getFileMd5(), observer);
					break;
				}

                case 7: {
                    // Types 7 and 8 cast the text object to ContactMeta or LocationMeta, so a
                    // mismatched payload throws ClassCastException.
                    ChatNavigator.sendContactMessage(context, targetChatType,
                            targetUserId, targetGroupId, (ContactMeta) message.getTextObject(), observer);
                    break;
                }

                case 8: {
                    ChatNavigator.sendLocationMessage(context, targetChatType,
                            targetUserId, targetGroupId, (LocationMeta) message.getTextObject(), observer);
                    break;
                }

				default: {
					// Any other type code, for example 9, shows an alert naming the code and
					// whether it was a forward or a resend.
					WidgetUtils.showAlertDialog(context, context.getResources().getString(R.string.general_prompt),
							"暂时不支持" + (isForwarding?"转发":"重发") + "类型为"+message.getMsgType()+"的消息！");
					break;
                }
			}

		}
        else {
            WidgetUtils.showAlertDialog(context, context.getResources().getString(R.string.general_prompt),
                    "数据不完整，无法进行消息"+(isForwarding?"转发":"重发")+"！");
        }

	}

}
