/*
 * Applies a Bitmap transformation to an animated GIF. It transforms the first frame, then
 * registers the transformation on the GifDrawable, which applies it to later frames.
 */
package image.gif;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;

public class GifBitmapTransformation implements Transformation<GifDrawable> {
    private final Transformation<Bitmap> wrappedTransformation;

    public GifBitmapTransformation(Transformation<Bitmap> wrapped) {
        // A null wrapped transformation fails here, at construction, rather than at transform
        // time.
        wrappedTransformation = Preconditions.checkNotNull(wrapped);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest)
    {
        wrappedTransformation.updateDiskCacheKey(messageDigest);
    }

    @Override
    public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> resource, int outWidth,
            int outHeight)
    {
        GifDrawable drawable = resource.get();
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap firstFrame = drawable.getFirstFrame();
        // The first frame is wrapped only so it fits the Transformation API.
        Resource<Bitmap> firstFrameResource = new BitmapResource(firstFrame, bitmapPool);
        Resource<Bitmap> transformed = wrappedTransformation.transform(context, firstFrameResource,
                outWidth, outHeight);
        // The temporary wrapper is recycled only when the transformation returned a different
        // resource. If it returned the same one, that resource is still in use as the result.
        if (!firstFrameResource.equals(transformed)) {
            firstFrameResource.recycle();
        }
        Bitmap result = transformed.get();
        drawable.setFrameTransformation(wrappedTransformation, result);

        // The drawable was changed in place, so the incoming resource is returned.
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        // Equality, hash code and the disk cache key all follow the wrapped transformation, so two
        // wrappers around equal transformations count as the same.
        if (o instanceof GifBitmapTransformation) {
            GifBitmapTransformation other = (GifBitmapTransformation) o;
            return wrappedTransformation.equals(other.wrappedTransformation);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return wrappedTransformation.hashCode();
    }
}
