package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Null;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.ASN1.ASN1OctetString;
import com.ixvetro.ASN1.ASN1Sequence;

/**
 * The identifier of RC2 in CBC mode with its parameters in the encoding of RFC 2268:
 * RC2-CBCParameter ::= SEQUENCE { rc2ParameterVersion INTEGER, iv OCTET STRING }, where the version
 * stands for the effective key bits. An effective key length of 0 (not given) is written as the
 * bare OCTET STRING IV, as the JDK does.
 */
public class RC2AlgorithmIdentifier extends AlgorithmIdentifier {

    /**
     * RFC 2268, section 6: the parameter version of each effective key length below 256.
     */
    private static final int[] VERSIONS = {
        0xbd, 0x56, 0xea, 0xf2, 0xa2, 0xf1, 0xac, 0x2a, 0xb0, 0x93, 0xd1, 0x9c, 0x1b, 0x33, 0xfd, 0xd0,
        0x30, 0x04, 0xb6, 0xdc, 0x7d, 0xdf, 0x32, 0x4b, 0xf7, 0xcb, 0x45, 0x9b, 0x31, 0xbb, 0x21, 0x5a,
        0x41, 0x9f, 0xe1, 0xd9, 0x4a, 0x4d, 0x9e, 0xda, 0xa0, 0x68, 0x2c, 0xc3, 0x27, 0x5f, 0x80, 0x36,
        0x3e, 0xee, 0xfb, 0x95, 0x1a, 0xfe, 0xce, 0xa8, 0x34, 0xa9, 0x13, 0xf0, 0xa6, 0x3f, 0xd8, 0x0c,
        0x78, 0x24, 0xaf, 0x23, 0x52, 0xc1, 0x67, 0x17, 0xf5, 0x66, 0x90, 0xe7, 0xe8, 0x07, 0xb8, 0x60,
        0x48, 0xe6, 0x1e, 0x53, 0xf3, 0x92, 0xa4, 0x72, 0x8c, 0x08, 0x15, 0x6e, 0x86, 0x00, 0x84, 0xfa,
        0xf4, 0x7f, 0x8a, 0x42, 0x19, 0xf6, 0xdb, 0xcd, 0x14, 0x8d, 0x50, 0x12, 0xba, 0x3c, 0x06, 0x4e,
        0xec, 0xb3, 0x35, 0x11, 0xa1, 0x88, 0x8e, 0x2b, 0x94, 0x99, 0xb7, 0x71, 0x74, 0xd3, 0xe4, 0xbf,
        0x3a, 0xde, 0x96, 0x0e, 0xbc, 0x0a, 0xed, 0x77, 0xfc, 0x37, 0x6b, 0x03, 0x79, 0x89, 0x62, 0xc6,
        0xd7, 0xc0, 0xd2, 0x7c, 0x6a, 0x8b, 0x22, 0xa3, 0x5b, 0x05, 0x5d, 0x02, 0x75, 0xd5, 0x61, 0xe3,
        0x18, 0x8f, 0x55, 0x51, 0xad, 0x1f, 0x0b, 0x5e, 0x85, 0xe5, 0xc2, 0x57, 0x63, 0xca, 0x3d, 0x6c,
        0xb4, 0xc5, 0xcc, 0x70, 0xb2, 0x91, 0x59, 0x0d, 0x47, 0x20, 0xc8, 0x4f, 0x58, 0xe0, 0x01, 0xe2,
        0x16, 0x38, 0xc4, 0x6f, 0x3b, 0x0f, 0x65, 0x46, 0xbe, 0x7e, 0x2d, 0x7b, 0x82, 0xf9, 0x40, 0xb5,
        0x1d, 0x73, 0xf8, 0xeb, 0x26, 0xc7, 0x87, 0x97, 0x25, 0x54, 0xb1, 0x28, 0xaa, 0x98, 0x9d, 0xa5,
        0x64, 0x6d, 0x7a, 0xd4, 0x10, 0x81, 0x44, 0xef, 0x49, 0xd6, 0xae, 0x2e, 0xdd, 0x76, 0x5c, 0x2f,
        0xa7, 0x1c, 0xc9, 0x09, 0x69, 0x9a, 0x83, 0xcf, 0x29, 0x39, 0xb9, 0xe9, 0x4c, 0xff, 0x43, 0xab,
    };

    private byte[] iv;

    private int effectiveKeyLength;

