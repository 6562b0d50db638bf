/*
 * Handles http and https Uris by turning each one into a GlideUrl and delegating to another
 * loader. The factory gets that delegate from the MultiModelLoaderFactory, as the registered
 * GlideUrl-to-InputStream loader. The delegate then supplies the key and the fetcher.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Loads http/https {@link Uri}s by turning them into {@link GlideUrl}s and handing them to another loader. */
public class HttpUriModelLoader implements ModelLoader {

    /**
     * Compared exactly against Uri.getScheme(), so schemes are case-sensitive and a missing scheme
     * is rejected.
     */
    private static final Set HTTP_SCHEMES;

    static {
        List schemes = Arrays.asList("http", "https");
        HTTP_SCHEMES = Collections.unmodifiableSet(new HashSet(schemes));
    }

    private final ModelLoader httpLoader;

    public HttpUriModelLoader(ModelLoader httpLoader) {
        this.httpLoader = httpLoader;
    }

    @Override
    public boolean handles(Object model) {
        // A non-Uri model makes the cast throw ClassCastException.
        return hasHttpScheme((Uri) model);
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildForUri((Uri) model, width, height, options);
    }

    public boolean hasHttpScheme(Uri uri) {
        return HTTP_SCHEMES.contains(uri.getScheme());
    }

    public LoadData buildForUri(Uri uri, int width, int height, Options options) {
        // The whole Uri string, including any query and fragment, becomes the GlideUrl.
        GlideUrl glideUrl = new GlideUrl(uri.toString());
        // Width, height and options are passed through unchanged, so the delegate decides the
        // cache key and how the data is fetched.
        return httpLoader.buildLoadData(glideUrl, width, height, options);
    }

    /** Factory for loading {@link InputStream}s from http/https {@link Uri}s. */
    public static class HttpUriLoaderFactory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up once per build, so a GlideUrl-to-InputStream loader must
            // already be registered when this runs.
            return new HttpUriModelLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
