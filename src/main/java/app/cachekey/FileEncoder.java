package app.cachekey;

import java.io.File;

/**
 * 对缓存数据进行编码为 File
 */
public interface FileEncoder {
    /**
     * 数据写入文件
     * @param data    数据
     * @param file    文件
     * @param options Options
     */
    boolean encode(Object data, File file, Options options);
}
