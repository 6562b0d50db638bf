/*
 * A preview screen for an image about to be sent. When the user sends, it re-encodes the displayed
 * bitmap at a fixed quality, renames the saved file after its MD5 digest and records an outgoing
 * image message. compressAndSave resolves the target file, writes the bitmap there and then calls
 * renameByMd5. renameByMd5 reads the bytes back, hashes them through computeMd5, encodes the hash
 * into a file name and reports that name through an Observer. sendPreviewedImage stores the
 * reported name in renamedFileName, so the rename has to finish before sendImage reads that field.
 */
package com.selsatec.chat.logic.chat_root.sendimg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.common.BitmapCacheHelper;
import app.common.UriFileResolver;

import app.util.FileHashUtils;
import naming.NameEncoder;
import util.StringUtils;

import com.selsatec.android.widget.ImageViewActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;

import java.io.File;
import java.util.Observer;

import app.chat.dispatch.ChatMessageBuilder;
import app.chat.dispatch.ChatNavigator;

import net.x52im.mobileimsdk.server.protocal.Protocal;

/**
 * 图片预览和发送页面。
 * <p>
 * 发送图片前会先对图片进行质量压缩，并以图片的MD5码为基础对压缩后的文件进行重命名。
 */
public class PreviewAndSendActivity extends ImageViewActivity{
    /**
     * Shared by the static helpers as well as the instance methods, so their log lines carry one
     * tag.
     */
    private static final String TAG = "PreviewAndSendActivity";

    /**
     * 图片的压缩质量。
     */
    private final int compressQuality = 75;

    /**
     * 当前图片压缩并保存好后重命名得到的新文件名。
     */
    private String renamedFileName = null;

    /**
     * 对图片进行质量压缩并保存，然后对保存后的文件进行重命名。
     *
     * @param ctx
     * @param imageDateType imagePath参数的类型：0表示绝对路径，1表示uri。
     * @param imagePath 图片的uri或绝对路径的String表示。
     * @param bmpToCompress
     * @param quality
     * @param observer 当成功完成图片的重命名操作后将有此对象的update()方法回调进行额外处理，本参可设为null。
     * @return true表示压缩和重命名都已成功完成
     */
    public static boolean compressAndSave(Context ctx, int imageDateType, String imagePath, Bitmap bmpToCompress, int quality, Observer observer){
        // A null bitmap fails at once, before any file is resolved or written.
        if(bmpToCompress == null)
            return false;
        try{
            File savedPath = null;
            // Type 0 treats imagePath as a file path and type 1 parses it as a uri that is
            // resolved to a File. Any other value only logs a warning and leaves savedPath null,
            // so the else branch below returns false.
            if(imageDateType == 0){
                savedPath = new File(imagePath);
            }
            else if(imageDateType == 1){
                savedPath = UriFileResolver.getFile(ctx, Uri.parse(imagePath));
            }
            else{
                Log.w(TAG, "无效的imageDataType="+imageDateType);
            }
            if(savedPath != null){
                // The bitmap is written to the same file that imagePath names, not to a new
                // location, and a false result stops the flow before any rename.
                boolean success  = BitmapCacheHelper.saveBitmap(bmpToCompress, quality, savedPath);
                if(success){
                    Log.d(TAG, "【SendPic】质量压缩完成，压缩质量为："+quality+", 临时文件保存路径是："+savedPath);
                }
                else{
                    Log.w(TAG, "【SendPic】质量压缩失败！！！压缩质量为："+quality+", 将要保存路径是："+savedPath);
                    return false;
                }
                // 以MD5码为基础进行重命名操作
                if(!renameByMd5(ctx, savedPath, observer)){
                    Log.e(TAG, "【SendPic】要发送的图片重命名失败！");
                    return false;
                }
                // At this point the observer, if one was given, has already received the new file
                // name.
                Log.d(TAG, "【SendPic】要发送的图片重命名完成.");
                return true;
            }
            else{
                Log.e(TAG, "【SendPic】质量压缩时，压缩完成后将要保存的路径居然是null ？！savedPath="+savedPath);
                return false;
            }
        }
        catch (Exception e){
            // Any exception from resolving, saving or renaming is logged and reported as false
            // instead of reaching the caller.
            Log.e(TAG, "【SendPic】降低图片质量的过程中出错了！", e);
            return false;
        }
    }

