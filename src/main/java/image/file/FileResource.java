package image.file;

import java.io.File;

import com.bumptech.glide.load.resource.SimpleResource;

/**
 * A resource implementation for {@link File}.
 */
public class FileResource extends SimpleResource<File> {

    /**
     * Holds only the given File.
     */
    public FileResource(File file) {
        super(file);
    }

}
