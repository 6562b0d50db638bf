/*
 * Asks each image header parser in a list, in order, for an image's orientation or type, reading
 * from a file descriptor rewinder, an input stream or a byte buffer. Each public method wraps its
 * source in an anonymous g_2 (orientation) or h_2 (type) callback, and d or h runs that callback
 * over the list and returns the first answer other than -1 or UNKNOWN. Every parser reads the same
 * source, so the stream-based callbacks restore the read position after each parser. The stream
 * variants mark once and reset after every parser, and the descriptor variants open a fresh
 * buffered stream per parser and rewind the descriptor afterwards.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {
    /**
     * Callback that asks one parser for an orientation; a result of -1 tells d to try the next
     * parser.
     */
    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Callback that asks one parser for an image type; a result of UNKNOWN tells h to try the next
     * parser.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public static int a(List parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Rewinds again after closing, leaving the descriptor at its start for the
                    // next parser or for a later reader.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static int b(List parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // mark and reset need mark support, so a stream without it is wrapped in a buffered stream
        // that provides it.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream inputStream = is;
        // Marks once at the current position with this read limit; each parser's reset returns
        // here, and a parser that reads past the limit can make reset throw an IOException.
        inputStream.mark(5242880);
        final ArrayPool arrayPool = byteArrayPool;
        return d(parsers, new g_2() {
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    int orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                    return orientation;
                } finally {
                    inputStream.reset();
                }
            }
        });
    }

    public static int c(List parsers, final ByteBuffer buffer, final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives -1 without consulting any parser.
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getOrientation(buffer, byteArrayPool);
            }
        });
    }

    /**
     * Returns the first result other than -1, so list order sets priority. For parsers answering
     * -1, 6, 3 the result is 6 and the third is never called. An empty list, or every parser
     * answering -1, gives -1.
     */
    private static int d(List parsers, g_2 callback) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int val = callback.a((ImageHeaderParser) parsers.get(i));
            if (val != -1) {
                return val;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType e(List parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream is = null;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    return imageHeaderParser.getType(is);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN rather than -1; otherwise this uses the same wrap, mark and
        // reset scheme as b.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream inputStream = is;
        inputStream.mark(5242880);
        return h(parsers, new h_2() {
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                    return type;
                } finally {
                    inputStream.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List parsers, final ByteBuffer buffer) throws IOException {
        // A null buffer gives UNKNOWN without consulting any parser.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(buffer);
            }
        });
    }

    /**
     * Same first-answer-wins loop as d, with UNKNOWN as the "no answer" value and as the result
     * for an empty list.
     */
    private static ImageHeaderParser.ImageType h(List parsers, h_2 callback) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = callback.a((ImageHeaderParser) parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
