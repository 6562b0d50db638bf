/*
 * Builds and shows, from its constructor, a confirmation dialog that names a chat target, shows
 * its ID and a description, and offers a text box for an optional greeting. Subclasses supply four
 * abstract hooks: avatar loading, send, cancel and input clearing. The send button passes the
 * typed text to onSend and then calls clearInput. openChat sends a non-blank greeting through
 * ChatNavigator for chat types 0, 1 and 2, and createObserver wraps that call in a
 * java.util.Observer so it can run later when an Observable notifies.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;
import com.selvanor.chat.http.logic.dto.GroupEntity;

import java.util.Observer;

import app.chat.dispatch.ChatNavigator;

import emoji.AvatarTextHelper;

import util.StringUtils;

public abstract class TargetConfirmDialog
{
	
	/**
	 * All the work happens in this constructor, so the subclass hooks are called from a super
	 * constructor. loadAvatar in particular runs before any subclass field initialisers. The
	 * dialog is not dismissed by a touch outside it.
	 */
	public TargetConfirmDialog(final Activity parent, String titleStr, String toName, final String toId, String contentDesc)
	{
		View confirmForm = parent.getLayoutInflater().inflate(R.layout.target_choose_confirm_form, (ViewGroup) parent.findViewById(R.id.target_choose_confirm_form_LL));

		TextView titleView = (TextView) confirmForm.findViewById(R.id.target_choose_confirm_form_titleView);
		ImageView toImageView = (ImageView) confirmForm.findViewById(R.id.target_choose_confirm_form_toImageView);
		TextView toNameView = (TextView) confirmForm.findViewById(R.id.target_choose_confirm_form_toNameView);
		TextView toIdView = (TextView) confirmForm.findViewById(R.id.target_choose_confirm_form_toIdView);
		TextView contentDescView = (TextView)confirmForm.findViewById(R.id.target_choose_confirm_form_contentDescView);
		final EditText toSayEdit = (EditText) confirmForm.findViewById(R.id.target_choose_confirm_form_toSayEdit);
		
		// A null title leaves the layout's own title text in place.
		if(titleStr != null)
			titleView.setText(titleStr);

		// World-chat targets get a fixed icon instead of an avatar, and the ID line below shows a
		// fixed label instead of toId.
		if(GroupEntity.isWorldChat(toId))
			toImageView.setImageResource(R.drawable.bbs_chatting_layout_finger_icon);
		else
			loadAvatar(toImageView);
		toNameView.setText(toName);

		toIdView.setText("ID: "+(GroupEntity.isWorldChat(toId)?"世界频道无ID":toId));
		
		contentDescView.setText(AvatarTextHelper.buildSpannable(parent, contentDesc, 50, 50, 0));
		
		// onSend receives the raw text, which may be empty, before clearInput runs, so it always
		// sees the text before the field is emptied.
		DialogInterface.OnClickListener sendOnClickListener = (dialog, which) -> {
			onSend(toSayEdit.getText().toString());
			clearInput(toSayEdit);
		};

		// Cancel passes the edit box itself, so the subclass decides whether to read or clear it.
		DialogInterface.OnClickListener cancelOnClickListener = (dialog, which) -> {
			onCancel(toSayEdit);
		};

		// setCanceledOnTouchOutside is applied to the dialog returned by show(), so it takes
		// effect just after the dialog appears.
		new AlertDialogs.AlertDialogBuilder(parent)
				.setTitle(null)
		                .setView(confirmForm)
		                .setPositiveButton("发送", sendOnClickListener)
		                .setNegativeButton(parent.getResources().getString(R.string.general_cancel), cancelOnClickListener)
		                .show()
		                .setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Only a greeting that StringUtils.isEmpty(..., true) reports as non-empty is sent; otherwise
	 * the method does nothing. Only chat type 1 passes toName. Types 0 and 2 pass null for it, and
	 * any other type sends nothing.
	 */
	protected void openChat(Activity parent, int chatType, String toId, String toName, String sayHello)
	{
		if(!StringUtils.isEmpty(sayHello, true))
		{
			if(chatType == 0)
				ChatNavigator.sendTextMessage(parent, chatType, toId, null, sayHello, null, null, null);
			else if(chatType == 1)
				ChatNavigator.sendTextMessage(parent, chatType, toId, toName, sayHello, null, null, null);
			else if(chatType == 2)
				ChatNavigator.sendTextMessage(parent, chatType, toId, null, sayHello, null, null, null);
		}
	}
	
	// 事件通知观察者（监听器）
	protected Observer createObserver(final Activity parent, int chatType, String toId, String toName, String sayHello)
	{
		// The Observable and its argument are ignored; every notification re-sends the same
		// greeting captured at creation.
		return (o, arg) -> {
			openChat(parent, chatType, toId, toName, sayHello);
		};
	}
	
	abstract protected void clearInput(EditText toSayEdit);

	abstract protected void onCancel(EditText toSayEdit);

	abstract protected void onSend(String sayHello);

	abstract protected void loadAvatar(ImageView toImageView);
}
