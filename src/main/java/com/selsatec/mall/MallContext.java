/*
 * Abstract holder of the mall's runtime state. Each instance creates its own device repository and
 * shopping cart, while appName and tempDir are static and overwritten by every constructor call.
 * Subclasses supply user identity, root path and payment parameters. HTTP and RPC services both
 * return MallServiceManager's default controller.
 */
package com.selsatec.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.common.ServiceController;

import com.selsatec.chat.MyApplication;
import com.selsatec.mall.logic.shop.DeviceRepository;
import com.selsatec.mall.logic.shop.ShoppingCart;

import java.util.Map;

/**
 * 商城运行时信息。
 */
public abstract class MallContext
{
	/**
	 * 调用者自定义的商城程序标识。
	 */
	public static String appName;

	/**
	 * 商城临时资源的基础地址.
	 */
	public static String tempDir;
	
	
	private DeviceRepository shopService = null;
	private ShoppingCart shopCart = null;

	/**
	 * Writing the statics here means the last-built context decides the appName that
	 * MallServiceManager uses when it first creates the default controller.
	 */
	public MallContext(String appCode, String tempDir)
	{
		appName = appCode;
		MallContext.tempDir = tempDir;
		this.shopService = new DeviceRepository();
		shopCart = new ShoppingCart();
	}
	
	public abstract String getUserId();
	
	public abstract String getUserEmail();
	
	public String getTempDir()
	{
		return tempDir;
	}
	
	/**
	 * 获得商城本地文件的根目录，不可用时返回null。
	 */
	public abstract String getRootPath();

	public ServiceController getHttpService()
	{
		return MallServiceManager.getInstance().getDefaultController();
	}
	
	public DeviceRepository getShopService()
	{
		return this.shopService;
	}
	
	public ServiceController getRpcService()
	{
		return MallServiceManager.getInstance().getDefaultController();
	}
	
	public ShoppingCart getShopCart()
	{
		return shopCart;
	}
	
	/**
	 * Logged-in status is derived only from a non-null user id.
	 */
	public boolean isLoggedIn()
	{
		return getUserId() != null;
	}
	
	public abstract Map<String, String> getPaymentParams();
	
	/**
	 * 打开登录界面（商城中需要登录的操作在未登录时调用）。
	 */
	public void goToLogin(Activity activity)
	{
		// Opens the login screen by its class name string in the hosting package.
		activity.startActivity(new Intent().setClassName(activity, "com.selsatec.chat.logic.main.LoginActivity"));
	}
	
	public void onActivityReady(Activity activity)
	{
	}
	
	/**
	 * The context argument is not used; the provider is always the application component.
	 */
	public static synchronized MallContextProvider getContextProvider(Context context)
	{
		return MyApplication.getInstance().getAppComponent();
	}
	
	public static abstract interface MallContextProvider
	{
		public abstract MallContext getMallContext();
	}
}
