package app.common;

import android.util.Log;

import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一个短连接远程服务：把请求POST到“服务根地址+服务名”，并取回服务端的处理结果。
 * <p>
 * This base class sends the request as a serialized Java object (the mall's "MyController" path,
 * whose callers cast the return value to the collection type the server put in);
 * {@link com.selsatec.chat.network.http.RestServiceController} sends JSON instead.
 */
public class ServiceController
{
	private static final String TAG = ServiceController.class.getSimpleName();

	private static OkHttpClient client = null;

	/** The classes besides the DTOs (com.selvanor.*) that a reply may hold. */
	private static final List<String> REPLY_CLASSES = Arrays.asList(
			"java.lang.String", "java.util.ArrayList", "java.util.Vector", "[Ljava.lang.Object;");

	private String serviceName;
	private String rootUrl;
	private String servletName;

	public ServiceController(String serviceName, String rootUrl, String servletName)
	{
		this.serviceName = serviceName;
		this.rootUrl = rootUrl;
		this.servletName = servletName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getUrl()
	{
		return rootUrl + servletName;
	}

	/**
	 * 发送请求并返回服务端的结果；网络或解码出错时返回一个失败结果，其returnValue为网络错误提示。
	 */
	public DataFromServer sendRequest(DataFromClient dataFromClient)
	{
		try
		{
			Request request = new Request.Builder().url(getUrl())
					.post(RequestBody.create(encode(dataFromClient), MediaType.get(getContentType()))).build();
			try (Response response = getClient().newCall(request).execute())
			{
				if (!response.isSuccessful())
					throw new java.io.IOException("HTTP " + response.code());
				return decode(response.body().bytes());
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "请求" + getUrl() + "失败：" + e.getMessage(), e);
			DataFromServer failed = DataFromServer.createDefaultFailed();
			failed.setReturnValue(ServiceManagerBase.networkFailedMessage);
			return failed;
		}
	}

	protected String getContentType()
	{
		return "application/x-java-serialized-object";
	}

	protected byte[] encode(DataFromClient dataFromClient) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(dataFromClient);
		}
		return bytes.toByteArray();
	}

	protected DataFromServer decode(byte[] body) throws Exception
	{
		// Only the classes that the replies hold are read: the DTOs, strings and the lists (a Vector
		// keeps its rows in an Object[]); any other class in the stream is refused.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				if (!desc.getName().startsWith("com.selvanor.") && !REPLY_CLASSES.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(), "not a class of the replies");
				return super.resolveClass(desc);
			}
		})
		{
			return (DataFromServer) in.readObject();
		}
	}

	protected static synchronized OkHttpClient getClient()
	{
		if (client == null)
			client = HttpClientFactory.createClient();
		return client;
	}
}
