package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.utils.Utils;

/**
 * A DSA private key x with its domain parameters. Its encoding is a PKCS#8 PrivateKeyInfo under
 * id-dsa with the Dss-Parms, the key being the INTEGER x.
 */
public class DSAPrivateKey implements PrivateKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger x;
    private DSAParams params;

    public DSAPrivateKey(BigInteger x, DSAParams params) {
        this.x = x;
        this.params = params;
    }

    public BigInteger getX() {
        return x;
    }

    public DSAParams getParams() {
        return params;
    }

    /**
     * The key size is the bit length of the prime p, not of x, as Key.getBitLength asks for
     * public-key algorithms.
     */
    public int getBitLength() {
        return params.getP().bitLength();
    }

    /**
     * The private key OCTET STRING holds the encoded INTEGER x, and the parameters travel in the
     * AlgorithmIdentifier.
     */
    public byte[] getEncoded() {
        return KeyEncoding.privateKeyInfo(new AlgorithmIdentifier(AlgID.dsa.getOID(), params),
            Utils.toBytes(new ASN1Integer(x)));
    }
}
