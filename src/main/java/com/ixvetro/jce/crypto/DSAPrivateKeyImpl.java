/*
 * Presents a library DSA private key through the JCE DSAPrivateKey interface by delegating each
 * call to the held key. The translator unwraps it again through getKey, so a key that goes from
 * the library to the JCE and back stays the same object.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * A JCE DSA private key over a library key; encoded as a PKCS#8 PrivateKeyInfo.
 */
public class DSAPrivateKeyImpl implements DSAPrivateKey {

    private static final long serialVersionUID = 1L;

    private com.ixvetro.crypto.DSAPrivateKey key;

    public DSAPrivateKeyImpl(com.ixvetro.crypto.DSAPrivateKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "DSA";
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

    public DSAParams getParams() {
        // Copies p, q and g into a new DSAParameterSpec, which implements DSAParams, so the JCE
        // side never sees the library parameter type.
        com.ixvetro.crypto.DSAParams p = key.getParams();
        return new DSAParameterSpec(p.getP(), p.getQ(), p.getG());
    }

    com.ixvetro.crypto.DSAPrivateKey getKey() {
        return key;
    }
}
