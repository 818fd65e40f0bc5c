package com.ixvetro.ASN1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of one constructed element as a stream. The constructor reads the
 * element's header from the parent stream; reads then return the contents octets and end
 * (-1) where the element ends. Elements inside are read from this stream, so streams nest to any
 * depth and each parent counts what its children consume. One octet of lookahead lets
 * getCurrentTag peek at the next element's tag without consuming it.
 */
public class ASN1ConstructedInputStream extends InputStream {
    private InputStream in;
    private ASN1Header header;
    /** Contents octets not yet taken from the parent. */
    private int remaining;
    /** The looked-ahead octet, or -1. */
    private int next = -1;

    /**
     * Reads the header of any constructed element.
     */
    public ASN1ConstructedInputStream(InputStream in) throws IOException {
        this.in = in;
        header = new ASN1Header(in);
        // 0x20 is the constructed bit of the identifier octet.
        if ((header.getTagOctet() & 0x20) == 0)
            throw new IOException("Expected a constructed element, got tag 0x" +
                                  Integer.toHexString(header.getTagOctet()));
        // Once the lookahead octet is read, it is already subtracted from this count.
        remaining = header.getContentLength();
    }

    /**
     * Reads the header of a constructed context-specific element [n] (explicit tagging).
     */
    public ASN1ConstructedInputStream(InputStream in, int n) throws IOException {
        this(in);
        // Class bits 10 mean context-specific; n is compared with the full tag number, so high tag
        // numbers match too.
        if ((header.getTagOctet() & 0xc0) != 0x80 || header.getTag() != n)
            throw new IOException("Expected [" + n + "], got tag 0x" +
                                  Integer.toHexString(header.getTagOctet()));
    }

    /** Checks that the element is the universal constructed type with the given tag. */
    void checkTag(int tagOctet) throws IOException {
        header.checkTag(tagOctet);
    }

    public int read() throws IOException {
        if (next >= 0) {
            int b = next;
            next = -1;
            return b;
        }
        // End of this element, not of the parent; a parent ending early is an EOFException
        // instead.
        if (remaining == 0)
            return -1;
        int b = in.read();
        if (b < 0)
            throw new EOFException("Unexpected end of data");
        remaining--;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len < 0 || len > b.length - off)
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;
        int n = 0;
        if (next >= 0) {
            b[off++] = (byte) next;
            next = -1;
            len--;
            n = 1;
        }
        // The lookahead octet alone is a valid short read.
        if (len == 0 || remaining == 0)
            return n == 0 ? -1 : n;
        // Never asks the parent for more than this element holds, so the parent stays at the next
        // sibling.
        int k = in.read(b, off, Math.min(len, remaining));
        if (k < 0)
            throw new EOFException("Unexpected end of data");
        remaining -= k;
        return n + k;
    }

    /**
     * Tag number of the next element, whatever its class, without consuming it; -1 when the
     * contents are exhausted.
     */
    public int getCurrentTag() throws IOException {
        if (next < 0) {
            if (remaining == 0)
                return -1;
            next = read();
        }
        // Only the low five bits of the identifier octet; a high-tag-number form gives 31.
        return next & 0x1f;
    }

    /**
     * Makes the next element read as the universal type n, keeping its constructed bit (for
     * implicitly tagged fields).
     */
    public void setCurrentTag(int n) throws IOException {
        if (getCurrentTag() < 0)
            throw new IOException("No element left to retag");
        // Clears the class bits and keeps the constructed bit: [0] constructed (0xA0) retagged to
        // 16 reads as 0x30.
        next = (next & 0x20) | (n & 0x1f);
    }

    public boolean hasMoreData() throws IOException {
        return next >= 0 || remaining > 0;
    }

    /**
     * Ends the element; IOException if contents remain unread.
     */
    public void terminate() throws IOException {
        if (hasMoreData())
            throw new IOException("Unexpected data at end of constructed element");
    }

    /**
     * Ends the element, first skipping what is left of it when skip is true.
     */
    public void terminate(boolean skip) throws IOException {
        if (skip) {
            // Drops the lookahead octet, already counted out of remaining.
            next = -1;
            byte[] buf = new byte[Math.min(remaining, 4096)];
            while (remaining > 0) {
                int k = in.read(buf, 0, Math.min(buf.length, remaining));
                if (k < 0)
                    throw new EOFException("Unexpected end of data");
                remaining -= k;
            }
        }
        terminate();
    }
}
