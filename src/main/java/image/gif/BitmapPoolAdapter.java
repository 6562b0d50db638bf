/*
 * Lets Glide's GIF decoder get and return frame bitmaps and work arrays through shared pools.
 */
package image.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

/**
 * A {@link GifDecoder.BitmapProvider} implementation that wraps a {@link BitmapPool}.
 */
public final class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
    private final BitmapPool pool;
    private final ArrayPool arrayPool;

    public BitmapPoolAdapter(BitmapPool pool, ArrayPool byteArrayPool) {
        this.pool = pool;
        this.arrayPool = byteArrayPool;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        // Bitmap requests and releases always go to the pool, so pool must be non-null.
        return pool.get(width, height, config);
    }

    @Override
    public int[] obtainIntArray(int size) {
        // With no array pool, each request allocates a new array of exactly the requested size.
        return arrayPool == null ? new int[size] : (int[]) arrayPool.get(size, int[].class);
    }

    @Override
    public void release(Bitmap bitmap) {
        pool.put(bitmap);
    }

    @Override
    public void release(byte[] bytes) {
        // With no array pool, a released array is simply dropped for the garbage collector.
        if (arrayPool == null) {
            return;
        }
        arrayPool.put(bytes);
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return arrayPool == null ? new byte[size] : (byte[]) arrayPool.get(size, byte[].class);
    }

    @Override
    public void release(int[] bytes) {
        if (arrayPool == null) {
            return;
        }
        arrayPool.put(bytes);
    }
}
