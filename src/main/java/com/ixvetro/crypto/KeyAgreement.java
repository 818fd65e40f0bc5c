package com.ixvetro.crypto;

import java.math.BigInteger;

import com.ixvetro.utils.Utils;

/**
 * Diffie-Hellman key agreement: with our private value x and the other party's public value y
 * on the same parameters, the shared secret is y^x mod p.
 */
public class KeyAgreement {

    private DHPrivateKey privateKey;
    private DHPublicKey publicKey;

    /**
     * Returns a key agreement for the identifier's algorithm, which must be DH.
     */
    public static KeyAgreement getInstance(AlgorithmIdentifier algID)
        throws AlgorithmIdentifierException {
        if (!algID.getOID().equals(AlgID.dh.getOID()))
            throw new AlgorithmIdentifierException("No key agreement for "
                + algID.getOID().toStringCompact());
        return new KeyAgreement();
    }

    /**
     * Sets our private key; any public key set before is dropped.
     */
    public void setPrivateKey(DHPrivateKey key) throws InvalidKeyException {
        BigInteger x = key.getX();
        // x must lie in 1..p-1; zero, negative values and values at or above p are refused.
        if (x.signum() <= 0 || x.compareTo(key.getParams().getP()) >= 0)
            throw new InvalidKeyException("DH private value out of range");
        privateKey = key;
        publicKey = null;
    }

    /**
     * Sets the other party's public key, which must be on the parameters of our private key
     * when that is set.
     */
    public void setPublicKey(DHPublicKey key) throws InvalidKeyException {
        BigInteger p = key.getParams().getP();
        BigInteger y = key.getY();
        // y must lie in 2..p-2. The values 1 and p-1 would confine the secret to 1 or p-1 whatever
        // x is.
        if (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(p.subtract(BigInteger.ONE)) >= 0)
            throw new InvalidKeyException("DH public value out of range");
        // Only p and g are compared, not q. setPrivateKey drops the public key, so the private key
        // must be set first for this check to apply.
        if (privateKey != null) {
            DHParams ours = privateKey.getParams();
            if (!ours.getP().equals(p) || !ours.getG().equals(key.getParams().getG()))
                throw new InvalidKeyException("The public key is on other DH parameters");
        }
        publicKey = key;
    }

    /**
     * Returns y^x mod p as an unsigned big-endian number left-padded with zeros to the length of p.
     */
    public byte[] generateSecret() throws KeyAgreementException {
        if (privateKey == null)
            throw new KeyAgreementException("No private key set");
        if (publicKey == null)
            throw new KeyAgreementException("No public key set");
        BigInteger p = privateKey.getParams().getP();
        byte[] z = Utils.toByteArray(publicKey.getY().modPow(privateKey.getX(), p));
        // Left-padded to the byte length of p: for a 1024-bit p the secret is always 128 bytes,
        // even when y^x mod p has leading zero bytes.
        byte[] secret = new byte[Utils.length(p)];
        System.arraycopy(z, 0, secret, secret.length - z.length, z.length);
        return secret;
    }
}
