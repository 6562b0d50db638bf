/*
 * Lets the user type a keyword, searches AMap points of interest for it, and returns the tapped
 * result to the calling activity. Each edit in the search box starts a new asynchronous PoiSearch
 * and switches the screen to the progress state. The search is bounded around currentLocation when
 * one is known. The poiSearchListener callback then refills the shared poiItems list, which the
 * adapter displays, or shows a no-data message instead. Tapping an item puts that PoiItem in the
 * result Intent under "searchInfo" with RESULT_OK and finishes the activity.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.sendlocation.impl.SearchLocationListAdapter;
import com.selvanor.framework.dto.DataFromServer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.location.LocationUtils;
import app.location.SharedPrefs;
import listener.OnItemClickListener;

/**
 * <p>描述：此Activity用于聊天中选择位置的搜索功能。</p>
 * @AllName SearchLocationActivity
 */
public class SearchLocationActivity extends DataLoadableActivity {

	/** TAG */
	private final String logTag = SearchLocationActivity.class.getSimpleName();

	// RecyclerView适配器相应结果--即可选位置列表,数据封装使用
	private List poiItems;
	// 搜索查询结果--适配器
	private SearchLocationListAdapter resultAdapter;
	// 获取gps坐标
	public AMapLocation currentLocation;
	/**
	 * Used only to turn the stored "locationInfo" JSON back into an AMapLocation in onResume.
	 */
	private Gson gson;

	/**
	 * Its text starts each search, and its trimmed text is passed to the adapter together with the
	 * results.
	 */
	private EditText searchEditText;
	// 返回键
	private Button backButton;
	// 相应结果
	private RecyclerView resultRecyclerView;
	// poi查询--变量
	private Query poiQuery;
	// POI查询--对象
	private PoiSearch poiSearch;
	// POI监听
	private OnPoiSearchListener poiSearchListener;
	// 搜索进度显示的view
	private ImageView progressView;
	// 搜索视图的动画
	private Animation loadingAnimation;
	// 搜索时，没有搜索到时的提示View
	private View noDataLayout;
	// 搜索时没有找到搜索结果的提示views
	private TextView noDataHintView;
	// 内容状态
	private static enum ContentType {data, noData, progress};

	/**
	 * 执行搜索
	 * @param keyWord
	 * @param city
	 * @param latlon
	 */
	protected void searchPois(String keyWord,String city,LatLonPoint latlon){
		// Only the first page (page numbers start at 0) of up to 20 results is requested, and
		// later pages are never fetched.
		String ctgr="";
		poiQuery = new Query(keyWord, ctgr, city);
		poiQuery.setPageSize(20);
		int pageNum = 0;
		poiQuery.setPageNum(pageNum);
		// A new Query and PoiSearch are built on every call, and poiQuery is kept in a field so
		// the callback can tell the latest search from older ones still in flight.
		poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setOnPoiSearchListener(poiSearchListener);
		// With a point, results are limited to a circle of radius 10000 around it. Without one,
		// the search is scoped only by the city argument, which the text watcher passes as empty
		// in that case.
		if(latlon != null){
			poiSearch.setBound(new SearchBound(latlon, 10000, true));
		}
		// The call returns at once and results arrive later in poiSearchListener.onPoiSearched, so
		// the spinner shows until then.
		poiSearch.searchPOIAsyn();
		//搜索开始，设置状态为"搜索中..."
		setContentState(ContentType.progress);
	}

	/***************************************************************
	 * <br>功能简述: 设置当没有搜索内容时显示的提示消息
	 * <br>功能详细描述: 
	 * <br>注意: 
	 * @param text 提示消息
	 ***************************************************************/
	public void setNoDataHint(String text){
		noDataHintView.setText(text);
	}

	/***************************************************************
	 * <br>功能简述: 设置内容的显示状态<br>
	 * <br>功能详细描述: 比如在得到数据前，可以显示"搜索中..."等
	 * <br>注意:
	 * @param contentState
	 ***************************************************************/
	public void setContentState(ContentType contentState){
		// In each state exactly one of the list, the spinner and the no-data layout is visible.
		// The loading animation runs only in progress and is cleared in the other two states.
		switch (contentState){
			case data:{
				resultRecyclerView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				progressView.clearAnimation();
				noDataLayout.setVisibility(View.GONE);	
			}
			break;
			case progress:{
				resultRecyclerView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				progressView.startAnimation(loadingAnimation);
				noDataLayout.setVisibility(View.GONE);	
			}
			break;
			case noData:{
				resultRecyclerView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				progressView.clearAnimation();
				noDataLayout.setVisibility(View.VISIBLE);	
			}
			break;
		}
	}

