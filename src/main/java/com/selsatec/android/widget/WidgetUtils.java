/*
 * Static helpers for UI work: custom toasts with a type icon, alert and confirm dialogs built with
 * AlertDialogs.AlertDialogBuilder, dp-to-pixel conversion and layout-parameter edits, view
 * capture, text highlighting, input focus and length counters, a spinner-filling AsyncTask, and
 * reading from assets. The methods share no state besides the log tag, and each works only on the
 * context and views passed in. The methods that touch views belong on the UI thread.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selsatec.android.widget.alert.AlertDialogs;
import com.selsatec.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 界面相关的常用工具方法（提示、对话框、尺寸换算、输入法等）。
 */
public class WidgetUtils
{
	private static final String TAG = WidgetUtils.class.getSimpleName();

	/** 提示的类型（决定提示的图标）。 */
	public enum ToastType
	{
		/**
		 * Only the icon differs between types; INFO is also what a null type gets.
		 */
		OK, ERROR, WARN, INFO
	}

	//------------------------------------------------------------------- 提示
	public static void showToast(Context context, int msgResId, ToastType type)
	{
		showToast(context, context.getString(msgResId), type);
	}

	public static void showToast(Context context, String message, ToastType type)
	{
		showToast(context, message, type, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, String message, ToastType type)
	{
		showToast(context, message, type, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String message, ToastType type, int duration)
	{
		// Inflated without a parent because the Toast itself hosts this view.
		View root = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		((TextView) root.findViewById(R.id.common_toast_text)).setText(message);
		ImageView icon = (ImageView) root.findViewById(R.id.common_toast_icon);
		icon.setImageResource(type == ToastType.OK ? R.drawable.common_toast_image_right
				: type == ToastType.ERROR ? R.drawable.common_toast_image_wrong
				: type == ToastType.WARN ? R.drawable.common_toast_image_warn : R.drawable.common_toast_image_info);

		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(root);
		toast.show();
	}

	//------------------------------------------------------------------- 对话框
	public static void showAlertDialog(Context context, String message)
	{
		// The title comes from general_prompt, and the only button is OK with no listener, which
		// just closes the dialog.
		showAlertDialog(context, context.getString(R.string.general_prompt), message);
	}

	public static void showAlertDialog(Context context, String title, CharSequence message)
	{
		new AlertDialogs.AlertDialogBuilder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.general_ok, null).show();
	}

	/**
	 * 显示确认对话框，点击"确定"时回调callback.onConfirm(null)。
	 */
	public static void showConfirmDialog(Context context, String message, ConfirmCallback callback)
	{
		// No cancel callback is passed here, so only OK reports back.
		showConfirmDialog(context, message, context.getString(R.string.general_prompt), callback, null);
	}

	public static void showConfirmDialog(Context context, String message, String title
			, ConfirmCallback okCallback, ConfirmCallback cancelCallback)
	{
		new AlertDialogs.AlertDialogBuilder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.general_ok, (dialog, which) -> {
					// Both callbacks receive null, and either may be null to ignore that button.
					if (okCallback != null)
						okCallback.onConfirm(null);
				})
				.setNegativeButton(R.string.general_cancel, (dialog, which) -> {
					if (cancelCallback != null)
						cancelCallback.onConfirm(null);
				}).show();
	}

