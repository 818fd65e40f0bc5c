package com.ixvetro.jce.provider;

import com.ixvetro.crypto.DHParams;
import com.ixvetro.crypto.DHPrivateKey;
import com.ixvetro.crypto.DHPublicKey;
import com.ixvetro.crypto.DSAParams;
import com.ixvetro.crypto.DSAPrivateKey;
import com.ixvetro.crypto.DSAPublicKey;
import com.ixvetro.crypto.RSAPrivateKey;
import com.ixvetro.crypto.RSAPublicKey;
import com.ixvetro.jce.crypto.DHPrivateKeyImpl;
import com.ixvetro.jce.crypto.DHPublicKeyImpl;
import com.ixvetro.jce.crypto.DSAPrivateKeyImpl;
import com.ixvetro.jce.crypto.DSAPublicKeyImpl;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.RSAPrivateCrtKeyImpl;
import com.ixvetro.jce.crypto.RSAPrivateKeyImpl;
import com.ixvetro.jce.crypto.RSAPublicKeyImpl;
import com.ixvetro.utils.CryptoUtils;
import com.ixvetro.utils.UnsyncByteArrayInputStream;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * KeyFactorySpi that converts between JCE key specs and this provider's RSA, DSA and DH key
 * classes, using the com.ixvetro.crypto key objects underneath.
 */
public class IxvetroKeyFactorySpi extends KeyFactorySpi {

/**
 * Generates a <code>PrivateKey</code> object from the provided key
 * specification (key material).
 *
 * @param keySpec the specification (key material) of the private key.
 *
 * @return the private key.
 *
 * @exception InvalidKeySpecException if the given key specification
 * is inappropriate for this key factory to produce a private key.
 */
    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
	throws InvalidKeySpecException {

// First check if a PKCS8 spec has been suplied
	if (keySpec instanceof PKCS8EncodedKeySpec) {
	    // The PKCS8 bytes are parsed into a com.ixvetro.crypto private key and then wrapped in the
	    // matching JCE key class. Any parse IOException is reported as InvalidKeySpecException.
	    try {
		UnsyncByteArrayInputStream bis = new UnsyncByteArrayInputStream(((PKCS8EncodedKeySpec)keySpec).getEncoded());
		return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE(CryptoUtils.inputPrivateKey(bis));
	    }
	    catch (IOException e) {
		throw new InvalidKeySpecException("Couldn't input private key from spec: " + e.getMessage());
	    }
	}
	

// Otherwise must be the same class
	else if (keySpec instanceof RSAPrivateCrtKeySpec) {
	    RSAPrivateCrtKeySpec jceKey = (RSAPrivateCrtKeySpec)keySpec;
	    RSAPrivateKey privKey = new RSAPrivateKey (jceKey.getModulus(), jceKey.getPrivateExponent(), jceKey.getPublicExponent(), jceKey.getPrimeP(), jceKey.getPrimeQ(), jceKey.getPrimeExponentP(), jceKey.getPrimeExponentQ(), jceKey.getCrtCoefficient());
	    return new RSAPrivateCrtKeyImpl(privKey);
	}
	else if (keySpec instanceof RSAPrivateKeySpec) {
	    RSAPrivateKeySpec jceKey = (RSAPrivateKeySpec)keySpec;
	    RSAPrivateKey privKey = new RSAPrivateKey (jceKey.getModulus(), jceKey.getPrivateExponent());
	    return new RSAPrivateKeyImpl(privKey);
	}
	else if (keySpec instanceof DSAPrivateKeySpec) {
	    DSAPrivateKeySpec jceKey = (DSAPrivateKeySpec)keySpec;
	    DSAParams params = new DSAParams(jceKey.getP(), jceKey.getQ(), jceKey.getG());
	    DSAPrivateKey privKey = new DSAPrivateKey(jceKey.getX(), params);
	    return new DSAPrivateKeyImpl(privKey);
	}
	else if (keySpec instanceof DHPrivateKeySpec) {
	    DHPrivateKeySpec jceKey = (DHPrivateKeySpec)keySpec;
	    // The DH spec carries no q, so it is set to (p - 1) / 2 using integer division. For
	    // example, p = 23 gives q = 11.
	    DHParams params = new DHParams(jceKey.getP(), jceKey.getG(), jceKey.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));
	    DHPrivateKey privKey = new DHPrivateKey(jceKey.getX(), params);
	    return new DHPrivateKeyImpl(privKey);
	}

	else {
	    // A null keySpec fails here with a NullPointerException from getClass().
	    throw new InvalidKeySpecException("Unsupported KeySpec received: " + keySpec.getClass().getName());
	}

    }

