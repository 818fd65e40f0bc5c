package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * SEQUENCE: built with addElement, or read whole (its elements parsed with
 * ASN1Utils.inputASN1Object; output gives back the exact bytes read).
 */
public class ASN1Sequence extends ASN1Collection {

    public ASN1Sequence() {
        // 0x30 is SEQUENCE, universal and constructed.
        super(0x30);
    }

    public ASN1Sequence(InputStream is) throws IOException {
        super(0x30);
        input(is);
    }
}
