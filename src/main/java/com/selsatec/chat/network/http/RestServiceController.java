/*
 * Plugs JSON into ServiceController: requests are serialized by Gson into UTF-8 bytes labelled
 * application/json, and response bytes are decoded as UTF-8 and parsed into DataFromServer.
 */
package com.selsatec.chat.network.http;

import app.common.ServiceController;

import com.google.gson.Gson;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import java.nio.charset.StandardCharsets;

/**
 * REST服务：请求为{@link DataFromClient}的JSON（UTF-8），应答为{@link DataFromServer}的JSON，
 * 其returnValue是一个字符串（多为JSON文本）。
 */
public class RestServiceController extends ServiceController
{
	/**
	 * A single Gson instance is shared by every controller; it keeps no per-call state.
	 */
	private static final Gson GSON = new Gson();

	public RestServiceController(String serviceName, String rootUrl, String servletName)
	{
		super(serviceName, rootUrl, servletName);
	}

	@Override
	protected String getContentType()
	{
		return "application/json; charset=utf-8";
	}

	@Override
	protected byte[] encode(DataFromClient dataFromClient)
	{
		return GSON.toJson(dataFromClient).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected DataFromServer decode(byte[] body)
	{
		// A body that is not valid JSON makes Gson throw, while an empty body yields null.
		return GSON.fromJson(new String(body, StandardCharsets.UTF_8), DataFromServer.class);
	}
}
