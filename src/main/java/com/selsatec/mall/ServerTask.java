/*
 * AsyncTask that sends one request built by a subclass and passes the response back together with
 * a label. doInBackground calls doRequest, which returns a default failure without sending when no
 * user is logged in or buildRequest yields null; otherwise it sends through the mall HTTP service.
 * onPostExecute runs on the UI thread and forwards the result through onResult to handleResult,
 * along with the stored params[0].
 */
package com.selsatec.mall;

import android.app.Activity;
import android.os.AsyncTask;

import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import app.intent2.ViewUtils;

/**
 * 服务器请求异步任务。
 * */
public abstract class ServerTask extends AsyncTask<String, Object, Object>
{
	private String requestName;
	private Activity activity;
	
	public ServerTask(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * 执行任务。
	 *  @param params [0]延时请求处理方标识,[1]请求的消息内容(JSON)字符串,[2]请求消息引用的类名（Class.getCanonicalName()获得）
	 * */
	protected DataFromServer doRequest(String... params) 
	{
		if(!MallContext.getContextProvider(activity).getMallContext().isLoggedIn())
			return DataFromServer.createDefaultFailed();
		
		// Stored for onResult on the UI thread. When the user is not logged in the method returns
		// first, so handleResult receives a null label.
		this.requestName = params[0];//延时请求处理方
		
		DataFromClient d = buildRequest(params[1]
		        , (params.length >= 3?params[2]:""));//JSON,类名
		
		if(d == null)
			return DataFromServer.createDefaultFailed();
		else
			return MallContext.getContextProvider(activity).getMallContext().getHttpService().sendRequest(d);//发送请求并返回服务器响应
	}
	
	/**
	 * 子类需实现的方法，不同的继承类构建不同的请求内容。
	 *  @param sorcMsgJSON 利用此参数构造data
	 *  @param msgClassName 数据对象的类名
	 * */
	protected abstract DataFromClient buildRequest(String sorcMsgJSON, String msgClassName);
	
	/**
	 * 回调通知任务执行结果.
	 * */
	protected void onResult(DataFromServer dataReceived)
	{
		String s = requestName;
		
		handleResult(dataReceived, s);//回调
	}
	
	/**
	 * 异步执行
	 * */
	@Override
	protected Object doInBackground(String... paramArrayOfParams) {
		return doRequest(paramArrayOfParams);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		// doInBackground always returns a DataFromServer, so the cast holds.
		DataFromServer ret = (DataFromServer)paramObject;
		onResult(ret);
	}
	
	/**
	 * 子类需实现的方法，不同的继承类构建不同的结果处理逻辑。
	 *  @param dataFromServer 服务端返回的数据
	 *  @param requestName 延时请求处理方标识
	 * */
	protected abstract void handleResult(DataFromServer dataFromServer, String requestName);
}
