package com.ixvetro.crypto;

import java.security.GeneralSecurityException;

/**
 * A message digest (MD2, MD5 or SHA-1, by its identifier) over the JDK's SUN provider. The digest
 * of the data so far is taken with {@link #computeCurrent()} and read with {@link #getDigestBits()};
 * {@link #init()} starts a new message.
 */
public class MessageDigest {

    private java.security.MessageDigest md;

    private byte[] digestBits;

    /**
     * @exception AlgorithmIdentifierException if the identifier is not MD2, MD5 or SHA-1
     */
    public MessageDigest(AlgorithmIdentifier algID) throws AlgorithmIdentifierException {
        String name;
        if (algID.getOID().equals(AlgID.md2.getOID())) name = "MD2";
        else if (algID.getOID().equals(AlgID.md5.getOID())) name = "MD5";
        else if (algID.getOID().equals(AlgID.sha1.getOID())) name = "SHA-1";
        else throw new AlgorithmIdentifierException("Unknown digest: " + algID.getOID().toStringCompact());
        try {
            // Pinned to the SUN provider; a missing provider or algorithm is reported as an
            // identifier error.
            md = java.security.MessageDigest.getInstance(name, "SUN");
        } catch (GeneralSecurityException ex) {
            throw new AlgorithmIdentifierException(ex.toString());
        }
    }

    /**
     * Starts a new message.
     */
    public void init() {
        md.reset();
        // Cleared so that getDigestBits returns null until computeCurrent runs for the new
        // message.
        digestBits = null;
    }

    public void update(byte b) {
        md.update(b);
    }

    public void update(byte[] input, int offset, int len) {
        md.update(input, offset, len);
    }

    /**
     * Computes the digest of the data given since {@link #init()}; more data may follow.
     */
    public void computeCurrent() {
        try {
            // A clone is finished so the running state stays intact and more data can follow. A
            // digest that cannot be cloned surfaces as IllegalStateException.
            digestBits = ((java.security.MessageDigest) md.clone()).digest();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    /**
     * Returns the digest computed by the last {@link #computeCurrent()}, or null when there is none.
     */
    public byte[] getDigestBits() {
        return digestBits;
    }

    /**
     * Returns the digest length in bytes.
     */
    public int getDigestLength() {
        return md.getDigestLength();
    }
}
