/*
 * Exposes a library RSA private key as a JCE RSAPrivateKey, passing the modulus, private exponent
 * and encoding straight through. The subclass RSAPrivateCrtKeyImpl reuses the same key field.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

/**
 * A JCE RSA private key over a library key; encoded as a PKCS#8 PrivateKeyInfo.
 */
public class RSAPrivateKeyImpl implements RSAPrivateKey {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so that RSAPrivateCrtKeyImpl can read the CRT values from the same library key.
     */
    protected com.ixvetro.crypto.RSAPrivateKey key;

    public RSAPrivateKeyImpl(com.ixvetro.crypto.RSAPrivateKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPrivateExponent() {
        return key.getPrivateExponent();
    }

    /**
     * Package-level so that only the translator can unwrap the library key, and it unwraps the CRT
     * subclass the same way.
     */
    com.ixvetro.crypto.RSAPrivateKey getKey() {
        return key;
    }
}
