package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BIT STRING (primitive form): an unused-bits octet, then the bits, most significant first.
 * Bit 0 is the most significant bit of the first byte.
 */
public class ASN1BitString implements ASN1Object {
    private byte[] value;
    private int unusedBits;

    /**
     * A string of whole bytes (no unused bits). The array is kept, not copied.
     */
    public ASN1BitString(byte[] value) {
        this.value = value;
    }

    public ASN1BitString(InputStream is) throws IOException {
        input(is);
    }

    /**
     * Reads one BIT STRING and returns its bytes, without the unused-bits octet.
     */
    public static byte[] inputValue(InputStream is) throws IOException {
        return new ASN1BitString(is).value;
    }

    /**
     * Whole bytes minus the padding bits at the end: 3 bytes with 4 unused bits give 20.
     */
    public int bitLength() {
        return value.length * 8 - unusedBits;
    }

    public boolean testBit(int i) {
        // Bit i is in byte i/8, counted from the high end: bit 9 is 0x40 of the second byte.
        return ((value[i >> 3] >> (7 - (i & 7))) & 1) != 0;
    }

    public void input(InputStream is) throws IOException {
        byte[] c = ASN1Header.inputContents(is, 0x03);
        // The unused-bits octet must be 0..7, and 0 when no bits follow.
        if (c.length == 0 || c[0] < 0 || c[0] > 7 || (c.length == 1 && c[0] != 0))
            throw new IOException("Invalid BIT STRING");
        unusedBits = c[0];
        value = new byte[c.length - 1];
        System.arraycopy(c, 1, value, 0, value.length);
    }

    public void output(OutputStream os) throws IOException {
        // The unused-bits octet counts toward the contents length.
        ASN1Header.output(os, 0x03, value.length + 1);
        os.write(unusedBits);
        os.write(value);
    }

    public int length() {
        return ASN1Header.length(value.length + 1);
    }
}
