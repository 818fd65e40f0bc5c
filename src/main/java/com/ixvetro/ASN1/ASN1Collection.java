package com.ixvetro.ASN1;

import com.ixvetro.utils.UnsyncByteArrayInputStream;
import com.ixvetro.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * The common part of SEQUENCE and SET: a list of elements. One that was read keeps its exact
 * encoding and gives it back on output until an element is added.
 */
abstract class ASN1Collection implements ASN1Object {
    /**
     * 0x30 for SEQUENCE or 0x31 for SET; output tests for 0x31.
     */
    private int tagOctet;
    private Vector elements = new Vector();
    /** The encoding as read; null when built or changed. */
    private byte[] encoding;

    ASN1Collection(int tagOctet) {
        this.tagOctet = tagOctet;
    }

    public void addElement(ASN1Object o) {
        elements.addElement(o);
        encoding = null;
    }

    public int size() {
        return elements.size();
    }

    public ASN1Object elementAt(int i) {
        return (ASN1Object) elements.elementAt(i);
    }

    public void input(InputStream is) throws IOException {
        ASN1Header h = new ASN1Header(is);
        h.checkTag(tagOctet);
        // The whole element is kept, header included, so output can write it back unchanged.
        byte[] e = h.inputElement(is);
        UnsyncByteArrayInputStream cis = new UnsyncByteArrayInputStream(e);
        // Skips the header octets so only the contents are parsed into elements.
        cis.skip(h.length());
        Vector v = new Vector();
        while (cis.available() > 0)
            v.addElement(ASN1Utils.inputASN1Object(cis));
        // Replaced only after every element parsed; a failure leaves the previous elements.
        elements = v;
        encoding = e;
    }

    public void output(OutputStream os) throws IOException {
        if (encoding != null) {
            os.write(encoding);
            return;
        }
        ASN1Header.output(os, tagOctet, contentLength());
        if (tagOctet == 0x31) {
            // DER orders the elements of a SET by their encodings
            byte[][] enc = new byte[elements.size()][];
            for (int i = 0; i < enc.length; i++)
                enc[i] = Utils.toBytes(elementAt(i));
            // Unsigned comparison; when one encoding is a prefix of another, the shorter comes
            // first.
            Arrays.sort(enc, Arrays::compareUnsigned);
            for (int i = 0; i < enc.length; i++)
                os.write(enc[i]);
        } else {
            for (int i = 0; i < elements.size(); i++)
                elementAt(i).output(os);
        }
    }

    private int contentLength() {
        int n = 0;
        for (int i = 0; i < elements.size(); i++)
            n += elementAt(i).length();
        return n;
    }

    public int length() {
        // A read collection reports the length of the bytes it would write back.
        return encoding != null ? encoding.length : ASN1Header.length(contentLength());
    }
}
