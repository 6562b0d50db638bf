/*
 * Sends a local file as a chat message. An instance checks the file at its path, computes the
 * file's MD5 on a background task and then calls the static send path. That path skips the send
 * when an upload with the same MD5 is already running, adds a placeholder outgoing file message
 * under a new protocol fingerprint, and then either uploads the file or, when forwarding, marks
 * the message and dispatches it at once. The completion observer rebuilds the file metadata
 * without the local path and hands the caller's observer on to the dispatcher.
 */
package app.filesend;

import app.util.FileHashUtils;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.chat.dispatch.ChatMessageBuilder;
import app.chat.dispatch.ChatNavigator;
import app.common.ArrayUtil;
import app.config.FileLimits;
import app.upload.UploadManager;
import util.StringUtils;

import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;

import java.io.File;
import java.util.Observer;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 发送文件的辅助实现类。
 */
public class FileSender
{
    private static final String TAG = "FileSender";

    /** 运行时上下文UI对象句柄 */
    private Context context = null;
    /**
     * The static send path handles only the values 0, 1 and 2; the default -1 matches none of
     * them.
     */
    protected int chatType = -1;
    protected String toId = null;
    /**
     * Passed on to dispatch only when chatType is 1.
     */
    protected String groupId = null;
    private String filePath = null;


    /**
     * 构造函数。
     *
     * @param context 运行时上下文环境
     * @param chatType 聊天类型
     * @param toId 接收方ID
     * @param groundId 群组ID
     * @param filePath 文件本地物理路径
     */
    public FileSender(Context context, int chatType, String toId, String groundId, String filePath)
    {
        this.context = context;
        this.chatType = chatType;
        this.toId = toId;
        this.groupId = groundId;
        this.filePath = filePath;
    }

    /**
     * Passes a length of 0 and no observer, so the stored length comes from the local file; a
     * missing or empty file leaves it at 0.
     */
    public static void sendFile(Context context, boolean forward, String toId, String groudId, int chatType, String fileFullPath, String fileMd5)
    {
        sendFileWithObserver(context, forward, toId, groudId, chatType, fileFullPath, fileMd5, 0, null);
    }

    /**
     * fileLen is used only when the local file reports length 0, for example a forward whose file
     * is not on this device; observer is not called here but is passed to the dispatcher once the
     * send completes.
     */
    public static void sendFileWithObserver(Context context, boolean forward, String toId, String groudId, int chatType, String fileFullPath, String fileMd5, long fileLen, Observer observer)
    {
        final File file = new File(fileFullPath);
        String fileName = file.getName();

        // File.length() returns 0 for a missing file, so in that case the caller's fileLen is
        // kept.
        if(file.length() != 0)
        {
            // 优先用本地文件长度
            fileLen = file.length();
        }

        // The duplicate check applies only to uploads; a forward never uploads.
        if(!forward)
        {
            UploadManager uploadManager = MyApplication.from(context).getAppComponent().getUploadManager();
            if(uploadManager != null)
            {
                // 检查要上传的文件是否已存在相同的上传任务了，若是则本次不再继续
                boolean exist = uploadManager.isTaskUploading(fileMd5);
                // The check is keyed by MD5, so the same content under a different path also
                // counts as already sending.
                if(exist)
                {
                    Log.d(TAG,"【大文件上传】要上传的大文件："+fileFullPath+"， 已存在相同的上传任务，本次任务没有继续！");
                    WidgetUtils.showToast(context, "文件" + fileName + "已经在发送中，无需重复发送！", WidgetUtils.ToastType.INFO);
                    return;
                }
            }
        }

        // 生成协议指纹
        String fingerPrint = Protocal.genFingerPrint();

        FileMeta fileMeta = new FileMeta(fileName, fileMd5, fileLen, fileFullPath);

        // 文件预先占位
        Message message = null;
        // All three branches build the same entity; for any other chatType no placeholder is added
        // and message stays null.
        if(chatType == 0)
        {
            message = ChatMessageBuilder.addMessage(context, chatType, toId,
                    MessageExt.createChatMsgEntity_OUTGO_FILE(fileMeta, fingerPrint));
        }
        else if(1 == chatType)
        {
            message = ChatMessageBuilder.addMessage(context, chatType, toId,
                    MessageExt.createChatMsgEntity_OUTGO_FILE(fileMeta, fingerPrint));
        }
        else if(2 == chatType)
        {
            message = ChatMessageBuilder.addMessage(context, chatType, toId,
                    MessageExt.createChatMsgEntity_OUTGO_FILE(fileMeta, fingerPrint));
        }


        // The lambda may capture only effectively final locals, and fileLen is reassigned above,
        // so copies are taken here.
        final long finalFileLen = fileLen;
        final String finalFingerPrint = fingerPrint;

        // Runs after the upload or at once when forwarding; context is cast to Activity here, so
        // callers must pass an Activity.
        final Observer sendCompletedObserver = (observable1, data1) ->
        {
            // The rebuilt metadata has a null local path, unlike the placeholder's.
            FileMeta fileMeta1 = new FileMeta(fileName, fileMd5, finalFileLen, null);

            // 单聊
            if(chatType == 0)
            {
                ChatNavigator.sendFileMessage((Activity)context, chatType, toId, (String)null,
                        fileMeta1, finalFingerPrint, observer);
            }
            // 群聊
            else if(1 == chatType)
            {
                // Only the group case passes groudId; the other two pass null.
                ChatNavigator.sendFileMessage((Activity)context, chatType, toId, groudId,
                        fileMeta1, finalFingerPrint, observer);
            }
            else if(2 == chatType)
            {
                ChatNavigator.sendFileMessage((Activity)context, chatType, toId, (String)null,
                        fileMeta1, finalFingerPrint, observer);
            }
        };

        // 转发中，不用再上传文件
        if(forward)
        {
            // 设置发送状态
            message.setSendStatusSecondary(3);
            // The forward path sets send status 3 and the forward flag before dispatching.
            message.setForwardOutgoing(true);

            // The observer ignores both arguments, so nulls are passed.
            sendCompletedObserver.update(null, null);
        }
        // 本地文件先上传，成功后再进行后继的“发送”
        else
        {
            // The uploader gets the placeholder message and the completion observer, so the
            // dispatch happens only when the uploader calls that observer.
            FileTransferSender.uploadLargeFile(context, fileName, fileFullPath, fileMd5, message, sendCompletedObserver);
        }
    }

