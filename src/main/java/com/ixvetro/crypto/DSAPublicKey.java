package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.utils.Utils;

/**
 * A DSA public key y = g^x mod p with its domain parameters. Its encoding is an X.509
 * SubjectPublicKeyInfo under id-dsa with the Dss-Parms, the key being the INTEGER y.
 */
public class DSAPublicKey implements PublicKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger y;
    private DSAParams params;

    public DSAPublicKey(BigInteger y, DSAParams params) {
        this.y = y;
        this.params = params;
    }

    public BigInteger getY() {
        return y;
    }

    public DSAParams getParams() {
        return params;
    }

    /**
     * The key size is the bit length of the prime p, not of y, as Key.getBitLength asks for
     * public-key algorithms.
     */
    public int getBitLength() {
        return params.getP().bitLength();
    }

    /**
     * The BIT STRING holds the encoded INTEGER y, and the parameters travel in the
     * AlgorithmIdentifier.
     */
    public byte[] getEncoded() {
        return KeyEncoding.subjectPublicKeyInfo(new AlgorithmIdentifier(AlgID.dsa.getOID(), params),
            Utils.toBytes(new ASN1Integer(y)));
    }
}
