/*
 * Shows one large file with its icon, name and size, and lets the user download, pause, resume or
 * open it with a single button. The intent supplies the name, directory, MD5, total length and
 * whether downloading is allowed. The local file at fileDir/fileName decides how much has been
 * downloaded: its length drives the resume offset, the progress bar, the size text and the
 * completeness test. A download manager from the app component runs the transfer, and this screen
 * compares the manager's current MD5 with fileMd5 to decide whether its status and events apply
 * here. The listener is built in initViews, attached in onResume and detached in onPause, so
 * download events only update a visible screen.
 */
package com.selsatec.chat.logic.chat_root.sendfile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.FileOpener;

import app.intent.ActivityIntents;

import app.util.FileHashUtils;
import util.StringUtils;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.bigfile.BigFileDownloadManager;
import com.selvanor.framework.dto.DataFromServer;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件查看页面。
 */
public class BigFileViewerActivity extends DataLoadableActivity
{
    private static final String TAG = "BigFileViewerActivity";

    /** 是否允许下载此大文件 */
    private boolean downloadEnabled = false;

    /** 文件名 */
    private String fileName;
    /** 文件存放目录（不包括文件名） */
    private String fileDir;
    /** 文件的MD5值 */
    private String fileMd5;
    /** 文件总大小（以字节为单位） */
    private long fileLen;

    /** 待设值：文件icon，依存于文件扩展名 */
    private ImageView fileIconView = null;
    /** 待设值：文件名 */
    private TextView fileNameView = null;
    /** 待设值：文件大小 */
    private TextView fileSizeView = null;
    /** 待设值：文件下载进度条 */
    private ProgressBar downloadBar = null;
    /** 待设值：按钮 */
    private Button oprButton = null;
    /** 待设值：状态提示 */
    private TextView hintView = null;

    /**
     * 下载进度监听器。<br>
     * 在onResume时设置到下载管理器中，在onPause时从下载管理器中移除。
     */
    private BigFileDownloadManager.DownloadListener downloadListener = null;

    /**
     * 验证参数数据是否齐备。如果不齐备则alert界面给出提示。
     *
     * @return true表示参数验证通过，否则参数验证没通过
     */
    private boolean checkParams() {
        // A missing name or directory, or a length of zero or less, fails the check. parseIntent
        // turns negative lengths into 0, so they fail here too. fileMd5 is only logged, not
        // checked, so an empty MD5 passes.
        if(StringUtils.isEmpty(this.fileName) || StringUtils.isEmpty(fileDir) || this.fileLen <= 0)
        {
            WidgetUtils.showAlertDialog(this, "提示", "无效的文件信息参数！");
            Log.w(TAG, "【文件查看】fileName=" + this.fileName
                    + ", fileDir=" + this.fileDir + ", fileMd5=" + this.fileMd5
                    + ", fileLen=" + this.fileLen);
            return false;
        }
        return true;
    }

    /**
     * 开始下载文件。
     *
     * @param dm {@link BigFileDownloadManager}对象
     */
    private void startDownload(BigFileDownloadManager dm)
    {
        // 检查参数是否齐备
        if (!checkParams()) return;

        // With a null manager nothing starts and no hint is shown.
        if(dm != null)
        {
            // The resume offset is the size of the local file, and File.length() gives 0 for a
            // missing file, so a fresh download starts at 0. For example, 40 MB already on disk of
            // a 100 MB file asks the manager to continue from byte 41943040.
            long currentLength = getCurrentLength();
            if (currentLength <= 0)
                currentLength = 0;
            // 已下载的长度比总长度还大时，不再继续下载
            if (currentLength > this.fileLen)
            {
                // A local file longer than the expected total cannot be resumed, so only a hint is
                // shown and no task starts.
                String errorMsg = "下载无法完成，原因是：文件大小异常.";
                showHint(errorMsg);
                Log.w(TAG, "【文件查看】文下载无法完成，原因是：currentLength=" + currentLength + " > fileLength=" + this.fileLen);
                return;
            }

            // The arguments go in this order: MD5, start offset, directory, file name, total
            // length.
            dm.startDownload(this.fileMd5, currentLength, this.fileDir, this.fileName, this.fileLen);
        }
    }