    /**
     * 以图片的MD5码为基础对图片文件进行重命名。
     *
     * @param srcFile 将要被重命名的原始图片文件。
     * @param observer 当成功完成图片的重命名操作后将有此对象的update()方法回调进行额外处理，本参可设为null。
     * @return true表示图片已被重命名，可用于后续的上传操作；返回false则表示不能用于后续的上传操作。
     */
    private static boolean renameByMd5(Context ctx, File srcFile, Observer observer) {
        String newFileName = null;
        try {
            // The whole file is loaded into memory, which is why OutOfMemoryError is caught
            // separately below.
            byte[] swap_data = FileHashUtils.readFileBytes(srcFile);
            if (swap_data == null)
                return false;
            // 计算md5码
            newFileName = computeMd5(swap_data);
            // 如果md5计算成功
            if (newFileName != null) {
                // 由md5码生成新的文件名
                newFileName = NameEncoder.encode(newFileName);
                File md5File = null;
                try {
                    // The target stays in the source file's directory, so renameTo only changes
                    // the name.
                    md5File = new File(srcFile.getParent() + "/" + newFileName);
                    // renameTo reports many failures by returning false rather than by throwing,
                    // so both this check and the catch below are needed.
                    if(!srcFile.renameTo(md5File)){
                        Log.e(TAG, "【SendPic】将临时文件"+srcFile+"重命名失败了，上传将不能继续！");
                        return false;
                    }
                    if(observer != null){
                        // The observer gets only the bare file name, not the full path, and a null
                        // Observable.
                        observer.update(null, md5File.getName());
                    }

                    return true;
                }
                catch (Exception e){
                    Log.e(TAG, "【SendPic】将临时文件"+srcFile+"重命名失败了，上传将不能继续！", e);
                }
                // 重命名失败时删除目标文件
                try {
                    // Reached only after an exception inside the rename block. Any error from the
                    // delete, including md5File still being null, is swallowed.
                    md5File.delete();
                } catch (Exception e) {
                }
            }
        } catch (OutOfMemoryError e) {
            // Only running out of memory shows the user a toast. Other exceptions are just logged.
            WidgetUtils.showToast(ctx,
                    ctx.getString(R.string.chat_sendpic_preview_and_send_oom),
                    WidgetUtils.ToastType.WARN);
            Log.e(TAG, "【SendPic】将图片文件数据读取到内存时内存溢出了，上传没有继续！", e);
        } catch (Exception e) {
            Log.e(TAG, "【SendPic】尝试将图片临时文件数据读取出来时出错了，" + e.getMessage() + "，上传将不能继续！", e);
        }
        // Reached when the MD5 came back null or an exception was caught above.
        return false;
    }

