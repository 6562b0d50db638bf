package app.cachekey;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation extends Key {
    /**
     * As a Key, its digest identifies the result; it may return the input unchanged.
     */
    Resource transform(Context context, Resource resource, int outWidth, int outHeight);
}
