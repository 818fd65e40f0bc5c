package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.utils.Utils;

/**
 * A Diffie-Hellman private value x with its parameters. Its encoding is a PKCS#8 PrivateKeyInfo
 * under dhKeyAgreement with the PKCS#3 DHParameter, the key being the INTEGER x.
 */
public class DHPrivateKey implements PrivateKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger x;
    private DHParams params;

    public DHPrivateKey(BigInteger x, DHParams params) {
        this.x = x;
        this.params = params;
    }

    public BigInteger getX() {
        return x;
    }

    public DHParams getParams() {
        return params;
    }

    public int getBitLength() {
        // This is the bit length of p, not of x.
        return params.getP().bitLength();
    }

    public byte[] getEncoded() {
        // The encoding always uses the dhKeyAgreement OID with these parameters. The key body is
        // the DER INTEGER x.
        return KeyEncoding.privateKeyInfo(new AlgorithmIdentifier(AlgID.dh.getOID(), params),
            Utils.toBytes(new ASN1Integer(x)));
    }
}
