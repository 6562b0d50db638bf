package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.s_2;
import com.bumptech.glide.load.resource.bitmap.z_2;

import util.Preconditions;

/**
 * Converts Bitmap resources into BitmapDrawable resources using the Resources given at
 * construction.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources is rejected when the transcoder is built, not on the first transcode.
        this.resources = (Resources) Preconditions.checkNotNull(resources);
    }

    @Override
    public s_2<BitmapDrawable> transcode(s_2<Bitmap> toTranscode, Options options) {
        return z_2.d(this.resources, toTranscode);
    }
}
