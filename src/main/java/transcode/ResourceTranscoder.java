/*
 * Converts a decoded resource of type Z into a resource of type R, given the load options.
 */
package transcode;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceTranscoder<Z, R> {
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
