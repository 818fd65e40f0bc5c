package com.ixvetro.jce.provider;

import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/** JCE Key Pair Generator backed by a Ixvetro key pair generator. This class automates the translation
 * of Ixvetro public and private keys to the corresponding java.security.PublicKey and java.security.PrivateKey classes.
 */

public abstract class IxvetroKeyPairGeneratorSpi extends KeyPairGeneratorSpi{

    protected com.ixvetro.crypto.KeyPairGenerator kpg;
    protected boolean initialized = false;

/** Creates a generator wrapping the given Ixvetro key pair generator.
 * @param  kpg Ixvetro Key Pair Generator.
 */
    IxvetroKeyPairGeneratorSpi(com.ixvetro.crypto.KeyPairGenerator kpg) {
	this.kpg = kpg;
    }

/**
 * Initializes the Key Pair Generator.
 *
 * @param keysize the keysize. This is an algorithm-specific metric,
 * specified in number of bits.
 * @param random the random bits source to use to generate the key.
 */
    public void initialize(int keysize, SecureRandom random) {
	// A null SecureRandom falls back to the default RandomBitsSource.
	kpg.initialize(keysize, (random==null) ? com.ixvetro.crypto.RandomBitsSource.getDefault() : new SRRandomBitsSource(random));
	initialized = true;
    }

/**
 * This throws the unchecked UnsupportedOperationException, not the declared
 * InvalidAlgorithmParameterException.
 */
public void initialize(AlgorithmParameterSpec p, SecureRandom random) throws InvalidAlgorithmParameterException {
    throw new UnsupportedOperationException("initialize() method not supported");
}

/**
 * Generates a KeyPair.
 *
 * @return the newly generated KeyPair
 */
    public KeyPair generateKeyPair() {
// Use the default key size if not initialized
	if (!initialized) this.initialize(1024, null);
// Generate raw key pair
	com.ixvetro.crypto.KeyPair ixvetroKP = kpg.generateKeyPair();
// Conversion to JCE
	com.ixvetro.crypto.PublicKey ixvetroPubKey = ixvetroKP.getPublic();
	com.ixvetro.crypto.PrivateKey ixvetroPrivKey = ixvetroKP.getPrivate();
	
	// Both halves are converted separately into this provider's JCE key classes.
	java.security.PublicKey pubKey = IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(ixvetroPubKey);
        java.security.PrivateKey privKey = IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(ixvetroPrivKey);
	
	return(new KeyPair(pubKey, privKey));

    }
}