/**
 * Generates a <code>PublicKey</code> object from the provided key
 * specification (key material).
 *
 * @param keySpec the specification (key material) of the public key.
 *
 * @return the public key.
 *
 * @exception InvalidKeySpecException if the given key specification
 * is inappropriate for this key factory to produce a public key.
 */

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
	throws InvalidKeySpecException {

// Check if KeySpec is X509
	if (keySpec instanceof X509EncodedKeySpec) {
	    // This branch handles SubjectPublicKeyInfo bytes read through CryptoUtils.inputSPKI.
	    try {
		UnsyncByteArrayInputStream bis = new UnsyncByteArrayInputStream(((X509EncodedKeySpec)keySpec).getEncoded());
		return IxvetroJCEKeyTranslator.ixvetroPublicKeyToJCE(CryptoUtils.inputSPKI(bis));
	    }
	    catch (IOException iox) {
		throw new InvalidKeySpecException("Couldn't input public key from spec: " + iox.toString());
	    }
	}

// Otherwise must be the same class
	else if (keySpec instanceof RSAPublicKeySpec) {
	    RSAPublicKeySpec jceKey = (RSAPublicKeySpec)keySpec;
	    RSAPublicKey pubKey = new RSAPublicKey (jceKey.getModulus(), jceKey.getPublicExponent());
	    return new RSAPublicKeyImpl(pubKey);
	}
	else if (keySpec instanceof DSAPublicKeySpec) {
	    DSAPublicKeySpec jceKey = (DSAPublicKeySpec)keySpec;
	    DSAParams params = new DSAParams(jceKey.getP(), jceKey.getQ(), jceKey.getG());
	    DSAPublicKey pubKey = new DSAPublicKey(jceKey.getY(), params);
	    return new DSAPublicKeyImpl(pubKey);
	}
	else if (keySpec instanceof DHPublicKeySpec) {
	    DHPublicKeySpec jceKey = (DHPublicKeySpec)keySpec;
	    // This derives q the same way as the private DH branch, q = (p - 1) / 2, so public and
	    // private keys built from the same p get the same DHParams.
	    DHParams params = new DHParams(jceKey.getP(), jceKey.getG(), jceKey.getP().subtract(BigInteger.ONE).divide(BigInteger.valueOf(2)));
	    DHPublicKey pubKey = new DHPublicKey(jceKey.getY(), params);
	    return new DHPublicKeyImpl(pubKey);
	}
	else {
	    throw new InvalidKeySpecException("Unsupported KeySpec received: " + keySpec.getClass().getName());
	}
    }

/**
 * Returns a specification (key material) of the given key object.
 * <code>keySpec</code> identifies the specification class in which
 * the key material should be returned. It could, for example, be
 * <code>DSAPublicKeySpec.class</code>, to indicate that the
 * key material should be returned in an instance of the
 * <code>DSAPublicKeySpec</code> class.
 *
 * @param key the key.
 *
 * @param keySpec the specification class in which
 * the key material should be returned.
 *
 * @return the underlying key specification (key material) in an instance
 * of the requested specification class.
 *
 * @exception InvalidKeySpecException if the requested key specification is
 * inappropriate for the given key, or the given key cannot be dealt with
 * (e.g., the given key has an unrecognized format).
 */

    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
	throws InvalidKeySpecException {	

	// The checks use isAssignableFrom, so asking for a supertype such as KeySpec.class matches the
	// first branch that fits. For an RSA or DSA private key that is PKCS8, not the
	// algorithm-specific spec. DH keys are never returned in encoded form here.
	if (keySpec.isAssignableFrom(PKCS8EncodedKeySpec.class) && ((key instanceof RSAPrivateCrtKey) || (key instanceof java.security.interfaces.DSAPrivateKey) || (key instanceof java.security.interfaces.RSAPrivateKey))) {
// Private keys that can be encoded in PKCS8
	    return new PKCS8EncodedKeySpec(key.getEncoded());
	}

// Check if user request a X509EncodedKeySpec specification
	if (keySpec.isAssignableFrom(X509EncodedKeySpec.class) && ((key instanceof java.security.interfaces.RSAPublicKey) || (key instanceof java.security.interfaces.DSAPublicKey))) {
	    // This covers only RSA and DSA public keys. A DH public key falls through to
	    // DHPublicKeySpec.
	    return new X509EncodedKeySpec(key.getEncoded());
	}

// Check if user request an RSAPublicKeySpec specification
	if (keySpec.isAssignableFrom(RSAPublicKeySpec.class) && (key instanceof java.security.interfaces.RSAPublicKey)) {
	    java.security.interfaces.RSAPublicKey k = (java.security.interfaces.RSAPublicKey)key;
	    return new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
	}

// RSAPrivateCrtKeySpec
	if (keySpec.isAssignableFrom(RSAPrivateCrtKeySpec.class) && (key instanceof RSAPrivateCrtKey)) {
	    // This test must stay ahead of the plain RSAPrivateKeySpec branch. Otherwise a request for
	    // RSAPrivateCrtKeySpec on a CRT key would still succeed, but a request for
	    // RSAPrivateKeySpec.class would also match this branch first.
	    RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
	    return new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
	}

// RSAPrivateKeySpec
	if (keySpec.isAssignableFrom(RSAPrivateKeySpec.class) && (key instanceof java.security.interfaces.RSAPrivateKey)) {
	    java.security.interfaces.RSAPrivateKey k = (java.security.interfaces.RSAPrivateKey)key;
	    return new RSAPrivateKeySpec(k.getModulus(), k.getPrivateExponent());
	}

// DSA (public)
	if (keySpec.isAssignableFrom(DSAPublicKeySpec.class) && (key instanceof java.security.interfaces.DSAPublicKey)) {
	    java.security.interfaces.DSAParams params = ((java.security.interfaces.DSAPublicKey)key).getParams();
	    return new DSAPublicKeySpec(((java.security.interfaces.DSAPublicKey)key).getY(),
	    params.getP(),
	    params.getQ(),
	    params.getG());
	}

// DSA (private)
	if (keySpec.isAssignableFrom(DSAPrivateKeySpec.class) && (key instanceof java.security.interfaces.DSAPrivateKey)) {
	    java.security.interfaces.DSAParams params = ((java.security.interfaces.DSAPrivateKey)key).getParams();
	    return new DSAPrivateKeySpec(((java.security.interfaces.DSAPrivateKey)key).getX(),
	    params.getP(),
	    params.getQ(),
	    params.getG());
	}

// DH (public)
	if (keySpec.isAssignableFrom(DHPublicKeySpec.class) && (key instanceof javax.crypto.interfaces.DHPublicKey)) {
	    // The DH spec output drops q and the private-value length. Regenerating a key from it
	    // derives q again as (p - 1) / 2.
	    DHParameterSpec params = ((javax.crypto.interfaces.DHPublicKey)key).getParams();
	    return new DHPublicKeySpec(((javax.crypto.interfaces.DHPublicKey)key).getY(),
	    params.getP(),
	    params.getG());
	}

// DH (private)
	if (keySpec.isAssignableFrom(DHPrivateKeySpec.class) && (key instanceof javax.crypto.interfaces.DHPrivateKey)) {
	    DHParameterSpec params = ((javax.crypto.interfaces.DHPrivateKey)key).getParams();
	    return new DHPrivateKeySpec(((javax.crypto.interfaces.DHPrivateKey)key).getX(),
	    params.getP(),
	    params.getG());
	}

	// This is reached when the requested spec class and the key type do not match, for example
	// asking for DSAPublicKeySpec with an RSA key.
	throw new InvalidKeySpecException("Inconsistent parameters: keySpec=" + keySpec.getName() + ", key=" + key);

    }

