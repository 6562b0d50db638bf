package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class FileLimitsTest {

	@After
	public void restore() {
		FileLimits.httpPort = 18080;
		FileLimits.refreshUrls();
	}

	/** Tests move the backend to a free port; every URL the app reads must follow. */
	@Test
	public void urlsFollowTheServerSettings() {
		FileLimits.httpPort = 28080;
		FileLimits.refreshUrls();
		assertEquals("http://127.0.0.1:28080/", FileLimits.serverUrl);
		assertEquals("http://127.0.0.1:28080/binary_download", FileLimits.binaryDownloadUrl);
		assertEquals("http://127.0.0.1:28080/file_upload", FileLimits.bigFileUploadUrl);
	}
}
