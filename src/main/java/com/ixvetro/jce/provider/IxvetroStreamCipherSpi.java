/*
 * Adapts a cipher from the com.ixvetro.crypto library to the JCE CipherSpi contract as a stream
 * cipher with no mode, padding or IV. Each init call checks the operation mode and the key, then
 * builds or re-keys one shared cipher instance, and records opMode and the initialized flag that
 * every later call checks. Update and doFinal both send input straight through that cipher with no
 * buffering. Wrap and unwrap convert JCE keys to and from the library's key types and only run
 * after an init in the matching mode.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.AlgorithmIdentifierException;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Padding;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public abstract class IxvetroStreamCipherSpi extends CipherSpi {

    static {
        // Runs once when the class is loaded, before any instance exists.
        JCEVerifier.performAuthentication ();
    }

    protected Cipher cipher;
    protected AlgorithmIdentifier algID;
    protected int mode = 0;
    private Padding.ID padding = Padding.NONE;
    private int opMode;
    protected RandomBitsSource random;
    private byte[] buffer;
    private int bufferPos;
    private boolean initialized = false;

    /**
     * Subclasses pass the algorithm identifier that every later initialize uses to build or re-key
     * the cipher.
     */
    IxvetroStreamCipherSpi (AlgorithmIdentifier algID)
    {
        this.algID = algID;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException
    {
        // Only "ECB", in any case, is accepted, and the call changes no state.
        if (!mode.equalsIgnoreCase("ECB"))
            throw new NoSuchAlgorithmException (mode + " not supported");
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException
    {
        if (!padding.equalsIgnoreCase("NoPadding"))
            throw new NoSuchPaddingException ("Padding not supported: " + padding);
    }

    protected void engineInit( int opMode, Key key, SecureRandom random )
    throws InvalidKeyException
    {
        // A null SecureRandom falls back to the library's default bits source.
        this.random = (random != null) ? new SRRandomBitsSource (random) :
        RandomBitsSource.getDefault ();
        initialize (opMode, key);
    }

    protected void engineInit( int opMode, Key key,
        AlgorithmParameterSpec paramSpec, SecureRandom random )
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {  
        // Unlike the three-argument init, a null SecureRandom leaves random null here.
        this.random = (random != null) ? new SRRandomBitsSource (random) : null;
        initialize (opMode, key);
    }
    
    protected void engineInit( int opMode, Key key,
        AlgorithmParameters params, SecureRandom random )
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {  
        // The AlgorithmParameters are not read; they are passed on as a null spec.
        engineInit(opMode, key, (AlgorithmParameterSpec) null, random);
    }

    private void initialize (int opMode, Key key) throws InvalidKeyException
    {
        // Any other mode is rejected with IllegalStateException, not InvalidParameterException.
        if ( opMode != javax.crypto.Cipher.ENCRYPT_MODE &&
            opMode != javax.crypto.Cipher.DECRYPT_MODE &&
            opMode != javax.crypto.Cipher.WRAP_MODE &&
            opMode != javax.crypto.Cipher.UNWRAP_MODE )
            throw new IllegalStateException ("Mode not supported: " +
                opMode);
                
        // The key must be a SecretKey, because the RAW branch casts it; a RAW key of another type
        // fails with ClassCastException.
        if (key.getFormat().equalsIgnoreCase ("RAW"))
        {
            try { 
                // The first init creates the cipher, and later inits re-key the same instance.
                if (cipher == null)
		            cipher = com.ixvetro.crypto.Cipher.getInstance 
                        (this.algID, 
			                IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro 
                            ((SecretKey) key));
		        else
		            cipher.initialize (this.algID,
			                IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro 
                                ((SecretKey) key));

            }
            catch (com.ixvetro.crypto.InvalidKeyException ike)
            {
	            // Each library exception is rethrown as InvalidKeyException with only its message
	            // kept.
	            throw new InvalidKeyException (ike.getMessage ());
            }
            catch (AlgorithmIdentifierException aie)
            {
	            throw new InvalidKeyException (aie.getMessage ());
            }
            catch (CipherException ce)
            {
	            throw new InvalidKeyException (ce.getMessage ());
            }
            
            // opMode and initialized are set only after the cipher was built or re-keyed without
            // an exception.
            this.opMode = opMode;
            initialized = true;
        }
        else
            throw new InvalidKeyException ("can't initialize with key format '" + 
                    key.getFormat () + "' (supports RAW only)");    
    }

    protected int engineGetBlockSize() 
    {
        // Input is handled byte by byte, so callers need no block alignment.
        return 1;
    }

    protected int engineGetOutputSize( int inputLen ) 
    {
        // Output is always exactly as long as the input, for example 10 bytes in, 10 bytes out.
        return inputLen;
    }

    protected byte[] engineGetIV() 
    {
        // No IV is used, so there is none to return.
        return null;
    }

    protected AlgorithmParameters engineGetParameters() 
    {
        return null;
    }

    protected byte[] engineUpdate( byte[] input, int offset, int len )
    {
        try {
            // Each update is passed straight to doFinal, so the cipher's key stream state alone
            // carries over between calls.
            return engineDoFinal (input, offset, len);
        }
        catch (IllegalBlockSizeException e) {
            // engineUpdate cannot declare these checked exceptions, so they are wrapped in
            // unchecked ones.
            throw new RuntimeException (e.toString ());
        }
        catch (BadPaddingException e) {
            throw new RuntimeException (e.toString ());
        }
    }

    protected int engineUpdate( byte[] input, int inputOffset, int inputLen,
            byte[] output, int outputOffset )
            throws ShortBufferException
    {
    
        try {
            return engineDoFinal (input, inputOffset, inputLen,
                output, outputOffset);
        }
        catch (IllegalBlockSizeException e) {
            throw new RuntimeException (e.toString ());
        }
        catch (BadPaddingException e) {
            throw new RuntimeException (e.toString ());
        }
    }

    protected byte[] engineDoFinal( byte[] input, int offset, int inputLen )
        throws IllegalBlockSizeException,
        BadPaddingException
    {
        if (!initialized)
            throw new IllegalStateException ("Cipher not initialized");
        try {
            // encrypt is called whatever opMode is, so decryption goes through the same call.
            return cipher.encrypt (input, offset, inputLen);
        }
        catch (CipherException e) {
            // CipherException is not declared here, so it is wrapped in a RuntimeException.
            throw new RuntimeException (e.toString ());
        }
    }

    protected int engineDoFinal( byte[] input, int inputOffset,
            int inputLen, byte[] output, int outputOffset )
            throws ShortBufferException,
            IllegalBlockSizeException,
            BadPaddingException
    {
        // The room is checked before the input goes through the cipher, whose output is as long
        // as its input, so after a ShortBufferException the key stream has not moved on.
        if ((output.length - outputOffset) < inputLen)
            throw new ShortBufferException ("The output buffer is too small");
      
        byte[] res = engineDoFinal (input, inputOffset, inputLen);
      
          // Copies the whole result, whose length equals inputLen, and returns that count.
          System.arraycopy (res, 0, output, outputOffset, res.length);        
          return res.length;
    }
        
    protected byte[] engineWrap( Key key )
        throws IllegalBlockSizeException,
        InvalidKeyException
    {
        if (!initialized)
            throw new IllegalStateException ("Cipher not initialized");
        // Only WRAP_MODE gets past these checks.
        if (opMode == javax.crypto.Cipher.ENCRYPT_MODE || opMode == javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException 
            ("Illegal use: cipher initialized for encryption/decryption only");
        else
            if (opMode == javax.crypto.Cipher.UNWRAP_MODE)
        	    throw new IllegalStateException 
                    ("Illegal use: cipher initialized for wrapping only");
    
        if (!(key instanceof PrivateKey) && !(key instanceof SecretKey))
            throw new InvalidKeyException ("The key to be wrapped is not a "
                + "private key nor a secret key");
    
        try {
            // A key that is both a PrivateKey and a SecretKey is wrapped as a private key, since
            // that test comes first.
            if (key instanceof PrivateKey)
                return cipher.wrapKey
                    (IxvetroJCEKeyTranslator.jcePrivateKeyToIxvetro 
                        ((PrivateKey) key));        
            else 
                if (key instanceof SecretKey)
                    return cipher.wrapKey 
                        (IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro 
                        ((SecretKey) key));        
                else
                    throw new InvalidKeyException ("The key to be wrapped is not a "
                        + "private key nor a secret key");
        } catch (CipherException ex) {
            // Cipher failures while wrapping are reported as InvalidKeyException.
            throw new InvalidKeyException (ex.toString ());
        }
    }

    protected Key engineUnwrap( byte[] wrappedKey,
        String wrappedKeyAlgorithm,
        int wrappedKeyType)
        throws InvalidKeyException,
        NoSuchAlgorithmException
    {
        if (!initialized)
            throw new IllegalStateException ("Cipher not initialized");
        // Only UNWRAP_MODE gets past these checks.
        if (opMode == javax.crypto.Cipher.ENCRYPT_MODE || opMode == javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException 
                ("Illegal use: cipher initialized for encryption/decryption only");
        else
            if (opMode == javax.crypto.Cipher.WRAP_MODE)
                throw new IllegalStateException 
                    ("Illegal use: cipher initialized for unwrapping only");
                    
        try {
            // For a private key, wrappedKeyAlgorithm is not used; the unwrapped library key is
            // converted back to a JCE key.
            if (wrappedKeyType == javax.crypto.Cipher.PRIVATE_KEY) {
                com.ixvetro.crypto.PrivateKey privKey = 
                    cipher.unwrapPrivateKey (wrappedKey);
                return IxvetroJCEKeyTranslator.ixvetroPrivateKeyToJCE (privKey);
            } else
                if (wrappedKeyType == javax.crypto.Cipher.SECRET_KEY) {
                    // For a secret key, the algorithm name is turned into an OID so that the
                    // unwrapped key gets an algorithm identifier.
                    SymmetricKey symKey = cipher.unwrapSymmetricKey (wrappedKey,
                        new AlgorithmIdentifier (IxvetroAlgorithmParametersSpi.stringToOid (wrappedKeyAlgorithm)));
                    return new SecretKeyImpl (symKey);
                } else
                    throw new InvalidKeyException ("The key to be wrapped is not a "
                    + "private key nor a secret key");
        } catch (CipherException ex) {
            throw new InvalidKeyException (ex.toString ());
        }
    }

    /**
     * A null key or one not in RAW format is rejected before the cast to SecretKey.
     */
    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        if (key == null || !("RAW".equals(key.getFormat()))) {
            throw new InvalidKeyException ("Key is not in a valid format");
        }
        // The library key size is multiplied by 8, so a key of size 16 gives 128.
        return com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro 
                ((SecretKey) key).keySize () * 8;
    }                
}
