package transcode;

import app.cachekey.Options;

import com.bumptech.glide.load.engine.s_2;

/**
 * Converts a resource of type Z into one of type R, with per-request options.
 */
public interface ResourceTranscoder<Z, R> {
    s_2<R> transcode(s_2<Z> toTranscode, Options options);
}
