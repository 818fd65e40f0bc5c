package com.ixvetro.jce.provider;

import com.ixvetro.crypto.PBEAlgorithmIdentifier;
import com.ixvetro.utils.Utils;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

/**
 * Base of the provider's PBE secret key factories. The keys it makes hold the password and the
 * PBE scheme of the factory (with the cipher the scheme runs); the PBE ciphers derive their keys
 * from them.
 */
public abstract class IxvetroPBESecretKeyFactorySpi extends SecretKeyFactorySpi {

    private PBEAlgorithmIdentifier scheme;
    private String cipherName;

    protected IxvetroPBESecretKeyFactorySpi(PBEAlgorithmIdentifier scheme, String cipherName) {
        this.scheme = scheme;
        this.cipherName = cipherName;
    }

    /**
     * Makes a key from a PBEKeySpec (its salt and iteration count, if any, are kept in the key).
     */
    protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
        // Any other KeySpec type is rejected, even one that carries a password.
        if (!(keySpec instanceof PBEKeySpec))
            throw new InvalidKeySpecException("A PBEKeySpec is needed");
        PBEKeySpec spec = (PBEKeySpec) keySpec;
        // A spec with no salt gives null here and iteration count 0; PBEKeyImpl copies the
        // password and salt.
        return new PBEKeyImpl(scheme, cipherName, spec.getPassword(), spec.getSalt(), spec.getIterationCount());
    }

    /**
     * Returns a PBEKeySpec with the password (and the salt and iteration count, if any) of a PBE key.
     */
    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec) throws InvalidKeySpecException {
        if (!(key instanceof PBEKey))
            throw new InvalidKeySpecException("Not a PBE key");
        // Also passes for a supertype of PBEKeySpec, e.g. KeySpec.class, since a PBEKeySpec is
        // assignable to it.
        if (keySpec == null || !keySpec.isAssignableFrom(PBEKeySpec.class))
            throw new InvalidKeySpecException("Only PBEKeySpec is supported, not " + keySpec);
        PBEKey pbeKey = (PBEKey) key;
        // With no salt, the iteration count is left out of the spec.
        if (pbeKey.getSalt() == null)
            return new PBEKeySpec(pbeKey.getPassword());
        return new PBEKeySpec(pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
    }

    /**
     * Turns a PBE key of another factory or provider into a key of this factory's scheme.
     */
    protected SecretKey engineTranslateKey(SecretKey key) throws InvalidKeyException {
        // Compares references, so a key of another factory with an equal but distinct scheme
        // object is rebuilt.
        if (key instanceof PBEKeyImpl && ((PBEKeyImpl) key).scheme == scheme)
            return key;
        if (!(key instanceof PBEKey))
            throw new InvalidKeyException("Not a PBE key");
        PBEKey pbeKey = (PBEKey) key;
        return new PBEKeyImpl(scheme, cipherName, pbeKey.getPassword(), pbeKey.getSalt(), pbeKey.getIterationCount());
    }

    /**
     * A password with the PBE scheme it is for. Its encoding is the password in UTF-8.
     */
    static final class PBEKeyImpl implements PBEKey {

        /**
         * Package-visible, so the factory and the PBE ciphers read them directly.
         */
        final PBEAlgorithmIdentifier scheme;
        final String cipherName;
        private char[] password;
        private byte[] salt;
        private int iterationCount;

        PBEKeyImpl(PBEAlgorithmIdentifier scheme, String cipherName, char[] password, byte[] salt,
            int iterationCount) {
            this.scheme = scheme;
            this.cipherName = cipherName;
            // A null password becomes an empty array, so getPassword and getEncoded never see
            // null.
            this.password = password == null ? new char[0] : (char[]) password.clone();
            // The salt may stay null; getSalt then returns null.
            this.salt = salt == null ? null : (byte[]) salt.clone();
            this.iterationCount = iterationCount;
        }

        public char[] getPassword() {
            return (char[]) password.clone();
        }

        public byte[] getSalt() {
            return salt == null ? null : (byte[]) salt.clone();
        }

        public int getIterationCount() {
            return iterationCount;
        }

        /**
         * Returns the JCA name of the scheme, e.g. "PBEWithMD5AndDES".
         */
        public String getAlgorithm() {
            return scheme.toString();
        }

        public String getFormat() {
            return "RAW";
        }

        public byte[] getEncoded() {
            // Built anew on each call from the password characters.
            return Utils.toUTF8(new String(password));
        }
    }
}
