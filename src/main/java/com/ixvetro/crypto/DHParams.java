package com.ixvetro.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import com.ixvetro.ASN1.ASN1Integer;
import com.ixvetro.ASN1.ASN1Object;
import com.ixvetro.ASN1.ASN1Sequence;
import com.ixvetro.ASN1.ASN1SequenceInputStream;

/**
 * Diffie-Hellman parameters: the prime p, the base g and q, the order that private values are
 * drawn below. The encoding is the PKCS#3 DHParameter ::= SEQUENCE { prime INTEGER, base INTEGER,
 * privateValueLength INTEGER OPTIONAL }; q is not encoded, and one read back has q = (p - 1) / 2,
 * as the provider sets it for parameters that carry none.
 */
public class DHParams implements ASN1Object, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger p;
    private BigInteger g;
    private BigInteger q;

    /**
     * q may be null. The key generator then draws x below p-1.
     */
    public DHParams(BigInteger p, BigInteger g, BigInteger q) {
        this.p = p;
        this.g = g;
        this.q = q;
    }

    public DHParams(InputStream is) throws IOException {
        input(is);
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getG() {
        return g;
    }

    public BigInteger getQ() {
        return q;
    }

    /**
     * Reads a DHParameter; an optional privateValueLength is skipped.
     */
    public void input(InputStream is) throws IOException {
        ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);
        p = ASN1Integer.inputValue(seq);
        g = ASN1Integer.inputValue(seq);
        // Any privateValueLength after g is skipped, not read.
        seq.terminate(true);
        // q is not encoded, so it is derived here: p = 23 gives q = 11. Parameters from
        // DHParameterGenerator therefore lose their own q on a round trip.
        q = p.subtract(BigInteger.ONE).shiftRight(1);
    }

    public void output(OutputStream os) throws IOException {
        toSequence().output(os);
    }

    public int length() {
        return toSequence().length();
    }

    /**
     * Only p and g are written. q and privateValueLength are never encoded.
     */
    private ASN1Sequence toSequence() {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(new ASN1Integer(p));
        seq.addElement(new ASN1Integer(g));
        return seq;
    }
}
