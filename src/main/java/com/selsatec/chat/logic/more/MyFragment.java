/*
 * Runs the settings screen: user card, sound toggle, help, about, version check and logout.
 * createView inflates the layout, binds every widget and sets the sound checkbox from SharedPrefs.
 * initViews then attaches listeners to those fields, and onResume refreshes the user and version
 * text each time the screen returns. The version button runs VersionCheckTask, which queries the
 * server in the background, parses the reply and offers an APK download through ApkDownloader when
 * an update exists.
 */
package com.selsatec.chat.logic.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.BaseFragment;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.common.dto.AutoUpdateInfoFromServer;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import app.util.AppRestarter;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

import app.common.ApkDownloader;

import chattask.UserProfileLauncher;

/**
 * 更多界面（包括：用户详细信息界面、系统关于界面）。
 */
public class MyFragment extends BaseFragment {
	private final static String TAG = "MyFragment";

	// 用户资料按钮
	private ViewGroup userInfoBtn = null;
	// 保存登录名按钮
	private Button recordLoginBtn = null;

	// 开启声音的切换开关
    private CheckBox toneSwitch = null;

	// 退出按钮
	private Button exitBtn = null;
	// 关于按钮
	private Button aboutBtn = null;
	// 帮助按钮
	private Button helpBtn = null;
	// 客户端当前版本按钮
	private Button versionBtn = null;

	// 头像查看按钮
	private ImageView avatarView =null;