    /**
     * An RC2-CBC identifier with the given IV (may be null) and effective key bits (0 when not given).
     */
    public RC2AlgorithmIdentifier(byte[] iv, int effectiveKeyLength) {
        super(AlgID.RC2_CBC.getOID());
        // The IV is copied on the way in and out, so callers cannot change it behind the encoded
        // params.
        this.iv = iv == null ? null : (byte[]) iv.clone();
        this.effectiveKeyLength = effectiveKeyLength;
        // The params are built once from the fields; input later rebuilds the fields from the
        // params instead.
        params = encode();
    }

    /**
     * An identifier read from RC2 parameters (SEQUENCE, bare OCTET STRING, or none).
     * @exception AlgorithmIdentifierException if the OID is not RC2-CBC or the parameters are malformed
     */
    public RC2AlgorithmIdentifier(ASN1ObjectID oid, ASN1Object params) throws AlgorithmIdentifierException {
        // An explicit ASN.1 NULL counts as no parameters, so decode leaves the IV null and the
        // bits 0.
        super(oid, params instanceof ASN1Null ? null : params);
        decode();
    }

    public RC2AlgorithmIdentifier(InputStream is) throws IOException {
        super(is);
    }

    public void input(InputStream is) throws IOException {
        super.input(is);
        // The same NULL rule applies to parameters read from a stream.
        if (params instanceof ASN1Null) params = null;
        try {
            decode();
        } catch (AlgorithmIdentifierException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * VERSIONS is indexed by effective key bits and bitsOf searches it by value, so each value
     * must appear in it only once.
     */
    private ASN1Object encode() {
        // With no IV there are no parameters, whatever the key length.
        if (iv == null) return null;
        // The bare IV form is what decode reads back as 0 key bits.
        if (effectiveKeyLength == 0) return new ASN1OctetString((byte[]) iv.clone());
        ASN1Sequence seq = new ASN1Sequence();
        // Lengths from 1 to 255 go through the table. Lengths of 256 and up are written as the
        // number itself, which bitsOf returns unchanged.
        seq.addElement(new ASN1Integer(effectiveKeyLength < 256 && effectiveKeyLength > 0 ?
            VERSIONS[effectiveKeyLength] : effectiveKeyLength));
        seq.addElement(new ASN1OctetString((byte[]) iv.clone()));
        return seq;
    }

    private void decode() throws AlgorithmIdentifierException {
        if (!oid.equals(AlgID.RC2_CBC.getOID()))
            throw new AlgorithmIdentifierException("Not an RC2-CBC identifier: " + oid.toStringCompact());
        // The fields are reset first, so a second input keeps nothing of the earlier parameters.
        iv = null;
        effectiveKeyLength = 0;
        ASN1Object ivObj = params;
        if (params instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence) params;
            // A SEQUENCE with one element is read as the IV alone, with 0 key bits.
            if (seq.size() < 1 || seq.size() > 2)
                throw new AlgorithmIdentifierException("Malformed RC2 parameters");
            if (seq.size() == 2) {
                if (!(seq.elementAt(0) instanceof ASN1Integer))
                    throw new AlgorithmIdentifierException("Malformed RC2 parameter version");
                effectiveKeyLength = bitsOf(((ASN1Integer) seq.elementAt(0)).getValue().intValue());
            }
            // The IV is always the last element.
            ivObj = seq.elementAt(seq.size() - 1);
        }
        // No parameters at all means no IV and 0 bits.
        if (ivObj == null) return;
        if (!(ivObj instanceof ASN1OctetString))
            throw new AlgorithmIdentifierException("Malformed RC2 parameters");
        iv = (byte[]) ((ASN1OctetString) ivObj).getValue().clone();
    }

    private static int bitsOf(int version) throws AlgorithmIdentifierException {
        // Versions of 256 and up are the key bits themselves. Below that the table is searched,
        // and a value missing from it is rejected.
        if (version >= 256) return version;
        for (int i = 0; i < VERSIONS.length; i++)
            if (VERSIONS[i] == version) return i;
        throw new AlgorithmIdentifierException("Invalid RC2 parameter version: " + version);
    }

    /**
     * Returns a copy of the initialization vector, or null when there is none.
     */
    public byte[] getIV() {
        return iv == null ? null : (byte[]) iv.clone();
    }

    /**
     * Returns the effective key bits, 0 when they were not given.
     */
    public int getEffectiveKeyLength() {
        return effectiveKeyLength;
    }
}
