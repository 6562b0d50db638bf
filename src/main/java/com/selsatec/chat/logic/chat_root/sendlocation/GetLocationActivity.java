/*
 * Lets the user pick a place on a map and hands it back to the caller as a LocationMeta in the
 * activity result. onCreate asks for location permission, and once it is granted the
 * LocationTracker starts; each fix goes to locateMyself, which centres the camera, places the
 * marker and runs a nearby POI search whose PoiSearchCallback fills the list. When the user drags
 * the map, onCameraChangeFinish reverse-geocodes the new centre and refills the list. Picking a
 * list item, or returning from the search screen, moves the camera with cameraMoved cleared so
 * that handler skips its search. The send button hides the marker, screenshots the map, saves and
 * uploads the preview, then finishes with the selected location.
 */
package com.selsatec.chat.logic.chat_root.sendlocation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.common.ArrayUtil;

import app.intent.BroadcastHelper;

import app.location.LocationUtils;
import listener.OnItemClickListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.widget.DataLoadableActivity;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.model.LocationMeta;
import com.selsatec.chat.logic.chat_root.sendlocation.impl.GetLocationPOIListUIWrapper;
import com.selsatec.chat.logic.chat_root.sendlocation.impl.GetLocationPOIListUIWrapper.ContentType;
import com.selvanor.framework.dto.DataFromServer;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import location.LocationTracker;

import permission.PermissionHelper;

/**
 * “选择位置”界面。
 */
public class GetLocationActivity extends DataLoadableActivity {
    private static final String LOG_TAG = "GetLocationActivity";

    /** 地图视角变化结束后是否需要重新搜索*/
    private boolean cameraMoved = false;

    /** 地图的缩放级别*/
    private float zoomLevel = 14;
    /** 地图上的中心浮标动画  */
    private ObjectAnimator pinAnimator;

    /** “选择位置”页面上的地图  */
    private MapView mapView;

    private AMap aMap;
    /** 地图上中心的标注*/
    private Marker currentMarker;
    /** 定位辅助类*/
    private LocationTracker locationHelper;
    private PoiSearch poiSearch;
    private PoiSearch.Query poiQuery;
    /** POI列表*/
    private GetLocationPOIListUIWrapper poiListWrapper;

    private PoiSearchCallback poiSearchListener;
    private GeocodeSearch.OnGeocodeSearchListener geocodeListener;

    /** “重新定位到当前位置”按钮  */
    private ImageView myLocationButton;
    /** 地图中心的浮标图标*/
    private ImageView centerPinView;

    private Button leftButton;
    private Button sendButton;


    /** 所选位置的信息对象  */
    private PoiItem selectedPoi;
    /**
     * Paging state for searchPois: totalPages comes from each successful POI result, and pageNum
     * is 0 for an initial search and is incremented for each follow-up page.
     */
    private int totalPages;
    private int pageNum;

    private View.OnClickListener clickListener;

    /**
     * Needs initViews to have run first, since it dereferences aMap, poiListWrapper and the
     * buttons created there.
     */
    @Override
    protected void initListeners() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener(){

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // A search runs only after a location fix exists and the move counts as
                // user-driven. For example, right after locateMyself sets cameraMoved to false,
                // its own camera animation ends here without searching.
                if (locationHelper.getLastLocation() != null && cameraPosition != null && cameraMoved) {

                    // 手动移动，使用黑色定位图标的样式
                    myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);

                    // Keep the user's zoom so later moveCamera calls reuse it.
                    zoomLevel = cameraPosition.zoom;
                    LatLng center = cameraPosition.target;
                    reverseGeocode(center.latitude, center.longitude);
                    startPinAnimation();
                }

