/*
 * Defines fixed AlgorithmIdentifier constants built from object identifiers, and maps the six AES
 * identifiers to key lengths. The AES constants extend one private base identifier with a single
 * arc each.
 */
package com.ixvetro.crypto;

import com.ixvetro.ASN1.ASN1Null;
import com.ixvetro.ASN1.ASN1ObjectID;

/**
 * The algorithm identifiers of the library, by their standard object identifiers.
 */
public final class AlgID {

    /**
     * aes is the base for the six AES constants below; it is not exposed itself.
     */
    private static final ASN1ObjectID aes = new ASN1ObjectID("2.16.840.1.101.3.4.1");

    /**
     * Arc 1 under the base gives 2.16.840.1.101.3.4.1.1 for 128-bit ECB; 192-bit uses arcs 21 and
     * 22, 256-bit 41 and 42.
     */
    public static final AlgorithmIdentifier aes128_ECB = new AlgorithmIdentifier(new ASN1ObjectID(aes, 1));

    public static final AlgorithmIdentifier aes128_CBC = new AlgorithmIdentifier(new ASN1ObjectID(aes, 2));

    public static final AlgorithmIdentifier aes192_ECB = new AlgorithmIdentifier(new ASN1ObjectID(aes, 21));

    public static final AlgorithmIdentifier aes192_CBC = new AlgorithmIdentifier(new ASN1ObjectID(aes, 22));

    public static final AlgorithmIdentifier aes256_ECB = new AlgorithmIdentifier(new ASN1ObjectID(aes, 41));

    public static final AlgorithmIdentifier aes256_CBC = new AlgorithmIdentifier(new ASN1ObjectID(aes, 42));

    public static final AlgorithmIdentifier RC2_CBC = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.3.2"));

    public static final AlgorithmIdentifier RC4 = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.3.4"));

    public static final AlgorithmIdentifier DES_EDE3_CBC = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.3.7"));

    public static final AlgorithmIdentifier DES_CBC = new AlgorithmIdentifier(new ASN1ObjectID("1.3.14.3.2.7"));

    public static final AlgorithmIdentifier hmacSHA = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.2.7"));

    public static final AlgorithmIdentifier md2 = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.2.2"));

    public static final AlgorithmIdentifier md5 = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.2.5"));

    public static final AlgorithmIdentifier sha1 = new AlgorithmIdentifier(new ASN1ObjectID("1.3.14.3.2.26"));

    public static final AlgorithmIdentifier dh = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.1.3.1"));

    public static final AlgorithmIdentifier dsa = new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.10040.4.1"));

    /**
     * Only this constant is built with a second argument, an explicit NULL; the others pass only
     * the identifier.
     */
    public static final AlgorithmIdentifier rsaEncryption =
        new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.1.1.1"), new ASN1Null());

    public static final AlgorithmIdentifier rsaWithOAEPEncoding =
        new AlgorithmIdentifier(new ASN1ObjectID("1.2.840.113549.1.1.7"));

    /**
     * The private constructor keeps the class from being instantiated; it holds only constants and
     * a static method.
     */
    private AlgID() {
    }

    /**
     * Returns the key length in bytes that an AES object identifier names (ECB or CBC), or 0 when the
     * identifier is not an AES one.
     */
    static int aesKeyLength(ASN1ObjectID oid) {
        // Matching uses ASN1ObjectID.equals, which compares the octets, so an identifier read from
        // DER matches these constants; for example the arc-22 identifier gives 24 bytes, and an
        // identifier that is not AES gives 0.
        if (oid.equals(aes128_ECB.getOID()) || oid.equals(aes128_CBC.getOID())) return 16;
        if (oid.equals(aes192_ECB.getOID()) || oid.equals(aes192_CBC.getOID())) return 24;
        if (oid.equals(aes256_ECB.getOID()) || oid.equals(aes256_CBC.getOID())) return 32;
        return 0;
    }
}
