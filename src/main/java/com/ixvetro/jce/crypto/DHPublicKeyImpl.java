package com.ixvetro.jce.crypto;

import java.math.BigInteger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * A JCE Diffie-Hellman public key over a library key; encoded as an X.509 SubjectPublicKeyInfo
 * under dhKeyAgreement, which SunJCE's "DH" key factory reads.
 */
public class DHPublicKeyImpl implements DHPublicKey {

    private static final long serialVersionUID = 1L;

    private com.ixvetro.crypto.DHPublicKey key;

    public DHPublicKeyImpl(com.ixvetro.crypto.DHPublicKey key) {
        this.key = key;
    }

    public String getAlgorithm() {
        return "DH";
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

    public DHParameterSpec getParams() {
        // Only p and g are passed. The library's q does not survive a round trip; it comes back as
        // (p - 1) / 2.
        return new DHParameterSpec(key.getParams().getP(), key.getParams().getG());
    }

    /**
     * Package access, so the translator can hand back the wrapped library key itself.
     */
    com.ixvetro.crypto.DHPublicKey getKey() {
        return key;
    }
}
