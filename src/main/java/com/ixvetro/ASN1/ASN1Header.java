package com.ixvetro.ASN1;

import com.ixvetro.utils.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The identifier and length octets of one element. Reading keeps the octets exactly as found,
 * so output writes them back unchanged. Only definite lengths are accepted (DER).
 */
public class ASN1Header {
    /** The header octets as read. */
    private byte[] encoding;
    private int tag;
    private int contentLength;

    public ASN1Header(InputStream in) throws IOException {
        // Room for the longest header accepted: five identifier octets and five length octets.
        byte[] h = new byte[16];
        int n = 0;
        int b = Utils.inputByte(in);
        h[n++] = (byte) b;
        tag = b & 0x1f;
        // Low five bits all set mean the tag number follows in base-128 octets.
        if (tag == 0x1f) {
            // high tag number: base-128 octets follow
            tag = 0;
            do {
                b = Utils.inputByte(in);
                // At most four octets after the first, 28 bits, so the tag fits in an int.
                if (n == 5)
                    throw new IOException("Tag number too large");
                h[n++] = (byte) b;
                tag = (tag << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        b = Utils.inputByte(in);
        h[n++] = (byte) b;
        // Short form: one octet below 0x80 is the length itself.
        if (b < 0x80) {
            contentLength = b;
        } else {
            int k = b & 0x7f;
            if (k == 0)
                throw new IOException("Indefinite length not allowed in DER");
            // Up to four length octets; values above Integer.MAX_VALUE are rejected below.
            if (k > 4)
                throw new IOException("Length too large");
            long len = 0;
            for (int i = 0; i < k; i++) {
                b = Utils.inputByte(in);
                h[n++] = (byte) b;
                len = (len << 8) | b;
            }
            if (len > Integer.MAX_VALUE)
                throw new IOException("Length too large");
            contentLength = (int) len;
        }
        encoding = new byte[n];
        System.arraycopy(h, 0, encoding, 0, n);
    }

    /**
     * Length in bytes of the header itself.
     */
    public int length() {
        return encoding.length;
    }

    public void output(OutputStream os) throws IOException {
        os.write(encoding);
    }

    /**
     * The tag number, whatever the class.
     */
    public int getTag() {
        return tag;
    }

    public int getContentLength() {
        return contentLength;
    }

    /** The first identifier octet: class, constructed bit and (low) tag number. */
    int getTagOctet() {
        return encoding[0] & 0xff;
    }

    /** Reads the contents octets that follow this header. */
    byte[] inputContents(InputStream in) throws IOException {
        // readNBytes returns fewer octets at end of stream, caught here.
        byte[] c = in.readNBytes(contentLength);
        if (c.length != contentLength)
            throw new EOFException("Unexpected end of data");
        return c;
    }

    /** Reads the contents that follow this header and returns the whole element. */
    byte[] inputElement(InputStream in) throws IOException {
        byte[] c = inputContents(in);
        byte[] e = new byte[encoding.length + c.length];
        System.arraycopy(encoding, 0, e, 0, encoding.length);
        System.arraycopy(c, 0, e, encoding.length, c.length);
        return e;
    }

    /** Reads one element whose identifier octet must be tagOctet and returns its contents. */
    static byte[] inputContents(InputStream in, int tagOctet) throws IOException {
        ASN1Header h = new ASN1Header(in);
        h.checkTag(tagOctet);
        return h.inputContents(in);
    }

    void checkTag(int tagOctet) throws IOException {
        if (getTagOctet() != tagOctet)
            throw new IOException("Expected tag 0x" + Integer.toHexString(tagOctet) +
                                  ", got 0x" + Integer.toHexString(getTagOctet()));
    }

    /** Length of a whole element (one identifier octet) with contents of the given length. */
    static int length(int contentLength) {
        // Identifier octet and first length octet, then one more per length byte: 300 contents
        // take 1+1+2+300 = 304.
        int n = 2;
        if (contentLength >= 0x80)
            for (int l = contentLength; l != 0; l >>>= 8)
                n++;
        return n + contentLength;
    }

    /** Writes the identifier octet and the DER length octets. */
    static void output(OutputStream os, int tagOctet, int contentLength) throws IOException {
        os.write(tagOctet);
        if (contentLength < 0x80) {
            os.write(contentLength);
            return;
        }
        int k = 0;
        for (int l = contentLength; l != 0; l >>>= 8)
            k++;
        // Long form: 300 is written 0x82 0x01 0x2C.
        os.write(0x80 | k);
        for (int i = k - 1; i >= 0; i--)
            os.write(contentLength >>> (8 * i));
    }

    /** Writes a whole element. */
    static void output(OutputStream os, int tagOctet, byte[] contents) throws IOException {
        output(os, tagOctet, contents.length);
        os.write(contents);
    }
}
