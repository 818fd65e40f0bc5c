package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of a SET as a stream (see ASN1ConstructedInputStream).
 */
public class ASN1SetInputStream extends ASN1ConstructedInputStream {

    public ASN1SetInputStream(InputStream in) throws IOException {
        super(in);
        // Fails unless the element read is a SET, tag octet 0x31.
        checkTag(0x31);
    }
}
