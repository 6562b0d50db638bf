package app.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Every action goes through LocalBroadcastManager, so these broadcasts stay inside this process
 * and reach only receivers registered through the same manager.
 */
public abstract class BroadcastHelper
{
    private final static String TAG = "BroadcastHelper";

    //------------------------------------------------------------------------------ 通用函数 Start

    /**
     * 注册某个操作的广播接收者.
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 广播接收者
     * @param actionName 广播事件名称
     */
    private static void registerReceiver2(Context context, BroadcastReceiver receiver, String actionName) {
        // A null receiver is skipped. Any failure during registration is swallowed without
        // logging, so the caller gets no sign that the receiver will never fire.
        if(receiver != null) {
            try {
                // Each call builds a filter holding exactly one action. A receiver registered for
                // several actions gets a separate entry for each.
                IntentFilter filter = new IntentFilter();
                filter.addAction(actionName);
                LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            }
            catch (Exception e) {
                // 注册失败时忽略
            }
        }
    }

    /**
     * 通过本地广播发送指定的Intent.
     *
     * @param context 广播发起者的上下文对象
     * @param intent 要发送的广播Intent
     */
    private static void sendBroadcast2(Context context, Intent intent) {
        // Delivery is asynchronous on the main thread, so receivers run after this call returns,
        // not inside it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 反注册某个广播接收者(反注册后接收者将无法再收到对应的广播了)。
     *
     * @param context 广播注册者所在Activity的上下文对象
     * @param receiver 要反注册的广播接收者
     */
    private static void unregisterReceiver2(Context context, BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                // This removes the receiver from every action it was registered for. Any public
                // unregister method therefore clears all of them at once.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    //------------------------------------------------------------------------------ 通用函数 End

    //------------------------------------------------------------------------------ 好友备注更新功能相关 Start

    /**
     * 注册好友备注更新广播事件的接收者.
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 广播接收者
     */
    public static void registerFriendRemarkReceiver(Context context, BroadcastReceiver receiver) {
        // This action string must match the one in sendFriendRemarkChanged exactly, or the
        // broadcast reaches no receiver.
        registerReceiver2(context, receiver, "__bc_action_friend_remark_changed__");
    }

    /**
     * 通知某个好友的备注更新了.
     *
     * @param context 广播发出者所在Activity的上下文对象
     * @param uid 需要更新好友的uid
     * @param nicknameWithRemark 好友更新后的昵称（含备注信息）
     */
    public static void sendFriendRemarkChanged(Context context, String uid, String nicknameWithRemark) {
        Log.i(TAG, "【好友备注更新】开始广播通知好友备注更新成功了。(friendUid="+uid+"，friendNicknameWithRemark="+nicknameWithRemark+")");

        Intent intent = new Intent("__bc_action_friend_remark_changed__");
        // Receivers read these extras by key. Renaming a key here makes the receiver read null
        // without any error.
        intent.putExtra("friend_uid", uid);
        intent.putExtra("friend_nickname_with_remark", nicknameWithRemark);
        sendBroadcast2(context, intent);
    }

    /**
     * 反注册好友备注更新广播事件的接收者(反注册后接收者将无法再收到广播了)。
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 要反注册的广播接收者
     */
    public static void unregisterFriendRemarkReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver2(context, receiver);
    }

    //------------------------------------------------------------------------------ 好友备注更新功能相关 End

    //------------------------------------------------------------------------------ 群名称更新功能相关 Start

    /**
     * 注册群名称更新广播事件的接收者.
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 广播接收者
     */
    public static void registerGroupNameReceiver(Context context, BroadcastReceiver receiver) {
        // This action string must match the one in sendGroupNameChanged exactly.
        registerReceiver2(context, receiver, "__bc_action_group_name_changed__");
    }

    /**
     * 通知群名称被更新了.
     *
     * @param context 广播发出者所在Activity的上下文对象
     * @param gid 群id
     * @param newGroupName 新的群名称
     */
    public static void sendGroupNameChanged(Context context, String gid, String newGroupName) {
        Log.i(TAG, "【群名称更新】开始广播通知群名称被修改了。(gid="+gid+"，newGroupName="+newGroupName+")");

        Intent intent = new Intent("__bc_action_group_name_changed__");
        intent.putExtra("gid", gid);
        intent.putExtra("newGroupName", newGroupName);
        sendBroadcast2(context, intent);
    }

    /**
     * 反注册群名称更新广播事件的接收者(反注册后接收者将无法再收到广播了)。
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 要反注册的广播接收者
     */
    public static void unregisterGroupNameReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver2(context, receiver);
    }

    //------------------------------------------------------------------------------ 群名称更新功能相关 End

    //------------------------------------------------------------------------------ 经纬度预览图下载保存相关 Start

    /**
     * 注册经纬度预览图下载保存事件的接收者.
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 广播接收者
     */
    public static void registerLocationPreviewReceiver(Context context, BroadcastReceiver receiver) {
        // This action string must match the one in sendLocationPreviewSaved exactly.
        registerReceiver2(context, receiver, "__bc_action_location_msg_preview_saved__");
    }

    /**
     * 通知Activity经纬度预览图已经保存成功了.
     *
     * @param context 广播发出者所在Activity的上下文对象
     * @param fname 经纬度预览图的保存文件名
     */
    public static void sendLocationPreviewSaved(Context context, String fname) {
        Intent intent = new Intent("__bc_action_location_msg_preview_saved__");
        intent.putExtra("fname", fname);
        sendBroadcast2(context, intent);
    }

    /**
     * 反注册经纬度预览图下载保存事件的接收者(反注册后接收者将无法再收到广播了)。
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 要反注册的广播接收者
     */
    public static void unregisterLocationPreviewReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver2(context, receiver);
    }

    //------------------------------------------------------------------------------ 经纬度预览图下载保存相关 End

    //------------------------------------------------------------------------------ 消息撤回功能相关 Start

    /**
     * 注册消息撤回广播事件的接收者.
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 广播接收者
     */
    public static void registerRevokeReceiver(Context context, BroadcastReceiver receiver) {
        // The action string, including the spelling "recieved", must be identical here and in
        // sendRevokeCommand.
        registerReceiver2(context, receiver, "__bc_action_revoke_cmd_recieved__");
    }

    /**
     * 通知消息撤回已执行完成。
     *
     * @param context 广播发出者所在Activity的上下文对象
     * @param fpForRevokeCmd 撤回指令的指纹
     * @param fpForMessage 要撤回的消息的指纹
     */
    public static void sendRevokeCommand(Context context, String fpForRevokeCmd, String fpForMessage) {
        Log.i(TAG, "【消息撤回】开始广播通知消息撤回成功执行完成了。(fpForRevokeCMD="+fpForRevokeCmd+"，fpForRMessage="+fpForMessage+")");

        Intent intent = new Intent("__bc_action_revoke_cmd_recieved__");
        // Receivers tell the two fingerprints apart only by these keys, so swapping them mixes up
        // the command and the message.
        intent.putExtra("fp_for_revoke_cmd", fpForRevokeCmd);
        intent.putExtra("fp_for_message", fpForMessage);
        sendBroadcast2(context, intent);
    }

    /**
     * 反注册消息撤回广播事件的接收者(反注册后接收者将无法再收到广播了)。
     *
     * @param context 广播接收者所在Activity的上下文对象
     * @param receiver 要反注册的广播接收者
     */
    public static void unregisterRevokeReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver2(context, receiver);
    }

    //------------------------------------------------------------------------------ 消息撤回功能相关 End
}
