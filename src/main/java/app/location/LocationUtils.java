/*
 * Static helpers for location sharing: they turn a device fix or a reverse-geocode result into a
 * GetLocationPOIEntity, build URLs for the map web API and the location screenshot server, map
 * numeric location and search error codes to messages, and save a map screenshot into the external
 * cache. saveMapPreview, getImageDirPath and randomImageName share the image directory and naming
 * for those screenshots, and UploadPreviewTask sends a file path and file name to the server in
 * the background.
 */
package app.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.common.ArrayUtil;
import app.common.BitmapCacheHelper;
import app.config.FileLimits;
import app.intent.CommonUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.selsatec.chat.network.http.HttpUploader;
import com.selvanor.chat.http.logic.dto.UserEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 与地图功能相关的静态方法工具类。
 */
public abstract class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * Uploads one preview image off the main thread; doInBackground stores the path and name in
     * fields so onPostExecuteImpl, which runs afterwards, can log them.
     */
    public static class UploadPreviewTask extends DataLoadingAsyncTask {
        private String filePath;
        private String fileName;

        public UploadPreviewTask(Context context) {
            super(context, false);
        }

        @Override
        protected void onPostExecuteImpl(Object successAndFileName) {
            // A null result logs nothing; otherwise the Boolean from doInBackground is unboxed to
            // choose the success or failure log.
            if (successAndFileName != null) {
                boolean success = (boolean) successAndFileName;
                if (success) {
                    Log.i(TAG, "【位置截图-上传】预览图文件上传成功【OK】（" + filePath + "）");
                } else {
                    Log.w(TAG, "【位置截图-上传】预览图文件上传失败【NO】（" + filePath + "）");
                }
            }
        }

        @Override
        protected Boolean doInBackground(Object... filePathAndFileName) {
            // Expects at least two String arguments, a file path at index 0 and a file name at
            // index 1; fewer arguments throw ArrayIndexOutOfBoundsException.
            filePath = (String) filePathAndFileName[0];
            fileName = (String) filePathAndFileName[1];

            UserEntity currentUser = MyApplication.getInstance().getAppComponent().getLocalUserInfo();
            HashMap<String, String> params = new HashMap<String, String>();
            // When no user is logged in the uid is sent as an empty string rather than left out.
            params.put("user_uid", currentUser != null ? currentUser.getUser_uid() : "");
            params.put("file_name", fileName);

            // The upload result becomes the task result handed to onPostExecuteImpl.
            return HttpUploader.upload(filePath, fileName, FileLimits.locationPreviewUploadUrl, params);
        }
    }

    /**
     * 获得地图LBS web api要用到的apikey，参见高德地图帮助文档。
     */
    public static String getApiKey(Context context) {
        // Looks up the web API key by a fixed config name; getStaticMapUrl appends it to each
        // static map request.
        return ArrayUtil.getConfigString(context, "com.selsatec.chat.amap.web.apikey");
    }

    /**
     * Builds a POI from a device location fix; a null fix or any exception while reading it yields
     * null.
     */
    public static GetLocationPOIEntity fromLocation(AMapLocation info){
        try {
            if(info != null){
                // The display name falls back from description to POI name to street, then to a
                // fixed placeholder, so it is never empty; for example, a fix with no description
                // or POI name but with a street uses the street.
                String name = info.getDescription();
                if(TextUtils.isEmpty(name)){
                    name = info.getPoiName();
                }
                if(TextUtils.isEmpty(name)){
                    name = info.getStreet();
                }
                if(TextUtils.isEmpty(name)){
                    name = "位置";
                }
                GetLocationPOIEntity locationPoi = new GetLocationPOIEntity(
                        info.getBuildingId(),
                        new LatLonPoint(info.getLatitude(), info.getLongitude()),
                        name, info.getAddress());
                locationPoi.setAdCode(info.getAdCode());
                locationPoi.setAdName(info.getDistrict());
                // The street is stored as the business area here, while fromRegeocode takes the
                // first entry of the business-area list instead.
                locationPoi.setBusinessArea(info.getStreet());
                locationPoi.setCityCode(info.getCityCode());
                locationPoi.setCityName(info.getCity());
                locationPoi.setProvinceName(info.getProvince());
                locationPoi.setLocationContent(info.getAddress());
                return locationPoi;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds a POI from a reverse-geocode result; a null result or any exception, such as from a
     * null address or business-area list, yields null.
     */
    public static GetLocationPOIEntity fromRegeocode(RegeocodeResult result){
        try {
            if(result != null){
                RegeocodeAddress address = result.getRegeocodeAddress();
                // Name falls back from building to neighborhood to township to formatted address,
                // then to the fixed placeholder; for example, no building but a neighborhood
                // yields the neighborhood.
                String name = address.getBuilding();
                if(TextUtils.isEmpty(name)){
                    name = address.getNeighborhood();
                }
                if(TextUtils.isEmpty(name)){
                    name = address.getTownship();
                }
                if(TextUtils.isEmpty(name)){
                    name = address.getFormatAddress();
                }
                if(TextUtils.isEmpty(name)){
                    name = "位置";
                }
                // The point comes from the original query rather than the address, so it is the
                // coordinate that was asked about.
                GetLocationPOIEntity location = new GetLocationPOIEntity(
                        address.getBuilding(),
                        result.getRegeocodeQuery().getPoint(),
                        name, address.getFormatAddress());
                location.setAdCode(address.getAdCode());
                location.setAdName(address.getDistrict());
                List<BusinessArea> businessAreas = address.getBusinessAreas();
                // Only the first business area is kept, and an empty list stores null.
                location.setBusinessArea(businessAreas.size() > 0 ? businessAreas.get(0).getName() : null);
                location.setCityCode(address.getCityCode());
                location.setCityName(address.getCity());
                location.setProvinceName(address.getProvince());
                location.setLocationContent(address.getFormatAddress());
                return location;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 随机生成图片文件名。
     *
     * @return 格式"xxx.jpg"
     */
    public static String randomImageName() {
        String imageRandom = UUID.randomUUID().toString(); // 把一个伪随机数值封装为 UUID
        if (imageRandom != null) {
            // A UUID string has 36 characters including four hyphens; removing them leaves 32 hex
            // digits, so each name is 32 characters followed by ".jpg".
            return imageRandom.replaceAll("-", "") + ".jpg";
        }
        return imageRandom;
    }

    public static String getLocationErrorMessage(int errorCode) {
        // Starts from a generic text carrying the code, which five known codes replace entirely
        // with a hint; for example, 12 becomes the prompt to enable location permission, while an
        // unlisted code such as 5 keeps the generic text with 5 in it.
        String text = "定位错误码：" + errorCode;
        switch (errorCode) {
            case 18:
                text = "建议手机关闭飞行模式，并打开WIFI开关";
                break;
            case 19:
                text = "建议手机插上sim卡，打开WIFI开关";
                break;
            case 12:
                text = "请在设备的设置中开启app的定位权限。";
                break;
            case 7:
                text = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
                break;
            case 4:
                text = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
                break;
        }
        return text;
    }

    /**
     * 获得图片保存绝对根路径，以"/"结尾。
     *
     * @return 外部缓存目录不可用时返回null
     */
    public static String getImageDirPath() {
        // Adds a trailing slash so a file name can be appended directly; stays null when the cache
        // directory is unavailable.
        String imageRealdir = getImageDir();
        if (imageRealdir == null) return null;
        else
            return imageRealdir + "/";
    }

    /**
     * 获得地点截屏保存绝对根路径
     *
     * @return 外部缓存目录不可用时返回null
     */
    public static String getImageDir() {
        String imageRealdir = null;
        // A path is only produced when the external cache directory exists; the FileLimits
        // constant is appended with no separator added, so any separator must come from that
        // constant.
        File savePath = CommonUtil.getExternalCacheDirectory();
        if (savePath != null && savePath.exists()) {
            imageRealdir = savePath.getAbsolutePath() + FileLimits.imageDirPath;
        }

        return imageRealdir;
    }

    /**
     * 服务端二进制交互模块：获得地理位置截图文件接口：获得地理位置截图文件的下载地址。
     *
     * @return 未登陆时返回null
     */
    public static String getLocationDownloadUrl(Context context, String locationPicFile, boolean isDUMP) {
        // The url stays null when nobody is logged in; need_dump is sent as 1 or 0 from isDUMP,
        // and the file name is concatenated as given.
        String url = null;
        if (MyApplication.from(context).getAppComponent().getLocalUserInfo() != null)
            url = FileLimits.binaryDownloadUrl + "?action=location_d&user_uid="
                    + MyApplication.from(context).getAppComponent().getLocalUserInfo().getUser_uid()
                    + "&file_name=" + locationPicFile + "&need_dump=" + (isDUMP ? "1" : "0");
        return url;
    }

    /**
     * 获得地图Web服务静态地图下载URL。
     */
    public static String getStaticMapUrl(Context context, double longitude, double latitude) {
        // Longitude comes before latitude in the location parameter; for example, longitude 120.5
        // and latitude 30.25 give location=120.5,30.25, followed by the fixed zoom, scale and size
        // and the configured key.
        return "https://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude
                + "&zoom=14&scale=2&size=240*100&key=" + getApiKey(context);
    }

    public static String getSearchErrorMessage(int errorCode) {
        // Unlike getLocationErrorMessage, known codes append to the prefix, so the code always
        // appears; for example, 1002 yields the prefix with 1002 and then the key-invalid text,
        // and an unlisted code returns just the prefix with the code.
        String error = "搜索结果错误码：" + errorCode;
        switch (errorCode) {
            case 1001:
                error += ", 开发者签名未通过";
                break;
            case 1002:
                error += ", 用户Key不正确或过期";
                break;
            case 1003:
                error += ", 没有权限使用相应的接口";
                break;
            case 1008:
                error += ", MD5安全码未通过验证";
                break;
            case 1009:
                error += ", 请求Key与绑定平台不符";
                break;
            case 1012:
                error += ", 权限不足，服务请求被拒绝";
                break;
            case 1013:
                error += ", 该Key被删除";
                break;

            case 1100:
                error += ", 引擎服务响应错误";
                break;
            case 1101:
                error += ", 引擎返回数据异常";
                break;
            case 1102:
                error += ", 高德服务端请求链接超时";
                break;
            case 1103:
                error += ", 读取服务结果返回超时";
                break;
            case 1200:
                error += ", 请求参数非法";
                break;
            case 1201:
                error += ", 请求条件中，缺少必填参数";
                break;
            case 1202:
                error += ", 服务请求协议非法";
                break;
            case 1203:
                error += ", 服务端未知错误";
                break;

            case 1900:
                error += ", 未知错误";
                break;
            case 1901:
                error += ", 参数无效";
                break;
            case 1902:
                error += ", IO 操作异常 - IOException";
                break;
            case 1903:
                error += ", 空指针异常 - NullPointException";
                break;

            case 1800:
                error += ", 服务端新增错误";
                break;
            case 1801:
                error += ", 协议解析错误";
                break;
            case 1802:
                error += ", socket 连接超时 - SocketTimeoutException";
                break;
            case 1803:
                error += ", url异常 - MalformedURLException";
                break;
            case 1804:
                error += ", 未知主机 - UnKnowHostException";
                break;
            case 1806:
                error += ", http或socket连接失败 - ConnectionException";
                break;

            case 2000:
                error += ", Tableid格式不正确";
                break;
            case 2001:
                error += ", 数据ID不存在";
                break;
            case 2002:
                error += ", 云检索服务器维护中";
                break;
            case 2003:
                error += ", Key对应的tableID不存在";
                break;

            case 2100:
                error += ", 找不到对应的userid信息";
                break;
            case 2101:
                error += ", App Key未开通“附近”功能";
                break;

            case 2200:
                error += ", 在开启自动上传功能的同时对表进行清除或者开启单点上传的功能";
                break;
            case 2201:
                error += ", USERID非法";
                break;
            case 2202:
                error += ", NearbyInfo对象为空";
                break;
            case 2203:
                error += ", 两次单次上传的间隔低于7秒";
                break;
            case 2204:
                error += ", Point为空，或与前次上传的相同";
                break;

            case 3000:
                error += ", 规划点（包括起点、终点、途经点）不在中国陆地范围内";
                break;
            case 3001:
                error += ", 规划点（包括起点、终点、途经点）附近搜不到路";
                break;
            case 3002:
                error += ", 路线计算失败，通常是由于道路连通关系导致";
                break;
            case 3003:
                error += ", 步行算路起点、终点距离过长导致算路失败。";
                break;

            case 4000:
                error += ", 短串分享认证失败";
                break;
            case 4001:
                error += ", 短串请求失败";
                break;
        }

        return error;
    }

    /**
     * 保存地图截图。
     * <p>
     * 需要在子线程中调用！
     *
     * @param bitmap                原始截图未经过任何处理前的bitmap对像
     * @param lastNextGridState     非0表示地图已渲染完成（截屏无网格），仅用于日志
     * @param location              位置名称，仅用于日志
     * @param locationPicFileName   本地文件名
     * @return [0]= 预览图是否保存成功,
     * [1]= 保存的目标文件（尚未创建目标文件时为null）
     */
    public static Object[] saveMapPreview(
            Bitmap bitmap, int lastNextGridState,
            String location,
            String locationPicFileName) {
        // Returns a two-element array, Boolean success at index 0 and File at index 1; a null
        // bitmap fails before any file is chosen, so the File is null.
        if (bitmap == null) {
            Log.w(TAG, "【位置截图-保存】bitmap为空，没有成功截到位置预览图！");
            return new Object[]{false, null};
        } else {
            // destFile is assigned before saving, so a failed save after that point still returns
            // the target file alongside false.
            File destFile = null;
            boolean bitmapSrcCut;
            try {
                if (locationPicFileName != null) {
                    Log.i(TAG, "【位置截图-保存】要保存的文件名为：" + locationPicFileName + "，预览图保存进入下一步.....");

                    // 缩小截取到的位图bitmap尺寸为scaledBitmap
                    Bitmap scaledBitmap = BitmapCacheHelper.scaleBitmap(bitmap, 1.0f, true);
                    // A null scaled bitmap ends the save as a failure without touching the file
                    // system.
                    if (scaledBitmap != null) {
                        // 尺寸压缩后的位图已返回了，开始保存吧
                        destFile = new File(getImageDirPath() + locationPicFileName);
                        // getImageDirPath already ends with a slash, so the name was appended
                        // directly; missing parent directories are created before writing.
                        if (!destFile.getParentFile().exists()) {
                            destFile.getParentFile().mkdirs();
                        }
                        // The save result is the success flag returned at index 0.
                        bitmapSrcCut = BitmapCacheHelper.saveBitmap(scaledBitmap, 30, destFile);
                        // The grid state only changes the success log text, never the result.
                        boolean nextGridState = (lastNextGridState != 0);
                        if (bitmapSrcCut) {
                            Log.i(TAG, "【位置截图-保存】预览图保存文件成功【OK】（位置：" + destFile.getAbsolutePath() + "，" +
                                    ((nextGridState) ? "地图渲染完成|截屏无网格" : "地图未渲染完成|截屏有网格") + "）");
                        }
                    } else {
                        Log.w(TAG, "【位置截图-保存】预览图尺寸压缩失败了，结果为null，预览图保存处理提前结束！");
                        bitmapSrcCut = false;
                    }
                } else {
                    Log.w(TAG, "【位置截图-保存】要保存的fileName为空，位置预览图无法成功保存哦！");
                    bitmapSrcCut = false;
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // return false instead of crashing the caller.
                Log.w(TAG, "【位置截图-保存】位置" + location + "的预览图尺寸压缩时OOM了", e);
                bitmapSrcCut = false;
            } catch (Exception e) {
                // Any other exception also becomes false, keeping the array shape callers rely on.
                Log.w(TAG, "【位置截图-保存】位置" + location + "的预览图保存过程中出错了，原因：" + e.getMessage(), e);
                bitmapSrcCut = false;
            }
            return new Object[]{bitmapSrcCut, destFile};
        }
    }
}
