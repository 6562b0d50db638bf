/*
 * Shows the user id and mail of a just-registered account, read from the DTO in the launching
 * intent. Its button returns RESULT_OK with a login intent built from that id and password, then
 * closes the screen. The registering screen passes that result on to its own caller.
 */
package com.selsatec.chat.logic.register;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.intent.ActivityIntents;
import ui.ScreenUtils;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.UserRegisterDTO;

/**
 * 注册成功页面
 *
 *
 */
public class RegisterSuccessActivity extends ActivityRoot
{
	private TextView uidText;
	private TextView emailText;
	private Button goButton;
	private UserRegisterDTO registeredUser;

	@Override
	protected void parseIntent()
	{
		registeredUser = ActivityIntents.parseRegisterSuccessDto(getIntent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ScreenUtils.setStatusBarTranslucent(this, true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initListeners()
	{
		goButton.setOnClickListener(v -> {
			// The password is the one typed on the registration form, carried through in the DTO.
			setResult(RESULT_OK, ActivityIntents.createLoginIntent(RegisterSuccessActivity.this,
					registeredUser.getUser_uid(), registeredUser.getUser_psw()));
			finish();});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.register_success);
		uidText = (TextView) findViewById(R.id.register_sucess_uid_text);
		emailText = (TextView) findViewById(R.id.register_sucess_email_text);
		// Without a parsed DTO the two labels keep their layout text.
		if (registeredUser != null)
		{
			uidText.setText(registeredUser.getUser_uid());
			emailText.setText(registeredUser.getUser_mail());
		}

		goButton = (Button) findViewById(R.id.register_success_go_btn);
	}
}
