/*
 * A builder subclass of android.app.AlertDialog.Builder whose overrides return the subclass type,
 * so chained calls keep access to setCanceledOnTouchOutside. It records the cancelable and
 * touch-outside flags and applies them in create. There, cancelling on an outside touch is on only
 * when both flags are true.
 */
package com.selsatec.android.widget.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用中统一使用的对话框构建器（构建的是android.app.AlertDialog）。
 */
public class AlertDialogs
{
	/**
	 * 各setter返回本类型，便于链式调用后赋值给本类型的变量。
	 */
	public static class AlertDialogBuilder extends AlertDialog.Builder
	{
		/**
		 * Both flags default to true, as the platform builder's cancelable setting does.
		 */
		private boolean canceledOnTouchOutside = true;
		private boolean cancelable = true;

		public AlertDialogBuilder(Context context)
		{
			super(context);
		}

		@Override
		public AlertDialogBuilder setTitle(CharSequence title)
		{
			super.setTitle(title);
			return this;
		}

		@Override
		public AlertDialogBuilder setTitle(int titleId)
		{
			super.setTitle(titleId);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(CharSequence message)
		{
			super.setMessage(message);
			return this;
		}

		@Override
		public AlertDialogBuilder setMessage(int messageId)
		{
			super.setMessage(messageId);
			return this;
		}

		@Override
		public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setPositiveButton(textId, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
		{
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
		{
			super.setNegativeButton(textId, listener);
			return this;
		}

		@Override
		public AlertDialogBuilder setView(View view)
		{
			super.setView(view);
			return this;
		}

		@Override
		public AlertDialogBuilder setIcon(int iconId)
		{
			super.setIcon(iconId);
			return this;
		}

		@Override
		public AlertDialogBuilder setCancelable(boolean cancelable)
		{
			super.setCancelable(cancelable);
			// Recorded because create needs it: a dialog that is not cancelable must not close on
			// outside touches either.
			this.cancelable = cancelable;
			return this;
		}

		public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel)
		{
			this.canceledOnTouchOutside = cancel;
			return this;
		}

		@Override
		public AlertDialog create()
		{
			AlertDialog dialog = super.create();
			// For example, setCancelable(false) with the default touch-outside flag gives false,
			// so outside taps leave the dialog open. Calling show on the builder goes through
			// create, so the flags apply there too.
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside && cancelable);
			return dialog;
		}
	}
}
