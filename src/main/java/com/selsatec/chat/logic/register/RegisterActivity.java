/*
 * Collects nickname, mail, password, sex and licence agreement, validates them, and submits a
 * registration through RegisterTask. The server's reply is read as a string: a missing or empty
 * value, "-1" and "0" each produce an error dialog, and any other value is taken as the new user
 * id. On success the registration DTO, now holding that id, goes to the success screen, which is
 * started with request code 3. When that screen returns RESULT_OK, this activity forwards its
 * result intent to its own caller and finishes.
 */
package com.selsatec.chat.logic.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import app.common.ArrayUtil;
import app.config.FileLimits;
import app.intent.ActivityIntents;
import app.intent.CommonUtil;
import util.StringUtils;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.LoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 注册 页面
 *
 *
 */
public class RegisterActivity extends DataLoadableActivity
{
	private TextView nicknameEdit = null;
	private TextView emailEdit = null;
	private TextView passwordEdit = null;
	private TextView confirmPswEdit = null;
	private RadioButton manRadio = null;
	private RadioButton womanRadio = null;
	private CheckBox agreeCheckBox = null;
	private TextView clauseText = null;
	private Button submitButton = null;


	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.register_form_titleBar;

		setContentView(R.layout.register_form);

		setTitle(R.string.register_form_title);

		setAutoLoad(false);

		nicknameEdit = (TextView) findViewById(R.id.resigter_form_nicknameEdit);
		emailEdit = (TextView) findViewById(R.id.register_form_emailEdit);
		passwordEdit = (TextView) findViewById(R.id.register_form_passwordEdit);
		confirmPswEdit = (TextView) findViewById(R.id.register_form_conformPswEdit);

		manRadio = (RadioButton) findViewById(R.id.register_form_manCb);
		womanRadio = (RadioButton) findViewById(R.id.register_form_womanCb);

		agreeCheckBox = (CheckBox) findViewById(R.id.register_form_agreeLisenseCb);

		clauseText = (TextView) findViewById(R.id.register_form_to_clause);

