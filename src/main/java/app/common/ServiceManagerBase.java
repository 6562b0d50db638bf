/*
 * Keeps a name-to-controller map that subclasses fill through addService and consult in
 * getServiceController. getDefaultController asks for the name "default_service".
 */
package app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 短连接远程服务的管理者基类：按服务名登记并取用{@link ServiceController}。
 */
public abstract class ServiceManagerBase
{
	/** 网络请求失败时放在结果returnValue中的提示文字。 */
	public static String networkFailedMessage = "Network failed";

	/**
	 * Registering a name again replaces the earlier controller.
	 */
	private final Map<String, ServiceController> services = new HashMap<>();

	/**
	 * 返回指定名称的服务，子类决定何时新建。
	 */
	public abstract ServiceController getServiceController(String serviceName);

	public ServiceController getDefaultController()
	{
		return getServiceController("default_service");
	}

	public Map<String, ServiceController> getServices()
	{
		return services;
	}

	public void addService(String serviceName, ServiceController controller)
	{
		services.put(serviceName, controller);
	}
}
