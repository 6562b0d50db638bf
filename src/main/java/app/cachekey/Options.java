/*
 * Map from Option to value that serves as a cache Key. updateDigest walks the entries by index and
 * lets each Option's updater hash its mapped value. Equality and hashCode come from the map
 * contents.
 */
package app.cachekey;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/** 包含了 Option 集合 */
public final class Options implements Key {
    private final ArrayMap values = new CachedHashCodeArrayMap<>();

    private static void updateDigestEntry(Option option, Object value, MessageDigest digest) {
        option.updateDigest(value, digest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            updateDigestEntry((Option) values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    public Object getValue(Option option) {
        // An explicit entry wins, even one mapped to null; otherwise the Option's own value is
        // returned, e.g. ofKeyValue("q", 80) with nothing put gives 80.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    public void putAll(Options other) {
        // Entries from other overwrite entries here that have the same key.
        values.putAll((SimpleArrayMap) other.values);
    }

    public Options put(Option option, Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
