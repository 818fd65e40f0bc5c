package com.ixvetro.jce.provider;

import com.ixvetro.ASN1.ASN1ObjectID;
import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the provider's AlgorithmParameters engines, whose only encoding is ASN.1 (DER). It also
 * maps the symmetric cipher OIDs to the names the provider registers and back, to their ECB and CBC
 * counterparts and to their block sizes.
 */
public abstract class IxvetroAlgorithmParametersSpi extends AlgorithmParametersSpi {

    /**
     * The name the parameters are registered under.
     */
    private String algName;

    /**
     * Lookups return the first matching row. So each AES name's CBC OID comes before its ECB one,
     * and RC4 before ARCFOUR, which shares its OID.
     */
    private static final String[][] names = {
        { "AES128", "2.16.840.1.101.3.4.1.2" },
        { "AES128", "2.16.840.1.101.3.4.1.1" },
        { "AES192", "2.16.840.1.101.3.4.1.22" },
        { "AES192", "2.16.840.1.101.3.4.1.21" },
        { "AES256", "2.16.840.1.101.3.4.1.42" },
        { "AES256", "2.16.840.1.101.3.4.1.41" },
        { "AES", "2.16.840.1.101.3.4.1.2" },
        { "RC2", "1.2.840.113549.3.2" },
        { "RC4", "1.2.840.113549.3.4" },
        { "ARCFOUR", "1.2.840.113549.3.4" },
        { "DESede", "1.2.840.113549.3.7" },
        { "DES", "1.3.14.3.2.7" },
        { "HmacSHA1", "1.2.840.113549.2.7" },
        { "HmacMD5", "1.3.6.1.5.5.8.1.1" },
    };

    protected IxvetroAlgorithmParametersSpi(String algName) {
        this.algName = algName;
    }

    /**
     * Initializes from an encoding in the given format: null or "ASN.1".
     */
    protected void engineInit(byte[] params, String format) throws IOException {
        // The format is checked before decoding, so an unsupported format leaves the parameters
        // uninitialized.
        checkFormat(format);
        engineInit(params);
    }

    /**
     * Returns the encoding in the given format: null or "ASN.1".
     */
    protected byte[] engineGetEncoded(String format) throws IOException {
        checkFormat(format);
        return engineGetEncoded();
    }

    private void checkFormat(String format) throws IOException {
        // Null means the default format; case is ignored.
        if (format != null && !format.equalsIgnoreCase("ASN.1"))
            throw new IOException("Format " + format + " not supported by the " + algName
                + " parameters: ASN.1 only");
    }

    /**
     * Returns the ECB counterpart of an AES identifier.
     * @exception NoSuchAlgorithmException if the OID is not an AES one
     */
    static AlgorithmIdentifier getECBOID(ASN1ObjectID oid) throws NoSuchAlgorithmException {
        AlgorithmIdentifier[] aes = { AlgID.aes128_ECB, AlgID.aes128_CBC, AlgID.aes192_ECB, AlgID.aes192_CBC,
            AlgID.aes256_ECB, AlgID.aes256_CBC };
        // ECB at even indexes, CBC at the odd one after. i & ~1 clears the low bit: i = 3 (AES-192
        // CBC) gives 2 (AES-192 ECB).
        for (int i = 0; i < aes.length; i++)
            if (aes[i].getOID().equals(oid)) return new AlgorithmIdentifier(aes[i & ~1].getOID());
        throw new NoSuchAlgorithmException("No ECB mode for " + oid.toStringCompact());
    }

    /**
     * Returns the CBC counterpart of an AES identifier, or the RC2-CBC one itself.
     * @exception NoSuchAlgorithmException if the OID is neither AES nor RC2-CBC
     */
    static AlgorithmIdentifier getCBCOID(ASN1ObjectID oid) throws NoSuchAlgorithmException {
        AlgorithmIdentifier[] aes = { AlgID.aes128_ECB, AlgID.aes128_CBC, AlgID.aes192_ECB, AlgID.aes192_CBC,
            AlgID.aes256_ECB, AlgID.aes256_CBC };
        // i | 1 sets the low bit: i = 4 (AES-256 ECB) gives 5 (AES-256 CBC).
        for (int i = 0; i < aes.length; i++)
            if (aes[i].getOID().equals(oid)) return new AlgorithmIdentifier(aes[i | 1].getOID());
        // RC2 has only a CBC OID here, so it maps to itself.
        if (oid.equals(AlgID.RC2_CBC.getOID())) return new AlgorithmIdentifier(oid);
        throw new NoSuchAlgorithmException("No CBC mode for " + oid.toStringCompact());
    }

    /**
     * Returns the block size in bytes of the cipher of the OID: 16 for AES, 8 for RC2, DES and
     * DES-EDE3, 1 for RC4, and 0 for RSA (one block of the modulus size, as the JDK reports it).
     * @exception NoSuchAlgorithmException if the OID names no cipher of the provider
     */
    static int getBlockSize(ASN1ObjectID oid) throws NoSuchAlgorithmException {
        // The RSA OIDs are not in the names table, so they are checked before oidToString, which
        // would throw.
        if (oid.equals(AlgID.rsaEncryption.getOID()) || oid.equals(AlgID.rsaWithOAEPEncoding.getOID())) return 0;
        String name = oidToString(oid);
        if (name.startsWith("AES")) return 16;
        if (name.equals("RC4")) return 1;
        // HMAC OIDs are in the table but name no cipher.
        if (name.startsWith("Hmac")) throw new NoSuchAlgorithmException("Not a cipher: " + name);
        // The remaining table entries are RC2, DESede and DES.
        return 8;
    }

    /**
     * Returns the name the provider registers for the cipher of the OID ("AES128" for AES-128 in
     * ECB or CBC mode, "RC2", "RC4", ...).
     * @exception NoSuchAlgorithmException if the OID is unknown
     */
    static String oidToString(ASN1ObjectID oid) throws NoSuchAlgorithmException {
        // Compares dotted strings, not OID objects.
        String dotted = oid.toStringCompact();
        for (int i = 0; i < names.length; i++)
            if (names[i][1].equals(dotted)) return names[i][0];
        throw new NoSuchAlgorithmException("Unknown algorithm: " + dotted);
    }

    /**
     * Returns the OID of a cipher or key name ("AES" and "AES128" give AES-128 CBC).
     * @exception NoSuchAlgorithmException if the name is unknown
     */
    static ASN1ObjectID stringToOid(String name) throws NoSuchAlgorithmException {
        for (int i = 0; i < names.length; i++)
            if (names[i][0].equalsIgnoreCase(name)) return new ASN1ObjectID(names[i][1]);
        throw new NoSuchAlgorithmException("Unknown algorithm: " + name);
    }
}