    /**
     * 打开文件。
     */
    private void openFile()
    {
        File file = getFileObject();
        if (file.exists())
        {
            // FileOpener returns false when it cannot open the path, and the user is then asked to
            // install a suitable program.
            boolean openResult = FileOpener.openFile(this, file.getAbsolutePath());
            if (!openResult)
            {
                String errorMsg = "没有找到可以打开此文件的程序，请安装相关程序后再试！";
                WidgetUtils.showAlertDialog(this, "友情提示", errorMsg);
            }
        }
        else
        {
            // This is reached when the button shows "open" but the file is gone, for example when
            // downloading is disabled and nothing is on disk.
            String errorMsg = "文件不存在，请稍后再试！";
            WidgetUtils.showAlertDialog(this, "友情提示", errorMsg);
        }
    }

    /**
     * 暂停下载。
     */
    private void pauseDownload()
    {
        // After asking the manager to pause, the button is redrawn from the status the manager
        // reports, not from an assumed paused state.
        BigFileDownloadManager dm = this.getAppComponent().getDownloadManager();
        dm.pauseTask2();
        updateButton(dm.getStatus());
    }

    /**
     * 根据文件名称的后缀获取图标。
     *
     * @param fileName 文件名称
     * @return 图标id
     */
    public static int getFileTypeIcon(String fileName)
    {
        // The generic icon is the fallback when the extension is null or matches none of the names
        // below.
        int result = R.drawable.file_type_unknow_big;
        String fileType = FileHashUtils.getFileExtension(fileName);
        if(fileType != null)
        {
            // Lower-casing lets upper-case extensions such as XLSX or PDF match the lower-case
            // names compared below.
            fileType = fileType.toLowerCase();
            if ("xls".equals(fileType) || "xlsx".equals(fileType))
                result = R.drawable.file_type_excel_big;
            else if("gif".equals(fileType))
                result = R.drawable.file_type_gif_big;
            else if("html".equals(fileType) || "htm".equals(fileType))
                result = R.drawable.file_type_html_big;
            else if("jpg".equals(fileType) || "jpeg".equals(fileType))
                result = R.drawable.file_type_jpg_big;
            else if("mp4".equals(fileType))
                result = R.drawable.file_type_mp4_big;
            else if("pdf".equals(fileType))
                result = R.drawable.file_type_pdf_big;
            else if("png".equals(fileType))
                result = R.drawable.file_type_png_big;
            else if("ppt".equals(fileType) || "pptx".equals(fileType))
                result = R.drawable.file_type_ppt_big;
            else if("rar".equals(fileType))
                result = R.drawable.file_type_rar_big;
            else if("txt".equals(fileType))
                result = R.drawable.file_type_txt_big;
            else if("apk".equals(fileType))
                result = R.drawable.file_type_apk_big;
            else if("doc".equals(fileType) || "docx".equals(fileType))
                result = R.drawable.file_type_word_big;
            else if("zip".equals(fileType) || "7z".equals(fileType)
                    || "gz".equals(fileType) || "tar".equals(fileType))
                result = R.drawable.file_type_zip_big;
        }
        return result;
    }

    /**
     * 获取当前要下载的文件的已下载长度（也就是文件大小）。<p>
     * 注意：此下载长度是从本地文件体系中直接获得的。
     *
     * @return 当前要下载的文件的已下载长度（也就是文件大小）
     */
    private long getCurrentLength()
    {
        // A missing file reads as 0, which callers treat as "nothing downloaded yet".
        File file = getFileObject();
        return file.length();
    }

    /**
     * 获取文件对象。
     *
     * @return {@link File}
     */
    private File getFileObject()
    {
        // getCurrentLength, isFileComplete and openFile all resolve the file through this one
        // path, so the download offset, the checks and the opened file always agree.
        return new File(this.fileDir + File.separator + this.fileName);
    }

