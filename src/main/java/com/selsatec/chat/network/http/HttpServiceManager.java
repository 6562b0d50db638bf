/*
 * Hands out named service controllers from one lazily built manager, reusing those already
 * registered in the base class; only "default_service" is created on demand, as a
 * RestServiceController aimed at FileLimits.serverUrl with "rest_post".
 */
package com.selsatec.chat.network.http;

import app.common.ServiceController;
import app.common.ServiceManagerBase;
import app.config.FileLimits;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;

/**
 * 本例中的短链接服务管理者类。
 *
 */
public class HttpServiceManager extends ServiceManagerBase
{
	// 单例对象
	private static HttpServiceManager instance = null;

	/**
	 * 单例对象获取入口。
	 * <p>
	 * 本类第一次被使用时才会被构建，整个生命周期只会构建一次。
	 * 
	 * @return 单例对象
	 */
	public static HttpServiceManager getInstance()
	{
		if (instance == null)
		{
			// The inherited static failure message is read from string resources before the first
			// instance exists, so MyApplication must already be set up.
			networkFailedMessage = MyApplication.getInstance().getString(R.string.general_network_faild);
			instance = new HttpServiceManager();
		}
		return instance;
	}

	/**
	 * 本例中的短链接服务管理方法。
	 */
	@Override
	public ServiceController getServiceController(String serviceName) {
		// 将会返回的值：开始从缓存中查找短连接远程服务
		ServiceController result = (ServiceController) getServices().get(serviceName);

		// 默认服务尚不存在时新建并登记之
		if (result == null && "default_service".equals(serviceName))
		{
 			result = new RestServiceController(serviceName, FileLimits.serverUrl, "rest_post");
			addService(serviceName, result);
		}

		// Any other name that was never registered gives null.
		return result;
	}
}
