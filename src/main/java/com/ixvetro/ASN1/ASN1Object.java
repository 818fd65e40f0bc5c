package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A value that reads and writes itself in DER.
 */
public interface ASN1Object {

    /**
     * Reads one encoded element from the stream into this object.
     */
    void input(InputStream is) throws IOException;

    /**
     * Writes the DER encoding of this object.
     */
    void output(OutputStream os) throws IOException;

    /**
     * Returns the length in bytes of the whole encoding (tag, length and contents).
     */
    int length();
}
