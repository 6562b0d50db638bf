/*
 * Builds TLS settings from the platform's default trust store once per process and hands them out
 * through a lazily created singleton. It also offers a static factory of OkHttp clients with fixed
 * timeouts. The constructor keeps the first trust manager of the default TrustManagerFactory and
 * builds a TLS SSLContext from all of them. createClient needs no instance and returns a new
 * client on each call.
 */
package app.common;

import android.content.Context;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 创建本应用的OkHttp客户端，并提供https连接要用的证书校验设置（系统默认的信任库）。
 */
public class HttpClientFactory
{
	private static HttpClientFactory instance = null;

	private final X509TrustManager trustManager;
	private final SSLSocketFactory socketFactory;

	public static synchronized HttpClientFactory getInstance(Context context)
	{
		if (instance == null)
			instance = new HttpClientFactory();
		return instance;
	}

	private HttpClientFactory()
	{
		try
		{
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default CA certificates.
			tmf.init((KeyStore) null);
			TrustManager[] tms = tmf.getTrustManagers();
			trustManager = (X509TrustManager) tms[0];
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tms, null);
			socketFactory = sslContext.getSocketFactory();
		}
		catch (Exception e)
		{
			// Any setup failure surfaces from getInstance as an IllegalStateException, and
			// instance stays null.
			throw new IllegalStateException("无法初始化https设置", e);
		}
	}

	public HostnameVerifier getHostnameVerifier()
	{
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	public SSLSocketFactory getSocketFactory()
	{
		return socketFactory;
	}

	public X509TrustManager getTrustManager()
	{
		return trustManager;
	}

	/**
	 * 新建一个通用的客户端（连接15秒、读写60秒超时）。
	 */
	public static OkHttpClient createClient()
	{
		return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
	}
}
