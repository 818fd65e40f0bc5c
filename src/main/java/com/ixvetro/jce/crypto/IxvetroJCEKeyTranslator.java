/*
 * Moves keys between the JCE interfaces and the library's own key classes. Library-to-JCE methods
 * wrap a library key in the matching Impl class. JCE-to-library methods first look for such a
 * wrapper and return the key inside it; otherwise they rebuild a library key from the JCE getters.
 * The methods ending in ToIxvetroJCE chain the two, so a key from another provider ends up as this
 * provider's wrapper around a new library key.
 */
package com.ixvetro.jce.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.DHParameterSpec;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

/**
 * Converts keys between the JCE interfaces and the library: JCE keys of any provider into library
 * keys (or into this provider's JCE key classes), and library keys into this provider's JCE key
 * classes. A key of this provider gives back the library key it holds. A key that cannot be
 * converted raises IllegalArgumentException.
 */
public final class IxvetroJCEKeyTranslator {

    private IxvetroJCEKeyTranslator() {
    }

    public static java.security.PublicKey ixvetroPublicKeyToJCE(PublicKey key) {
        // Dispatch is by library type; a null key fails every instanceof test and reaches the
        // IllegalArgumentException below.
        if (key instanceof RSAPublicKey)
            return new RSAPublicKeyImpl((RSAPublicKey) key);
        if (key instanceof DSAPublicKey)
            return new DSAPublicKeyImpl((DSAPublicKey) key);
        if (key instanceof DHPublicKey)
            return new DHPublicKeyImpl((DHPublicKey) key);
        throw new IllegalArgumentException("Unknown public key type: " + key);
    }

    public static java.security.PrivateKey ixvetroPrivateKeyToJCE(PrivateKey key) {
        if (key instanceof RSAPrivateKey) {
            RSAPrivateKey k = (RSAPrivateKey) key;
            // The CRT wrapper is chosen only when the library key reports CRT values, so its
            // RSAPrivateCrtKey getters read values the key holds.
            return k.isCRT() ? new RSAPrivateCrtKeyImpl(k) : new RSAPrivateKeyImpl(k);
        }
        if (key instanceof DSAPrivateKey)
            return new DSAPrivateKeyImpl((DSAPrivateKey) key);
        if (key instanceof DHPrivateKey)
            return new DHPrivateKeyImpl((DHPrivateKey) key);
        throw new IllegalArgumentException("Unknown private key type: " + key);
    }

    /**
     * Converts an RSA, DSA or DH private key; any other is read from its PKCS#8 encoding.
     */
    public static PrivateKey jcePrivateKeyToIxvetro(java.security.PrivateKey key) {
        // RSA, DSA and DH keys of any provider are converted through their getters; only other key
        // types reach the encoding path below.
        if (key instanceof java.security.interfaces.RSAPrivateKey)
            return jceRSAPrivateKeyToIxvetro((java.security.interfaces.RSAPrivateKey) key);
        if (key instanceof java.security.interfaces.DSAPrivateKey)
            return jceDSAPrivateKeyToIxvetro((java.security.interfaces.DSAPrivateKey) key);
        if (key instanceof javax.crypto.interfaces.DHPrivateKey)
            return jceDHPrivateKeyToIxvetro((javax.crypto.interfaces.DHPrivateKey) key);
        // A null key throws NullPointerException here, since none of the checks above tests for
        // null.
        byte[] encoded = key.getEncoded();
        // Both a non-null encoding and the PKCS#8 format are required, because the bytes are
        // handed to CryptoUtils.inputPrivateKey as a PKCS#8 PrivateKeyInfo.
        if (encoded == null || !"PKCS#8".equals(key.getFormat()))
            throw new IllegalArgumentException("Unsupported private key: " + key.getAlgorithm());
        try {
            return CryptoUtils.inputPrivateKey(new UnsyncByteArrayInputStream(encoded));
        } catch (IOException e) {
            throw new IllegalArgumentException("Unsupported private key: " + e.getMessage());
        }
    }

    public static RSAPublicKey jceRSAPublicKeyToIxvetro(java.security.interfaces.RSAPublicKey key) {
        if (key instanceof RSAPublicKeyImpl)
            return ((RSAPublicKeyImpl) key).getKey();
        return new RSAPublicKey(key.getModulus(), key.getPublicExponent());
    }

    public static RSAPrivateKey jceRSAPrivateKeyToIxvetro(java.security.interfaces.RSAPrivateKey key) {
        // This test must come before the RSAPrivateCrtKey one: RSAPrivateCrtKeyImpl is both, and
        // unwrapping it returns the original library key instead of a copy built from its getters.
        if (key instanceof RSAPrivateKeyImpl)
            return ((RSAPrivateKeyImpl) key).getKey();
        if (key instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
            return new RSAPrivateKey(k.getModulus(), k.getPrivateExponent(), k.getPublicExponent(),
                k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(),
                k.getCrtCoefficient());
        }
        // Without CRT values only the modulus and private exponent are known, so the library key
        // is built from those two.
        return new RSAPrivateKey(key.getModulus(), key.getPrivateExponent());
    }

