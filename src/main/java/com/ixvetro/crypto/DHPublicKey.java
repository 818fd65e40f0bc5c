package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.utils.Utils;

/**
 * A Diffie-Hellman public value y = g^x mod p with its parameters. Its encoding is an X.509
 * SubjectPublicKeyInfo under dhKeyAgreement with the PKCS#3 DHParameter, the key being the
 * INTEGER y.
 */
public class DHPublicKey implements PublicKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger y;
    private DHParams params;

    public DHPublicKey(BigInteger y, DHParams params) {
        this.y = y;
        this.params = params;
    }

    public BigInteger getY() {
        return y;
    }

    public DHParams getParams() {
        return params;
    }

    public int getBitLength() {
        // This is the bit length of p, not of y.
        return params.getP().bitLength();
    }

    public byte[] getEncoded() {
        // The encoding always uses the dhKeyAgreement OID with these parameters. The key body is
        // the DER INTEGER y.
        return KeyEncoding.subjectPublicKeyInfo(new AlgorithmIdentifier(AlgID.dh.getOID(), params),
            Utils.toBytes(new ASN1Integer(y)));
    }
}
