/*
 * Pairs a bitmap with a rotation in degrees, starting at 0, and reports the size and transform the
 * bitmap has once it is drawn rotated.
 */
package com.selsatec.android.widget.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatedBitmap {
    private int rotation;
    private  Bitmap bitmap;

    public RotatedBitmap(Bitmap bmp)
    {
        this.bitmap = bmp;
        this.rotation = 0;
    }

    public Bitmap getBitmap()
    {
        return this.bitmap;
    }

    /**
     * When isSideways is true, this returns the stored bitmap height; otherwise it returns the
     * width.
     */
    public int getRotatedWidth()
    {
        if (isSideways()) {
            return this.bitmap.getHeight();
        }
        return this.bitmap.getWidth();
    }

    public Matrix getRotationMatrix()
    {
        Matrix localMatrix = new Matrix();
        if (this.rotation != 0)
        {
            // Moves the center to the origin, rotates, then moves it to the center of the rotated
            // bounds so the result starts at (0,0). Example: 200x100 at 90 degrees translates by
            // (-100,-50), rotates, then translates by (50,100).
            int i = this.bitmap.getWidth() / 2;
            int j = this.bitmap.getHeight() / 2;
            localMatrix.preTranslate(-i, -j);
            localMatrix.postRotate(this.rotation);
            localMatrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return localMatrix;
    }

    public int getRotation()
    {
        return this.rotation;
    }

    public int getRotatedHeight()
    {
        if (isSideways()) {
            return this.bitmap.getWidth();
        }
        return this.bitmap.getHeight();
    }

    public boolean isSideways()
    {
        // Integer division makes 90 and 270 sideways and 0 and 180 not; 45 gives false and 135
        // gives true.
        return this.rotation / 90 % 2 != 0;
    }

    public void setBitmap(Bitmap bmp)
    {
        bitmap = bmp;
    }

    public void setRotation(int paramInt)
    {
        this.rotation = paramInt;
    }
}
