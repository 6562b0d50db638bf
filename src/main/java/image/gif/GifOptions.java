package image.gif;

import com.bumptech.glide.load.DecodeFormat;

import app.cachekey.Option;

/**
 * Configuration options for animated gifs.
 */
public abstract class GifOptions
{
    /**
     * Whether the gif animation is disabled, {@code false} by default.
     */
    public static final Option<Boolean> DISABLE_ANIMATION = Option.ofKeyValue(
            "com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);

    /**
     * The decode format for gifs.
     *
     * <p>Defaults to {@link com.bumptech.glide.load.DecodeFormat#DEFAULT}.
     */
    public static final Option<DecodeFormat> DECODE_FORMAT = Option.ofKeyValue(
            "com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat",
                DecodeFormat.DEFAULT);
}
