/*
 * Turns a GifDecoder into a Bitmap resource by taking its current frame. The bitmap is tied to the
 * pool, so recycling the resource hands it back there.
 */
package image.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import app.cachekey.Options;
import app.cachekey.ResourceDecoder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {

    private final BitmapPool bitmapPool;

    public BitmapResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(GifDecoder source, Options options) {
        return handlesBitmap(source, options);
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height,
            Options options) {
        return decodeBitmap(source, width, height, options);
    }

    public  boolean handlesBitmap(GifDecoder source, Options options)
    {
        // Accepts every decoder regardless of options.
        return true;
    }

    public  Resource<Bitmap> decodeBitmap(GifDecoder source, int width, int height,
                                                         Options options)
    {
        // Width, height and options are ignored. If getNextFrame returns null,
        // BitmapResource.obtain also returns null.
        Bitmap bitmap = source.getNextFrame();
        return BitmapResource.obtain(bitmap, bitmapPool);
    }
}
