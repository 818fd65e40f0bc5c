package com.ixvetro.crypto;

/**
 * A secret key: its bytes and, when known, the identifier of the algorithm it is for.
 */
public class SymmetricKey implements Key {

    private byte[] key;

    private AlgorithmIdentifier algID;

    /**
     * @param key the key bytes (copied)
     * @param algID the algorithm the key is for, or null
     */
    public SymmetricKey(byte[] key, AlgorithmIdentifier algID) {
        // A null array throws NullPointerException here; the copy keeps later changes to the
        // caller's array out of the key.
        this.key = (byte[]) key.clone();
        this.algID = algID;
    }

    /**
     * Returns a copy of the key bytes.
     */
    public byte[] getKey() {
        return (byte[]) key.clone();
    }

    /**
     * Returns the key size in bytes.
     */
    public int keySize() {
        return key.length;
    }

    public int getBitLength() {
        // Size in bits from the byte count, e.g. a 16-byte key gives 128.
        return key.length * 8;
    }

    /**
     * Returns the JCA name of the key's algorithm, or null when the key has no identifier.
     */
    public String getAlgorithm() {
        return algID == null ? null : algID.toString();
    }
}
