/*
 * Decodes a source into a Resource at requested dimensions; handles tells whether this decoder
 * accepts a source.
 */
package app.cachekey;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;

    boolean handles(T source, Options options) throws IOException;
}
