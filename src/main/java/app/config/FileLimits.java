package app.config;

/**
 * App settings: the server address (host, REST/file port, IM port) with every server URL derived
 * from it, plus file size limits, local directory names and message timing rules.
 * To point the app at another server, change serverHost/httpPort/imPort and call refreshUrls().
 */
public class FileLimits {

	// ---- server settings
	public static String serverHost = "127.0.0.1";
	/** Port of the REST endpoint and the file upload/download endpoints. */
	public static int httpPort = 18080;
	/** TCP port of the IM relay (on serverHost). */
	public static int imPort = 18081;

	// ---- URLs derived from the settings (see refreshUrls)
	/** Root of the backend, ends with "/". */
	public static String SERVER_ROOT_URL;
	/** Base URL of the REST service; requests go to serverUrl + "rest_post". */
	public static String serverUrl;
	/** Base URL for the mall's server pages. */
	public static String serverBaseUrl;
	/** Binary downloads by action: ?action=gavartar_d|voice_d|pvoice_d|location_d&user_uid=&file_name=... */
	public static String binaryDownloadUrl;
	/** Big file download: ?user_uid=&file_md5=&skip_length= */
	public static String FILE_DOWNLOAD_URL;
	/** Big file chunk upload (multipart). */
	public static String bigFileUploadUrl;
	/** Chat voice message upload (multipart user_uid, file_name). */
	public static String msgVoiceUploadUrl;
	/** Profile voice upload (multipart user_uid, file_name). */
	public static String myVoiceUploadUrl;
	/** Profile photo upload (multipart user_uid, file_name). */
	public static String photoUploadUrl;
	/** Chat image upload. */
	public static String imageUploadUrl;
	/** Location preview image upload. */
	public static String locationPreviewUploadUrl;
	/**
	 * These pages are set by refreshUrls() under SERVER_ROOT_URL + "web/".
	 */
	public static String agreementUrl;
	public static String agreementCnUrl;
	public static String privacyUrl;
	public static String privacyCnUrl;
	public static String websiteUrl;

	static {
		// Runs once when the class loads, so every URL is set before first use. A later change to
		// serverHost or httpPort needs another refreshUrls() call.
		refreshUrls();
	}

	/** Derives every server URL from serverHost and httpPort. */
	public static void refreshUrls() {
		SERVER_ROOT_URL = "http://" + serverHost + ":" + httpPort + "/";
		serverUrl = SERVER_ROOT_URL;
		serverBaseUrl = SERVER_ROOT_URL;
		binaryDownloadUrl = SERVER_ROOT_URL + "binary_download";
		FILE_DOWNLOAD_URL = SERVER_ROOT_URL + "file_download";
		bigFileUploadUrl = SERVER_ROOT_URL + "file_upload";
		msgVoiceUploadUrl = SERVER_ROOT_URL + "voice_upload";
		myVoiceUploadUrl = SERVER_ROOT_URL + "pvoice_upload";
		photoUploadUrl = SERVER_ROOT_URL + "photo_upload";
		imageUploadUrl = SERVER_ROOT_URL + "image_upload";
		locationPreviewUploadUrl = SERVER_ROOT_URL + "location_upload";
		agreementUrl = SERVER_ROOT_URL + "web/agreement.html";
		agreementCnUrl = SERVER_ROOT_URL + "web/agreement_cn.html";
		privacyUrl = SERVER_ROOT_URL + "web/privacy.html";
		privacyCnUrl = SERVER_ROOT_URL + "web/privacy_cn.html";
		websiteUrl = SERVER_ROOT_URL + "web/index.html";
	}

	// ---- switches
	/** When true the call screens warn that the real-time audio/video service is not deployed. */
	public static boolean AV_SERVICE_NOT_DEPLOYED = false;
	/** Minutes within which a sent message may still be revoked. */
	public static int logLevel = 2;

	// ---- size limits (bytes)
	public static long MAX_FILE_SIZE = 100 * 1024 * 1024;
	/**
	 * 30 * 1024 * 1024 = 31457280 bytes. The product is computed as an int, which holds it, and is
	 * then widened to long.
	 */
	public static long MAX_SHORT_VIDEO_SIZE = 30 * 1024 * 1024;
	public static long maxVoiceSize = 2 * 1024 * 1024;
	/** Limit for a profile voice. */
	public static long maxThumbSize = 2 * 1024 * 1024;
	/** Longest short video recording in ms. */
	public static int videoMaxRecordTime = 15 * 1000;
	/** Items per gift page. */
	public static int MAX_UPLOAD_THREADS = 8;

	// ---- messages
	/** Local messages older than this many days are deleted. */
	public static int MESSAGE_EXPIRE_DAYS = 30;
	/** A time line is shown above a message sent more than this many ms after the one before. */
	public static long SHOW_TOP_TIME_INTERVAL = 5 * 60 * 1000;

	// ---- local directories (appended to a cache directory; no trailing separator)
	public static String rootDirName = "/chat";
	/**
	 * These paths are built from rootDirName once, at class load. Changing rootDirName later
	 * leaves them as they were, e.g. "/chat/image".
	 */
	public static String imageDirPath = rootDirName + "/image";
	public static String voiceDirPath = rootDirName + "/voice";
	public static String VOICE_CACHE_DIR = rootDirName + "/pvoice";
	public static String DOWNLOAD_DIR_SUFFIX = rootDirName + "/download";
}
