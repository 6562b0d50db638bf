/*
 * Opens one device camera, front-facing first with the back camera as fallback, negotiates its
 * preview format, size and frame rate, and streams every preview frame to a VcController together
 * with a rotation angle. Callers use openCamera, then startCamera with a surface, then optionally
 * switchCamera (followed by startCamera again) and finally closeCamera. The negotiated values live
 * in the static VcSettings and the orientation data in the static cameraInfo. Both are shared by
 * all instances and read by the preview callback on each frame. Platform camera calls are mostly
 * made by reflection, and any failure there drops back to fixed defaults.
 */
package com.vc.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.vc.sdk.AccountManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class VcCamera 
{
	private static final String TAG = "VcCamera";

	/**
	 * Holds the values used for the display angle: facing and sensor orientation copied from the
	 * platform CameraInfo, plus the display rotation in degrees. A value of -1 means unknown;
	 * getOrientation and getRotation replace it with defaults.
	 */
	private static class CameraInformation {
		int orientation;
		int facing;
		int rotation;
		
		public String toString(){
			return "【VV】facing="+facing+",orientation="+orientation+",rotation="+rotation;
		}
	}
	/**
	 * A single static holder shared by all instances. getCameraDisplayOrientation overwrites its
	 * fields in place and returns this same object, so setCameraPara locks on it while computing
	 * the angle.
	 */
	private static CameraInformation cameraInfo = new CameraInformation();
	
	/**
	 * Orders sizes in ascending order by width and then by height. For example, 320x240 sorts
	 * before 320x480, and both sort before 640x480. getgetOptimalPreviewSize2018 relies on this to
	 * treat the first match as the smallest one.
	 */
	class CameraSizeComparator implements Comparator<Size>{
		
	    public int compare(Size lhs, Size rhs){
	        if(lhs.width == rhs.width){  
	            if(lhs.height==rhs.height){  
	                return 0;  
	            }else if(lhs.height>rhs.height){  
	                return 1;  
	            }else{  
	                return -1;  
	            }  
	        }else if(lhs.width>rhs.width){  
	            return 1;  
	        }else{  
	            return -1;  
	        }       
	    }    
	}  

	/**
	 * Static capture settings filled in by setCameraPara and read by the preview callback for
	 * every frame. The initial_* fields are the starting size that reset goes back to.
	 */
	private static class VcSettings
	{
		/**
		 * Passed unchanged with each frame; reset does not touch it.
		 */
		public static int bitrate = 128;
		public static int width = 320;
		public static int height = 240;
		public static int initial_width = 320;
		public static int initial_height = 240;
		/**
		 * Zero means no format has been chosen yet; getSupportPreviewFormat always replaces it
		 * with a non-zero code.
		 */
		public static int format;
		/**
		 * Requested frame rate. getSupportFrameRate replaces it with a supported rate, or with 0
		 * when none can be read, and 0 makes the callback drop every frame.
		 */
		public static int nInFPS = 15;
		/**
		 * Called at the start of each setCameraPara, so switching cameras starts negotiation again
		 * from 320x240 at 15 fps instead of keeping the previous camera's results.
		 */
		public static void reset(){
			width = initial_width;
			height = initial_height;
			format = 0;
			nInFPS = 15;
		}
		public static String getVal(){
			StringBuffer sb = new StringBuffer();
			sb.append("initial_width=").append(initial_width).append(",");
			sb.append("initial_height=").append(initial_height).append(",");
			sb.append("width=").append(width).append(",");
			sb.append("height=").append(height).append(",");
			sb.append("format=").append(format).append(",");
			sb.append("nInFPS=").append(nInFPS);
			return "【VV】"+sb.toString();
		}
	}
	
	private Camera camera = null;
	private VcController mVideoCtrl;
	private Context context = null;
	public static final int FRONT_CAMERA = 1;
	public static final int BACK_CAMERA = 2;
	/**
	 * Set once in the constructor and stays 1 when the count can't be read; switchCamera and
	 * openFrontFacingCamera need at least two.
	 */
	public int NUM_CAMERA = 0;
	/**
	 * 0 while no camera is current, otherwise FRONT_CAMERA or BACK_CAMERA; openCamera clears it
	 * before trying to open a camera.
	 */
	public int CUR_CAMERA = 0;	
	/**
	 * Index passed to getCameraInfo when the display angle is computed. The back path sets it to
	 * CAMERA_FACING_BACK (0), the front search sets it to the index it opened, and the vendor
	 * fallbacks leave it at the 0 that openFrontFacingCamera set.
	 */
	private int cameraId = 0;
	private Display devDisplay;
	private int SDK_VERSION;
	private String DEV_MODEL, DEV_MANUFACTURER;
	/**
	 * Display angle computed by setCameraDisplayOrientation and sent with each frame.
	 */
	private int degree;
	private PreviewCallback cameraCallback = new Camera.PreviewCallback(){
		
        @TargetApi(Build.VERSION_CODES.FROYO) 
		public void onPreviewFrame(byte[] data, Camera camera){
        	
        	// Frames are dropped while the negotiated rate is 0, while there is no controller, and
        	// while the controller reports video as paused.
        	if(VcSettings.nInFPS > 0 && mVideoCtrl != null){
        		if(mVideoCtrl.mPauseVideo) {
        			return;
        		}
        		// The back camera sends 90 more than degree. For example, degree 90 goes out as
        		// 180, while the front camera sends degree as is. The sum is not reduced modulo
        		// 360.
        		if(CUR_CAMERA == BACK_CAMERA) {
        			mVideoCtrl.sendData(AccountManager.myAccount, data, VcSettings.format, VcSettings.width, VcSettings.height, 90+degree, VcSettings.nInFPS, CUR_CAMERA == FRONT_CAMERA, VcSettings.bitrate);
        		} else {
        			mVideoCtrl.sendData(AccountManager.myAccount, data, VcSettings.format, VcSettings.width, VcSettings.height, degree, VcSettings.nInFPS, CUR_CAMERA == FRONT_CAMERA, VcSettings.bitrate);
        		}
        	}
		}
	};
	
	/**
	 * Caches the default display so getCameraDisplayOrientation can read its rotation, and keeps
	 * build data for the vendor workarounds. It also marks orientation and rotation in the shared
	 * holder as unknown and counts the cameras before any camera is opened.
	 */
	public VcCamera(VcController videoCtrl) {
		mVideoCtrl = videoCtrl;
		context = mVideoCtrl.getAppContext();
		WindowManager localWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		devDisplay = localWindowManager.getDefaultDisplay();
		SDK_VERSION = android.os.Build.VERSION.SDK_INT;
		DEV_MODEL = android.os.Build.MODEL;
		DEV_MANUFACTURER = android.os.Build.MANUFACTURER;
		cameraInfo.orientation = -1;
		cameraInfo.rotation = -1;
		NUM_CAMERA = getNumberOfCamera();	
		Log.i(TAG, "【VV】DEV_MANUFACTURER="+DEV_MANUFACTURER+",DEV_MODEL="+DEV_MODEL+",SDK_VERSION="+SDK_VERSION);
	}
	
	/**
	 * Opens the default camera with the no-argument Camera.open. Only an exception makes this
	 * return false. Otherwise the back camera becomes current, with cameraId set to 0.
	 */
	private boolean getBackCamera() {
		Log.i(TAG, "【VV】try getBackCamera begin");
		try {
			camera = Camera.open();
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
			}
			Log.e(TAG, "【VV】getBackCamera exception");
			return false;
		}
		CUR_CAMERA = BACK_CAMERA;
		cameraId = CameraInfo.CAMERA_FACING_BACK;
		Log.i(TAG, "【VV】getBackCamera success");
		return true;
	}

	/**
	 * Calls Camera.getCameraInfo(paramInt, info) by reflection and copies facing and orientation
	 * into the static holder. It then maps the display's rotation to degrees. Early exits leave -1
	 * in the fields that could not be read, and any exception sets rotation to 0, keeping whatever
	 * orientation was already stored.
	 */
	private CameraInformation getCameraDisplayOrientation(int paramInt, Camera paramCamera) 
	{
		try{
			Class cameraCls = Class.forName("android.hardware.Camera");
			Class cameraInfoCls = Class.forName("android.hardware.Camera$CameraInfo");
			// This local cameraInfo is the platform CameraInfo object, which shadows the static
			// holder; the holder is reached as VcCamera.cameraInfo.
			Object cameraInfo = cameraInfoCls.newInstance();
			if(cameraInfo == null){
				VcCamera.cameraInfo.rotation = -1;
				VcCamera.cameraInfo.orientation = -1;
				return VcCamera.cameraInfo;
			}
			Field cameraInfoCls_facing = cameraInfo.getClass().getField("facing");
			Field cameraInfoCls_orientation = cameraInfo.getClass().getField("orientation");
			if(cameraInfoCls_facing==null || cameraInfoCls_orientation==null){
				VcCamera.cameraInfo.rotation = -1;
				VcCamera.cameraInfo.orientation = -1;
				return VcCamera.cameraInfo;
			}	
			Method getCameraInfo = cameraCls.getMethod("getCameraInfo", new Class[] { int.class, cameraInfoCls });
			if(getCameraInfo == null){
				VcCamera.cameraInfo.rotation = -1;
				VcCamera.cameraInfo.orientation = -1;
				return VcCamera.cameraInfo;
			}
			getCameraInfo.invoke(null, new Object[] { Integer.valueOf(paramInt), cameraInfo});
			VcCamera.cameraInfo.facing = ((Integer)cameraInfoCls_facing.get(cameraInfo)).intValue();
			VcCamera.cameraInfo.orientation = ((Integer)cameraInfoCls_orientation.get(cameraInfo)).intValue();
			if(devDisplay==null){
				VcCamera.cameraInfo.rotation = -1;
				return VcCamera.cameraInfo;
			}
			Class devDisplayCls = devDisplay.getClass();
			Method getRotation = devDisplayCls.getMethod("getRotation", new Class[]{});
			if(getRotation==null){
				VcCamera.cameraInfo.rotation = -1;
				return VcCamera.cameraInfo;
			}
			Object r=getRotation.invoke(devDisplay, new Object[]{});
			int n=Integer.parseInt(r.toString());
			// Display rotation codes 0 to 3 become 0, 90, 180 and 270 degrees; any other value
			// leaves the stored rotation unchanged.
			switch (n) {
			default:
				break;
			case 0:
				VcCamera.cameraInfo.rotation = 0;
				break;
			case 1:
				VcCamera.cameraInfo.rotation = 90;
				break;
			case 2:
				VcCamera.cameraInfo.rotation = 180;
				break;
			case 3:
				VcCamera.cameraInfo.rotation = 270;
				break;
			}
		}catch(Exception e){
			VcCamera.cameraInfo.rotation = 0;
		}
		return VcCamera.cameraInfo;
	}
	
	/**
	 * Releases any open camera first, then searches for a front-facing camera by index. Only when
	 * that gives nothing does it try a manufacturer-specific fallback; other manufacturers have
	 * none. The result goes into the camera field, and on success the front camera becomes
	 * current.
	 */
	private boolean getFrontCamera(){
		Log.i(TAG, "【VV】try getFrontCamera begin");
		if (camera != null) {
			camera.release();
			camera = null;
		}
		camera = openFrontFacingCamera();
			
		if (camera == null) {
			if (DEV_MANUFACTURER.equalsIgnoreCase("samsung")) {
				camera = trySamsungFrontCamera();
			}else if(DEV_MANUFACTURER.equalsIgnoreCase("motorola")){
				camera = tryMotoFrontCamera();
			}
			else if(DEV_MANUFACTURER.equalsIgnoreCase("alps")){
				camera = tryAlpsFrontCamera();
			}
		}
			
		if(camera==null){
			Log.w(TAG, "【VV】openFrontCamera camera == null");
			return false;
		}
		CUR_CAMERA = FRONT_CAMERA;
		Log.i(TAG, "【VV】getFrontCamera success");
		return true;
	}
	
	/**
	 * Sorts the supported rates in ascending order and keeps nInFPS if it is in the list,
	 * otherwise the lowest rate. For example, [30,15,24] with 15 requested gives 15, and [24,30]
	 * gives 24. A missing or empty list, or a reflection failure, leaves j at 0, and that 0 is
	 * stored.
	 */
	private void getSupportFrameRate(Camera.Parameters paramParameters) {
			
		if (paramParameters == null)
			return;
		
		int j= 0;
		try {
			
			Class localClass = paramParameters.getClass();
			Method localMethod = localClass.getMethod("getSupportedPreviewFrameRates", new Class[]{});
			
			if(localMethod != null){
										
				List localList = (List)localMethod.invoke(paramParameters, new Object[]{});
				
				if ((localList != null) && (localList.size() > 0)){
					Collections.sort(localList);
					Iterator localIterator = localList.iterator();
					while (true){
						if (!localIterator.hasNext())
							break;
						Integer localInteger = (Integer)localIterator.next();
						Log.i(TAG, "【VV】getSupportedPreviewFrameRates【支持列表】="+localInteger.intValue());
						// Comparing the Integer with the int field unboxes it, so values are
						// compared, not references.
						if(localInteger == VcSettings.nInFPS) {
							j = VcSettings.nInFPS;
							break;
						}
					}
					if(j == 0) {
						j = ((Integer)(localList.get(0))).intValue();
					}
				}
				
			}
		}catch(Exception e)
		{
			Log.i(TAG, "【VV】发生于getSupportedPreviewFrameRates时："+e.getMessage());
		}
		VcSettings.nInFPS = j;
		Log.i(TAG, "【VV】getSupportedPreviewFrameRates【最终结果】="+VcSettings.nInFPS);
	}
	
	/**
	 * Chooses the first format the camera lists, checking in a fixed order of preference: NV21,
	 * NV16, YUY2, YV12 and RGB_565 first, then the raw codes in the order written. Two device
	 * models then get a fixed code regardless of the list.
	 */
	private void getSupportPreviewFormat(Camera.Parameters paramParameters)
	{
		if(paramParameters == null)return;
		int supportFormat = 0;
		try
		{		
			Class localClass = paramParameters.getClass();
			Method localMethod = localClass.getMethod("getSupportedPreviewFormats", new Class[] {});
			if(localMethod != null){
				
				List localList = (List)localMethod.invoke(paramParameters, new Object[] {});
				if (localList != null){
					StringBuffer sb = new StringBuffer();
					for(int i=0; i<localList.size(); i++){
						sb.append("[").append(localList.get(i)).append("]");
					}
					Log.i(TAG, "【VV】supported preview format: " + sb.toString());
					
					// The int constant is autoboxed, so contains matches the list's Integer
					// elements by value.
					if(localList.contains(ImageFormat.NV21)){
						supportFormat = ImageFormat.NV21;
						
					}else if(localList.contains(ImageFormat.NV16)) {
						supportFormat = ImageFormat.NV16;
						
					}else if(localList.contains(ImageFormat.YUY2)) {
						supportFormat = ImageFormat.YUY2;
						
					}else if(localList.contains(ImageFormat.YV12)){
						supportFormat = ImageFormat.YV12;
						
					}else if(localList.contains(ImageFormat.RGB_565)) {
						supportFormat = ImageFormat.RGB_565;
						
					}else if(localList.contains(3)){
						supportFormat = 3;
						
					}else if(localList.contains(2)){
						supportFormat = 2;
						
					}else if(localList.contains(100)){
						supportFormat = 100;
						
					}else if(localList.contains(101)){
						supportFormat = 101;
						
					}else if(localList.contains(102)){
						supportFormat = 102;
						
					}else if(localList.contains(103)){
						supportFormat = 103;
						
					}else if(localList.contains(104)){
						supportFormat = 104;
						
					}

				}
			}
		}catch(Exception e){
			
		}
		
		// Device-specific preview format overrides
		if(DEV_MANUFACTURER.equalsIgnoreCase("meizu")){
			if(DEV_MODEL.equalsIgnoreCase("meizu_m9")){
				supportFormat = 0x12;
			}
		}else if(DEV_MANUFACTURER.equalsIgnoreCase("ZTE")) {
			if(DEV_MODEL.equalsIgnoreCase("ZTE-T U880")) {
				supportFormat = 100;
			}
		}
		
		// Zero means nothing in the list matched, or the list could not be read; NV21 is then
		// used.
		if(supportFormat == 0) {
			VcSettings.format = ImageFormat.NV21;
			Log.i(TAG, "supportFormat = 17(default)");
		} else {
			VcSettings.format = supportFormat;
			Log.i(TAG, "supportFormat="+supportFormat);
		}
	}
	
	/**
	 * Picks a size aimed at 320x240 from the supported list. If the list can't be read or the
	 * helper returns null, the 320x240 from reset is kept. Two device models then get a fixed size
	 * that ignores the list.
	 */
	private void getSupportPreviewSizes(Camera.Parameters paramParameters)
	{
		if(paramParameters == null) return;
		try
		{
			Class localClass = paramParameters.getClass();
			Method localMethod = localClass.getMethod("getSupportedPreviewSizes", new Class[] {});
			if(localMethod != null)
			{
				List localList = (List)localMethod.invoke(paramParameters, new Object[]{ });
				Log.d(TAG, "【VV】getSupportPreviewSizes|DEV_MANUFACTURER="+DEV_MANUFACTURER+",DEV_MODEL="+DEV_MODEL);
				if (localList != null){
					// The helper sorts the camera's list in place before choosing.
					int[] arrayOfInt  = getgetOptimalPreviewSize2018(localList, 320, 240);
					if(arrayOfInt != null){
						VcSettings.width =  arrayOfInt[0];
						VcSettings.height = arrayOfInt[1];
					}
				}
			}
			
			Log.d(TAG, "【VV】getSupportPreviewSizes【中间结果】w="+VcSettings.width+",h="+VcSettings.height);
		
		}catch (Exception ee){
			Log.w(TAG, ee);
		}

		if(DEV_MANUFACTURER.equalsIgnoreCase("samsung")){
			if(DEV_MODEL.equalsIgnoreCase("GT-I9003")){
				VcSettings.width = 320;
				VcSettings.height = 240;
				Log.i(TAG, "【VV】getSupportPreviewSizes = 320 x 240(default)");
			}
		}
		
		if(DEV_MANUFACTURER.equalsIgnoreCase("huawei")){
			if(DEV_MODEL.equalsIgnoreCase("BKL-AL00")){
				VcSettings.width = 1920;
				VcSettings.height = 1080;
				Log.i(TAG, "【VV】getSupportPreviewSizes = 640 x 480(default)");
			}
		}

		Log.d(TAG, "【VV】getSupportPreviewSizes【最终结果】w=" + VcSettings.width + ",h=" + VcSettings.height);
	}

	// Picks the exact size, else the first (sorted) size reaching w or h, else 320x240 or the smallest size.
	private int[] getgetOptimalPreviewSize2018(List<Size> sizes, int w, int h){

		// Sorting first makes each later first-match the smallest qualifying size.
		Collections.sort(sizes, new CameraSizeComparator());
		for(Size size: sizes){
			Log.d(TAG, "排序后【VV】getSupportPreviewSizes【支持列表】：w="+size.width+",h="+size.height);
		}
		int[] arrayOfInt = null;
		boolean hasDefault = false;
		boolean match = false;
		// With a single supported size, that size is used whatever the target is.
		if(sizes.size() == 1){
			arrayOfInt = new int[2];
			arrayOfInt[0] = sizes.get(0).width;
			arrayOfInt[1] = sizes.get(0).height;
			match = true;
		}
		else{
			for (int i = 0; i < sizes.size(); i++)
			{
				Size localSize = sizes.get(i);
				if (localSize.width == w && localSize.height == h)
				{	
					arrayOfInt = new int[2];
					arrayOfInt[0] = w;
					arrayOfInt[1] = h;
					match = true;
					break;
				}
				// hasDefault is only recorded for sizes checked before an exact match stops the
				// loop.
				if(localSize.width == 320 && localSize.height == 240){
					hasDefault = true;
				}
				
			}

			if(match == false) {
				for (int i = 0; i < sizes.size(); i++) {
					Size localSize = sizes.get(i);
					// Either dimension reaching the target is enough. For example, [176x144,
					// 352x288, 640x480] with target 320x240 gives 352x288.
					if (localSize.width >= w || localSize.height >= h) {
						arrayOfInt = new int[2];
						arrayOfInt[0] = localSize.width;
						arrayOfInt[1] = localSize.height;
						match = true;
						break;
					}
				}
			}
			if (match == false) {
				if (hasDefault) {
					arrayOfInt = new int[2];
					arrayOfInt[0] = 320;
					arrayOfInt[1] = 240;
				} else {
					// When nothing reaches the target, the first sorted size (the smallest) is
					// used. For example, [160x120, 176x144] gives 160x120. An empty list returns
					// null.
					if(sizes.size() > 0) {
						arrayOfInt = new int[2];
						arrayOfInt[0] = sizes.get(0).width;
						arrayOfInt[1] = sizes.get(0).height;
					}
				}
			}
		}

		return arrayOfInt;

	}

	private Camera openFrontFacingCamera() {  
		Camera cam = null;
        // Reset so that a failed search leaves index 0 for the vendor fallbacks and the angle
        // lookup.
        cameraId = 0;
		try
		{
			Class cameraCls = Class.forName("android.hardware.Camera");
			// With one camera or fewer there is assumed to be no separate front camera.
			if(NUM_CAMERA <= 1)return null;			
			Class cameraInfoCls = Class.forName("android.hardware.Camera$CameraInfo");
			Object cameraInfo = cameraInfoCls.newInstance();
			Field cameraInfoCls_facing = null;
			if(cameraInfo != null){
				cameraInfoCls_facing = cameraInfo.getClass().getField("facing");
			}

			Method getCameraInfo = cameraCls.getMethod("getCameraInfo", new Class[] { int.class, cameraInfoCls });
			if(getCameraInfo == null || cameraInfoCls_facing==null)return null;
			
			// Checks every index. For each front-facing one, it opens it with Camera.open(int) by
			// reflection and records the index.
			for(int camIdx = 0, cameraCount = NUM_CAMERA; camIdx < cameraCount; camIdx++)
			{   
				getCameraInfo.invoke(null, new Object[] { Integer.valueOf(camIdx), cameraInfo});
			    int facing = ((Integer)cameraInfoCls_facing.get(cameraInfo)).intValue();
				if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { 
					Method method=null;
					try{
						method = cameraCls.getMethod("open", new Class[] { int.class });
						if(method != null){
							// Method.invoke wraps an exception thrown by open in
							// InvocationTargetException, so such a failure reaches the outer
							// catches, which end the scan.
							cam = (Camera) method.invoke(null,  new Object[] { Integer.valueOf(camIdx) });
							cameraId=camIdx;
						}
					}catch(RuntimeException rtee){
						Log.e(TAG, "【VV】openFrontFacingCamera", rtee);
					}
				}    
			}  
		}
		catch(ClassNotFoundException e){
			Log.e(TAG, "【VV】openFrontFacingCamera", e);
		}catch(NoSuchMethodException e1){
			Log.e(TAG, "【VV】openFrontFacingCamera", e1);
		}
		catch(NoSuchFieldException e2){
			Log.e(TAG, "【VV】openFrontFacingCamera", e2);
		}
		catch(IllegalAccessException e3){
			Log.e(TAG, "【VV】openFrontFacingCamera", e3);
		}
		catch(InvocationTargetException e4){
			Log.e(TAG, "【VV】openFrontFacingCamera", e4);
		}
		catch(InstantiationException e5){
			Log.e(TAG, "【VV】openFrontFacingCamera", e5);
		}
		catch(SecurityException e6){
			Log.e(TAG, "【VV】openFrontFacingCamera", e6);
		}
		catch(Exception e7){
			Log.e(TAG, "【VV】openFrontFacingCamera", e7);
		}

		
	    return cam;    
	}
	
	/**
	 * Refreshes the orientation data, then computes the angle. Back camera: (orientation -
	 * rotation + 360) % 360, so orientation 90 with rotation 90 gives 0. Front camera: (360 -
	 * (orientation + rotation) % 360) % 360, so orientation 270 with rotation 0 gives 90. The
	 * result is stored in degree and applied to the camera.
	 */
	private boolean setCameraDisplayOrientation(int paramInt, Camera paramCamera)
	{
		CameraInformation localCameraInformation = getCameraDisplayOrientation(paramInt, paramCamera);
		int result = (getOrientation() - getRotation() + 360) % 360;
		if (localCameraInformation.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (360 - (getOrientation() + getRotation()) % 360) % 360;
		}
		Log.i(TAG, "【VV】setCameraDisplayOrientation|cameraId="+paramInt+",result="+result+",CameraInformation="+localCameraInformation);
		degree = result;
		setDisplayOrientation(paramCamera, result);
		return true;
	}
	
	/**
	 * Runs in this order: angle, reset, format, size, then frame rate. The chosen values are
	 * written into the parameters, and after the attempt to apply them, size and format are read
	 * back from the camera. The frame rate is not read back, so nInFPS keeps the negotiated value.
	 */
	private void setCameraPara() {
		synchronized (cameraInfo) {
			setCameraDisplayOrientation(cameraId, camera);
		}
			
		VcSettings.reset();
		Camera.Parameters params = camera.getParameters();
		getSupportPreviewFormat(params);
		getSupportPreviewSizes(params);
		getSupportFrameRate(params);
		Log.d(TAG, "【VV】setParameters VcSettings begin = "+VcSettings.getVal());
		params.setPreviewSize(VcSettings.width, VcSettings.height);
		params.setPreviewFormat(VcSettings.format);
		params.setPreviewFrameRate(VcSettings.nInFPS);
        // A rejected parameter set is only logged; the read-back below takes the camera's current
        // values.
        try{
			camera.setParameters(params);
		}catch(Exception e){
			Log.e(TAG, "【VV】setParameters exception", e);
		}
		// Read back the values the camera actually accepted
		params = camera.getParameters();
		// Overwrites the negotiated size and format with what the camera reports, so frames are
		// described with the camera's real values.
		Size localSize = params.getPreviewSize();
		int format =  params.getPreviewFormat();
		VcSettings.width = localSize.width;
		VcSettings.height = localSize.height;
		VcSettings.format = format;
		Log.d(TAG, "【VV】setParameters VcSettings end = "+VcSettings.getVal());
	}
	
	/**
	 * Calls setDisplayOrientation(int) by reflection. A failure is only logged, and degree keeps
	 * the computed angle.
	 */
	private void setDisplayOrientation(Camera paramCamera, int paramInt)
	{
		Log.i(TAG, "【VV】setDisplayOrientation degree="+paramInt);
		try{
			Class cameraCls = paramCamera.getClass();
			Method localMethod = cameraCls.getMethod("setDisplayOrientation", new Class[] { Integer.TYPE });
			if (localMethod != null){
				Object[] arrayOfObjects = new Object[1];
				arrayOfObjects[0] = Integer.valueOf(paramInt);
				localMethod.invoke(paramCamera, arrayOfObjects);
			}
		}catch(Exception e){
			Log.e(TAG, "【VV】setDisplayOrientation", e);
		}
	}

	/**
	 * Parses comma-separated integers; for example, "0,1" gives [0,1]. Empty tokens are skipped by
	 * StringTokenizer, null input returns null, and a non-numeric token throws
	 * NumberFormatException.
	 */
	private static ArrayList<Integer> splitInt(String paramString)
	{
		if (paramString == null)
			return null;
		StringTokenizer localStringTokenizer = new StringTokenizer(paramString, ",");
		ArrayList localArrayList = new ArrayList();
		while (localStringTokenizer.hasMoreElements())
			localArrayList.add(Integer.valueOf(Integer.parseInt(localStringTokenizer.nextToken())));
		return localArrayList;
	}
	
	/**
	 * Releases whatever the field holds, then opens camera index 0 and stores it in the field. Any
	 * exception returns null.
	 */
	private Camera tryAlpsFrontCamera() {
		Log.d("VcCamera", "【VV】tryAlpsFrontCamera start");
		Camera local1 = camera;
		Log.d("VcCamera", "【VV】tryAlpsFrontCamera old camera="+camera);
		try {
			if (local1 != null){
				Log.d("VcCamera", "【VV】tryAlpsFrontCamera old camera release");
				local1.release();
			}
			// This local camera shadows the field; the field is only set once the open has
			// succeeded.
			Camera camera = Camera.open(0);
			if (camera == null){
				Log.d("VcCamera", "【VV】tryAlpsFrontCamera Camera.open is null");
				return null;
			}
			local1 = camera;
			this.camera = camera;
			Log.d("VcCamera", "【VV】tryAlpsFrontCamera succ");
			return local1;
		} catch (Exception e) {
			Log.d("VcCamera", "【VV】tryAlpsFrontCamera", e);
			Log.d("VcCamera", "【VV】tryAlpsFrontCamera fail");
			return null;
		}
	}
	
	/**
	 * Opens the default camera and reads its custom parameters through the reflective
	 * getCustomParameters. If "camera-sensor-values" lists 1, it sets "camera-sensor" to 1 and
	 * writes the parameters back. It returns the camera without storing it, since getFrontCamera
	 * stores the result. On any exception, including a missing method, the newly opened camera is
	 * released and null is returned.
	 */
	private Camera tryMotoFrontCamera() {
		Log.d("VcCamera", "【VV】tryMotoFrontCamera");
		Camera camera = this.camera;
		try {
			if (camera != null)
				camera.release();
			camera = Camera.open();
			
			if (camera == null)
				return null;
					
			Class localClass = camera.getClass();
			Method localMethod1 = localClass.getMethod("getCustomParameters", new Class[] {  });
			Camera.Parameters prameters = (Camera.Parameters)localMethod1.invoke(camera, new Object[] { });
			ArrayList localArrayList = splitInt(prameters.get("camera-sensor-values"));
			Method localMethod2 = localClass.getMethod("setCustomParameters", new Class[] { prameters.getClass() });
			if ((localArrayList != null) && (localArrayList.indexOf(Integer.valueOf(1)) != -1)) {
				prameters.set("camera-sensor", "1");
				localMethod2.invoke(camera, new Object[] { prameters });
			}
			return camera;
		} catch (Exception e) {
			Log.d(TAG, "【VV】tryMotoFrontCamera", e);
			if (camera != null)
				camera.release();
			return null;
		}
	}
	
	/**
	 * Opens the default camera, sets the "camera-id" parameter to 2 and applies it, then stores
	 * the camera in the field. Any exception returns null.
	 */
	private Camera trySamsungFrontCamera() {
		Log.d("VcCamera", "【VV】trySamsungFrontCamera start");
		Camera old = this.camera;
		Log.d("VcCamera", "【VV】trySamsungFrontCamera old camera="+camera);
		try{
			if (old != null) {
				Log.d("VcCamera", "【VV】trySamsungFrontCamera old camera release");
				old.release();
			}
			
			Camera camera = Camera.open();
			if(camera == null)
			{
				Log.d("VcCamera", "【VV】trySamsungFrontCamera Camera.open is null");
				return null;
			}
				
			Camera.Parameters prameters = camera.getParameters();
			prameters.set("camera-id", 2);
		    camera.setParameters(prameters);
		    this.camera = camera;
		    Log.d("VcCamera", "【VV】trySamsungFrontCamera succ");
			return camera;
		}catch(Exception e){
			Log.d("VcCamera", "【VV】trySamsungFrontCamera", e);
			Log.d("VcCamera", "【VV】trySamsungFrontCamera fail");
			return null;
		}
	}

	/**
	 * The callback is cleared before preview stops, so no frame is delivered during release. With
	 * no camera open this only logs, and it always returns true.
	 */
	public synchronized boolean closeCamera()
	{
		Log.i(TAG, "【VV】closeCamera begin.");
		if(camera == null) {
			Log.d(TAG, "【VV】Camera not open.");
		}
		
		if(camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		Log.i(TAG, "【VV】closeCamera end.");
		return true;
	}

	public Camera getCamera() {
		return camera;
	}
	
	/**
	 * Uses Camera.getNumberOfCameras through reflection and returns 1 if that can't be called.
	 */
	public int getNumberOfCamera(){
		int number = 1;
		try
        {
			Class cls = Class.forName("android.hardware.Camera");
            Method method = cls.getMethod("getNumberOfCameras", new Class[]{});
            if(method != null){
              Object obj = method.invoke(null, new Object[]{});
              number = Integer.parseInt(obj.toString());
            }
        }catch(Exception e)
        {
        	Log.w(TAG, e);
        }
		Log.i(TAG, "【VV】getNumberOfCamera|carmera num="+number);
		return number;
	}
	
	/**
	 * An unknown orientation becomes 270 for the front camera and 90 for the back camera, and
	 * stays -1 when no camera is current.
	 */
	public int getOrientation() {
		int result = cameraInfo.orientation;
		if (result == -1) {
			if (CUR_CAMERA == FRONT_CAMERA)
				result = 270;
			else if (CUR_CAMERA == BACK_CAMERA)
				result = 90;
		}
		return result;
	}
	
	/**
	 * An unknown rotation is treated as 0 degrees.
	 */
	public int getRotation() {
		int result = cameraInfo.rotation;
		if (result == -1) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * The back camera is only tried if the front camera fails, because || short-circuits. Clearing
	 * CUR_CAMERA first means a total failure leaves no camera marked current.
	 */
	public synchronized boolean openCamera()
	{
		CUR_CAMERA = 0;
		
		if (context == null) {
			Log.e(TAG, "【VV】context is null");
			return false;
		}

		if( getFrontCamera() || getBackCamera() ){
			Log.i(TAG, "【VV】openCamera succ");
		}else{
			Log.d(TAG, "【VV】openCamera failed");
			return false;
		}
	
		return true;
	}
	
	/**
	 * Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. The next startCamera usually
	 * overwrites this from the display rotation.
	 */
	public void setRotation(int rotation){
		cameraInfo.rotation = rotation % 360;
	}
	
	/**
	 * Needs openCamera to have succeeded. Parameters are configured on every call. While video is
	 * paused, the preview is not started, yet true is still returned.
	 */
	public synchronized boolean startCamera(SurfaceHolder surface) {
		Log.i(TAG, "【VV】startCamera begin.");
		
		if(camera == null) {
			Log.e(TAG, "【VV】startCamera fail, camera is null");
			return false;
		}
		
		setCameraPara();
		
		try {
			if(!mVideoCtrl.mPauseVideo){
				camera.setPreviewCallback(cameraCallback);
				camera.setPreviewDisplay(surface);
				camera.startPreview();
			}
		}catch(Exception e){
			Log.e(TAG, "【VV】startCamera error!cameraCallback="+cameraCallback+",holder="+surface, e);
			return false;
		}
		
		Log.i(TAG, "【VV】startCamera end.CUR_CAMERA="+CUR_CAMERA+",NUM_CAMERA="+NUM_CAMERA+",cameraId="+cameraId);
		
		return true;
	}
	
	/**
	 * Needs at least two cameras and an open one. It closes the current camera and opens the other
	 * facing, but does not start the preview, so startCamera must be called again. On failure, no
	 * camera is left open.
	 */
	public synchronized boolean switchCamera()
	{
		boolean ret = false;
		if(NUM_CAMERA < 2 || camera==null)
			return false;
		Log.i(TAG, "【VV】switchCamera:CUR_CAMERA="+CUR_CAMERA);
		closeCamera();
		if(CUR_CAMERA == FRONT_CAMERA) {
			ret = getBackCamera();
		} else if(CUR_CAMERA == BACK_CAMERA) {
			ret = getFrontCamera();
		}
		if(ret)return true;
		return false;
	}

}
