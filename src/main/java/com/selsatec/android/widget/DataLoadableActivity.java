package com.selsatec.android.widget;

import android.os.Bundle;

import com.selvanor.framework.dto.DataFromServer;

/**
 * 此类（及其子类）是带有异步加载数据功能的 Activity。 <br/>
 * 1. “异步加载数据”是说：当 {@link #onCreate(Bundle)}方法被调用后，将立即打开一个异步任务来加载你所需要的数据，而不是来自同步调用。<br/>
 * 2. 请 {@link #requestData(String...)}方法中加载所需的数据()，并将数据作为一个 {@link DataFromServer}类型的对象返回,之后，<br/>
 * 在{@link #onDataLoaded(Object)}方法将收到该返回结果，你只处理就行了（其中，如果出错，本类（及其子类）会自动帮你关闭本
 * Activity，如有需要进一步处理错误，可override {@link #onLoadFailed(Object)}
 * 方法，__注意__:执行在UI线程。<br/>
 * 
 * <ol>
 * <li>如果要通过UI来显示数据加载状态，调用{@link #loadData(String...)}方法。</li>
 * <li>如果要自行决定是否通过UI来显示数据加载状态，调用{@link #executeLoad(boolean, String...)}</li>
 * </ol>
 *
 */
public abstract class DataLoadableActivity extends ActivityRoot{
	
	private boolean autoLoad = true;
	
	/**
	 * 请求异步加载数据的方法,Override此方法并返回相应的{@link DataFromServer}对象，同步调用（注意不要在此方法中用
	 * new DataLoadingAsyncTask)<br/>
	 * 你应该在{@link #onDataLoaded(Object)}方法中处理加载到的数据。
	 * 
	 * @param parames 加载所需的参数
	 * @return 加载结果
	 */
	protected abstract DataFromServer requestData(String... parames);
	
	/**
	 * 当所需数据被加载后，将在此方法中得到加载结果（请自行判断类型，出现错误时，此Activity会自动关闭，Override
	 * {@link #onLoadFailed(Object)}方法进行错误处理）<br/>
	 * 注意：此方法在UI线程执行，请不要做耗时操作，以免阻塞UI
	 * 
	 * @param result 加载结果
	 */
	protected abstract void onDataLoaded(Object result);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Auto loading runs after super.onCreate, so a subclass that wants to disable it must call
		// setAutoLoad(false) before this point.
		if(this.isAutoLoad()){
			this.loadData();
		}
	}
	
	public boolean isAutoLoad() {
		
		return autoLoad;
	}
	
	/**
	 * 请求异步加载数据，并根据showDialog决定是否在UI层显示数据加载状态,不需要关心加载过程，直接在{@link #onDataLoaded(Object)}回调方法中接受结果();<br/>
	 * 如果出错，本类（及其子类）会自动帮你关闭本Activity，也可在Override {@link #onLoadFailed(Object)}
	 * 方法添加对错误的额外处理。parames为requestData所需的参数
	 */
	public void executeLoad(boolean showDialog, String... parames) {
		
		// Each call creates a new task, so repeated calls run loads that overlap.
		LoadTask task = new LoadTask(showDialog);
		task.execute(parames);
	}
	
	/**
	 * 调用 {@link #executeLoad(boolean, String...)}方法，并默认对执行状态显示对话框提示
	 * @param parames requestData所需的参数
	 * @see  {@link #executeLoad(boolean, String...)}
	 */
	public void loadData(String... parames){
		
		this.executeLoad(true, parames);
	}
	
	/**
	 * 加载出错后的处理结果。默认返回时关闭当前Activity
	 * @param result 加载结果，注意：可能是预期之外的，请在使用前进行检测
	 */
	protected void onLoadFailed(Object result){
		
		// By default a failed load finishes the Activity; overriding this without calling super
		// keeps it open.
		this.finish();
	}
	
	/**
	 * @param autoLoad 是否在创建时自动加载数据
	 */
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	private class LoadTask extends DataLoadingAsyncTask{

		public LoadTask(boolean showDialog){
			// Binds the task to this Activity, which the base task uses as its context.
			super(DataLoadableActivity.this);

			this.setShowProgress(showDialog);
		}
		
		@Override
		protected Object doInBackground(Object[] parames) {
			
			// The task receives the varargs as an Object array; the cast restores the String array
			// that executeLoad passed in.
			return this.fetchData((String[])parames);
		}
		
		@Override
		protected void onPostExecuteImpl(Object result){
			
			// A result that is a DataFromServer with isSuccess() false goes to onLoadFailed first;
			// null or any other type skips it.
			if(result!=null&&result instanceof DataFromServer &&!((DataFromServer)result).isSuccess()){
				 
				onLoadFailed(result);
			}
			
			// This runs for every result, including right after onLoadFailed, so onDataLoaded must
			// handle failed and null results itself.
			onDataLoaded(result);
		}
		
		protected DataFromServer fetchData(String... parames){
			return requestData(parames);
		}
	}
	
}
