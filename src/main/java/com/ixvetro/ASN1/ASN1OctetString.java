package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * OCTET STRING (primitive form). The value array is kept, not copied.
 */
public class ASN1OctetString implements ASN1Object {
    private byte[] value;

    public ASN1OctetString(byte[] value) {
        this.value = value;
    }

    public ASN1OctetString(InputStream is) throws IOException {
        input(is);
    }

    public byte[] getValue() {
        // The stored array itself, not a copy; changes to it show in output.
        return value;
    }

    /**
     * Reads one OCTET STRING and returns its contents.
     */
    public static byte[] inputValue(InputStream is) throws IOException {
        // Returns the contents without building an object.
        return ASN1Header.inputContents(is, 0x04);
    }

    public void input(InputStream is) throws IOException {
        value = ASN1Header.inputContents(is, 0x04);
    }

    public void output(OutputStream os) throws IOException {
        ASN1Header.output(os, 0x04, value);
    }

    public int length() {
        return ASN1Header.length(value.length);
    }
}
