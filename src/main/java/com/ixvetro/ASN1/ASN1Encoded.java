package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An element of any other type (context-specific tags, constructed strings, ...), kept as its
 * exact encoding.
 */
class ASN1Encoded implements ASN1Object {
    private byte[] encoding;

    ASN1Encoded(InputStream is) throws IOException {
        input(is);
    }

    public void input(InputStream is) throws IOException {
        // Any tag is accepted; header and contents are kept as one array.
        encoding = new ASN1Header(is).inputElement(is);
    }

    public void output(OutputStream os) throws IOException {
        os.write(encoding);
    }

    public int length() {
        // The whole element, header included.
        return encoding.length;
    }
}
