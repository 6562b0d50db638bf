/*
 * Shows and edits the signed-in user's profile screen. initViews takes the local user from the app
 * component, fills the text views and the NEW badges, and starts the avatar load and the photo and
 * voice count query. Each edit dialog wired in initListeners sends an UpdateUserTask whose first
 * argument selects the request. On success, handleResult writes the new values into the same user
 * object and calls refreshUserInfo again. Results from the photo and voice screens (request codes
 * 1 and 2) update the counts, and every other result goes to the ActivityResultHandler.
 */
package com.selsatec.chat.logic.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.cache.AvatarLoader;
import com.selsatec.chat.logic.profile.ProfileHelper;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromServer;

import launcher.ChatLauncher;

import java.lang.reflect.Field;

import app.intent.ActivityIntents;
import app.intent.CommonUtil;
import app.intent.SharedPrefs;
import util.StringUtils;

public class UserActivity extends DataLoadableActivity
{
	private static final String TAG = UserActivity.class.getSimpleName();
	
	private TextView nameText=null;
	private TextView uidText=null;
	private TextView emailText=null;
	private TextView sexText = null;
	private Button changePasswordButton = null;
	private Button nicknameButton = null;
	private Button qrCodeButton = null;
	private Button genderButton = null;
	private Button whatsUpButton = null;
	private Button otherCaptionButton = null;
	private TextView whatsUpText = null;
	private TextView otherCaptionText = null;
	private Button photosButton = null;
	private TextView photosCountText = null;
	private Button voicesButton = null;
	private TextView voicesCountText = null;
	private ImageView avatarView = null;
	
	/**
	 * The one profile object every dialog and task reads and writes; it is taken from the app
	 * component in initViews and may be null, so most paths check it first.
	 */
	private UserEntity user = null;
	
	/**
	 * Built in initViews; onActivityResult hands it every request code other than 1 and 2.
	 */
	private ActivityResultHandler resultHandler = null;
	
	public void loadAvatar()
	{
		// With no user, nothing is loaded and the view keeps whatever image the layout gives it.
		if(user != null)
		{
			// Looks the avatar view up again by the same id that initViews stores in avatarView,
			// and passes the user's uid and avatar file name along with a default drawable.
			AvatarLoader.loadAvatar(this, user.getUser_uid()
					, user.getUserAvatarFileName()
					, (ImageView) findViewById(R.id
							.main_more_settings_avatarView)
					, 30
					, R.drawable.default_avatar_yuan_60_3x
					, false
					, false);
		}
	}

	private void setDialogShowing(DialogInterface dialog
			, boolean show)
	{
		try
		{
			// Reflection on the dialog's superclass reaches its private mShowing flag. Callers
			// pass false to keep the password dialog open after a failed check and true to let it
			// close. If the field is missing or inaccessible, the exception is only logged and the
			// dialog keeps its normal behaviour.
			Field dialogField = dialog.getClass()
					.getSuperclass()
					.getDeclaredField("mShowing");//父类的mShowing变量
			dialogField.setAccessible(true);
			dialogField.set(dialog, show);
		} catch (Exception e)
		{
			Log.w(TAG, e.getMessage(), e);
		}
	}
	
	
	private boolean validatePasswords(TextView txtOld, TextView txtNew, TextView txtRepeatNew){
		// The checks run in a fixed order and stop at the first failure, so only one problem is
		// flagged per click. The values are not trimmed, so spaces count as characters.
		String oldPass = String.valueOf(txtOld.getText());
		String newPass = String.valueOf(txtNew.getText());
		String newPassRepeat = String.valueOf(txtRepeatNew.getText());
				
		if( StringUtils.isEmpty(oldPass) )
		{
			txtOld.setError(getResourceString(R.string.user_info_update_user_psw_invalid_hint1));
			return false;
		}
		
		if( StringUtils.isEmpty(newPass) )
		{
			txtNew.setError(getResourceString(R.string.user_info_update_user_psw_invalid_hint2));
			return false;
		}
		if( StringUtils.isEmpty(newPassRepeat) )
		{
			txtRepeatNew.setError(getResourceString(R.string.user_info_update_user_psw_invalid_hint3));
			return false;
		}
 
		// This is the only case that marks two fields, because the two new entries differ from
		// each other.
		if(!newPass.equals(newPassRepeat))
		{
			int resId = R.string.user_info_update_user_psw_new_psw_not_equal;
			txtNew.setError(getResourceString(resId));
			txtRepeatNew.setError(getResourceString(resId));
			return false;
		}
		
		// 密码长度起码6位
		if(newPass.length() < 6){
			txtNew.setError( getResourceString(R.string.user_info_update_user_psw_length));
			return false;
		}
		
		// 原密码与新密码不能相同
		if(oldPass.equals(newPass)){
			txtNew.setError(getResourceString(R.string.user_info_update_user_psw_old_equal_new));
			return false;
		}
		
		return true;
	}
	
	
	private void loadProfileCounts()
	{
		// An anonymous subclass routes each count back to the matching setter. Callers must ensure
		// user is non-null, which refreshUserInfo does.
		ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask at = 
				new ProfileHelper.QueryPhotosAndPVoiceCountAsyncTask(
						this, user.getUser_uid())
		{
			@Override
			protected void onPVoicesCountLoaded(int voicesCount)
			{
				UserActivity.this.setVoiceCount(voicesCount);
			}
			
			@Override
			protected void onPhotosCountLoaded(int photosCount)
			{
				UserActivity.this.setPhotoCount(photosCount);
			}
		};
		at.execute();
	}

