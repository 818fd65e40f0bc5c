package com.ixvetro.utils;

import com.ixvetro.ASN1.ASN1Object;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Static helpers for byte arrays, streams and encodings.
 */
public class Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Utils() {
    }

    /**
     * Returns a stream over the DER encoding of the object.
     */
    public static UnsyncByteArrayInputStream toStream(ASN1Object obj) {
        return new UnsyncByteArrayInputStream(toBytes(obj));
    }

    /**
     * Returns the DER encoding of the object, or null for null.
     */
    public static byte[] toBytes(ASN1Object obj) {
        if (obj == null)
            return null;
        // length() only sizes the first buffer; a longer encoding still fits because the stream
        // grows.
        UnsyncByteArrayOutputStream bos = new UnsyncByteArrayOutputStream(obj.length());
        try {
            obj.output(bos);
        } catch (IOException ex) {
            // The in-memory stream throws nothing itself; the exception is wrapped only because
            // output declares it.
            throw new UncheckedIOException(ex);
        }
        return bos.toByteArray();
    }

    /**
     * Compares two arrays in time independent of where they differ; two nulls are equal.
     */
    public static boolean areEqual(byte[] a, byte[] b) {
        // Arrays of different length, or one null and one not, are unequal.
        return MessageDigest.isEqual(a, b);
    }

    /**
     * Reads one byte; EOFException at the end of the stream.
     */
    public static int inputByte(InputStream is) throws IOException {
        int b = is.read();
        if (b < 0)
            throw new EOFException("Unexpected end of data");
        return b;
    }

    /**
     * Lower-case hexadecimal, two digits per byte, no separators.
     */
    public static String toHexString(byte[] b) {
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            // The high nibble comes first, and & 0xf drops the sign extension of >> on negative
            // bytes: (byte) 0xab gives "ab".
            c[2 * i] = HEX[(b[i] >> 4) & 0xf];
            c[2 * i + 1] = HEX[b[i] & 0xf];
        }
        return new String(c);
    }

    public static byte[] toUTF8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Fills the array with the value (used to erase secrets).
     */
    public static void setArray(byte[] b, byte value) {
        Arrays.fill(b, value);
    }

    /**
     * Big-endian magnitude of the absolute value, without a sign byte: length(v) bytes, so
     * zero gives an empty array.
     */
    public static byte[] toByteArray(BigInteger v) {
        // toByteArray puts a 0 sign byte before a magnitude whose top bit is set; it is cut off.
        // 255 gives {0x00, 0xff}, which becomes {0xff}, and zero's {0x00} becomes empty.
        byte[] b = v.abs().toByteArray();
        int len = length(v);
        if (b.length == len)
            return b;
        byte[] r = new byte[len];
        System.arraycopy(b, b.length - len, r, 0, len);
        return r;
    }

    /**
     * Number of bytes of the magnitude of the absolute value.
     */
    public static int length(BigInteger v) {
        // 256 has bitLength 9, which needs 2 bytes; 255 has bitLength 8, which needs 1.
        return (v.abs().bitLength() + 7) / 8;
    }
}
