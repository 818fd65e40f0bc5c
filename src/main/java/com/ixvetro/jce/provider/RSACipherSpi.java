/*
 * Adapts the library's RSA engine to the javax.crypto CipherSpi contract, so RSA can be used
 * through javax.crypto.Cipher. The padding set by engineSetPadding decides the path. With PKCS#1
 * or OAEP padding a library Cipher object does the work; with no padding a bare RSA object applies
 * the raw operation. initialize translates the JCE key, prepares whichever engine is needed and
 * sizes a one-block buffer; engineUpdate only collects bytes and processData runs the single RSA
 * operation at doFinal. Padding must be chosen before init, since initialize reads algID and
 * doPadding, and wrap and unwrap reuse the padded Cipher.
 */
package com.ixvetro.jce.provider;

import com.ixvetro.crypto.AlgID;
import com.ixvetro.crypto.AlgorithmIdentifier;
import com.ixvetro.crypto.Cipher;
import com.ixvetro.crypto.CipherException;
import com.ixvetro.crypto.Key;
import com.ixvetro.crypto.PrivateKey;
import com.ixvetro.crypto.PublicKey;
import com.ixvetro.crypto.RSA;
import com.ixvetro.crypto.RSAKey;
import com.ixvetro.crypto.RandomBitsSource;
import com.ixvetro.crypto.SymmetricKey;
import com.ixvetro.jce.crypto.IxvetroJCEKeyTranslator;
import com.ixvetro.jce.crypto.SecretKeyImpl;
import com.ixvetro.utils.OIDManager;
import com.ixvetro.utils.Utils;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

public class RSACipherSpi extends CipherSpi {
    
    /**
     * Raw RSA engine for the unpadded path, created on the first such init and reused after that.
     */
    private RSA rsa;
    /**
     * OID handed to the library Cipher; rsaEncryption serves both PKCS#1 and NoPadding, and only
     * OAEP switches it.
     */
    private AlgorithmIdentifier algID = AlgID.rsaEncryption;
    /**
     * Translated key from the last init; its bit length sizes the buffer and the reported output
     * size.
     */
    private Key ixvetroKey;
    private SecureRandom random;
    /**
     * Mode of the last init; the padded path encrypts only for ENCRYPT_MODE and decrypts in every
     * other mode.
     */
    private int opMode;
    private boolean initialized = false;
    /**
     * False by default, so a cipher whose padding was never set takes the raw RSA path.
     */
    private boolean doPadding;
    
    /**
     * Collects the message between init and doFinal; pos counts the bytes offered, which may
     * exceed buffer.length.
     */
    private byte buffer[];
    private int pos;
    
    static {
        // Runs once when the class is loaded, before any instance can exist.
        JCEVerifier.performAuthentication();
    }
    
    public RSACipherSpi() {        
    }
        
    protected void engineSetMode(String mode) 
        throws NoSuchAlgorithmException
    {
        // Only ECB or NONE is accepted, and neither changes any state, because the engine works on
        // a single block.
        if (!mode.equalsIgnoreCase("ECB") && !mode.equalsIgnoreCase("NONE"))
            throw new NoSuchAlgorithmException("Mode "+mode+" not supported");
    }
    
                                              
    protected void engineSetPadding(String padding) 
        throws NoSuchPaddingException
    {
        // Several spellings of PKCS#1 v1.5 are accepted, and each of them selects rsaEncryption
        // with padding.
        if (padding.equalsIgnoreCase("PKCS1Padding") ||
            padding.equalsIgnoreCase("PKCS1") ||
            padding.equalsIgnoreCase("PKCS#1") ||
            padding.equalsIgnoreCase("PKCS#1.5") ||
            padding.equalsIgnoreCase("PKCSv1.5") ||
            padding.equalsIgnoreCase("PKCS#1.5Padding") ||
            padding.equalsIgnoreCase("PKCSv1.5Padding")) {
            algID = AlgID.rsaEncryption;
            doPadding = true;
        } else if (padding.equalsIgnoreCase("OAEPPadding") || padding.equalsIgnoreCase("OAEPEncoding")) {
            algID = AlgID.rsaWithOAEPEncoding;
            doPadding = true;
            // Ensures the OID manager holds class mappings for the OAEP OID before init asks for a
            // Cipher by that OID.
            checkRSAMapping(algID);
        } else if (padding.equalsIgnoreCase("NOPADDING") || padding.equalsIgnoreCase("NO_PADDING")){
            algID = AlgID.rsaEncryption;
            doPadding = false;
        } else 
            throw new NoSuchPaddingException("Padding "+padding+" not supported");
    }
    
