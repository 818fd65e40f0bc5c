package com.ixvetro.crypto;

import java.io.IOException;

import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.OIDManager;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

/**
 * A cipher of the library. The class that serves an algorithm identifier is found through the
 * OIDManager's "cipher" mapping for its OID.
 */
public abstract class Cipher {

    /**
     * Set by init. After init it may hold parameters made during initialization, such as an IV.
     */
    protected AlgorithmIdentifier algID;

    /**
     * Returns a cipher for the given identifier, initialized with a symmetric key.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        // Uses Padding.NONE and no random source.
        return getInstance(algID, key, Padding.NONE, null);
    }

    /**
     * Returns a cipher for the given identifier, initialized with a symmetric key and a padding.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID, SymmetricKey key, Padding.ID padding)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        return getInstance(algID, key, padding, null);
    }

    /**
     * Returns a cipher for the given identifier, initialized with a key and a random source.
     */
    public static Cipher getInstance(AlgorithmIdentifier algID, Key key, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        // The only factory form that takes any Key rather than a SymmetricKey. Padding is NONE.
        return getInstance(algID, key, Padding.NONE, random);
    }

    private static Cipher getInstance(AlgorithmIdentifier algID, Key key, Padding.ID padding,
        RandomBitsSource random) throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        // The mapping must be a Class object. A missing mapping or any other kind of value gives
        // AlgorithmIdentifierException.
        Object c = OIDManager.getOIDManager().getMapping(algID.getOID(), "cipher");
        if (!(c instanceof Class))
            throw new AlgorithmIdentifierException("No cipher for " + algID.getOID().toStringCompact());
        Cipher cipher;
        try {
            // The mapped class must be a Cipher subclass with an accessible no-argument
            // constructor. Reflection failures come out as AlgorithmIdentifierException.
            cipher = (Cipher) ((Class) c).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AlgorithmIdentifierException(e.toString());
        }
        // Every call builds a new instance, so ciphers returned by getInstance are never shared.
        cipher.init(algID, key, padding, random);
        return cipher;
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        // Re-keys this instance with the same defaults as the matching getInstance form.
        init(algID, key, Padding.NONE, null);
    }

    public void initialize(AlgorithmIdentifier algID, SymmetricKey key, Padding.ID padding)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        init(algID, key, padding, null);
    }

    public void initialize(AlgorithmIdentifier algID, Key key, RandomBitsSource random)
        throws InvalidKeyException, AlgorithmIdentifierException, CipherException {
        init(algID, key, Padding.NONE, random);
    }

    /**
     * Keys the cipher for a new message. The random source may be null.
     */
    protected abstract void init(AlgorithmIdentifier algID, Key key, Padding.ID padding,
        RandomBitsSource random) throws InvalidKeyException, AlgorithmIdentifierException, CipherException;

    /**
     * Encrypts the given part: a stream cipher goes on from the previous part, every other cipher
     * treats it as the whole (or last) part of the message.
     */
    public abstract byte[] encrypt(byte[] input, int offset, int len) throws CipherException;

    public abstract byte[] decrypt(byte[] input, int offset, int len) throws CipherException;

    /**
     * Passing a null array throws NullPointerException before the cipher is reached.
     */
    public byte[] encrypt(byte[] input) throws CipherException {
        return encrypt(input, 0, input.length);
    }

    public byte[] decrypt(byte[] input) throws CipherException {
        return decrypt(input, 0, input.length);
    }

    public abstract int getBlockSize();

    /**
     * Returns the identifier in use, with any parameters (such as an IV) made at initialization.
     */
    public AlgorithmIdentifier getAlgID() {
        return algID;
    }

    /**
     * Encrypts the raw key bytes as one whole message. No identifier is sent with them, so the
     * receiver must pass the key's identifier to unwrapSymmetricKey.
     */
    public byte[] wrapKey(SymmetricKey key) throws CipherException {
        return encrypt(key.getKey());
    }

    /**
     * Encrypts the key's encoding, which unwrapPrivateKey parses back.
     */
    public byte[] wrapKey(PrivateKey key) throws CipherException {
        return encrypt(key.getEncoded());
    }

    public SymmetricKey unwrapSymmetricKey(byte[] wrappedKey, AlgorithmIdentifier keyAlgID)
        throws CipherException {
        return new SymmetricKey(decrypt(wrappedKey), keyAlgID);
    }

    public PrivateKey unwrapPrivateKey(byte[] wrappedKey) throws CipherException {
        try {
            // Failures to parse the decrypted bytes become CipherException, carrying the text of
            // the IOException.
            return CryptoUtils.inputPrivateKey(new UnsyncByteArrayInputStream(decrypt(wrappedKey)));
        } catch (IOException e) {
            throw new CipherException(e.toString());
        }
    }
}