/**
 * Translates a key object, whose provider may be unknown or potentially
 * untrusted, into a corresponding key object of this key factory.
 *
 * @param key the key whose provider is unknown or untrusted.
 *
 * @return the translated key.
 *
 * @exception InvalidKeyException if the given key cannot be processed
 * by this key factory.
 */

    protected Key engineTranslateKey(Key key) throws InvalidKeyException {

	// Keys already of these implementation classes are returned unchanged. RSAPrivateKeyImpl is
	// not in this list, so non-CRT RSA private keys are always re-translated.
	if (!((key instanceof RSAPrivateCrtKeyImpl) ||
	      (key instanceof RSAPublicKeyImpl) ||
	      (key instanceof DSAPrivateKeyImpl) ||
	      (key instanceof DSAPublicKeyImpl) ||
	      (key instanceof DHPrivateKeyImpl) ||
	      (key instanceof DHPublicKeyImpl))) {
// Now check which type of key is this
	    if (key instanceof java.security.interfaces.RSAPrivateKey) {
		return IxvetroJCEKeyTranslator.jceRSAPrivateKeyToIxvetroJCE((java.security.interfaces.RSAPrivateKey)key);
	    }
	    else if (key instanceof java.security.interfaces.RSAPublicKey)
		return IxvetroJCEKeyTranslator.jceRSAPublicKeyToIxvetroJCE((java.security.interfaces.RSAPublicKey)key);
	    else if (key instanceof java.security.interfaces.DSAPrivateKey)
		return IxvetroJCEKeyTranslator.jceDSAPrivateKeyToIxvetroJCE((java.security.interfaces.DSAPrivateKey)key);
	    else if (key instanceof java.security.interfaces.DSAPublicKey)
		return IxvetroJCEKeyTranslator.jceDSAPublicKeyToIxvetroJCE((java.security.interfaces.DSAPublicKey)key);
	    else if (key instanceof javax.crypto.interfaces.DHPrivateKey)
		return IxvetroJCEKeyTranslator.jceDHPrivateKeyToIxvetroJCE((javax.crypto.interfaces.DHPrivateKey)key);
	    else if (key instanceof javax.crypto.interfaces.DHPublicKey)
		return IxvetroJCEKeyTranslator.jceDHPublicKeyToIxvetroJCE((javax.crypto.interfaces.DHPublicKey)key);
	    else
		throw new InvalidKeyException("Key was neither a java.security.interfaces.RSA nor a java.security.interfaces.DSA key nor a javax.crypto.interfaces.DH key");

	} else {
	    return(key);
	}
	
    }

   }
