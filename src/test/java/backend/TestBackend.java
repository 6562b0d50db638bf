package backend;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;

import app.config.FileLimits;

/** Starts the backend stand-in for a test class on free loopback ports and points the app's settings at it. */
public final class TestBackend
{
	public static BackendServer start() throws Exception
	{
		FileLimits.httpPort = freePort();
		FileLimits.imPort = freePort();
		FileLimits.refreshUrls();
		// the app's IM client and REST controllers keep the ports they were built with: let them be built again
		for (Class<?> holder : new Class<?>[]{app.im.CommandClient.class, com.selsatec.chat.network.http.HttpServiceManager.class,
				com.selsatec.mall.MallServiceManager.class})
			for (Field f : holder.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive())
				{
					f.setAccessible(true);
					f.set(null, null);
				}
		return BackendServer.start(FileLimits.httpPort, FileLimits.imPort);
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}
}
