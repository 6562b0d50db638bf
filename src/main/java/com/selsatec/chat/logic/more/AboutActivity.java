/*
 * Builds the about screen, which shows the app version and opens web pages, an invite screen or a
 * share chooser. initViews sets the layout, binds every button and the version label, then sets
 * the title. initListeners attaches click handlers to those same fields, so it only works after
 * initViews has filled them. Web links go through openWebPage, which asks ActivityIntents for an
 * intent and starts it.
 */
package com.selsatec.chat.logic.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.sns_friend.InviteFriendActivity;

import app.config.FileLimits;

import app.util.AppRestarter;

import app.intent.ActivityIntents;
import app.intent.CommonUtil;

/**
 * 关于界面。
 */
public class AboutActivity extends ActivityRoot {

	// 服务条款
	private Button termsConditionsBtn = null;
	// 隐私政策
	private Button privacyPolicyBtn = null;
	// 官方主页
	private Button officialWebsiteBtn = null;
	private Button mailBtn = null;
	private Button facebookBtn = null;
	private Button twitterBtn = null;
	private Button tumblrBtn = null;

	// 版本号
	private TextView versionView = null;

	/**
	 * 打开指定的网页.
	 */
	private void openWebPage(String url, String msgTitle, boolean hasTitbar) {
		// The URL, title text and title-bar flag are all handed to
		// ActivityIntents.createCommonWebIntent, which decides how the page is shown.
		Intent i = ActivityIntents.createCommonWebIntent(this, url, msgTitle, hasTitbar);
		startActivity(i);
	}

	@Override
	protected void initListeners() {
		mailBtn.setOnClickListener(v -> startActivity(new Intent(this, InviteFriendActivity.class)));
		// Terms and privacy choose the Chinese URL when CommonUtil.isChineseLanguage() is true and
		// the default URL otherwise, and both open with a title bar.
		termsConditionsBtn.setOnClickListener(
				v -> openWebPage(CommonUtil.isChineseLanguage()	? FileLimits.agreementCnUrl: FileLimits.agreementUrl
				, getResourceString(R.string.main_about_terms_conditions),true)
		);
		privacyPolicyBtn.setOnClickListener(
				v -> openWebPage(CommonUtil.isChineseLanguage()	? FileLimits.privacyCnUrl
		: FileLimits.privacyUrl,getResourceString(R.string.main_about_privacy_policy), true)
		);
		// The official website is the only link opened with hasTitbar false, so it appears without
		// a title bar.
		officialWebsiteBtn.setOnClickListener(
				v -> openWebPage(FileLimits.websiteUrl,getResourceString(R.string.main_about_official_website)
				, false)
		);
		// One listener is shared by the Facebook, Twitter and Tumblr buttons, so all three act the
		// same way: they offer a plain-text ACTION_SEND through the system chooser.
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, "The email subject text");
				i.setType("text/plain");
				AboutActivity.this.startActivity(Intent.createChooser(i, "Choose Share Client"));
			}
		};
		facebookBtn.setOnClickListener(shareListener);
		twitterBtn.setOnClickListener(shareListener);
		tumblrBtn.setOnClickListener(shareListener);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		titleBarId = R.id.main_about_titleBar;

		this.setContentView(R.layout.main_about);

		termsConditionsBtn = (Button)this.findViewById(R.id.main_about_terms_conditions);
		privacyPolicyBtn = (Button)this.findViewById(R.id.main_about_privacy_policy);
		facebookBtn = (Button)this.findViewById(R.id.main_about_facebook);
		twitterBtn = (Button)this.findViewById(R.id.main_about_twitter);
		tumblrBtn = (Button)this.findViewById(R.id.main_about_tumblr);
		officialWebsiteBtn = (Button)this.findViewById(R.id.main_about_official_website);
		mailBtn = (Button)this.findViewById(R.id.main_about_mail);

		versionView = (TextView)this.findViewById(R.id.main_about_versionView);
		// The version is shown as name followed by code in parentheses; for example, name 1.2 and
		// code 12 give "1.2(12)".
		versionView.setText(AppRestarter.getAppVersionName() +"(" + AppRestarter.getAppVersionCode() + ")");

		this.setTitle(R.string.main_about_title);
	}
}
