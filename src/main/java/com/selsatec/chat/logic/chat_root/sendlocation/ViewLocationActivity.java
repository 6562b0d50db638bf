/*
 * Shows a shared chat location on an AMap map with its title and description, and lets the viewer
 * recenter on it or hand off to an external navigation app. parseIntent reads the target
 * LocationMeta from the launching Intent. initViews builds the views, the map and a
 * LocationTracker. onCreate then requests location permission, starting the tracker only when it
 * is granted, and draws the marker. The tracker's last fix becomes the navigation start point and
 * the LocationMeta the end point, while the button tapped in the navigation dialog picks which app
 * is launched. MapView lifecycle calls are forwarded from the activity's own.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ArrayUtil;
import app.intent.ActivityIntents;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selvanor.framework.dto.DataFromServer;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import permission.PermissionHelper;

import location.LocationTracker;

import app.location.LocationUtils;
import location.NavigationUtils;

import util.StringUtils;

/**
 * <p>描述：查看位置定位页面。</p>
 * @AllName ViewLocationActivity
 */
public class ViewLocationActivity extends DataLoadableActivity {

	/** TAG */
	private final String logTag = ViewLocationActivity.class.getSimpleName();

	//标题
	private TextView titleView;
	//位置描述
	private TextView messageView;
	//导航
	private ImageView navigateButton;

	//我的位置按钮
	private ImageView myLocationButton;
		
	//地图对象
	private AMap aMap;

	/**
	 * The shown location; when it is null, the title, message, marker and navigation destination
	 * are all left unset.
	 */
	private LocationMeta locationMeta;
	
	//浏览地图的显示
	private MapView mapView;
	//位置定位（显示位置的位置信息，和当前操作者的位置信息之间的导航操作）
	private LocationTracker locationHelper;
	//标记信息（用于显示位置的Mark）
	private Marker locationMarker;
	//导航对话框
	private NavigationUtils.NavigationDialog navigationDialog = null;
	//导航按钮
	private Button titleRightButton = null;
	//缩放级别：数值越高表示内容也越大（如缩放以前为200m范围内，缩放后可能变为10m范围）
	private float zoomLevel = 14f;

	@Override
	protected void parseIntent(){
    	// Takes only the first element of the parsed argument list, and the cast throws if that
    	// element is not a LocationMeta.
    	locationMeta = (LocationMeta) ActivityIntents.parseViewLocationArgs(getIntent()).get(0);
    }

	//----------------------------------自定义工具方法-------------------------------------

	/**
	 * 获取定位成功后，我的位置信息
	 */
	private void logCurrentLocation(boolean isFromAlert){
		// Only logs the latest fix; navigation reads the fix again from locationHelper when it
		// starts.
		AMapLocation amapLocation = locationHelper.getLastLocation();
		Log.i(logTag,"【查看位置】已成功定位到我的位置："+amapLocation);
	}

	
	/**
	 * 显示位置信息
	 */
	private void showLocationInfo()
	{
		if (locationMeta != null)
		{
			double longitude = locationMeta.getLongitude();
			double latitude = locationMeta.getLatitude();
			// An empty title, as StringUtils.isEmpty with true judges it, falls back to a generic
			// string resource. Empty content falls back to coordinates, for example longitude
			// 116.4 and latitude 39.9 give "经度:116.4 纬度:39.9".
			String name = StringUtils.isEmpty(locationMeta.getLocationTitle(), true)?
									getResourceString(R.string.general_location_desc):locationMeta.getLocationTitle();
			String message = StringUtils.isEmpty(locationMeta.getLocationContent(), true)?
									"经度:"+longitude+" "+"纬度:"+latitude:locationMeta.getLocationContent();
			titleView.setText(name);
			messageView.setText(message);

			// 显示位置：地图中位置显示的当前位置
			showLocationMarker(latitude, longitude);
		}
	}

	/**
	 * 定位授权弹出对话框，没有授权通过则提示授权失败
	 */
	private void requestLocationPermission() {
		// The first observer runs on grant and only then starts the tracker. The second receives
		// the denied permission names as a List<String> and formats them with the app name into
		// the settings hint. It then logs that hint and shows it as a warning toast, and the
		// tracker stays stopped.
		PermissionHelper.requestPermissions(this, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				locationHelper.start();
			}
		}, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				List<String> deniedPermissions = (List<String>) arg;

				String text = MessageFormat.format(getResourceString(R.string.rb_permission_setting_content)
						, ArrayUtil.getAppName(ViewLocationActivity.this)
						, deniedPermissions);

				Log.w(logTag,"【查看位置】"+text);