	/**
	 * 刷新当前用户信息的显示（昵称、Chat ID、版本号、头像）.
	 */
	private void refreshUserInfo() {
		// Every exception during the refresh is caught and logged as a warning, so a failure
		// leaves the screen as it was instead of crashing.
		try {
			UserEntity cui = getCurrentUser();
			// 当前用户信息的刷新
			if(cui != null) {
                ((TextView) getView().findViewById(R.id.main_more_settings_currentUserInfoView))
                        .setText(cui.getNickname());
                ((TextView) getView().findViewById(R.id.main_more_settings_kchatIdView))
                        .setText("Chat ID: " + cui.getUser_uid());
            }
			// 当前版本号信息的刷新
            ((TextView) getView().findViewById(R.id.main_more_settings_currentVersionInfoView))
                    .setText(AppRestarter.getAppVersionName()
                            + "(" + AppRestarter.getAppVersionCode() + ")");

            // The avatar is loaded for this fragment into avatarView, with
            // default_avatar_yuan_60_3x as the fallback drawable.
            AvatarLoader.loadAvatarForFragment(
                    this, cui.getUser_uid(), cui.getUserAvatarFileName(), avatarView
                    , 30, R.drawable.default_avatar_yuan_60_3x
                    , false, false);
		}
		catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * 版本检测异步线程.
	 */
	protected class VersionCheckTask extends LoadingAsyncTask {
		public VersionCheckTask() {
            // The superclass receives the host activity and the loading message it shows while the
            // check runs.
            super(getActivity(), getString2(R.string.main_more_version_check_loading));
		}

		@Override
		protected DataFromServer doInBackgroundImpl(Object... paramParams) {
			// 向服务器查询版本更新信息
			return HttpRestHelper.queryAutoUpdateInfo(AppRestarter.getAppVersionCode() + "");
		}

		@Override
		protected void handleResult(final Object pDataFromServer) {
            // The fragment may have been detached before the result arrives, and every dialog
            // below needs a live activity, so processing stops here.
            if (getActivity() == null){
            	Log.w(TAG, "getActivity() == null，VersionCheckAsyncTask.onPostExecuteImpl(..)无法继续!");
            	return;
            }

			// Only a String reply is parsed as update info; any other result, including null, is
			// logged as an error.
			if (pDataFromServer instanceof String) {
				String ss = (String) pDataFromServer;
				// 解析服务器返回的自动更新信息
				final AutoUpdateInfoFromServer updateInfo = HttpRestHelper.parseAutoUpdateInfo(ss);

				// 有新版本！
				if(updateInfo.isNeedUpdate()) {
					android.util.Log.d("MoreActivity"
							, "isNeedUpdate?" + updateInfo.isNeedUpdate()
							+ ",getLatestClientAPKVercionCode="
							+ updateInfo.getLatestClientAPKVercionCode()
							+ ",getLatestClientAPKFileSize="
							+ updateInfo.getLatestClientAPKFileSize()
									+ ",getLatestClientAPKURL"
									+ updateInfo.getLatestClientAPKURL());

					// The positive button downloads the APK with the server's version code, file
					// size and URL. The negative button has no listener, so it only dismisses the
					// dialog.
					new AlertDialogs.AlertDialogBuilder(getActivity())
							.setTitle(getString2(R.string.login_form_have_latest_version))
							.setMessage(getString2(R.string.login_form_have_latest_version_descrption))
							.setPositiveButton(getString2(R.string.login_form_have_latest_version_update_now), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
						        	ApkDownloader ad  = new ApkDownloader(getActivity(),
						        			updateInfo.getLatestClientAPKVercionCode(),
						        			updateInfo.getLatestClientAPKFileSize(),
                                            updateInfo.getLatestClientAPKURL());
						        	// A failure to start the download is reported with an error
						        	// toast and a log entry, not rethrown.
						        	try {
                                        ad.startDownload();
                                    }
						        	catch (Exception e) {
                                        WidgetUtils.showToast(getActivity()
                                                , getString2(R.string.login_form_version_error)
                                                , WidgetUtils.ToastType.ERROR);
										android.util.Log.d("MoreActivity"
                                                , "新版检查和下载时遇到错误，" + e.getMessage() , e);
									}

								}
							}).setNegativeButton(getString2(R.string.login_form_have_latest_version_ignore), null).show();
				}
				// 没有新版本
				else {
					// When no update is needed, a simple confirmation dialog says the client is
					// already the latest version.
					new AlertDialogs.AlertDialogBuilder(getActivity())
                            .setTitle(R.string.general_prompt)
							.setMessage(R.string.main_more_version_check_is_latest)
                            .setPositiveButton(R.string.general_ok, null).show();
				}
			} else {
				Log.e(TAG, "服务端返回了无效的登陆反馈信息，result=" + pDataFromServer);
			}
		}
	}

	@Override
	protected void initViews() {
       // Opens the current user's profile page; when there is no current user, the tap does
       // nothing.
       avatarView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               UserEntity currentUser = getCurrentUser();
               if (currentUser != null) {
                   UserProfileLauncher.openUserPage(getActivity(),
                           currentUser.getUser_uid(), null);
               }
           }
       });
		// 用户资料按钮
        userInfoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent i = new Intent(getContext(), UserActivity.class);
				// Request code 1 is the value onActivityResult checks for when the user screen
				// returns.
				startActivityForResult(i, 1);
			}
		});

		// 退出系统
        exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                new AlertDialogs.AlertDialogBuilder(getContext())
                        .setTitle(getString2(R.string.general_are_u_sure))
                        .setMessage(getString2(R.string.main_more_msg_tone_exit_to_login))
						.setPositiveButton(getString2(R.string.general_ok), new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
                                // Logout and restart happen only after the user confirms in this
                                // dialog; cancel just closes it.
                                AppRestarter
                                        .logoutAndRestart(getActivity());
							}
						})
						.setNegativeButton(getString2(R.string.general_cancel), null)
						.show();
			}
		});

		// "关于"按钮
        aboutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
                Intent i = new Intent(getContext(), AboutActivity.class);
				startActivity(i);
			}
		});

		// 保存登录名按钮
        recordLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Toggling the checkbox fires the change listener below, so both the row and the
                // checkbox save and announce the sound setting the same way.
                toneSwitch.setChecked(!toneSwitch.isChecked());
			}
		});

		// 声音开关状态变化
        toneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean soundEnabled) {
                // The new sound setting is saved first, then a toast names the new state.
                SharedPrefs.setAppSoundEnabled(getActivity(), soundEnabled);
                WidgetUtils.
                        showToast(getActivity()
								, getString2(soundEnabled ?
                                        R.string.main_more_msg_tone_opend_hint :
                                        R.string.main_more_msg_tone_closed_hint),
										WidgetUtils.ToastType.OK);
			}
		});

		// 帮助按钮
        helpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                startActivity(ActivityIntents
                        .createHelpIntent(getActivity(), 0, true));
			}
		});

		// 客户端当前版本按钮
        versionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // A new task is created on every click because an AsyncTask instance can run only
                // once.
                new VersionCheckTask().execute();
			}
		});
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any non-OK result returns early, which also skips the superclass call below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 1:
            // Returning from UserActivity with RESULT_OK fetches the current user here. The
            // on-screen refresh itself comes from onResume.
            getCurrentUser();
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
    public void onResume() {
        super.onResume();
		// 刷新当前用户信息的显示
        refreshUserInfo();
	}

	/**
	 * 创建并初始化界面视图。
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		// Inflated with attachToRoot false so the fragment machinery adds the returned view
		// itself.
		View r = inflater.inflate(R.layout.main_my_fragment, container,false);
		userInfoBtn = (ViewGroup) r.findViewById(R.id.main_more_settings_currentUserBtn);
		toneSwitch = (CheckBox) r.findViewById(R.id.sms_block_info_switch);

		recordLoginBtn = (Button) r.findViewById(R.id.main_more_settings_recordLoginNameBtn);

		exitBtn = (Button) r.findViewById(R.id.main_more_settings_exitSystemBtn);
		aboutBtn = (Button)r.findViewById(R.id.main_more_settings_aboutBtn);
		helpBtn = (Button)r.findViewById(R.id.main_more_settings_helpBtn);

		// 增加头像查看
		avatarView = (ImageView) r.findViewById(R.id.main_more_settings_avatarView);

		versionBtn = (Button)r.findViewById(R.id.main_more_settings_currentVersionBtn);

		// The checkbox is set before initViews attaches its listener, since initViews needs these
		// fields, so restoring the saved state neither saves again nor shows a toast.
		toneSwitch.setChecked(SharedPrefs.isAppSoundEnabled(getContext()));

		return r;
	}
}
