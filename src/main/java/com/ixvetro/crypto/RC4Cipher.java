/*
 * Checks the identifier, padding and key, then keys one JDK cipher in encrypt mode; every later
 * call streams through that same object.
 */
package com.ixvetro.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * The RC4 stream cipher over the JDK's SunJCE "ARCFOUR". Each part goes on from the key stream of
 * the previous one; encryption and decryption are the same operation.
 */
public class RC4Cipher extends Cipher {

    /**
     * Null until init succeeds, so encrypt can refuse use before keying.
     */
    private javax.crypto.Cipher cipher;

    protected void init(AlgorithmIdentifier algID, Key key, Padding.ID padding, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        if (!algID.getOID().equals(AlgID.RC4.getOID()))
            throw new AlgorithmIdentifierException("Not RC4: " + algID.getOID().toStringCompact());
        if (padding != Padding.NONE)
            throw new AlgorithmIdentifierException("RC4 takes no padding");
        if (!(key instanceof SymmetricKey) || ((SymmetricKey) key).keySize() == 0)
            throw new InvalidKeyException("RC4 needs a non-empty symmetric key");
        try {
            cipher = javax.crypto.Cipher.getInstance("ARCFOUR", "SunJCE");
            // Encrypt mode serves both directions, because RC4 XORs data with the same key stream
            // either way.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE,
                new SecretKeySpec(((SymmetricKey) key).getKey(), "ARCFOUR"));
        } catch (java.security.InvalidKeyException ex) {
            throw new InvalidKeyException(ex.getMessage());
        } catch (GeneralSecurityException ex) {
            throw new AlgorithmIdentifierException(ex.toString());
        }
        // Set only after the JDK cipher is keyed, so a failed init does not record the new
        // identifier.
        this.algID = algID;
    }

    public byte[] encrypt(byte[] input, int offset, int len) throws CipherException {
        if (cipher == null) throw new CipherException("Cipher not initialized");
        if (len == 0) return new byte[0];
        // update, not doFinal, keeps the key-stream position for the next call.
        byte[] out = cipher.update(input, offset, len);
        return out == null ? new byte[0] : out;
    }

    public byte[] decrypt(byte[] input, int offset, int len) throws CipherException {
        // Both methods share one stream, so interleaved calls consume a single key stream.
        return encrypt(input, offset, len);
    }

    public int getBlockSize() {
        return 1;
    }
}
