/*
 * Adds the CRT accessors to RSAPrivateKeyImpl and reads them from the inherited protected key
 * field. The translator picks this class when the library key reports isCRT, so these getters
 * return values the key holds.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * A JCE RSA private key in CRT form over a library key that holds the CRT values.
 */
public class RSAPrivateCrtKeyImpl extends RSAPrivateKeyImpl implements RSAPrivateCrtKey {

    private static final long serialVersionUID = 1L;

    public RSAPrivateCrtKeyImpl(com.ixvetro.crypto.RSAPrivateKey key) {
        // The key stays in the superclass, so getKey and getEncoded behave as for a plain RSA
        // private key, and the translator's RSAPrivateKeyImpl check also matches this class.
        super(key);
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public BigInteger getPrimeP() {
        return key.getPrimeP();
    }

    public BigInteger getPrimeQ() {
        return key.getPrimeQ();
    }

    public BigInteger getPrimeExponentP() {
        return key.getPrimeExponentP();
    }

    public BigInteger getPrimeExponentQ() {
        return key.getPrimeExponentQ();
    }

    public BigInteger getCrtCoefficient() {
        return key.getCrtCoefficient();
    }
}
