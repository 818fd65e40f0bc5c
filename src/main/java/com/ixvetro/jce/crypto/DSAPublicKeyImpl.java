/*
 * Presents a library DSA public key through the JCE DSAPublicKey interface by forwarding each
 * getter to the held key. The translator reads the key back through getKey rather than rebuilding
 * it from y and the parameters.
 */
package com.ixvetro.jce.crypto;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * A JCE DSA public key over a library key; encoded as an X.509 SubjectPublicKeyInfo.
 */
public class DSAPublicKeyImpl implements DSAPublicKey {

    private static final long serialVersionUID = 1L;

    private com.ixvetro.crypto.DSAPublicKey key;

    public DSAPublicKeyImpl(com.ixvetro.crypto.DSAPublicKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "DSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    public BigInteger getY() {
        return key.getY();
    }

    public DSAParams getParams() {
        // A new JCE spec is built from the library's p, q and g on every call, so callers get a
        // DSAParameterSpec and not the library type.
        com.ixvetro.crypto.DSAParams p = key.getParams();
        return new DSAParameterSpec(p.getP(), p.getQ(), p.getG());
    }

    com.ixvetro.crypto.DSAPublicKey getKey() {
        return key;
    }
}
