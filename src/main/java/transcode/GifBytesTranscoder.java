package transcode;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.s_2;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import resource.BytesResource;

import util.ByteBufferUtil;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public s_2<byte[]> transcode(s_2<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        ByteBuffer byteBuffer = gifData.c();
        // Copies the buffer into a separate byte array. Unlike the bitmap path, the input resource
        // is not recycled here.
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
