/*
 * Reads and writes NULL; the encoding is always the tag octet 05 and a zero length, two bytes in
 * all.
 */
package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * NULL.
 */
public class ASN1Null implements ASN1Object {

    public ASN1Null() {
    }

    public ASN1Null(InputStream is) throws IOException {
        input(is);
    }

    public void input(InputStream is) throws IOException {
        if (ASN1Header.inputContents(is, 0x05).length != 0)
            throw new IOException("NULL must have no contents");
    }

    public void output(OutputStream os) throws IOException {
        os.write(0x05);
        os.write(0);
    }

    public int length() {
        return 2;
    }
}
