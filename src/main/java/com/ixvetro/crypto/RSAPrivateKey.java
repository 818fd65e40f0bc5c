package com.ixvetro.crypto;

import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.utils.Utils;

/**
 * An RSA private key, either the plain pair (n, d) or the full CRT form. Its encoding is a PKCS#8
 * PrivateKeyInfo under rsaEncryption holding the PKCS#1 RSAPrivateKey; a plain key writes zero
 * for the CRT values and the public exponent, as the JDK does.
 */
public class RSAPrivateKey implements PrivateKey, RSAKey, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger n;
    private BigInteger d;
    private BigInteger e;
    private BigInteger p;
    private BigInteger q;
    private BigInteger dP;
    private BigInteger dQ;
    private BigInteger qInv;
    private boolean crt;

    public RSAPrivateKey(BigInteger n, BigInteger d) {
        this.n = n;
        this.d = d;
        // e and the CRT values stay null; getEncoded writes zeros for them, and RSA applies d
        // directly.
        crt = false;
    }

    public RSAPrivateKey(BigInteger n, BigInteger d, BigInteger e, BigInteger p, BigInteger q,
        BigInteger dP, BigInteger dQ, BigInteger qInv) {
        this.n = n;
        this.d = d;
        this.e = e;
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
        // Any key built this way counts as CRT, so RSA and RSApkcs1 use p, q, dP, dQ and qInv as
        // given.
        crt = true;
    }

    public BigInteger getModulus() {
        return n;
    }

    public BigInteger getPrivateExponent() {
        return d;
    }

    /**
     * Returns the exponent the raw operation applies with this key: d.
     */
    public BigInteger getExponent() {
        return d;
    }

    /**
     * Tells whether the key holds the CRT values (primes, prime exponents and coefficient).
     */
    public boolean isCRT() {
        return crt;
    }

    public BigInteger getPublicExponent() {
        // Null for a key built from (n, d) alone.
        return e;
    }

    public BigInteger getPrimeP() {
        return p;
    }

    public BigInteger getPrimeQ() {
        return q;
    }

    public BigInteger getPrimeExponentP() {
        return dP;
    }

    public BigInteger getPrimeExponentQ() {
        return dQ;
    }

    public BigInteger getCrtCoefficient() {
        return qInv;
    }

    public int getBitLength() {
        return n.bitLength();
    }

    public byte[] getEncoded() {
        ASN1Sequence key = new ASN1Sequence();
        // Version 0 of the PKCS#1 RSAPrivateKey is the two-prime form.
        key.addElement(new ASN1Integer(0));
        key.addElement(new ASN1Integer(n));
        // PKCS#1 fixes the field order as n, e, d, p, q, dP, dQ, qInv, so the calls must stay in
        // this order.
        key.addElement(new ASN1Integer(crt ? e : BigInteger.ZERO));
        key.addElement(new ASN1Integer(d));
        key.addElement(new ASN1Integer(crt ? p : BigInteger.ZERO));
        key.addElement(new ASN1Integer(crt ? q : BigInteger.ZERO));
        key.addElement(new ASN1Integer(crt ? dP : BigInteger.ZERO));
        key.addElement(new ASN1Integer(crt ? dQ : BigInteger.ZERO));
        key.addElement(new ASN1Integer(crt ? qInv : BigInteger.ZERO));
        return KeyEncoding.privateKeyInfo(AlgID.rsaEncryption, Utils.toBytes(key));
    }
}
