package com.ixvetro.jce.crypto;

import javax.crypto.SecretKey;

import com.ixvetro.crypto.SymmetricKey;

/**
 * A JCE secret key over a library symmetric key, in the "RAW" format. Its algorithm is the name
 * given, or else the JCA name of the key's algorithm identifier.
 */
public class SecretKeyImpl implements SecretKey {

    private static final long serialVersionUID = 1L;

    private byte[] keyBytes;
    private String algName;
    /**
     * Not serialized. Only keyBytes and algName are, and the library key is rebuilt on demand.
     */
    private transient SymmetricKey key;

    public SecretKeyImpl(SymmetricKey key) {
        // The name is null when the key has no algorithm identifier.
        this(key, key.getAlgorithm());
    }

    public SecretKeyImpl(SymmetricKey key, String algName) {
        this.key = key;
        // getKey() returns a copy, so this array belongs to this object alone.
        this.keyBytes = key.getKey();
        this.algName = algName;
    }

    public String getAlgorithm() {
        return algName;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return (byte[]) keyBytes.clone();
    }

    /**
     * Returns the library key; after deserialization, one rebuilt from the key bytes.
     */
    SymmetricKey getSymmetricKey() {
        if (key == null)
            key = new SymmetricKey(keyBytes, null);
        return key;
    }
}
