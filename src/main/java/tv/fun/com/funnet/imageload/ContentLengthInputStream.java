/*
 * Passes reads and close straight to the wrapped stream, but available() reports a fixed length.
 */
package tv.fun.com.funnet.imageload;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream and reports the known content length from available().
 */
public class ContentLengthInputStream extends InputStream {
    private final InputStream stream;
    private final int length;

    public ContentLengthInputStream(InputStream stream, int length) {
        this.stream = stream;
        this.length = length;
    }

    @Override
    public int available() {
        // Does not shrink as bytes are read, so it stays the total length rather than the count
        // left.
        return length;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