		submitButton = (Button) findViewById(R.id.register_form_submitBtn);
	}

	@Override
	protected DataFromServer requestData(String... params)
	{
		// do nothing here
		return null;
	}

	@Override
	protected void onDataLoaded(Object data)
	{
		// do nothing here
	}

	@Override
	protected void initListeners()
	{
		clauseText.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The agreement page URL depends on the device language: the Chinese variant when
				// CommonUtil reports Chinese, the default one otherwise.
				startActivity(ActivityIntents.createCommonWebIntent(
						RegisterActivity.this,
						CommonUtil.isChineseLanguage() ? FileLimits.agreementCnUrl
								: FileLimits.agreementUrl, getResourceString(R.string.register_form_view_look_caluse_simple),
						true));
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				attemptRegister();
			}
		});

	}

	private void attemptRegister()
	{
		// Checks run in a fixed order and stop at the first failure, so only one field shows an
		// error per click. For example, an empty nickname hides a bad mail address until the
		// nickname is filled in.
		if (String.valueOf(nicknameEdit.getText()).trim().length() <= 0)
		{
			nicknameEdit.setError(getResourceString(R.string.register_form_valid_nick_name));
		}
		else if (String.valueOf(emailEdit.getText()).trim().length() <= 0)
		{
			emailEdit.setError(getResourceString(R.string.register_form_valid_mail));
		}
		else if (!ArrayUtil.isValidEmail(String.valueOf(emailEdit.getText()).trim()))
		{
			emailEdit.setError(getResourceString(R.string.general_invild));
		}
		else if (String.valueOf(passwordEdit.getText()).trim().length() <= 0)
		{
			passwordEdit.setError(getResourceString(R.string.register_form_valid_psw));
		}
		else if (!String.valueOf(passwordEdit.getText()).equals(String.valueOf(confirmPswEdit.getText())))
		{
			confirmPswEdit.setError(getResourceString(R.string.register_form_valid_psw_not_same));
		}
		else if (!agreeCheckBox.isChecked())
		{
			agreeCheckBox.setError(getResourceString(R.string.register_form_valid_agree_role));
		}
		else
		{
			// 开始注册
			new RegisterTask().execute(new String[0]);
		}
	}

	/**
	 * The nickname and password are sent as typed. The email is trimmed and lower-cased. Sex
	 * is "1" only when the man radio is checked, otherwise "0", including when neither is checked.
	 */
	public UserRegisterDTO buildRegisterDto()
	{
		UserRegisterDTO dto = new UserRegisterDTO();
		dto.setNickname(String.valueOf(nicknameEdit.getText()));
		dto.setUser_mail(String.valueOf(emailEdit.getText()).trim().toLowerCase());
		dto.setUser_psw(String.valueOf(passwordEdit.getText()));
		dto.setUser_sex(manRadio.isChecked() ? "1" : "0");
		return dto;
	}

	protected class RegisterTask extends LoadingAsyncTask
	{

		/**
		 * Filled by requestRegister on the background thread and read later by handleResult, which
		 * attaches the server-assigned id before opening the success screen.
		 */
		private UserRegisterDTO dto = null;

		public RegisterTask()
		{
			super(RegisterActivity.this, RegisterActivity.this.getResourceString(R.string.general_submitting));
		}

		@Override
		protected Object doInBackgroundImpl(Object[] params)
		{
			return requestRegister((String[]) params);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			onRegisterResult((DataFromServer) result);
		}

		protected void onRegisterResult(DataFromServer result)
		{
			super.onPostExecuteImpl(result);
			// The button, disabled in onPreExecuteImpl, is enabled again after the superclass
			// post-execute handling returns, so the user can retry after an error.
			submitButton.setEnabled(true);
		}

		@Override
		protected void handleResult(Object result)
		{
			// Stays null when the result is null or the parsed value is empty, which selects the
			// generic error dialog below.
			String sucess = null;
			if (result != null)
			{
				String resultData = (String) result;
				String data = HttpRestHelper.parseReturnValue(resultData);
				if (!StringUtils.isEmpty(data))
				{
					sucess = data;
				}
			}

			if (sucess == null)
			{
				new AlertDialogs.AlertDialogBuilder(RegisterActivity.this).setTitle(R.string.general_error)

						.setMessage(R.string.register_form_error_message)

						.setPositiveButton(R.string.general_ok, null)

						.setNegativeButton(R.string.general_cancel, null)

						.show();
			}
			else if (sucess.equals("-1"))
			{
				new AlertDialogs.AlertDialogBuilder(RegisterActivity.this).setTitle(R.string.general_error)

						.setMessage(R.string.register_form_error_mail_valid)

						.setPositiveButton(R.string.general_ok, null)

						.setNegativeButton(R.string.general_cancel, null)

						.show();
			}
			else if (sucess.equals("0"))
			{
				new AlertDialogs.AlertDialogBuilder(RegisterActivity.this).setTitle(R.string.general_error)

						.setMessage(R.string.register_form_error_mail_exist)

						.setPositiveButton(R.string.general_ok, null)

						.setNegativeButton(R.string.general_cancel, null)

						.show();
			}
			else
			{
				// Any reply other than empty, "-1" or "0" is treated as the new user id. For
				// example, "10234" is stored as the DTO's uid and the DTO is sent to the success
				// screen.
				dto.setUser_uid(sucess);
				Intent intent = ActivityIntents.createRegisterSuccessIntent(RegisterActivity.this, dto);
				// Request code 3 is matched in onActivityResult to pass the success screen's
				// result back up.
				startActivityForResult(intent, 3);
			}
		}

		protected DataFromServer requestRegister(String... params)
		{
			// The DTO is rebuilt from the current field values on each submission and kept in the
			// field for handleResult.
			dto = buildRegisterDto();
			return HttpRestHelper.submitRegister(dto);
		}

		@Override
		protected void onPreExecuteImpl()
		{
			super.onPreExecuteImpl();
			// Disabling the button before the request prevents a second submission while one is in
			// flight.
			submitButton.setEnabled(false);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Other request codes, or a success screen that ends without RESULT_OK, leave this
		// activity open.
		if (3 == requestCode && RESULT_OK == resultCode)
		{
			// Forwards the success screen's intent unchanged, so the caller receives the login
			// intent that screen built.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
