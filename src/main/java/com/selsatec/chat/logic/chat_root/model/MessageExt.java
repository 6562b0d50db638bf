/*
 * Builds the chat `Message` objects used on screen and turns stored message content into one-line
 * preview text. Each factory picks an integer content-type code: 0 text, 1 image, 2 voice, 3 and 4
 * gifts, 5 file, 6 short video, 7 contact card, 8 location, 9 call record, 90 system info and 91
 * revoke. `prepareChatMessageData_incoming` dispatches on that code to the matching INCOME
 * factory. `parseMessageContentPreview` switches on the same codes, so a new type needs a case in
 * both switches. Structured payloads (file, contact, location and call record) travel as Gson
 * JSON, and the matching meta class's `fromJSON` reads them back.
 */
package com.selsatec.chat.logic.chat_root.model;

import android.content.Context;

import account.AccountManager2;
import app.filesend.DownloadPaths;
import app.intent.CommonUtil;
import util.StringUtils;
import chat.voice.VoiceFiles;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.chat.im.dto.RevokedMeta;
import com.google.gson.Gson;

import java.io.File;
import java.text.MessageFormat;

import shortvideo.StorageDirs;

public class MessageExt {

    /**
     * Received contact card: the meta is serialized with Gson as the content, with type 7. A
     * sendtime of zero or below is replaced by `CommonUtil.getCurrentTime()`, so 0 or -1 both
     * become "now"; every INCOME factory uses this same rule.
     */
    public static Message createChatMsgEntity_INCOME_CONTACT(String fromUserId , String fromUserName , ContactMeta pMeta , long sendtime){
        return new Message(fromUserId, fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , new Gson().toJson(pMeta), 7);
    }

    /**
     * Received file, type 5. Before serializing, the meta's file path is pointed at the local
     * download directory, and the value returned by `setFilePath` is what Gson stores.
     */
    public static Message createChatMsgEntity_INCOME_FILE(String fromUserId , String fromUserName , FileMeta pFileMeta , long sendtime){

        // 文件路径
        String path = DownloadPaths.getStorageDirWithSlash() + fileNameOnly(pFileMeta.getFileName());
        // 构建文件元数据
        return new Message(fromUserId, fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , new Gson().toJson(pFileMeta.setFilePath(path)), 5);
    }

    /**
     * Received gift with type 4; the gift string is stored unchanged as content.
     */
    public static Message createChatMsgEntity_INCOME_GIFT$FOR$GET(String fromUserId , String fromUserName , String gift, long sendtime){
        Message chatMsg = new Message(fromUserId
                , fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , gift
                , 4);
        return chatMsg;
    }

    /**
     * Received gift with type 3, the code the preview shows with the gift-send description.
     */
    public static Message createChatMsgEntity_INCOME_GIFT$FOR$SEND(String fromUserId , String fromUserName , String gift, long sendtime){
        Message chatMsg = new Message(fromUserId
                , fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , gift
                , 3);
        return chatMsg;
    }

    /**
     * Received image, type 1; the string is stored as-is, and the preview ignores it, showing only
     * the image label.
     */
    public static Message createChatMsgEntity_INCOME_IMAGE(String fromUserId , String fromUserName , String imgFileOrgPathAndName, long sendtime){
        Message chatMsg = new Message(fromUserId
                , fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , imgFileOrgPathAndName
                , 1);
        return chatMsg;
    }

    /**
     * Received location, type 8; the preview later reads the location title back out of this JSON.
     */
    public static Message createChatMsgEntity_INCOME_LOCATION(String fromUserId , String fromUserName , LocationMeta pMeta , long sendtime){
        return new Message(fromUserId, fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , new Gson().toJson(pMeta), 8);
    }

    /**
     * Revoke notice, type 91, with an empty sender name. The content is the revoke JSON that
     * `parseMessageContentPreview` hands to `RevokedMeta.fromJSON`.
     */
    public static Message createChatMsgEntity_INCOME_REVOKE(String fromUserId , String jsonStr , long sendtime){
        Message chatMsg = new Message(fromUserId, "", sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , jsonStr, 91);
        return chatMsg;
    }


