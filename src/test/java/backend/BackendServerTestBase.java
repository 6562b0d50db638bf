package backend;

import java.lang.reflect.Field;

import net.x52im.mobileimsdk.client.ImClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that use the backend stand-in: starts it for the class (TestBackend.start()), stops it after. */
public abstract class BackendServerTestBase
{
	/**
	 * One server per test class: started before its first test, stopped after its last.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = TestBackend.start();
	}

	/** The app's IM client posts what it receives to the main thread: stopped after each test, it posts nothing into the next one's start. */
	@After
	public void stopAppImClient() throws Exception
	{
		Field client = app.im.CommandClient.class.getDeclaredField("client");
		client.setAccessible(true);
		ImClient app = (ImClient) client.get(null);
		if (app != null)
		{
			// Callbacks are dropped before logout, so the logout's own events post nothing either.
			app.setCallbackExecutor(r -> {});
			app.logout();
			// Nulled so the next test does not get this logged-out client.
			client.set(null, null);
		}
		// the windows left open are closed: a late post from a worker thread redraws none of them in the next test's start
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (android.view.View window : windows.getWindowViews())
			windows.removeView(window, true);
		// FileProvider keeps the paths of the first data directory it served; each test has its own
		Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}
}
