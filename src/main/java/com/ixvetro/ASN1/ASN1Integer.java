/*
 * Holds an INTEGER as both a BigInteger and its contents octets; output always writes the octets,
 * so a value that was read goes back out byte for byte.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * INTEGER: minimal two's complement, big-endian.
 */
public class ASN1Integer implements ASN1Object {
    private BigInteger value;
    private byte[] contents;

    public ASN1Integer(BigInteger value) {
        this.value = value;
        // toByteArray gives the minimal two's complement form, for example 128 becomes 00 80 and
        // -1 becomes ff.
        contents = value.toByteArray();
    }

    public ASN1Integer(int value) {
        this(BigInteger.valueOf(value));
    }

    public ASN1Integer(InputStream is) throws IOException {
        input(is);
    }

    public BigInteger getValue() {
        return value;
    }

    /**
     * Reads one INTEGER and returns its value.
     */
    public static BigInteger inputValue(InputStream is) throws IOException {
        return new ASN1Integer(is).value;
    }

    /**
     * This overload takes an int and is not equals(Object).
     */
    public boolean equals(int n) {
        return value.equals(BigInteger.valueOf(n));
    }

    public void input(InputStream is) throws IOException {
        byte[] c = ASN1Header.inputContents(is, 0x02);
        // BigInteger rejects a zero-length array, so empty contents are refused here with an
        // IOException.
        if (c.length == 0)
            throw new IOException("Empty INTEGER");
        value = new BigInteger(c);
        // The octets read are kept as found, even in a non-minimal form.
        contents = c;
    }

    public void output(OutputStream os) throws IOException {
        ASN1Header.output(os, 0x02, contents);
    }

    public int length() {
        return ASN1Header.length(contents.length);
    }
}
