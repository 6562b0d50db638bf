/*
 * Activity showing one web page in a WebView with a title bar, progress bar, error panel and a
 * more popup. parseIntent reads the url, title and restricted flag from the intent; ActivityRoot's
 * setupPage then builds views and listeners, and this override loads the url last. The
 * WebViewClient hides the error panel when a page starts and shows it on main-frame load errors,
 * while the chrome client drives the progress bar. The popup offers reload, copy and
 * open-in-another-app, the last two replaced by an alert when restricted is set.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import app.common.ArrayUtil;
import app.intent.ActivityIntents;

import com.selsatec.chat.R;

import java.util.ArrayList;

public class CommonWebActivity2 extends ActivityRoot
{
	private final static String TAG = CommonWebActivity2.class.getSimpleName();
	
	protected ProgressBar progressBar;
	protected WebView webView;
	private View errorLayout;
	//
	private Button moreButton;
	private MoreChoicePopup moreDialog = null;

	/** 需要加载的url链接。 */
	protected String url;

	/** 该链接对应的标题。 */
	private String title;
	
	/** 是否禁止复制链接和用其它应用打开。 */
	private boolean restricted;
	
	/**
	 * Popup with reload, copy, open-with and cancel buttons, wired to the click listener passed in
	 * by showMoreDialog.
	 */
	private static class MoreChoicePopup extends BasePopupWindow
	{
		private Button reloadButton;// 重新加载
		private Button copyButton;// 复制链接
		private Button openWithButton;// 用浏览器打开
		private Button cancelButton;// 取消
		
		public MoreChoicePopup(Activity context, View.OnClickListener l)  
		{
			super(context, l, R.layout.common_web_activity_more_choice_dialog, R.id.common_web_activity_more_choice_dialog_pop_layout);
			this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		@Override
		protected void initContentViews(View v) {
			reloadButton = (Button) v.findViewById(R.id.common_web_activity_more_choice_dialog_btn_reload);
			copyButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_pick_copy);
			openWithButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_pick_openwith);
			
			cancelButton = (Button) v.findViewById(R.id.common_web_activity_more_dialog_btn_cancel);
			cancelButton.setOnClickListener(this.getListener());
			
			//设置按钮点击事件  
			reloadButton.setOnClickListener(listener);
			copyButton.setOnClickListener(listener);
			openWithButton.setOnClickListener(listener);
		}
	}
	
	/**
	 *  加载页面。
	 */
	private void loadPage()
	{
		// Uses the url from parseIntent; called once at the end of setupPage.
		webView.loadUrl(url);
	}
	
	/**
	 * 重新加载页面。
	 */
	private void reloadPage()
	{
		// Reloads whatever page the WebView currently holds, which may differ from the starting
		// url after in-page navigation.
		webView.reload();
	}
	
	/**
	 * 控制错误提示页的显示与否。
	 * 
	 * @param visible true表示显示，否则不显示。
	 */
	private void showErrorView(boolean visible) 
	{
		// Showing changes visibility only when the panel is not already visible; hiding always
		// sets GONE so the panel takes no layout space.
		if (visible)
		{
			if (errorLayout.getVisibility() != android.view.View.VISIBLE)
			{
				errorLayout.setVisibility(android.view.View.VISIBLE);
			}
		}
		else
		{
			errorLayout.setVisibility(android.view.View.GONE);
		}
	}
	
	/**
	 * 显示更多操作弹出菜单。
	 */
	private void showMoreDialog()
	{
		// The popup and its listener are built on first use and reused afterwards.
		if (moreDialog == null)  
		{
			View.OnClickListener itemsOnClick = new View.OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					// Dismissed first for every button, including cancel, so each action runs with
					// the popup closed.
					moreDialog.dismiss();

					
					try 
					{
						int id = v.getId();
						if (id == R.id.common_web_activity_more_choice_dialog_btn_reload)
						{
							reloadPage();
						}
						else if (id == R.id.common_web_activity_more_dialog_btn_pick_copy)
						{
							// When restricted, copy and open-with each show the same warning alert
							// instead of acting.
							if (restricted)
							{
								WidgetUtils.showAlertDialog(CommonWebActivity2.this,
										getResourceString(R.string.general_prompt), 
										getResourceString(R.string.common_web_activity_more_choice_safe_hint));
							}
							else
							{
								//复制链接内容。
								ArrayUtil.copyToClipboard(CommonWebActivity2.this, url);
								
								//提示复制成功。
								WidgetUtils.showToast(CommonWebActivity2.this,
										getResourceString(R.string.common_web_activity_more_choice_copy_ok_hint), 
										WidgetUtils.ToastType.OK);
							}
						}
						else if (id == R.id.common_web_activity_more_dialog_btn_pick_openwith)
						{
							if (restricted)
							{
								WidgetUtils.showAlertDialog(CommonWebActivity2.this,
										getResourceString(R.string.general_prompt), 
										getResourceString(R.string.common_web_activity_more_choice_safe_hint));
							}
							else
							{
								//唤醒其它app来打开该链接。
								ArrayUtil.openWithOtherApp(CommonWebActivity2.this, url);
							}
						}
					}
					catch (Exception e) 
					{
						// Any failure in an action, such as copying or launching another app, is
						// logged and reported with a general error alert.
						Log.w(TAG, e);
						WidgetUtils.showAlertDialog(CommonWebActivity2.this,
								getResourceString(R.string.general_prompt), 
								getResourceString(R.string.general_error));					}
				}
			};

			//实例化自定义样式popup。
			moreDialog = new MoreChoicePopup(CommonWebActivity2.this, itemsOnClick);
		}

		//在底部居中显示窗口。
		moreDialog.showAtLocation(this.moreButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 自定义的WebViewClient类。
	 */
	private class CustomWebViewClient extends WebViewClient
	{
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	        super.onPageFinished(view, url);
	        Log.e(TAG, "WEB【onPageFinished】");
	    }

	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
			Log.e(TAG, "WEB【onPageStarted】" + url);
			
			//加载页面前临时隐藏错误页
			showErrorView(false);
		}

	    @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		{
			Log.e(TAG, "WEB【onReceivedError1】errorCode=" + errorCode + "， description=" + description);
			//加载失败时显示错误页。
			showErrorView(true);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * This overload shows the error panel only for main-frame failures, so a failed image or
		 * script does not cover a page that loaded.
		 */
		@Override
	    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	        Log.e(TAG, "WEB【onReceivedError2】getErrorCode=" + error.getErrorCode());
	        //加载失败时显示错误页。
	        if (request.isForMainFrame())
	        {
	        	showErrorView(true);
	        }
			super.onReceivedError(view, request, error);
	    }

		/**
		 * HTTP error statuses are only logged; the error panel is not shown for them.
		 */
		@Override
	    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
	        Log.e(TAG, "WEB【onReceivedHttpError】getStatusCode=" + errorResponse.getStatusCode());
	        super.onReceivedHttpError(view, request, errorResponse);
	    }

	    @Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Each SSL error is logged by its primary type, and the load is then cancelled for
			// every type, including ones the switch does not list.
			switch (error.getPrimaryError())
			{
			case SslError.SSL_NOTYETVALID:
				Log.w(TAG, "WEB【onReceivedSslError】The certificate is not yet valid.");
				break;
			case SslError.SSL_EXPIRED:
				Log.w(TAG, "WEB【onReceivedSslError】SslError : The certificate has expired.");
				break;
			case SslError.SSL_IDMISMATCH:
				Log.w(TAG, "WEB【onReceivedSslError】The certificate Hostname mismatch.");
				break;
			case SslError.SSL_UNTRUSTED:
				Log.w(TAG, "WEB【onReceivedSslError】SslError : The certificate authority is not trusted.");
				break;
			default:
				break;
			}
			// 证书无效时不继续加载。
			handler.cancel();
		}

	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Every link is loaded in this same WebView; returning true marks the navigation as
			// handled here, so no other app is chosen.
			view.loadUrl(url);
			return true;
		}
	}
	
	
	@Override
	protected void setupPage(Bundle savedInstanceState) 
	{
		// super runs parseIntent, initViews and initListeners first, so url and webView are ready
		// when loadPage runs.
		super.setupPage(savedInstanceState);
		
		//页面初始化完成后加载链接。
		loadPage();
	}

	@Override
	protected void parseIntent()
	{
		ArrayList argList = ActivityIntents.parseCommonWebArgs(this.getIntent());
		// Indexes 0, 1 and 2 must hold the url string, the title string and a boolean; a list of
		// another shape fails with a cast or index exception.
		url = (String) argList.get(0);
		title = (String) argList.get(1);
		restricted = (boolean) argList.get(2);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back walks the WebView history first; only on the first page does ActivityRoot's
		// handling, including backToHome, apply.
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void initListeners()
	{
		this.moreButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showMoreDialog();
			}
		});
		
		//加载失败时提供一个重新加载点击事件。
		this.errorLayout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				reloadPage();
			}
		});
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{	
		// Set before setContentView so the overridden setContentView finds the title bar, and
		// setTitle follows for the same reason. The layout must contain that bar, since
		// getTitleBar is used without a null check.
		titleBarId = R.id.common_web_view_activity_titleBar;
		this.setContentView(R.layout.common_web_view_activity);
		this.setTitle(title);
		//
		moreButton = getTitleBar().getRightGeneralButton();
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText(R.string.widget_title_bar_more);
		moreButton.setBackgroundResource(R.drawable.common_title_btn_more);
		//
		webView = (WebView) findViewById(R.id.common_web_view2_webview);
		progressBar = (ProgressBar) findViewById(R.id.common_web_view_activity_progressbar);
		errorLayout = (View) findViewById(R.id.common_web_view_activity_errorLL);
		
		//设置webview的相关选项
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Set web view client
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it and sets its progress, so it
				// reappears on each new load.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