	private void refreshUserInfo()
	{
		Log.e(TAG, "----> u="+user);
		if(user != null)
		{
			Log.e(TAG, "----> u is not null");
			nameText.setText(user.getNickname());			
			uidText.setText(user.getUser_uid());
			emailText.setText(user.getUser_mail());		
			sexText.setText(getResourceString(user.isMan() ? R.string.user_info_sex_male : R.string.user_info_sex_female));
			
	
			// When isEmpty(..., true) holds for the stored text, a hint string is shown in its
			// place; the description line below follows the same rule.
			whatsUpText.setText(StringUtils.isEmpty(user.getWhatsUp(), true) ? 
					getResourceString(R.string.user_info_what_s_up_enter_hint) : user.getWhatsUp());
			
			otherCaptionText.setText(StringUtils.isEmpty(user.getUserDesc(), true) ? 
					getResourceString(R.string.user_info_other_caption_hint) : user.getUserDesc());
			
			Log.e(TAG, "----> u.getUserAvatarFileName="
					+user.getUserAvatarFileName()
					+", isNull?"+(user.getUserAvatarFileName()==null));
			
			if(StringUtils.isEmpty(user.getUserAvatarFileName()))
			{
				Log.e(TAG, "----> u.isMan?"+user.isMan());
			}
			
			// The photo and voice counts are queried again on each refresh, including every
			// refresh after a successful profile update.
			loadProfileCounts();
		}
	}
	
	private void updateNewFlags()
	{
		final View photoNewView = findViewById(R.id.user_info_photos_viewNewFlag);
		final View voiceNewView = findViewById(R.id.user_info_voices_viewNewFlag);
		
		// The pref defaults to true, so the badge shows until the photos button is first clicked,
		// which stores false.
		if(SharedPrefs.getBooleanPref(
				this, "__my_profile_photo_new__", true))
			photoNewView.setVisibility(View.VISIBLE);
		else
			photoNewView.setVisibility(View.GONE);
		
		if(SharedPrefs.getBooleanPref(
				this, "__my_profile_voice_new__", true))
			voiceNewView.setVisibility(View.VISIBLE);
		else
			voiceNewView.setVisibility(View.GONE);
	}
	
	
	private void setVoiceCount(int voicesCount)
	{
		// Zero or any negative count hides the number rather than showing "0".
		if(voicesCount > 0)
		{
			voicesCountText.setVisibility(View.VISIBLE);
			voicesCountText.setText(String.valueOf(voicesCount));
		}
		else
		{
			voicesCountText.setVisibility(View.GONE);
		}
	}
	
