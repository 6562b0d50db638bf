package glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * Base class for registering Glide components.
 *
 */
public abstract class GlideRegistrar {

    /**
     * Registers components with the Glide registry. Does nothing by default.
     *
     * @param context The Application context.
     * @param glide The Glide instance.
     * @param registry The registry to replace, add or remove registered Components.
     */
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

}