    protected int engineGetBlockSize() {
        // Before a padded init there is no cipher, so the block size comes from the algorithm OID.
        // Without a padding set, algID is that of NoPadding.
        if (cipher==null) {
            try {
                return IxvetroAlgorithmParametersSpi.getBlockSize(algID.getOID());
            } catch (NoSuchAlgorithmException ex) {
                throw new RuntimeException(ex.toString());
            }
        } else
        return cipher.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
        if (ixvetroKey!=null) {
            // Rounds the modulus bit length up to whole bytes: 1023 bits gives 127+1 = 128 and
            // 2048 bits gives 256. inputLen plays no part.
            int len = ixvetroKey.getBitLength();
            if (len%8 != 0)
                return len/8+1;
            else
                return len/8;
        } else 
            throw new IllegalStateException("Cipher not initialized");
    }
    
    /**
     * No IV or parameters are kept, so both getters return null.
     */
    protected byte[] engineGetIV() {
        return null;
    }
    
    protected AlgorithmParameters engineGetParameters() {        
        return null;
    }
        
    protected void engineInit(int opMode, java.security.Key key, SecureRandom random)
        throws InvalidKeyException
    {
        initialize(opMode, key, random);
    }
    
    /**
     * Any parameter spec or AlgorithmParameters are ignored; all three init forms share
     * initialize.
     */
    protected void engineInit(int opMode, java.security.Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidKeyException,
        InvalidAlgorithmParameterException
    {
        initialize(opMode, key, random);     
    }
    
    protected void engineInit(int opMode, java.security.Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException,
        InvalidAlgorithmParameterException
    {
        initialize(opMode, key, random);
    }
    
    private void initialize(int opMode, java.security.Key key, SecureRandom random)
        throws InvalidKeyException
    {
        // WRAP and UNWRAP pass this check too, for engineWrap and engineUnwrap.
        if (opMode != javax.crypto.Cipher.ENCRYPT_MODE && opMode != javax.crypto.Cipher.DECRYPT_MODE
            && opMode != javax.crypto.Cipher.WRAP_MODE && opMode != javax.crypto.Cipher.UNWRAP_MODE)
            throw new IllegalStateException("Invalid operation mode: "+opMode);     
        this.opMode = opMode;
        // In the raw path opMode is never consulted, so the key type alone decides which RSA
        // operation runs.
        if (key instanceof RSAPublicKey) 
            ixvetroKey = IxvetroJCEKeyTranslator.jceRSAPublicKeyToIxvetro((RSAPublicKey) key);                    
        else if (key instanceof RSAPrivateKey)
            ixvetroKey = IxvetroJCEKeyTranslator.jceRSAPrivateKeyToIxvetro((RSAPrivateKey) key);
        else
            throw new InvalidKeyException("Not an RSA public or private key");
        try {
            if (doPadding) {
                // The library Cipher is built on the first padded init and re-initialised after
                // that. A null SecureRandom falls back to the library default source; otherwise it
                // is adapted by SRRandomBitsSource.
                if (cipher==null)
                    cipher = com.ixvetro.crypto.Cipher.getInstance(algID, ixvetroKey,
                                                                 random==null?RandomBitsSource.getDefault():new SRRandomBitsSource(random));
                else
                    cipher.initialize(algID, ixvetroKey,
                                      random==null?RandomBitsSource.getDefault():new SRRandomBitsSource(random));
            } else {
                if (rsa==null)
                    rsa = new RSA();
                rsa.setKey((RSAKey) ixvetroKey);
            }
        } catch (Exception e) {
            // Any setup failure, a failed cast included, surfaces as InvalidKeyException carrying
            // the original message.
            throw new InvalidKeyException(e.getMessage());
        }
        // The buffer holds exactly one modulus-sized block. Input beyond it is only counted, and
        // doFinal then throws IllegalBlockSizeException.
        buffer = new byte[engineGetOutputSize(0)];
        // Resetting pos discards any partly collected message when the engine is re-initialised.
        pos = 0;
        initialized=true;       
    }
    
    protected byte[] engineUpdate(byte[] input, int offset, int inputLen) {
        // buffer input; the encrypt/decrypt happens at doFinal
        
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");
        
        if (pos + inputLen <= buffer.length)
            System.arraycopy(input, offset, buffer, pos, inputLen);
        pos += inputLen;
        return null;
    }
    
    /**
     * Writes nothing and always returns 0, since no output is produced until doFinal.
     */
    protected int engineUpdate(byte[] input, int inputOffset, int inputLen,
                               byte[] output, int outputOffset) 
        throws ShortBufferException 
    {
        engineUpdate(input, inputOffset, inputLen);
        return 0;
    }
    
    protected byte[] engineDoFinal(byte[] input, int offset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return processData(input, offset, inputLen);
    }
    
    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen,
                                byte[] output, int outputOffset) 
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException        
    {
        // The room for one modulus-sized block is checked before the input is processed.
        if (output.length - outputOffset < engineGetOutputSize(inputLen))
            throw new ShortBufferException("The output buffer is too small");
        byte[] result = processData(input, inputOffset, inputLen);
        // result may be shorter than the room checked, for example after a padded decrypt; the
        // returned count tells how many bytes were written.
        System.arraycopy(result, 0, output, outputOffset, result.length);
        return result.length;
    }

    private byte[] processData(byte[] input, int inputOffset, int inputLen)
        throws IllegalBlockSizeException, BadPaddingException
    {
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");
        
        // A zero-length final chunk skips update, but data already buffered is still processed.
        if (inputLen>0)
            engineUpdate(input, inputOffset, inputLen);
        // A pos past the buffer means more than one block was offered, for example 300 bytes to a
        // 256-byte buffer.
        if (pos > buffer.length)
            throw new IllegalBlockSizeException("Data must not be longer than "+buffer.length+" bytes");
        // Only the pos bytes received are copied, so a short message does not pick up zeros from
        // the tail of the buffer.
        byte temp[] = new byte[pos];
        System.arraycopy(buffer, 0, temp, 0, pos);
        // The message is taken, so the engine takes a new one under the same key after this call.
        pos = 0;
        byte result[] = null;
        if (doPadding) {
            if (opMode == javax.crypto.Cipher.ENCRYPT_MODE) {                
                try {
                    result = cipher.encrypt(temp);
                } catch (CipherException e) {
                    // Encrypt failures are reported as block-size errors, and decrypt failures
                    // below as padding errors.
                    throw new IllegalBlockSizeException(e.getMessage());
                }
            } else {                
                try {
                    result = cipher.decrypt(temp);
                } catch (CipherException e) {
                    throw new BadPaddingException(e.getMessage());
                }
            }
        } else {
            // The input is read as an unsigned big-endian integer; the result is left-padded with
            // zeros to the modulus length.
            byte[] value = Utils.toByteArray(rsa.performOp(new BigInteger(1, temp)));
            // For a 256-byte modulus and a 255-byte value, the value lands at offset 1 behind one
            // zero byte.
            result = new byte[buffer.length];
            System.arraycopy(value, 0, result, result.length - value.length, value.length);
        }        
        return result;
    }  
    
    
    /**
     * Needs an init in WRAP_MODE; the secret key is translated and wrapped by the padded library
     * Cipher.
     */
    protected byte[] engineWrap(java.security.Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");
        // The mode checks come before the key-type check, so a wrongly initialised engine fails
        // with IllegalStateException whatever key is passed.
        if (opMode==javax.crypto.Cipher.ENCRYPT_MODE || opMode==javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for encryption/decryption only");
        if (opMode==javax.crypto.Cipher.UNWRAP_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for wrapping only");
        
        if (!(key instanceof SecretKey)) {
            throw new InvalidKeyException("Engine can only accept SecretKey implementations for wrapping");
        } else {
            try {                
                return cipher.wrapKey(IxvetroJCEKeyTranslator.jceSecretKeyToIxvetro((SecretKey) key));                
            } catch (CipherException e) {
                throw new InvalidKeyException(e.toString());
            }
        }
    }
    
    /**
     * Needs an init in UNWRAP_MODE; the algorithm name is mapped to an OID for the library, and
     * the recovered key is returned as a SecretKeyImpl.
     */
    protected java.security.Key engineUnwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,  int wrappedKeyType)
        throws InvalidKeyException, NoSuchAlgorithmException        
    {
        SymmetricKey symKey;
        if (!initialized)
            throw new IllegalStateException("Cipher not initialized");
        if (opMode==javax.crypto.Cipher.ENCRYPT_MODE || opMode==javax.crypto.Cipher.DECRYPT_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for encryption/decryption only");
        if (opMode==javax.crypto.Cipher.WRAP_MODE)
            throw new IllegalStateException("Illegal use: cipher initialized for unwrapping only");
        
        // Public and private key types are rejected before any decryption is attempted.
        if (wrappedKeyType != javax.crypto.Cipher.SECRET_KEY)
            throw new InvalidKeyException("Invalid wrappedKeyType: only unwraps secret keys");
        
        try {
            symKey = cipher.unwrapSymmetricKey(wrappedKey, new AlgorithmIdentifier(IxvetroAlgorithmParametersSpi.stringToOid(wrappedKeyAlgorithm)));
            return new SecretKeyImpl(symKey);
        } catch (CipherException ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }     
    
    /**
     * Reports the modulus bit length using the same translation as initialize; the locals shadow
     * the field, so the engine's key is left untouched.
     */
    protected int engineGetKeySize(java.security.Key key) throws InvalidKeyException {
        if (key==null) // null ref
            throw new InvalidKeyException("Key reference is null");
        else if (key instanceof RSAPublicKey) {
            PublicKey ixvetroKey = IxvetroJCEKeyTranslator.jceRSAPublicKeyToIxvetro((RSAPublicKey) key);
            return ixvetroKey.getBitLength();
        } else if (key instanceof RSAPrivateKey) {
            PrivateKey ixvetroKey = IxvetroJCEKeyTranslator.jceRSAPrivateKeyToIxvetro((RSAPrivateKey) key);
            return ixvetroKey.getBitLength();
        } else
            throw new InvalidKeyException("Key was nto an RSA public or private key");
    }
    
    /**
     * Adds class mappings for an OID only when it lacks a cipher mapping. Entries already present
     * are kept, and each class is looked up once and cached in the static fields.
     */
    private void checkRSAMapping(AlgorithmIdentifier algID) {        
        Hashtable map;
        OIDManager oidManager = OIDManager.getOIDManager();       
        if (oidManager.getMapping(algID.getOID(), "cipher")==null) {            
            map = oidManager.getMappings(algID.getOID());
            if (map==null)
                map = new Hashtable();
            // Each lookup has its own try, so a class that fails to load leaves that entry out
            // without stopping the rest.
            try {
                if (!map.containsKey("privateKey"))
                    map.put("privateKey", privateKeyClass==null ?
                            (privateKeyClass = classForName("com.ixvetro.crypto.RSAPrivateKey")) : privateKeyClass);
            } catch (Throwable ignore) {
            }
            try {
                if (!map.containsKey("publicKey"))
                    map.put("publicKey", publicKeyClass==null ?
                            (publicKeyClass = classForName("com.ixvetro.crypto.RSAPublicKey")) : publicKeyClass);
            } catch (Throwable ignore) {
            }
            try {
                if (!map.containsKey("cipher"))
                    map.put("cipher", pkcs1Class==null ?
                            (pkcs1Class = classForName("com.ixvetro.crypto.RSApkcs1")) : pkcs1Class);
                // useCipher reuses the same PKCS#1 class as the cipher entry.
                if (!map.containsKey("useCipher"))
                    map.put("useCipher", pkcs1Class==null ?
                            (pkcs1Class = classForName("com.ixvetro.crypto.RSApkcs1")) : pkcs1Class);
            } catch (Throwable ignore) {
            }
            try {
                if (!map.containsKey("useSignature"))
                    map.put("useSignature", mdSignatureClass==null ?
                            (mdSignatureClass = classForName("com.ixvetro.crypto.RSAMDSignature")) : mdSignatureClass);
            } catch (Throwable ignore) {
            }
            try {
                if (!map.containsKey("keyPairGenerator"))
                    map.put("keyPairGenerator", keyPairGeneratorClass==null ?
                            (keyPairGeneratorClass = classForName("com.ixvetro.crypto.RSAKeyPairGenerator")) : keyPairGeneratorClass);
            } catch (Throwable ignore) {
            }
            // The map is stored back even when it came from getMappings, so a newly created table
            // is registered too.
            oidManager.setMappings(algID.getOID(), map);
        }
    }
        
    /**
     * Turns a missing class into NoClassDefFoundError, which the Throwable catches in
     * checkRSAMapping absorb.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException nf) {
            throw new NoClassDefFoundError(nf.getMessage());
        }
    }
    
    /**
     * Library Cipher for the padded path; null until the first padded init.
     */
    private com.ixvetro.crypto.Cipher cipher;
    /**
     * Class cache shared by all instances and filled by checkRSAMapping.
     */
    static Class privateKeyClass, publicKeyClass, pkcs1Class, mdSignatureClass, keyPairGeneratorClass;
}
