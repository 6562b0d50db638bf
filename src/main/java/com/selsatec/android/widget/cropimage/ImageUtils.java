/*
 * Static bitmap helpers for the crop widget: rotating, reading the display rotation, closing
 * quietly, scale-and-center-crop, and running work on a background thread behind a progress
 * dialog. runWithProgress shows a non-cancelable dialog, then starts a thread running a
 * BackgroundTask. That task registers itself as a lifecycle listener of the MonitoredActivity, so
 * the dialog is hidden, reshown or torn down along with the activity. When the task ends, the
 * finish step is posted to the given Handler, which unregisters the listener and dismisses the
 * dialog.
 */
package com.selsatec.android.widget.cropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Surface;

import java.io.Closeable;

public abstract class ImageUtils {
  /**
   * 将Bitmap按指定角度旋转。
   * @param bmp Bitmap
   * @param paramFloat 旋转角度
   * @return 旋转后的新Bitmap
   */
  public static Bitmap rotateBitmap(Bitmap bmp, float paramFloat) {
    // Returns a new filtered bitmap; the source is not recycled and stays with the caller.
    Matrix localMatrix = new Matrix();
    localMatrix.postRotate(paramFloat);
    return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), localMatrix, true);
  }

  /**
   * 取得当前屏幕的旋转角度（0/90/180/270）。
   * @param activity Activity对象
   * @return 旋转角度
   */
  public static int getDisplayRotation(Activity activity) {
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_0: return 0;
      case Surface.ROTATION_90: return 90;
      case Surface.ROTATION_180: return 180;
      case Surface.ROTATION_270: return 270;
    }
    // Any value outside the four Surface constants is treated as unrotated.
    return 0;
  }

  public static void closeQuietly(Closeable paramCloseable) {
    // Null is ignored, and any Throwable from close, Errors included, is swallowed, so callers
    // never learn that closing failed.
    if (paramCloseable == null) {
      return;
    }
    try {
      paramCloseable.close();
      return;
    } catch (Throwable localThrowable) {}
  }

  public static void runWithProgress(MonitoredActivity activity, String title, String msg, Runnable task, Handler handler) {
    ProgressDialog localProgressDialog = ProgressDialog.show(activity, title, msg, true, false);
    new Thread(new BackgroundTask(activity, task, localProgressDialog, handler)).start();
  }

  /**
   * 将Bitmap缩放并居中裁剪为指定大小。
   * keepSize为false且Bitmap比指定大小小时，不缩放，而是将其居中画到一个指定大小的新Bitmap上；
   * 否则按需缩放（缩放比例在0.9~1.0之间时不缩放）后居中裁剪。
   * @param matrix 用于缩放的Matrix
   * @param bitmap Bitmap
   * @param viewWidth 目标宽度
   * @param viewHeight 目标高度
   * @param keepSize 为true时即使Bitmap较小也走缩放裁剪流程
   * @return 处理后的Bitmap
   */
  public static Bitmap scaleAndCrop(Matrix matrix, Bitmap bitmap, int viewWidth, int viewHeight, boolean keepSize){
    Bitmap b1 = null;
    int realWidth = bitmap.getWidth() - viewWidth;
    int realHeight = bitmap.getHeight() - viewHeight;
    // Example: a 100x50 bitmap into 200x200 gives a source rect of (0,0,100,50) and a destination
    // of (50,75,150,125), so it is drawn centered and unscaled on a transparent 200x200 bitmap.
    if(!keepSize && (realWidth < 0 || realHeight < 0)) {
      b1 = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas cs = new Canvas(b1);
      int tx = Math.max(0, realWidth / 2);
      int ty = Math.max(0, realHeight / 2);
      Rect rsSrc = new Rect(tx, ty, tx + Math.min(viewWidth, bitmap.getWidth()),ty + Math.min(viewHeight, bitmap.getHeight()));
      int bx = ( viewWidth - rsSrc.width() ) / 2;
      int by = ( viewHeight - rsSrc.height() ) / 2;
      Rect rsDst = new Rect(bx, by, viewWidth - bx, viewHeight - by);
      cs.drawBitmap(bitmap, rsSrc, rsDst, null);
    } else{
      Matrix finalMatrix = null;
      float sourWidth = bitmap.getWidth();
      float sourHeight = bitmap.getHeight();
      // Bitmaps wider than the target are fitted by height and the rest by width, so the result
      // covers the target. Example: 400x300 into 200x200 gives scale 0.667, about 267x200, cropped
      // from x≈33. A scale from 0.9 to 1.0 skips resizing and crops the original directly.
      boolean heightIsZoom = sourWidth / sourHeight > (float)viewWidth / viewHeight;
      if (heightIsZoom) {
        float scale = ((float) viewHeight) / sourHeight;
        if(scale < 0.9F || scale > 1.0F) {
          // Overwrites the caller's matrix.
          matrix.setScale(scale, scale);
          finalMatrix = matrix;
        }
      } else{
        float scale = ((float) viewWidth) / sourWidth;
        if(scale < 0.9F || scale > 1.0F) {
          matrix.setScale(scale, scale);
          finalMatrix = matrix;
        }
      }
      Bitmap b2 = null;
      if(finalMatrix != null) {
        b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), finalMatrix, true);
      }
      else {
        b2 = bitmap;
      }
      //居中裁剪
      int tx = Math.max(0, b2.getWidth() - viewWidth);
      int ty = Math.max(0, b2.getHeight() - viewHeight);
      b1 = Bitmap.createBitmap(b2, tx / 2, ty / 2, viewWidth, viewHeight);
      //回收缩放时产生的中间Bitmap
      if (b2 != bitmap){
        b2.recycle();
      }
    }
    return b1;
  }

  private static class BackgroundTask extends MonitoredActivity.LifecycleListener implements Runnable {
    private final Runnable finishRunnable = new Runnable() {
      @Override
      public void run() {
        ImageUtils.BackgroundTask.this.activity.removeLifecycleListener(ImageUtils.BackgroundTask.this);
        // Runs on the Handler's thread after the task, or directly from cleanUp; the window check
        // avoids dismissing a dialog whose window is gone.
        if (ImageUtils.BackgroundTask.this.progressDialog.getWindow() != null) {
          ImageUtils.BackgroundTask.this.progressDialog.dismiss();
        }
      }
    };
    private final MonitoredActivity activity;
    private final ProgressDialog progressDialog;
    private final Runnable task;
    private final Handler handler;

    public BackgroundTask(MonitoredActivity paramMonitoredActivity, Runnable paramRunnable, ProgressDialog paramProgressDialog, Handler paramHandler) {
      this.activity = paramMonitoredActivity;

      this.progressDialog = paramProgressDialog;
      this.task = paramRunnable;
      paramMonitoredActivity.addLifecycleListener(this);
      this.handler = paramHandler;
    }

    @Override
    public void showProgress(MonitoredActivity paramMonitoredActivity) {
      this.progressDialog.show();
    }

    @Override
    public void cleanUp(MonitoredActivity paramMonitoredActivity) {
      // On activity cleanup the dialog is dismissed at once, and a finish step that was already
      // posted but has not yet run is dropped.
      this.finishRunnable.run();
      this.handler.removeCallbacks(this.finishRunnable);
    }

    @Override
    public void hideProgress(MonitoredActivity paramMonitoredActivity) {
      this.progressDialog.hide();
    }

    @Override
    public void run() {
      try {
        this.task.run();
        return;
      } finally {
        // Posted from finally, so the dialog is dismissed even if the task throws; the exception
        // still ends the worker thread.
        this.handler.post(this.finishRunnable);
      }
    }
  }
}
