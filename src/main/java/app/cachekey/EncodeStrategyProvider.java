/*
 * A FileEncoder that also chooses Glide's EncodeStrategy from Options.
 */
package app.cachekey;

import com.bumptech.glide.load.EncodeStrategy;

public interface EncodeStrategyProvider extends FileEncoder {
    EncodeStrategy getEncodeStrategy(Options options);
}
