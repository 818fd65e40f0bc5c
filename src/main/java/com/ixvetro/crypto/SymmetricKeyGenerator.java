package com.ixvetro.crypto;

import java.security.InvalidParameterException;

/**
 * Generates symmetric keys from a random source. A generator for an AES identifier makes keys of
 * the length its OID names; one without an identifier makes keys of any length (HMAC keys),
 * 64 bytes by default.
 */
public class SymmetricKeyGenerator {

    private static final int DEFAULT_LENGTH = 64;

    private AlgorithmIdentifier algID;

    /**
     * In bytes. Until setAlgID succeeds, keys are 64 bytes (512 bits) and carry no identifier.
     */
    private int keyLength = DEFAULT_LENGTH;

    /**
     * A generator of keys with no algorithm identifier (HMAC keys).
     */
    public SymmetricKeyGenerator() {
    }

    /**
     * @exception AlgorithmIdentifierException if the identifier is not an AES one
     */
    public static SymmetricKeyGenerator getInstance(AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
        SymmetricKeyGenerator skg = new SymmetricKeyGenerator();
        skg.setAlgID(algID);
        return skg;
    }

    /**
     * Sets the algorithm of the keys to come, and with it their length.
     * @exception AlgorithmIdentifierException if the identifier is not an AES one
     */
    public void setAlgID(AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
        // A length of 0 means no AES length is known for the OID. Both fields are set only after
        // this check, so a failed call leaves the generator unchanged.
        int length = AlgID.aesKeyLength(algID.getOID());
        if (length == 0)
            throw new AlgorithmIdentifierException("No key generation for " + algID.getOID().toStringCompact());
        this.algID = algID;
        keyLength = length;
    }

    public SymmetricKey generateKey() {
        return generateKey(RandomBitsSource.getDefault());
    }

    /**
     * @exception InvalidParameterException if the length does not suit the algorithm
     */
    public SymmetricKey generateKey(int bits) {
        return generateKey(RandomBitsSource.getDefault(), bits);
    }

    public SymmetricKey generateKey(RandomBitsSource random) {
        return new SymmetricKey(random.randomBytes(new byte[keyLength]), algID);
    }

    /**
     * Generates a key of the given length in bits (rounded up to whole bytes).
     * @exception InvalidParameterException if the length is not positive, or not the one the
     * algorithm identifier names
     */
    public SymmetricKey generateKey(RandomBitsSource random, int bits) {
        // With an identifier, only its exact bit length passes. Without one, any positive length
        // does.
        if (bits <= 0 || (algID != null && bits != keyLength * 8))
            throw new InvalidParameterException("Invalid key length for "
                + (algID == null ? "this generator" : algID.toString() + "-" + keyLength * 8) + ": " + bits);
        // Rounds up to whole bytes: 100 bits gives (100 + 7) / 8 = 13 bytes, that is, 104 random
        // bits.
        return new SymmetricKey(random.randomBytes(new byte[(bits + 7) / 8]), algID);
    }
}
