/*
 * Decodes GIF data from an InputStream in two steps. handles checks the header, and decode reads
 * the whole stream into memory and passes a ByteBuffer to a buffer decoder.
 */
package image.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import app.cachekey.Options;
import app.cachekey.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {

    private final List<ImageHeaderParser> parsers;

    /**
     * Does the actual GIF decoding; this class only turns the stream into a buffer.
     */
    private final ResourceDecoder<ByteBuffer, GifDrawable> bufferDecoder;

    private final ArrayPool arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers, ResourceDecoder<ByteBuffer, GifDrawable> bufferDecoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.bufferDecoder = bufferDecoder;
        this.arrayPool = arrayPool;
    }

    // 把流读出成字节数组，读不出就返回null
    private static byte[] readStreamToBytes(InputStream is) {
        ByteArrayOutputStream output;
        byte buffer[];
        // Reads in 16 KB chunks until read returns -1. The output grows as needed, so the whole
        // stream ends up in memory.
        output = new ByteArrayOutputStream(16384);
        buffer = new byte[16384];
        int read;
        try {
            for (; (read = is.read(buffer)) != -1; output.write(buffer, 0, read));
            output.flush();
        }
        catch(IOException e)
        {
            // A read failure is logged only when WARN logging is enabled for this tag, and is then
            // reported as null rather than thrown.
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return output.toByteArray();
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return handlesStream(source, options);
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        return decodeStream(source, width, height, options);
    }

    public  boolean handlesStream(InputStream source, Options options) throws IOException {
        // With animation disabled, the stream is not inspected and this decoder declines.
        // Otherwise it accepts only data that the parsers identify as GIF.
        if (!((Boolean)options.getValue(GifOptions.DISABLE_ANIMATION)).booleanValue()) {
            ImageHeaderParser.ImageType t = ImageHeaderParserUtils.getType(parsers, source, arrayPool);
            return t == ImageHeaderParser.ImageType.GIF;
        } else {
            return false;
        }
    }

    public  Resource<GifDrawable> decodeStream(InputStream is, int width,
            int height, Options options) throws IOException {
        byte[] data = readStreamToBytes(is);
        // A stream that failed to read gives a null result instead of an exception.
        if (data == null) {
            return null;
        }
        // wrap shares the array without copying it.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        return bufferDecoder.decode(byteBuffer, width, height, options);
    }
}