    public static RSAPublicKeyImpl jceRSAPublicKeyToIxvetroJCE(java.security.interfaces.RSAPublicKey key) {
        return new RSAPublicKeyImpl(jceRSAPublicKeyToIxvetro(key));
    }

    /**
     * Returns an RSAPrivateCrtKeyImpl for a key with CRT values, an RSAPrivateKeyImpl otherwise.
     */
    public static RSAPrivateKeyImpl jceRSAPrivateKeyToIxvetroJCE(java.security.interfaces.RSAPrivateKey key) {
        RSAPrivateKey k = jceRSAPrivateKeyToIxvetro(key);
        // Converting first and wrapping afterwards lets a CRT key of another provider keep its CRT
        // form as an RSAPrivateCrtKeyImpl.
        return k.isCRT() ? new RSAPrivateCrtKeyImpl(k) : new RSAPrivateKeyImpl(k);
    }

    /**
     * Package-private, unlike the DH converters; outside code reaches it through
     * jceDSAPublicKeyToIxvetroJCE.
     */
    static DSAPublicKey jceDSAPublicKeyToIxvetro(java.security.interfaces.DSAPublicKey key) {
        if (key instanceof DSAPublicKeyImpl)
            return ((DSAPublicKeyImpl) key).getKey();
        return new DSAPublicKey(key.getY(), toIxvetro(key.getParams()));
    }

    static DSAPrivateKey jceDSAPrivateKeyToIxvetro(java.security.interfaces.DSAPrivateKey key) {
        if (key instanceof DSAPrivateKeyImpl)
            return ((DSAPrivateKeyImpl) key).getKey();
        return new DSAPrivateKey(key.getX(), toIxvetro(key.getParams()));
    }

    public static DSAPublicKeyImpl jceDSAPublicKeyToIxvetroJCE(java.security.interfaces.DSAPublicKey key) {
        return new DSAPublicKeyImpl(jceDSAPublicKeyToIxvetro(key));
    }

    public static DSAPrivateKeyImpl jceDSAPrivateKeyToIxvetroJCE(java.security.interfaces.DSAPrivateKey key) {
        return new DSAPrivateKeyImpl(jceDSAPrivateKeyToIxvetro(key));
    }

    public static DHPublicKey jceDHPublicKeyToIxvetro(javax.crypto.interfaces.DHPublicKey key) {
        if (key instanceof DHPublicKeyImpl)
            return ((DHPublicKeyImpl) key).getKey();
        // The parameters go through toIxvetro, which has to supply a q that the JCE DH spec does
        // not carry.
        return new DHPublicKey(key.getY(), toIxvetro(key.getParams()));
    }

    public static DHPrivateKey jceDHPrivateKeyToIxvetro(javax.crypto.interfaces.DHPrivateKey key) {
        if (key instanceof DHPrivateKeyImpl)
            return ((DHPrivateKeyImpl) key).getKey();
        return new DHPrivateKey(key.getX(), toIxvetro(key.getParams()));
    }

    public static DHPublicKeyImpl jceDHPublicKeyToIxvetroJCE(javax.crypto.interfaces.DHPublicKey key) {
        return new DHPublicKeyImpl(jceDHPublicKeyToIxvetro(key));
    }

    public static DHPrivateKeyImpl jceDHPrivateKeyToIxvetroJCE(javax.crypto.interfaces.DHPrivateKey key) {
        return new DHPrivateKeyImpl(jceDHPrivateKeyToIxvetro(key));
    }

    /**
     * A SecretKeyImpl gives back its SymmetricKey; any other secret key becomes a SymmetricKey of
     * its encoding, with no algorithm identifier.
     */
    public static SymmetricKey jceSecretKeyToIxvetro(SecretKey key) {
        // Unwrapping returns the SymmetricKey the wrapper holds, or one rebuilt from its bytes
        // after deserialization.
        if (key instanceof SecretKeyImpl)
            return ((SecretKeyImpl) key).getSymmetricKey();
        return new SymmetricKey(key.getEncoded(), null);
    }

    private static com.ixvetro.crypto.DSAParams toIxvetro(DSAParams params) {
        // DSA parameters carry p, q and g on both sides, so they copy across with nothing derived.
        return new com.ixvetro.crypto.DSAParams(params.getP(), params.getQ(), params.getG());
    }

    /**
     * The JCE DH parameters carry no q; it is set to (p - 1) / 2, as the provider's SPIs do.
     */
    private static DHParams toIxvetro(DHParameterSpec params) {
        BigInteger p = params.getP();
        // Example: p = 23 gives q = (23 - 1) >> 1 = 11. The right shift by one is an exact
        // division by two, because p - 1 is even for any odd p.
        return new DHParams(p, params.getG(), p.subtract(BigInteger.ONE).shiftRight(1));
    }
}