    /**
     * 初始化页面状态。
     */
    private void initViewState()
    {
       // When downloading is disabled, the button always shows "open", whatever is on disk.
       if (downloadEnabled)
        {
            File file = getFileObject();
            // 本地已下载成功：自然显示“打开文件”按钮，且隐藏进度条
            if (isFileComplete())
                updateButton(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
                // 本地没有下载完成：根据下载管理器中的任务状态或本地已下载大小来设置按钮和进度条
            else
            {
                Log.i(TAG, file.getAbsolutePath() + " 未下载完成。。。");
                // 获取下载管理器
                BigFileDownloadManager manager = this.getAppComponent().getDownloadManager();
                // The manager's status is used only when its task is this file. Otherwise the
                // local partial length decides what is shown.
                if(manager.isSameMd5(this.fileMd5))
                {
                    updateButton(manager.getStatus());
                    // 下载管理器中的任务正在下载或已暂停时，显示进度条
                    if(manager.isDownloading() || manager.isPaused())
                        updateProgress(true);
                }
                else
                {
                    // Another file's task, or no task, offers a fresh download, and a partial
                    // local file still shows its share. For example, 30 of 120 bytes on disk shows
                    // 25%.
                    updateButton(BigFileDownloadManager.FileStatus.FILE_NOT_COMPLETE);
                    if(getCurrentLength() > 0)
                        updateProgress(true);
                }
            }
        }
        else
            updateButton(BigFileDownloadManager.FileStatus.FILE_COMPLETE);
    }

    /**
     * 创建下载监听器。<p>
     * 监听器在onResume时被设置到{@link BigFileDownloadManager}对象中。
     */
    private void registerListener()
    {
        // Every callback first checks that the manager's current MD5 equals this screen's fileMd5,
        // not the downloadFileMd5 argument. Callbacks for other tasks are only logged, and
        // progress for them is ignored without logging. The manager is fetched once, when the
        // listener is created.
        this.downloadListener = new BigFileDownloadManager.DownloadListener()
        {
            /** 下载管理器 */
            BigFileDownloadManager manager =
                    BigFileViewerActivity.this.getAppComponent().getDownloadManager();

            /**
             * 更新按钮显示的内部方法
             */
            private void refreshIfCurrent()
            {
                // This repeats the MD5 test so the helper can be called on its own.
                if(manager.isSameMd5(fileMd5))
                    updateButton(manager.getStatus());
            }

            @Override
            protected void onCancel(String downloadFileMd5)
            {
                if(manager.isSameMd5(fileMd5))
                {
                    Log.d(TAG, "[观察者实现类中-当前任务] onCancel被调用了！");
                    refreshIfCurrent();
                }
                else
                    Log.d(TAG, "[观察者实现类中-非当前任务] onCancel被调用了！");
            }

            @Override
            protected void onPause(String downloadFileMd5)
            {
                if(manager.isSameMd5(fileMd5))
                {
                    Log.d(TAG, "[观察者实现类中-当前任务] onPause被调用了！");
                    refreshIfCurrent();
                }
                else
                    Log.d(TAG, "[观察者实现类中-非当前任务] onPause被调用了！");
            }

            @Override
            protected void onFailure(String downloadFileMd5, Exception e)
            {
                if(manager.isSameMd5(fileMd5))
                {
                    Log.d(TAG, "[观察者实现类中-当前任务] onPostExecute_onException被调用了！");
                    refreshIfCurrent();

                    // 显示提示
                    String errorMsg = "文件下载无法继续，请检查您的网络.";
                    // The exception message goes only to the log, and the user sees a fixed
                    // network hint.
                    showHint(errorMsg);
                    Log.d(TAG, "【文件查看】文件下载停止了，原因是：" + e.getMessage());
                }
                else
                    Log.d(TAG, "[观察者实现类中-非当前任务] onPostExecute_onException被调用了！");
            }

            @Override
            protected void onSuccess(String downloadFileMd5, String filePath)
            {
                if(manager.isSameMd5(fileMd5))
                {
                    Log.d(TAG, "[观察者实现类中-当前任务] onPostExecute_onSucess被调用了！");
                    refreshIfCurrent();
                }
                else
                    Log.d(TAG, "[观察者实现类中-非当前任务] onPostExecute_onSucess被调用了！");
            }

            @Override
            protected void onStart(String downloadFileMd5)
            {
                if(manager.isSameMd5(fileMd5))
                {
                    Log.d(TAG, "[观察者实现类中-当前任务] onPreExecute被调用了！");
                    // When a download starts, the bar shows the share already on disk, so a
                    // resumed download does not jump back to 0.
                    refreshIfCurrent();

                    // 显示进度条
                    updateProgress(true);
                    // Passing null hides any earlier failure or size hint.
                    showHint(null);
                }
                else
                    Log.d(TAG, "[观察者实现类中-非当前任务] onPreExecute被调用了！");
            }

            @Override
            protected void onProgress(String downloadFileMd5, Integer... progress)
            {
                // progress[0] is put on the bar as-is, and any further values are ignored. The
                // size text re-reads the local file length on every event.
                if (manager.isSameMd5(fileMd5))
                {
                    // 更新按钮显示
                    refreshIfCurrent();
                    // 设置进度条
                    downloadBar.setProgress(progress[0].intValue());
                    // 显示文件大小
                    updateSizeText();
                }
            }
        };
    }

    /**
     * 是否文件已下载完毕。
     *
     * @return true表示文件完全下载完了，否则没有
     */
    private boolean isFileComplete()
    {
        File file = getFileObject();
        // Complete means the file exists and its length is exactly the expected total. A longer
        // file is not complete, and the MD5 is not verified.
        return file.exists() && file.length() == this.fileLen;
    }

    /**
     * 自动设置按钮的文本标题。<p>
     * 注意：按钮文本设置完成，接着设置进度条的显示状态并更新文件大小文本，即：<br>
     * FILE_COMPLETE                隐藏进度显示<br>
     * FILE_NOT_COMPLETE        隐藏进度显示<br>
     * FILE_DOWNLOADING        显示进度显示<br>
     * FILE_DOWNLOAD_PAUSE     显示进度显示<br>
     *
     * @param status 文件的下载状态（见 {@link BigFileDownloadManager.FileStatus}）
     */
    private void updateButton(BigFileDownloadManager.FileStatus status)
    {
        // Both "not complete" and "paused" use the blue background. This switch only shows or
        // hides the bar and never sets its value; updateProgress does that.
        switch (status)
        {
            case FILE_COMPLETE:
                oprButton.setText("打开文件");
                oprButton.setBackgroundResource(R.drawable.common_btn_lightgreen_2019);
                downloadBar.setVisibility(View.GONE);
                break;
            case FILE_NOT_COMPLETE:
                oprButton.setText("下载文件");
                oprButton.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
                downloadBar.setVisibility(View.GONE);
                break;
            case FILE_DOWNLOADING:
                oprButton.setText("暂停下载");
                oprButton.setBackgroundResource(R.drawable.common_btn_lightred_2019);
                downloadBar.setVisibility(View.VISIBLE);
                break;
            case FILE_DOWNLOAD_PAUSE:
                oprButton.setText("点击继续下载");
                oprButton.setBackgroundResource(R.drawable.common_btn_lightblue_2019);
                downloadBar.setVisibility(View.VISIBLE);
                break;
        }
        // The size text is refreshed after every status change, so the downloaded/total display
        // follows the file on disk.
        updateSizeText();
    }

    /**
     * 更新进度条显示（包括是否显示和设置显示的进度值）。<p>
     * 进度值由本地已下载长度和文件总大小计算得出，已下载长度{@code >=}总大小时表示100%。
     *
     * @param show true表示显示进度条并设置进度值，否则隐藏进度条
     */
    private void updateProgress(boolean show)
    {
        if(show)
        {
            downloadBar.setVisibility(View.VISIBLE);
            // 当前下载进度
            long currentSize = getCurrentLength();
            int progress = 0;
            // 总进度转为整数
            if(currentSize >= this.fileLen)
                progress = 100;
            else
            {
                // Multiplying as a long before dividing avoids int overflow on multi-gigabyte
                // files. Integer division truncates, so 999 of 1000 bytes gives 99, and 100
                // appears only once the file is full.
                long p = currentSize * 100L / this.fileLen;
                progress = (int) p;
            }
            downloadBar.setProgress(progress);
        }
        else
            downloadBar.setVisibility(View.GONE);
    }

    /**
     * 显示或清空状态提示。
     *
     * @param hintMsg 状态提示信息文本，为空时表示清空页面提示框的显示
     */
    private void showHint(String hintMsg)
    {
        // Null or empty text hides the box. The text is set in both cases, so null also clears the
        // old message.
        if(!StringUtils.isEmpty(hintMsg, true))
            this.hintView.setVisibility(View.VISIBLE);
        else
            this.hintView.setVisibility(View.GONE);
        this.hintView.setText(hintMsg);
    }

    /**
     * 更新文件大小的文本。<p>
     * <li>1、当文件部分被下载后，会显示成：已下载大小/总大小的格式</li>
     * <li>2、否则，只显示总大小</li>
     */
    private void updateSizeText()
    {
        long currentSize = getCurrentLength();
        // A partial file shows downloaded/total, each formatted with two as the precision
        // argument. When nothing is on disk, or exactly the whole file, only the total is shown.
        if(currentSize > 0 && currentSize != fileLen)
            this.fileSizeView.setText(StringUtils.formatFileSize(currentSize, 2) + "/" + StringUtils.formatFileSize(this.fileLen, 2));
        else
            this.fileSizeView.setText(StringUtils.formatFileSize(this.fileLen, 2));
    }

    // ================================================= 以下为对BasicActivity中七个基本方法的实现
    @Override
    protected void parseIntent()
    {
        // 解析页面传过来的参数：文件名、保存目录、md5值、文件大小和是否允许下载
        ArrayList<Object> params =
                ActivityIntents.parseBigFileArgs(getIntent());
        // The parameters are read by position: 0 name, 1 directory, 2 MD5, 3 length as Long, 4
        // enabled flag as Boolean. A wrong type throws ClassCastException, and a null at index 3
        // or 4 throws NullPointerException on unboxing.
        this.fileName = (String) params.get(0);
        this.fileDir = (String) params.get(1);
        this.fileMd5 = (String) params.get(2);
        this.fileLen = (Long) params.get(3);
        this.downloadEnabled = (Boolean) params.get(4);
        // The log is written before the negative-length clamp below, so it shows the raw value
        // from the intent.
        Log.w(TAG, "【文件查看】Intent传进来的参数：fileName=" + this.fileName
                + ", fileDir=" + this.fileDir + ", fileMd5=" + this.fileMd5
                + ", fileLen=" + this.fileLen);

        // 总大小纠偏
        if (this.fileLen < 0)
            this.fileLen = 0;
    }

    /**
     * No server request is made, so the loaded data is always null and onDataLoaded has nothing to
     * handle.
     */
    @Override
    protected DataFromServer requestData(String... args)
    {
        // 文件查看页面当前不需要请求网络数据，故此方法空实现
        return null;
    }

    @Override
    protected void onPause()
    {
        // Detaching here means events that arrive while the screen is hidden are not seen. The
        // views catch up on the next callback after onResume.
        super.onPause();
        // 离开页面时，移除监听器
        this.getAppComponent().getDownloadManager().setListener(null);
    }

    @Override
    protected void onResume() {
        // This attaches the listener created in initViews, which runs before the first resume.
        super.onResume();
        // 回到页面时，重新设置监听器
        this.getAppComponent().getDownloadManager().setListener(this.downloadListener);
    }

    @Override
    protected void onDataLoaded(Object data) {}

    @Override
    protected void initListeners()
    {
        this.oprButton.setOnClickListener((v) -> {
            // 不允许下载此文件时，直接打开文件
            if(!downloadEnabled)
                BigFileViewerActivity.this.openFile();
            else
            {
                BigFileDownloadManager dm = getAppComponent().getDownloadManager();
                // 当前任务
                if(dm.isSameMd5(fileMd5))
                {
                    // A complete local file is opened even when the manager reports another
                    // status.
                    if(isFileComplete())
                    {
                        Log.d(TAG, "【文件查看-当前任务】[isFileCompelte=true]initListeners调用中。。");
                        // 文件已下载完毕，直接打开文件即可
                        openFile();
                    }
                    else
                    {
                        Log.d(TAG, "【文件查看-当前任务】[isFileCompelte=false]initListeners调用中。。（bfdm.getFileStatus()=" + dm.getStatus() + "）");
                        // The button works as a toggle on the manager's status: downloading
                        // pauses, not complete or paused starts or resumes from the local length,
                        // and complete opens the file.
                        switch (dm.getStatus())
                        {
                            case FILE_COMPLETE:
                                openFile();
                                break;
                            case FILE_NOT_COMPLETE:
                                // 文件未下载完全时，开始下载
                                doDownload2();
                                break;
                            case FILE_DOWNLOADING:
                                // 下载中时，暂停下载
                                pauseDownload();
                                break;
                            case FILE_DOWNLOAD_PAUSE:
                                // 暂停下载时，继续下载
                                doDownload2();
                                break;
                        }
                        // The button is redrawn from whatever status the manager reports right
                        // after the action.
                        updateButton(dm.getStatus());
                    }
                }
                // 非当前任务
                else
                {
                    // Not the manager's current task: a complete file opens directly, otherwise
                    // doDownload2 decides whether the user must confirm first.
                    if (isFileComplete())
                    {
                        Log.d(TAG, "【文件查看-非当前任务】initListeners调用中，用户可以直接打开文件，因为文件已就绪。");
                        // 文件已下载完毕，直接打开文件即可
                        openFile();
                    }
                    else
                    {
                        Log.d(TAG, "【文件查看-非当前任务】initListeners调用中，用户应是点击 doDownload()了");
                        doDownload2();
                    }
                }
            }
        });
    }

    private void doDownload2()
    {
        // dm is captured by the dialog's lambda below, so the confirmation acts on the same
        // manager instance.
        BigFileDownloadManager dm = this.getAppComponent().getDownloadManager();
        Log.d(TAG, "【文件查看】[doDownload] bfdm=" + dm + ", bfdm.fileStatus=" + dm.getStatus());
        // 输出下载管理器当前状态
        dm.logStatus();

        // 下载管理器中正在下载的不是当前文件时，需用户确认停止那个下载
        if (!dm.isSameMd5(this.fileMd5) && dm.isDownloading())
        {
            Log.d(TAG, "【文件查看】下载管理器中存在未完成的下载任务。。。");
            // alert给出明确提示
            new AlertDialogs.AlertDialogBuilder(this)
                    .setTitle(R.string.general_prompt)
                    .setMessage("\"" + dm.getFileName()
                            + "\"正在后台下载中，开始新的下载前需先停止该文件的下载，确认要这样做吗？")
                    .setPositiveButton(R.string.general_yes, (dialog, which) -> {
                        // 取消之前的下载任务
                        dm.cancelTask2(true);
                        // The other task is cancelled before this start, so the manager is not
                        // still running it when the new request arrives. Choosing "no" leaves that
                        // download running and starts nothing.
                        BigFileViewerActivity.this.startDownload(dm);
                    })
                    .setNegativeButton(R.string.general_no, null)
                    .show();
        }
        else
            this.startDownload(dm);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        this.titleBarId = R.id.big_file_viewer_activity_titleBar;
        setContentView(R.layout.big_file_viewer_activity);

        // 初始化界面组件
        this.fileIconView = (ImageView)findViewById(R.id.big_file_viewer_activity_fileiconView);
        this.fileNameView = (TextView)findViewById(R.id.big_file_viewer_activity_filenameView);
        this.fileSizeView = (TextView)findViewById(R.id.big_file_viewer_activity_filesizeView);
        this.downloadBar = (ProgressBar)findViewById(R.id.big_file_viewer_activity_downloadbar);
        this.oprButton = (Button)findViewById(R.id.big_file_viewer_activity_oprBtn);
        this.hintView = (TextView)findViewById(R.id.big_file_viewer_activity_hintView);

        // 进度条初始为隐藏状态
        this.downloadBar.setVisibility(View.GONE);
        // 状态提示框初始为隐藏状态
        this.hintView.setVisibility(View.GONE);

        // 设置页面标题
        this.setTitle("文件信息");

        // 检查参数是否齐备
        if (!checkParams())
        {
            // 关闭本activity
            finish();
        }

        // 设置文件icon
        this.fileIconView.setImageDrawable(this.getResources()
                .getDrawable(BigFileViewerActivity.getFileTypeIcon(this.fileName)));
        // 设置文件名称text
        this.fileNameView.setText(this.fileName);

        // 创建文件下载监听器
        registerListener();

        // 视图初态更新
        initViewState();
    }
    // ================================================= 以上为对BasicActivity中七个基本方法的实现
}
