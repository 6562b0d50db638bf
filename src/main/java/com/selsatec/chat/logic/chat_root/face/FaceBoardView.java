/*
 * Hosts the face board: a toolbox panel that receives an EmojiPageFragment once this view's layout
 * is inflated, and that takes turns on screen with the soft keyboard of an attached EditText.
 * onFinishInflate registers this view as a keyboard callback and creates the fragment, so
 * setOnOperationListener works only after inflation has finished. Clicks made through
 * createToolboxClickListener switch between the panel and the keyboard, and a keyboard that
 * appears closes the panel. The context must be a FragmentActivity, because it is cast to Activity
 * and FragmentActivity.
 */
package com.selsatec.chat.logic.chat_root.face;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.common.ArrayUtil;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;

import app.intent.KeyboardHeightListener;

public class FaceBoardView extends LinearLayout implements KeyboardHeightListener.KeyboardCallback {

	private	EmojiPageFragment emojiPageFragment;

	private LinearLayout toolboxLayout;
	private EditText inputEt;
	/**
	 * Type of the panel last requested; it stays 0 until a click listener sets another.
	 */
	private int toolboxType = 0;

	private Context context;

	/**
	 * Tapping a button of the same type while the panel is up closes the panel and brings the
	 * keyboard back. In any other case it hides the keyboard, records the type, shows the panel
	 * and keeps focus on the input. setInputEt must be called first.
	 */
	public View.OnClickListener createToolboxClickListener(final int type) {
		return view -> {
			if (isToolboxShowing() && type == toolboxType) {
				hideToolbox();
				ArrayUtil.showKeyboard((Activity) context, inputEt);
			} else {
				ArrayUtil.hideKeyboard((Activity) context, inputEt);
				setToolboxType(type);
				showToolbox();
				inputEt.requestFocus();
			}
		};
	}

	public void hideToolbox() {
		if (isToolboxShowing()) {
			toolboxLayout.setVisibility(View.GONE);

			// Only panel type 1 sends onHide.
			if (this.toolboxType == 1) {
				toolBoxListener.onHide();
			}
		}
	}

	public boolean isToolboxShowing() {
		return toolboxLayout.getVisibility() == View.VISIBLE;
	}

	public void showToolbox() {
		ArrayUtil.hideKeyboard((Activity) context, inputEt);

		if (this.toolboxType == 1) {
			toolBoxListener.onShow();
		} 

		// 延迟显示，等软键盘先收起
		toolboxLayout.postDelayed(() -> {
			// The panel becomes visible only when this posted task runs, so isToolboxShowing stays
			// false for those 50 ms.
			toolboxLayout.setVisibility(View.VISIBLE);
			if (toolBoxListener != null) {
				toolBoxListener.onShow();
			}
		}, 50);
	}

	@Override
	public void onKeyboardHidden() {
	}

	@Override
	public void onKeyboardShown(int keyboardHeight) {
		// A keyboard that comes up always closes the panel.
		hideToolbox();
	}

	public FaceBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FaceBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// The board layout is inflated without a parent and then added as a child of this
		// LinearLayout.
		addView(View.inflate(context, R.layout.chatting_face_mainboard_view, null));
	}

	private void initEmojiPage() {
		toolboxLayout = (LinearLayout) findViewById(R.id.toolbox_layout_face);

		FragmentManager fragManager = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragManager.beginTransaction();

		emojiPageFragment = new EmojiPageFragment();
		fragTransaction.add(R.id.toolbox_layout_face, emojiPageFragment);
		// commit is asynchronous, so the fragment's views are built later; until then only its
		// listener field is set from this class.
		fragTransaction.commit();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		registerKeyboardListener();
		initEmojiPage();
	}

	private void setToolboxType(int toolboxType) {
		this.toolboxType = toolboxType;
	}

	private void registerKeyboardListener() {
		// Listens on the activity window's decor view for keyboard height changes.
		KeyboardHeightListener keyboardHeightListener = new KeyboardHeightListener(((Activity) getContext()).getWindow().getDecorView());
		keyboardHeightListener.addListener(this);
	}

	public void setInputEt(EditText inputEt) {
		this.inputEt = inputEt;
	}

	public void setOnOperationListener(FaceOperationListener listener) {
		// Passes the listener straight to the fragment, which exists only after onFinishInflate
		// has created it.
		this.emojiPageFragment.setListener(listener);
	}

	public interface FaceOperationListener {
		void onFaceSelected(FaceEntity entity);

		void onDelete();
	}

	public interface ToolBoxListener {
		public void onShow();

		public void onHide();
	}

	private ToolBoxListener toolBoxListener;

	public void setOnToolBoxListener(ToolBoxListener toolBoxListener) {
		this.toolBoxListener = toolBoxListener;
	}
}
