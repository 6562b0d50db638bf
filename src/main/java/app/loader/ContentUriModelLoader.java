/*
 * Glide model loader for local Uris whose scheme is file, android.resource or content, which hands
 * the choice of fetcher to a UriOpener. Each nested factory implements both ModelLoaderFactory and
 * UriOpener and passes itself to the loader it builds. The factory used therefore fixes the data
 * type for the load: an asset file descriptor, an input stream or a file-descriptor fetcher. The
 * cache key comes from the Uri alone.
 */
package app.loader;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A {@link ModelLoader} for local {@link Uri}s (file, android.resource, content) that opens them through a {@link UriOpener}. */
public class ContentUriModelLoader implements ModelLoader {
    /**
     * Matched exactly against Uri.getScheme(), so the check is case-sensitive, and a Uri with no
     * scheme (null) is never handled.
     */
    private static final Set SUPPORTED_SCHEMES;

    static {
        SUPPORTED_SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("file", "android.resource", "content")));
    }

    private final UriOpener opener;

    public ContentUriModelLoader(UriOpener opener) {
        this.opener = opener;
    }

    @Override
    public boolean handles(Object model) {
        // The model is assumed to be a Uri; any other type makes the cast throw
        // ClassCastException.
        return hasSupportedScheme((Uri) model);
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildForUri((Uri) model, width, height, options);
    }

    public boolean hasSupportedScheme(Uri uri) {
        // For example, a Uri whose scheme is "content" matches, while one whose scheme is "http"
        // does not.
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    public LoadData buildForUri(Uri uri, int width, int height, Options options) {
        // The key wraps only the Uri, so the same Uri at different sizes or options maps to the
        // same key; width, height and options are not passed to the opener.
        return new LoadData(new ObjectKey(uri), opener.open(uri));
    }

    /**
     * Loaders built here open Uris as AssetFileDescriptor data.
     */
    public static final class AssetFileDescriptorFactory implements ModelLoaderFactory, UriOpener {
        private final ContentResolver resolver;

        public AssetFileDescriptorFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the UriOpener, so open() below decides how the built loader reads
            // each Uri.
            return new ContentUriModelLoader(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public DataFetcher open(Uri uri) {
            return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
        }
    }

    public static class StreamFactory implements ModelLoaderFactory, UriOpener {
        private final ContentResolver resolver;

        public StreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriModelLoader(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public DataFetcher open(Uri uri) {
            // Opens the Uri as an InputStream through the given ContentResolver.
            return new StreamLocalUriFetcher(resolver, uri);
        }
    }

    public static class ThumbnailStreamFactory implements ModelLoaderFactory, UriOpener {
        private final ContentResolver resolver;

        public ThumbnailStreamFactory(ContentResolver resolver) {
            this.resolver = resolver;
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new ContentUriModelLoader(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public DataFetcher open(Uri uri) {
            // Uses the file-descriptor fetcher; nothing in this factory reads a separate
            // thumbnail.
            return new FileDescriptorLocalUriFetcher(resolver, uri);
        }
    }

    /**
     * Strategy used by buildForUri to create the fetcher for one Uri.
     */
    public interface UriOpener {
        DataFetcher open(Uri uri);
    }
}
