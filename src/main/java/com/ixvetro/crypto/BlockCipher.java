package com.ixvetro.crypto;

/**
 * A block cipher. A message goes in as parts: every part but the last with <code>pad</code> false
 * (chaining on from the previous part), the last with <code>pad</code> true, which applies or
 * removes the padding chosen at initialization and readies the cipher for a new message under the
 * same key and parameters.
 */
public abstract class BlockCipher extends Cipher {

    public abstract byte[] encrypt(byte[] input, int offset, int len, boolean pad) throws CipherException;

    public abstract byte[] decrypt(byte[] input, int offset, int len, boolean pad) throws CipherException;

    /**
     * Encrypts the given bytes as the whole (or last) part of a message.
     */
    public byte[] encrypt(byte[] input, int offset, int len) throws CipherException {
        // For a message in one part. A message split into parts needs the four-argument form, with
        // pad false on every part but the last.
        return encrypt(input, offset, len, true);
    }

    /**
     * Decrypts the given bytes as the whole (or last) part of a message.
     */
    public byte[] decrypt(byte[] input, int offset, int len) throws CipherException {
        // As for encrypt: a message in one part, or the last part.
        return decrypt(input, offset, len, true);
    }
}
