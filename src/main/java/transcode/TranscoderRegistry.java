/*
 * Finds the converter that turns a decoded class into a requested class. Entries are kept in
 * registration order. The first entry whose source class accepts the decoded class, and whose
 * output class fits the requested one, is used. When the decoded class is already assignable to
 * the requested class, the identity transcoder is returned instead. Every method is synchronized
 * on the registry.
 */
package transcode;

import java.util.ArrayList;
import java.util.List;

public class TranscoderRegistry {
    private final List<Entry<?, ?>> transcoders = new ArrayList();

    public synchronized <Z, R> ResourceTranscoder<Z, R> get(Class<Z> decodedClass, Class<R> transcodedClass) {
        if (!transcodedClass.isAssignableFrom(decodedClass)) {
            for (Entry<?, ?> entry : this.transcoders) {
                // For example, asking for Bitmap to Drawable matches an entry registered as Bitmap
                // to BitmapDrawable, because Bitmap accepts Bitmap and a BitmapDrawable is a
                // Drawable.
                if (entry.handles(decodedClass, transcodedClass)) {
                    return (ResourceTranscoder<Z, R>) entry.transcoder;
                }
            }
            throw new IllegalArgumentException("No transcoder registered to transcode from " + decodedClass + " to " + transcodedClass);
        }
        // Nothing to transcode when the decoded class already is the wanted one.
        return (ResourceTranscoder<Z, R>) IdentityTranscoder.get();
    }

    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> decodeClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses;
        transcodeClasses = new ArrayList<>();
        // Returns only the requested class when no transcoding is needed. Otherwise it returns
        // each matching entry's output class once, in registration order; the list may be empty,
        // and no exception is thrown.
        if (transcodeClass.isAssignableFrom(decodeClass)) {
            transcodeClasses.add(transcodeClass);
        } else {
            for (Entry<?, ?> entry : this.transcoders) {
                if (entry.handles(decodeClass, transcodeClass) && !transcodeClasses.contains(entry.transcodeClass)) {
                    transcodeClasses.add((Class<R>) entry.transcodeClass);
                }
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(Class<Z> decodeClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
        this.transcoders.add(new Entry<>(decodeClass, transcodeClass, transcoder));
    }

    private static final class Entry<Z, R> {
        final ResourceTranscoder<Z, R> transcoder;
        final Class<Z> dataClass;
        final Class<R> transcodeClass;

        Entry(Class<Z> dataClass, Class<R> transcodeClass, ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        public boolean handles(Class<?> dataClass, Class<?> transcodeClass) {
            return this.dataClass.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(this.transcodeClass);
        }
    }
}