    /**
     * 生成图片的md5码。
     *
     * @param imageBytes
     * @return null表示计算md5码出错了，否则为图片的md5码。
     */
    private static String computeMd5(byte[] imageBytes) {
        try {
            // Any exception here becomes null, and renameByMd5 treats null as a failed rename.
            return FileHashUtils.md5(imageBytes);
        } catch (Exception e) {
            Log.w(TAG, "【SendPic】计算MD5码时出错了，" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 调用默认的图片发送过程。
     *
     * @param imageDataType 要发送的图片数据的类型。
     * @param imagePath 要发送的图片的临时或uri路径。
     * @param imageName 图片发送到接收方时将显示的名字。
     */
    public static void sendImage(Context ctx, String imagePath, int imageDataType, String imageName){
        // With fileMsgSending false, only addMessage runs; ChatNavigator.sendImageMessage is
        // never called from here.
        sendImageMessage(ctx, false, imagePath, null, imageDataType, imageName, null);
    }

    /**
     * 调用默认的图片发送过程。
     *
     * @param ctx
     * @param fileMsgSending 为true表示还将调用<code>ChatNavigator.sendImageMessage</code>进行发送，否则
     *                       只进行<code>ChatMessageBuilder.addMessage(Context, int ,String , Message)</code>。
     * @param imagePath
     * @param picPath
     * @param imageDataType
     * @param imageName
     * @param observer
     * @see {@link ChatNavigator#sendImageMessage}<br>
     * @see {@link ChatMessageBuilder#addMessage(Context, int, String, Message)}<br>
     */
    public static void sendImageMessage(Context ctx, boolean fileMsgSending, String imagePath, String picPath, int imageDataType, String imageName, Observer observer){
        // 构造聊天消息实体对象
        String fp = Protocal.genFingerPrint();
        // The same fingerprint goes to the message entity and to sendImageMessage, which ties the
        // file transfer to this message.
        Message imgMsg = MessageExt.createChatMsgEntity_OUTGO_IMAGE(imageName, fp);
        // The secondary send status is set only when a file transfer will actually be started.
        if(fileMsgSending)
            imgMsg.setSendStatusSecondary(0);

        // Types 0, 1 and 2 each add the message to the chat, and only type 1 passes picPath to the
        // transfer. Any other type, such as -1, adds nothing and sends nothing, but the observer
        // is still notified.
        if(imageDataType == 0){
            ChatMessageBuilder.addMessage(ctx, imageDataType, imagePath, imgMsg);
            // 发送图片消息
            if(fileMsgSending)
                ChatNavigator.sendImageMessage((Activity)ctx, imageDataType, imagePath, null, imageName, fp, null);
        }
        else if( 1 == imageDataType){
            ChatMessageBuilder.addMessage(ctx, imageDataType, imagePath, imgMsg);
            // 发送图片消息（此类型需传入picPath）
            if(fileMsgSending)
                ChatNavigator.sendImageMessage((Activity)ctx, imageDataType, imagePath, picPath, imageName, fp, null);
        }
        else if( 2 == imageDataType){
            ChatMessageBuilder.addMessage(ctx, imageDataType, imagePath, imgMsg);
            // 发送图片消息
            if(fileMsgSending)
                ChatNavigator.sendImageMessage((Activity)ctx, imageDataType, imagePath, null, imageName, fp, null);
        }

        // The observer receives the message entity whichever branch ran.
        if(observer != null)
            observer.update(null, imgMsg);
    }

    /**
     * 调用：压缩+发送逻辑。
     */
    @Override
    protected void sendPreviewedImage(){
        // The lambda runs inside renameByMd5 before compressAndSave returns true, so
        // renamedFileName is already set when sendImage reads it. The message uses sendImagePath
        // and sendImageDataType rather than imageSource. For example, "1" parses to 1, while a
        // non-numeric value becomes -1, which matches no branch in sendImageMessage.
        if (compressAndSave(this, imageDataType, imageSource, imageBitmap, compressQuality,
                (obs, data) -> renamedFileName = (String) data)) {
        	// >>> 图片压缩+命名成功，就真正执行后续图片发送逻辑吧
        	sendImage(this, sendImagePath, StringUtils.parseIntOrDefault(sendImageDataType, -1), renamedFileName);
    	}
        // 压缩和重命名操作没有成功，将不再继续发送
        else{
        	// A failed compression or rename shows a warning and sends nothing.
        	WidgetUtils.showToast(PreviewAndSendActivity.this, getResourceString(R.string.chat_sendpic_preview_and_send_compressfailed),
        	        WidgetUtils.ToastType.WARN);
        }
        // The screen closes whether or not the send went ahead.
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    	super.initViews(savedInstanceState);

    	setTitle(getResourceString(R.string.chat_sendpic_preview_and_send_title));

    	// The send layout and button are shown, and the view-original button is hidden on this
    	// screen.
    	getSendButtonLayout().setVisibility(View.VISIBLE);
    	// 显示“送图”按钮
    	getSendButton().setVisibility(View.VISIBLE);
    	// 为“送图”按钮设置切合意义的文字
    	getSendButton().setText(getString(R.string.chat_sendpic_image_view_sendpic));
    	// 隐藏原始图片按钮
    	viewOriginalButton.setVisibility(View.GONE);
    }
}
