package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;

/**
 * SET: built with addElement (written in DER order, sorted by encoding), or read whole (its
 * elements parsed with ASN1Utils.inputASN1Object; output gives back the exact bytes read).
 */
public class ASN1Set extends ASN1Collection {

    public ASN1Set() {
        // 0x31 is SET; output sorts the elements added here.
        super(0x31);
    }

    public ASN1Set(InputStream is) throws IOException {
        super(0x31);
        input(is);
    }
}
