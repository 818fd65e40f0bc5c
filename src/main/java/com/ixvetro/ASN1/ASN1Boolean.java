package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BOOLEAN: written as 0xFF or 0x00; any non-zero octet reads as true.
 */
public class ASN1Boolean implements ASN1Object {
    private boolean value;

    public ASN1Boolean(InputStream is) throws IOException {
        input(is);
    }

    /**
     * Reads one BOOLEAN and returns its value.
     */
    public static boolean inputValue(InputStream is) throws IOException {
        return new ASN1Boolean(is).value;
    }

    public void input(InputStream is) throws IOException {
        byte[] c = ASN1Header.inputContents(is, 0x01);
        if (c.length != 1)
            throw new IOException("BOOLEAN must have one contents octet");
        // Any non-zero octet is true, so a 0x01 read writes back as 0xFF.
        value = c[0] != 0;
    }

    public void output(OutputStream os) throws IOException {
        os.write(0x01);
        os.write(1);
        os.write(value ? 0xff : 0);
    }

    public int length() {
        // Always tag, length 1 and one value octet.
        return 3;
    }
}
