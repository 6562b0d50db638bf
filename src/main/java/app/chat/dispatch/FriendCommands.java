package app.chat.dispatch;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.selvanor.chat.im.dto.CMDBody4AddFriendRequest;
import com.selvanor.chat.im.dto.CMDBody4ProcessFriendRequest;
import com.google.gson.Gson;

import app.im.CommandClient;

/**
 * Static helpers that each send one command through CommandClient and return its int result; the
 * last argument is the decimal form of the hex code in the Javadoc above each method.
 */
public abstract class FriendCommands extends ChatNavigator {

    /**
     * 0x0005
     */
    public static int addFriend(Context context, String friendUid, String description){
        // The request body is serialized to JSON and sent as the payload, with "0" in the first
        // argument, as the three DTO-based commands here all do.
        CMDBody4AddFriendRequest body = new CMDBody4AddFriendRequest();
        // Throws if there is no logged-in user, since the chain is dereferenced without null
        // checks.
        body.setLocalUserUid(MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid());
        body.setFriendUserUid(friendUid);
        body.setDesc(description);
        // 5 matches the 0x0005 code documented above.
        return CommandClient.sendCommand("0", new Gson().toJson(body), true, null, 5);
    }

    /**
     * 0x0008
     */
    public static int approveFriendRequest(Context context, CMDBody4ProcessFriendRequest dto){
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
    public static int deleteFriend(Context context, String userId, String friendId){
        // 14 is 0x000E; unlike the JSON commands, the raw friend id is sent as the payload.
        return CommandClient.sendCommand(userId, friendId, true, null, 14);
    }

    /**
     * 0x0010
     */
    public static int requestFriendDetail(Context context, String userId){
        // 16 is 0x0010; the payload is the logged-in user's uid, not the target's.
        return CommandClient.sendCommand(userId, MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid(), true, null, 16);
    }

    /**
     * 0x000F
     */
    public static int requestFriendStatus(Context context, String userId){
        // 15 is 0x000F, sent the same way as the detail request.
        return CommandClient.sendCommand(userId, MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid(), true, null, 15);
    }

    /**
     * 0x0012
     */
    public static int updateFriendRemark(Context context, String userId, String remark){
        return CommandClient.sendCommand(userId, remark, true, null, 18);
    }

	/**
     * 0x0014
     */
    public static int blockFriend(Context context, String userId, String friendId){
        return CommandClient.sendCommand(userId, friendId, true, null, 20);
    }

    /**
     * 0X0011
     */
    public static int unblockFriend(Context context, String userId, String friendId){
        // 17 is 0x0011, so block (20, 0x0014) and unblock do not use neighbouring codes.
        return CommandClient.sendCommand(userId, friendId, true, null, 17);
    }
}
