package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that use the backend stand-in: starts it for the class (TestBackend.start()), stops it after. */
public abstract class BackendServerTestBase
{
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = TestBackend.start();
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}
}
