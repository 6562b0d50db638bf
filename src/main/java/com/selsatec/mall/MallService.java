/*
 * Concrete mall context for the app. It builds the temp directory from the server base URL,
 * returns fixed payment parameters, and places the root path under external cache storage. User id
 * and email are read from the application's local user info.
 */
package com.selsatec.mall;

import com.selsatec.chat.MyApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.config.FileLimits;
import app.intent.CommonUtil;

/**
 * 商铺模块入口服务类
 */
public class MallService extends MallContext
{
	/**
	 * Same value the constructor passes to MallContext as tempDir.
	 */
	public static final String TEMP_DIR = FileLimits.serverBaseUrl+"temp_for_mall/";

	public static final String PAYPAL_RESULT_URL = FileLimits.serverBaseUrl + "paypal/result.jsp";

	public MallService(String appCode)
	{
		super(appCode, FileLimits.serverBaseUrl + "temp_for_mall/");
	}

	
	@Override
	public Map<String, String> getPaymentParams()
	{
		// A new map is built on each call, holding seller account, checkout URL and the return
		// URL.
		Map ht = new HashMap();
		ht.put("__seller_acount__", "seller@mall.example");
		ht.put("__express_check_out_url__", "https://www.paypal.com/cgi-bin/webscr");
		ht.put("__express_check_out_return_url__", PAYPAL_RESULT_URL);
		return ht;
	}

	@Override
	public String getRootPath()
	{
		// Returns null when the cache directory is missing or absent. Otherwise the path is the
		// absolute cache path, followed by FileLimits.rootDirName and "/mall/".
		File localFile = CommonUtil.getExternalCacheDirectory();
		if ((localFile == null) || (!localFile.exists()))
		{
			return null;
		}
		return localFile.getAbsolutePath() + FileLimits.rootDirName + "/mall/";
	}

	@Override
	public String getUserEmail() 
	{
		// Null when no local user is stored. For getUserId, a null result is what makes isLoggedIn
		// false.
		return MyApplication.getInstance()
				.getAppComponent().getLocalUserInfo() != null
			?MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_mail()
			:null;
	}
	
	@Override
	public String getUserId() {
		return MyApplication.getInstance()
				.getAppComponent().getLocalUserInfo() != null
			?MyApplication.getInstance().getAppComponent().getLocalUserInfo().getUser_uid()
			:null;
	}
}
