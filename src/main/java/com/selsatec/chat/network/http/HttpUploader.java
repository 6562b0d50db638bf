/*
 * Uploads one local file to a URL as a multipart form POST, sending each map entry as a text field
 * and the file as the part named "file", and reports whether the server answered 2xx. Any
 * exception while building or sending the request, including an unreadable file or a malformed
 * URL, is logged and returned as false rather than thrown.
 */
package com.selsatec.chat.network.http;

import android.util.Log;

import app.common.HttpClientFactory;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 小文件（语音、图片）上传：multipart表单，文本字段加上一个名为“file”的文件部分。
 */
public class HttpUploader
{
	private static final String TAG = HttpUploader.class.getSimpleName();

	/**
	 * @return 服务端以2xx应答时为true
	 */
	public static Boolean upload(String filePath, String fileName, String url, Map<String, String> formFields)
	{
		try
		{
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			if (formFields != null)
			{
				// Null values are sent as empty strings, and a null map sends the file part alone.
				for (Map.Entry<String, String> e : formFields.entrySet())
					builder.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			builder.addFormDataPart("file", fileName, RequestBody.create(new File(filePath), MediaType.get("application/octet-stream")));
			Request request = new Request.Builder().url(url).post(builder.build()).build();
			// The try-with-resources closes the response; only its status code is read, never the
			// body.
			try (Response response = HttpClientFactory.createClient().newCall(request).execute())
			{
				return response.isSuccessful();
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "上传" + filePath + "到" + url + "失败", e);
			return false;
		}
	}
}
