/*
 * Wraps a Gaode (AMap) location client so that a subclass receives one location result per start()
 * through onLocationReceived or onLocationError. The constructor builds the listener and then the
 * client. The listener stops the client on its first non-null callback, keeps a successful fix in
 * lastLocation, and can store it as JSON in shared preferences. Error text is chosen from the
 * SDK's error code or info before being handed to onLocationError.
 */
package location;

import android.app.Activity;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

import app.location.LocationUtils;
import app.location.SharedPrefs;

public abstract class LocationTracker {
	private static final String TAG = "LocationTracker";
	
	private Activity activity = null;
	private AMapLocationClient client = null;
	private AMapLocationListener listener = null;
	private boolean saveLocation;
	private AMapLocation lastLocation;

	public LocationTracker(Activity activity, boolean saveLocationInfoToSharedPreferences) {
		this.activity = activity;
		this.saveLocation = saveLocationInfoToSharedPreferences;

		// The listener must exist before initClient, because initClient registers the listener
		// field with the new client.
		initListener();
		initClient();
	}

	private AMapLocationClientOption createOption() {
		AMapLocationClientOption option=new AMapLocationClientOption();
		//设置定位模式为高精度模式。
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		option.setGpsFirst(false);//设置不优先返回GPS定位结果

		//设置网络请求超时时间，单位是毫秒
		option.setHttpTimeOut(30000);
		// The options ask for continuous updates every 2000 ms, but the listener stops the client
		// on its first callback, so each start() yields one result.
		option.setInterval(2000);//定位间隔，单位是毫秒

		option.setNeedAddress(true);//设置返回地址信息
		option.setOnceLocation(false);//设置不只定位一次
		option.setOnceLocationLatest(false);
		
		// 设置以http的方式请求定位
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		
		option.setSensorEnable(false);//设置不使用传感器
		option.setWifiScan(true); //设置开启wifi扫描
		option.setMockEnable(true); //设置允许模拟位置

		return option;
	}
	private void initListener() {
		listener= new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation loc) {
				try {
					// Any non-null callback, whether success or failure, stops the client before
					// it is handled.
					if (null != loc) {
						//解析定位结果
						stop();
						
						if(loc.getErrorCode() == 0) {
							lastLocation = loc;

							if (saveLocation){
								// The whole AMapLocation is serialized with Gson and stored under
								// "locationInfo" before the subclass is notified.
								String str = new Gson().toJson(lastLocation);
								SharedPrefs.putString(activity, "locationInfo", str);
							}
							
							onLocationReceived();
						}
						else {
							// 定位失败 errCode 错误码, errInfo 错误信息。
							Log.e(TAG, "【位置消息】location Error, ErrCode:"
									+ loc.getErrorCode() + ", errInfo:"
									+ loc.getErrorInfo());
							
							// A null errorInfo keeps the generic text. Info containing
							// USER_DAILY_QUERY_OVER_LIMIT gets the quota message. Any other info
							// is mapped from the error code by LocationUtils.
							String errText = "未知错误";
							if(loc.getErrorInfo() != null){
								if(loc.getErrorInfo().contains("USER_DAILY_QUERY_OVER_LIMIT")) {
									errText = "当日免费额度耗尽，扩容请联系管理员购买高德商业授权!";
								}
								else {
									errText = LocationUtils.getLocationErrorMessage(loc.getErrorCode());
								}
							}

							onLocationError(errText);
						}
					}
					else {
						onLocationError("获取位置的过程发生了错误，请稍后再试(loc==null)。");
					}
						
				} catch (Exception e) {
					Log.w(TAG, e);
					onLocationError("获取位置的过程发生了错误，请稍后再试。");
				}
			}
		};
	}
	private void initClient() {
		if(this.client == null) {
			// Built on the application context rather than the activity itself.
			this.client = new AMapLocationClient(this.activity.getApplicationContext());
			this.client.setLocationOption(createOption());
			this.client.setLocationListener(listener);
		}
	}

	/**
	 * 获取最近一次的定位结果。
	 * <p>
	 * 注意：仅当定位成功后此方法才会返回最近一次定位的结果。
	 */
	public AMapLocation getLastLocation(){
		return this.lastLocation;
	}

	public void destroy(){
		if(client != null) {
			client.onDestroy();
		}
	}

	public void start() {
		// initClient does nothing when a client already exists, so repeated start() calls reuse
		// the same client and its options.
		initClient();
		client.startLocation();//启动定位sdk
	}

	public void stop() {
		if(client != null) {
			client.stopLocation();
		}
	}
	
	protected abstract void onLocationError(String errorMessage);
	protected abstract void onLocationReceived();
}
