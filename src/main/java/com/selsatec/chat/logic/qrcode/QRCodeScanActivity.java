/*
 * Runs the camera QR scanner, decodes QR images picked from the photo album, and routes decoded
 * text to the matching screen. The static requestCameraScan lets other activities launch this
 * screen for a result with request code 1018. A decoded album image is returned as a
 * CameraScan.SCAN_RESULT extra with RESULT_OK. The static handleScanResult splits decoded text
 * into a scheme and a target id, then opens a user page or a join-group screen. The title bar's
 * right icon opens a menu whose photo option starts an album pick with request code 1019, which
 * onActivityResult answers.
 */
package com.selsatec.chat.logic.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.common.ActivityStack;
import app.common.PhotoPicker;

import app.intent.ActivityIntents;

import chattask.UserProfileLauncher;

import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.king.zxing.CaptureActivity;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;

import com.king.zxing.analyze.MultiFormatAnalyzer;

import com.king.zxing.util.CodeUtils;

import utils.QrSchemeUtils;
import ui.ScreenUtils;

import permission.PermissionHelper;

import util.StringUtils;

import java.io.IOException;

/**
 * 扫码界面
 */
public class QRCodeScanActivity extends CaptureActivity {

    private static final String TAG = QRCodeScanActivity.class.getSimpleName();

    // title bar上的更多按钮
    private ImageView rightIconView = null;
    /**
     * Rebuilt on every showMenu call.
     */
    private ScanMenuPopup menuPopup = null;

    /** 从相机扫一扫 */
    public static void requestCameraScan(Activity ctx){
        // The scanner is started only inside the permission callback, and
        // QRCodeGenerateActivity.onActivityResult matches its request code, 1018. If the start
        // fails, a camera-unsupported alert is shown; if that alert itself fails, the error is
        // only logged.
        PermissionHelper.requestPermissions(ctx, (o,arg)->{try {
            //跳转到扫一扫
            ActivityCompat.startActivityForResult(ctx, ActivityIntents.createQrScanIntent(ctx), 1018, null);
        } catch (Exception e) {
            Log.w(TAG, e);

            try{
                WidgetUtils.showAlertDialog(ctx,
                        ctx.getString(R.string.general_error),
                        ctx.getString(R.string.qrcode_scan_activity_not_surpport_camera));
            }catch (Exception ee){
                Log.w(TAG, ee);
            }
        }}, null);
    }

