/*
 * Cache key contract: each key feeds identifying bytes into a MessageDigest, with matching equals
 * and hashCode.
 */
package app.cachekey;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    // 更新消息摘要
    void updateDigest(MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
