/*
 * A Key that also turns one Resource into another for given output dimensions.
 */
package app.cachekey;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {
    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);
}
