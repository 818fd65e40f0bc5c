package com.ixvetro.ASN1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A character string of one of the universal string types: UTF8String (12), NumericString (18),
 * PrintableString (19), T61String (20), VideotexString (21), IA5String (22), GraphicString (25),
 * VisibleString (26), GeneralString (27), UniversalString (28) or BMPString (30). The 8-bit types
 * are read and written as ISO 8859-1. A string read keeps its exact contents octets.
 */
public class ASN1String implements ASN1Object {
    private int tag;
    private String value;
    private byte[] contents;

    public ASN1String(InputStream is) throws IOException {
        input(is);
    }

    /** The charset of a string tag, or null when the tag is no string type. */
    static Charset charset(int tag) {
        switch (tag) {
        case 12:
            return StandardCharsets.UTF_8;
        case 18: case 19: case 20: case 21: case 22: case 25: case 26: case 27:
            return StandardCharsets.ISO_8859_1;
        case 28:
            // Four octets per character, big-endian.
            return Charset.forName("UTF-32BE");
        case 30:
            return StandardCharsets.UTF_16BE;
        default:
            return null;
        }
    }

    /**
     * The universal tag number of the string type.
     */
    public int getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }

    public void input(InputStream is) throws IOException {
        ASN1Header h = new ASN1Header(is);
        // Only universal primitive tags: class and constructed bits must be zero, so constructed
        // strings are rejected.
        Charset cs = (h.getTagOctet() & 0xe0) == 0 ? charset(h.getTag()) : null;
        if (cs == null)
            throw new IOException("Expected a string, got tag 0x" + Integer.toHexString(h.getTagOctet()));
        contents = h.inputContents(is);
        tag = h.getTag();
        // new String replaces malformed sequences instead of throwing; contents still keep the
        // exact octets.
        value = new String(contents, cs);
    }

    public void output(OutputStream os) throws IOException {
        // The tag is below 31 and universal primitive, so it is the whole identifier octet.
        ASN1Header.output(os, tag, contents);
    }

    public int length() {
        return ASN1Header.length(contents.length);
    }
}
