package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.MAC;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

  /**
   * A MacSpi over a com.ixvetro.crypto MAC. After engineDoFinal or engineReset it takes a new
   * message under the same key.
   */
  abstract public class IxvetroMacSpi extends MacSpi {

    static {
	// This authentication runs once, at class load.
	JCEVerifier.performAuthentication();
    }

    private AlgorithmIdentifier algID;
    private MAC mac;
    private boolean initialized;
    private byte[] sigBytes;


    protected IxvetroMacSpi(AlgorithmIdentifier algID_in) {
	algID = algID_in;
        initialized = false;
    }


    /**
     * Initialise this MAC with the given key and algorithm
     * parameters.
     * 
     * @param key the key.
     * @param params the algorithm parameters.
     *  
     * @exception InvalidKeyException if the given key is
     *              inappropriate for initializing this MAC.
     * @exception InvalidAlgorithmParameterException if the given algorithm
     *              parameters are inappropriate for this MAC.
     */
    protected void engineInit(Key key, AlgorithmParameterSpec params) 
	throws InvalidKeyException, InvalidAlgorithmParameterException {

	if (!(key instanceof SecretKey)) {
	    throw new InvalidKeyException("The key is not a secret key");
	}
		
	try {
	    if (mac == null) {
		// The first init creates the MAC. Later inits reinitialise the same instance with the new
		// key.
		mac = MAC.getInstance(algID, IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
	    }
	    else {
		mac.initialize(algID, IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey)key));
	    }
	}
	catch (AlgorithmIdentifierException e) {
        // An AlgorithmIdentifierException is reported as InvalidKeyException, as MacSpi.engineInit
        // has no other fitting checked exception.
        throw new InvalidKeyException(e.toString());
	}
        initialized = true;
    }


    /**
     * Reset this MAC: the data given so far is dropped and the key kept.
     */
    protected void engineReset() {
	if (initialized) {	
	    mac.reset();
	}
    }

    /**
     * Add the given byte to this MAC.
     */
    protected void engineUpdate(byte b) {
	if (!initialized) {
	    throw new IllegalStateException("MAC not initialized");
	}
	mac.update(b);
    }

    /**
     * Add the first <code>len</code> bytes from <code>buffer</code>,
     * starting from <code>offset</code> to this MAC.
     *
     * @param input the input byte array.
     * @param offset the offset to start from in the array.
     * @param len the number of bytes to use, starting at offset.
     */
    protected void engineUpdate(byte[] input, int offset, int len) {
	if (!initialized) {
	    throw new IllegalStateException("MAC not initialized");
	}
	mac.update(input, offset, len);
    }

    /**
     * Finish the MAC; a new message under the same key may follow.
     *  
     * @return the computed MAC.
     */
    protected byte[] engineDoFinal() {
	if (!initialized) {
	    throw new IllegalStateException("MAC not initialized");
	}
	return (mac.computeMAC());
    }
}
