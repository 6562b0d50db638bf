/*
 * Compresses a decoded Bitmap into a byte array with a chosen format and quality, JPEG at 100 by
 * default, and wraps the bytes in a BytesResource.
 */
package transcode;

import android.graphics.Bitmap;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.bytes.BytesResource;

public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesTranscoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        toTranscode.get().compress(this.format, this.quality, os);
        // The bitmap resource is recycled once the bytes are written, so the caller must not use
        // toTranscode afterwards.
        toTranscode.recycle();
        return new BytesResource(os.toByteArray());
    }

    public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }
}
