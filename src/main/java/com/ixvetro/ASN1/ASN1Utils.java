package com.ixvetro.ASN1;

import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading of elements of any type, and common object identifiers.
 */
public class ASN1Utils {
    /** PKCS: 1.2.840.113549.1 */
    public static final ASN1ObjectID pkcsID = new ASN1ObjectID("1.2.840.113549.1");
    /** X.500 attribute types: 2.5.4 */
    public static final ASN1ObjectID attrTypeID = new ASN1ObjectID("2.5.4");

    private ASN1Utils() {
    }

    /**
     * Reads one element of any type: BOOLEAN, INTEGER, BIT STRING, OCTET STRING, NULL, OBJECT
     * IDENTIFIER, the string types, UTCTime, GeneralizedTime, SEQUENCE and SET as their classes,
     * anything else as an object that outputs its exact encoding.
     */
    public static ASN1Object inputASN1Object(InputStream is) throws IOException {
        ASN1Header h = new ASN1Header(is);
        // The element's bytes are taken from is here, so each decoder below reads from its own
        // buffer e and never from is.
        UnsyncByteArrayInputStream e = new UnsyncByteArrayInputStream(h.inputElement(is));
        // Dispatch is on the whole tag octet, so a constructed or tagged form of a listed type
        // (0x23 is a constructed BIT STRING) goes to the default branch and keeps its exact
        // encoding.
        switch (h.getTagOctet()) {
        case 0x01:
            return new ASN1Boolean(e);
        case 0x02:
            return new ASN1Integer(e);
        case 0x03:
            return new ASN1BitString(e);
        case 0x04:
            return new ASN1OctetString(e);
        case 0x05:
            return new ASN1Null(e);
        case 0x06:
            return new ASN1ObjectID(e);
        // Decimal universal tags: UTF8String 12, the restricted character strings 18 to 22 and 25
        // to 28, and BMPString 30.
        case 12: case 18: case 19: case 20: case 21: case 22: case 25: case 26: case 27: case 28: case 30:
            return new ASN1String(e);
        // UTCTime is 23 and GeneralizedTime is 24.
        case 23: case 24:
            return new ASN1Date(e);
        case 0x30:
            return new ASN1Sequence(e);
        case 0x31:
            return new ASN1Set(e);
        default:
            return new ASN1Encoded(e);
        }
    }

    /**
     * Reads the one element the array holds; IOException when bytes are left over.
     */
    public static ASN1Object inputASN1Object(byte[] b) throws IOException {
        UnsyncByteArrayInputStream is = new UnsyncByteArrayInputStream(b);
        ASN1Object o = inputASN1Object(is);
        // A malformed element throws from its own decoder before this leftover check runs.
        if (is.available() > 0)
            throw new IOException("Extra data after the ASN.1 element");
        return o;
    }
}
