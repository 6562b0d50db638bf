/*
 * Builds an invitation whose text is the invite string formatted by MessageFormat with the local
 * user's uid as argument {0}. It opens a chooser for it and finishes at once without setting a
 * layout.
 */
package com.selsatec.chat.logic.sns_friend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;

import java.text.MessageFormat;

/**
 * 邀请好友使用本应用：给出了邮箱（"__sendToMail__"，如查找好友时未找到该邮箱的用户）时写邮件给他，
 * 否则用系统分享发出邀请文字。邀请内容带上本地用户的uid，方便对方查找添加。
 */
public class InviteFriendActivity extends ActivityRoot
{
	private String sendToMail = null;

	@Override
	protected void parseIntent()
	{
		sendToMail = getIntent().getStringExtra("__sendToMail__");
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		String text = MessageFormat.format(getString(R.string.sns_invite_friend_text),
				MyApplication.from(this).getAppComponent().getLocalUserInfo().getUser_uid());
		Intent invite;
		// With an address, ACTION_SENDTO on a mailto: URI limits the choice to mail apps. Without
		// one, ACTION_SEND with text/plain offers any share target. Both get the same subject and
		// text.
		if (sendToMail != null)
		{
			invite = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + sendToMail));
		}
		else
		{
			invite = new Intent(Intent.ACTION_SEND);
			invite.setType("text/plain");
		}
		invite.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sns_invite_friend_subject));
		invite.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(invite, getString(R.string.sns_invite_friend_subject)));
		finish();
	}
}
