/*
 * Exposes a library RSA public key as a JCE RSAPublicKey by forwarding each getter to it. getKey,
 * visible only in this package, lets the translator return the wrapped key unchanged rather than
 * copying the modulus and exponent.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * A JCE RSA public key over a library key; encoded as an X.509 SubjectPublicKeyInfo.
 */
public class RSAPublicKeyImpl implements RSAPublicKey {

    private static final long serialVersionUID = 1L;

    private com.ixvetro.crypto.RSAPublicKey key;

    public RSAPublicKeyImpl(com.ixvetro.crypto.RSAPublicKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    com.ixvetro.crypto.RSAPublicKey getKey() {
        return key;
    }
}