    /**
     * 发送文件前的检查。
     *
     */
    public boolean checkFileBeforeSend()
    {
        // Any exception during the checks shows a retry toast and returns false.
        try
        {
            File file = new File(this.filePath);
            if(this.filePath != null && file.exists())
            {
                if(file.isDirectory())
                {
                    Log.w(TAG, "【SendFile】要发送的"+this.filePath+"不是文件，本地发送没有继续！");
                    WidgetUtils.showToast(context, "不是文件，发送已被取消！", WidgetUtils.ToastType.WARN);
                }
                else
                {
                    // The accepted range is 1 to MAX_FILE_SIZE bytes inclusive; an empty file and
                    // an oversize file both take this branch.
                    if(file.length() > FileLimits.MAX_FILE_SIZE || file.length() <= 0)
                    {
                        Log.w(TAG, "【SendFile】要发送的文件"+this.filePath+"大小非法，(MAX="+FileLimits.MAX_FILE_SIZE+"字节)，本地发送没有继续！");
                        WidgetUtils.showAlertDialog(context,
                                "文件超限提示", "文件过大，当前允许最大发送"
                                        + StringUtils.formatFileSize(FileLimits.MAX_FILE_SIZE, 0) + "的文件，本次发送已取消！");
                    }
                    else
                    {
                        return true;
                    }
                }
            }
            else
            {
                Log.w(TAG, "【SendFile】要发送的文件"+this.filePath+"不存在，本地发送没有继续！");
                WidgetUtils.showToast(context, "文件不存在，发送已被取消！", WidgetUtils.ToastType.WARN);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "【SendFile】文件发送前的检查过程中出错了！", e);
            WidgetUtils.showToast(context, "文件发送失败，请重试！", WidgetUtils.ToastType.INFO);
        }

        // Every rejection path, including the directory case, falls through to here.
        return false;
    }

    /**
     * 检查文件后计算其md5码，成功后再发送。
     *
     */
    public void computeMd5AndSend()
    {
        // A failed check has already shown its own message, so nothing more is done here.
        if(checkFileBeforeSend())
        {
            final File file = new File(this.filePath);

            // Hashing runs in doInBackground and the send runs in onPostExecuteImpl; forward is
            // false, so the duplicate-upload check still applies.
            new DataLoadingAsyncTask(context, "文件准备中，请稍候..")
            {
                @Override
                protected Object doInBackground(Object[] params)
                {
                    // The params array is empty and computeFileMd5 ignores it.
                    return computeFileMd5((String[])params);
                }

                @Override
                protected void onPostExecuteImpl(Object fileMd5)
                {
                    // A null result means hashing threw inside computeFileMd5.
                    if(fileMd5 != null && fileMd5 instanceof String)
                    {
                        FileSender.sendFile(context, false, toId, groupId, chatType, filePath, (String)fileMd5);
                    }
                    else
                    {
                        WidgetUtils.showToast(context, "文件的MD5码计算失败，发送已被取消！", WidgetUtils.ToastType.WARN);
                    }
                }

                protected String computeFileMd5(String... params)
                {
                    try
                    {
                        // Reads the outer filePath field, not params.
                        return FileHashUtils.getFileMd5(filePath);
                    }
                    catch (Exception e)
                    {
                        Log.w(TAG, e);
                    }
                    return null;
                }

            }.execute(new String[0]);
        }
    }
}
