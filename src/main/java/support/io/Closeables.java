package support.io;

import java.io.Closeable;

/**
 * Simple utility methods for dealing with {@link Closeable Closeable} objects.
 *
 */
public abstract class Closeables {

    /**
     * Closes {@code closeable} if it is non-null. When {@code t} is null, a failure while
     * closing is thrown; otherwise it is attached to {@code t} as a suppressed exception.
     */
    public static final void closeQuietly(Closeable closeable, Throwable t) {
        try {
            if (closeable != null) {
                if (t == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable t1) {
                        // The close failure is kept on t so the original error stays primary and
                        // nothing from closing is lost.
                        t.addSuppressed(t1);
                    }
                }
            }
        } catch (Throwable thrown) {
            // A close failure thrown when t is null leaves here unchanged; the cast only hides the
            // checked type from the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any Throwable passes through; the return type lets
        // callers write throw.
        throw (T) thrown;
    }
}
