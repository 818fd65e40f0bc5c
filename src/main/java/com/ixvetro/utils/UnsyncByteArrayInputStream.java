/*
 * Serves bytes from the caller's own array by advancing one index, pos, with no locking and no
 * coordination between threads.
 */
package com.ixvetro.utils;

import java.io.InputStream;

/**
 * An input stream over a byte array, without the synchronization of
 * java.io.ByteArrayInputStream. The array is not copied.
 */
public class UnsyncByteArrayInputStream extends InputStream {
    private byte[] buf;
    private int pos;

    public UnsyncByteArrayInputStream(byte[] buf) {
        this.buf = buf;
    }

    public int read() {
        // Masking with 0xff maps a stored -1 to 255, which keeps -1 free to signal the end of
        // data.
        return pos < buf.length ? buf[pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        if (pos >= buf.length)
            return -1;
        int n = Math.min(len, buf.length - pos);
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
        return n;
    }

    public long skip(long n) {
        // The count is clamped between zero and what remains, so a negative n skips nothing.
        long k = Math.max(0, Math.min(n, buf.length - pos));
        pos += (int) k;
        return k;
    }

    public int available() {
        return buf.length - pos;
    }
}
