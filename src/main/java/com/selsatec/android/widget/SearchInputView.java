/*
 * A search field built in code. It holds one single-line EditText filling the width, and its
 * afterTextChanged callback pushes the full current text to the registered listener. With no
 * listener set, edits go unreported. setKeyword goes through the same watcher, so text changes
 * made in code are reported too.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 搜索输入框：输入内容变化时把当前文本通知给OnQueryTextListener。
 */
public class SearchInputView extends FrameLayout
{
	/** 搜索文本变化的监听器。 */
	public interface OnQueryTextListener
	{
		void onQueryTextChanged(String query);
	}

	private final EditText editView;
	private OnQueryTextListener onQueryTextListener;

	public SearchInputView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		editView = new EditText(context);
		editView.setSingleLine(true);
		editView.setHint(com.selsatec.chat.R.string.search_activity_input_hint);
		addView(editView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		editView.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			public void afterTextChanged(Editable s)
			{
				// The listener is read on every change, so setting it later takes effect from the
				// next edit.
				if (onQueryTextListener != null)
					onQueryTextListener.onQueryTextChanged(s.toString());
			}
		});
	}

	public EditText getEditView()
	{
		return editView;
	}

	public void setOnQueryTextListener(OnQueryTextListener listener)
	{
		this.onQueryTextListener = listener;
	}

	/** 设置搜索文本（会通知监听器）。 */
	public void setKeyword(String keyword)
	{
		editView.setText(keyword);
		// Places the cursor after the new text; a null keyword gives empty text and position 0.
		editView.setSelection(editView.getText().length());
	}
}
