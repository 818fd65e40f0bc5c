package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of a SEQUENCE as a stream (see ASN1ConstructedInputStream).
 */
public class ASN1SequenceInputStream extends ASN1ConstructedInputStream {

    public ASN1SequenceInputStream(InputStream in) throws IOException {
        super(in);
        // Fails unless the element read is a SEQUENCE, tag octet 0x30.
        checkTag(0x30);
    }
}
