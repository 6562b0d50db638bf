/*
 * Decodes a File into itself: every file is accepted, and decoding only wraps it in a
 * FileResource.
 */
package image.file;

import com.bumptech.glide.load.engine.Resource;

import app.cachekey.Options;
import app.cachekey.ResourceDecoder;

import java.io.File;

public class FileResourceDecoder implements ResourceDecoder<File, File>
{
    @Override
    public boolean handles(File source, Options options) {
        return handlesFile(source, options);
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return decodeFile(source, width, height, options);
    }

    /**
     * Accepts any source, including a file that does not exist.
     */
    public  boolean handlesFile(File source, Options options)
    {
        return true;
    }

    /**
     * Width, height and options are ignored, and the file is wrapped as is.
     */
    public  Resource<File> decodeFile(File file, int width, int height, Options options)
    {
        return new FileResource(file);
    }
}
