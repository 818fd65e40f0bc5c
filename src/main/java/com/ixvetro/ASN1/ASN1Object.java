package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A value that reads and writes itself in DER.
 */
public interface ASN1Object {

    /**
     * Writes the DER encoding of this object.
     */
    void output(OutputStream os) throws IOException;

    /**
     * Returns the length in bytes of the whole encoding (tag, length and contents).
     */
    int length();
}