    /** 初始化标题栏 */
    private void initTitleBar(){
        ScreenUtils.applyStatusBarPadding(this, findViewById(R.id.toolbar), 0.2f);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.qrcode_scan_activity_title);
        rightIconView = (ImageView)findViewById(R.id.ivRight);
        rightIconView.setVisibility(View.VISIBLE);
        // The right icon is made visible and opens the photo menu.
        rightIconView.setOnClickListener(v -> showMenu());
    }

    private void decodeBitmapQr(Bitmap bmp) {
        // A null bitmap is only logged; no dialog is shown.
        if (bmp == null) {
            Log.w(TAG, "无效的参数：bitmap=null!");
            return;
        }

        new LoadingAsyncTask(this, getString(R.string.qrcode_scan_activity_scaning)) {
            @Override
            protected String doInBackgroundImpl(Object[] params) {
                // Runs on the background side of LoadingAsyncTask; a null return means no QR code
                // was recognised.
                String result = CodeUtils.parseQRCode(bmp);
                return result;
            }

            @Override
            protected void handleResult(Object resultObj) {
                String result = (String) resultObj;
                if (result == null) {
                    Log.w(TAG, "二维码识别失败，识别从相册中选择的图片后result=null!");
                    WidgetUtils.showAlertDialog(QRCodeScanActivity.this,
                            QRCodeScanActivity.this.getString(R.string.general_error),
                            QRCodeScanActivity.this.getString(R.string.qrcode_scan_activity_distinguish_fail));
                    return;
                }

                // The decoded text is returned as CameraScan.SCAN_RESULT with RESULT_OK and this
                // activity finishes. The activity that launched it with 1018 then receives the
                // text in its onActivityResult.
                Intent resultIntent = new Intent();

                resultIntent.putExtra(CameraScan.SCAN_RESULT, result);

                QRCodeScanActivity.this.setResult(RESULT_OK, resultIntent);
                QRCodeScanActivity.this.finish();
            }
        }.execute();
    }

    /**
     * 处理扫码结果
     */
    public static void handleScanResult(Activity ctx, String result)
    {
        // A null result gets the invalid-code toast. A non-null result is parsed, and any
        // exception during parsing or routing is only logged, with no toast.
        if(result != null)
        {
            try {
                QrSchemeUtils.QrContent schemeDto = QrSchemeUtils.parseQrContent(result);
                String scheme = schemeDto.getScheme();
                String targetId = schemeDto.getTargetId();

                // If either part fails StringUtils.isEmpty(..., true), the code counts as invalid.
                if(StringUtils.isEmpty(scheme, true) || StringUtils.isEmpty(targetId, true)) {
                    WidgetUtils.showToast(ctx, ctx.getString(R.string.qrcode_scan_activity_not_invalid_qrcode), WidgetUtils.ToastType.INFO);
                    return;
                }

                // The scheme must equal one of the two literals exactly, trailing slash included.
                // The first opens the user page for targetId, the second starts the join-group
                // screen with 0 as its last argument, and any other scheme gets the
                // unsupported-content toast.
                switch (scheme) {
                    case "52im_rainbowchat://add_user/":
                        UserProfileLauncher.openUserPage(ctx, targetId, null);
                        break;
                    case "52im_rainbowchat://join_group/":
                        ctx.startActivity(ActivityIntents.createJoinGroupIntent(ctx, targetId, 0));
                        break;
                    default:
                        WidgetUtils.showToast(ctx, ctx.getString(R.string.qrcode_scan_activity_not_surpport_qrcontent), WidgetUtils.ToastType.INFO);
                        break;
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
        else{
            WidgetUtils.showToast(ctx, ctx.getString(R.string.qrcode_scan_activity_not_invalid_qrcode), WidgetUtils.ToastType.INFO);
        }
    }

    /** 显示菜单popup */
    public void showMenu()
    {
        // Only the select-from-photo button acts; every other id only dismisses the popup.
        View.OnClickListener l = v -> {
            menuPopup.dismiss();

            // 从手机相册选取一张
            if(v.getId() == R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto) {
                onFromPhoto(null);
            }
        };
        menuPopup = new ScanMenuPopup(this, l);
        //菜单弹出的位置为Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        menuPopup.showAtLocation((View) findViewById(R.id.qrcode_scan_activity_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Wires cancel through getListener() and the photo button through the listener field that
     * showMenu's listener is passed into.
     */
    private class ScanMenuPopup
            extends BasePopupWindow
    {
        private Button selectPhotoButton = null;
        private Button cancelButton = null;

        public ScanMenuPopup(Activity context, View.OnClickListener l)
        {
            super(context, l, R.layout.qrcode_scan_activity_popmenu_dialog, R.id.qrcode_scan_activity_popmenu_dialog_pop_layout);
        }

        @Override
        protected void initContentViews(View menuView)
        {
            selectPhotoButton = (Button) menuView.findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_selectFromPhoto);
            cancelButton = (Button) menuView.findViewById(R.id.qrcode_scan_activity_popmenu_dialog_btn_cancel);

            cancelButton.setOnClickListener(this.getListener());

            selectPhotoButton.setOnClickListener(this.listener);
        }
    }

    // 从扫一扫界面（本界面）跳转到相册来选择二维码图片
    public void onFromPhoto(View unused)
    {
        // 1019 is the request code that onActivityResult matches in order to decode the chosen
        // image.
        PhotoPicker.pickFromAlbum(this, 1019);
    }

    // 从扫一扫界面（本界面）跳转到当前自己的二维码名片界面
    public void onShowMyCard(View v) {
        // 跳转到二维码编码界面
        Intent intent = ActivityIntents.createMyQrIntent(this);
        // createMyQrIntent may return null, in which case nothing opens.
        if (intent != null) {
            this.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 将当前界面对象加入到全局界面堆中
        ActivityStack.getInstance().addActivity(this);

        // initTitleBar looks up views, so it needs the layout in place and runs after
        // super.onCreate.
        initTitleBar();
    }

    @Override
    protected void onDestroy()
    {
        // 将界面从堆中删除
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.qrcode_scan_activity;
    }

    @Override
    public void initCameraScan()
    {
        // Runs the superclass setup first so getCameraScan below returns the scanner it prepared.
        super.initCameraScan();

        // 解码配置
        DecodeConfig decodeConfig = new DecodeConfig();
        // Only QR hints are used. Full-area scanning is on, with a 0.8 area ratio and zero
        // vertical and horizontal offsets.
        decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS).setFullAreaScan(true).setAreaRectRatio(0.8F).setAreaRectVerticalOffset(0).setAreaRectHorizontalOffset(0);

        // Enables the beep, vibration and touch zoom, and installs an analyzer built from the
        // decode config above.
        getCameraScan().setPlayBeep(true).setVibrate(true).setNeedTouchZoom(true).setAnalyzer(new MultiFormatAnalyzer(decodeConfig));
    }

    /** 从手机相册中选取二维码图片进来进行识别 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null)
        {
            // 从相册界面返回二维码图片
            if (requestCode == 1019) {
                // Only request 1019, started by onFromPhoto, is handled. The image is loaded from
                // the returned URI and passed to decodeBitmapQr.
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                    if(bitmap == null) {
                        Log.w(TAG, "二维码识别失败，从相册中选择的图片bitmap=null!");
                        WidgetUtils.showAlertDialog(QRCodeScanActivity.this,
                                getString(R.string.general_error),
                                getString(R.string.qrcode_scan_activity_distinguish_fail));
                        return;
                    }

                    decodeBitmapQr(bitmap);

                } catch (IOException e) {
                    // An unreadable image is only logged, with no dialog.
                    Log.w(TAG, e);
                }
            }
        }
    }

    public void onBackClick(View v)
    {
        finish();
    }
}
