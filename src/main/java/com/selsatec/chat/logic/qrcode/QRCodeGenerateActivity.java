/*
 * Shows a QR card for either the local user or a group, and offers a menu to save the card as an
 * image or to open the camera scanner. The choice comes from the scheme and target id read from
 * the launching intent. parseIntent fills scheme and targetId, and both refreshInfo and
 * loadAvatars branch on them. A user scheme fills the card from the local user info, a group
 * scheme from the group found by targetId, and any other scheme shows an error dialog that
 * finishes the activity. Scan results come back through onActivityResult and are passed to
 * QRCodeScanActivity.handleScanResult.
 */
package com.selsatec.chat.logic.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ArrayUtil;

import app.intent.ActivityIntents;

import com.bumptech.glide.Glide;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.BasePopupWindow;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selvanor.chat.http.logic.dto.GroupEntity;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.king.zxing.CameraScan;

import com.king.zxing.util.CodeUtils;

import utils.QrSchemeUtils;

import java.util.ArrayList;

import util.StringUtils;

public class QRCodeGenerateActivity
		extends ActivityRoot
{
	private static final String TAG = QRCodeGenerateActivity.class.getSimpleName();

	/**
	 * saveQrToAlbum captures this layout as drawn, so the saved image is the whole card rather
	 * than the bare QR bitmap.
	 */
	private ViewGroup contentLayout = null;

	private TextView nickNameView;
	private ImageView sexView;
	private TextView descView;

	private ImageView avatarView = null;

	private ImageView avatarLogoView;
	private ImageView qrView;
	private TextView bottomDescView;

	private View qrLogoLayout = null;

	// title bar上的更多按钮
	private Button moreButton = null;
	/**
	 * Rebuilt on every showMenu call; the menu listener dismisses whichever instance is current.
	 */
	private GenerateMenuPopup menuPopup = null;
	// 跳转到本页面的schemeFromIntent uri前缀
	private String scheme = null;
	// 目标id，根据schemeFromIntent定义的不同，它可能是一个uid也可能是一个gid
	private String targetId = null;

	/** 保存二维码到相册 */
	private void saveQrToAlbum() {
		// 从view生成Bitmap对象
		Bitmap bmp = WidgetUtils.captureView(contentLayout);
		// Three outcomes each get their own toast: the capture failed, the save succeeded, or the
		// save failed.
		if(bmp != null) {
			if(ArrayUtil.saveBitmapToAlbum(this.getThisActivity(), bmp))
				WidgetUtils.showToast(this.getThisActivity(), this.getResourceString(R.string.qrcode_generate_activity_qr_save_sucess), WidgetUtils.ToastType.OK);
			else
				WidgetUtils.showToast(this.getThisActivity(), this.getResourceString(R.string.qrcode_generate_activity_qr_save_fail), WidgetUtils.ToastType.WARN);
		} else {
			Log.w(TAG, "将2维码保存到相册时失败了，从view生成Bitmap对象失败，生成后的bmp=null!");
			WidgetUtils.showToast(this.getThisActivity(), this.getResourceString(R.string.qrcode_generate_activity_qr_generate_fail), WidgetUtils.ToastType.WARN);
		}
	}

	/**
	 * Hands its layout and root id to BasePopupWindow. initContentViews wires cancel through
	 * getListener() and save and scan through the listener field.
	 */
	private class GenerateMenuPopup
    	extends BasePopupWindow
    {
    	private Button saveButton = null;
    	private Button scanButton = null;
    	private Button cancelButton = null;

    	public GenerateMenuPopup(Activity context, View.OnClickListener l)
    	{
    		super(context, l, R.layout.qrcode_generate_activity_popmenu_dialog, R.id.qrcode_generator_activity_popmenu_dialog_pop_layout);
    	}

    	@Override
    	protected void initContentViews(View menuView)
    	{
    		saveButton = (Button) menuView.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_save);
			scanButton = (Button) menuView.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_scan);
    		cancelButton = (Button) menuView.findViewById(R.id.qrcode_generator_activity_popmenu_dialog_btn_cancel);

    		cancelButton.setOnClickListener(this.getListener());
    		saveButton.setOnClickListener(this.listener);
			scanButton.setOnClickListener(this.listener);
    	}
    }

    // 重新刷新界面
    private void refreshInfo(){
        // The fields are cleared first, so a branch that finds no user or group leaves the card
        // blank rather than showing stale data.
        nickNameView.setText("");
        descView.setText("");
        sexView.setVisibility(View.GONE);
        // Visible by default; only the group branch hides it.
        qrLogoLayout.setVisibility(View.VISIBLE);

        // 如果是用户
        if(QrSchemeUtils.isUserScheme(this.scheme))
        {
            // For a user scheme the card shows getAppComponent().getLocalUserInfo(); targetId is used only for the QR
            // content.
            UserEntity user = this.getAppComponent().getLocalUserInfo();
            if(user != null) {
                nickNameView.setText(user.getNickname());
                descView.setText(ArrayUtil.getFormattedString(this.getThisActivity(),
                        R.string.qrcode_generate_activity_user_id, user.getUser_uid()));
                // isMan selects the male icon and any other value the female one; if user is null
                // the sex icon stays hidden.
                int sedId = user.isMan()?R.drawable.sns_friend_list_form_item_male_img:R.drawable.sns_friend_list_form_item_female_img;
                sexView.setVisibility(View.VISIBLE);
                sexView.setImageResource(sedId);
            }
            setTitle(getResourceString(R.string.qrcode_generate_activity_title1));
            bottomDescView.setText(getResourceString(R.string.qrcode_generate_activity_generate_hint1));
        }else if(QrSchemeUtils.isGroupScheme(this.scheme)){
            // A group the provider cannot find leaves the name and description empty, but the
            // title, hint and QR are still set.
            GroupEntity group = MyApplication.getInstance().getAppComponent().getGroupsProvider().findGroup(this.targetId);
            if(group != null){
                nickNameView.setText(group.getG_name());
                descView.setText(ArrayUtil.getFormattedString(this.getThisActivity(),
                        R.string.qrcode_generate_activity_group_create_since, group.getCreate_time()));
            }
            qrLogoLayout.setVisibility(View.GONE);
            setTitle(getResourceString(R.string.qrcode_generate_activity_title2));
            bottomDescView.setText(getResourceString(R.string.qrcode_generate_activity_generate_hint2));
        }else{
			// Any scheme that is neither a user nor a group scheme ends here. The dialog's OK
			// finishes the activity, and the return skips QR encoding.
			new AlertDialogs.AlertDialogBuilder(this)
					.setTitle(getResources().getString(R.string.general_error))
					.setMessage("无效的scheme"+ "FromIntent=" + this.scheme)
					.setPositiveButton(getResources().getString(R.string.general_ok),
							(dialog, which) -> getThisActivity().finish()).show();
			return;
		}

		// Group content embeds the uid of getAppComponent().getLocalUserInfo(), or "" when it is null; other schemes
		// encode the scheme plus targetId. The 230 dp size becomes 690 px at density 3.0. Encoding
		// errors are only logged and leave the image empty.
		try{
			// 要被编码的二维码内容
			String qrText = QrSchemeUtils.isGroupScheme(this.scheme)? QrSchemeUtils.buildGroupQrContent(this.targetId,this.getAppComponent().getLocalUserInfo()!=null?this.getAppComponent().getLocalUserInfo().getUser_uid():""): QrSchemeUtils.buildQrContent(this.scheme, this.targetId);
			// 生成二维码图片
			Bitmap qrCode = CodeUtils.createQRCode(qrText, WidgetUtils.dipToPx(this,230), null);
			// 画图显示
			if(qrCode != null) {
				// A null bitmap leaves the QR view unchanged.
				qrView.setImageBitmap(qrCode);
			}
		}catch (Exception e){
			Log.w(TAG, e);
		}
	}

    @Override
	protected void parseIntent() {
    	// The list must hold at least two entries, with the scheme at index 0 and the target id at
    	// index 1; a shorter list throws IndexOutOfBoundsException.
    	ArrayList<String> data = ActivityIntents.parseQrCodeArgs(this.getIntent());

		// 从intent中读取schemeFromIntent
    	this.scheme = data.get(0);
		// 从intent中读取targetId
    	this.targetId = data.get(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with data for request 1018 is handled. That is the code
        // QRCodeScanActivity.requestCameraScan starts the scanner with, and the decoded text then
        // goes through the shared scan routing.
        if(resultCode == RESULT_OK && data != null)
        {
			// 从扫一扫界面返回的扫码结果
        	if(requestCode == 1018)
        	{
				// 扫描结果字符串
        		String result = CameraScan.parseScanResult(data);
        		Log.v(TAG, "2维码扫码结果："+result);
				QRCodeScanActivity.handleScanResult(this, result);
        	}
        }
	}

    @Override
	protected void initListeners() {
		// 导航条右侧的按钮的事件监听
		moreButton.setOnClickListener(v -> showMenu());
	}

    @Override
	protected void initViews(Bundle savedInstanceState) {
        this.titleBarId = R.id.qrcode_generate_activity_titleBar;
        this.setContentView(R.layout.qrcode_generate_activity);
        
        // 导航条右侧的按钮
        moreButton= this.getTitleBar().addRightButton(R.drawable.common_title_btn_more);

        // 容器
		contentLayout = (ViewGroup) findViewById(R.id.qrcode_generate_activity_contentLayout);
        // 设置自己昵称
		nickNameView = (TextView) findViewById(R.id.qrcode_generate_activity_nickNameView);
        // 性别图标
		sexView = (ImageView) findViewById(R.id.qrcode_generate_activity_sexView);
        // 描述
		descView = (TextView) findViewById(R.id.qrcode_generate_activity_descView);


        // 显示大图头像
		avatarView = (ImageView) findViewById(R.id.qrcode_generate_activity_adavarIv);
		avatarLogoView = (ImageView) findViewById(R.id.qrcode_generate_activity_avartarLogoIv);
		qrView = (ImageView) findViewById(R.id.qrcode_generate_activity_qrIv);
		bottomDescView = (TextView) findViewById(R.id.qrcode_generate_activity_qrBottomDescTv);
		qrLogoLayout = (View) findViewById(R.id.qrcode_generate_activity_qrLogoLayout);

		// refreshInfo and loadAvatars both read scheme and targetId, which only parseIntent
		// assigns, so they depend on it having already run.
		this.refreshInfo();

        loadAvatars();
    }

	/**
	 * 显示头像和2维码中间logo
	 */
	public void loadAvatars() {
		// 如果是用户
    	if(QrSchemeUtils.isUserScheme(this.scheme))
    	{
    		// 当前要显示的用户
    		UserEntity user = this.getAppComponent().getLocalUserInfo();
			// Loads only when a local user exists with a non-empty avatar file name; otherwise the
			// layout's default images stay. The large view and the logo view each get their own
			// load with different parameters.
			if(user != null && !StringUtils.isEmpty(user.getUserAvatarFileName(),true)) {
				AvatarLoader.loadAvatar(this, user.getUser_uid(), user.getUserAvatarFileName(), this.avatarView, 35, R.drawable.default_avatar_yuan_70_3x, false, false);
				AvatarLoader.loadAvatar(this, user.getUser_uid(), user.getUserAvatarFileName(), this.avatarLogoView, 7, R.drawable.default_avatar_for_contact_40dp_21pxround, false, false);
			}
		}
    	else if(QrSchemeUtils.isGroupScheme(this.scheme))
    	{
			// Groups load only the large avatar, keyed by targetId; refreshInfo hides qrLogoLayout
			// for groups.
			AvatarLoader.loadGroupAvatar(Glide.with(this), this.targetId,  this.avatarView, 7, false, -1);
    	}
	}

	/** 显示菜单popup */
    public void showMenu()
    {
    	// The popup is dismissed before any action is taken. A click whose id is neither save nor
    	// scan only dismisses it.
    	View.OnClickListener l = v -> {
			menuPopup.dismiss();

			int id = v.getId();
			// 保存到相册按钮事件
			if(id == R.id.qrcode_generator_activity_popmenu_dialog_btn_save) {
				saveQrToAlbum();
			}else if(id == R.id.qrcode_generator_activity_popmenu_dialog_btn_scan) {
				//跳转到扫一扫界面
				QRCodeScanActivity.requestCameraScan(getThisActivity());
			}
        };
        menuPopup = new GenerateMenuPopup(this, l);
    	//菜单弹出的位置为Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
    	menuPopup.showAtLocation((View) findViewById(R.id.qrcode_generate_activity_MainLL), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