    /**
     * Received short video, type 6. It works like the file factory but saves under
     * `StorageDirs.getShortVideoSaveDir()` instead of the download directory.
     */
    public static Message createChatMsgEntity_INCOME_SHORTVIDEO(String fromUserId , String fromUserName , FileMeta pFileMeta , long sendtime){
        // 文件路径
        String path = StorageDirs.getShortVideoSaveDir() + fileNameOnly(pFileMeta.getFileName());
        return new Message(fromUserId, fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , new Gson().toJson(pFileMeta.setFilePath(path)), 6);
    }

    /**
     * Returns only the final name segment, or null for a null name.
     */
    private static String fileNameOnly(String fileName){
        if(fileName == null)
            return null;
        // Backslashes are turned into '/' first so `File.getName` also splits Windows-style paths.
        // For example, "C:\tmp\v.mp4" becomes "C:/tmp/v.mp4", which yields "v.mp4".
        return new File(fileName.replace('\\', '/')).getName();
    }

    /**
     * System notice, type 90, with an empty sender name. The preview has no case for 90, so its
     * default returns this text unchanged.
     */
    public static Message createChatMsgEntity_INCOME_SYSTEAMINFO(String fromUserId , String systeamInfo , long sendtime){
        Message chatMsg = new Message(fromUserId, "", sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , systeamInfo, 90);
        return chatMsg;
    }

    /**
     * Plain text, type 0. `prepareChatMessageData_incoming` also uses this factory for any unknown
     * type code.
     */
    public static Message createChatMsgEntity_INCOME_TEXT(String fromUserId , String fromUserName , String text, long sendtime){
        Message chatMsg = new Message(fromUserId
                , fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , text
                , 0);
        return chatMsg;
    }

    /**
     * Received voice, type 2. The preview derives the clip length from this string through
     * `VoiceFiles.getDurationFromFileName`.
     */
    public static Message createChatMsgEntity_INCOME_VOICE(String fromUserId , String fromUserName , String voiceCode, long sendtime){
        Message chatMsg = new Message(fromUserId
                , fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , voiceCode
                , 2);
        return chatMsg;
    }

    /**
     * Received call record, type 9; the preview decodes the JSON back into a `VoipRecordMeta`.
     */
    public static Message createChatMsgEntity_INCOME_VOIPRECORD(String fromUserId , String fromUserName , VoipRecordMeta pMeta , long sendtime){
        return new Message(fromUserId, fromUserName, sendtime<=0?CommonUtil.getCurrentTime():sendtime
                , new Gson().toJson(pMeta), 9);
    }

