/*
 * Describes one named option whose identity is its key string alone: equals and hashCode ignore
 * the value and the updater, so two Options with the same key occupy one map slot. The stored
 * value acts as a default. The updater decides how the key bytes and a supplied value enter a
 * cache-key digest.
 */
package app.cachekey;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * Option 用来标记一些配置参数, key与value之间的关系是一一对应的
 */
public final class Option<T> {
    private final String key;
    private final Object value;
    private final OptionUpdater updater;
    // key 的 UTF-8 编码缓存
    private volatile byte[] keyBytes;

    private Option(String key, Object value, OptionUpdater updater) {
        // Glide's Preconditions reject a null or empty key here, and a null updater on the next
        // line.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (OptionUpdater) Preconditions.checkNotNull(updater);
    }

    /**
     * 通过静态方法获取Option实例
     * @param key           Option唯一标识符
     * @param value         Option对应的数据内容
     * @param optionUpdater 把指定Option的key和value的哈希码更新到摘要对象中
     */
    public static Option of(String key, Object value, OptionUpdater optionUpdater) {
        return new Option(key, value, optionUpdater);
    }


    /**
     * Shared no-op updater used by ofKey and ofKeyValue, so those Options add nothing to a digest.
     */
    private static final OptionUpdater EMPTY_UPDATER = new OptionUpdater() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) { }
    };
    private static OptionUpdater emptyUpdater() { return EMPTY_UPDATER; }

    /**
     * Encodes lazily and keeps the result; concurrent first calls may each encode, but they all
     * store equal bytes.
     */
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    public static Option ofKey(String key) { return new Option(key, null, emptyUpdater()); }

    public static Option ofKeyValue(String key, Object value) {
        return new Option(key, value, emptyUpdater());
    }

    public Object getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option other = (Option) o;
            return this.key.equals(other.key);
        }
        return false;
    }

    /**
     * The value passed in is what gets hashed, not the stored default; Options passes the value it
     * holds for this key.
     */
    public void updateDigest(Object value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    public interface OptionUpdater {
        /**
         * 把指定Option的key和value的哈希码更新到摘要对象中
         * @param keyBytes      编码后的key
         * @param value         value
         * @param messageDigest MessageDigest 对象
         */
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }
}
