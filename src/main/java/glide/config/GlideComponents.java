package glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * Configures Glide options and registers components.
 *
 */
public interface GlideComponents {

    /**
     * Applies options to the Glide builder.
     *
     * @param context An application context.
     * @param glideBuilder The builder to apply options to.
     */
    void applyOptions(Context context, GlideBuilder glideBuilder);

    /**
     * Registers components with the Glide registry.
     *
     * @param context An application context.
     * @param glide The Glide instance.
     * @param registry The glide registry.
     */
    void registerComponents(Context context, Glide glide, Registry registry);
}
