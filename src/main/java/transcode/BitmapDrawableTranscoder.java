/*
 * Wraps a decoded Bitmap resource as a BitmapDrawable resource bound to the given Resources; no
 * pixel data is compressed or re-encoded.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources is rejected when the transcoder is built rather than later, at
        // transcode time.
        this.resources = (Resources) Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        return LazyBitmapDrawableResource.obtain(this.resources, toTranscode);
    }
}