				WidgetUtils.showToast(ViewLocationActivity.this, text, WidgetUtils.ToastType.WARN);
			}
		});
	}

	/**
	 * 移动相机至指定位置
	 * @param latitude
	 * @param longitude
	 */
	private void moveCameraTo(double latitude, double longitude)
	{
		// Does nothing before the map exists. zoomLevel holds the zoom of the last finished camera
		// move, so recentering keeps the user's zoom instead of returning to 14.
		if (aMap != null)
		{
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel);
			aMap.animateCamera(cu);
		}
	}

	/**
	 * 显示位置信息
	 *
	 * @param latitude  纬度
	 * @param longitude 经度
	 */
	private void showLocationMarker(double latitude, double longitude)
	{
		// The marker is created on the first call only and just moved afterwards, so repeated
		// calls never stack markers. Anchor (0.5, 1.0) puts the pin's bottom centre on the
		// coordinate, and zIndex 999 lifts it above overlays with lower indexes.
		if (locationMarker == null)
		{
			locationMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
					// 图标显示时，图标底部的中点位置
					.anchor(0.5F, 1.0F)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chatting_location_current_pin_icon)))
					// marker可否拖动
					.draggable(true)
					//设置marker覆盖物的叠加索引
					.zIndex(999.0F));
		}
		// 设置新的坐标
		locationMarker.setPosition(new LatLng(latitude, longitude));
		//地图移动至显示此位置
		moveCameraTo(latitude, longitude);
	}

	/**
	 * 显示用户导航到第三方地图的导航对话框
	 */
	private void showNavigationDialog() 
	{	
		// The dialog and its listener are built on first use and reused on every later tap.
		if (navigationDialog == null) 
		{
			//导航按钮事件处理
			OnClickListener itemsOnClick = new OnClickListener()
			{
				public void onClick(View v)
				{
					//退出对话框
					navigationDialog.dismiss();

					try
					{
						//调用第三方地图导航
						double fromLat = 0, fromLon = 0;
						String fromName = null;
						double toLat = 0, toLon = 0;
						String toName = null;
						//处理起始位置
						AMapLocation currLocation = locationHelper.getLastLocation();
						PoiItem cPoiItem = LocationUtils.fromLocation(currLocation);
						if(currLocation != null){
							fromLat = currLocation.getLatitude();
							fromLon = currLocation.getLongitude();
							fromName = (cPoiItem!=null)?cPoiItem.getTitle():null;
						}
						//处理目的位置
						if(locationMeta != null){
							toLat = locationMeta.getLatitude();
							toLon = locationMeta.getLongitude();
							toName = locationMeta.getLocationTitle();
						}
						Log.d(logTag, "【查看位置】正在调用导航，from："+"[经"+fromLon+", 纬"+fromLat+"]，"+"to："+"[经"+toLon+","+"纬"+toLat+"]");

                        // 根据点击的按钮选择导航应用
                        int viewId = v.getId();
                        // 腾讯地图进行导航
                        if (viewId == R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent)
                        {
                            Log.d(logTag, "【查看位置】正在进入腾讯地图进行导航，腾讯地图已安装？"+NavigationUtils.isTencentInstalled(ViewLocationActivity.this));
                            NavigationUtils.navigateToTencent(ViewLocationActivity.this, fromLat, fromLon, fromName, toLat, toLon, toName);
                        }
                        // 百度地图进行导航
                        else if (viewId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu)
                        {
                            Log.d(logTag, "【查看位置】正在进入百度地图进行导航，百度地图已安装？"+NavigationUtils.isBaiduInstalled(ViewLocationActivity.this));
                            NavigationUtils.navigateToBaidu(ViewLocationActivity.this, fromLat, fromLon, fromName, toLat, toLon, toName);
                        }
                        // 高德地图进行导航
                        else if (viewId == R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode)
                        {
                            Log.d(logTag, "【查看位置】正在进入高德地图进行导航，高德地图已安装？"+NavigationUtils.isGaodeInstalled(ViewLocationActivity.this));
                            NavigationUtils.navigateToGaode(ViewLocationActivity.this, fromLat, fromLon, fromName, toLat, toLon, toName);
                        }
					}
					catch (Exception e) {
						// Any exception from building the route or launching the app is logged and
						// shown as an alert instead of propagating.
						Log.w(logTag, e);
						//提示无法正确导航
						WidgetUtils.showAlertDialog(ViewLocationActivity.this
								, getResourceString(R.string.general_prompt)
								, getResourceString(R.string.get_location_goto_3rd_fail));
					}
				}
			};
			//选择导航按钮的对话框
			navigationDialog = new NavigationUtils.NavigationDialog(this, itemsOnClick);
		}	
		
		//在底部居中显示对话框
		navigationDialog.showAtLocation(navigateButton,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//----------------------------------系统方法覆盖(或需重写的方法)-------------------------------------

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		this.finish();  
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate must run first, because the permission request uses locationHelper and
		// showLocationInfo uses the views and aMap, all of which must be assigned by then.
		super.onCreate(savedInstanceState);
		
		//请求定位授权
		requestLocationPermission();
		
		//显示位置信息
		showLocationInfo();
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map is released, and the tracker is destroyed
		// last.
		super.onDestroy();

		// 取消定位
		locationHelper.stop();

		// 释放地图
		mapView.onDestroy();

		// 释放定位器
		locationHelper.destroy();
	}

	@Override
	public void onPause() {
		// MapView needs each activity lifecycle call forwarded to it to pause and resume its
		// rendering.
		super.onPause();
		//同步地图生命周期
		mapView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		//同步地图生命周期
		mapView.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map store its state in the same bundle that initViews later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	//----------------------------------子类需要实现的方法-------------------------------------

	@Override
	protected void initListeners()
	{
		// 地图移动监听
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition){}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition){
				// Every finished camera move, including the one started by the my-location button,
				// resets that button's icon to black and records the zoom for the next
				// moveCameraTo.
				if ( cameraPosition != null){
					myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);
					zoomLevel = cameraPosition.zoom;
				}
			}
		});

		// 我的位置移动点击
		myLocationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view){

				// The icon stays red until the camera move it starts finishes. The move recenters
				// on the shared location, not on the device's own position.
				myLocationButton.setImageResource(R.drawable.chatting_location_gps_red);

				//移动到定位的位置
				if(locationMeta != null)
				{
					moveCameraTo(locationMeta.getLatitude(), locationMeta.getLongitude());
				}

			}
		});
		
		//导航按钮点击事件（位置收件人使用导航功能）
		OnClickListener navigationOnClickListener = new OnClickListener() 
		{
			// The map's navigate icon and the title-bar button share this one listener.
			public void onClick(View v) 
			{
				// 显示导航对话框
				showNavigationDialog();
			}
		};

		//直接点击导航图标
		navigateButton.setOnClickListener(navigationOnClickListener);


		// 标题栏的点击事件
		titleRightButton.setOnClickListener(navigationOnClickListener);
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.chatting_view_location_activity_titleBar;
		super.setContentView(R.layout.chatting_view_location_activity);

		//标题栏
		setTitle("位置信息");

		// The title bar's right button is shown and relabelled as a second navigation trigger.
		titleRightButton = getTitleBar().getRightGeneralButton();
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(R.string.chatting_view_location_activity_navigate);
		titleRightButton.setBackgroundResource(R.drawable.common_title_btn_more);

		// mapView must receive onCreate with the saved bundle before getMap is called. The map's
		// own zoom and locate buttons and the blue location dot are then turned off, leaving
		// myLocationButton as the only recentering control, while the scale bar stays on.
		mapView = (MapView) findViewById(R.id.chatting_view_location_activity_map);
		titleView = (TextView) findViewById(R.id.chatting_view_location_activity_tv_title);
		messageView = (TextView) findViewById(R.id.chatting_view_location_activity_tv_message);
		myLocationButton = (ImageView) findViewById(R.id.chatting_view_location_activity_iv_back_myself_location);
		navigateButton = (ImageView) findViewById(R.id.chatting_view_location_activity_ivNavigationTo);
		
		//初始化定位
		locationHelper = new LocationTracker(this, false)
		{
			// Each fix is only logged; tracker errors are logged at debug level and never shown to
			// the user.
			@Override
			protected void onLocationReceived()
			{
				// 记录当前位置
				logCurrentLocation(false);
			}

			@Override
			protected void onLocationError(String message) {
				Log.d(logTag,"【查看位置】"+message);
			}
		};

		//初始化地图
		mapView.onCreate(savedInstanceState);

		//设置全局地图
		aMap = mapView.getMap();

		//不显示缩放按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
		//不显示定位按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		//地图比例尺的显示
		aMap.getUiSettings().setScaleControlsEnabled(true);
		//是否显示定位蓝色点
		aMap.setMyLocationEnabled(false);

	}


	/**
	 * Returns null and onDataLoaded is empty, so nothing on this screen is loaded from a server.
	 */
	@Override
	protected DataFromServer requestData(String... params) {return null;}

	@Override
	protected void onDataLoaded(Object data) {}
}
