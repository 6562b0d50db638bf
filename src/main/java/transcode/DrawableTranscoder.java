/*
 * Converts a Drawable into bytes by choosing a delegate from its runtime type. A BitmapDrawable's
 * bitmap is wrapped as a pooled bitmap resource and sent to the bitmap transcoder. A GifDrawable
 * goes to the GIF transcoder, and any other drawable gives null.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    // A resource already known to hold a GifDrawable is handed on unchanged.
    @SuppressWarnings("unchecked")
    private static Resource<GifDrawable> passThrough(Resource<Drawable> toTranscode) {
        // The double cast through a wildcard is needed because Java forbids casting
        // Resource<Drawable> directly to Resource<GifDrawable>. It is sound only after the
        // instanceof check in transcode.
        return (Resource<GifDrawable>) (Resource<?>) toTranscode;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            return this.bitmapBytesTranscoder.transcode(com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), this.bitmapPool), options);
        }
        if (drawable instanceof GifDrawable) {
            return this.gifBytesTranscoder.transcode(passThrough(toTranscode), options);
        }
        return null;
    }
}
