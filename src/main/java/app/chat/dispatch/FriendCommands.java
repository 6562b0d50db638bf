/*
 * Static senders of friend and video-call commands over CommandClient. Friend add, approve and
 * reject go to target "0" with a Gson-serialized body; video-call commands go to the peer's uid
 * with a uid string. Where no local uid is passed in, it is read from the application component,
 * so the context must belong to the running application.
 */
package app.chat.dispatch;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.im.dto.CMDBody4AddFriendRequest;
import com.selvanor.chat.im.dto.CMDBody4ProcessFriendRequest;
import com.google.gson.Gson;

import app.im.CommandClient;

public abstract class FriendCommands extends ChatNavigator {

    /**
     * 0x0005
     */
    public static int addFriend(Context context, String friendUid, String description){
        // The request body carries the local uid, the target uid and the free-text description;
        // Gson turns it into the JSON sent with code 5.
        CMDBody4AddFriendRequest body = new CMDBody4AddFriendRequest();
        body.setLocalUserUid(MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid());
        body.setFriendUserUid(friendUid);
        body.setDesc(description);
        return CommandClient.sendCommand("0", new Gson().toJson(body), true, null, 5);
    }

    /**
     * 0x0008
     */
    public static int approveFriendRequest(Context context, CMDBody4ProcessFriendRequest dto){
        // The caller builds the DTO; it is serialized unchanged and sent with code 8, while
        // rejection sends the same shape with code 9.
        return CommandClient.sendCommand("0", new Gson().toJson(dto), true, null, 8);
    }

    /**
     * 0x0009
     */
    public static int rejectFriendRequest(Context context, CMDBody4ProcessFriendRequest dto){
        return CommandClient.sendCommand("0", new Gson().toJson(dto), true, null, 9);
    }

    /**
     * 0x000E
     */
    public static int sendVideoChatEnd(Context context, String toUid, String localUid){
        // 14 is 0x000E; unlike the JSON commands, the local user's uid is sent as the payload.
        return CommandClient.sendCommand(toUid, localUid, true, null, 14);
    }

    /**
     * 0x0010
     */
    public static int sendVideoChatToVideo(Context context, String toUid){
        // 16 is 0x0010; the local uid is looked up here rather than passed by the caller.
        return CommandClient.sendCommand(toUid, MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid(), true, null, 16);
    }

    /**
     * 0x000F
     */
    public static int sendVideoChatToAudioOnly(Context context, String toUid){
        // 15 is 0x000F, sent the same way as the switch to video.
        return CommandClient.sendCommand(toUid, MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid(), true, null, 15);
    }

    /**
     * 0x0012
     */
    public static int sendVideoCallCancel(Context context, String toUid, String localUid){
        // 18 and 20 are the cancel and reject codes, each carrying the caller-supplied local uid.
        return CommandClient.sendCommand(toUid, localUid, true, null, 18);
    }

	/**
     * 0x0014
     */
    public static int sendVideoCallReject(Context context, String toUid, String localUid){
        return CommandClient.sendCommand(toUid, localUid, true, null, 20);
    }

    /**
     * 0X0011
     */
    public static int sendVideoCallRequest(Context context, String toUid, String localUid){
        // 17 is 0x0011, so the request and its reject (20, 0x0014) do not use neighbouring codes.
        return CommandClient.sendCommand(toUid, localUid, true, null, 17);
    }
}
