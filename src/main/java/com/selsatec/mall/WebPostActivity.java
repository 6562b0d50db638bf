/*
 * Activity that POSTs form bytes to a URL in a WebView and keeps link navigation inside that view.
 * onCreate parses the intent, finds the views, configures the WebView and progress display, then
 * posts. The back key walks the WebView history, but finishes with RESULT_OK when the current URL
 * contains "st=completed".
 */
package com.selsatec.mall;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selsatec.android.widget.BaseActivity;
import com.selsatec.chat.R;

import app.intent2.ShopIntents;

import java.util.ArrayList;

/** 用于通过HTTP POST方式获得一个URL的内容*/
public class WebPostActivity extends BaseActivity 
{
	private WebView webView;

	private String url;

	private byte[] postData;
	
	private LinearLayout progressLayout;
	private ProgressBar progressBar;

	private Handler handler = new Handler();

	/**
	 * 解析Intent中的数据。
	 */
	private void parseIntentData() 
	{
		ArrayList argsl = ShopIntents.extractWebPostArgs(getIntent());
		// Index 0 of the extracted arguments is the URL and index 1 is the form body string.
		url = (String)argsl.get(0);
		// WebView.postUrl takes the url-encoded form bytes themselves.
		postData = ((String)argsl.get(1)).getBytes();
	}

	/**
	 * 取得页面中的UI对象引用。
	 */
	private void findViews() 
	{
		this.webView = ((WebView) findViewById(R.id.view_web_webview));

		progressBar = (ProgressBar) findViewById(R.id.web_view_progressBar);
		progressLayout = (LinearLayout) findViewById(R.id.web_view_progressBarLL);
	}

	/**
	 * Activity的生命周期方法<br>
	 * 在这里完成初始化工作。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViews, which looks up views in it.
		setContentView(R.layout.common_payment_web_view);

		parseIntentData();
		findViews();

		WebSettings setting = this.webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.webView.setWebViewClient(new PaymentWebViewClient());
		// Registers an instance of JsBackInterface, which declares no methods, under the
		// JavaScript name "mBack".
		this.webView.addJavascriptInterface(new JsBackInterface(), "mBack");//向webView添加接口
		
		this.webView.setWebChromeClient
		(
				new WebChromeClient()
				{
					@Override
					public void onProgressChanged(WebView view, int newProgress) 
					{
						WebPostActivity.this.progressBar.setProgress(newProgress);
						System.out.println("=========="+newProgress);
						// The progress layout is hidden once progress passes 80 and is not shown
						// again here.
						if(newProgress > 80)
							progressLayout.setVisibility(View.GONE);
						
						super.onProgressChanged(view, newProgress);
					}}
			);
		
		System.out.println(url);
		System.out.println(postData);
		this.webView.postUrl(url, postData);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled here only when the WebView has history; otherwise the default behaviour
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) //如果按下的是返回键且当前WebView可以返回
		{
			// The URL is lowercased first, so a page ending in "ST=Completed" also counts as
			// completed and ends the activity with RESULT_OK.
			if(webView.getUrl().toLowerCase().contains("st=completed"))
			{
				setResult(RESULT_OK);
				finish();
			}
			else
				webView.goBack();
			
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 让点击的链接在当前WebView中打开。
	 * */
	private class PaymentWebViewClient extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)//当点击链接时,希望覆盖而不是打开新窗口
		{
			view.loadUrl(url);//加载新的url
			return true;  //返回true,代表事件已处理
		}
	}

	final class JsBackInterface
	{
	}
}
