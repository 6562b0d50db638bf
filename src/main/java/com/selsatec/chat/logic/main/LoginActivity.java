/*
 * Login form. initViews inflates the layout and binds the widgets, initListeners wires the
 * buttons, and setupPage pre-fills saved credentials. Submitting validates both fields, normalizes
 * the name and runs a LoginTask whose success observer enters the main screen. Register opens a
 * screen for result with request code 3, and onActivityResult copies the name and password it
 * returns into the form. Forgot password opens its own screen, and Back exits the whole app.
 */
package com.selsatec.chat.logic.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.main.loginimpl.LoginInfoToSave;
import com.selvanor.framework.dto.LoginInfo2;

import ui.ScreenUtils;

import app.util.AppRestarter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Observer;

import app.intent.ActivityIntents;
import app.intent.SharedPrefs;

public class LoginActivity extends ActivityRoot
{
    /**
     * Widget fields stay null until initViews binds them; every other method here reads them.
     */
    private EditText loginNameEdit = null;
    private EditText passwordEdit = null;
    private CheckBox showPasswordCheckBox = null;
    private Button submitButton = null;
    private Button registerButton = null;
    private Button forgotPasswordButton = null;
    private View backgroundView;
    
    protected void initData(){}

    /**
     * Fills the form only when the name field is empty, so a name already typed or returned from
     * registration is not overwritten.
     */
    protected void fillSavedLoginInfo()
    {
        // Relies on initViews having bound the edit fields; called before that, it would throw
        // NullPointerException.
        if(loginNameEdit.getText().length()<=0)
        {
            LoginInfoToSave loginInfoToSave = SharedPrefs.getLoginInfo(this);
            if(loginInfoToSave!=null)
            {
                loginNameEdit.setText(loginInfoToSave.getLoginName());
                passwordEdit.setText(loginInfoToSave.getLoginPsw());
                // When a saved password was filled in, focus moves to the password field with the
                // cursor at its end, ready for submit.
                if(passwordEdit.length()>0)
                {
                    passwordEdit.requestFocus();
                    passwordEdit.setSelection(passwordEdit.length());
                }
            }
        }
    }

    private void startBackgroundAnimation() {
        Animation backgroundAnimation = AnimationUtils.loadAnimation(
                getThisActivity(), R.anim.login_bg_translate_anim);
        backgroundView.startAnimation(backgroundAnimation);
    }

    @Override
    protected void setupPage(Bundle savedInstanceState)
    {
        super.setupPage(savedInstanceState);
        fillSavedLoginInfo();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The register screen returns the new login name and password
        if(requestCode==3 && resultCode== -1)
        {
            // resultCode -1 is Activity.RESULT_OK, and request code 3 is the one used by the
            // register button. Index 0 holds the login name and index 1 the password; a list with
            // fewer than two items would throw IndexOutOfBoundsException.
            ArrayList<String> loginArgs = ActivityIntents.parseLoginArgs(data);
            loginNameEdit.setText(loginArgs.get(0));
            passwordEdit.setText(loginArgs.get(1));
            
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not return to an earlier screen; the whole app exits through AppRestarter.
        AppRestarter.exitApp(getThisActivity(),true,null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ScreenUtils.setStatusBarTranslucent(this, true);
        ScreenUtils.setStatusBarLightMode(this, true);

        super.onCreate(savedInstanceState);

    }
    
    
    @Override
    protected void initListeners()
    {
    	submitButton.setOnClickListener((l)->{attemptLogin();});
        
    	registerButton.setOnClickListener((l)->
        {
    		Intent registerIntent = ActivityIntents.createRegisterIntent(getThisActivity());
    		// Request code 3 must match the check in onActivityResult, or the returned credentials
    		// are ignored.
    		ActivityCompat.startActivityForResult(getThisActivity(), registerIntent, 3, null);
        });
        
    	forgotPasswordButton.setOnClickListener((l)->
        {
    		Intent forgotPasswordIntent = ActivityIntents.createForgetPasswordIntent(getThisActivity());
            startActivity(forgotPasswordIntent);
        }
        );
        
    	showPasswordCheckBox.setOnCheckedChangeListener(((b,c)->
        {
    		// When checked, the password shows as plain text; when unchecked, it is masked again.
    		passwordEdit.setTransformationMethod(c ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
    		// Puts the cursor back at the end of the password after the transformation changes.
    		passwordEdit.setSelection(passwordEdit.length());
        }));
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.login_form_v9);

        loginNameEdit = (EditText) findViewById(R.id.login_form_uidEdit);
        passwordEdit = (EditText) findViewById(R.id.login_form_passwordEdit);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.login_form_shoiwPassCheckBox);
        submitButton = (Button) findViewById(R.id.login_form_submigBtn);
        registerButton = (Button) findViewById(R.id.login_form_registerBtn);
        forgotPasswordButton = (Button) findViewById(R.id.login_form_forgotPswBtn);
        backgroundView = (View) findViewById(R.id.login_form_bg);

        TextView version = (TextView) findViewById(R.id.login_form_versionView);
        // MessageFormat passes the version name as argument 0 and the version code as argument 1
        // to the resource pattern.
        version.setText(MessageFormat.format(getResourceString(R.string.login_form_version_info),AppRestarter.getAppVersionName(),AppRestarter.getAppVersionCode()));
        
        this.setTitle(getText(R.string.app_name2));

        // The background animation starts as soon as the views are bound.
        startBackgroundAnimation();
    }

    /**
     * Validation stops at the first empty field and shows the error on that field; nothing is sent
     * until both fields pass.
     */
    private void attemptLogin() {
        if (String.valueOf(loginNameEdit.getText()).trim().length() <= 0) {
            loginNameEdit.setError(getResourceString(R.string.login_form_validate_login_name_empty));
            return;
        }

        if (passwordEdit.getText().length() <= 0) {
            passwordEdit.setError(getResourceString(R.string.login_form_validate_login_psw_length_less_six));
            return;
        }

        // The name is trimmed and lowercased, so "  Alice " is sent as "alice"; the password is
        // only trimmed and keeps its case.
        final String loginName = String.valueOf(loginNameEdit.getText()).trim().toLowerCase();
        final String loginPsw = String.valueOf(passwordEdit.getText()).trim();

        final Observer finishObserver = (o,arg)->
        {
            AppRestarter.enterMainScreen(getThisActivity());
        };
    	LoginInfo2 loginInfo2 = AppRestarter.createLoginInfo(this, loginName, loginPsw);
        
        // No failure observer is passed here; only success is handled, by entering the main
        // screen.
        new LoginTask(this, loginInfo2, null, finishObserver).execute();
    }
}
