/*
 * Holds the three DSA domain parameters p, q and g and converts them to and from their DER
 * sequence of three integers. Reading goes through input, which takes the integers in the order p,
 * q, g from a sequence stream and then terminates that stream. Writing and length both rebuild the
 * same three-element sequence through toSequence, so they always encode the same fields.
 */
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
 * DSA domain parameters, encoded as Dss-Parms ::= SEQUENCE { p INTEGER, q INTEGER, g INTEGER }.
 */
public class DSAParams implements ASN1Object, Serializable {

    private static final long serialVersionUID = 1L;

    private BigInteger p;
    private BigInteger q;
    private BigInteger g;

    public DSAParams(BigInteger p, BigInteger q, BigInteger g) {
        this.p = p;
        this.q = q;
        this.g = g;
    }

    /**
     * Fills the fields from the stream at once, so a malformed encoding fails construction with
     * the IOException.
     */
    public DSAParams(InputStream is) throws IOException {
        input(is);
    }

    public BigInteger getP() {
        return p;
    }

    public BigInteger getQ() {
        return q;
    }

    public BigInteger getG() {
        return g;
    }

    public void input(InputStream is) throws IOException {
        ASN1SequenceInputStream seq = new ASN1SequenceInputStream(is);
        p = ASN1Integer.inputValue(seq);
        q = ASN1Integer.inputValue(seq);
        g = ASN1Integer.inputValue(seq);
        // Runs only after g is read; the read order p, q, g must match the order toSequence
        // writes.
        seq.terminate();
    }

    public void output(OutputStream os) throws IOException {
        toSequence().output(os);
    }

    /**
     * Builds a fresh sequence on each call, so the value follows the current p, q and g.
     */
    public int length() {
        return toSequence().length();
    }

    private ASN1Sequence toSequence() {
        ASN1Sequence seq = new ASN1Sequence();
        seq.addElement(new ASN1Integer(p));
        seq.addElement(new ASN1Integer(q));
        seq.addElement(new ASN1Integer(g));
        return seq;
    }
}