    // #################### 以下 创建发送类 Message ##################################
    public static Message createChatMsgEntity_OUTGO_CONTACT(ContactMeta pMeta, String fingerPrintOfProtocal){
        // Every OUTGO factory builds the message the same way: the local account's user id, the
        // fixed display name "我", the current time (never a caller-supplied one), and the protocol
        // fingerprint set afterwards. The fingerprint is the only per-send identifier passed in.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , new Gson().toJson(pMeta), 7);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    /**
     * Unlike the contact, gift, location, text and call-record senders, the file, image,
     * short-video and voice senders pass an extra trailing argument 1 to the `Message`
     * constructor.
     */
    public static Message createChatMsgEntity_OUTGO_FILE(FileMeta pFileMeta, String fingerPrintOfProtocal) {
        // 构建本地消息体
        Message chatMsg =  new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , new Gson().toJson(pFileMeta), 5, 1);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    /**
     * Sent gift, type 4, mirroring the incoming gift-for-get factory.
     */
    public static Message createChatMsgEntity_OUTGO_GIFT$FOR$GET(String gift, String fingerPrintOfProtocal){
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , gift, 4);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    /**
     * Sent gift, type 3, mirroring the incoming gift-for-send factory.
     */
    public static Message createChatMsgEntity_OUTGO_GIFT$FOR$SEND(String gift, String fingerPrintOfProtocal){
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , gift, 3);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_IMAGE(String imgName, String fingerPrintOfProtocal)
    {
        // The image name is stored as the content, with type 1 and the extra trailing argument 1.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , imgName, 1, 1);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_LOCATION(LocationMeta pMeta, String fingerPrintOfProtocal){
        // Sent location, type 8; the meta is serialized as given.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , new Gson().toJson(pMeta), 8);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_SHORTVIDEO(FileMeta pFileMeta, String fingerPrintOfProtocal) {
        // The meta is serialized as given. Unlike the incoming variant, the file path is not
        // rewritten here.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime(), new Gson().toJson(pFileMeta), 6, 1);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_TEXT(String content, String fingerPrintOfProtocal)
    {
        // Sent text, type 0; the content is stored verbatim and becomes its own preview.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime(), content, 0);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_VOICE(String voiceCode, String fingerPrintOfProtocal) {
        // Sent voice, type 2, with the extra trailing argument 1.
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId(), "我", CommonUtil.getCurrentTime()
                , voiceCode, 2, 1);
        // 设置"发送方"的指纹码
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }

    public static Message createChatMsgEntity_OUTGO_VOIPRECORD(VoipRecordMeta pMeta, String fingerPrintOfProtocal){
        Message chatMsg = new Message(AccountManager2.getInstance().getUserId() , "我", CommonUtil.getCurrentTime()
                , new Gson().toJson(pMeta), 9);
        // Same fingerprint step as the other OUTGO factories.
        chatMsg.setFingerPrintOfProtocal(fingerPrintOfProtocal);
        return chatMsg;
    }


    /**
     * 已安全撤回消息的预览内容。
     */
    public static String getMessageContentPreviewForRevoked(Context context, RevokedMeta revokedMeta){
        // Without a Context no string resources can be read, so an empty preview is returned.
        if(context == null)
            return "";

        // When `revokedMeta` is null this default text is returned unformatted.
        String previewContent = context.getString(R.string.chat_message_revoked_by_default);
        if(revokedMeta != null){
            String revokedBy = revokedMeta.getUid();
            String revokedByNickName = revokedMeta.getNickName();

            String revokedTo = revokedMeta.getBeUid();
            String revokedToNickName = revokedMeta.getBeNickName();

            // The local user is needed to tell whether the reviser or the owner of the revoked
            // message is the current user.
            UserEntity u = MyApplication.getInstance().getAppComponent().getLocalUserInfo();

            // 撤回消息时使用的本地提示（是对方撤回，还是本人撤回?）
            String revokeHitDesc_self = u!=null && revokedBy!=null && revokedBy.equals(u.getUser_uid())
                    ?"你" :("\""+revokedByNickName+"\" ");
            // 撤回的是针对谁的消息
            String revokeHitDesc_other = "";
            // A target part is added only when both ids exist and differ. For example, with
            // revoker "u1" and target "u2" where "u2" is the local user, the part is "你的"; if "u2"
            // is someone else, it is the quoted target nickname followed by "的". If the revoker
            // revoked their own message, the part stays empty.
            if(revokedTo!=null && revokedBy!=null && !revokedTo.equals(revokedBy)){
                // 这不是针对自已消息的撤回行为
                if(u!=null && revokedTo.equals(u.getUser_uid())){
                    // 被撤回的是本人的消息
                    revokeHitDesc_other = "你的";
                }
                else{
                    // 此撤回行为是针对别人的消息
                    revokeHitDesc_other = (" \""+revokedToNickName+"\" ")+"的";
                }
            }
            // The resource pattern receives the revoker text as argument {0} and the target text
            // as argument {1}.
            previewContent = MessageFormat.format(context.getString(R.string.chat_message_revoked_by_other_for_someone), revokeHitDesc_self, revokeHitDesc_other);
        }
        return previewContent;
    }

    /**
     * 【本地方法】（将聊天界面中每条消息的内容进行预览所对应的文本
     * （比如，图片消息、语音消息等需要对应的文本来描述时可使用本方法来预览））
     *
     * @param context 上下文
     * @param json 消息内容
     * @param messsageType 消息类型
     * @return 预览文本
     */
    public static String parseMessageContentPreview(Context context, String json, int messsageType){
        // A null content gives an empty preview for every type.
        if(json == null)
            return "";

        // The type codes match those assigned by the factories above.
        switch (messsageType) {
            // text message
            case 0:
                return json;
            case 1:
                return "[" + context.getString(R.string.general_image_desc)+ "]";
            case 2:{
                // 语音消息的描述文本
                String lenStr = "[" + context.getString(R.string.general_voice_desc) + "]" ;
                // 留音时长（由消息内容解析得到）
                int length = VoiceFiles.getDurationFromFileName(json);
                // >0表示取长度计长成功，否则本功能将不生效哦
                if(length>0){
                    // A positive duration is appended with a double-quote-style seconds mark. For
                    // example, a length of 5 gives the label followed by " 5''". A duration of
                    // zero or below leaves just the label.
                    lenStr += (" "+length) + "''";
                }
                return lenStr;
            }
            case 91:
                // The revoke JSON is decoded and rendered by `getMessageContentPreviewForRevoked`.
                return getMessageContentPreviewForRevoked(context, RevokedMeta.fromJSON(json));
            case 5:{
                FileMeta fileMeta = FileMeta.fromJSON(json);
                // The file name is appended only when the JSON decodes to a non-null meta.
                return "[" + context.getString(R.string.general_bigfile_desc) + "]"+(fileMeta!=null?(" "+fileMeta.getFileName()):"");
            }
            case 7:{
                ContactMeta meta =  ContactMeta.fromJSON(json);
                // Contact type 0 uses the user-card label; any other type uses the group-card
                // label.
                return "[" + context.getString(meta.getType() == 0 ?
                        R.string.general_card_user_desc:R.string.general_card_group_desc) + "]";
            }

            case 6:{
                return "[" + context.getString(R.string.general_shortvideo_desc) + "]";
            }

            case 4:
                return "[" + context.getString(R.string.general_gift_get_desc)+ "]";

            case 3:
                return "[" + context.getString(R.string.general_gift_send_desc)+ "]";

            case 8:{
                LocationMeta fileMeta = LocationMeta.fromJSON(json);
                // The location title is appended only when `StringUtils.isEmpty(title, true)`
                // reports it non-empty.
                return "[" + context.getString(R.string.general_location_desc) + "]"+(fileMeta!=null && !StringUtils.isEmpty(fileMeta.getLocationTitle(), true)?(" "+fileMeta.getLocationTitle()):"");
            }
            case 9:{
                VoipRecordMeta meta =  VoipRecordMeta.fromJSON(json);
                // Voice calls (`VOIP_TYPE_VOICE`) get the voice label; every other call type gets
                // the video label.
                String prefixStr = "[" + context.getResources().getString(meta.getVoipType()==VoipRecordMeta.VOIP_TYPE_VOICE?R.string.general_voip_voice_desc:R.string.general_voip_video_desc) + "]";

                String tmpStr = null;
                // Each record type maps to a suffix. A record type outside the four constants
                // leaves `tmpStr` null.
                switch (meta.getRecordType()){
                    case VoipRecordMeta.RECORD_TYPE_REQUEST_CANCEL:
                        tmpStr = context.getResources().getString(R.string.voip_record_cancel_common);
                        break;
                    case VoipRecordMeta.RECORD_TYPE_REQUEST_REJECT:
                        tmpStr = context.getResources().getString(R.string.voip_record_reject_common);
                        break;
                    case VoipRecordMeta.RECORD_TYPE_CALLING_TIMEOUT:
                        tmpStr = context.getResources().getString(R.string.voip_record_timeout2_common);
                        break;
                    case VoipRecordMeta.RECORD_TYPE_CHATTING_DURATION:
                        // A duration is shown only when positive. The value goes through
                        // `TimeToolKit.getMMSSFromSS` into the pattern's argument {0}; zero gives
                        // no suffix.
                        tmpStr = meta.getDuration()>0?MessageFormat.format(context.getResources().getString(R.string.voip_record_duration_common), TimeToolKit.getMMSSFromSS(meta.getDuration())):null;
                        break;
                }
                // A null suffix collapses to just the bracketed prefix.
                return prefixStr + (tmpStr==null?"":tmpStr);
            }
            default:{
                // Unknown codes, including 90 system notices, show the raw content.
                return json;
            }
        }
    }


    /**
     * Turns received content into a `Message` by choosing the INCOME factory for the type code.
     * Types 5, 6, 7, 8 and 9 are first decoded from JSON into their meta class; the rest pass the
     * string through unchanged.
     */
    public static Message prepareChatMessageData_incoming(String fromUserId, String fromNickName, String json, Context ctx, long sendtime, int messageContentType){
        Message chatMsg = null;
        switch (messageContentType){
            case 0:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_TEXT(fromUserId, fromNickName, json, sendtime);
                break;

            // Revoke and system-info factories take no nickname, so `fromNickName` is dropped for
            // types 91 and 90.
            case 91:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_REVOKE(fromUserId, json, sendtime);
                break;
            case 2:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_VOICE(fromUserId, fromNickName, json, sendtime);
                break;

            case 1:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_IMAGE(fromUserId, fromNickName, json, sendtime);
                break;

            //add big file incoming!
            case 5:

                // The decoded meta is handed to the file factory, which replaces its path with the
                // local download location before re-serializing.
                FileMeta fMeta = FileMeta.fromJSON(json);

                chatMsg = MessageExt.createChatMsgEntity_INCOME_FILE(fromUserId, fromNickName, fMeta, sendtime);
                break;

                //add shortvideo incoming!
            case 6:

                // Same decode step as for files, but the factory stores the file under the
                // short-video directory.
                FileMeta fMetaInner = FileMeta.fromJSON(json);

                chatMsg = MessageExt.createChatMsgEntity_INCOME_SHORTVIDEO(fromUserId, fromNickName, fMetaInner, sendtime);
                break;

            case 4:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_GIFT$FOR$GET(fromUserId, fromNickName, json, sendtime);
                break;

            case 3:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_GIFT$FOR$SEND(fromUserId, fromNickName, json, sendtime);
                break;

            case 7:

                ContactMeta pMeta = ContactMeta.fromJSON(json);

                chatMsg = MessageExt.createChatMsgEntity_INCOME_CONTACT(fromUserId, fromNickName, pMeta, sendtime);
                break;

            case 8:

                LocationMeta lMeta = LocationMeta.fromJSON(json);

                chatMsg = MessageExt.createChatMsgEntity_INCOME_LOCATION(fromUserId, fromNickName, lMeta, sendtime);
                break;

            case 9:

                VoipRecordMeta vrMeta = VoipRecordMeta.fromJSON(json);

                chatMsg = MessageExt.createChatMsgEntity_INCOME_VOIPRECORD(fromUserId, fromNickName, vrMeta, sendtime);
                break;

            case 90:
                chatMsg = MessageExt.createChatMsgEntity_INCOME_SYSTEAMINFO(fromUserId, json, sendtime);
                break;

            // Unrecognised codes fall back to a text message. For example, code 42 produces a
            // message of type 0 holding the raw content.
            default: {
                chatMsg = MessageExt.createChatMsgEntity_INCOME_TEXT(fromUserId, fromNickName, json, sendtime);
                break;
            }
        }

        return chatMsg;
    }

}
