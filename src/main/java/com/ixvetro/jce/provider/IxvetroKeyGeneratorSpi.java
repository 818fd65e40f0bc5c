package com.ixvetro.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public abstract class IxvetroKeyGeneratorSpi extends KeyGeneratorSpi {

    static {
        // This static block runs JCEVerifier.performAuthentication once when the class loads,
        // before any generator exists.
        JCEVerifier.performAuthentication();
    }

    protected com.ixvetro.crypto.SymmetricKeyGenerator skg;
    protected String algName; // For use by the SecretKeyImpl wrapper
    protected boolean initialized = false;
    /**
     * A length of -1 means the underlying generator's default key length is used.
     */
    protected int length;
    protected com.ixvetro.crypto.RandomBitsSource random = null;

    protected IxvetroKeyGeneratorSpi (com.ixvetro.crypto.SymmetricKeyGenerator skg, String algName) {
	this.skg = skg;
	this.algName = algName;
    }

/**
 * Initializes the key generator with the default key length.
 *
 * @param random the source of randomness for this generator.
 */

 
    public void engineInit(SecureRandom random) {
	// A null SecureRandom selects the default RandomBitsSource. Otherwise the caller's
	// SecureRandom is wrapped.
	this.random = (random == null) ? com.ixvetro.crypto.RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
	// Reset to -1 so that a keysize from an earlier engineInit(int, ...) call is not kept.
	this.length = -1;
	initialized = true;
    }

/**
 * Initializes the key generator for the given key size.
 *
 * @param keysize the keysize. This is an algorithm-specific metric,
 * specified in number of bits.
 * @param random the source of randomness for this generator.
 */
 
    public void engineInit(int keysize, SecureRandom random) {
	this.random = (random == null) ? com.ixvetro.crypto.RandomBitsSource.getDefault() : new SRRandomBitsSource(random);
	this.length = keysize;
	initialized = true;
    }

/**
 * Not supported.
 *
 * @param params the key generation parameters.
 * @param random the source of randomness for this generator.
 *
 * @exception InvalidAlgorithmParameterException always.
 */

    public void engineInit(AlgorithmParameterSpec params, SecureRandom random)
	throws InvalidAlgorithmParameterException {
	// Only the default length and an explicit keysize are supported. Any parameter spec is
	// rejected.
	throw new InvalidAlgorithmParameterException("Method not supported");
    }

// Generation operation
/** 
 * Generates a secret key.
 *
 * @return the new key.
 */
    public SecretKey engineGenerateKey() {

	// If the generator was never initialised, random is still null, so the default-length,
	// no-source generateKey() call is used.
	if (!initialized) length = -1;

	// The four branches choose the skg.generateKey overload according to whether a random source
	// and an explicit length are set.
	if (random == null) {
	    if (length < 0) {
	        return(new com.ixvetro.jce.crypto.SecretKeyImpl(skg.generateKey(), algName));
	    } else {
	        return(new com.ixvetro.jce.crypto.SecretKeyImpl(skg.generateKey(length), algName));
	    }

	} else {
	    if (length < 0) {
	        return(new com.ixvetro.jce.crypto.SecretKeyImpl(skg.generateKey(random), algName));
	    } else {
	        return(new com.ixvetro.jce.crypto.SecretKeyImpl(skg.generateKey(random, length), algName));
	    }
	}

    }

}