                // Re-arms the flag after a programmatic move, so the next drag triggers a search.
                if (!cameraMoved) {
                    cameraMoved = true;
                }
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latlng) {
                // A tap counts as user interaction, so the next camera-finish event searches even
                // if the previous move was programmatic.
                cameraMoved = true;
            }

        });


        poiSearchListener = new PoiSearchCallback();

        geocodeListener = new GeocodeSearch.OnGeocodeSearchListener(){
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                Log.w(LOG_TAG, ">>>>>>>>>>> onRegeocodeSearched 返回了，i="+i);
                // Only result code 1000 is treated as success; any other code is turned into a
                // message by LocationUtils.
                if (i == 1000) {
                    if (regeocodeResult != null) {
                        poiListWrapper.setContentType(ContentType.data);
                        // The reverse-geocoded address becomes selectedPoi and is placed at index
                        // 0, ahead of the nearby POIs, and the adapter then selects position 0, so
                        // the map centre's address is the default choice.
                        selectedPoi = LocationUtils.fromRegeocode(regeocodeResult);

                        List<PoiItem> results = poiListWrapper.getItems();
                        if (results != null)
                            results.clear();
                        results.addAll(regeocodeResult.getRegeocodeAddress().getPois());
                        if (selectedPoi != null) {
                            results.add(0, selectedPoi);
                        }
                        poiListWrapper.reset();
                        poiListWrapper.getAdapter().setSelectedPosition(0);
                    }
                    else{
                        poiListWrapper.showNoData("返回的结果为空");
                    }
                }
                else{
                    poiListWrapper.showNoData(LocationUtils.getSearchErrorMessage(i));
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        };


        // Tapping a POI clears cameraMoved so the camera move it causes does not start a new
        // search that would replace the list being chosen from.
        poiListWrapper.getAdapter().setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    cameraMoved = false;
                    myLocationButton.setImageResource(R.drawable.chatting_location_gps_black);

                    // A bad index or cast lands in the catch below, which logs the error and shows
                    // a toast instead of crashing.
                    PoiItem selectedItem = (PoiItem) poiListWrapper.getItems().get(position);
                    moveCamera(selectedItem.getLatLonPoint().getLatitude(), selectedItem.getLatLonPoint().getLongitude());
                }
                catch (Exception e) {
                    Log.w(LOG_TAG, e);
                    Toast.makeText(GetLocationActivity.this, "未知错误！", Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         * 统一监听View事件。
         */
        clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View src) {
                List<PoiItem> poiList = poiListWrapper.getItems();

                switch (src.getId()) {
                    // My-location button: it turns red, and if no fix exists yet it only starts
                    // the tracker; onLocationReceived then calls locateMyself once a fix arrives.
                    case R.id.chatting_get_location_activity_iv_back_myself_location:
                        myLocationButton.setImageResource(R.drawable.chatting_location_gps_red);
                        if(locationHelper.getLastLocation() == null){
                            locationHelper.start();
                            return ;
                        }

                        locateMyself();
                        break;
                    case R.id.widget_title_left_btn:
                        // Opens the search screen; request code 1014 is matched in
                        // onActivityResult, which reads the picked POI from the "searchInfo"
                        // extra.
                        startActivityForResult(new Intent(GetLocationActivity.this, SearchLocationActivity.class), 1014);
                        break;
                    case R.id.widget_title_right_btn:
                        // Send: the adapter's current selection is the location returned, and it
                        // gets a random preview file name before the screenshot is taken.
                        final LocationMeta locationMeta = poiListWrapper.getAdapter().getSelectedLocation();
                        Log.w(LOG_TAG, "【位置截图】AAAAAA");
                        final String fileName = LocationUtils.randomImageName();
                        //将生成的预览图文件名设置到所选位置
                        locationMeta.setPrewviewImgFileName(fileName);
                        if(fileName != null) {
                            // The centre marker is hidden before the map screenshot is requested,
                            // so the capture is taken without it.
                            currentMarker.setVisible(false);
                            aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {

                                public void onMapScreenShot(Bitmap bitmap) {
                                }

                                // Only the two-argument callback does any work; the one-argument
                                // overload above is empty.
                                public void onMapScreenShot(Bitmap bitmap, int status) {
                                    Log.w(LOG_TAG, "【位置截图】BBBBB");
                                    // saveMapPreview returns an array whose element 0 is a Boolean
                                    // success flag and element 1 the saved File. On success, a
                                    // broadcast announces the file name and an async task uploads
                                    // the file using its path and name.
                                    Object[] result = LocationUtils.saveMapPreview(bitmap, status, locationMeta.getLocationTitle(), fileName);
                                    if(result != null) {
                                        boolean screenShotOK = (boolean)result[0];
                                        File targetFile = (File)result[1];
                                        if(screenShotOK){
                                            if(targetFile != null) {
                                                BroadcastHelper.sendLocationPreviewSaved(GetLocationActivity.this, targetFile.getName());

                                                //开始上传选定的位置预览图
                                                (new LocationUtils.UploadPreviewTask(MyApplication.getInstance())).execute(targetFile.getAbsolutePath(), targetFile.getName());
                                            }
                                            else{
                                                Log.w(LOG_TAG, "【位置截图-onMapScreenShot】saveMapScreenShot()方法返回的File对象是空，预览图上传无法继续。");
                                            }
                                        }
                                        else{
                                            Log.w(LOG_TAG, "【位置截图-onMapScreenShot】截图保存文件失败，预览图上传无法继续。");
                                        }
                                    }
                                    else{
                                        Log.w(LOG_TAG, "【位置截图-onMapScreenShot】saveMapScreenShot()方法的返回结果为空，预览图上传无法继续。");
                                    }

                                    // The result is set and the activity finishes whether or not
                                    // the preview was saved, so the location is still returned
                                    // when the screenshot fails.
                                    Intent data = new Intent();
                                    data.putExtra("selected_location", locationMeta);
                                    GetLocationActivity.this.setResult(Activity.RESULT_OK, data);
                                    Log.w(LOG_TAG, "【位置截图】DDDDDD-x");
                                    GetLocationActivity.this.finish();
                                    Log.w(LOG_TAG, "【位置截图】EEEEEE-x");
                                }
                            });
                        }
                        else{
                            Log.w(LOG_TAG, "【位置截图-onMapScreenShot】生成的fileName为空，位置预览图无法成功保存哦！");
                        }

                        Log.w(LOG_TAG, "【位置截图】CCCCC");
                        break;
                }
            }
        };

        // All three buttons share clickListener, which dispatches on the view id.
        leftButton.setOnClickListener(clickListener);
        myLocationButton.setOnClickListener(clickListener);

        sendButton.setOnClickListener(clickListener);
    }

    /**
     * Disabled look: transparent red background, 50% white text and no clicks;
     * updateSendButton(true) restores the solid style.
     */
    private void disableSendButton(){
        sendButton.setBackgroundResource(R.drawable.common_btn_red_2018_transparent);

        sendButton.setTextColor(getResources().getColor(R.color.white_50transparent));
        sendButton.setEnabled(false);
    }
    /**
     * Driven by the list's selection through onSelectionChanged, and forced off once in initViews
     * before anything is selected.
     */
    private void updateSendButton(boolean enable){
        if(enable){
            sendButton.setBackgroundResource(R.drawable.common_btn_red_2018);
            sendButton.setTextColor(getResources().getColor(R.color.white));
            sendButton.setEnabled(true);
        }
        else{
            disableSendButton();
        }
    }

    @Override
    public void onBackPressed(){
        // Calls finish() explicitly after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker before destroying the map view, then releases the tracker itself; the
        // MapView must receive onDestroy to match its onCreate.
        super.onDestroy();

        locationHelper.stop();
        mapView.onDestroy();
        poiSearch = null;
        locationHelper.destroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location tracking does not start here; it starts only from the permission-granted
        // callback in requestLocationPermission.
        requestLocationPermission();
    }

    @Override
    protected void initViews(Bundle savedInstanceState){
        // titleBarId is set before setContentView and getTitleBar() below, so the title bar lookup
        // uses this layout's id.
        titleBarId = R.id.chatting_get_location_activity_titleBar;
        setContentView(R.layout.chatting_get_location_activity2);
        setTitle("选择位置");

        leftButton = getTitleBar().getLeftGeneralButton();

        sendButton = getTitleBar().getRightGeneralButton();
        sendButton.setVisibility(View.VISIBLE);
        WidgetUtils.setMargins(sendButton, 0, 0, WidgetUtils.dipToPx(this, 15), 0);//设置与右边的间距
        WidgetUtils.setHeight(sendButton, WidgetUtils.dipToPx(this, 32));
        sendButton.setText("发送");
        updateSendButton(false);

        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.common_title_btn_search);
        leftButton.setText(R.string.chatting_get_location_activity2_search);

        mapView = (MapView) findViewById(R.id.chatting_get_location_activity_map);
        myLocationButton = (ImageView) findViewById(R.id.chatting_get_location_activity_iv_back_myself_location);
        centerPinView = (ImageView) findViewById(R.id.chatting_get_location_activity_iv_center_pin);

        poiListWrapper = new GetLocationPOIListUIWrapper(this){

            @Override
            protected void onSelectionChanged() {
                //选中索引需要>=0才是选择状态
                int i = adapter.getSelectedPosition();
                // Any selected position of 0 or more enables sending; -1 (no selection) disables
                // it.
                updateSendButton(i>=0);
            }
        };

        // Errors are shown as the list's no-data text, and every fix the tracker reports calls
        // locateMyself, which re-centres the map and reruns the nearby search.
        locationHelper = new LocationTracker(this, false) {
            @Override
            protected void onLocationError(String errMsg) {
                poiListWrapper.showNoData(errMsg);
            }

            @Override
            protected void onLocationReceived() {
                locateMyself();
            }
        };

        // MapView.onCreate must be called before getMap(); the other lifecycle calls are forwarded
        // in onPause, onResume, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setMyLocationEnabled(false);//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setTiltGesturesEnabled(true);

        // Bounce animation for the centre pin: it moves 80 px up and back down over 800 ms.
        pinAnimator = ObjectAnimator.ofFloat(centerPinView, "translationY", 0.0f, -80f, 0.0f);
        pinAnimator.setDuration(800);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);// 保存地图当前的状态
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each call builds a new GeocodeSearch for a 3000 m reverse-geocode around the point, with
     * results going to geocodeListener. The list shows a progress state until onRegeocodeSearched
     * replaces it.
     */
    private void reverseGeocode(final double latitude, final double longitude) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 3000, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        poiListWrapper.setContentType(ContentType.progress);
    }

    /**
     * Expects a non-null fix: the callers are onLocationReceived and the my-location button, which
     * checks for null first. Because cameraMoved is cleared, the search has to be started here
     * rather than by the camera listener.
     */
    private void locateMyself() {
        final AMapLocation loc = locationHelper.getLastLocation();

        cameraMoved = false;

        //把当前位置作为结果列表中的第一项
        selectedPoi = LocationUtils.fromLocation(loc);

        //cameraMoved为false时onCameraChangeFinish()不会进行搜索，所以这里手动先进行一次搜索
        searchPois(true, "", loc.getCity(), new LatLonPoint(loc.getLatitude(), loc.getLongitude()));

        moveCamera(loc.getLatitude(), loc.getLongitude());
        updateMarker(loc.getLatitude(), loc.getLongitude());
    }



    /**
     * 请求“位置选择”页面需要的权限，成功后启动定位，失败时显示提示。
     */
    private void requestLocationPermission(){
            // The first Observer runs when permission is granted and starts the tracker; the
            // second runs on denial.
            PermissionHelper.requestPermissions(
                    GetLocationActivity.this,
                    new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {//权限请求成功的情况下
                            locationHelper.start();//启动定位
                        }
                    },
                    new Observer() {
                        @Override
                        public void update(Observable o, Object arg) {//权限请求失败的情况下
                            // The denial argument is cast to the list of refused permission names,
                            // which is formatted together with the app name into the settings hint
                            // shown in place of the list.
                            List<String> permissionNames = (List<String>) arg;

                            String noPermissionTip = MessageFormat
                                    .format(
                                            getResourceString(R.string.rb_permission_setting_content),
                                            ArrayUtil.getAppName(GetLocationActivity.this),
                                            permissionNames);

                            poiListWrapper.showNoData(noPermissionTip);
                        }
                    });
    }







    /**
     * 对poi搜索结果的回调定义。
     */
    class PoiSearchCallback implements PoiSearch.OnPoiSearchListener {

        /**
         * Set by searchPois before each request: true means the next result replaces the list,
         * false means it appends a further page.
         */
        private boolean clearResults;
        public void setClearResults(boolean b){
            this.clearResults = b;
        }

        @Override
        public void onPoiSearched(PoiResult result, int rcode) {
            if (rcode == 1000) {
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // The page count is stored before the query check, so even a result for an
                    // older query updates totalPages.
                    totalPages = result.getPageCount();// 搜索poi的结果总页数
                    // searchPois replaces poiQuery on every call, so results from any earlier
                    // query fail this check and are dropped.
                    if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                        poiListWrapper.setContentType(ContentType.data);
                        List<PoiItem> results = poiListWrapper.getItems();

                        //清空老数据源
                        if(clearResults && results != null){
                            results.clear();

                            //如果之前已定位到当前位置，需要把那个结果再补回数据列表中
                            if (selectedPoi != null) {
                                results.add(0, selectedPoi);
                            }
                        }

                        // Appended rather than replaced, so follow-up pages extend the list.
                        results.addAll(result.getPois());
                        if (poiListWrapper.getAdapter() != null) {
                            poiListWrapper.reset();
                            poiListWrapper.getAdapter().setSelectedPosition(0);
                        }
                    }
                }
                else{
                    poiListWrapper.showNoData("没有返回正确的结果");
                }
            }
            else{
                poiListWrapper.showNoData(LocationUtils.getSearchErrorMessage(rcode));
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rcode) {
        }
    }



    /**
     * The marker is created once, on first use, with its anchor at (0.5, 0.6) of the icon; later
     * calls only move it.
     */
    private void updateMarker(double lat, double lng) {
        if (currentMarker == null) {
            currentMarker = aMap.addMarker(
                    new MarkerOptions().position(new LatLng(lat, lng))
                            .anchor(0.5f, 0.6f)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chatting_location_current_flag_icon))
                            ).draggable(true)
            );
        }
        currentMarker.setPosition(new LatLng(lat, lng));
    }

    /**
     * Animates to the point at the stored zoomLevel; when the animation ends, onCameraChangeFinish
     * runs.
     */
    private void moveCamera(double lat, double lng) {
        if (aMap != null)
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel));
    }

    /**
     * Ignored while a bounce is still running, so rapid camera moves don't restart it mid-flight.
     */
    private void startPinAnimation() {
        if (pinAnimator != null && !pinAnimator.isRunning()) {
            pinAnimator.start();
        }
    }

    /**
     * 启动默认的POI检索。
     * 注意：本方法不会主动进行逆地编码去重新查询对应经纬度的详细地址信息。
     *
     * @param isInit
     *             是否为第一次进行POI检索。true表示是，则会先清空旧的PoiList数据源，以便已有的旧数据不影响本次的显示。
     * @param keyword 检索的关键词
     * @param city    检索的城市名称
     * @param latLonPoint 检索POI附近的中心点经纬度对象
     */
    protected void searchPois(boolean isInit, String keyword, String city, LatLonPoint latLonPoint) {
        // Empty category, up to 30 items per page; poiQuery is kept so PoiSearchCallback can
        // recognise this request's results.
        poiQuery = new PoiSearch.Query(keyword, "", city);
        poiQuery.setPageSize(30);// 设置每页最多返回多少条poiitem

        if(isInit) {
            pageNum = 0;
        } else {
            pageNum++;
        }

        //超出总页数时不再继续
        if (pageNum > totalPages) {
            return;
        }

        poiQuery.setPageNum(pageNum);

        //每次搜索都使用新的搜索器对象
        poiSearch = new PoiSearch(GetLocationActivity.this, poiQuery);
        poiSearchListener.setClearResults(isInit);
        poiSearch.setOnPoiSearchListener(poiSearchListener);
        if (latLonPoint != null) {
            // Limits results to a 10000 m radius around the point when one is given.
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 10000, true));
        }

        //发送异步请求
        poiSearch.searchPOIAsyn();

        //显示加载中状态
        poiListWrapper.setContentType(ContentType.progress);
    }


    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if(data != null) {
            // selectedPoi takes the returned item even when it is null. The city comes from the
            // last fix when there is one, otherwise from the POI itself. Any exception while
            // reading the result is only logged.
            if(1014 == request){
                try {
                    PoiItem poi = data.getParcelableExtra("searchInfo");
                    selectedPoi = poi;
                    if(poi != null) {
                        cameraMoved = false;
                        //cameraMoved为false时onCameraChangeFinish()不会进行搜索，所以这里手动先进行一次搜索
                        AMapLocation lastLocation = locationHelper.getLastLocation();
                        String city = lastLocation != null ? lastLocation.getCity() : poi.getCityName();
                        searchPois(true, "", city, poi.getLatLonPoint());
                        moveCamera(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                }
            }
        }
    }

    @Override
    protected DataFromServer requestData(String... params) {
        // No server loading goes through the base class; all data comes from the map SDK
        // callbacks, so this returns null and onDataLoaded does nothing.
        return null;
    }

    @Override
    protected void onDataLoaded(Object dataToView) {
    }
}
