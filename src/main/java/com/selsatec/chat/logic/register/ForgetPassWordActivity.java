/*
 * Lets the user ask the server to reset a password by entering a mail address. Clicking next
 * checks that the field is non-blank and holds a valid address, and shows an inline error
 * otherwise. When both checks pass, ResetPasswordTask sends the trimmed address through
 * HttpRestHelper in the background. When the task completes, a tip dialog appears whose OK button
 * closes the screen. The base class's own data-loading hooks return nothing, because the request
 * goes through the task instead.
 */
package com.selsatec.chat.logic.register;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.common.ArrayUtil;

import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 忘记密码 页面
 *
 *
 */
public class ForgetPassWordActivity extends DataLoadableActivity
{
	private EditText mailEdit = null;
	private Button nextButton = null;

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.forget_password_title_bar;

		setContentView(R.layout.forget_password);

		mailEdit = (EditText) findViewById(R.id.forget_password_edit_text);
		nextButton = (Button) findViewById(R.id.forget_password_next_btn);

		setTitle(R.string.forget_password_title);

		super.initViews(savedInstanceState);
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
		nextButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The first failing check wins, so only one error shows at a time, and a field
				// holding only spaces counts as empty.
				if (String.valueOf(mailEdit.getText()).trim().length() <= 0)
				{
					mailEdit.setError(getResourceString(R.string.forget_password_mail_address));
				}
				else if (!ArrayUtil.isValidEmail(String.valueOf(mailEdit.getText()).trim()))
				{
					mailEdit.setError(getResourceString(R.string.forget_password_mail_address_invalid));
				}
				else
				{
					// The task takes no arguments and reads the address from the field itself when
					// it runs.
					new ResetPasswordTask().execute(new String[0]);
				}
			}
		});
	}

	private class ResetPasswordTask extends DataLoadingAsyncTask
	{

		public ResetPasswordTask()
		{
			super(ForgetPassWordActivity.this, ForgetPassWordActivity.this.getResourceString(R.string.general_send));
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return requestReset((String[]) params);
		}

		@Override
		protected void onPostExecuteImpl(Object result)
		{
			// The result is not examined, so the same confirmation dialog shows for every outcome.
			new AlertDialogs.AlertDialogBuilder(ForgetPassWordActivity.this)

					.setTitle(R.string.general_tip)

					.setMessage(R.string.forget_password_send_request_message)

					.setNegativeButton(R.string.general_ok, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})

					.show();
		}

		protected DataFromServer requestReset(String... params)
		{
			// Trimmed again here, so leading or trailing spaces that passed validation are not
			// sent.
			String mail = String.valueOf(mailEdit.getText()).trim();

			return HttpRestHelper.submitForgetPassword(mail);
		}
	}
}
