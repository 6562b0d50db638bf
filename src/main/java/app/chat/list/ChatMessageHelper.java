/*
 * Builds and fills the rows of a chat message list. inflateItemLayout picks a layout from a
 * message type code and the sender side. bindMessageContent then fills a MessageViewHolder for the
 * same code, passes images to AsyncImageLoader, Glide or AvatarLoader, and sends text rows on to
 * bindQuoteView for the quoted-message strip. A secondary send status code on Message (0 to 4)
 * drives the progress views in updateSendStatusView, updateSendProgressText and
 * handleSendPictureStatus. The last of these also starts the upload for a pending message, and its
 * callback moves the status to 2 and then to 3 or 4. Image results that arrive later call
 * notifyDataSetChanged on the adapter, so the list binds its rows again with the new state.
 */
package app.chat.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.AsyncImageLoader;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.chat_friend.gift.GiftManager;
import com.selsatec.chat.logic.chat_friend.gift.model.Gift;
import com.selsatec.chat.logic.chat_friend.gift.model.GiftsMeta;
import com.selsatec.chat.logic.chat_root.model.ContactMeta;
import com.selsatec.chat.logic.chat_root.model.FileMeta;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.model.Message;
import com.selsatec.chat.logic.chat_root.model.MessageExt;
import com.selsatec.chat.logic.chat_root.model.VoipRecordMeta;
import com.selvanor.chat.http.logic.dto.TimeToolKit;
import com.selvanor.chat.im.dto.QuoteMeta;

import app.common.BitmapCacheHelper;
import emoji.AvatarTextHelper;
import app.filesend.FileTransferSender;
import naming.NameEncoder;
import imaging.RoundImageHelper;
import app.location.LocationUtils;
import app.voice.QuotePreview;
import shortvideo.StorageDirs;
import util.StringUtils;
import chat.voice.VoiceFiles;

import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

/**
 * 一个通用的聊天信息ListView项构建辅助类。
 * <p>
 * 本类的方法可方便的解耦用于构建各类信息ListView项的构建。
 */
public abstract class ChatMessageHelper {
    /**
     * Log tag used by every warning and debug entry written from this class.
     */
    private final static String TAG = "ChatMessageHelper";