	/****************************************************************
	 * <br>功能简述: 显示无数据消息展示
	 * <br>功能详细描述: 
	 * <br>注意: 
	 * @param message
	 ****************************************************************/
	public void showNoDataMessage(String message){
		// The hint text is set before the state switch, so the layout appears already holding the
		// new message.
		setNoDataHint(message);
		setContentState(ContentType.noData);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Releases the activity's reference to the last PoiSearch.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if(poiSearch != null){
			poiSearch = null;
		}

	}

	protected void onResume() {
		super.onResume();

		// The location is loaded only while currentLocation is null, so a value already held is
		// kept across resumes. A missing or empty stored string leaves it null and searches then
		// run unbounded. A JSON parse failure is logged and also leaves it null.
		if(currentLocation == null){
			// 在当前部分读取本地信息
			String jsonStr = SharedPrefs.getString3(this,"locationInfo");
			if(TextUtils.isEmpty(jsonStr))
				return;
			try{
				currentLocation = gson.fromJson(jsonStr, AMapLocation.class);
			}catch(Exception e){
				Log.w(logTag, e);
			}
		}
	}

	//----------------------------------子类需要实现的方法-------------------------------------
	//------------------------------------init-----------------------------------
	@Override
	protected void initListeners() {
		//返回键
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller gets the default cancelled
				// result and no position.
				if (v.getId() == R.id.chatting_location_search_activity_iv_back) {
					finish();
				}
			}

		});

		//输入框
		TextWatcher inputWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box empties the shared list and the adapter but starts no search.
				// Any other text starts a new search on every edit, for example typing "caf" then
				// "cafe" issues two searches, and only the result matching the latest poiQuery is
				// shown.
				if(null != s) {
					if(0 == s.length()){
						poiItems.clear();
						resultAdapter.updateResults(poiItems, "");
					}else{
						if (currentLocation != null) {
							searchPois(s.toString(), currentLocation.getCity(),
									new LatLonPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
						} else{
							searchPois(s.toString(), "",null);
						}
					}
				}
			}
		};
		searchEditText.addTextChangedListener(inputWatcher);

		//适配器添加listener
		resultAdapter.setListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// position indexes poiItems, the same list object the adapter was built with and
				// updated from, which keeps clicks aligned with the rows shown.
				PoiItem poiItem = (PoiItem) poiItems.get(position);
				if(poiItem!=null){
					Intent searchInfo = new Intent();
					searchInfo.putExtra("searchInfo", poiItem);
					SearchLocationActivity.this.setResult(Activity.RESULT_OK, searchInfo);
					SearchLocationActivity.this.finish();
				}
			}
		});

		//POI搜索回调
		poiSearchListener = new OnPoiSearchListener() {
			// 显示搜索消息或提示
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {

				// Only rCode 1000 enters result handling. Any other code is turned into text by
				// LocationUtils.getSearchErrorMessage and shown in the no-data view.
				if ( rCode == 1000 ) { 
					if (result != null && result.getQuery() != null) {  // 搜索poi的结果
						// Results for any query other than the latest poiQuery are dropped, so a
						// slower older search cannot overwrite newer results.
						if (result.getQuery().equals(poiQuery)) {   // 是否是同一条
							//搜索成功，设置状态为数据
							setContentState(ContentType.data);

							//先清空原有信息
							if(poiItems!=null)
								poiItems.clear();
							// The list was just cleared, so after adding it holds only this
							// search's first page.
							List poiList = result.getPois();  // 取得第一页的poiItem数据，页数从数字0开始

							if(poiList.size() > 0){
								poiItems.addAll(poiList);

								//找到数据，更新adapter
								if ( resultAdapter != null) {

									//更新所有的数据集合
									resultAdapter.updateResults(poiItems, searchEditText.getText().toString().trim());

									//滚动到第一条数据(即刚搜索到的数据)
									resultRecyclerView.smoothScrollToPosition(0);

								}
							}
							else{
								// A successful search with zero hits shows this hint instead of an
								// empty list.
								showNoDataMessage("没有找到您想要的位置");
							}
						}
					} else {
						// A null result or a result without a query is treated as a bad response.
						showNoDataMessage("没有返回正确的结果");
					}
				} else{
					showNoDataMessage(LocationUtils.getSearchErrorMessage(rCode));
				}
			}

			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {
			}
		};

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.chatting_get_location_search_activity);

		backButton = (Button) findViewById(R.id.chatting_location_search_activity_iv_back);
		searchEditText =  (EditText)findViewById(R.id.chatting_location_search_activity_et_search);
		resultRecyclerView = (RecyclerView)findViewById(R.id.chatting_location_search_activity_recyclerview);
		loadingAnimation = AnimationUtils.loadAnimation(this,R.anim.widget_loading_big1);
		progressView =(ImageView) findViewById(R.id.chatting_location_search_activity_progress_view);
		noDataLayout = findViewById(R.id.chatting_location_search_activity_nodata_LL);
		noDataHintView = (TextView) findViewById(R.id.chatting_location_search_activity_nodata_hintView);

		// poiItems is created once here and handed to the adapter. Later code clears and refills
		// this same list rather than replacing it, and both the adapter and the item clicks depend
		// on that.
		poiItems = new ArrayList();
		resultAdapter = new SearchLocationListAdapter(this,poiItems);
		resultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		resultRecyclerView.setAdapter(resultAdapter);
		gson = new Gson();

		//弹出键盘
		try {
			// Focuses the box and asks for the soft keyboard to stay visible. A failure is only
			// logged, because typing still works without it.
			searchEditText.requestFocus();
			Window window = getWindow();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}catch(Exception e) {
			Log.w(logTag, e);
		}
	}

	/**
	 * Returns null and onDataLoaded below is empty; results on this screen come from PoiSearch
	 * callbacks instead.
	 */
	@Override
	protected DataFromServer requestData(String... params) {
		return null;
	}

	@Override
	protected void onDataLoaded(Object data) {
	}
}