	private void setPhotoCount(int photosCount)
	{
		if(photosCount > 0)
		{
			photosCountText.setVisibility(View.VISIBLE);
			photosCountText.setText(String.valueOf(photosCount));
		}
		else
		{
			photosCountText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish()
	{
		// The result is OK whether or not anything was changed on this screen.
		setResult(RESULT_OK);

		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1：个人相册，2：个人语音
		if(requestCode == 1
				|| requestCode == 2)
		{
			if(resultCode == RESULT_OK)
			{
				// The count travels in the "__current_count_" extra. A missing key reads as 0,
				// which hides the count.
				Bundle extraMap = data.getExtras();
				if(extraMap != null)
				{
					int count = extraMap.getInt("__current_count_");
					
					if(requestCode == 1)
					{
						photosCountText.setText(String.valueOf(count));
						
						setPhotoCount(count);
					}
					else if(requestCode == 2)
					{
						voicesCountText.setText(String.valueOf(count));
						
						setVoiceCount(count);
					}
				}
			}

			// Codes 1 and 2 return here even when the result is not OK, so they never reach
			// resultHandler.
			return;
		}
		
		// resultHandler is assigned in initViews, so this relies on initViews having run.
		resultHandler.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initListeners()
	{
		final UserActivity _this = this;
		
		/**
		 * 点击用户头像，显示大图的监听器.
		 */
		avatarView.setOnClickListener((e)->
		{
			// Reads a fresh local user from the app component rather than the user field to pick
			// the uid for the large avatar.
			UserEntity localUser = getAppComponent().getLocalUserInfo();
			if( localUser != null )
			{
				ChatLauncher.showBigAvatar(getThisActivity(), localUser.getUser_uid(), null);
			}			
		});
		
		qrCodeButton.setOnClickListener((e)->
		{
			// A null intent means no screen is opened.
			Intent intent = ActivityIntents.createMyQrIntent(getThisActivity());
			if( intent != null )
				startActivity(intent);   
		});
		
		nicknameButton.setOnClickListener((v)->
		{
			// Each click inflates a new form, so earlier edits are not kept between openings.
			View viewNick = getLayoutInflater().inflate(R.layout.user_info_update_user_nickname, (ViewGroup) findViewById(R.id.user_info_update_user_nickname_LL));
			final EditText name = (EditText) viewNick.findViewById(R.id.user_info_update_user_nicknameView);
			name.setText(user == null ? "" : user.getNickname());
			WidgetUtils.moveCursorToEnd(name, true);

			AlertDialogs.AlertDialogBuilder nickBuilder = new AlertDialogs.AlertDialogBuilder(_this)
					.setTitle(getResourceString(R.string.user_info_update_nick_name_title)).setView(viewNick).setPositiveButton(
							getResourceString(R.string.general_save), (dialog, which)->
			{
				// The emptiness check uses the raw text, but the comparison below uses the trimmed
				// text. Example: stored "Ann", input "Ann " trims to "Ann", so no request is sent.
				// Input "Bob" sends type 0 with the untrimmed text.
				if (!StringUtils.isEmpty(name.getText().toString()))
				{
					// Type 0 carries nickname and sex together, so the current sex is sent
					// unchanged with the new nickname.
					if (user != null && !user.getNickname().equals(name.getText().toString().trim()))

						new UpdateUserTask().execute(0, name.getText().toString(), user.getUser_sex(), user.getUser_uid());

				} else
				{
					Toast.makeText(_this, R.string.user_info_update_nick_name_validate, Toast.LENGTH_LONG).show();
				}
			});				
					
			nickBuilder.setNegativeButton(
					getResourceString(R.string.general_cancel), null).show();
		});
		
		
		whatsUpButton.setOnClickListener((v)->
		{
			View viewWhatsUp = getLayoutInflater().inflate(
					R.layout.user_info_update_whatsup, (ViewGroup) findViewById(R.id.user_info_update_what_s_up_LL));
			EditText what = (EditText) viewWhatsUp.findViewById(
					R.id.user_info_update_whatsupView);
			
			TextView whatsUpCountTxt = (TextView) viewWhatsUp.findViewById(
					R.id.user_info_other_whatsup_form_moreDescLengthCountView);
			// The counter is bound before setText, so it already reflects the stored text when the
			// dialog opens.
			WidgetUtils.bindTextLengthCounter(what, whatsUpCountTxt);
			
			what.setText(user == null ? "" : user.getWhatsUp());
			WidgetUtils.moveCursorToEnd(what, true);
			what.requestFocus();
			
			AlertDialogs.AlertDialogBuilder whatsUpBuilder = new AlertDialogs
					.AlertDialogBuilder(_this)
					.setTitle(getResourceString(R.string.user_info_what_s_up)).setView(viewWhatsUp)
					.setIcon(R.drawable.user_info_edit_icon_whatsup)
					.setPositiveButton(getResourceString(R.string.general_save), (dialog, which)->
			{
				// A request is sent only when the trimmed input differs from the stored value. A
				// null stored value counts as empty.
				if(!(user.getWhatsUp() == null ? "" : user.getWhatsUp()).equals(what.getText().toString().trim()))
				{
					// The untrimmed text is sent and, on success, stored on the user as is.
					new UpdateUserTask().execute(2, what.getText().toString(), user.getUser_uid());
				}
			});
			
			whatsUpBuilder.setNegativeButton(getResourceString(R.string.general_cancel), null).show();
		});
		
		otherCaptionButton.setOnClickListener((v)->
		{
			View viewCaption = getLayoutInflater().inflate(
					R.layout.user_info_update_othercaption, (ViewGroup) findViewById(R.id.user_info_update_othercaption_LL));
			EditText othercaption = (EditText) viewCaption.findViewById(
					R.id.user_info_update_othercaptionView);
			
			final TextView whatsUpCountTxt = (TextView) viewCaption.findViewById(
					R.id.user_info_other_caption_form_moreDescLengthCountView);
			// The counter is bound before setText, as in the whatsUp dialog.
			WidgetUtils.bindTextLengthCounter(othercaption, whatsUpCountTxt);
			
			othercaption.setText(user == null ? "" : user.getUserDesc());
			WidgetUtils.moveCursorToEnd(othercaption, true);
			
			AlertDialogs.AlertDialogBuilder otherCaptionBuilder 
					= new AlertDialogs.AlertDialogBuilder(_this)
					.setTitle(getResourceString(R.string.user_info_other_caption))
					.setIcon(R.drawable.user_info_edit_icon_othercaption)
					.setView(viewCaption)
					.setPositiveButton(getResourceString(R.string.general_save), (dialog, which)->
			{
				String oldUserDesc = user.getUserDesc();
				// Same rule as whatsUp: a null description on the user counts as empty.
				if(!(oldUserDesc == null ? "" : oldUserDesc).equals(othercaption.getText().toString().trim()))
				{
					// Type 3 request: args are [3, description, uid], matching doInBackgroundImpl.
					new UpdateUserTask().execute(3, 
							othercaption.getText().toString()
							, user.getUser_uid());
				}
			});
			
			otherCaptionBuilder.setNegativeButton(
					getResourceString(R.string.general_cancel), null).show();
		});
		
		
		
		
		genderButton.setOnClickListener((v)->
		{
			View viewGender = getLayoutInflater().inflate(
					R.layout.user_info_update_gender, (RadioGroup) findViewById(R.id.user_info_update_gender_radio_group));
			final RadioButton male = (RadioButton) viewGender.findViewById(R.id.user_info_update_gender_male);
			final RadioButton female = (RadioButton) viewGender.findViewById(R.id.user_info_update_gender_female);
			// A null user starts with female checked.
			if(user != null && user.isMan()){
				male.setChecked(true);
			}else{
				female.setChecked(true);
			}

			AlertDialogs.AlertDialogBuilder genderBuilder 
					= new AlertDialogs.AlertDialogBuilder(_this)
					.setTitle(getResourceString(R.string.user_info_update_gender_title))
					.setIcon(R.drawable.user_info_edit_icon_sex)
					.setView(viewGender)
					.setPositiveButton(getResourceString(R.string.general_save), (dialog, which)->
			{
				//原为男性且仍选男性，则不保存
				if(user == null || (user.isMan() && male.isChecked())) return;
				//否则保存
				new UpdateUserTask().execute(0, user.getNickname()
						, male.isChecked()?"1":"0", user.getUser_uid());
			});
			
			genderBuilder.setNegativeButton(
					getResourceString(R.string.general_cancel), null).show();
		});
		
		
		changePasswordButton.setOnClickListener((e)->
		{
			View viewPsw = getLayoutInflater().inflate(
					R.layout.user_info_update_user_psw, 
					(ViewGroup) findViewById(R.id.user_info_update_user_psw_LL));
			final EditText oldPsw = (EditText) viewPsw.findViewById(
					R.id.user_info_update_user_psw_old_psw);
			final EditText newPsw = (EditText) viewPsw.findViewById(
					R.id.user_info_update_user_psw_new_psw);
			final EditText rNewPsw = (EditText) viewPsw.findViewById(
					R.id.user_info_update_user_psw_repeat_new_psw);		
			
			// The fields start empty on each opening, so no earlier password text is kept.
			oldPsw.setText("");
			newPsw.setText("");
			rNewPsw.setText("");

			
			AlertDialogs.AlertDialogBuilder pswBuilder = new AlertDialogs.AlertDialogBuilder(_this).setTitle(
					getResourceString(R.string.user_info_update_psw_title)).setView(viewPsw).setPositiveButton(
							getResourceString(R.string.general_save), (dialog, which)->
			{
				// On failure, validatePasswords has already set the field errors that the
				// still-open dialog shows.
				if (validatePasswords(oldPsw, newPsw, rNewPsw))
				{
					String pswNew = String.valueOf(
							newPsw.getText());
					String pswOld = String.valueOf(oldPsw
							.getText());
					// A null user sends nothing, but the dialog still closes.
					if (user != null)
						new UpdateUserTask().execute(1, 
							pswOld, pswNew, user.getUser_uid());
					
					// Restore the flag so the dialog closes after this click.
					setDialogShowing(dialog, true);
				} else
				{
					setDialogShowing(dialog, false); // 设置弹出窗不消失
				}
			});
			
			pswBuilder.setNegativeButton(
					getResourceString(R.string.general_cancel),
					(dialog, which)->
			{
				// Cancel resets the flag so a dialog held open by a failed check can close.
				setDialogShowing(dialog, true); // 设置弹出窗消失
			}).show();
		});
		
		
		photosButton.setOnClickListener((v)->
		{
			if(user != null)
			{
				// Request code 1 matches the photo branch in onActivityResult, which reads the
				// returned count.
				startActivityForResult(ActivityIntents
						.createPhotosViewIntent(
						this, user.getUser_uid(), true)
						, 1);
			}
			
			//不再显示NEW标志了
			SharedPrefs.putBooleanPref(this
					, "__my_profile_photo_new__", false);
			updateNewFlags();
		});
		
		
		voicesButton.setOnClickListener((v)->
		{
			if(user != null)
			{
				// Request code 2 matches the voice branch in onActivityResult.
				startActivityForResult(ActivityIntents.createPVoiceViewIntent(
						this, user.getUser_uid(), true)
						, 2);
			}
			
			//不再显示NEW标志了
			SharedPrefs.putBooleanPref(this
					, "__my_profile_voice_new__", false);
			updateNewFlags();
		});
		
		// The base listeners are installed after this screen's own.
		super.initListeners();
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		// The title bar id is assigned before setContentView.
		this.titleBarId = R.id.user_info_title_bar;
		setContentView(R.layout.user_info);
		nameText = (TextView) this.findViewById(R.id.user_info_name_text);
		uidText = (TextView) this.findViewById(R.id.user_info_uid_text);
		emailText = (TextView) this.findViewById(R.id.user_info_email_text);
		sexText = (TextView) this.findViewById(R.id.user_info_sex_text);
		changePasswordButton = (Button) this
				.findViewById(R.id.user_info_update_psw_btn);
		whatsUpText = (TextView) this.findViewById(R.id.user_info_update_whatsup_text);
		otherCaptionText = (TextView) this.findViewById(R.id.user_info_update_othercaption_text);
		photosCountText = (TextView) this.findViewById(R.id.user_info_photos_count);
		voicesCountText = (TextView) this.findViewById(R.id.user_info_voices_count);
		
		avatarView = (ImageView) this.findViewById(R.id
				.main_more_settings_avatarView);
		
		nicknameButton = (Button) findViewById(R.id.user_info_nick_nameBtn);
		qrCodeButton = (Button) findViewById(R.id.user_info_other_qrcodeBtn);
		genderButton = (Button) findViewById(R.id.user_info_sexBtn);
		whatsUpButton = (Button) this.findViewById(R.id.user_info_what_s_up_btn);
		otherCaptionButton = (Button) this.findViewById(R.id.user_info_other_captionBtn);
		photosButton = (Button) this.findViewById(R.id.user_info_photosBtn);
		voicesButton = (Button) this.findViewById(R.id.user_info_profilevoicesBtn);
		
		setTitle(R.string.user_info_title);
		// Auto load is turned off; requestData returns null and this screen gets its data from the
		// app component instead.
		this.setAutoLoad(false);		
			
		// Every view lookup above must finish before this point, because refreshUserInfo and
		// updateNewFlags write straight into those views.
		user = MyApplication.from(this).getAppComponent().getLocalUserInfo();
		
		//更新是否为新的图片或语音.
		updateNewFlags();
		
		refreshUserInfo();
		
		resultHandler = new ActivityResultHandler(this, findViewById(R.id
					.user_info_MainLL));
		
		// Runs last, after user is set; with a null user it does nothing.
		loadAvatar();
	}
	
	@Override
	protected DataFromServer requestData(String... args)
	{
		return null;//do nothing now
	}

	@Override
	protected void onDataLoaded(Object out)
	{
		//do nothing
	}
	
	//=====================================================================
	/**
	 * 请求来更改用户信息或密码
	 * args: int requestType, ... parameters <br>
	 * 注意：更改密码请用{@link HttpRestHelper#submitUpdatePassword(String, String, String)}。
	 */
	protected class UpdateUserTask extends LoadingAsyncTask
	{
		//---------变量区-------------
		private int requestType = 0;
		/**
		 * requestType and args are saved in doInBackgroundImpl so handleResult can pick the
		 * message and copy the submitted values into user. Argument layouts by type: 0 is [0,
		 * nickname, sex, uid]; 1 is [1, oldPassword, newPassword, uid]; 2 is [2, whatsUp, uid]; 3
		 * is [3, userDesc, uid].
		 */
		private Object[] args = null;
		
		public UpdateUserTask()
		{
			super(UserActivity.this, 
					UserActivity.this.getResourceString(R.string.general_submitting));
		}

		@Override
		protected DataFromServer doInBackgroundImpl(Object... args)
		{
			this.args = args;
			
			// The first argument must be a boxed Integer. Any type other than 0 to 3 falls through
			// to return null.
			requestType = (int)args[0];
			if(requestType == 1)
			{
				return HttpRestHelper.submitUpdatePassword(
						(String)args[1]//oldPsw
						, (String)args[2]//newPsw
						, (String)args[3]//userUid
						);
			}
			else if(requestType == 0)
			{
				return HttpRestHelper.submitUpdateNicknameAndSex(
						(String)args[1]//nickname
						, (String)args[2]//gender
						, (String)args[3]//oUid
						);
			}
			else if(requestType == 2)
			{
				return HttpRestHelper.submitUpdateWhatsUp(
						(String)args[1]//whatsUp
						, (String)args[2]//oUid
						);
			}
			else if(requestType == 3)
			{
				return HttpRestHelper.submitUpdateUserDesc(
						(String)args[1]//userDesc
						, (String)args[2]//oUid
						);
			}
			else if(requestType == 0)
			{
				DataFromServer d = new DataFromServer();
				d.setSuccess(false);
				
				return d;
			}
			
			return null;
		}

		@Override
		protected void handleResult(Object result)
		{	
			// The server result is read as a string code, where "1" means success. Types 2 and 3
			// keep general_error on failure, and type 0 uses its own failure message.
			String retResultStr = (String) result;
			
			boolean ok = "1".equals(retResultStr);
			int resId = ok ? R.string.user_info_update_success : R.string.general_error;
			if(requestType == 1)
			{
				// Example: a password request answered with "2" is not ok, so the toast shows the
				// wrong-old-password message instead of general_error.
				if("2".equals( retResultStr ))
				{
					resId = R.string.user_info_update_user_psw_old_psw_false;
				}
			}
			else if(requestType == 0)
			{
				if(ok)
				{
					resId = R.string.user_info_update_success;
    				//更新自己的数据
    				user.setNickname((String) args[1]);
    				// Both values come from the args saved in doInBackgroundImpl, so the user
    				// object now matches what was sent.
    				user.setUser_sex((String) args[2]);
    				
    				// Refreshing redraws the labels and queries the counts again.
    				refreshUserInfo();
				}
				else
				{
					resId = R.string.user_info_update_failure;
				}
			}
			else if(requestType == 2)
			{
				if(ok)
				{
					//更新自己的数据
    				user.setWhatsUp((String) args[1]);
    				
    				// refreshUserInfo puts the new whatsUp text, or the hint when it is empty,
    				// into whatsUpText.
    				refreshUserInfo();
				}
			}
			else if(requestType == 3)
			{
				if(ok)
				{
					//更新自己的数据
    				user.setUserDesc((String) args[1]);

    				// refreshUserInfo puts the new description, or its hint when empty, into
    				// otherCaptionText.
    				refreshUserInfo();
				}
			}
			
			//显示结果
			CommonUtil.showToastById(UserActivity.this, ok
					, resId, Toast.LENGTH_SHORT);
		}
	}
}