    /**
     * 创建相应的消息内容视图：根据消息类型（系统消息、文本类型消息、图片类型消息等
     * 等）创建布局之。
     * <p>
     * 如果找不到对应的合适的布局，那么会查找不到就会返回null。
     */
    static View inflateItemLayout(LayoutInflater layoutInflater, int msgType, boolean isRight) {
        // Stays null for any msgType with no case below, such as 10, and also when inflation
        // throws, so callers must be ready for a null view.
        View view = null;
        // Codes 0 to 9 each have a right and a left layout, chosen by isRight; 90 and 91 use a
        // single layout for both sides.
        switch (msgType) {
            // 通用文本内容布局
            case 0: {
                try {
                    // The null parent gives back a detached view that the caller attaches itself,
                    // as for every case in this switch.
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_text : R.layout.chatting_list_item_left_text
                            , null);
                } catch (Exception e) {
                    // The failure is only logged here; the caller learns of it through the null
                    // return.
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 通用图片内容布局
            case 1: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_image : R.layout.chatting_list_item_left_image
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 通用语音内容布局
            case 2: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_voice : R.layout.chatting_list_item_left_voice
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 礼物send消息内容布局
            case 3: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_gift4send : R.layout.chatting_list_item_left_gift4send
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 礼物get消息内容布局
            case 4: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_gift4get : R.layout.chatting_list_item_left_gift4get
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 文件消息内容布局
            case 5: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_file : R.layout.chatting_list_item_left_file
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 小视频消息内容布局
            case 6: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_shortvideo : R.layout.chatting_list_item_left_shortvideo
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 可共享用户/群名片消息内容布局
            case 7: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_contact : R.layout.chatting_list_item_left_contact
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 位置共享消息内容布局
            case 8: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_location : R.layout.chatting_list_item_left_location
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 音视频时事记录布局
            case 9: {
                try {
                    view = layoutInflater.inflate(
                            isRight ? R.layout.chatting_list_item_right_voip : R.layout.chatting_list_item_left_voip
                            , null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 系统消息布局
            case 90: {
                try {
                    // System info rows have no side, so isRight plays no part here.
                    view = layoutInflater.inflate(R.layout.chatting_list_item_systeminfo, null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            // 撤回消息布局
            case 91: {
                try {
                    // Revoked rows also ignore isRight and use one shared layout.
                    view = layoutInflater.inflate(R.layout.chatting_list_item_revoked, null);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    view = null;
                }
                break;
            }
            default:
                break;
        }

        // Returns the inflated root view, or null for an unknown code or a failed inflation.
        return view;
    }

    /**
     * 装载头像图片。
     *
     * @param type   头像来源类型：0 用户，其它 群
     * @param avatar 头像ID，此参数为空时就是默认头像
     */
    private static void loadAvatarImage(Context context, int type, String avatar, ImageView iv, int selfAvatarSize, int selfOverrideDefaultRes) {
        // A null ImageView turns the whole call into a no-op.
        if (iv != null) {
            // Clearing any Glide request still pending on this view stops a recycled row from
            // later getting an avatar that was asked for an earlier message.
            Glide.with(context).clear(iv);

            // 用户头像加载
            if (type == 0) {
                // 群聊中的用户默认头像图片
                int usrDftRes = selfOverrideDefaultRes == -1 ? R.drawable.main_alarms_chat_message_icon : selfOverrideDefaultRes;
                // The default is set at once so the view never shows a stale image while the
                // loader runs, and it stays in place when avatar is null.
                iv.setImageResource(usrDftRes);
                // 用户头像图片不为空时
                if (avatar != null)
                    AvatarLoader.loadAvatar(context, avatar, null, iv, selfAvatarSize, usrDftRes, true, false);
            }
            // 群头像加载
            else {
                // 群聊中的群默认头像图片
                int groupDftRes = selfOverrideDefaultRes == -1 ? R.drawable.groupchat_groups_icon_default : selfOverrideDefaultRes;
                // Group cards follow the same steps with the group default drawable and
                // AvatarLoader.loadGroupAvatar.
                iv.setImageResource(groupDftRes);
                // 群头像图片不为空时
                if (avatar != null)
                    AvatarLoader.loadGroupAvatar(Glide.with(context), avatar, iv, selfAvatarSize, false, groupDftRes);
            }
        }
    }

    /**
     * Shared image path for the location preview and the short-video thumbnail. A bitmap the
     * loader can return at once is shown straight away. Otherwise a placeholder is shown and the
     * listener sets the image later. Corners are rounded only when borderRadiusInDp > 0, and -1
     * for defaultResID or errorResID means the view is left as it is.
     */
    private static void loadImageWithCallback(final Context context, final BaseAdapter adapter, ImageView imageView, String url, String urlPathKey,
                                              AsyncImageLoader imageLoader, final int defaultResID, final int errorResID, final int borderRadiusInDp,
                                              final int borderWidthInPx, final int borderColor) {
        // The returned bitmap is whatever the loader can give at once; null means the image will
        // arrive later through the listener below.
        Bitmap bitmap = imageLoader.loadImage(
                imageView, url, urlPathKey,
                new AsyncImageLoader.AsyncImageListener() {
                    @Override
                    public void onImageLoaded(final ImageView iv, final Bitmap sourceBitmap) {
                        // Runs on load completion; the radius is passed in dp and turned into
                        // pixels with WidgetUtils.dipToPx before rounding.
                        if (borderRadiusInDp > 0) {
                            RoundImageHelper.showRoundedBitmap(context,
                                    sourceBitmap, iv, WidgetUtils.dipToPx(context, borderRadiusInDp),
                                    borderWidthInPx, borderColor);
                        } else {
                            iv.setImageBitmap(sourceBitmap);
                        }
                        // Notify outside Layout for update
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onImageLoadFailed(final ImageView iv) {
                        // With errorResID -1 a failed load changes nothing, so the placeholder or
                        // earlier image stays.
                        if (errorResID != -1) {
                            if (borderRadiusInDp > 0) {
                                RoundImageHelper.showRoundedResource(context,
                                        errorResID, iv, WidgetUtils.dipToPx(context, borderRadiusInDp),
                                        borderWidthInPx, borderColor);
                            } else {
                                iv.setImageResource(errorResID);
                            }
                        }
                    }
                });

        // Null means nothing is cached yet, so a placeholder stands in until onImageLoaded fires.
        if (bitmap == null) {
            if (defaultResID != -1) {
                if (borderRadiusInDp > 0) {
                    RoundImageHelper.showRoundedResource(context,
                            errorResID, imageView, WidgetUtils.dipToPx(context, borderRadiusInDp),
                            borderWidthInPx, borderColor);
                } else {
                    // Square path: the default drawable is set directly with no rounding.
                    imageView.setImageResource(defaultResID);
                }
            }
        } else {
            // A bitmap was returned at once, so it is shown now and the listener has nothing to
            // replace.
            if (borderRadiusInDp > 0) {
                RoundImageHelper.showRoundedBitmap(context,
                        bitmap, imageView, WidgetUtils.dipToPx(context, borderRadiusInDp),
                        borderWidthInPx, borderColor);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 本方法用于加载发送或重发过程中的图片。
     */
    private static void loadSendingPicture(final Context context, final BaseAdapter baseAdapter, ImageView imageView, String url, String urlPathKey,
                                           AsyncImageLoader imageLoader) {
        // Loads a scaled image, with 450 and 450 passed as the target width and height. Every
        // state (placeholder, loaded, failed) goes through setRoundedBitmap, so they all share the
        // same rounded corner and border.
        Bitmap bitmap = imageLoader.loadImageScaled(
                imageView
                , url // httpURL
                , urlPathKey
                , new AsyncImageLoader.AsyncImageListener() {
                    @Override
                    public void onImageLoaded(ImageView iv, Bitmap sourceBitmap) {
                        // The async result gets the same rounding as the at-once result, then the
                        // adapter is told to redraw.
                        setRoundedBitmap(context, sourceBitmap, iv);
                        // Notify outside Layout for update
                        baseAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onImageLoadFailed(ImageView iv) {
                        // A failed load replaces the view with the send-failed picture, also
                        // rounded.
                        loadDefaultBitmap(context, R.drawable.chatting_send_pic_faild, iv);
                    }
                }
                , 450
                , 450
        );

        // The default picture covers the wait until the listener fires.
        if (bitmap == null)
            loadDefaultBitmap(context, R.drawable.chatting_send_pic_defalt, imageView);
        else
            setRoundedBitmap(context, bitmap, imageView);
    }

    private static void loadLocationPreview(final Context context, final BaseAdapter baseAdapter, ImageView imageView, String url, String urlPathKey,
                                            AsyncImageLoader imageLoader) {
        // -1的borderRadiusInDp和borderWidthInPx设定会让其直接显示
        loadImageWithCallback(context, baseAdapter,
                imageView, url, urlPathKey, imageLoader,
                /*default*/R.drawable.chatting_location_preview_default, R.drawable.chatting_location_preview_default,
                -1, -1, -1);
    }

    private static void loadShortVideoThumb(final Context context, final BaseAdapter baseAdapter, ImageView imageView, String url, String urlPathKey,
                                            AsyncImageLoader imageLoader) {
        // The 14 dp corner, 1 px border and white colour resource match setRoundedBitmap, so video
        // thumbnails look like picture rows.
        final int cornerRadiusInDp = 14;
        final int borderWidthInPx = 1;
        final int borderColor = R.color.white;

        // The same placeholder drawable serves as both the default and the error image.
        loadImageWithCallback(context, baseAdapter,
                imageView, url, urlPathKey, imageLoader,
                /*default*/R.drawable.common_default_short_video_thumb_120dp_3x, R.drawable.common_default_short_video_thumb_120dp_3x,
                cornerRadiusInDp, borderWidthInPx, borderColor);
    }

    /**
     * Maps the secondary send status to secondaryStatusLayout and progressBar. Codes with no case
     * leave the views as they are, so a recycled row keeps whatever the last bind set.
     */
    static void updateSendStatusView(Message message, MessageViewHolder viewCache) {
        switch (message.getSendStatusSecondary()) {
            // 等待发送
            case 1:
                // Status 1 shows the layout but does not touch the progress bar.
                viewCache.secondaryStatusLayout.setVisibility(View.VISIBLE);
                break;
            // 发送中
            case 2:
                viewCache.secondaryStatusLayout.setVisibility(View.VISIBLE);
                // Status 2 shows the progress value stored on the message by whoever reports
                // upload progress.
                viewCache.progressBar.setProgress(message.getSendStatusSecondaryProgress());
                break;
            // 发送失败
            case 4:
                // Status 4 hides the progress layout and keeps the stored progress.
                viewCache.secondaryStatusLayout.setVisibility(View.GONE);
                break;
            // 发送成功：更新进度后继续按已完成处理
            case 3:
                // No break: status 3 first sets its final progress, then falls into case 0 to hide
                // the layout and reset the value.
                viewCache.progressBar.setProgress(message.getSendStatusSecondaryProgress());
            case 0:
                viewCache.secondaryStatusLayout.setVisibility(View.GONE);
                // Resetting the stored progress makes the next reading of this message start from
                // 0 rather than the last upload's value.
                message.setSendStatusSecondaryProgress(0);
                break;
            default:
                break;
        }
    }

    /**
     * 处理发送图片状态。
     */
    static void handleSendPictureStatus(final Context context, final Message message, final View progressLoadingLayout, final TextView progressLoadingText,
                                        final Observer sendingCallback, final int sendType) {
        // Status 1 shows the pending hint and starts the upload. The callback below then moves the
        // message to 2 (sending), 3 (done) or 4 (failed), while other codes only update the hint
        // views.
        switch (message.getSendStatusSecondary()) {
            case 1: {
                setStatusVisibleWithHint(progressLoadingLayout, progressLoadingText, true
                        , context.getString(R.string.chat_sendpic_send_status_sencondary_hint_pending));
                // The message text holds the id of the file to send; with null text the pending
                // hint shows but no upload starts.
                if (message.getText() != null) {
                    // 用于后面的回调哦
                    final String uploadedThumbnailImgId = message.getText();
                    final String finalFP = message.getFingerPrintOfProtocal();

                    Message.SendStatusSecondaryResult sendStatusSecondaryResult = new Message.SendStatusSecondaryResult() {
                        @Override
                        public void processing() {
                            // The status is written to the message before the hint, so a bind that
                            // runs during the upload takes case 2 instead of starting the upload
                            // again.
                            message.setSendStatusSecondary(2);
                            setStatusVisibleWithHint(progressLoadingLayout, progressLoadingText, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                        }

                        @Override
                        public void processOk() {
                            message.setSendStatusSecondary(3);
                            setStatusVisible(progressLoadingLayout, progressLoadingText, false);
                            // The observer gets a null Observable and an Object[] holding the
                            // uploaded id at index 0 and the protocol fingerprint at index 1.
                            if (sendingCallback != null)
                                sendingCallback.update(null, new Object[]{uploadedThumbnailImgId, finalFP});
                        }

                        @Override
                        public void processFaild() {
                            // Failure sets the secondary status to 4 and the main send status to 2
                            // but changes no views; the failed hint shows on the next bind through
                            // case 4.
                            message.setSendStatusSecondary(4);
                            message.setSendStatus(2);
                        }
                    };
                    // sendType 1 uploads through NameEncoder.uploadImage and 2 through
                    // VoiceFiles.sendVoice; any other value builds the callback but starts
                    // nothing, so the status stays at 1.
                    if (sendType == 1)
                        NameEncoder.uploadImage(context, uploadedThumbnailImgId, sendStatusSecondaryResult, false);
                    else if (sendType == 2)
                        VoiceFiles.sendVoice(context, uploadedThumbnailImgId, sendStatusSecondaryResult, false);
                }
                break;
            }
            case 2: {
                // A row bound again while sending only gets its hint text refreshed, with no new
                // upload.
                setStatusVisibleWithHint(progressLoadingLayout, progressLoadingText, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_sending));
                break;
            }
            case 4: {
                // A failed message keeps its progress layout visible with the failure hint, unlike
                // updateSendStatusView, which hides it.
                setStatusVisibleWithHint(progressLoadingLayout, progressLoadingText, true, context.getString(R.string.chat_sendpic_send_status_sencondary_hint_faild));
                break;
            }
            case 0:
            case 3:
                // Statuses 0 and 3 hide the layout and leave the hint text as it was.
                setStatusVisible(progressLoadingLayout, progressLoadingText, false);
                break;
            default:
                break;
        }
    }

    /**
     * Like updateSendStatusView, but it shows the progress as text with the percent sign in front;
     * codes with no case leave the views as they are.
     */
    static void updateSendProgressText(Message message, MessageViewHolder viewCache) {
        switch (message.getSendStatusSecondary()) {
            case 1:
                viewCache.secondaryStatusLayout.setVisibility(View.VISIBLE);
                // Pending shows a fixed "%0" before any progress is reported.
                viewCache.secondaryHintText.setText("%" + 0);
                break;
            case 2:
                viewCache.secondaryStatusLayout.setVisibility(View.VISIBLE);
                // For example, a stored progress of 37 gives the text "%37".
                viewCache.secondaryHintText.setText("%" + message.getSendStatusSecondaryProgress());
                break;
            case 4:
                // Failure hides the layout but keeps the last percent text in place.
                viewCache.secondaryStatusLayout.setVisibility(View.GONE);
                break;
            case 0:
            case 3:
                viewCache.secondaryStatusLayout.setVisibility(View.GONE);
                // Finished or idle rows clear the text so a recycled row never shows an old
                // percentage.
                viewCache.secondaryHintText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Fills the content views for msgType, using the same codes as inflateItemLayout. content is a
     * picture id for 1, a voice file name for 2, a gift identifier for 3 and 4, JSON for 5 to 9,
     * and text for everything else. Only the default branch calls bindQuoteView.
     */
    static void bindMessageContent(final Context context, final BaseAdapter baseAdapter, final MessageViewHolder viewHolder, final int chatType, final String chatFriendIdentify, final String content, final int msgType, final AsyncImageLoader imageLoader, final boolean isRight, final QuoteMeta quoteMeta) {
        switch (msgType) {
            // 图片信息是特殊情况就单独处理着，不走这个共通的、方便的方式了
            case 1: {
                if (content != null) {
                    // 图片总是先加载缩略图哦（自己（isRight）和对方发的都是哦）
                    final String thumbnailImgPath = NameEncoder.getImageDownloadUrl(context, "th_" + content, false);
                    // 对方发的图片使用缩小图的缓存key：它是在原key的前面加一个"th_"前缀
                    final String thumbnailImgPathKey = isRight ? content : "th_" + content;
                    loadSendingPicture(context, baseAdapter, viewHolder.contentIcon, thumbnailImgPath, thumbnailImgPathKey, imageLoader);
                }
                break;
            }
            case 2: {
                if (content != null) {
                    // The duration is taken from the voice file name and shown with two
                    // apostrophes, so 12 gives "12''".
                    int duration = VoiceFiles.getDurationFromFileName(content);
                    viewHolder.contentText.setText(String.valueOf(duration) + "''");
                }
                break;
            }
            case 3:
            case 4: {
                // The false argument is passed to getGiftsMeta as given; the branch below depends
                // on whether the returned meta reports itself loaded.
                GiftsMeta gm = GiftManager.getInstance().getGiftsMeta(false);
                // If the gift data is loaded, the row binds at once. Then type 4 shows the gift
                // dialogue and type 3 the price, so a price of 5 shows "5".
                if (gm.isHasLoaded()) {
                    Gift gift = gm.getGift(content);
                    if (gift != null) {
                        GiftsMeta.showGiftDrawable(context, viewHolder.contentIcon, gift.getRes_drawable_id());
                        if (viewHolder.contentDesc != null && msgType == 4)
                            viewHolder.contentDesc.setText(gift.getRes_dialogue());
                        if (viewHolder.contentDesc != null && msgType == 3)
                            viewHolder.contentDesc.setText(String.valueOf(gift.getPrice()));
                    }
                } else {
                    // Otherwise a load task runs and binds in its observer. That path sets the
                    // drawable and, for type 4 only, the dialogue text.
                    new GiftManager.GiftsMetaLoadTask(context).setShowProgress(false).execute(gm, new Observer() {
                        @Override
                        public void update(Observable observable, Object data) {
                            // The observer's data is cast to GiftsMeta; an identifier it does not
                            // know is only logged, and the row keeps its earlier contents.
                            Gift gift = ((GiftsMeta) data).getGift(content);
                            if (gift != null) {
                                GiftsMeta.showGiftDrawable(context, viewHolder.contentIcon, gift.getRes_drawable_id());
                                if (viewHolder.contentDesc != null && msgType == 4)
                                    viewHolder.contentDesc.setText(gift.getRes_dialogue());
                            } else {
                                Log.w(TAG, "gm.getGift(giftIdent) is null!!!!");
                            }
                        }
                    });
                }
                break;
            }
            case 5: {
                // JSON that fromJSON cannot turn into a FileMeta leaves all views untouched, so a
                // recycled row keeps its previous file details.
                FileMeta fm = FileMeta.fromJSON(content);
                if (fm != null) {
                    String fileName = fm.getFileName();
                    String fileMd5 = fm.getFileMd5();
                    long fileSize = fm.getFileLength();
                    viewHolder.contentText.setText(fileName);
                    // The byte length is formatted by StringUtils.formatFileSize with the second
                    // argument 2.
                    viewHolder.contentDesc.setText(StringUtils.formatFileSize(fileSize, 2));

                    // 处理文件图标，根据文件名称来换个摸样哈
                    Drawable fileIconDrawable = context.getResources()
                            .getDrawable(FileTransferSender.getFileIconRes(fileName));
                    viewHolder.contentIcon.setImageDrawable(fileIconDrawable);
                }
                break;
            }
            case 6: {
                FileMeta fm = FileMeta.fromJSON(content);
                if (fm != null) {
                    String fileName = fm.getFileName();
                    String fileMd5 = fm.getFileMd5();
                    long fileSize = fm.getFileLength();

                    // 获得小视频时长并更新UI
                    if (fileName != null) {
                        // The video duration is read from the file name in the same way as voice
                        // messages, then turned into minutes and seconds by
                        // TimeToolKit.getMMSSFromSS.
                        int duration = VoiceFiles.getDurationFromFileName(fileName);
                        String timeMMSS = TimeToolKit.getMMSSFromSS(duration);
                        viewHolder.contentText.setText(timeMMSS);
                    }

                    // 加载并显示短视频缩略图
                    String thumbImgFileName = StorageDirs.getThumbFileName(fileName);
                    String myFileUrl = StorageDirs.getFileDownloadUrl(context, thumbImgFileName, fileMd5);
                    loadShortVideoThumb(context, baseAdapter, viewHolder.contentIcon,
                            myFileUrl, thumbImgFileName, imageLoader);
                }
                break;
            }
            case 7: {
                ContactMeta cm = ContactMeta.fromJSON(content);
                if (cm != null) {
                    TextView contentText = viewHolder.contentText;
                    TextView contentDesc = viewHolder.contentDesc;
                    TextView contactTypeText = viewHolder.contactTypeText;
                    ImageView contentIcon = viewHolder.contentIcon;

                    String uid = cm.getUid();
                    String nickName = cm.getNickName();
                    // An empty nickname shows the fixed placeholder "未定义".
                    contentText.setText(StringUtils.isEmpty(nickName) ? "未定义" : nickName);
                    // A card description, when present, is shown as is. Otherwise the line shows
                    // the id with a prefix by card type: type 1 with uid "123" gives "群ID: 123",
                    // and type 0 uses "UID: ".
                    if (cm.getDesc() != null) {
                        contentDesc.setText(cm.getDesc());
                    } else {
                        contentDesc.setText((cm.getType() == 0 ? "UID: " : "群ID: ")
                                + (uid != null ? uid : "未定义"));
                    }
                    contactTypeText.setText(cm.getType() == 0 ? R.string.general_card_user_desc
                            : R.string.general_card_group_desc);

                    // The card's uid doubles as the avatar id; size 0 and override -1 select the
                    // built-in user or group default.
                    loadAvatarImage(context, cm.getType(), uid, contentIcon, 0, -1);
                }
                break;
            }
            case 8: {
                LocationMeta lm = LocationMeta.fromJSON(content);
                if (lm != null) {
                    String title = lm.getLocationTitle();
                    String desc = lm.getLocationContent();
                    String previewImageServerFileId = lm.getPrewviewImgFileName();
                    double longitude = lm.getLongitude();
                    double latitude = lm.getLatitude();

                    // A blank title falls back to a generic location string. A blank description
                    // falls back to the coordinates, so longitude 116.4 and latitude 39.9 give
                    // "经度:116.4 纬度:39.9".
                    viewHolder.contentText.setText(StringUtils.isEmpty(title, true) ? context.getResources().getString(R.string.general_location_desc) : title);
                    viewHolder.contentDesc.setText(StringUtils.isEmpty(desc, true) ? "经度:" + longitude + " 纬度:" + latitude : desc);

                    // With no server preview file the preview is a static map URL built from the
                    // coordinates; otherwise it is the download URL of that file.
                    String previewImageUrl = StringUtils.isEmpty(previewImageServerFileId)
                            ? LocationUtils.getStaticMapUrl(context, longitude, latitude)
                            : LocationUtils.getLocationDownloadUrl(context, previewImageServerFileId, false);
                    Log.d(TAG, "[AAAAAAAAAAAA]httpURL=" + previewImageUrl);

                    // 发出的位置分享消息：通过带本地缓存的图片加载器显示预览图
                    if (isRight) {
                        // Sent messages load through AsyncImageLoader, keyed on the server file
                        // id, which is empty when the static map URL is used.
                        loadLocationPreview(context, baseAdapter, viewHolder.contentIcon,
                                previewImageUrl, previewImageServerFileId, imageLoader);
                    }
                    // 收到的位置分享消息：直接由Glide加载预览图
                    else {
                        // Received messages load through Glide with the location placeholder, with
                        // no adapter notification needed.
                        Glide.with(context).load(previewImageUrl)
                                .placeholder(R.drawable.chatting_location_preview_default)
                                .into(viewHolder.contentIcon);
                    }
                }
                break;
            }
            case 9: {
                VoipRecordMeta vm = VoipRecordMeta.fromJSON(content);
                if (vm != null) {
                    // voipType 0 picks the voice-call icon; any other value picks the video-call
                    // icon.
                    int voipTypeRes = vm.getVoipType() == 0 ? R.drawable.chatting_voip_record_voice : R.drawable.chatting_voip_record_video;
                    String text = null;
                    switch (vm.getRecordType()) {
                        case 0: {
                            // Record types 0 and 1 put "对方" before the text on received rows and
                            // nothing on sent rows.
                            text = (isRight ? "" : "对方") + context.getResources().getString(R.string.voip_record_cancel_common);
                            break;
                        }
                        case 1: {
                            text = (isRight ? "" : "对方") + context.getResources().getString(R.string.voip_record_reject_common);
                            break;
                        }
                        case 2: {
                            // For a timeout, a sent row shows "对方" followed by the first timeout
                            // string, while a received row shows the second timeout string alone.
                            text = isRight ? "对方" + context.getResources().getString(R.string.voip_record_timeout_common) : ""
                                    + context.getResources().getString(R.string.voip_record_timeout2_common);
                            break;
                        }
                        case 3: {
                            // 通话时长为正常值（>0）时才显示，否则不显示文字
                            if (vm.getDuration() > 0) {
                                // MessageFormat.format puts the formatted duration into the
                                // resource pattern.
                                text = MessageFormat.format(context.getResources().getString(R.string.voip_record_duration_common)
                                        , TimeToolKit.getMMSSFromSS(vm.getDuration()));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    viewHolder.contentText.setText(text);
                    viewHolder.contentIcon.setImageDrawable(context.getResources().getDrawable(voipTypeRes));
                }
                break;
            }
            default: {
                // Text and every code without its own case (0, 90, 91 and others) go through
                // AvatarTextHelper.buildSpannable with 50, 50 and 0, and then the quote strip is
                // bound.
                SpannableString strContent = AvatarTextHelper.buildSpannable(context, content, 50, 50, 0);
                viewHolder.contentText.setText(strContent);
                bindQuoteView(context, viewHolder, chatType, chatFriendIdentify, quoteMeta);
                break;
            }
        }
    }

    /**
     * Shows the quoted-message strip only when quoteMeta has non-empty content; otherwise it hides
     * the strip and clears contentDesc. In this path contentIcon and contentDesc serve as the
     * quote thumbnail and the quote line, and any exception hides the strip.
     */
    static void bindQuoteView(Context context, MessageViewHolder viewCache, int chatType, String chatFriendIdentify, QuoteMeta quoteMeta) {
        try {
            if (quoteMeta != null && !StringUtils.isEmpty(quoteMeta.getQuote_content())) {
                String fullContent;
                String desc;
                String senderInfo;
                viewCache.quoteLayout.setVisibility(View.VISIBLE);

                // 被引用的消息已撤回
                if (quoteMeta.getQuote_status() == 1) {
                    desc = context.getResources().getString(R.string.abstract_chat_message_list_view_quote_revoked);

                    viewCache.quoteIconLayout.setVisibility(View.GONE);
                    viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_default);
                    viewCache.contentDesc.setText(desc);
                    return;
                }
                // Preview text comes from MessageExt for the quoted type; an empty result falls
                // back to the "unknown" quote string.
                String originDesc = MessageExt.parseMessageContentPreview(context, quoteMeta.getQuote_content(), quoteMeta.getQuote_type());
                /*引用消息异常时要显示的描述文字*/
                if (StringUtils.isEmpty(originDesc))
                    originDesc = context.getResources().getString(R.string.abstract_chat_message_list_view_quote_unknow);
                senderInfo = QuotePreview.resolveSenderName(context, chatType, chatFriendIdentify, quoteMeta.getQuote_sender_uid(), quoteMeta.getQuote_sender_nick());
                // A found sender name gets ": " added, so sender "nick" and preview "hello" give
                // "nick: hello"; with no name only the preview shows.
                if (!StringUtils.isEmpty(senderInfo))
                    senderInfo = senderInfo + ": ";
                else
                    senderInfo = "";
                fullContent = senderInfo + originDesc;

                // A pending Glide load on the icon is cancelled before the switch, so a recycled
                // row cannot later receive an older thumbnail.
                Glide.with(context).clear(viewCache.contentIcon);
                switch (quoteMeta.getQuote_type()) {
                    // Short video: the line shows only the sender part, and the thumbnail gets a
                    // play-icon overlay. It loads through AvatarLoader.loadInto with 5 and the
                    // quote placeholder as both fallbacks.
                    case 6:
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_default);
                        viewCache.quoteTypeIcon.setVisibility(View.VISIBLE);
                        viewCache.quoteTypeIcon.setImageResource(R.drawable.chatting_msg_item_quote_shortvideo_play_icon);
                        viewCache.contentDesc.setText(senderInfo);

                        FileMeta fileMeta = FileMeta.fromJSON(quoteMeta.getQuote_content());
                        if (fileMeta != null) {
                            String mFileName = fileMeta.getFileName();
                            String mFileMd5 = fileMeta.getFileMd5();
                            String thumbImgFileName = StorageDirs.getThumbFileName(mFileName);
                            String myFileUrl = StorageDirs.getFileDownloadUrl(context, thumbImgFileName, mFileMd5);
                            AvatarLoader.loadInto(Glide.with(context), myFileUrl, thumbImgFileName, viewCache.contentIcon, 5, R.drawable.chatting_msg_item_quote_default, R.drawable.chatting_msg_item_quote_default, false, false);
                        }
                        break;
                    // Image: "th_" plus the quoted id serves both to build the thumbnail URL and
                    // as its cache key, matching received pictures in bindMessageContent.
                    case 1:
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_default);
                        viewCache.quoteTypeIcon.setVisibility(View.GONE);
                        viewCache.contentDesc.setText(senderInfo);

                        String url = quoteMeta.getQuote_content();
                        if (url != null) {
                            String u = "th_" + url;
                            String thUrl = NameEncoder.getImageDownloadUrl(context, u, false);
                            AvatarLoader.loadInto(Glide.with(context), thUrl, u, viewCache.contentIcon, 5, R.drawable.chatting_msg_item_quote_default, R.drawable.chatting_msg_item_quote_default, false, false);
                        }
                        break;
                    // Location: a fixed location icon is shown, with no preview image loaded.
                    case 8:
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.quoteTypeIcon.setVisibility(View.GONE);
                        viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_location);
                        viewCache.contentDesc.setText(fullContent);
                        break;
                    // Text: the icon area is hidden, and the full line goes through the same
                    // spannable builder as message text.
                    case 0:
                        viewCache.quoteIconLayout.setVisibility(View.GONE);
                        SpannableString strContent = AvatarTextHelper.buildSpannable(context, fullContent, 50, 50, 0);
                        viewCache.contentDesc.setText(strContent);
                        break;
                    // Gift quotes show only plain text, with no icon.
                    case 3:
                    case 4:
                        viewCache.quoteIconLayout.setVisibility(View.GONE);
                        viewCache.contentDesc.setText(fullContent);
                        break;
                    // Voice quotes show a fixed voice icon next to the text.
                    case 2:
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_voice);
                        viewCache.quoteTypeIcon.setVisibility(View.GONE);
                        viewCache.contentDesc.setText(fullContent);
                        break;
                    // VoIP record quotes show the unsupported string in place of fullContent and
                    // log a warning.
                    case 9:
                        viewCache.quoteIconLayout.setVisibility(View.GONE);
                        viewCache.contentDesc.setText(context.getResources().getString(R.string.abstract_chat_message_list_view_quote_unsupported));
                        Log.w(TAG, "不支持实时音视频聊天记录消息的引用和显示！");
                        break;
                    // File: the icon is chosen from the file name. If the JSON cannot be parsed,
                    // the "bad file" string is used as the name for the icon lookup.
                    case 5: {
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.quoteTypeIcon.setVisibility(View.GONE);

                        String fileName = context.getResources().getString(R.string.abstract_chat_message_list_view_quote_filebad);
                        FileMeta fileMeta1 = FileMeta.fromJSON(quoteMeta.getQuote_content());
                        if (fileMeta1 != null)
                            fileName = fileMeta1.getFileName();

                        viewCache.contentDesc.setText(fullContent);
                        // 处理文件图标，根据文件名称来换个摸样哈
                        Drawable fileIconDrawable = context.getResources().getDrawable(FileTransferSender.getFileIconRes(fileName));
                        viewCache.contentIcon.setImageDrawable(fileIconDrawable);
                        break;
                    }
                    // Contact: the line first shows fullContent with " 未知用户" added. A parsed card
                    // with a non-empty nickname replaces that, and its avatar loads with size 5
                    // and the quote placeholder.
                    case 7: {
                        viewCache.quoteIconLayout.setVisibility(View.VISIBLE);
                        viewCache.contentIcon.setImageResource(R.drawable.chatting_msg_item_quote_default);
                        viewCache.quoteTypeIcon.setVisibility(View.GONE);
                        viewCache.contentDesc.setText(fullContent + " 未知用户");
                        ContactMeta cm = ContactMeta.fromJSON(quoteMeta.getQuote_content());
                        if (cm != null) {
                            String uid = cm.getUid();
                            String nickName = cm.getNickName();
                            if (!StringUtils.isEmpty(nickName))
                                viewCache.contentDesc.setText(fullContent + " " + nickName);

                            loadAvatarImage(context, cm.getType(), uid, viewCache.contentIcon, 5, R.drawable.chatting_msg_item_quote_default);
                        }
                        break;
                    }
                    // Any other quoted type is shown like text.
                    default:
                        viewCache.quoteIconLayout.setVisibility(View.GONE);
                        SpannableString strContent3 = AvatarTextHelper.buildSpannable(context, fullContent, 50, 50, 0);
                        viewCache.contentDesc.setText(strContent3);
                        break;
                }
            } else {
                viewCache.quoteLayout.setVisibility(View.GONE);
                viewCache.contentDesc.setText(null);
            }
        } catch (Exception e) {
            // On any exception the strip is hidden and the description cleared, so a half-bound
            // quote is never shown.
            viewCache.quoteLayout.setVisibility(View.GONE);
            viewCache.contentDesc.setText(null);
            Log.w(TAG, e);
        }
    }

    /**
     * @param visible 是否显示
     */
    static void setStatusVisible(View loadingView, TextView hintTextView, boolean visible) {
        // Passing a null hint means the text view keeps its current text.
        setStatusVisibleWithHint(loadingView, hintTextView, visible, null);
    }

    /**
     * @param visible     true 显示（View.VISIBLE），否则隐藏（View.GONE）
     * @param hintTextStr 显示什么文字
     */
    static void setStatusVisibleWithHint(View view, final TextView textView, boolean visible, String hintTextStr) {
        // A null view is skipped; visible=false uses GONE, so the hidden view takes up no layout
        // space.
        if (view != null) {
            if (visible)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
        // The text is changed only when a hint is given, so hiding the view keeps its last hint.
        if (textView != null && hintTextStr != null) {
            textView.setText(hintTextStr);
        }
    }

    /**
     * 加载并设置一个默认图片.
     *
     * @param context
     * @param defaultDrawableRes
     * @param imageView
     */
    private static void loadDefaultBitmap(Context context, final int defaultDrawableRes, final ImageView imageView) {
        // The resource bitmap comes from BitmapCacheHelper; if it returns null, the ImageView is
        // left as it was.
        Bitmap defaultBitmap = BitmapCacheHelper.loadResourceBitmap(context, defaultDrawableRes);
        if (defaultBitmap != null) {
            setRoundedBitmap(context, defaultBitmap, imageView);
        }
    }

    /**
     * 设立一个圆角的Bitmap，用于ListView的图片显示item用.
     *
     * @param context
     * @param imageBitmap
     * @param imageView
     */
    private static void setRoundedBitmap(Context context, Bitmap imageBitmap, final ImageView imageView) {
        // Applies the 14 dp corner and the 1 px white border used by sending pictures and their
        // placeholders; the colour is passed as a resource id.
        RoundImageHelper.showRoundedBitmap(context,
                imageBitmap, imageView, WidgetUtils.dipToPx(context, 14F),
                1, R.color.white);
    }
}
