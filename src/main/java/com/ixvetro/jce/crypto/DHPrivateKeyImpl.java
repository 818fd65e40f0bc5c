/*
 * Wraps a library Diffie-Hellman private key for JCE callers: each method reads through to the
 * held key, and the package-level getKey lets the key translator hand back the same library object
 * instead of rebuilding it.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A JCE Diffie-Hellman private key over a library key; encoded as a PKCS#8 PrivateKeyInfo under
 * dhKeyAgreement.
 */
public class DHPrivateKeyImpl implements DHPrivateKey {

    private static final long serialVersionUID = 1L;

    private com.ixvetro.crypto.DHPrivateKey key;

    public DHPrivateKeyImpl(com.ixvetro.crypto.DHPrivateKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "DH";
    }

    public String getFormat() {
        return "PKCS#8";
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    public BigInteger getX() {
        return key.getX();
    }

    public DHParameterSpec getParams() {
        // Builds a fresh spec from p and g on each call; any other value the library parameters
        // hold is not carried over.
        return new DHParameterSpec(key.getParams().getP(), key.getParams().getG());
    }

    com.ixvetro.crypto.DHPrivateKey getKey() {
        return key;
    }
}
