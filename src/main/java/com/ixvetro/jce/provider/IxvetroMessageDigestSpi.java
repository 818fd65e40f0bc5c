package com.ixvetro.jce.provider;

import com.ixvetro.crypto.MessageDigest;

import java.security.DigestException;
import java.security.MessageDigestSpi;

/**
 * A MessageDigestSpi delegating to a com.ixvetro.crypto MessageDigest. The digest returns to its
 * initial state after each engineDigest call.
 */
public abstract class IxvetroMessageDigestSpi extends MessageDigestSpi {

    private MessageDigest md;

    protected IxvetroMessageDigestSpi(MessageDigest md_in) {
	md = md_in;
    }

    /** 
     * Resets this digest.
     */
    protected void engineReset() {
	md.init();
    }

    /** 
     * Returns the digest length in bytes.
     *
     * @return the digest length in bytes.
     */
    protected int engineGetDigestLength() {
	return (md.getDigestLength());
    }

    /**
     * Updates the digest with the specified byte.
     *
     * @param input the byte with which to update the digest.
     */
    protected void engineUpdate(byte input) {
	md.update(input);
    }

    /**
     * Updates the digest with the specified array of bytes.
     *
     * @param input the array of bytes.
     * @param offset the offset to start from in the array of bytes.
     * @param len the number of bytes to use, starting at <code>offset</code>.
     */
    protected void engineUpdate(byte[] input, int offset, int len) {
	md.update(input, offset, len);
    }
    
    /**
     * Completes the hash computation by performing final operations
     * such as padding. The digest is reset after this call is made.
     *
     * @return the array of bytes for the resulting hash value.
     */
    protected byte[] engineDigest() {
	// computeCurrent must run before getDigestBits so the bits reflect all input so far. The reset
	// that follows clears state for the next message.
	md.computeCurrent();
	byte [] result = md.getDigestBits();
	engineReset();
	return result;
    }

    /**
     * Completes the hash computation. 
     */
    protected int engineDigest(byte[] buf, int offset, int len) 
	throws DigestException {

        int digestLength = md.getDigestLength();

        // Only full-length output is allowed. A len shorter than the digest is rejected instead of
        // truncated.
        if (len < digestLength) {
            throw new DigestException("Partial digests not supported");
        }

        // For example, a 20-byte digest at offset 5 needs buf.length of at least 25.
        if (buf.length < offset + digestLength) {
            throw new DigestException("Insufficient space in the output " +
				      "buffer");
        }

	// The digest is computed and reset only after both checks pass, so a rejected call leaves
	// accumulated input intact.
	byte[] res = engineDigest();
        System.arraycopy(res, 0, buf, offset, digestLength);
	
	return digestLength;

    }

}
