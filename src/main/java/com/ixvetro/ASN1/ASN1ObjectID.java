/*
 * Holds an OBJECT IDENTIFIER as its DER contents octets and its dotted string. The string
 * constructor encodes the arcs and then decodes the result again, so the dotted form is always the
 * one derived from the octets. Equality and hashing use only the octets.
 */
package com.ixvetro.ASN1;

import com.ixvetro.utils.UnsyncByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * OBJECT IDENTIFIER. Equal and hashed by value, so it serves as a Hashtable key.
 */
public class ASN1ObjectID implements ASN1Object {
    private static final BigInteger FORTY = BigInteger.valueOf(40);
    /** The contents octets: the arcs in base 128, the first two combined. */
    private byte[] contents;
    private String dotted;

    /**
     * From the dotted form, e.g. "2.5.29.15".
     *
     * @exception IllegalArgumentException when the string is not a valid identifier
     */
    public ASN1ObjectID(String dotted) {
        // The limit -1 keeps trailing empty parts, so "1.2." fails the empty-arc check below.
        String[] arcs = dotted.split("\\.", -1);
        if (arcs.length < 2)
            throw new IllegalArgumentException("Invalid object identifier: " + dotted);
        BigInteger[] v = new BigInteger[arcs.length];
        for (int i = 0; i < arcs.length; i++) {
            if (arcs[i].length() == 0 || !arcs[i].chars().allMatch(Character::isDigit))
                throw new IllegalArgumentException("Invalid object identifier: " + dotted);
            v[i] = new BigInteger(arcs[i]);
        }
        // The first arc must be 0, 1 or 2, and under 0 or 1 the second must be below 40; intValue
        // is safe here because the first arc is already at most 2.
        if (v[0].compareTo(BigInteger.TWO) > 0 || (v[0].intValue() < 2 && v[1].compareTo(FORTY) >= 0))
            throw new IllegalArgumentException("Invalid object identifier: " + dotted);
        UnsyncByteArrayOutputStream bos = new UnsyncByteArrayOutputStream(arcs.length * 2);
        encodeArc(bos, v[0].multiply(FORTY).add(v[1]));
        for (int i = 2; i < v.length; i++)
            encodeArc(bos, v[i]);
        contents = bos.toByteArray();
        // Decoding the fresh octets normalizes the text, so "1.02" becomes "1.2".
        this.dotted = toDotted(contents);
    }

    /**
     * The identifier base.arcs[0].arcs[1]...
     */
    public ASN1ObjectID(ASN1ObjectID base, int... arcs) {
        // Arcs are appended to the base's octets and string without decoding again; negative arcs
        // are refused.
        UnsyncByteArrayOutputStream bos = new UnsyncByteArrayOutputStream(base.contents.length + 4 * arcs.length);
        bos.write(base.contents, 0, base.contents.length);
        StringBuffer s = new StringBuffer(base.dotted);
        for (int i = 0; i < arcs.length; i++) {
            if (arcs[i] < 0)
                throw new IllegalArgumentException("Negative arc: " + arcs[i]);
            encodeArc(bos, BigInteger.valueOf(arcs[i]));
            s.append('.').append(arcs[i]);
        }
        contents = bos.toByteArray();
        dotted = s.toString();
    }

    public ASN1ObjectID(InputStream is) throws IOException {
        input(is);
    }

    private static void encodeArc(UnsyncByteArrayOutputStream bos, BigInteger arc) {
        // Each octet holds seven bits, so n is the bit length divided by 7 and rounded up, with at
        // least one octet for zero; for 840 (10 bits) n is 2 and the octets are 86 48.
        int n = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int i = n - 1; i >= 0; i--) {
            int b = arc.shiftRight(7 * i).intValue() & 0x7f;
            bos.write(i > 0 ? b | 0x80 : b);
        }
    }

    private static String toDotted(byte[] c) {
        StringBuffer s = new StringBuffer();
        BigInteger big = null;
        long v = 0;
        boolean first = true;
        for (int i = 0; i < c.length; i++) {
            int b = c[i] & 0xff;
            // A subidentifier that starts with 0x80 has a leading zero group, which is not
            // minimal.
            if (b == 0x80 && v == 0 && big == null)
                throw new IllegalArgumentException("Non-minimal arc in object identifier");
            if (big != null) {
                big = big.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            } else {
                v = (v << 7) | (b & 0x7f);
                // Once more than 55 bits are in use, the value moves to BigInteger, so the next
                // 7-bit shift cannot overflow the long.
                if ((v >>> 55) != 0) {
                    big = BigInteger.valueOf(v);
                }
            }
            if ((b & 0x80) != 0)
                continue;
            if (first) {
                // the first subidentifier holds the first two arcs: 40 * a + b
                int a = big != null || v >= 80 ? 2 : (int) (v / 40);
                s.append(a).append('.');
                if (big != null)
                    s.append(big.subtract(BigInteger.valueOf(80)));
                else
                    s.append(v - 40 * a);
                first = false;
            } else {
                s.append('.').append(big != null ? (Object) big : (Object) Long.valueOf(v));
            }
            big = null;
            v = 0;
        }
        // Empty contents, or a last octet with the continuation bit set, leave a subidentifier
        // unfinished.
        if (c.length == 0 || (c[c.length - 1] & 0x80) != 0)
            throw new IllegalArgumentException("Truncated object identifier");
        return s.toString();
    }

    /**
     * The dotted form, e.g. "2.5.29.15".
     */
    public String toStringCompact() {
        return dotted;
    }

    public String toString() {
        return dotted;
    }

    /**
     * Two identifiers are equal when their octets match, whether built from a string or read from
     * a stream.
     */
    public boolean equals(Object o) {
        return o instanceof ASN1ObjectID && Arrays.equals(contents, ((ASN1ObjectID) o).contents);
    }

    public int hashCode() {
        return Arrays.hashCode(contents);
    }

    public void input(InputStream is) throws IOException {
        byte[] c = ASN1Header.inputContents(is, 0x06);
        try {
            dotted = toDotted(c);
        } catch (IllegalArgumentException ex) {
            // Decoding errors become IOException; contents is set only after decoding succeeds.
            throw new IOException(ex.getMessage());
        }
        contents = c;
    }

    public void output(OutputStream os) throws IOException {
        ASN1Header.output(os, 0x06, contents);
    }

    public int length() {
        return ASN1Header.length(contents.length);
    }
}
