package glide.config;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Base Glide module that can also apply options to the Glide builder.
 *
 */
public abstract class GlideModuleBase extends GlideRegistrar {

    /**
     * Applies options to the Glide builder. Does nothing by default.
     *
     * @param context The Application context.
     * @param builder The builder this method can use to configure Glide.
     */
    public void applyOptions(Context context, GlideBuilder builder) {
        // Do nothing.
    }

    /**
     * @return Always true by default.
     */
    public boolean isEnabled() {
        // Subclasses can override this to return false.
        return true;
    }
}
