package com.ixvetro.utils;

import java.io.OutputStream;

/**
 * An output stream into a growing byte array, without the synchronization of
 * java.io.ByteArrayOutputStream.
 */
public class UnsyncByteArrayOutputStream extends OutputStream {
    private byte[] buf;
    private int count;

    public UnsyncByteArrayOutputStream(int size) {
        // At least 1, so doubling in ensure always grows a buffer sized 0.
        buf = new byte[Math.max(size, 1)];
    }

    private void ensure(int n) {
        if (count + n > buf.length) {
            // Doubles, or grows to exactly the need when one write is larger: buf 16, count 10,
            // len 40 gives 50.
            byte[] b = new byte[Math.max(buf.length * 2, count + n)];
            System.arraycopy(buf, 0, b, 0, count);
            buf = b;
        }
    }

    public void write(int b) {
        ensure(1);
        buf[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) {
        // Arguments are checked before ensure, so a bad call leaves the buffer as it was.
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        ensure(len);
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /**
     * Returns a copy of the bytes written so far.
     */
    public byte[] toByteArray() {
        byte[] b = new byte[count];
        System.arraycopy(buf, 0, b, 0, count);
        return b;
    }
}
