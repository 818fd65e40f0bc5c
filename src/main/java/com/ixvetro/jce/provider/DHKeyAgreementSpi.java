/*
 * Implements the JCA Diffie-Hellman KeyAgreement on top of an Ixvetro key agreement object created
 * in the constructor. engineInit translates the JCE private key, installs it and records the
 * random source; engineDoPhase translates and installs the peer's public key; engineGenerateSecret
 * asks the Ixvetro object for the shared value. The two other engineGenerateSecret forms copy that
 * value into a caller's buffer or turn it into a SecretKey through the JCA factory for the named
 * algorithm. A static block runs provider authentication when the class is first loaded.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.KeyAgreement;
import com.ixvetro.crypto.KeyAgreementException;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.jce.crypto.DHPublicKeyImpl;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.utils.Utils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Diffie-Hellman KeyAgreement backed by the Ixvetro key agreement; engineInit with a DH private key
 * must come before any phase or secret.
 */
public class DHKeyAgreementSpi
    extends KeyAgreementSpi
{
    static {
        // authenticate Ixvetro provider
        JCEVerifier.performAuthentication();
    }

    /**
     * Ixvetro agreement holding the private key and the latest peer public key between calls.
     */
    private KeyAgreement     dh;
    /**
     * Chosen at init: the caller's SecureRandom wrapped, or the library default when none is
     * given.
     */
    private RandomBitsSource rbs;
    /**
     * Kept for its DH parameters, which engineDoPhase and the buffer-size check read.
     */
    private DHPrivateKey     privKey;
    /**
     * Set only at the end of a successful engineInit.
     */
    private boolean          initialized = false;

    public DHKeyAgreementSpi()
    {
        try {
            dh = KeyAgreement.getInstance(AlgID.dh);
        }
        catch (AlgorithmIdentifierException e) {
            // Turned into a RuntimeException so the constructor declares no checked exception.
            throw new RuntimeException(e.toString());
        }
    }

    protected Key engineDoPhase(Key key, boolean lastPhase)
        throws InvalidKeyException, IllegalStateException
    {
        // Null fails this check too and is reported as an invalid key.
        if (!(key instanceof javax.crypto.interfaces.DHPublicKey)) {
            throw new InvalidKeyException("Invalid key type: " + key);
        }

        try {
            // The peer key is installed before the init check, so on an uninitialised object it is
            // set and IllegalStateException then follows.
            dh.setPublicKey(IxvetroJCEKeyTranslator.jceDHPublicKeyToIxvetro((javax.crypto.interfaces.DHPublicKey)key));
        }
        catch (com.ixvetro.crypto.InvalidKeyException e) {
            throw new InvalidKeyException(e.toString());
        }

        if (!initialized) {
            throw new IllegalStateException("The Key Agreement is not initialized");
        }

        // On the last phase nothing is returned; the caller then asks for the secret.
        if (lastPhase) {
            return null;
        }
        else {
            // For an intermediate phase the shared value becomes a public key: its bytes are read
            // as a positive big-endian integer and paired with this side's DH parameters, ready to
            // pass to the next party.
            com.ixvetro.crypto.DHPublicKey pubKey = new com.ixvetro.crypto.DHPublicKey(
                          new BigInteger(1, engineGenerateSecret()),
                          privKey.getParams());

            return new DHPublicKeyImpl(pubKey);
        }
    }

    protected byte[] engineGenerateSecret()
        throws IllegalStateException
    {
        if (!initialized) {
            throw new IllegalStateException("Key agreement object not initialized");
        }

        try {
            return dh.generateSecret();
        }
        catch (KeyAgreementException e) {
            // Library failures are reported as IllegalStateException, matching the JCA contract
            // for this method.
            throw new IllegalStateException(e.toString());
        }
    }

    protected int engineGenerateSecret(byte[] sharedSecret, int offset)
        throws IllegalStateException, ShortBufferException
    {
        // the buffer must hold as many bytes as the prime p
        if ((sharedSecret.length - offset) < Utils.length(privKey.getParams().getP())) {
            // Needs a prior engineInit, because privKey supplies p; for example a 1024-bit p
            // requires at least 128 bytes from offset onward.
            throw new ShortBufferException("Buffer too small");
        }

        byte[] secret = engineGenerateSecret();

        // Copies the whole secret, which may be shorter than the checked length; the returned
        // count tells how many bytes were written.
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);

        return secret.length;
    }

    protected SecretKey engineGenerateSecret(String algorithm)
        throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException
    {
        // The raw shared value becomes the key material for the named algorithm.
        byte[] secret = engineGenerateSecret();

        KeySpec spec;

        try {
            // DES and DESede have their own key specs
            if (algorithm.equals("DES")) {
                // DESKeySpec uses the first 8 bytes and DESedeKeySpec the first 24; a shorter
                // secret makes them throw InvalidKeyException.
                spec = new DESKeySpec(secret);
            }
            else if (algorithm.equals("DESede")) {
                spec = new DESedeKeySpec(secret);
            }
            else {
                spec = new SecretKeySpec(secret, algorithm);
            }

            // The factory comes from whichever provider serves the name; an unknown name raises
            // NoSuchAlgorithmException to the caller.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);

            return factory.generateSecret(spec);
        }
        catch (InvalidKeySpecException ex) {
            // A spec the factory rejects is reported as an invalid key.
            throw new InvalidKeyException(ex.toString());
        }
    }

    protected void engineInit(Key key,
                              AlgorithmParameterSpec params,
                              SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Only the spec's type is checked; the DH parameters actually used come from the private
        // key.
        if (!(params instanceof DHParameterSpec)) {
            throw new InvalidKeyException("Invalid AlgorithmParameterSpec type: " + params);
        }

        engineInit(key, random);
    }

    protected void engineInit(Key key, SecureRandom random)
        throws InvalidKeyException
    {
        if (!(key instanceof javax.crypto.interfaces.DHPrivateKey)) {
            throw new InvalidKeyException("Invalid key type: " + key);
        }

        // Translated before installing, so privKey is available for its parameters in later calls.
        privKey = IxvetroJCEKeyTranslator.jceDHPrivateKeyToIxvetro((javax.crypto.interfaces.DHPrivateKey)key);

        try {
            dh.setPrivateKey(privKey);
        }
        catch (com.ixvetro.crypto.InvalidKeyException e) {
            throw new InvalidKeyException(e.toString());
        }

        // A null SecureRandom selects the library's default random source.
        this.rbs = ((random == null) ? RandomBitsSource.getDefault() : new SRRandomBitsSource(random));

        // Set last, so a key rejected above leaves the flag unchanged.
        initialized = true;
    }
}
