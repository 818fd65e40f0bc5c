package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

/**
 * An RSA public key: the modulus n and the public exponent e. Its encoding is an X.509
 * SubjectPublicKeyInfo under rsaEncryption holding the PKCS#1 RSAPublicKey SEQUENCE {n, e}.
 */
public class RSAPublicKey implements PublicKey, RSAKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger n;
    private BigInteger e;

    /**
     * The values are kept as given; the raw operation and RSApkcs1 use them without any check
     * here.
     */
    public RSAPublicKey(BigInteger n, BigInteger e) {
        this.n = n;
        this.e = e;
    }

    public BigInteger getModulus() {
        return n;
    }

    public BigInteger getPublicExponent() {
        return e;
    }

    /**
     * Returns the exponent the raw operation applies with this key: e.
     */
    public BigInteger getExponent() {
        return e;
    }

    public int getBitLength() {
        // The bit length of n; RSApkcs1 rounds it up to whole bytes for its block size.
        return n.bitLength();
    }

    public byte[] getEncoded() {
        ASN1Sequence key = new ASN1Sequence();
        // PKCS#1 orders the RSAPublicKey with the modulus before the exponent.
        key.addElement(new ASN1Integer(n));
        key.addElement(new ASN1Integer(e));
        return KeyEncoding.subjectPublicKeyInfo(AlgID.rsaEncryption, Utils.toBytes(key));
    }
}
