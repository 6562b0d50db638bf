package com.selsatec.android.widget;

import android.os.Bundle;
import android.util.Log;

import common.ResultChecker;
import com.selsatec.chat.R;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 此类（及其子类）是带有数据加载状态显示功能的 Activity。 <br/>
 * 1. 当 {@link #onCreate(Bundle)}方法被调用后，如果开启了自动加载，将调用 {@link #load()}方法。<br/>
 * 2. 将加载结果（{@link DataFromServer}类型的对象）交给 {@link #handleResult(DataFromServer)}处理, 之后，<br/>
 * 成功时在{@link #onDataLoaded(String)}方法将收到该返回结果，失败时调用 {@link #onFailure(Object)}方法，
 * 你需要作的只根据返回结果来处理成功或是失败即可 
 * 
 * <ol>
 * <li>如果要通过UI来显示数据加载状态，调用{@link #load()}方法。</li>
 * <li>如果要自行决定是否通过UI来显示数据加载状态，调用{@link #load(boolean, String)}</li>
 * </ol>
 *
 */
public	 abstract class  DataLoadableActivity2 extends   ActivityRoot{
	
	private static final String LOG_TAG=DataLoadableActivity2.class.getSimpleName();
	
	
	private boolean autoLoad = true;
	protected   AProgressDialog progressDialog=null;
	
	
	/**
	 * 当所需数据被成功加载后，将在此方法中得到加载结果（请自行判断类型）<br/>
	 * 注意：此方法在UI线程执行，请不要做耗时操作，以免阻塞UI
	 * 
	 * @param result 返回给我们的字符串对象 ，但有时我们也所需要根据其返回的resultCode来作相应的动作
	 */
	protected abstract void onDataLoaded(String result);
	
	protected void onSuccess(Object result)
	{
		// The cast assumes the success return value is a String or null; any other type throws
		// ClassCastException.
		onDataLoaded((String)result);
	}
	/**
	 * 当所需数据加载失败时候,可根据结果进行统一的处理 
	 * @param dFromServer 返回的结果对象
	 * 子类可根据具体业务Override该方法处理好结果
	 */
	protected void onFailure(Object dFromServer)
	{
		
	}
	/**
	 * 根据布尔值显示Progressdialog，在每次load的时候都会调用
	 * 
	 * @param showDialog
	 *            是否显示progressDialog
	 * @param message
	 *            显示的消息，如果为null，将为默认的消息
	 */
	protected void showProgressIf(boolean showDialog, String message){
		
		if(showDialog){
			this.showProgress(message);
		}
		
	}
	
	/**
	 * 根据classResult返回的结果，关闭进度框并调用成功或失败的处理方法
	 * @param classResult 加载结果
	 */
	protected  void handleResult(DataFromServer classResult)
	{
		// A null result fails checkResult, so it goes to the failure branch, where onFailure
		// receives null.
		if(checkResult(classResult)){
			
			System.out.println("--成功");
			// The progress dialog is dismissed before either callback runs, so callbacks may show
			// their own dialogs.
			dismissProgress();
			onSuccess(classResult.getReturnValue());
		}else{
			System.out.println("--失败");
			dismissProgress();
			onFailure(classResult==null? null : classResult.getReturnValue());
		}
	}
	
	/**
	 * @param autoLoad 是否在创建时自动加载数据
	 */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}
	
	public  void  showProgress(String message)
	{
		// Only the first call creates a dialog; later calls reuse it, change the text and show it
		// again.
		if(progressDialog==null)
		{
			// This can stay null if creation failed, and the next call will try to create it
			// again.
			progressDialog  =createProgressDialog(message);
		}else
		{
			progressDialog.setMessage(message==null? getResourceString(R.string.general_data_loading):message);
			progressDialog.show();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if(this.isAutoLoad()){
			this.load();
		}
	}
	
	
	
	/**
	 * 简单的检测是否可以操作的方法
	 * @param result 加载结果
	 * @return 结果不为null且检测通过时返回true
	 */
	protected boolean  checkResult(DataFromServer result)
	{
	
		// Returns false for null without calling ResultChecker.
		return	result!=null && ResultChecker.isSuccess(result, this);
	}
	/**
	 * 创建一个加载ProgressDialog ,如果创建失败直接会返回 null;
     * @param   message 显示的提示信息
     * @return   progressDialog 对象, return null when  create   dialog  failure completely 
	 */
	protected    AProgressDialog  createProgressDialog(String  message)
	{
		AProgressDialog  dialog=null;
		try{
			// A null message falls back to the general loading string, the same default that
			// showProgress uses.
			dialog=new AProgressDialog(this, message==null? getResourceString(R.string.general_data_loading):message);
			dialog.show();
		}catch (Exception e) {
          Log.w(LOG_TAG, e.getMessage(), e);
		}
		
		return   dialog;
		
	}
	/**
	 * 通过progressDialog不为空判断是否需要取消掉progressDialog
	 */
	public void dismissProgress()
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		
	}
	
	public   boolean  isAutoLoad()
	{
		return  	autoLoad;
	}
	
	public   void  load()
	{
		// The cast picks the overload with a null message, so the default loading text is shown.
		load(true, ((String)null));
	}
	
	public   void  load(boolean showProgress,String msg)
	{
		// This only shows the progress dialog; the subclass is expected to fetch data and pass it
		// to handleResult.
		showProgressIf(showProgress, msg);
	}


	
	
	 
	
}