	//------------------------------------------------------------------- 尺寸与布局
	public static int dipToPx(Context context, float dip)
	{
		// Adds 0.5 before truncating, which rounds to nearest. For example, 10dp at density 1.5
		// gives 15.0+0.5, which is 15, and 3dp at 1.5 gives 4.5+0.5, which is 5.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip
				, context.getResources().getDisplayMetrics()) + 0.5f);
	}

	public static void setPadding(View view, int left, int top, int right, int bottom)
	{
		view.setPadding(left, top, right, bottom);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Views whose params carry no margins, or that have no params yet, are left unchanged.
		if (lp instanceof ViewGroup.MarginLayoutParams)
		{
			((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
			// Setting the params again makes the view lay itself out with the edited margins.
			view.setLayoutParams(lp);
		}
	}

	public static void setHeight(View view, int height)
	{
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view that has not yet been given layout params is skipped.
		if (lp != null)
		{
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	/**
	 * 在文本控件左侧设置图标。
	 */
	public static void setLeftDrawable(Context context, int drawableResId, TextView view)
	{
		Drawable d = context.getResources().getDrawable(drawableResId);
		// setCompoundDrawables uses the bounds as given, so they are set to the drawable's
		// intrinsic size first.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		view.setCompoundDrawables(d, null, null, null);
	}

	/**
	 * 截取view当前的显示内容为Bitmap，失败时返回null。
	 */
	public static Bitmap captureView(View view)
	{
		try
		{
			// A view that has not been laid out has zero width or height; createBitmap then
			// throws, and the method returns null.
			Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bmp));
			return bmp;
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
			return null;
		}
	}

	/**
	 * 去掉底部导航各菜单项长按时的提示（tooltip）。
	 */
	public static void clearItemTooltips(BottomNavigationView nav, List<Integer> itemIds)
	{
		for (Integer id : itemIds)
		{
			View item = nav.findViewById(id);
			if (item != null)
			{
				// Consuming the long click stops the default long-press handling; setTooltipText
				// exists only from API 26.
				item.setOnLongClickListener(v -> true);
				if (android.os.Build.VERSION.SDK_INT >= 26)
					item.setTooltipText(null);
			}
		}
	}

	/**
	 * 把消息对应的列表行短暂高亮（底色闪一下后恢复）。
	 */
	public static void highlightMessage(Object message, View rowView)
	{
		final Drawable old = rowView.getBackground();
		// The row keeps the tinted background for 1.5 seconds, then the previous drawable, which
		// may be null, is put back.
		rowView.setBackgroundColor(Color.parseColor("#55FFC107"));
		rowView.postDelayed(() -> rowView.setBackground(old), 1500);
	}

	/**
	 * 把text中所有的keyword（不区分大小写）着色。
	 */
	public static SpannableStringBuilder highlightKeyword(Context context, String text, String keyword, int colorResId)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
		// Null text yields an empty builder, and a null or empty keyword returns the text without
		// color.
		if (text == null || keyword == null || keyword.length() == 0)
			return ssb;
		int color = context.getResources().getColor(colorResId);
		String lower = text.toLowerCase(), key = keyword.toLowerCase();
		// Each search resumes after the previous match, so matches never overlap: keyword "aa" in
		// "aaaa" colors 0–2 and 2–4.
		for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length()))
			ssb.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	//------------------------------------------------------------------- 输入
	/**
	 * 让输入框获得焦点，showSoftInput为true时同时弹出输入法。
	 */
	public static void requestInputFocus(EditText edit, boolean showSoftInput)
	{
		edit.requestFocus();
		if (showSoftInput)
		{
			InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT is an implicit request, which the system may decline.
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 光标移到末尾，requestFocus为true时同时获得焦点。
	 */
	public static void moveCursorToEnd(EditText edit, boolean requestFocus)
	{
		edit.setSelection(edit.getText().length());
		if (requestFocus)
			edit.requestFocus();
	}

	/**
	 * 输入框内容变化时在counterView中显示"已输入长度/最大长度"（无长度限制时只显示已输入长度）。
	 */
	public static void bindTextLengthCounter(final EditText edit, final TextView counterView)
	{
		int max = -1;
		// The last LengthFilter found wins; with none, max stays -1 and no suffix is shown. For
		// example, max 140 with 12 characters entered shows 12/140.
		for (InputFilter f : edit.getFilters())
			if (f instanceof InputFilter.LengthFilter)
				max = ((InputFilter.LengthFilter) f).getMax();
		final String suffix = max > 0 ? "/" + max : "";
		TextWatcher watcher = new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void afterTextChanged(Editable s)
			{
				counterView.setText(s.length() + suffix);
			}
		};
		edit.addTextChangedListener(watcher);
		// Called once directly so the counter shows the current length before any edit.
		watcher.afterTextChanged(edit.getText());
	}

	/**
	 * 后台取得国家列表（loadData），然后在UI线程用它填充下拉框（applyData）。
	 */
	public static abstract class SpinnerLoadTask extends AsyncTask<Object, Integer, Object>
	{
		protected final Activity activity;
		protected final Spinner spinner;

		public SpinnerLoadTask(Activity activity, Spinner spinner)
		{
			this.activity = activity;
			this.spinner = spinner;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// Runs on the background thread; onPostExecute casts the result back to
			// ActivityIntentBuilder.
			return loadData();
		}

		protected abstract ActivityIntentBuilder loadData();

		protected void applyData(ActivityIntentBuilder result)
		{
			// A null load result leaves the spinner's adapter as it was. Otherwise the codes
			// become the values and the names become the labels.
			if (result != null)
				spinner.setAdapter(new ValueSpinnerAdapter(activity, spinner, result.getCodes(), result.getNames()));
		}

		@Override
		protected void onPostExecute(Object result)
		{
			applyData((ActivityIntentBuilder) result);
		}
	}

	//------------------------------------------------------------------- assets
	/**
	 * 读取assets中的文本文件（UTF-8），失败时返回null。
	 */
	public static String readAssetText(Context context, String assetPath)
	{
		try (InputStream in = context.getAssets().open(assetPath))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			// The bytes are decoded only after the whole file is read, so multi-byte characters
			// split across chunks stay intact.
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.w(TAG, "读取assets文件" + assetPath + "失败：" + e);
			return null;
		}
	}

	/**
	 * 读取assets中的图片：按sampleSize（≥1）缩小采样，fixWidth大于0时再等比缩放到该宽度。失败时返回null。
	 */
	public static Bitmap loadScaledBitmap(Context context, String assetPath, int sampleSize, int fixWidth)
	{
		try (InputStream in = context.getAssets().open(assetPath))
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sample sizes below 1 are raised to 1, which means no downsampling.
			opts.inSampleSize = Math.max(1, sampleSize);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
			if (bmp != null && fixWidth > 0 && bmp.getWidth() != fixWidth)
				bmp = Bitmap.createScaledBitmap(bmp, fixWidth, Math.max(1, bmp.getHeight() * fixWidth / bmp.getWidth()), true);
			return bmp;
		}
		catch (Exception e)
		{
			Log.w(TAG, "读取assets图片" + assetPath + "失败：" + e);
			return null;
		}
	}
}
